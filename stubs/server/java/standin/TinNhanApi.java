/*
 * Stand-in for the app's backend: SMS (gửi tin nhắn). The departments of a unit (vanbanGetTo.jsp,
 * also the outgoing documents' department list), the SMS groups, sending a message and the sent
 * messages with their detail (records phongBan, nhomTinNhan, tinNhan of seed.json). A message is
 * recorded with the mobile numbers it would go to; no SMS leaves this machine.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer.Request;

class TinNhanApi {
    private final StandInServer server;

    TinNhanApi(StandInServer server) {
        this.server = server;
        server.on("vanbanGetTo.jsp", this::departments);
        server.on("selectNhomTinNhan.jsp", this::groups);
        server.on("insertTinNhan.jsp", this::send);
        server.on("searchTinNhan.jsp", this::search);
        server.on("selectChiTietTinNhan.jsp", this::detail);
    }

    /** The departments of unit ma_dv, when ma_loai_dv is that unit's type. */
    private Object departments(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        JSONObject unit = server.find("donVi", "MA_DON_VI", request.param("ma_dv"));
        JSONArray departments = server.list("phongBan");
        for (int i = 0; unit != null && unit.optString("MA_LOAI_DON_VI").equals(request.param("ma_loai_dv"))
                && i < departments.length(); i++) {
            JSONObject department = departments.optJSONObject(i);
            if (!department.optString("MA_DON_VI").equals(unit.optString("MA_DON_VI"))) continue;
            rows.put(new JSONObject().put("MA_TO", department.optString("MA_TO")).put("TEN_TO", department.optString("TEN_TO"))
                    .put("MA_DON_VI", department.optString("MA_DON_VI"))
                    .put("TEN_TO_NOSIGN", Text.noSign(department.optString("TEN_TO"))));
        }
        return StandInServer.table("DM_PHONG", rows);
    }

    /** The SMS groups of the user's unit. */
    private Object groups(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray groups = server.list("nhomTinNhan");
        for (int i = 0; request.user != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            if (!group.optString("MA_DON_VI").equals(request.user.optString("MA_DON_VI"))) continue;
            rows.put(new JSONObject().put("MA_NHOM_TN", group.optString("MA_NHOM_TN")).put("TEN_NHOM_TN", group.optString("TEN_NHOM_TN")));
        }
        return StandInServer.table("SELECT_NHOM_TIN_NHAN", rows);
    }

    /**
     * Records the message from the session's user to the departments and groups named (comma
     * lists of the user's unit), with the mobile numbers of the active staff in them.
     */
    private Object send(Request request) throws Exception {
        JSONObject user = request.user;
        if (user == null || user.optInt("NHAN_TIN") != 1) return StandInServer.sections("ERR:1");
        if (request.param("tieuDe").trim().isEmpty() || request.param("noiDung").trim().isEmpty()) return StandInServer.sections("ERR:2");
        List<String> names = new ArrayList<>();
        Set<String> staff = new LinkedHashSet<>();
        for (String id : ids(request.param("phongBanId"))) {
            JSONObject department = server.find("phongBan", "MA_TO", id);
            if (department == null || !department.optString("MA_DON_VI").equals(user.optString("MA_DON_VI"))) return StandInServer.sections("ERR:3");
            names.add(department.optString("TEN_TO"));
            JSONArray people = server.list("canBo");
            for (int i = 0; i < people.length(); i++) {
                if (id.equals(people.optJSONObject(i).optString("MA_TO"))) staff.add(people.optJSONObject(i).optString("MA_CAN_BO"));
            }
        }
        for (String id : ids(request.param("nhomId"))) {
            JSONObject group = server.find("nhomTinNhan", "MA_NHOM_TN", id);
            if (group == null || !group.optString("MA_DON_VI").equals(user.optString("MA_DON_VI"))) return StandInServer.sections("ERR:3");
            names.add(group.optString("TEN_NHOM_TN"));
            staff.addAll(ids(group.optString("THANH_VIEN")));
        }
        if (names.isEmpty()) return StandInServer.sections("ERR:4");
        JSONArray phones = new JSONArray();
        for (String id : staff) {
            JSONObject person = server.user(id);
            if (person != null && StandInServer.active(person) && !person.optString("DI_DONG").isEmpty()) {
                phones.put(new JSONObject().put("MA_CAN_BO", id).put("DI_DONG", person.optString("DI_DONG")));
            }
        }
        server.list("tinNhan").put(new JSONObject().put("MA_TIN_NHAN", String.valueOf(server.nextId("tinNhan", "MA_TIN_NHAN")))
                .put("MA_NGUOI_GUI", user.optString("MA_CAN_BO")).put("TIEU_DE", request.param("tieuDe"))
                .put("NOI_DUNG", request.param("noiDung")).put("NGAY_GUI", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()))
                .put("TRANG_THAI", "Đã gửi").put("NOI_NHAN", String.join(", ", names))
                .put("PHONG_BAN_ID", request.param("phongBanId")).put("NHOM_ID", request.param("nhomId")).put("GUI_DEN", phones));
        return StandInServer.sections("OK");
    }

    /** The user's sent messages, newest first, with the keyword in the title or content, sent between the two days. */
    private Object search(Request request) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        String keyword = Text.noSign(request.param("tuKhoa").trim()).toLowerCase();
        Date from = request.param("tuNgay").isEmpty() ? null : day.parse(request.param("tuNgay"));
        Date to = request.param("denNgay").isEmpty() ? null : day.parse(request.param("denNgay"));
        List<JSONObject> found = new ArrayList<>();
        JSONArray messages = server.list("tinNhan");
        for (int i = 0; request.user != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            Date sent = day.parse(message.optString("NGAY_GUI"));
            if (!request.userId().equals(message.optString("MA_NGUOI_GUI"))) continue;
            if ((from != null && sent.before(from)) || (to != null && sent.after(to))) continue;
            String text = Text.noSign(message.optString("TIEU_DE") + " " + message.optString("NOI_DUNG")).toLowerCase();
            if (text.contains(keyword)) found.add(message);
        }
        found.sort((a, b) -> sortKey(b).compareTo(sortKey(a)));
        JSONArray rows = new JSONArray();
        for (JSONObject message : found) {
            JSONObject row = new JSONObject();
            for (String field : new String[]{"MA_TIN_NHAN", "TRANG_THAI", "TIEU_DE", "NOI_DUNG", "NGAY_GUI"}) row.put(field, message.optString(field));
            rows.put(row);
        }
        return StandInServer.table("SEARCH_TIN_NHAN", rows);
    }

    private Object detail(Request request) throws Exception {
        JSONObject message = server.find("tinNhan", "MA_TIN_NHAN", request.param("maTinNhan"));
        if (message == null || !request.userId().equals(message.optString("MA_NGUOI_GUI"))) return StandInServer.sections("ERR:1");
        JSONObject detail = new JSONObject();
        for (String field : new String[]{"NOI_NHAN", "TIEU_DE", "NOI_DUNG", "NGAY_GUI"}) detail.put(field, message.optString(field));
        return StandInServer.table("SELECT_CHI_TIET_TN", detail);
    }

    /** "dd/MM/yyyy HH:mm" as "yyyyMMdd HH:mm", which sorts by time. */
    private static String sortKey(JSONObject message) {
        String sent = message.optString("NGAY_GUI");
        return sent.substring(6, 10) + sent.substring(3, 5) + sent.substring(0, 2) + sent.substring(10);
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }
}
