/*
 * Stand-in for the app's backend: operational messages (thông tin điều hành: listThongDiep*.jsp,
 * searchThongDiep*.jsp, thongDiepNhanDetail.jsp, thongDiepGuiDetail.jsp, listNhanThongDiep.jsp,
 * listNguoiNhanThongDiepDiep.jsp, downThongDiepByte.jsp) and work (công việc: listWork.jsp,
 * searchListWork.jsp, listTypeOfWork.jsp, workDetail.jsp, listCBWork.jsp, treeCBWork.jsp, giaoViec.jsp,
 * downWorkByte.jsp), with the counters THONG_DIEP_MOI, CONG_VIEC_MOI_TAO and CONG_VIEC_DANG_THEO_DOI.
 * Records: thongDiep (each with its recipients NGUOI_NHAN, who has read it and its state for each),
 * thongDiepLoai, congViec (each with its processors XU_LY) and congViecLoai.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import standin.StandInServer.Request;

class TTDHWorkApi {
    /** What the app sends for a date left blank. */
    static final String NO_DATE = "01/01/0001";
    /** The work state that counts as newly created (an entry of R.array.work_list_status). */
    static final String NEW_WORK = "Chưa xử lý";
    /** The work fields that a list row and the detail carry as they are. */
    static final String[] WORK_FIELDS = {"MA_CONG_VIEC", "TIEU_DE", "NOI_DUNG", "NGUOI_TAO", "NGAY_TAO", "NGAY_DONG",
            "HAN_XU_LY", "TEN_FILE", "SRC_FILE", "MUC_DO_QUAN_TRONG", "TRANG_THAI_XU_LY", "MALOAI_CONGVIEC",
            "TY_LE_HOAN_THANH"};

    private final StandInServer server;

    TTDHWorkApi(StandInServer server) {
        this.server = server;
        server.on("listThongDiep.jsp", request -> StandInServer.table("DM_TD", server.list("thongDiepLoai")));
        server.on("listThongDiepNhan.jsp", this::received);
        server.on("searchThongDiepNhan.jsp", this::received);
        server.on("listThongDiepGui.jsp", this::sent);
        server.on("searchThongDiepGui.jsp", this::sent);
        server.on("thongDiepNhanDetail.jsp", this::receivedDetail);
        server.on("thongDiepGuiDetail.jsp", this::sentDetail);
        server.on("listNhanThongDiep.jsp", this::recipients);
        server.on("listNguoiNhanThongDiepDiep.jsp", this::recipientsSeen);
        // The app fetches the single file of an internal document through this page too.
        server.on("downThongDiepByte.jsp", request -> {
            Object file = attachment("thongDiep", request.param("name"));
            return file != null ? file : VanBanNoiBoApi.file(server, request.param("name"));
        });
        server.on("listTypeOfWork.jsp", request -> StandInServer.table("DM_CV", server.list("congViecLoai")));
        server.on("listWork.jsp", request -> works(request, request.userId()));
        server.on("searchListWork.jsp", request -> works(request, request.param("nguoi_tao")));
        server.on("workDetail.jsp", this::workDetail);
        server.on("listCBWork.jsp", this::processors);
        server.on("treeCBWork.jsp", this::staffTree);
        server.on("giaoViec.jsp", this::assign);
        server.on("downWorkByte.jsp", request -> attachment("congViec", request.param("name")));
        server.counter("THONG_DIEP_MOI", user -> unread(user.optString("MA_CAN_BO")));
        server.counter("CONG_VIEC_DANG_THEO_DOI", user -> worksOf(user.optString("MA_CAN_BO")).size());
        server.counter("CONG_VIEC_MOI_TAO", user -> (int) worksOf(user.optString("MA_CAN_BO")).stream()
                .filter(work -> NEW_WORK.equals(work.optString("TRANG_THAI_XU_LY"))).count());
    }

    // ---- operational messages

    /** The messages sent to the user that match the search (the plain list sends no filter). */
    private Object received(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject message : records("thongDiep")) {
            JSONObject copy = recipient(message, request.userId());
            if (copy != null && matches(message, request)) rows.put(messageRow(message, copy));
        }
        return StandInServer.table("LIST_TD_NHAN", rows);
    }

    /** The messages the user sent that match the search. */
    private Object sent(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject message : records("thongDiep")) {
            if (message.optString("MA_NGUOI_GUI").equals(request.userId()) && matches(message, request)) {
                rows.put(messageRow(message, null));
            }
        }
        return StandInServer.table("LIST_TD_GUI", rows);
    }

    /** A received message, read by the user: the sender then sees it as seen. */
    private Object receivedDetail(Request request) throws Exception {
        JSONObject message = server.find("thongDiep", "MA_ND_YC", request.param("ma_td"));
        JSONObject copy = message == null ? null : recipient(message, request.userId());
        if (copy == null) return null;
        copy.put("DA_XEM", 1);
        return messageXml(message);
    }

    /** The copy that one recipient got of a message the user sent. */
    private Object sentDetail(Request request) throws Exception {
        JSONObject message = sentBy(request);
        if (message == null || recipient(message, request.param("ma_nguoi_nhan")) == null) return null;
        return messageXml(message);
    }

    private Object recipients(Request request) throws Exception {
        JSONObject message = server.find("thongDiep", "MA_ND_YC", request.param("ma_td"));
        if (message == null) return StandInServer.sections("ERR:1");
        JSONArray rows = new JSONArray();
        for (JSONObject copy : array(message, "NGUOI_NHAN")) {
            rows.put(new JSONObject().put("MA_NN", copy.optString("MA_CAN_BO")).put("NGUOI_NHAN", server.name(copy.optString("MA_CAN_BO"))));
        }
        return StandInServer.table("LIST_NGUOI_NHAN", rows);
    }

    /** The recipients of a message the user sent, with whether each has read it. */
    private Object recipientsSeen(Request request) throws Exception {
        JSONObject message = sentBy(request);
        if (message == null) return StandInServer.sections("ERR:1");
        JSONArray rows = new JSONArray();
        for (JSONObject copy : array(message, "NGUOI_NHAN")) {
            rows.put(new JSONObject().put("MA_NGUOI_NHAN", copy.optString("MA_CAN_BO")).put("HO_TEN", server.name(copy.optString("MA_CAN_BO")))
                    .put("STATUS_XEM", copy.optInt("DA_XEM") == 1 ? "Đã xem" : "Chưa xem"));
        }
        return StandInServer.table("LIST_NGUOI_NHAN", rows);
    }

    private JSONObject sentBy(Request request) {
        JSONObject message = server.find("thongDiep", "MA_ND_YC", request.param("ma_td"));
        return message != null && message.optString("MA_NGUOI_GUI").equals(request.userId()) ? message : null;
    }

    /** Title, content, sender, dates (dd-MM-yyyy, both ends kept), type and year. */
    private boolean matches(JSONObject message, Request request) {
        String sent = message.optString("NGAY_GUI");
        return contains(message.optString("TIEU_DE"), request.param("tieu_de"))
                && contains(message.optString("NOI_DUNG"), request.param("content"))
                && contains(server.name(message.optString("MA_NGUOI_GUI")), request.param("sender"))
                && (isBlank(request.param("from")) || day(sent) >= day(request.param("from")))
                && (isBlank(request.param("to")) || day(sent) <= day(request.param("to")))
                && isAllOr(request.param("ma_loai_td"), "0", message.optString("MA_TD"))
                && isAllOr(request.param("nam"), "0", String.valueOf(day(sent) / 10000));
    }

    /**
     * A list row: for a recipient, its own state and bold while unread; for the sender, processed
     * once every recipient has processed it.
     */
    private JSONObject messageRow(JSONObject message, JSONObject copy) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"MA_ND_YC", "MA_NGUOI_GUI", "NGAY_GUI", "TIEU_DE", "NOI_DUNG", "MA_TD"}) {
            row.put(key, message.opt(key));
        }
        row.put("HOTEN", server.name(message.optString("MA_NGUOI_GUI")));
        row.put("HAVE_FILE", message.optString("SRC_FILE").isEmpty() ? 0 : 1);
        int state = 1;
        for (JSONObject other : array(message, "NGUOI_NHAN")) state = Math.min(state, other.optInt("TRANG_THAI"));
        row.put("TRANG_THAI", copy != null ? copy.optInt("TRANG_THAI") : state);
        row.put("TRANG_THAI_BOLD", copy != null && copy.optInt("DA_XEM") == 0 ? 1 : 0);
        return row;
    }

    /** The detail as the app reads it; the file tags are left out when there is no file. */
    private String messageXml(JSONObject message) {
        StringBuilder xml = new StringBuilder("<NewDataSet><Table>");
        tag(xml, "TDE", message.optString("TIEU_DE"));
        tag(xml, "NOIDUNG", message.optString("NOI_DUNG"));
        for (String key : new String[]{"TEN_FILE", "SRC_FILE", "TEN_LIEN_KET", "SRC_LIEN_KET"}) {
            if (!message.optString(key).isEmpty()) tag(xml, key, message.optString(key));
        }
        return xml.append("</Table></NewDataSet>").toString();
    }

    private JSONObject recipient(JSONObject message, String userId) {
        for (JSONObject copy : array(message, "NGUOI_NHAN")) {
            if (copy.optString("MA_CAN_BO").equals(userId)) return copy;
        }
        return null;
    }

    private int unread(String userId) {
        int count = 0;
        for (JSONObject message : records("thongDiep")) {
            JSONObject copy = recipient(message, userId);
            if (copy != null && copy.optInt("DA_XEM") == 0) count++;
        }
        return count;
    }

    // ---- work

    /** The user's works (created or assigned) that match the search; status -1 and "all" entries match all. */
    private Object works(Request request, String userId) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject work : worksOf(userId)) {
            if (isAllOr(request.param("status"), "-1", work.optString("TRANG_THAI_XU_LY"))
                    && contains(work.optString("TIEU_DE"), request.param("tieu_de"))
                    && sameDay(work.optString("NGAY_TAO"), request.param("ngay_mo"))
                    && sameDay(work.optString("NGAY_DONG"), request.param("ngay_dong"))
                    && sameDay(work.optString("HAN_XU_LY"), request.param("hanXL"))
                    && isAllOr(request.param("do_QT"), "-1", work.optString("MUC_DO_QUAN_TRONG"))
                    && isAllOr(request.param("trang_thai"), "-1", work.optString("TRANG_THAI_XU_LY"))
                    && isAllOr(request.param("ma_loai"), "0", work.optString("MALOAI_CONGVIEC"))) {
                rows.put(workRow(work));
            }
        }
        return StandInServer.table("DM_CV", rows);
    }

    private Object workDetail(Request request) throws Exception {
        JSONObject work = server.find("congViec", "MA_CONG_VIEC", request.param("ma_work"));
        if (work == null || !worksOf(request.userId()).contains(work)) return null;
        JSONObject row = workRow(work).put("HO_TEN", server.name(work.optString("NGUOI_TAO")));
        StringBuilder xml = new StringBuilder("<NewDataSet><Table>");
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            tag(xml, key, row.optString(key));
        }
        return xml.append("</Table></NewDataSet>").toString();
    }

    private Object processors(Request request) throws Exception {
        JSONObject work = server.find("congViec", "MA_CONG_VIEC", request.param("ma_work"));
        if (work == null) return StandInServer.sections("ERR:1");
        JSONArray rows = new JSONArray();
        for (JSONObject processor : array(work, "XU_LY")) {
            rows.put(new JSONObject(processor.toString()).put("HO_TEN", server.name(processor.optString("MA_CAN_BO"))));
        }
        return StandInServer.table("DM_CV", rows);
    }

    /** Units at the top, their departments under them, and the active staff of each department. */
    private Object staffTree(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject unit : records("donVi")) {
            rows.put(treeItem(unit.optString("MA_DON_VI"), unit.optString("TEN_DON_VI"), "0", "0"));
        }
        for (JSONObject department : records("phongBan")) {
            rows.put(treeItem(department.optString("MA_TO"), department.optString("TEN_TO"), department.optString("MA_DON_VI"), "0"));
        }
        for (JSONObject staff : records("canBo")) {
            if (StandInServer.active(staff)) {
                rows.put(treeItem(staff.optString("MA_CAN_BO"), staff.optString("HO_TEN"), staff.optString("MA_TO"), staff.optString("MA_DON_VI")));
            }
        }
        return StandInServer.table("CV_CAN_BO", rows);
    }

    /**
     * Adds the receivers as processors of the work. Refused for a work the sender neither created
     * nor processes, for no receiver, and for a receiver who is unknown or locked.
     */
    private Object assign(Request request) throws Exception {
        JSONObject work = server.find("congViec", "MA_CONG_VIEC", request.param("ma_work"));
        if (work == null || !worksOf(request.param("sender")).contains(work)) return StandInServer.sections("ERR:1");
        if (request.param("reicever").isEmpty()) return StandInServer.sections("ERR:2");
        List<String> receivers = Arrays.asList(request.param("reicever").split(";"));
        for (String id : receivers) {
            JSONObject staff = server.user(id);
            if (staff == null || !StandInServer.active(staff)) return StandInServer.sections("ERR:3");
        }
        for (String id : receivers) {
            if (!isProcessor(work, id)) {
                work.getJSONArray("XU_LY").put(new JSONObject().put("MA_CAN_BO", id).put("TY_LE_HOAN_THANH", 0)
                        .put("Y_KIEN_XU_LY", "").put("NGUOI_GIAO", request.param("sender")));
            }
        }
        return StandInServer.sections("OK");
    }

    private JSONObject workRow(JSONObject work) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : WORK_FIELDS) row.put(key, work.opt(key));
        JSONObject type = server.find("congViecLoai", "MA_CONG_VIEC", work.optString("MALOAI_CONGVIEC"));
        row.put("TEN_CONG_VIEC", type == null ? "" : type.optString("TEN_CONG_VIEC"));
        row.put("HAVE_FILE", work.optString("SRC_FILE").isEmpty() ? 0 : 1);
        return row;
    }

    /** The works the user created or was assigned. */
    private List<JSONObject> worksOf(String userId) {
        List<JSONObject> works = new ArrayList<>();
        for (JSONObject work : records("congViec")) {
            if (work.optString("NGUOI_TAO").equals(userId) || isProcessor(work, userId)) works.add(work);
        }
        return works;
    }

    private boolean isProcessor(JSONObject work, String userId) {
        for (JSONObject processor : array(work, "XU_LY")) {
            if (processor.optString("MA_CAN_BO").equals(userId)) return true;
        }
        return false;
    }

    // ---- shared

    /** The file of an attachment that a record of the list names (SRC_FILE, ';'-joined). */
    private Object attachment(String list, String name) {
        for (JSONObject record : records(list)) {
            if (Arrays.asList(record.optString("SRC_FILE").split(";")).contains(name)) return server.file(name);
        }
        return null;
    }

    private static JSONObject treeItem(String id, String name, String parent, String unit) throws Exception {
        return new JSONObject().put("ITEM_ID", id).put("ITEM_NAME", name).put("PARENT_ID", parent).put("MA_DON_VI", unit);
    }

    private List<JSONObject> records(String list) {
        return array(server.data(), list);
    }

    private static List<JSONObject> array(JSONObject record, String key) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = record.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) rows.add(array.optJSONObject(i));
        return rows;
    }

    /** Accents and case aside, as the app strips the accents of some search words. */
    private static boolean contains(String text, String word) {
        return Text.noSign(text).toLowerCase().contains(Text.noSign(word.trim()).toLowerCase());
    }

    /** An absent filter, or the "all" value, matches everything. */
    private static boolean isAllOr(String asked, String all, String value) {
        return asked.isEmpty() || asked.equals(all) || asked.equals(value);
    }

    private static boolean isBlank(String date) {
        return date.trim().isEmpty() || date.trim().equals(NO_DATE);
    }

    private static boolean sameDay(String date, String asked) {
        return isBlank(asked) || (!date.isEmpty() && day(date) == day(asked));
    }

    /** dd-MM-yyyy (or dd/MM/yyyy) as the number yyyyMMdd. */
    static int day(String date) {
        String[] parts = date.trim().split("[-/ ]");
        return Integer.parseInt(parts[2]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[0]);
    }

    private static void tag(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>').append(Text.escape(text))
                .append("</").append(name).append('>');
    }
}
