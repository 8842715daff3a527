/*
 * Holds the server URL templates, the shared session values and the helpers used across the app.
 * Access tokens follow one path: getAccessToken looks in the SharedPreferences file mySharedPre
 * for a token and the time it was fetched, and reuses it when that time is at most 30 minutes old.
 * Otherwise it calls getAccessTokenAPI, which blocks while a worker thread fetches a new token and
 * writes both keys back. confirmLogoutDialog clears that same preferences file. fileUrl relies on
 * fileName to turn a stored file path into a view or download link, and getPostDataString
 * form-encodes a JSONObject for request bodies.
 */
package vn.lanleno.vasc.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanleno.vasc.vanban.VanBan;

/**
 * Shared endpoints, session values and helpers. Every URL below is built from SERVER_DOMAIN once,
 * when the class initializes, so later assigning SERVER_DOMAIN does not change them. The setting
 * vasc.portal points SERVER_DOMAIN at another server.
 */
public class Common {
    public static String SERVER_DOMAIN = System.getProperty("vasc.portal", "https://office-api.example/api/");
    public static String SERVER_DOMAIN_IGATE = "https://stats-api.example/webservice/thongke/";

    /**
     * Templates hold {NAME} placeholders that callers fill with String.replace, as
     * getAccessTokenAPI does for {refresh_token}.
     */
    public static String VB_DI_LD_DUYET_URL = SERVER_DOMAIN + "van-ban-di/lanh-dao-duyet-van-ban-di?ma_van_ban_di={ma_van_ban_di}&ma_ctcb_duyet={ma_ctcb_duyet}";
    public static String VB_DI_LD_CHUYEN_VT = SERVER_DOMAIN + "van-ban-di/lanh-dao-chuyen-van-thu";
    public static String VB_DI_DUYET_LD_CHUYEN_LD_KHAC = SERVER_DOMAIN + "van-ban-di/lanh-dao-chuyen-van-ban-di-cho-lanh-dao";
    public static String VB_DI_DUYET_LD_CHUYEN_CV = SERVER_DOMAIN + "van-ban-di/lanh-dao-chuyen-van-ban-di-cho-chuyen-vien";

    public static String VB_DI_CV_CHUYEN_VT = SERVER_DOMAIN + "van-ban-di/chuyen-vien-chuyen-van-thu";
    public static String VB_DI_CV_CHUYEN_CV = SERVER_DOMAIN + "van-ban-di/chuyen-vien-chuyen-van-ban-di-cho-chuyen-vien";
    public static String VB_DI_CV_CHUYEN_LD = SERVER_DOMAIN + "van-ban-di/chuyen-vien-chuyen-van-ban-di-cho-lanh-dao";

    public static String maCoQuan = "";
    public static String maDonVi = "";

    public static String USER_LOGIN = SERVER_DOMAIN + "login.jsp";
    public static String LOAD_VNPT = SERVER_DOMAIN + "danhmuctinh.jsp";
    public static String LOAD_DOMAIN = SERVER_DOMAIN + "danhmucdonvi.jsp?maTinh={MA_TINH}";

    public static String QLTB_LIST_CHO_DUYET = SERVER_DOMAIN + "listTinBaiChoDuyet.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_CHO_CHINHSUA = SERVER_DOMAIN + "listTinBaiChoChinhSua.jsp?D={MA_DINH_DANH}";
    public static String QLTB_DS_CAN_BO_DANG_TIN = SERVER_DOMAIN + "listCanBoDangTin.jsp?D={MA_DINH_DANH}&ma_tin_bai={MA_TIN}";
    public static String QLTB_DS_BO_PHAN = SERVER_DOMAIN + "listDmBoPhan.jsp?D={MA_DINH_DANH}&temp={TEMP}&ma_tin_bai={MA_TIN}";
    public static String QLTB_DS_CAN_BO_THEO_BO_PHAN = SERVER_DOMAIN + "listCanBoTheoBoPhan.jsp?D={MA_DINH_DANH}&maBoPhan={MA_BO_PHAN}";
    public static String QLTB_DS_BAN_BIEN_TAP = SERVER_DOMAIN + "selectBANBIENTAP.jsp?D={MA_DINH_DANH}&ma_tin_bai={MA_TIN}";

