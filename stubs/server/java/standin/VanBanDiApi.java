/*
 * Stand-in for the app's backend: outgoing documents (văn bản đi). The lists by role and tab, the
 * detail in XML and its processing history, the people a document can be forwarded to, forwarding
 * to a specialist, a leader or a clerk for issuing, updating a forwarding, returning and approving,
 * and the drawer counters of outgoing documents (listXLVBDi.jsp, listVBDuyetDi.jsp,
 * vbanDiDetail.jsp, vanBanDiProcess.jsp, listChuyenVien.jsp, listLanhDao.jsp, listVanThu.jsp,
 * saveVanBanDiChuyenChuyenVien.jsp, saveVBDiChuyenLD.jsp, saveVanBanChuyenVanThu.jsp,
 * updateVanBanChuyenChuyenVien.jsp, updateVanBanChuyenLanhDao.jsp, vanbanDiTraLai.jsp,
 * vanbanDiDuyet.jsp), and the search of a tab (searchVBXlyDi.jsp, searchVBDuyetDi.jsp). The
 * departments come from vanbanGetTo.jsp (TinNhanApi).
 *
 * Records: vanBanDi (the documents; TRANG_THAI 0 being processed, 2 waiting for a clerk to issue
 * it, 3 issued; MA_NV_TAO its drafter), vanBanDiNhan (a person's copy; while the document is
 * processed its TRANG_THAI says where it stands for him: 0 with him, 1 he sent it on, 4 he, a leader
 * or clerk, sent it to another leader) and vanBanDiXuLy (the processing history, one row a move).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import standin.StandInServer.Request;

class VanBanDiApi {
    static final int WITH_ME = 0, SENT = 1, SENT_TO_LEADER = 4;
    static final int PROCESSING = 0, WAITING_ISSUE = 2, ISSUED = 3;

    private final StandInServer server;

    VanBanDiApi(StandInServer server) {
        this.server = server;
        server.on("listXLVBDi.jsp", request -> list(request, "LIST_XLY_DI"));
        server.on("listVBDuyetDi.jsp", request -> list(request, "LIST_DUYET_DI"));
        server.on("searchVBXlyDi.jsp", request -> list(request, "LIST_XLY_DI"));
        server.on("searchVBDuyetDi.jsp", request -> list(request, "LIST_DUYET_DI"));
        server.on("vbanDiDetail.jsp", this::detail);
        server.on("vanBanDiProcess.jsp", this::history);
        server.on("listChuyenVien.jsp", this::specialists);
        server.on("listLanhDao.jsp", request -> staff(request, "LANH_DAO", "LIST_LANH_DAO"));
        server.on("listVanThu.jsp", request -> staff(request, "VAN_THU", "LIST_VAN_THU"));
        server.on("saveVanBanDiChuyenChuyenVien.jsp", request -> forward(request, "", false, request.param("noi_dung")));
        server.on("saveVBDiChuyenLD.jsp", request -> forward(request, "LANH_DAO", false, request.param("noi_dung")));
        server.on("saveVanBanChuyenVanThu.jsp", this::toClerk);
        server.on("updateVanBanChuyenChuyenVien.jsp", request -> forward(request, "", true, request.param("noi_dung")));
        server.on("updateVanBanChuyenLanhDao.jsp", request -> forward(request, "LANH_DAO", true, request.param("noi_dung")));
        server.on("vanbanDiTraLai.jsp", this::giveBack);
        server.on("vanbanDiDuyet.jsp", this::approve);
        server.counter("DI_CHO_XU_LY", user -> copies(user.optString("MA_CAN_BO"), WITH_ME).size());
        server.counter("DI_CHO_DUYET", user -> user.optInt("LANH_DAO") == 1 ? copies(user.optString("MA_CAN_BO"), WITH_ME).size() : 0);
        server.counter("DI_CHO_PHAT_HANH", user -> copies(user.optString("MA_CAN_BO"), WAITING_ISSUE).size());
        server.counter("DI_DA_PHAT_HANH_CB", user -> copies(user.optString("MA_CAN_BO"), ISSUED).size());
        server.counter("DI_DA_PHAT_HANH_VT", user -> user.optInt("VAN_THU") == 1 ? copies(user.optString("MA_CAN_BO"), ISSUED).size() : 0);
    }

    /**
     * The user's documents in tab status: 0, 1, 4 by where his copy stands, 2 and 3 by the
     * document's state. A search sends its fields too and gets only the documents that match them.
     */
    private Object list(Request request, String tag) throws Exception {
        JSONArray rows = new JSONArray();
        String status = request.param("status");
        for (JSONObject copy : copies(request.param("uid"), status.matches("[0-4]") ? Integer.parseInt(status) : -1)) {
            JSONObject doc = document(copy.optString("MA_CONG_VAN"));
            if (!VanBanNoiBoApi.found(request, VanBanNoiBoApi.SEARCH, doc, copy.optString("NGAY_NHAN"))) continue;
            JSONObject drafter = server.user(doc.optString("MA_NV_TAO"));
            rows.put(new JSONObject().put("MA_CONG_VAN", doc.optString("MA_CONG_VAN")).put("SO_HIEU", doc.optString("SO_HIEU"))
                    .put("TRICH_YEU", doc.optString("TRICH_YEU")).put("NGAY_GUI", copy.optString("NGAY_NHAN"))
                    .put("MA_CAP_DO", doc.optString("MA_CAP_DO")).put("MA_LINH_VUC", doc.optString("MA_LINH_VUC"))
                    .put("HO_TEN", drafter == null ? "" : drafter.optString("HO_TEN")));
        }
        return StandInServer.table(tag, rows);
    }

    /** The document as XML, every tag the app reads present. */
    private Object detail(Request request) throws Exception {
        JSONObject doc = document(request.param("ma_cv"));
        if (doc == null) return null;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><NewDataSet><Table>");
        for (String tag : new String[]{"MA_CONG_VAN", "TRICH_YEU", "SO_HIEU", "XUAT_XU", "NOI_NHAN", "NOI_LUU", "NGUOI_KY",
                "SO_SAO_Y", "CONG_VAN", "TEN_CONG_VAN"}) {
            xml.append(Text.element(tag, doc.optString(tag)));
        }
        xml.append(Text.element("TEN_LINH_VUC", CoreApi.lookupName(server, "linhvuc", doc.optString("MA_LINH_VUC"))));
        xml.append(Text.element("TEN", CoreApi.lookupName(server, "loaivb", doc.optString("MA_LOAI"))));
        xml.append(Text.element("TEN_CAP_DO", CoreApi.lookupName(server, "capdo", doc.optString("MA_CAP_DO"))));
        xml.append(Text.element("NGAY_LUU", doc.optString("NGAY_TAO")));
        xml.append(Text.element("NV_GUI", server.name(doc.optString("MA_NV_TAO"))));
        return xml.append("</Table></NewDataSet>").toString();
    }

    /** The document's moves, oldest first. */
    private Object history(Request request) throws Exception {
        String id = request.param("ma_cv");
        JSONArray rows = new JSONArray();
        JSONArray moves = server.list("vanBanDiXuLy");
        for (int i = 0; i < moves.length(); i++) {
            JSONObject move = moves.getJSONObject(i);
            if (!id.equals(move.optString("MA_CONG_VAN"))) continue;
            rows.put(new JSONObject().put("MA_VB_NB", id).put("MA_NGUOI_GUI", move.optString("MA_NGUOI_GUI"))
                    .put("NGAY_NHAN", move.optString("NGAY_NHAN")).put("NGUOI_GUI", server.name(move.optString("MA_NGUOI_GUI")))
                    .put("NGUOI_NHAN", server.name(move.optString("MA_NGUOI_NHAN"))).put("GHI_CHU", move.optString("GHI_CHU"))
                    .put("NOI_DUNG_XU_LY", move.optString("NOI_DUNG_XU_LY")).put("CONG_VAN", move.optString("CONG_VAN")));
        }
        return StandInServer.table("QTXL_DI", rows);
    }

    /** The active staff of department ma_to but the asking one (ma_cb). */
    private Object specialists(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray staff = server.list("canBo");
        for (int i = 0; i < staff.length(); i++) {
            JSONObject person = staff.getJSONObject(i);
            if (StandInServer.active(person) && person.optString("MA_TO").equals(request.param("ma_to"))
                    && !person.optString("MA_CAN_BO").equals(request.param("ma_cb"))) {
                rows.put(new JSONObject().put("MA_CAN_BO", person.optString("MA_CAN_BO")).put("HO_TEN", person.optString("HO_TEN")));
            }
        }
        return StandInServer.table("LIST_CHUYEN_VIEN", rows);
    }

    /** The active leaders (or clerks) of unit ma_dv, but the session's user. */
    private Object staff(Request request, String role, String tag) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray staff = server.list("canBo");
        for (int i = 0; i < staff.length(); i++) {
            JSONObject person = staff.getJSONObject(i);
            if (person.optInt(role) == 1 && StandInServer.active(person) && person != request.user
                    && person.optString("MA_DON_VI").equals(request.param("ma_dv"))) {
                rows.put(new JSONObject().put("MA_CAN_BO", person.optString("MA_CAN_BO")).put("HO_TEN", person.optString("HO_TEN")));
            }
        }
        return StandInServer.table(tag, rows);
    }

    /**
     * uid passes document ma_cv, being processed, to ma_nguoi_nhan (a leader when role is LANH_DAO),
     * who gets it in his first tab. A forwarding needs the document with uid, who then has it as
     * sent on (4 for a leader or clerk who sent it to a leader); an update needs uid to have sent
     * it on already, and adds the recipient.
     */
    private Object forward(Request request, String role, boolean update, String text) throws Exception {
        JSONObject sender = request.user;
        JSONObject doc = document(request.param("ma_cv"));
        JSONObject own = doc == null || sender == null ? null : copy(doc.optString("MA_CONG_VAN"), sender.optString("MA_CAN_BO"));
        if (own == null || doc.optInt("TRANG_THAI") != PROCESSING || (own.optInt("TRANG_THAI") == WITH_ME) == update) {
            return StandInServer.sections(update ? "Người dùng chưa chuyển văn bản này" : "Văn bản không chờ người dùng xử lý");
        }
        JSONObject to = server.user(request.param("ma_nguoi_nhan"));
        if (to == null || !StandInServer.active(to) || to == sender || (!role.isEmpty() && to.optInt(role) != 1)) {
            return StandInServer.sections("Không có người nhận " + request.param("ma_nguoi_nhan"));
        }
        boolean leaderSends = sender.optInt("LANH_DAO") == 1 || sender.optInt("VAN_THU") == 1;
        if (!update) own.put("TRANG_THAI", !role.isEmpty() && leaderSends ? SENT_TO_LEADER : SENT).put("NGAY_NHAN", today());
        give(doc, to);
        move(doc, sender, to, role.isEmpty() ? "Chuyển chuyên viên" : "Chuyển lãnh đạo", text, request.param("file_dk"));
        return StandInServer.sections("OK");
    }

    /**
     * uid, who has the document being processed, sends it to a clerk to issue: it waits for issuing
     * for everyone who has it. The opinion comes in Base64, unescaped: a '+' arrives as a space.
     */
    private Object toClerk(Request request) throws Exception {
        JSONObject sender = request.user;
        JSONObject doc = document(request.param("ma_cv"));
        if (doc == null || sender == null || copy(doc.optString("MA_CONG_VAN"), sender.optString("MA_CAN_BO")) == null
                || doc.optInt("TRANG_THAI") != PROCESSING) {
            return StandInServer.sections("Văn bản không chờ người dùng xử lý");
        }
        JSONObject clerk = server.user(request.param("ma_nguoi_nhan"));
        if (clerk == null || !StandInServer.active(clerk) || clerk.optInt("VAN_THU") != 1) {
            return StandInServer.sections("Không có văn thư " + request.param("ma_nguoi_nhan"));
        }
        String text;
        try {
            String encoded = StandInServer.decode(request.raw("noi_dung").replace("+", "%2B")).replaceAll("\\s", "");
            text = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return StandInServer.sections("Ý kiến không đúng Base64");
        }
        doc.put("TRANG_THAI", WAITING_ISSUE);
        give(doc, clerk);
        move(doc, sender, clerk, "Chuyển văn thư phát hành", text, request.param("file_dk"));
        return StandInServer.sections("OK");
    }

    /** The session's user, who has the document, returns it to its drafter. */
    private Object giveBack(Request request) throws Exception {
        JSONObject doc = document(request.param("ma_cong_van"));
        JSONObject own = doc == null || request.user == null ? null : copy(doc.optString("MA_CONG_VAN"), request.userId());
        JSONObject drafter = doc == null ? null : server.user(doc.optString("MA_NV_TAO"));
        if (own == null || own.optInt("TRANG_THAI") != WITH_ME || doc.optInt("TRANG_THAI") != PROCESSING || drafter == request.user) {
            return StandInServer.sections("Văn bản không chờ người dùng xử lý");
        }
        own.put("TRANG_THAI", SENT).put("NGAY_NHAN", today());
        give(doc, drafter);
        move(doc, request.user, drafter, "Trả lại", "Trả lại văn bản", "");
        return StandInServer.sections("OK");
    }

    /** The session's leader approves a document he has: it waits for the clerk of unit ma_don_vi to issue it. */
    private Object approve(Request request) throws Exception {
        JSONObject doc = document(request.param("ma_cong_van"));
        JSONObject own = doc == null || request.user == null ? null : copy(doc.optString("MA_CONG_VAN"), request.userId());
        if (own == null || own.optInt("TRANG_THAI") != WITH_ME || doc.optInt("TRANG_THAI") != PROCESSING
                || request.user.optInt("LANH_DAO") != 1) {
            return StandInServer.sections("Văn bản không chờ người dùng duyệt");
        }
        JSONObject clerk = null;
        JSONArray staff = server.list("canBo");
        for (int i = 0; i < staff.length() && clerk == null; i++) {
            JSONObject person = staff.getJSONObject(i);
            if (person.optInt("VAN_THU") == 1 && StandInServer.active(person) && person.optString("MA_DON_VI").equals(request.param("ma_don_vi"))) clerk = person;
        }
        if (clerk == null) return StandInServer.sections("Đơn vị không có văn thư");
        doc.put("TRANG_THAI", WAITING_ISSUE);
        give(doc, clerk);
        move(doc, request.user, clerk, "Duyệt", "Đã duyệt", "");
        return StandInServer.sections("OK");
    }

    /** The person has the document with him (again) from today. */
    private void give(JSONObject doc, JSONObject person) throws Exception {
        JSONObject copy = copy(doc.optString("MA_CONG_VAN"), person.optString("MA_CAN_BO"));
        if (copy == null) {
            copy = new JSONObject().put("MA_CONG_VAN", doc.optString("MA_CONG_VAN")).put("MA_CAN_BO", person.optString("MA_CAN_BO"));
            server.list("vanBanDiNhan").put(copy);
        }
        copy.put("TRANG_THAI", WITH_ME).put("NGAY_NHAN", today());
    }

    private void move(JSONObject doc, JSONObject from, JSONObject to, String kind, String text, String file) throws Exception {
        server.list("vanBanDiXuLy").put(new JSONObject().put("MA_CONG_VAN", doc.optString("MA_CONG_VAN"))
                .put("MA_NGUOI_GUI", from.optString("MA_CAN_BO")).put("MA_NGUOI_NHAN", to.optString("MA_CAN_BO"))
                .put("NGAY_NHAN", today()).put("GHI_CHU", kind).put("NOI_DUNG_XU_LY", text.trim()).put("CONG_VAN", file));
    }

    /** The person's copies in a tab: 0, 1, 4 of documents being processed by his copy's state, 2 and 3 by the document's; newest first. */
    private List<JSONObject> copies(String person, int status) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = server.list("vanBanDiNhan");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject copy = all.optJSONObject(i);
            JSONObject doc = document(copy.optString("MA_CONG_VAN"));
            if (!person.equals(copy.optString("MA_CAN_BO")) || doc == null) continue;
            boolean byDocument = status == WAITING_ISSUE || status == ISSUED;
            if (byDocument ? doc.optInt("TRANG_THAI") == status
                    : doc.optInt("TRANG_THAI") == PROCESSING && copy.optInt("TRANG_THAI") == status) {
                rows.add(copy);
            }
        }
        rows.sort((a, b) -> dateKey(b.optString("NGAY_NHAN")).compareTo(dateKey(a.optString("NGAY_NHAN"))));
        return rows;
    }

    private static String dateKey(String date) {
        String[] dmy = date.split("/");
        return dmy.length == 3 ? dmy[2] + dmy[1] + dmy[0] : "";
    }

    private JSONObject copy(String id, String person) {
        JSONArray rows = server.list("vanBanDiNhan");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (id.equals(row.optString("MA_CONG_VAN")) && person.equals(row.optString("MA_CAN_BO"))) return row;
        }
        return null;
    }

    private JSONObject document(String id) {
        return server.find("vanBanDi", "MA_CONG_VAN", id);
    }

    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }
}
