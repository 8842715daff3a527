/*
 * Stand-in for the app's backend: directives (chỉ đạo điều hành). The source documents a
 * directive is given on, the receiver groups, sending a directive, following the sent ones, the
 * received inbox with its status update and forwarding to staff.
 *
 * Receivers are identified by MA_DINH_DANH (a unit's, or a staff member's MA_DINH_DANH_CB); a
 * forward names staff by MA_CAN_BO, which is mapped to that member's MA_DINH_DANH_CB, and the
 * receipt is then shown only to that member.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import standin.StandInServer.Request;

class ChiDaoApi {
    static final String[] STATUS_NAMES = {"", "Chưa xử lý", "Đang xử lý", "Đã xử lý"};
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter TYPED_DAY = DateTimeFormatter.ofPattern("d/M/yyyy");

    private final StandInServer server;

    ChiDaoApi(StandInServer server) {
        this.server = server;
        server.on("listVBDen.jsp", this::sourceDocuments);
        server.on("vbDenDetail.jsp", this::sourceDocument);
        server.on("listNhomDHCD.jsp", this::groups);
        server.on("nhomDHCDDetail.jsp", this::groupMembers);
        server.on("saveVBDHCD.jsp", this::send);
        server.on("listVBDiDHCD.jsp", this::sent);
        server.on("vbDiDHCDDetail.jsp", this::sentDetail);
        server.on("listDVNhanDHCD.jsp", this::receivers);
        server.on("listDenDHCD.jsp", this::inbox);
        server.on("vbDenDHCDDetail.jsp", this::received);
        server.on("updateVBDenDHCD.jsp", this::update);
        server.on("listPhongTo.jsp", this::teams);
        server.on("listCanBoPhongTo.jsp", this::staff);
        server.on("chuyenTiepVBDenCDDH.jsp", this::forward);
    }

    /** The documents in the official's inbox (D_cb) that a directive can be given on. */
    private Object sourceDocuments(Request request) throws Exception {
        JSONArray table = new JSONArray();
        for (JSONObject doc : rows("vbChiDaoNguon", d -> d.optString("MA_DINH_DANH").equals(request.param("D_cb")))) {
            table.put(pick(doc, "MA_CONG_VAN", "SO_HIEU", "TRICH_YEU", "NGAY_BAN_HANH", "CO_QUAN_BAN_HANH"));
        }
        return StandInServer.table("LIST_VB_DEN", table);
    }

    /** One source document, as XML. */
    private Object sourceDocument(Request request) throws Exception {
        JSONObject doc = server.find("vbChiDaoNguon", "MA_CONG_VAN", request.param("mavb"));
        if (doc == null) return null;
        StringBuilder xml = new StringBuilder("<DETAIL><Table>");
        for (String field : new String[]{"MA_CONG_VAN", "SO_HIEU", "TRICH_YEU", "NGAY_BAN_HANH", "CO_QUAN_BAN_HANH"}) {
            xml.append('<').append(field).append('>').append(Text.escape(doc.optString(field))).append("</").append(field).append('>');
        }
        return xml.append("</Table></DETAIL>").toString();
    }

    private Object groups(Request request) throws Exception {
        JSONArray table = new JSONArray();
        for (JSONObject group : rows("nhomChiDao", g -> true)) table.put(pick(group, "MA_NHOM", "TEN_NHOM"));
        return StandInServer.table("LIST_NHOM_CDDH", table);
    }

    /** The units of a group, by their MA_DINH_DANH. */
    private Object groupMembers(Request request) throws Exception {
        JSONArray table = new JSONArray();
        JSONObject group = server.find("nhomChiDao", "MA_NHOM", request.param("maNhom"));
        JSONArray members = group == null ? new JSONArray() : group.getJSONArray("THANH_VIEN");
        for (int i = 0; i < members.length(); i++) {
            JSONObject unit = server.find("donVi", "MA_DINH_DANH", members.getString(i));
            if (unit != null) table.put(pick(unit, "MA_DINH_DANH", "TEN_DON_VI"));
        }
        return StandInServer.table("CHI_TIET_NHOM_CDDH", table);
    }

    /**
     * A directive from the session's user to the units of listNhan. ERR:5 without a sender, ERR:3
     * for a blank field or a deadline before today, ERR:2 for an unknown receiver.
     */
    private Object send(Request request) throws Exception {
        Map<String, String> form = request.form();
        JSONObject sender = request.user;
        if (sender == null) return StandInServer.sections("ERR:5");
        String title = value(form, "tieuDe"), content = value(form, "noiDung"), deadline = value(form, "hanXL");
        LocalDate due = day(deadline);
        if (title.trim().isEmpty() || content.trim().isEmpty() || due == null || due.isBefore(LocalDate.now())) {
            return StandInServer.sections("ERR:3");
        }
        Set<String> receivers = new LinkedHashSet<>();
        for (String id : value(form, "listNhan").split(";")) {
            if (server.find("donVi", "MA_DINH_DANH", id) == null) return StandInServer.sections("ERR:2");
            receivers.add(id);
        }
        JSONObject unit = server.find("donVi", "MA_DON_VI", sender.optString("MA_DON_VI"));
        int id = server.nextId("chiDao", "MA_Y_KIEN");
        server.list("chiDao").put(new JSONObject().put("MA_Y_KIEN", id).put("TIEU_DE", title).put("NOI_DUNG", content)
                .put("HAN_XU_LY", deadline).put("NGAY_CHI_DAO", LocalDate.now().format(DAY))
                .put("MA_DINH_DANH_GUI", sender.optString("MA_DINH_DANH_CB")).put("MA_CAN_BO_GUI", sender.optString("MA_CAN_BO"))
                .put("DON_VI_CHI_DAO", unit == null ? sender.optString("HO_TEN") : unit.optString("TEN_DON_VI"))
                .put("SMS", "1".equals(value(form, "sms")) ? 1 : 0));
        for (String receiver : receivers) {
            receipt(id, receiver, "", server.find("donVi", "MA_DINH_DANH", receiver).optString("TEN_DON_VI"), "");
        }
        return StandInServer.sections("OK");
    }

    /**
     * The directives sent by maDinhDanh, filtered by title and content words, by the typed days
     * (tuNgay, denNgay) and by the window (date: 7 or 30 last days, 0 this year, -1 all).
     */
    private Object sent(Request request) throws Exception {
        String title = fold(request.param("tieuDe")), content = fold(request.param("noiDung"));
        LocalDate from = day(request.param("tuNgay")), to = day(request.param("denNgay")), today = LocalDate.now();
        String window = request.param("date");
        JSONArray table = new JSONArray();
        for (JSONObject directive : newestFirst(rows("chiDao", d -> d.optString("MA_DINH_DANH_GUI").equals(request.param("maDinhDanh"))), "MA_Y_KIEN")) {
            LocalDate given = day(directive.optString("NGAY_CHI_DAO"));
            if (!fold(directive.optString("TIEU_DE")).contains(title) || !fold(directive.optString("NOI_DUNG")).contains(content)) continue;
            if (from != null && given.isBefore(from) || to != null && given.isAfter(to)) continue;
            if (window.equals("7") && given.isBefore(today.minusDays(7)) || window.equals("30") && given.isBefore(today.minusDays(30))
                    || window.equals("0") && given.getYear() != today.getYear()) continue;
            int[] counts = new int[4];
            for (JSONObject receipt : receipts(directive.optString("MA_Y_KIEN"))) counts[receipt.getInt("TRANG_THAI")]++;
            table.put(pick(directive, "MA_Y_KIEN", "TIEU_DE", "NGAY_CHI_DAO")
                    .put("TRANG_THAI_CHI_DAO", counts[1] + "/" + counts[2] + "/" + counts[3]));
        }
        return table.length() == 0 ? new JSONObject().put("Sections", new JSONObject().put("LIST_CHI_DAO_DI", ""))
                : StandInServer.table("LIST_CHI_DAO_DI", table);
    }

    private Object sentDetail(Request request) throws Exception {
        JSONObject directive = server.find("chiDao", "MA_Y_KIEN", request.param("maYKien"));
        JSONArray table = new JSONArray();
        if (directive != null) table.put(pick(directive, "TIEU_DE", "NGAY_CHI_DAO", "NOI_DUNG", "HAN_XU_LY", "DON_VI_CHI_DAO"));
        return StandInServer.table("CHI_DAO_DI_CHI_TIET", table);
    }

    /** Each receipt of a directive with its status. */
    private Object receivers(Request request) throws Exception {
        JSONArray table = new JSONArray();
        for (JSONObject receipt : receipts(request.param("maYKien"))) {
            int status = receipt.getInt("TRANG_THAI");
            table.put(pick(receipt, "TEN_DON_VI").put("MA_TRANG_THAI", status).put("TEN_TRANG_THAI", STATUS_NAMES[status]));
        }
        return StandInServer.table("LIST_DV_NHAN_CDDH", table);
    }

    /** The receipts of maDinhDanh with status trangThai that the asking user may see. */
    private Object inbox(Request request) throws Exception {
        JSONArray table = new JSONArray();
        for (JSONObject receipt : newestFirst(rows("chiDaoNhan", r -> visible(r, request.param("maDinhDanh"), request.userId())
                && r.optString("TRANG_THAI").equals(request.param("trangThai"))), "MA_XU_LY")) {
            JSONObject directive = server.find("chiDao", "MA_Y_KIEN", receipt.optString("MA_Y_KIEN"));
            table.put(pick(directive, "TIEU_DE", "NOI_DUNG", "HAN_XU_LY", "DON_VI_CHI_DAO", "NGAY_CHI_DAO")
                    .put("MA_XU_LY", receipt.getInt("MA_XU_LY")));
        }
        return StandInServer.table("LIST_CDDH_DEN", table);
    }

    private Object received(Request request) throws Exception {
        JSONObject receipt = server.find("chiDaoNhan", "MA_XU_LY", request.param("maXuLy"));
        JSONArray table = new JSONArray();
        if (receipt != null) {
            JSONObject directive = server.find("chiDao", "MA_Y_KIEN", receipt.optString("MA_Y_KIEN"));
            table.put(pick(directive, "TIEU_DE", "NGAY_CHI_DAO", "NOI_DUNG", "HAN_XU_LY", "DON_VI_CHI_DAO")
                    .put("MA_CHI_DAO", directive.getInt("MA_Y_KIEN")));
        }
        return StandInServer.table("CHI_DAO_DEN_CHI_TIET", table);
    }

    /**
     * Sets the status (2 or 3) and report of the receipt of directive maChiDao held by maDinhDanh,
     * the asking user's own forwarded one first. ERR:2 when there is none, ERR:3 for a wrong status
     * or an empty report.
     */
    private Object update(Request request) throws Exception {
        Map<String, String> form = request.form();
        String status = value(form, "trangThai"), report = value(form, "noiDung");
        JSONObject found = null;
        for (JSONObject receipt : rows("chiDaoNhan", r -> r.optString("MA_Y_KIEN").equals(value(form, "maChiDao"))
                && visible(r, value(form, "maDinhDanh"), request.userId()))) {
            if (found == null || receipt.optString("MA_CAN_BO_NHAN").equals(request.userId())) found = receipt;
        }
        if (found == null) return StandInServer.sections("ERR:2");
        if (!status.equals("2") && !status.equals("3") || report.trim().isEmpty()) return StandInServer.sections("ERR:3");
        found.put("TRANG_THAI", Integer.parseInt(status)).put("BAO_CAO", report).put("NGAY_CAP_NHAT", LocalDate.now().format(DAY));
        return StandInServer.sections("OK");
    }

    /** The departments (tổ) of unit maDonVi, in their order. */
    private Object teams(Request request) throws Exception {
        JSONArray table = new JSONArray();
        for (JSONObject team : rows("phongBan", t -> t.optString("MA_DON_VI").equals(request.param("maDonVi")))) {
            table.put(pick(team, "MA_TO", "TEN_TO"));
        }
        return StandInServer.table("LIST_TO_CDDH", table);
    }

    /** The active staff of a team. */
    private Object staff(Request request) throws Exception {
        JSONArray table = new JSONArray();
        for (JSONObject member : rows("canBo", c -> c.optString("MA_TO").equals(request.param("maTo")) && StandInServer.active(c))) {
            table.put(pick(member, "MA_CAN_BO", "HO_TEN"));
        }
        return StandInServer.table("LIST_CB_CDDH", table);
    }

    /**
     * Forwards the receipt maXuLy of maDinhDanh to the staff of listNhan (MA_CAN_BO): each gets a
     * receipt of their own, and the forwarder's moves to "đang xử lý". ERR:2 for a receipt the
     * forwarder doesn't hold or an unknown or locked staff member.
     */
    private Object forward(Request request) throws Exception {
        Map<String, String> form = request.form();
        JSONObject receipt = server.find("chiDaoNhan", "MA_XU_LY", value(form, "maXuLy"));
        if (receipt == null || !visible(receipt, value(form, "maDinhDanh"), request.userId())) return StandInServer.sections("ERR:2");
        List<JSONObject> staff = new ArrayList<>();
        for (String id : value(form, "listNhan").split(";")) {
            JSONObject member = server.user(id);
            if (member == null || !StandInServer.active(member)) return StandInServer.sections("ERR:2");
            staff.add(member);
        }
        for (JSONObject member : staff) {
            receipt(receipt.getInt("MA_Y_KIEN"), member.optString("MA_DINH_DANH_CB"), member.optString("MA_CAN_BO"),
                    member.optString("HO_TEN"), request.userId());
        }
        if (receipt.getInt("TRANG_THAI") == 1) receipt.put("TRANG_THAI", 2);
        return StandInServer.sections("OK");
    }

    private void receipt(int directive, String receiver, String staff, String name, String forwarder) throws Exception {
        server.list("chiDaoNhan").put(new JSONObject().put("MA_XU_LY", server.nextId("chiDaoNhan", "MA_XU_LY"))
                .put("MA_Y_KIEN", directive).put("MA_DINH_DANH", receiver).put("MA_CAN_BO_NHAN", staff).put("TEN_DON_VI", name)
                .put("TRANG_THAI", 1).put("MA_CAN_BO_CHUYEN", forwarder));
    }

    /** A receipt of the inbox maDinhDanh: one to the whole inbox, or one forwarded to this user. */
    private static boolean visible(JSONObject receipt, String maDinhDanh, String userId) {
        String staff = receipt.optString("MA_CAN_BO_NHAN");
        return receipt.optString("MA_DINH_DANH").equals(maDinhDanh) && (staff.isEmpty() || staff.equals(userId));
    }

    private List<JSONObject> receipts(String directive) {
        return rows("chiDaoNhan", r -> r.optString("MA_Y_KIEN").equals(directive));
    }

    private List<JSONObject> rows(String key, Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = server.list(key);
        for (int i = 0; i < all.length(); i++) {
            if (filter.test(all.optJSONObject(i))) rows.add(all.optJSONObject(i));
        }
        return rows;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows, String id) {
        rows.sort((a, b) -> Integer.compare(b.optInt(id), a.optInt(id)));
        return rows;
    }

    private static JSONObject pick(JSONObject record, String... fields) throws Exception {
        JSONObject row = new JSONObject();
        for (String field : fields) row.put(field, record.opt(field) == null ? "" : record.opt(field));
        return row;
    }

    private static String value(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    /** A day typed as d/M/yyyy or dd/MM/yyyy, else null. */
    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim(), TYPED_DAY);
        } catch (Exception e) {
            return null;
        }
    }

    /** Text for matching: lower case, without accents. */
    private static String fold(String text) {
        return Text.noSign(text).toLowerCase();
    }

}
