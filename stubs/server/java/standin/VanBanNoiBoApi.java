/*
 * Stand-in for the app's backend: internal documents (văn bản nội bộ). The received and sent
 * lists and their searches, the detail in XML, its processing list, the viewed mark, the people
 * and flows a document can be sent to, sending it on, and the drawer counter of unread internal
 * documents (listVBNBNhan.jsp, listVBNBGui.jsp, searchVBNBNhan.jsp, searchVBNBGui.jsp,
 * vanBanNoiBoDetail.jsp, listVBNBXuLy.jsp, VBNB_UpdateXem.jsp, treeVBNBChuyen.jsp,
 * treeVBNBLuong.jsp, sendVBNB.jsp). The single attachment comes through downThongDiepByte.jsp
 * (TTDHWorkApi asks file() here). It also holds the filter that the document searches share
 * (found), used by document.jsp (VanBanDenApi) and searchVBXlyDi.jsp / searchVBDuyetDi.jsp
 * (VanBanDiApi).
 *
 * Records: vanBanNoiBo (the documents; SRC_CONG_VAN their file), vanBanNoiBoNhan (a person's
 * received copy: from whom, when, TRANG_THAI_XEM 0/1 unread/read) and vanBanNoiBoXuLy (the
 * processing list, one row a send: sender, date, opinion, receivers). The flows to send along are
 * the user's in-unit flows of luongChuyen (LOAI 0).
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

class VanBanNoiBoApi {
    /** The search fields by parameter: lĩnh vực, loại, cấp độ, từ ngày, đến ngày, số hiệu, trích yếu, năm. */
    static final String[] SEARCH = {"ma_lvuc", "ma_loai", "ma_cap_do", "tu_ngay", "den_ngay", "so_hieu", "trich_yeu", "nam"};
    /** The same fields as document.jsp names them (it has no year). */
    static final String[] SEARCH_DEN = {"maLinhVuc", "maLoai", "maCapDo", "tuNgay", "denNgay", "soHieu", "trichYeu", ""};
    /** The date tag the detail parser reads. */
    static final String DATE_TAG = "TO_CHAR_x0028_VBNOIBO_GUI.NGAY_GUI_x002C__x0027_DD_x002F_MM_x002F_YYYY_x0027__x0029_";

    private final StandInServer server;

    VanBanNoiBoApi(StandInServer server) {
        this.server = server;
        server.on("listVBNBNhan.jsp", this::received);
        server.on("searchVBNBNhan.jsp", this::received);
        server.on("listVBNBGui.jsp", this::sent);
        server.on("searchVBNBGui.jsp", this::sent);
        server.on("vanBanNoiBoDetail.jsp", this::detail);
        server.on("listVBNBXuLy.jsp", this::sends);
        server.on("VBNB_UpdateXem.jsp", this::markViewed);
        server.on("treeVBNBChuyen.jsp", this::tree);
        server.on("treeVBNBLuong.jsp", this::flows);
        server.on("sendVBNB.jsp", this::send);
        server.counter("VAN_BAN_NOI_BO_MOI", user -> {
            int count = 0;
            for (JSONObject copy : rows("vanBanNoiBoNhan", "MA_CAN_BO", user.optString("MA_CAN_BO"))) {
                count += copy.optInt("TRANG_THAI_XEM") == 0 ? 1 : 0;
            }
            return count;
        });
    }

    /** The documents sent to uid that match the search (the plain list sends no field), newest first. */
    private Object received(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject copy : rows("vanBanNoiBoNhan", "MA_CAN_BO", request.param("uid"))) {
            JSONObject doc = document(copy.optString("MA_VB_NB"));
            if (doc == null || !found(request, SEARCH, doc, copy.optString("NGAY_GUI"))) continue;
            boolean read = copy.optInt("TRANG_THAI_XEM") == 1;
            rows.put(row(doc, copy.optString("NGAY_GUI")).put("TINH_TRANG", read ? "Đã xem" : "Chưa xem")
                    .put("TRANG_THAI_XEM", read ? 1 : 0).put("NGUOI_GUI", server.name(copy.optString("MA_NGUOI_GUI"))));
        }
        return StandInServer.table("VBNB_LIST_NHAN", rows);
    }

    /** The documents uid sent (once a document, dated by his last send) that match the search, newest first. */
    private Object sent(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject send : rows("vanBanNoiBoXuLy", "MA_NGUOI_GUI", request.param("uid"))) {
            JSONObject doc = document(send.optString("MA_VB_NB"));
            if (doc == null || !seen.add(send.optString("MA_VB_NB")) || !found(request, SEARCH, doc, send.optString("NGAY_GUI"))) continue;
            rows.put(row(doc, send.optString("NGAY_GUI")).put("HO_TEN", server.name(send.optString("MA_NGUOI_GUI"))));
        }
        return StandInServer.table("VBNB_LIST_GUI", rows);
    }

    private static JSONObject row(JSONObject doc, String date) throws Exception {
        return new JSONObject().put("MA_VB_NB", doc.optString("MA_VB_NB")).put("SO_HIEU", doc.optString("SO_HIEU"))
                .put("TRICH_YEU", doc.optString("TRICH_YEU")).put("NGAY_GUI", date).put("MA_CAP_DO", doc.optString("MA_CAP_DO"));
    }

    /** The document as XML, every tag the app reads present. */
    private Object detail(Request request) throws Exception {
        JSONObject doc = document(request.param("ma_cv"));
        if (doc == null) return null;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><NewDataSet><Table>");
        for (String tag : new String[]{"MA_VB_NB", "TRICH_YEU", "SO_HIEU", "CO_QUAN_BH", "NOI_NHAN", "NOI_LUU", "NGUOI_KY",
                "SO_SAO_Y", "TEN_CONG_VAN", "SRC_CONG_VAN"}) {
            xml.append(Text.element(tag, doc.optString(tag)));
        }
        xml.append(Text.element("MA_VB", doc.optString("MA_VB_NB")));
        xml.append(Text.element("TEN_LINH_VUC", CoreApi.lookupName(server, "linhvuc", doc.optString("MA_LINH_VUC"))));
        xml.append(Text.element("TEN", CoreApi.lookupName(server, "loaivb", doc.optString("MA_LOAI"))));
        xml.append(Text.element("TEN_CAP_DO", CoreApi.lookupName(server, "capdo", doc.optString("MA_CAP_DO"))));
        xml.append(Text.element(DATE_TAG, doc.optString("NGAY_GUI")));
        return xml.append("</Table></NewDataSet>").toString();
    }

    /** The sends of the document, oldest first. */
    private Object sends(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray all = server.list("vanBanNoiBoXuLy");
        for (int i = 0; i < all.length(); i++) {
            JSONObject send = all.getJSONObject(i);
            if (!request.param("ma_cv").equals(send.optString("MA_VB_NB"))) continue;
            rows.put(new JSONObject().put("MA_VB_NB", send.optString("MA_VB_NB")).put("MA_NGUOI_GUI", send.optString("MA_NGUOI_GUI"))
                    .put("NGAY_GUI", send.optString("NGAY_GUI")).put("HO_TEN", server.name(send.optString("MA_NGUOI_GUI")))
                    .put("GHI_CHU", send.optString("GHI_CHU")));
        }
        return StandInServer.table("VBNB_LIST_XU_LY", rows);
    }

    /** The session's user has opened the document's file (the app sends no uid). */
    private Object markViewed(Request request) throws Exception {
        JSONObject copy = copy(request.param("ma_cv"), request.userId());
        if (copy == null) return StandInServer.sections("Người dùng không nhận văn bản này");
        copy.put("TRANG_THAI_XEM", 1);
        return StandInServer.sections("OK");
    }

    /** The unit ma_dv (LOP 1), its departments (LOP 2) and their active staff (LOP 3). */
    private Object tree(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        JSONObject unit = server.find("donVi", "MA_DON_VI", request.param("ma_dv"));
        if (unit == null) return StandInServer.table("VBNB_TREE_CHUYEN", rows);
        String code = unit.optString("MA_DON_VI");
        rows.put(node("1", "DV" + code, unit.optString("TEN_DON_VI"), "0", code));
        JSONArray departments = server.list("phongBan");
        for (int d = 0; d < departments.length(); d++) {
            JSONObject department = departments.getJSONObject(d);
            if (!code.equals(department.optString("MA_DON_VI"))) continue;
            String id = "PB" + department.optString("MA_TO");
            rows.put(node("2", id, department.optString("TEN_TO"), "DV" + code, code));
            JSONArray staff = server.list("canBo");
            for (int i = 0; i < staff.length(); i++) {
                JSONObject person = staff.getJSONObject(i);
                if (StandInServer.active(person) && department.optString("MA_TO").equals(person.optString("MA_TO"))) {
                    rows.put(node("3", person.optString("MA_CAN_BO"), person.optString("HO_TEN"), id, code));
                }
            }
        }
        return StandInServer.table("VBNB_TREE_CHUYEN", rows);
    }

    /** uid's in-unit flows, each (id "L" + MA_LUONG) followed by its active members. */
    private Object flows(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray flows = server.list("luongChuyen");
        for (int i = 0; i < flows.length(); i++) {
            JSONObject flow = flows.getJSONObject(i);
            if (!request.param("uid").equals(flow.optString("MA_CAN_BO")) || !"0".equals(flow.optString("LOAI"))) continue;
            String id = "L" + flow.optString("MA_LUONG");
            rows.put(new JSONObject().put("MA_CAN_BO", id).put("HO_TEN", flow.optString("TEN_LUONG")).put("PARENT_ID", "0").put("MA_DON_VI", ""));
            JSONArray members = flow.getJSONArray("THANH_VIEN");
            for (int j = 0; j < members.length(); j++) {
                JSONObject person = server.user(members.getString(j));
                if (person == null || !StandInServer.active(person)) continue;
                rows.put(new JSONObject().put("MA_CAN_BO", person.optString("MA_CAN_BO")).put("HO_TEN", person.optString("HO_TEN"))
                        .put("PARENT_ID", id).put("MA_DON_VI", person.optString("MA_DON_VI")));
            }
        }
        return StandInServer.table("VBNB_TREE_LUONG", rows);
    }

    /**
     * uid, who received or sent document ma_cv, sends it to the people of receiver ("a,b,c"): each
     * one not yet having it gets it unread, and the processing list gains a row.
     */
    private Object send(Request request) throws Exception {
        JSONObject sender = request.user;
        JSONObject doc = document(request.param("ma_cv"));
        String id = doc == null ? "" : doc.optString("MA_VB_NB");
        if (sender == null || doc == null || (copy(id, sender.optString("MA_CAN_BO")) == null
                && find("vanBanNoiBoXuLy", "MA_NGUOI_GUI", id, sender.optString("MA_CAN_BO")) == null)) {
            return StandInServer.sections("Người dùng không có văn bản này");
        }
        Set<String> to = new LinkedHashSet<>();
        for (String receiver : request.param("receiver").split(",")) {
            if (receiver.trim().isEmpty() || receiver.trim().equals(sender.optString("MA_CAN_BO"))) continue;
            JSONObject person = server.user(receiver.trim());
            if (person == null || !StandInServer.active(person)) return StandInServer.sections("Không có người nhận " + receiver);
            to.add(receiver.trim());
        }
        if (to.isEmpty()) return StandInServer.sections("Chưa chọn người nhận");
        for (String person : to) {
            if (copy(id, person) != null) continue;
            server.list("vanBanNoiBoNhan").put(new JSONObject().put("MA_VB_NB", id).put("MA_CAN_BO", person)
                    .put("MA_NGUOI_GUI", sender.optString("MA_CAN_BO")).put("NGAY_GUI", today()).put("TRANG_THAI_XEM", 0));
        }
        server.list("vanBanNoiBoXuLy").put(new JSONObject().put("MA_VB_NB", id).put("MA_NGUOI_GUI", sender.optString("MA_CAN_BO"))
                .put("NGAY_GUI", today()).put("GHI_CHU", request.param("content").trim()).put("NGUOI_NHAN", new JSONArray(to)));
        return StandInServer.sections("OK");
    }

    /** The file of an internal document that names it, else null. */
    static Object file(StandInServer server, String name) {
        JSONArray docs = server.list("vanBanNoiBo");
        for (int i = 0; i < docs.length(); i++) {
            for (String link : docs.optJSONObject(i).optString("SRC_CONG_VAN").split(";")) {
                if (!link.isEmpty() && link.equals(name)) return server.file(name);
            }
        }
        return null;
    }

    /**
     * Whether a document matches the search fields of the request (named by fields, as SEARCH):
     * the codes of lĩnh vực, loại and cấp độ ("" or "0" for any), the date of its row between từ
     * ngày and đến ngày and in năm, and số hiệu and trích yếu within its own, accents and case aside.
     */
    static boolean found(Request request, String[] fields, JSONObject doc, String date) {
        String[] codes = {"MA_LINH_VUC", "MA_LOAI", "MA_CAP_DO"};
        for (int i = 0; i < codes.length; i++) {
            String code = request.param(fields[i]);
            if (!code.isEmpty() && !code.equals("0") && !code.equals(doc.optString(codes[i]))) return false;
        }
        String day = dateKey(date), from = dateKey(request.param(fields[3])), to = dateKey(request.param(fields[4]));
        String year = fields[7].isEmpty() ? "" : request.param(fields[7]);
        if ((!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)
                || (!year.isEmpty() && !year.equals("0") && !day.startsWith(year))) {
            return false;
        }
        return within(doc.optString("SO_HIEU"), request.param(fields[5])) && within(doc.optString("TRICH_YEU"), request.param(fields[6]));
    }

    private static boolean within(String text, String words) {
        return Text.noSign(text).toLowerCase().contains(Text.noSign(words.trim()).toLowerCase());
    }

    /** "dd/MM/yyyy" as "yyyyMMdd", "" for anything else. */
    private static String dateKey(String date) {
        String[] dmy = date.trim().split("/");
        return dmy.length == 3 ? dmy[2] + dmy[1] + dmy[0] : "";
    }

    /** The rows of list key whose field holds value, newest first (by NGAY_GUI, then the later added). */
    private List<JSONObject> rows(String key, String field, String value) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = server.list(key);
        for (int i = all.length() - 1; i >= 0; i--) {
            if (value.equals(all.optJSONObject(i).optString(field))) rows.add(all.optJSONObject(i));
        }
        rows.sort((a, b) -> dateKey(b.optString("NGAY_GUI")).compareTo(dateKey(a.optString("NGAY_GUI"))));
        return rows;
    }

    private JSONObject copy(String id, String person) {
        return find("vanBanNoiBoNhan", "MA_CAN_BO", id, person);
    }

    private JSONObject find(String key, String field, String id, String person) {
        for (JSONObject row : rows(key, field, person)) {
            if (id.equals(row.optString("MA_VB_NB"))) return row;
        }
        return null;
    }

    private JSONObject document(String id) {
        return server.find("vanBanNoiBo", "MA_VB_NB", id);
    }

    private static JSONObject node(String level, String id, String name, String parent, String unit) throws Exception {
        return new JSONObject().put("LOP", level).put("ITEM_ID", id).put("ITEM_NAME", name).put("PARENT_ID", parent).put("MA_DON_VI", unit);
    }

    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }
}