    public static String ALARM_WORK = SERVER_DOMAIN + "reminder.jsp?";

    public static String VB_DEN = SERVER_DOMAIN + "document.jsp?uid={ID}&D={MA_DINH_DANH}&type=den&xuLy={MA_XU_LY}&xem=-1&maOrder={ORDER}";
    public static String VB_DEN_SEARCH = SERVER_DOMAIN +
            "document.jsp?uid={ID}&D={MA_DINH_DANH}&type={TYPE}&xuLy={MA_XU_LY}&xem=-1&maOrder={ORDER}"+
            "&maLinhVuc={MA_LINH_VUC}&maLoai={MA_LOAI}&maCapDo={MA_CAP_DO}" +
            "&tuNgay={FROM}&denNgay={TO}&soHieu={SO_HIEU}&trichYeu={TRICH_YEU}";
    /**
     * Same query as VB_DEN, but maOrder is fixed at 3 instead of taking the {ORDER} placeholder.
     */
    public static String VB_DEN_CHUA_XL = SERVER_DOMAIN + "document.jsp?uid={ID}&D={MA_DINH_DANH}&type=den&xuLy={MA_XU_LY}&xem=-1&maOrder=3";

    public static final String MENU_NHANTIN = "MENU_NHANTIN";
    public static final String MENU_VANBAN = "MENU_VANBAN";
    public static final String MENU_QUANLYHOP = "MENU_QUANLYHOP";
    public static final String MENU_CONGVIEC = "MENU_CONGVIEC";
    public static final String MENU_LICHCONGTAC = "MENU_LICHCONGTAC";
    public static final String MENU_TT_ĐIEU_HANH = "MENU_TT_ĐIÊU_HÀNH";
    public static final String MENU_NEW = "MENU_NEW";

    public static VanBan clickedVanban;
    public static VanBan clickedVBDi;
    public static final int SOCKET_TIMEOUT = 10000;
    public static final int CONNECTION_TIMEOUT = 10000;
    public static String getAccessTokenDomain = SERVER_DOMAIN + "can-bo/access-token?refresh_token={refresh_token}";

    /**
     * getAccessToken and getAccessTokenAPI keep the token in the SharedPreferences file
     * mySharedPre under keys of the same names, not in these fields.
     */
    public static String refreshToken = "";
    public static String accessToken = "";
    public static String accessTokenExpire = "";
    public static String[] listColor = new String[]{"#1a8cff","#00e6e6","#9933ff","#ff471a","#c68c53","#33ccff","#ff471a","#ffa31a","#00cc66","#4747d1","#33cc33"};

