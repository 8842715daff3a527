/*
 * Runs the login screen: it restores remembered credentials, validates the form, posts the
 * credentials in a background task and copies the server's user record into the shared User
 * singleton. doLogin is the single entry point for both the button and the automatic login on
 * start, and LoginTask is where control returns to the UI thread. On success it persists the user
 * and replaces itself with MainActivity; on any failure it reveals the login form. Helpers for
 * storage permissions, Play Services checks and storing a push registration id keyed to the app
 * version sit alongside.
 */
package vn.lanleno.vasc.qlvbdh;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Util;

public class LoginActivity extends Activity {
    final String TAG = this.getClass().getSimpleName();
    ArrayAdapter adapterProvince, adapterDomain;
    List listProvince = new ArrayList();
    List listDomain = new ArrayList();

    /**
     * Checks if the device has Google Play Services APK.
     */
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS; both other branches just log and return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.e(TAG, "GCM-This device is supported.");
            } else {
                Log.e(TAG, "GCM-This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * SharedPreferences keys under Constant.GCM_PREFER_NAME, written by storeRegId and read back
     * by getStoredRegId.
     */
    private final String PROPERTY_REG_ID = "registration_id";
    private final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * The same singleton that HomeFragment reads, so the fields set after login decide which menu
     * entries appear.
     */
    User user = User.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    //xac nhan quyen ghi file
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, and the result arrives in
     * onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // Only the first result, the read permission in array order, is checked; an empty
                // array, which Android sends when the request is interrupted, counts as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(LoginActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.permission_agree, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private EditText txtUser, txtPass;
    private TextView txtcoppy;

    /**
     * Binds the views, fills the form from remembered credentials, and either starts an automatic
     * login or shows the form.
     */
    private void init() {
        txtUser = (EditText) findViewById(R.id.txtUserName);
        txtPass = (EditText) findViewById(R.id.txtPassword);
        txtcoppy = (TextView) findViewById(R.id.coppyid);
        checkBoxRememberPassword = (CheckBox) findViewById(R.id.checkboxRememberLogin);
        checkBoxForgetPassword = (CheckBox) findViewById(R.id.checkboxLostPass);
        String copyright = "Copyrigh ©" + " Example Co";
        txtcoppy.setText(copyright);
        // Loads any stored username and password into the singleton before they are copied into
        // the text fields.
        user.getRememberLogin(this);
        txtUser.setText(user.username);
        txtPass.setText(user.password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin(false);
            }
        });
        // The product is non-zero only when both fields are non-empty, e.g. "abc" and "" give
        // 3*0=0, so the form is shown instead of logging in automatically.
        if (user.username.length() * user.password.length() > 0) {
            checkBoxRememberPassword.setChecked(true);
            doLogin(true);
        } else
            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
        // Runtime permission requests only exist from Android M on; older versions grant them at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            verifyStoragePermissions(LoginActivity.this);
        }
    }

    /**
     * Checks only the write permission but, if it is missing, requests both storage permissions at
     * once.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    CheckBox checkBoxForgetPassword, checkBoxRememberPassword;
    Button btnLogin;

    /**
     * Reads the fields back on every attempt, so the automatic login on start uses the values just
     * restored in init.
     */
    private void doLogin(boolean auto) {
        // Domain and province are fixed here, overwriting any stored values before the request is
        // built.
        user.domain = "portal.example";
        user.province = "Example Hospital";
        user.username = txtUser.getEditableText().toString().trim();
        user.password = txtPass.getEditableText().toString().trim();
        // The combined-checkbox case must be tested first, because each single-checkbox branch
        // would otherwise match it.
        if (checkBoxForgetPassword.isChecked() && checkBoxRememberPassword.isChecked())
            Util.showMessage(this, "Thông tin không hợp lệ");
        else if (checkBoxForgetPassword.isChecked())
            Util.showMessage(this, "Tính năng đang xây dựng");
        else if (user.username.length() * user.password.length() == 0)
            Util.showMessage(this, "Vui lòng nhập dữ liệu đầu vào");
        else if (Util.isNetworkAvailable(this))
            new LoginTask(auto).execute();
        else
            Util.showMessage(this, R.string.msg_internet);
    }

    ProgressDialog dialog;

    /**
     * The request runs on a worker thread; onPreExecute and onPostExecute run on the UI thread and
     * share the activity's dialog field.
     */
    class LoginTask extends AsyncTask<String, Void, String> {
        boolean auto;

        LoginTask(boolean auto) {
            this.auto = auto;
        }

        @Override
        protected String doInBackground(String... _url) {
            String body, coded, name, res;
            coded = user.password;
            name = user.username;
            try {
                // Encoding keeps '&' or '=' in a username or password from breaking the form body;
                // if encoding throws, the raw values are sent.
                coded = URLEncoder.encode(coded, "UTF-8");
                name = URLEncoder.encode(name, "UTF-8");
            } catch (Exception ex) {
            }
            // The fields go in a POSTed form, so the password stays out of the URL and its logs.
            body = "U=" + name
                    + "&P=" + coded
                    + "&D=" + user.domain;
            res = Util.httpPost(Constant.USER_LOGIN, body);
            // The logged line leaves out P, so the password is not written to the log.
            Log.i(TAG, Constant.USER_LOGIN + "?U=" + name + "&D=" + user.domain);
            return res;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is cancelable, but cancelling it does not stop the task, which still
            // reaches onPostExecute.
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setTitle("Đăng nhập");
            dialog.setMessage(getResources().getString(R.string.w_waiting));
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            Log.i(TAG, result);
            boolean success = false;
            User user = User.getInstance();

            try {
                // The response is parsed in layers: the top object's Sections value is itself a
                // JSON string, holding CAN_BO, whose Table is the user record.
                JSONObject objResult = new JSONObject(result);
                String Sections = objResult.optString("Sections").trim();
                // An error code is not a JSON object, so after its message is shown the next parse
                // throws and the catch block also runs, showing the failure message and the form.
                if ("ERR:1".equals(Sections))
                    Util.showMessage(LoginActivity.this, R.string.msg_err1);
                else if ("ERR:2".equals(Sections))
                    Util.showMessage(LoginActivity.this, R.string.msg_err2);
                else if ("ERR:3".equals(Sections))
                    Util.showMessage(LoginActivity.this, R.string.msg_err3);
                //format sections from login
                objResult = new JSONObject(Sections);
                String strCanbo = objResult.optString("CAN_BO");
                objResult = new JSONObject(strCanbo);
                String strTable = objResult.optString("Table");
                JSONObject objData = new JSONObject(strTable);
                // optInt with default 0 turns each missing flag into false, so absent fields never
                // grant a menu entry.
                user.isNhantin = objData.optInt("NHAN_TIN", 0) == 1;
                user.isBienTap = objData.optInt("BO_PHAN_BAN_BIEN_TAP", 0) == 1;
                user.isDangTin = objData.optInt("BO_PHAN_DANG_TIN", 0) == 1;
                user.isGuiTin = objData.optInt("BO_PHAN_GUI_TIN", 0) == 1;
                user.isThuKy = objData.optInt("BO_PHAN_THU_KY", 0) == 1;
                user.maDonViChuQuan = objData.optString("MA_DON_VI_CHU_QUAN");
                user.maLoaiDonVi = objData.optString("MA_LOAI_DON_VI");
                user.maDinhDanhCanBo = objData.optString("MA_DINH_DANH_CB");
                user.ngaySinh = objData.optString("NGAY_SINH");
                user.ID = objData.optString("MA_CAN_BO");
                user.maChucVu = objData.optString("MA_CHUC_VU");
                user.isDangVien = objData.optInt("DANG_VIEN", 0) == 1;
                user.isDoanVien = objData.optInt("DOAN_VIEN", 0) == 1;
                user.maDonVi = objData.optString("MA_DON_VI");
                user.hoTen = objData.optString("HO_TEN");
                user.stt = objData.optString("STT");
                user.isLanhDao = objData.optInt("LANH_DAO", 0) == 1;
                user.maTo = objData.optString("MA_TO");
                user.gioiTinh = objData.optString("GIOI_TINH");
                user.name = objData.optString("TEN");
                user.maPhapChe = objData.optString("PHAP_CHE");
                user.maTrangThai = objData.optString("TRANG_THAI");
                user.taiKhoan = objData.optString("TAI_KHOAN");
                user.maTonGiao = objData.optString("MA_TON_GIAO");
                user.maTrinhDo = objData.optString("MA_TRINH_DO");
                user.isVanThu = objData.optInt("VAN_THU", 0) == 1;
                // CHI_DAO and DUYET_XLC are kept as raw ints because HomeFragment tests them for
                // specific values.
                user.CHI_DAO = objData.optInt("CHI_DAO", 0);
                user.DUYET_XLC = objData.optInt("DUYET_XLC", 0);
                user.MA_TINH = objData.optString("MA_TINH");
                user.diDong = objData.optString("DI_DONG");
                user.isKySo = objData.optInt("KY_SO", 0) == 1;
                user.isHaGiang = "agency.example".equals(user.domain);
                //menu lich cong tac
                user.lichCongTac = objData.optInt("LICH_CONG_TAC", 0);
                // Credentials are only remembered when the checkbox is ticked; the full user
                // record is saved either way.
                user.saveLogin(getBaseContext(), checkBoxRememberPassword.isChecked());
                user.save(getBaseContext());
                // Its result is not used, so a device without Play Services still logs in.
                checkPlayServices();
                success = true;
            } catch (Exception e) {
                Log.e(TAG, "login: " + e.toString());
                Log.e(TAG, "login: " + result);
                Util.showMessage(LoginActivity.this, R.string.msg_login_failed);
            }
            // The new task flag plus finish() keeps the login screen off the back stack after a
            // successful login.
            if (success) {
                Intent myIntent = new Intent(getBaseContext(), MainActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                finish();
            } else {
                findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns "" when no id is stored or when it was stored under a different app version, so the
     * caller registers again.
     */
    private String getStoredRegId(Context context) {
        final SharedPreferences prefs = getSharedPreferences(Constant.GCM_PREFER_NAME,
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Log.e(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        Log.i(TAG, "Registration stored -> " + registrationId);
        // MIN_VALUE as the default never equals a real versionCode or the fallback 0, so a missing
        // version always counts as changed.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        } catch (Exception e) {
        }
        // For example, an id stored under version 5 is discarded once the app reports version 6.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }


    /**
     * Stores the id together with the current versionCode, so getStoredRegId can reject it after
     * an update; if the version lookup fails, 0 is stored.
     */
    private void storeRegId(Context context, String regId) {
        final SharedPreferences prefs = getSharedPreferences(Constant.GCM_PREFER_NAME,
                Context.MODE_PRIVATE);
        int appVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (Exception e) {
        }
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously and returns only when the values are on disk.
        editor.commit();
    }


    /**
     * Fills the three placeholders in the endpoint template with the id, the user ID and the
     * domain, then calls it synchronously, so it must not run on the UI thread.
     */
    public boolean updateRegIdServer(String regId) {
        try {
            String URL = Constant.UPDATE_GCM
                    .replace("{DID}", regId)
                    .replace("{UID}", User.getInstance().ID)
                    .replace("{DOMAIN}", User.getInstance().domain);
            String result = Util.httpGet(URL);
            Log.i(TAG, "reg gcm server->" + result);
            // Any case of "ok" counts as success; any other reply or any exception, including a
            // null user ID, yields false.
            if (new JSONObject(result).optString("Sections").compareToIgnoreCase("Ok") == 0) {
                Log.i(TAG, "reg gcm server success");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

}
