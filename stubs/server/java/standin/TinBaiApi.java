/*
 * Stand-in for the app's backend: news articles (tin bài) by role. The fourteen lists of each
 * state for the session's user, an article's detail, log and attachment, the pickers of the
 * approve, reject and forward forms, and the writes that move an article to its next state, each
 * adding a log row (records tinBai, tinBaiLog, tinBaiNhomQuyen of seed.json).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.StandInServer.Request;

class TinBaiApi {
    static final String CHO_KIEM_DUYET = "CHO_KIEM_DUYET", CHO_DUYET = "CHO_DUYET", CHO_SUA = "CHO_SUA",
            CHO_DANG = "CHO_DANG", DA_DANG = "DA_DANG", DA_HUY = "DA_HUY";

    /**
     * The lists by the app's type (0 to 13): page, section, state, and the field of the article
     * that must name the asking user.
     */
    static final String[][] LISTS = {
            {"listTinBaiChoChinhSua.jsp", "LIST_TIN_BAI_CHO_SUA", CHO_SUA, "MA_BAN_BIEN_TAP"},
            {"listTinBaiChoDuyet.jsp", "LIST_TIN_BAI_CHO_DUYET", CHO_DUYET, "MA_BAN_BIEN_TAP"},
            {"listTinBaiChoDang.jsp", "LIST_TIN_BAI_CHO_DANG", CHO_DANG, "MA_BAN_BIEN_TAP"},
            {"listTinBaiDaDang.jsp", "LIST_TIN_BAI_DA_DANG", DA_DANG, "MA_BAN_BIEN_TAP"},
            {"listTinBaiDaHuy.jsp", "LIST_TIN_BAI_DA_HUY", DA_HUY, "MA_BAN_BIEN_TAP"},
            {"listTinbaiDangtinChoDang.jsp", "LIST_TINBAI_DANGTIN_CHO_DANG", CHO_DANG, "MA_NGUOI_DANG"},
            {"listTinbaiDangtinDaDang.jsp", "LIST_TINBAI_DANGTIN_DA_DANG", DA_DANG, "MA_NGUOI_DANG"},
            {"listTinbaiDangtinDaHuy.jsp", "LIST_TINBAI_DANGTIN_DA_HUY", DA_HUY, "MA_NGUOI_DANG"},
            {"listTinbaiThukyChoDang.jsp", "LIST_TINBAI_THUKY_CHO_DANG", CHO_DANG, "MA_THU_KY"},
            {"listTinbaiThukyDaDang.jsp", "LIST_TINBAI_THUKY_DA_DANG", DA_DANG, "MA_THU_KY"},
            {"listTinbaiThukyDaHuy.jsp", "LIST_TINBAI_THUKY_DA_HUY", DA_HUY, "MA_THU_KY"},
            {"listTinbaiThukyChoChuyen.jsp", "LIST_TINBAI_THUKY_CHO_CHUYEN", CHO_SUA, "MA_NGUOI_NHAN"},
            {"listTinbaiChoKiemDuyet.jsp", "LIST_TINBAI_CHO_KIEM_DUYET", CHO_KIEM_DUYET, "MA_THU_KY"},
            {"listTinbaiThukyChoDuyet.jsp", "LIST_TINBAI_THUKY_CHO_DUYET", CHO_DUYET, "MA_THU_KY"}};

    /** The fields of an article that its list rows carry. */
    static final String[] ROW_FIELDS = {"MA_TIN_BAI", "TIEU_DE", "TRANG_THAI", "NGAY_TAO", "NGAY_CHUYEN", "NGAY_DUYET",
            "NGAY_DANG", "NGAY_SUA", "NGAY_HUY"};

    private final StandInServer server;

    TinBaiApi(StandInServer server) {
        this.server = server;
        for (String[] list : LISTS) {
            server.on(list[0], request -> StandInServer.table(list[1], rows(request.user, list)));
        }
        server.on("chiTietTinBai.jsp", this::detail);
        server.on("chiTietTinBaiLog.jsp", this::log);
        server.on("downTinBaiByte.jsp", this::download);
        server.on("listCanBoDangTin.jsp", request -> staff(request, "LIST_CAN_BO_DANG_TIN", "BO_PHAN_DANG_TIN"));
        server.on("selectBANBIENTAP.jsp", request -> staff(request, "LIST_BAN_BIEN_TAP", "BO_PHAN_BAN_BIEN_TAP"));
        server.on("listDmBoPhan.jsp", this::groups);
        server.on("listCanBoTheoBoPhan.jsp", this::groupStaff);
        server.on("duyetTinBai.jsp", this::approve);
        server.on("khongDuyetTinBai.jsp", this::reject);
        server.on("chuyenBanBienTap.jsp", this::forward);
        server.on("chuyenLaiNguoiKiemDuyet.jsp", this::sendBack);
        server.on("dangTinBai.jsp", this::publish);
        // The drawer's three news rows open tabs 0, 1 and 2 of the user's news screen.
        server.counter("TINBAI_CHOSUA", user -> count(user, 0));
        server.counter("TINBAI_CHODUYET", user -> count(user, 1));
        server.counter("TINBAI_CHODANG", user -> count(user, 2));
        server.counter("TINBAI_CHOCHUYEN", user -> user.optInt("BO_PHAN_BAN_BIEN_TAP") != 1
                && user.optInt("BO_PHAN_THU_KY") == 1 ? articles(user, LISTS[11]).size() : 0);
    }

    /** The list types a user's news screen shows, in the order the app picks the role. */
    static int[] types(JSONObject user) {
        if (user.optInt("BO_PHAN_BAN_BIEN_TAP") == 1) return new int[]{0, 1, 2, 3, 4};
        if (user.optInt("BO_PHAN_THU_KY") == 1) return new int[]{11, 12, 13, 8, 9, 10};
        if (user.optInt("BO_PHAN_DANG_TIN") == 1 || user.optInt("BO_PHAN_GUI_TIN") == 1) return new int[]{5, 6, 7};
        return new int[0];
    }

    /** The articles in the list of this tab of the user's news screen. */
    private int count(JSONObject user, int tab) {
        int[] types = types(user);
        return tab < types.length ? articles(user, LISTS[types[tab]]).size() : 0;
    }

    /** The articles in the list's state whose field names the user. */
    private List<JSONObject> articles(JSONObject user, String[] list) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray articles = server.list("tinBai");
        for (int i = 0; user != null && i < articles.length(); i++) {
            JSONObject article = articles.optJSONObject(i);
            if (list[2].equals(article.optString("TRANG_THAI")) && user.optString("MA_CAN_BO").equals(article.optString(list[3]))) {
                found.add(article);
            }
        }
        return found;
    }

    private JSONArray rows(JSONObject user, String[] list) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject article : articles(user, list)) {
            JSONObject row = new JSONObject();
            for (String field : ROW_FIELDS) row.put(field, article.optString(field));
            rows.put(row);
        }
        return rows;
    }

    private Object detail(Request request) throws Exception {
        JSONObject article = server.find("tinBai", "MA_TIN_BAI", request.param("maTinBai"));
        if (article == null) return StandInServer.sections("ERR:1");
        JSONObject detail = new JSONObject()
                .put("NOI_DUNG", article.optString("NOI_DUNG"))
                .put("FILE_DINH_KEM", article.optString("FILE_DINH_KEM"))
                .put("TEN_FILE_DINH_KEM", article.optString("TEN_FILE_DINH_KEM"))
                .put("NGAY_TAO", article.optString("NGAY_TAO"))
                .put("NGUOI_TAO", server.name(article.optString("MA_NGUOI_TAO")))
                .put("THU_KY_CHUYEN", server.name(article.optString("MA_THU_KY")));
        return StandInServer.table("CHI_TIET_TIN_BAI", detail);
    }

    private Object log(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray log = server.list("tinBaiLog");
        for (int i = 0; i < log.length(); i++) {
            if (log.optJSONObject(i).optString("MA_TIN_BAI").equals(request.param("maTinBai"))) rows.put(log.optJSONObject(i));
        }
        return StandInServer.table("SELECT_CHI_TIET_LOG", rows);
    }

    /** The file of an article, by its key. */
    private Object download(Request request) {
        String key = request.param("name");
        return server.find("tinBai", "FILE_DINH_KEM", key) == null ? null : server.file(key);
    }

    /** The staff of the user's unit who hold the role. */
    private Object staff(Request request, String section, String role) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray staff = server.list("canBo");
        for (int i = 0; request.user != null && i < staff.length(); i++) {
            JSONObject person = staff.optJSONObject(i);
            if (person.optInt(role) == 1 && StandInServer.active(person)
                    && person.optString("MA_DON_VI").equals(request.user.optString("MA_DON_VI"))) {
                rows.put(new JSONObject().put("MA_CAN_BO", person.optString("MA_CAN_BO")).put("HO_TEN", person.optString("HO_TEN")));
            }
        }
        return StandInServer.table(section, rows);
    }

    private Object groups(Request request) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray groups = server.list("tinBaiNhomQuyen");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            rows.put(new JSONObject().put("MA_NHOM_QUYEN", group.optString("MA_NHOM_QUYEN"))
                    .put("TEN_NHOM_QUYEN", group.optString("TEN_NHOM_QUYEN")));
        }
        return StandInServer.table("SELECT_DM_BO_PHAN", rows);
    }

    private Object groupStaff(Request request) throws Exception {
        JSONObject group = server.find("tinBaiNhomQuyen", "MA_NHOM_QUYEN", request.param("maBoPhan"));
        if (group == null) return StandInServer.table("LIST_CAN_BO_THEO_NHOM_QUYEN", new JSONArray());
        return staff(request, "LIST_CAN_BO_THEO_NHOM_QUYEN", group.optString("VAI_TRO"));
    }

    /** chờ duyệt → chờ đăng, for the poster picked. */
    private Object approve(Request request) throws Exception {
        JSONObject article = article(request, "maTinBai", CHO_DUYET, "MA_BAN_BIEN_TAP");
        JSONObject poster = server.user(request.param("maNguoiDangTin"));
        if (article == null || poster == null || poster.optInt("BO_PHAN_DANG_TIN") != 1) return StandInServer.sections("ERR");
        article.put("TRANG_THAI", CHO_DANG).put("MA_NGUOI_DANG", poster.optString("MA_CAN_BO")).put("NGAY_DUYET", now());
        return logged(article, request, "Duyệt tin bài", poster, request.param("ghiChu"));
    }

    /** chờ duyệt → chờ sửa, returned to the person picked. */
    private Object reject(Request request) throws Exception {
        JSONObject article = article(request, "maTinBai", CHO_DUYET, "MA_BAN_BIEN_TAP");
        JSONObject person = server.user(request.param("maNguoiNhan"));
        if (article == null || person == null) return StandInServer.sections("ERR");
        article.put("TRANG_THAI", CHO_SUA).put("MA_NGUOI_NHAN", person.optString("MA_CAN_BO")).put("NGAY_SUA", now());
        return logged(article, request, "Không duyệt tin bài", person, request.param("ghiChu"));
    }

    /** chờ kiểm duyệt → chờ duyệt, with the board member picked and the article as forwarded. */
    private Object forward(Request request) throws Exception {
        JSONObject article = article(request, "ma_tin_bai", CHO_KIEM_DUYET, "MA_THU_KY");
        JSONObject editor = server.user(request.param("ma_ban_bien_tap"));
        if (article == null || editor == null || editor.optInt("BO_PHAN_BAN_BIEN_TAP") != 1) return StandInServer.sections("ERR");
        keepForwarded(article, request);
        article.put("TRANG_THAI", CHO_DUYET).put("MA_BAN_BIEN_TAP", editor.optString("MA_CAN_BO")).put("NGAY_CHUYEN", now());
        return logged(article, request, "Chuyển ban biên tập", editor, request.param("ghi_chu"));
    }

    /** chờ chuyển (returned for edit) → chờ kiểm duyệt, back to the article's reviewer. */
    private Object sendBack(Request request) throws Exception {
        JSONObject article = article(request, "ma_tin_bai", CHO_SUA, "MA_NGUOI_NHAN");
        if (article == null) return StandInServer.sections("ERR");
        keepForwarded(article, request);
        article.put("TRANG_THAI", CHO_KIEM_DUYET).put("MA_NGUOI_NHAN", "").put("NGAY_CHUYEN", now());
        return logged(article, request, "Chuyển lại người kiểm duyệt", server.user(article.optString("MA_THU_KY")),
                request.param("ghi_chu"));
    }

    /** chờ đăng → đã đăng, by its poster. */
    private Object publish(Request request) throws Exception {
        JSONObject article = article(request, "ma_tin_bai", CHO_DANG, "MA_NGUOI_DANG");
        if (article == null) return StandInServer.sections("ERR");
        article.put("TRANG_THAI", DA_DANG).put("NGAY_DANG", now());
        return logged(article, request, "Đăng tin bài", null, "");
    }

    /** The article the request names, if it is in this state and its field names the user. */
    private JSONObject article(Request request, String param, String state, String field) {
        JSONObject article = server.find("tinBai", "MA_TIN_BAI", request.param(param));
        if (article == null || request.user == null || !state.equals(article.optString("TRANG_THAI"))) return null;
        return request.userId().equals(article.optString(field)) ? article : null;
    }

    /** The title, content and file that a forward sends with the article. */
    private static void keepForwarded(JSONObject article, Request request) throws Exception {
        String[][] fields = {{"tieu_de", "TIEU_DE"}, {"noi_dung", "NOI_DUNG"}, {"ten_file", "TEN_FILE_DINH_KEM"},
                {"src_file", "FILE_DINH_KEM"}};
        for (String[] field : fields) {
            if (request.params.containsKey(field[0])) article.put(field[1], request.param(field[0]));
        }
    }

    private Object logged(JSONObject article, Request request, String action, JSONObject to, String note) throws Exception {
        server.list("tinBaiLog").put(new JSONObject().put("MA_TIN_BAI", article.optString("MA_TIN_BAI"))
                .put("THOI_GIAN", now()).put("THAO_TAC", action).put("NGUOI_THAO_TAC", request.user.optString("HO_TEN"))
                .put("NGUOI_NHAN", to == null ? "" : to.optString("HO_TEN")).put("GHI_CHU", note));
        return StandInServer.sections("OK");
    }

    static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
    }
}