    /**
     * Returns the cached token from mySharedPre when both keys exist and the stored time is
     * recent; otherwise it fetches a new token and reads it back. The result is "" when the fetch
     * fails. The refreshToken parameter hides the static field of the same name. Throws
     * ParseException if the stored time is not in yyyy-MM-dd HH:mm:ss form.
     */
    public static String getAccessToken(String refreshToken, Context context) throws ParseException {
        SharedPreferences sharedpreferences = context.getSharedPreferences("mySharedPre", Context.MODE_PRIVATE);
        String accessToken = "";
        if(sharedpreferences.contains("accessToken") && sharedpreferences.contains("accessTokenExpire")){
            String accTk = sharedpreferences.getString("accessToken", "noData");
            String accTkExp = sharedpreferences.getString("accessTokenExpire", "noData");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date accTkExpDate = dateFormat.parse(accTkExp);
            // Formatting and then parsing now with the same pattern drops its milliseconds, so
            // both times compare at whole seconds.
            Date now = dateFormat.parse(dateFormat.format(new Date()));
            Log.d("Expired time ", ""+(now.getTime() - accTkExpDate.getTime()));
            // The stored time is when the token was fetched, so the cache lasts 30 minutes
            // (1800000 ms). Stored 10:00:00 and now 10:20:00 gives 1200000, so the token is
            // reused; now 10:31:00 gives 1860000, so it is refreshed. A stored time in the future
            // gives a negative difference and is reused.
            if(now.getTime() - accTkExpDate.getTime() <= 30*60*1000){
                accessToken = accTk;
            } else{
                // getAccessTokenAPI returns only after its thread ends and commits the new token,
                // so reading the same preferences right after sees it.
                if(getAccessTokenAPI(refreshToken, context)[0]){
                    String accTk1 = sharedpreferences.getString("accessToken", "noData");
                    accessToken = accTk1;
                }
                else{
                    Log.d("Error: ","Common.getAccessTokenAPI line 115");
                }
            }
        } else {
            if(getAccessTokenAPI(refreshToken, context)[0]){
                String accTk = sharedpreferences.getString("accessToken", "noData");
                accessToken = accTk;
            }
            else{
                Log.d("Error: ","Common.getAccessTokenAPI line 124");
            }
        }
        return accessToken;
    }

