/*
 * Stand-in for the app's backend: sign-in, the drawer counters, the profile, the lookup lists and
 * the files (login.jsp, reminder.jsp, user.jsp, list.jsp, uploadimage.jsp, getfile.jsp).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

import standin.StandInServer.Request;

class CoreApi {
    /** The reminder.jsp keys the app reads; an area adds the counter of each. */
    static final String[] REMINDER_KEYS = {"DEN_CHUA_XEM", "DEN_CHUA_XU_LY", "DEN_CHO_XU_LY", "DEN_DANG_XU_LY",
            "DEN_CHO_DUYET", "DEN_CHUA_LUU", "DEN_CHUA_CHUYEN", "DI_CHO_XU_LY", "DI_CHO_DUYET", "DI_CHO_PHAT_HANH",
            "DI_DA_PHAT_HANH_CB", "DI_DA_PHAT_HANH_VT", "VAN_BAN_NOI_BO_MOI", "VBNB_CHO_PHAT_HANH", "VBNB_CHO_XU_LY",
            "THONG_DIEP_MOI", "CONG_VIEC_MOI_TAO", "CONG_VIEC_DANG_THEO_DOI", "THUMOI_CHUAXEM", "THUMOI_CHOCHUYEN",
            "TINBAI_CHODUYET", "TINBAI_CHOSUA", "TINBAI_CHOCHUYEN", "TINBAI_CHODANG"};

    /** The profile fields that user.jsp?type=update writes, by parameter. */
    static final String[][] PROFILE_FIELDS = {{"hoten", "HO_TEN"}, {"ten", "TEN"}, {"noisinh", "NOI_SINH"},
            {"diachi", "DIA_CHI"}, {"quequan", "QUE_QUAN"}, {"dienthoai", "DIEN_THOAI"}, {"didong", "DI_DONG"},
            {"email", "EMAIL"}, {"ngaysinh", "NGAY_SINH"}, {"cmnd", "CMND"}, {"ngaycap", "NGAY_CAP"},
            {"noicap", "NOI_CAP"}, {"ngayvaodang", "NGAY_VAO_DANG"}, {"ngayvaonganh", "NGAY_VAO_NGANH"},
            {"dantoc", "MA_DAN_TOC"}, {"tongiao", "MA_TON_GIAO"}, {"trinhdo", "MA_TRINH_DO"}, {"chucvu", "MA_CHUC_VU"},
            {"gioitinh", "GIOI_TINH"}, {"doanvien", "DOAN_VIEN"}, {"dangvien", "DANG_VIEN"}, {"hinhanh", "HINH_ANH"}};

    /** The fields of a staff record that never leave the stand-in. */
    static final String[] PRIVATE_FIELDS = {"MAT_KHAU"};

    private final StandInServer server;

    CoreApi(StandInServer server) {
        this.server = server;
        server.on("login.jsp", this::login);
        server.on("reminder.jsp", this::reminder);
        server.on("user.jsp", this::user);
        server.on("list.jsp", this::list);
        server.on("uploadimage.jsp", this::uploadImage);
        server.on("getfile.jsp", this::getFile);
    }

    /**
     * ERR:1 for an unknown account, ERR:2 for a wrong password, ERR:3 for a locked account. U and P
     * come in the query or a POSTed form, as a JSP's getParameter reads them.
     */
    private Object login(Request request) throws Exception {
        Map<String, String> form = request.form();
        form.putAll(request.params);
        JSONObject user = server.find("canBo", "TAI_KHOAN", form.getOrDefault("U", ""));
        if (user == null) return StandInServer.sections("ERR:1");
        if (!user.optString("MAT_KHAU").equals(form.getOrDefault("P", ""))) return StandInServer.sections("ERR:2");
        if (!StandInServer.active(user)) return StandInServer.sections("ERR:3");
        server.startSession(request, user);
        return StandInServer.table("CAN_BO", open(user));
    }

    private Object reminder(Request request) throws Exception {
        JSONObject counts = new JSONObject();
        for (String key : REMINDER_KEYS) {
            StandInServer.Counter counter = server.counters().get(key);
            counts.put(key, counter == null || request.user == null ? 0 : counter.count(request.user));
        }
        return StandInServer.table("NHAC_VIEC", counts);
    }

    private Object user(Request request) throws Exception {
        JSONObject user = request.user;
        if (user == null) return StandInServer.sections("ERR:1");
        if ("update".equals(request.param("type"))) {
            for (String[] field : PROFILE_FIELDS) {
                if (request.params.containsKey(field[0])) user.put(field[1], request.param(field[0]));
            }
            return StandInServer.sections("OK");
        }
        JSONObject profile = open(user);
        JSONObject unit = server.find("donVi", "MA_DON_VI", user.optString("MA_DON_VI"));
        profile.put("TEN_DON_VI", unit == null ? "" : unit.optString("TEN_DON_VI"));
        profile.put("TEN_DAN_TOC", lookupName(server, "dantoc", user.optString("MA_DAN_TOC")));
        profile.put("TEN_TON_GIAO", lookupName(server, "tongiao", user.optString("MA_TON_GIAO")));
        profile.put("TEN_TRINH_DO", lookupName(server, "trinhdo", user.optString("MA_TRINH_DO")));
        profile.put("TEN_CHUC_VU", lookupName(server, "chucvu", user.optString("MA_CHUC_VU")));
        return StandInServer.table("THONG_TIN_CAN_BO", profile);
    }

    private Object list(Request request) throws Exception {
        JSONArray rows = server.data().getJSONObject("danhMuc").optJSONArray(request.param("ltype"));
        JSONArray table = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            table.put(new JSONObject().put("MA", row.optString("MA")).put("TEN", row.optString("TEN"))
                    .put("TEN_NOSIGN", Text.noSign(row.optString("TEN"))));
        }
        return StandInServer.table("DM", table);
    }

    /** The photo comes in the query as URL-encoded base64, read as a JSP's getParameter reads it. */
    private Object uploadImage(Request request) throws Exception {
        if (request.user == null) return StandInServer.sections("ERR:1");
        byte[] image = Base64.getDecoder().decode(request.param("encodedstr"));
        server.data().getJSONObject("uploads").put(request.userId() + "/" + request.param("name"),
                Base64.getEncoder().encodeToString(image));
        return StandInServer.sections("OK");
    }

    /** An uploaded photo of the user, else a file that ships with the stand-in. */
    private Object getFile(Request request) throws Exception {
        String name = request.param("name");
        String upload = server.data().getJSONObject("uploads").optString(request.param("uid") + "/" + name, null);
        if ("image".equals(request.param("type")) && upload != null) return Base64.getDecoder().decode(upload);
        return server.file(name);
    }

    /** The name (TEN) of the entry code (MA) of the lookup list, "" when there is none. */
    static String lookupName(StandInServer server, String list, String code) throws Exception {
        JSONArray rows = server.data().getJSONObject("danhMuc").optJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            if (code.equals(rows.optJSONObject(i).optString("MA"))) return rows.optJSONObject(i).optString("TEN");
        }
        return "";
    }

    /** A copy of a staff record without its private fields. */
    static JSONObject open(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject(user.toString());
        for (String field : PRIVATE_FIELDS) copy.remove(field);
        return copy;
    }
}
