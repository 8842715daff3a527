/*
 * Stand-in for the app's backend: incoming documents (văn bản đến). The lists by tab, the detail
 * in XML, the recipient trees, units and flows, approving (duyệt), forwarding to another leader,
 * processing (xử lý), the viewed mark and the drawer counters of incoming documents
 * (document.jsp, details.jsp, duyetVBDenDetail.jsp, treeDenChuyen.jsp, listDv.jsp, treeDenLuong.jsp,
 * duyetVb.jsp, listLanhDaoKhac.jsp, vanbanDenChuyenLanhDaoKhac.jsp, tree.jsp, process.jsp,
 * vanBanDen_UpdateXem.jsp). document.jsp also answers the search of incoming documents.
 *
 * Records: vanBanDen (the documents), vanBanDenChoDuyet (a document waiting for a leader's
 * approval), vanBanDenNhan (a person's copy: XU_LY 0/1/2 chưa/đang/đã xử lý, VAI_TRO 2/1/0 xử lý
 * chính/phối hợp/xem để biết, XEM 0/1), luongChuyen (a person's forwarding flows, LOAI 0 inside
 * the unit, 1 outside) and donViLienThong (units reached by interconnection).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Request;

class VanBanDenApi {
    /** Role codes of duyetVb.jsp ("ID,code") by code: 0 xem để biết, 1 xử lý chính, 2 phối hợp. */
    static final int[] DUYET_ROLES = {0, 2, 1};
    /** Role codes of process.jsp by code: 0 phối hợp, 1 xử lý chính. */
    static final int[] PROCESS_ROLES = {1, 2};
    static final int XU_LY_CHINH = 2;

    private final StandInServer server;

    VanBanDenApi(StandInServer server) {
        this.server = server;
        server.on("document.jsp", this::list);
        server.on("details.jsp", this::detail);
        server.on("duyetVBDenDetail.jsp", this::detail);
        server.on("vanBanDen_UpdateXem.jsp", this::markViewed);
        server.on("treeDenChuyen.jsp", this::approveTree);
        server.on("listDv.jsp", this::units);
        server.on("treeDenLuong.jsp", this::approveFlows);
        server.on("duyetVb.jsp", this::approve);
        server.on("listLanhDaoKhac.jsp", this::otherLeaders);
        server.on("vanbanDenChuyenLanhDaoKhac.jsp", this::forwardToLeader);
        server.on("tree.jsp", this::processTree);
        server.on("process.jsp", this::process);
        server.counter("DEN_CHO_DUYET", user -> waiting(user.optString("MA_CAN_BO")).size());
        server.counter("DEN_CHUA_XU_LY", user -> copies(user.optString("MA_CAN_BO"), "0", "").size());
        server.counter("DEN_DANG_XU_LY", user -> copies(user.optString("MA_CAN_BO"), "1", "").size());
        // A clerk's documents not yet passed on: those in his Chưa xử lý.
        server.counter("DEN_CHUA_CHUYEN", user -> user.optInt("VAN_THU") == 1
                ? copies(user.optString("MA_CAN_BO"), "0", "").size() : 0);
        server.counter("DEN_CHUA_XEM", user -> {
            int count = 0;
            for (JSONObject copy : copies(user.optString("MA_CAN_BO"), "", "")) count += copy.optInt("XEM") == 0 ? 1 : 0;
            return count;
        });
    }

    /**
     * type=den: the user's copies in state xuLy (and role vaitro, when given); type=duyetden: waiting
     * for approval. The search sends its fields too (maLinhVuc, maLoai, maCapDo, tuNgay, denNgay,
     * soHieu, trichYeu) and gets only the documents that match them.
     */
    private Object list(Request request) throws Exception {
        String uid = request.param("uid");
        List<JSONObject> rows = new ArrayList<>();
        if ("duyetden".equals(request.param("type"))) {
            for (JSONObject wait : waiting(uid)) {
                if (found(request, wait)) rows.add(row(wait, "0", "Chờ duyệt"));
            }
            return StandInServer.table("LIST_DUYET_DEN", new JSONArray(rows));
        }
        if (!"den".equals(request.param("type"))) return null;
        String xem = request.param("xem");
        for (JSONObject copy : copies(uid, request.param("xuLy"), request.param("vaitro"))) {
            if ((xem.equals("0") || xem.equals("1")) && !xem.equals(copy.optString("XEM"))) continue;
            if (!found(request, copy)) continue;
            rows.add(row(copy, copy.optString("XU_LY"), copy.optInt("XEM") == 1 ? "Đã xem" : "Chưa xem"));
        }
        return StandInServer.table("LIST_XEM_DEN", new JSONArray(rows));
    }

    private boolean found(Request request, JSONObject entry) {
        return VanBanNoiBoApi.found(request, VanBanNoiBoApi.SEARCH_DEN, document(entry.optString("MA_CONG_VAN")), entry.optString("NGAY_NHAN"));
    }

    private JSONObject row(JSONObject entry, String xuLy, String status) throws Exception {
        JSONObject doc = document(entry.optString("MA_CONG_VAN"));
        return new JSONObject().put("MA_CONG_VAN", doc.optString("MA_CONG_VAN"))
                .put("TRICH_YEU", doc.optString("TRICH_YEU")).put("NGAY_NHAN", entry.optString("NGAY_NHAN"))
                .put("SO_DEN", doc.optString("SO_DEN")).put("SO_HIEU", doc.optString("SO_HIEU"))
                .put("XU_LY", xuLy).put("TRANG_THAI", status);
    }

    /** The document as XML, every tag the app reads present; BUT_PHE holds one line per note. */
    private Object detail(Request request) throws Exception {
        JSONObject doc = document(request.param("mavb"));
        if (doc == null) return null;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><NewDataSet><Table>");
        String[][] tags = {{"MA_CONG_VAN", "MA_CONG_VAN"}, {"TRICH_YEU", "TRICH_YEU"}, {"SO_DEN", "SO_DEN"},
                {"NGAY_DEN", "NGAY_DEN"}, {"SO_HIEU", "SO_HIEU"}, {"NGAY_BAN_HANH", "NGAY_BAN_HANH"},
                {"XUAT_XU", "XUAT_XU"}, {"NOI_LUU", "NOI_LUU"}, {"NGUOI_KY", "NGUOI_KY"}, {"SO_SAO_Y", "SO_SAO_Y"},
                {"NGAY_DUYET", "NGAY_DUYET"}, {"HAN_XU_LY", "HAN_XU_LY"}, {"NV_DUYET", "NV_DUYET"},
                {"CONG_VAN", "CONG_VAN"}, {"TEN_CONG_VAN", "TEN_CONG_VAN"}};
        for (String[] tag : tags) xml.append(Text.element(tag[0], doc.optString(tag[1])));
        xml.append(Text.element("TEN_LINH_VUC", CoreApi.lookupName(server, "linhvuc", doc.optString("MA_LINH_VUC"))));
        xml.append(Text.element("TEN", CoreApi.lookupName(server, "loaivb", doc.optString("MA_LOAI"))));
        xml.append(Text.element("TEN_CAP_DO", CoreApi.lookupName(server, "capdo", doc.optString("MA_CAP_DO"))));
        xml.append("<BUT_PHE>");
        JSONArray notes = doc.optJSONArray("BUT_PHE");
        for (int i = 0; notes != null && i < notes.length(); i++) xml.append(Text.element("DONG", notes.optString(i)));
        return xml.append("</BUT_PHE></Table></NewDataSet>").toString();
    }

    /** The session's user has viewed the document (the app sends no uid). */
    private Object markViewed(Request request) throws Exception {
        JSONObject copy = copy(request.param("ma_cong_van"), request.userId());
        if (copy == null) return StandInServer.sections("Không có văn bản của người dùng");
        copy.put("XEM", 1);
        return StandInServer.sections("OK");
    }

    /** The approving leader's unit: the unit, its departments and their staff. */
    private Object approveTree(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        JSONObject unit = server.find("donVi", "MA_DON_VI", request.param("ma_dv"));
        if (unit != null) addUnit(rows, unit);
        return StandInServer.table("TREE_DUYET_DEN", rows);
    }

    /** tree.jsp: type=den every unit with its departments and staff, the user's first; type=chuyen the user's flows. */
    private Object processTree(Request request) throws Exception {
        if ("chuyen".equals(request.param("type"))) {
            return StandInServer.table("TREE_CHUYEN_LUONG", flows(request.param("uid"), ""));
        }
        if (!"den".equals(request.param("type"))) return null;
        JSONArray rows = new JSONArray();
        JSONObject own = server.find("donVi", "MA_DON_VI", request.param("ma_dv"));
        if (own != null) addUnit(rows, own);
        JSONArray units = server.list("donVi");
        for (int i = 0; i < units.length(); i++) {
            if (units.getJSONObject(i) != own) addUnit(rows, units.getJSONObject(i));
        }
        return StandInServer.table("TREE_CHUYEN", rows);
    }

    private void addUnit(JSONArray rows, JSONObject unit) throws Exception {
        String code = unit.optString("MA_DON_VI");
        rows.put(node("DV" + code, unit.optString("TEN_DON_VI"), "0", "0"));
        JSONArray departments = server.list("phongBan");
        for (int i = 0; i < departments.length(); i++) {
            JSONObject department = departments.getJSONObject(i);
            if (!code.equals(department.optString("MA_DON_VI"))) continue;
            rows.put(node("PB" + department.optString("MA_TO"), department.optString("TEN_TO"), "DV" + code, "0"));
            JSONArray staff = server.list("canBo");
            for (int j = 0; j < staff.length(); j++) {
                JSONObject person = staff.getJSONObject(j);
                if (StandInServer.active(person) && department.optString("MA_TO").equals(person.optString("MA_TO"))) {
                    rows.put(node(person.optString("MA_CAN_BO"), person.optString("HO_TEN"),
                            "PB" + department.optString("MA_TO"), code));
                }
            }
        }
    }

    /**
     * Units an approval may go to: the parent and child units of ma_dv (LIEN_THONG 0, received by
     * their clerk) and the units reached by interconnection (LIEN_THONG 1, by MA_DINH_DANH).
     */
    private Object units(Request request) throws Exception {
        String code = request.param("ma_dv");
        JSONObject own = server.find("donVi", "MA_DON_VI", code);
        JSONArray rows = new JSONArray();
        JSONArray units = server.list("donVi");
        for (int i = 0; own != null && i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            boolean related = code.equals(unit.optString("MA_DON_VI_CHU_QUAN"))
                    || unit.optString("MA_DON_VI").equals(own.optString("MA_DON_VI_CHU_QUAN"));
            JSONObject clerk = clerk(unit.optString("MA_DON_VI"));
            if (!related || clerk == null) continue;
            rows.put(new JSONObject().put("MA_CAN_BO", clerk.optString("MA_CAN_BO"))
                    .put("MA_DON_VI", unit.optString("MA_DON_VI")).put("TEN_DON_VI", unit.optString("TEN_DON_VI"))
                    .put("LIEN_THONG", "0").put("MA_DINH_DANH", unit.optString("MA_DINH_DANH")));
        }
        JSONArray linked = server.list("donViLienThong");
        for (int i = 0; i < linked.length(); i++) {
            rows.put(new JSONObject().put("MA_CAN_BO", "").put("MA_DON_VI", "")
                    .put("TEN_DON_VI", linked.getJSONObject(i).optString("TEN_DON_VI")).put("LIEN_THONG", "1")
                    .put("MA_DINH_DANH", linked.getJSONObject(i).optString("MA_DINH_DANH")));
        }
        return StandInServer.table("DV_TRUC_THUOC", rows);
    }

    private Object approveFlows(Request request) throws Exception {
        return StandInServer.table("TREE_DUYET_DEN_LUONG", flows(request.param("ma_cb"), request.param("ma_ln")));
    }

    /** The flows of a person (of one kind, when given), each followed by its members. */
    private JSONArray flows(String owner, String kind) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray flows = server.list("luongChuyen");
        for (int i = 0; i < flows.length(); i++) {
            JSONObject flow = flows.getJSONObject(i);
            if (!owner.equals(flow.optString("MA_CAN_BO")) || (!kind.isEmpty() && !kind.equals(flow.optString("LOAI")))) continue;
            String id = "L" + flow.optString("MA_LUONG");
            rows.put(node(id, flow.optString("TEN_LUONG"), "0", "0"));
            JSONArray members = flow.getJSONArray("THANH_VIEN");
            for (int j = 0; j < members.length(); j++) {
                JSONObject person = server.user(members.getString(j));
                if (person != null && StandInServer.active(person)) {
                    rows.put(node(person.optString("MA_CAN_BO"), person.optString("HO_TEN"), id, person.optString("MA_DON_VI")));
                }
            }
        }
        return rows;
    }

    /**
     * The leader uid approves mavb: it leaves his Chờ duyệt, every person of id_gui, id_luong and
     * id_chuyen gets it in Chưa xử lý, id_lt names the interconnected units it is sent to.
     */
    private Object approve(Request request) throws Exception {
        JSONObject user = request.user;
        String id = request.param("mavb");
        JSONObject wait = user == null ? null : find("vanBanDenChoDuyet", id, user.optString("MA_CAN_BO"));
        if (wait == null) return StandInServer.sections("Văn bản không chờ người dùng duyệt");
        Map<String, Integer> to = new LinkedHashMap<>();
        String wrong = recipients(to, request.param("id_gui"), DUYET_ROLES);
        if (wrong == null) wrong = recipients(to, request.param("id_chuyen"), DUYET_ROLES);
        if (wrong == null) wrong = recipients(to, request.param("id_luong"), DUYET_ROLES);
        List<String> linked = new ArrayList<>();
        for (String code : request.param("id_lt").split(";")) {
            if (code.trim().isEmpty()) continue;
            if (wrong == null && server.find("donViLienThong", "MA_DINH_DANH", code.trim()) == null) wrong = code;
            linked.add(code.trim());
        }
        if (wrong != null) return StandInServer.sections("Không có người nhận " + wrong);
        if (to.isEmpty() && linked.isEmpty()) return StandInServer.sections("Chưa chọn người nhận");

        remove("vanBanDenChoDuyet", wait);
        JSONObject doc = document(id);
        doc.put("NGAY_DUYET", today()).put("NV_DUYET", user.optString("HO_TEN"))
                .put("HAN_XU_LY", request.param("han_xl"));
        note(doc, user, request.param("nd_yc"));
        for (String code : linked) doc.append("GUI_LIEN_THONG", code);
        give(id, to, user.optString("MA_CAN_BO"));
        return StandInServer.sections("OK");
    }

    /** The unit's other leaders (not the session's user). */
    private Object otherLeaders(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray staff = server.list("canBo");
        for (int i = 0; i < staff.length(); i++) {
            JSONObject person = staff.getJSONObject(i);
            if (person.optInt("LANH_DAO") == 1 && StandInServer.active(person) && !person.optString("MA_CAN_BO").equals(request.userId())
                    && person.optString("MA_DON_VI").equals(request.param("ma_don_vi"))) {
                rows.put(new JSONObject().put("MA_CAN_BO", person.optString("MA_CAN_BO")).put("HO_TEN", person.optString("HO_TEN")));
            }
        }
        return StandInServer.table("LIST_LANH_DAO_KHAC", rows);
    }

    /** The session's leader hands a document waiting for him to another leader's Chờ duyệt. */
    private Object forwardToLeader(Request request) throws Exception {
        String id = request.param("ma_cong_van");
        JSONObject wait = find("vanBanDenChoDuyet", id, request.userId());
        JSONObject leader = server.user(request.param("ma_nguoi_nhan"));
        if (wait == null) return StandInServer.sections("Văn bản không chờ người dùng duyệt");
        if (leader == null || leader.optInt("LANH_DAO") != 1 || !StandInServer.active(leader) || leader == request.user) {
            return StandInServer.sections("Người nhận không phải lãnh đạo khác");
        }
        remove("vanBanDenChoDuyet", wait);
        if (find("vanBanDenChoDuyet", id, leader.optString("MA_CAN_BO")) == null) {
            server.list("vanBanDenChoDuyet").put(new JSONObject().put("MA_CONG_VAN", id)
                    .put("MA_CAN_BO", leader.optString("MA_CAN_BO")).put("MA_NGUOI_GUI", request.userId()).put("NGAY_NHAN", today()));
        }
        note(document(id), request.user, request.param("y_kien_chuyen"));
        return StandInServer.sections("OK");
    }

    /**
     * uid's copy of maCongVan moves to trangThai; each person of strIdGui, strIdChuyen and
     * strIdLuong gets the document in Chưa xử lý.
     */
    private Object process(Request request) throws Exception {
        if (!"den".equals(request.param("type"))) return null;
        String id = request.param("maCongVan");
        JSONObject copy = copy(id, request.userId());
        if (copy == null) return StandInServer.sections("Người dùng không có văn bản này");
        String state = request.param("trangThai");
        if (!state.matches("[012]")) return StandInServer.sections("Trạng thái không đúng");
        Map<String, Integer> to = new LinkedHashMap<>();
        String wrong = recipients(to, request.param("strIdGui"), PROCESS_ROLES);
        if (wrong == null) wrong = recipients(to, request.param("strIdChuyen"), PROCESS_ROLES);
        if (wrong == null) wrong = recipients(to, request.param("strIdLuong"), PROCESS_ROLES);
        if (wrong != null) return StandInServer.sections("Không có người nhận " + wrong);

        copy.put("XU_LY", Integer.parseInt(state));
        String demand = request.param("noiDungYeuCau").trim();
        note(document(id), request.user, request.param("yKienXuLy").trim() + (demand.isEmpty() ? "" : " - " + demand));
        give(id, to, request.userId());
        return StandInServer.sections("OK");
    }

    /** Adds the ids of "ID;ID" or "ID,code;ID,code" to the map; returns the first that is no active staff. */
    private String recipients(Map<String, Integer> to, String list, int[] roles) {
        for (String entry : list.split(";")) {
            if (entry.trim().isEmpty()) continue;
            String[] parts = entry.trim().split(",");
            JSONObject person = server.user(parts[0]);
            int code = parts.length > 1 && parts[1].matches("\\d") ? Integer.parseInt(parts[1]) : -1;
            if (person == null || !StandInServer.active(person) || (parts.length > 1 && (code < 0 || code >= roles.length))) return entry;
            if (!to.containsKey(parts[0])) to.put(parts[0], code < 0 ? XU_LY_CHINH : roles[code]);
        }
        return null;
    }

    /** Each person gets the document in Chưa xử lý, unless he already has it. */
    private void give(String id, Map<String, Integer> to, String sender) throws Exception {
        for (Map.Entry<String, Integer> person : to.entrySet()) {
            if (copy(id, person.getKey()) != null) continue;
            server.list("vanBanDenNhan").put(new JSONObject().put("MA_CONG_VAN", id).put("MA_CAN_BO", person.getKey())
                    .put("MA_NGUOI_GUI", sender).put("NGAY_NHAN", today()).put("XU_LY", 0)
                    .put("VAI_TRO", person.getValue()).put("XEM", 0));
        }
    }

    private void note(JSONObject doc, JSONObject user, String text) throws Exception {
        if (!text.trim().isEmpty()) doc.append("BUT_PHE", user.optString("HO_TEN") + " (" + today() + "): " + text.trim());
    }

    /** The person's copies in state xuLy and role vaiTro ("" for any), newest first. */
    private List<JSONObject> copies(String person, String xuLy, String vaiTro) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject copy : entries("vanBanDenNhan", person)) {
            if ((xuLy.isEmpty() || xuLy.equals(copy.optString("XU_LY"))) && (vaiTro.isEmpty() || vaiTro.equals(copy.optString("VAI_TRO")))) {
                rows.add(copy);
            }
        }
        return rows;
    }

    private List<JSONObject> waiting(String leader) {
        return entries("vanBanDenChoDuyet", leader);
    }

    /** The rows of list key for the person, newest first (by NGAY_NHAN, then the later added). */
    private List<JSONObject> entries(String key, String person) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = server.list(key);
        for (int i = all.length() - 1; i >= 0; i--) {
            if (person.equals(all.optJSONObject(i).optString("MA_CAN_BO"))) rows.add(all.optJSONObject(i));
        }
        rows.sort((a, b) -> dateKey(b.optString("NGAY_NHAN")).compareTo(dateKey(a.optString("NGAY_NHAN"))));
        return rows;
    }

    private static String dateKey(String date) {
        String[] dmy = date.split("/");
        return dmy.length == 3 ? dmy[2] + dmy[1] + dmy[0] : "";
    }

    private JSONObject copy(String id, String person) {
        return find("vanBanDenNhan", id, person);
    }

    private JSONObject find(String key, String id, String person) {
        JSONArray rows = server.list(key);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (id.equals(row.optString("MA_CONG_VAN")) && person.equals(row.optString("MA_CAN_BO"))) return row;
        }
        return null;
    }

    private void remove(String key, JSONObject row) {
        JSONArray rows = server.list(key);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.opt(i) == row) {
                rows.remove(i);
                return;
            }
        }
    }

    private JSONObject document(String id) {
        return server.find("vanBanDen", "MA_CONG_VAN", id);
    }

    private JSONObject clerk(String unit) {
        JSONArray staff = server.list("canBo");
        for (int i = 0; i < staff.length(); i++) {
            JSONObject person = staff.optJSONObject(i);
            if (person.optInt("VAN_THU") == 1 && StandInServer.active(person) && unit.equals(person.optString("MA_DON_VI"))) return person;
        }
        return null;
    }

    private static JSONObject node(String id, String name, String parent, String unit) throws Exception {
        return new JSONObject().put("ITEM_ID", id).put("ITEM_NAME", name).put("PARENT_ID", parent).put("MA_DON_VI", unit);
    }

    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }
}