    /**
     * Sends the request on a new thread and returns once it has ended. result[0] is true only when
     * a 200 response carried a token, which is then stored.
     */
    public static boolean[] getAccessTokenAPI(final String refreshToken , final  Context context){
        final boolean[] result = {false};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    // The refresh token is inserted as it is, without URL encoding.
                    String link = getAccessTokenDomain.replace("{refresh_token}",refreshToken);
                    url = new URL(link);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                InputStream in = null;
                // HttpURLConnection throws here for error statuses such as 404 or 500, leaving in
                // null, so the block below is skipped and result[0] stays false.
                try {
                    in = con.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                StringBuilder sb = new StringBuilder();
                if (in != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));

                    try {
                        String inputstr = null ;
                        if(con.getResponseCode() == 200) {
                            try {
                                inputstr = IOUtils.toString(br);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            JSONObject accessOjb = null;
                            try {
                                accessOjb = new JSONObject(inputstr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                Log.d("success", accessOjb.get("success").toString());
                                // JSONObject.NULL prints as "null", so only a JSON null success is
                                // refused, and a missing key throws and is caught below. A
                                // "success": false still goes on to read data.
                                if(!accessOjb.get("success").toString().equals("null") )
                                {
                                    JSONObject jObj = accessOjb.getJSONObject("data");
                                    if(!String.valueOf(jObj.get("access_token")).equals("null")){
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        SharedPreferences sharedpreferences = context.getSharedPreferences("mySharedPre", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedpreferences.edit();
                                        editor.putString("accessToken", String.valueOf(jObj.get("access_token")));
                                        Date dt = new Date();
                                        // The fetch time is stored here, not an expiry;
                                        // getAccessToken counts its 30-minute window from it.
                                        editor.putString("accessTokenExpire", dateFormat.format(dt));
                                        // commit writes before it returns, unlike apply, so the
                                        // value is in place when the waiting caller reads it.
                                        editor.commit();
                                        result[0] = true;
                                    }
                                }
                            } catch (Exception e) {
                                // A body that is not JSON leaves accessOjb null; result stays false.
                                e.printStackTrace();
                            }
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            result[0] = false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // start thread, and wait for it, so the caller reads the token it stored
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * AlertDialog.show does not wait for a button, so the array comes back holding false.
     * isLogOut[0] turns true only later, when Có is pressed, and callers must read it then.
     */
    public static boolean[] confirmLogoutDialog(Context context) {
        final boolean[] isLogOut = {false};
        final SharedPreferences sharedPreferences = context.getSharedPreferences("mySharedPre", Context.MODE_PRIVATE);
        new AlertDialog.Builder(context).setTitle("Đăng xuất").setMessage("Bạn có chắc muốn thoát khỏi phiên làm việc?")
                .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears every key in mySharedPre, including the cached accessToken and
                        // its time, so the next getAccessToken call fetches again.
                        sharedPreferences.edit().clear().commit();
                        isLogOut[0] = true;
                    }
                })
                .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        isLogOut[0] = false;
                    }
                }).show();
        return isLogOut;
    }
    /**
     * Takes the text after the last "__" and drops everything up to three characters past the
     * first "am" or "pm". Example: "a__10-30-am-report.pdf" gives the segment
     * "10-30-am-report.pdf", with "am" at 6, so index is 9 and the result is "report.pdf". With
     * neither marker the whole segment is returned, and a null path is treated as "null".
     */
    public  static String fileName(String path){
        String[] path1 = ("" + path).split("__");
        String s = path1[path1.length - 1];
        Integer index = 0;
        if(s.toString().indexOf("am") != -1){
            index = s.toString().indexOf("am") + 3;
        }
        // Checked after am, so when both occur the pm position wins.
        if(s.toString().indexOf("pm") != -1){
            index = s.toString().indexOf("pm") + 3;
        }
        return s.substring(index);
    }
    /**
     * Builds domain + /api/file-manage/read-file/ + path + /view/ or /download/ + refresh_token +
     * / + file name. Only "download" selects /download/; every other type, null included, gives
     * /view/.
     */
    public static String fileUrl(String path,String type,String refresh_token){
        String type_rs;
        if("download".equals(type))
            type_rs = "/download/";
        else type_rs = "/view/";
        String url = "";
        String file_name = fileName(path);
        Log.d("fileName",file_name);
        String[] path1 = ("" + path).split("___");
        // The host is the text between the first "___" and the next "__", so path must contain
        // "___" or indexing path1[1] throws.
        String domain = path1[1].split("__")[0];
        if (domain.toString().indexOf("http-") != -1 || domain.toString().indexOf("https-") != -1) {
            domain = domain.replace("https-", "https://");
            domain = domain.replace("http-", "http://");
        } else if (domain.toString().indexOf("https") != -1) {
            domain = domain.replace("https", "https://");
        } else {
            domain = domain.replace("http", "http://");
        }
        domain = domain.replace("localhost","localhost:");
        url = url + domain;
        url = url + "/api/file-manage/read-file/";
        // The full original path, not only the file name, goes into the URL before the type
        // segment.
        url = url + path+type_rs;
        url = url +refresh_token;
        String name = ""+path;
        if(path.indexOf(".doc") != -1 || path.indexOf(".xls") != -1 || path.indexOf(".docx") != -1 || path.indexOf(".xlsx") != -1){
            if(type == "view_in_iframe") {
            }else if(type == "view_in_window"){
            }
        }
        return (url+ "/" + file_name);
    }
    /**
     * Joins each key and value as key=value with "&", both URL-encoded as UTF-8, in the order
     * params.keys() yields them. For example, {"q":"a b","n":2} gives "q=a+b&n=2". An empty object
     * gives "". Values go through toString, so a nested object is sent as its JSON text.
     */
    public static String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }
    /**
     * context must be an Activity, since it is cast for both the check and the request. On API 23
     * and up this returns true only when the permission is already granted. Otherwise it starts
     * the system request and returns false at once, and the answer arrives later in the Activity's
     * onRequestPermissionsResult with request code 1.
     */
    public static boolean haveStoragePermission(Context context) {
        boolean ret;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (((Activity) context).checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission error", "You have permission");
                ret = true;
            } else {
                Log.e("Permission error", "You have asked for permission");
                ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                ret = false;
            }
        } else { //you dont need to worry about these stuff below api level 23
            // Before API 23 permissions are granted at install, so this path returns true without
            // checking.
            Log.e("Permission error", "You already have the permission");
            ret = true;
        }
        return ret;
    }
}
