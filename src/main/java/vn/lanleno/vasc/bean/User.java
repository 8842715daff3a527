/*
 * Process-wide holder for the signed-in user's account, role flags and profile fields, reached
 * through getInstance. Two SharedPreferences files back it. saveLogin writes rememberlogin and
 * getRememberLogin reads it back, while save writes user_infor. The fields are plain public values
 * that callers fill before saving, and no method here reads user_infor back.
 */
package vn.lanleno.vasc.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class User {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static User instance = null;

    public String username, password;
    public String maTo;
    /**
     * These Integer fields start at 0 because the save methods unbox them with putInt, which
     * throws NullPointerException on null.
     */
    public Integer lichCongTac = 0;
    public Integer DUYET_XLC = 0;
    public Integer CHI_DAO = 0;
    public String MA_TINH = "";
    public String province;
    public String domain;
    public String maDinhDanhCanBo;
    public String ID;
    public String maPhapChe;

    public String maDonVi; //ma don vi cua nguoi dang nhap
    public boolean isLanhDao, isVanThu, isDangVien, isDoanVien;
    public boolean isBienTap, isThuKy, isGuiTin, isDangTin;
    public String name;

    public String CMT;
    public String ngayCapCMT;
    public String noiCapCMT;
    public String noiSinh;
    public String queQuan;
    public String maDanToc;
    public String maTonGiao;
    public String maTrangThai;
    public String maChucVu;
    public String ngaySinh;
    public String gioiTinh;
    public String taiKhoan;
    public String maLoaiDonVi;
    public String maDonViChuQuan;
    public String dienThoai;
    public String diDong;
    public String email;
    public String maTrinhDo;
    public String ngayVaoDang;
    public String ngayVaoNganh;
    public boolean isKySo, isNhantin, isHaGiang;
    public String diaChi, stt, hoTen;

    /**
     * Only the first caller that still finds instance null inside the lock creates it; later calls
     * skip the lock and get the same object.
     */
    public static User getInstance() {
        if (instance == null) {
            synchronized (User.class) {
                if (instance == null) {
                    instance = new User();
                }
            }
        }
        return instance;
    }

    /**
     * Loads only the eight fields that saveLogin writes. Strings default to empty and DUYET_XLC to
     * 0 when nothing is remembered, for example after saveLogin(context, false) cleared the file.
     */
    public void getRememberLogin(Context context) {
        SharedPreferences spRemember = context.getSharedPreferences("rememberlogin", Context.MODE_PRIVATE);
        username = spRemember.getString("username", "");
        password = spRemember.getString("password", "");
        domain = spRemember.getString("domain", "");
        province = spRemember.getString("province", "");
        hoTen = spRemember.getString("fullname", "");
        name = spRemember.getString("name", "");
        ID = spRemember.getString("ID", "");
        DUYET_XLC = spRemember.getInt("DUYET_XLC", 0);
    }

    public void saveLogin(Context context, boolean isRemember) {
        SharedPreferences spfRememberLogin = context.getSharedPreferences("rememberlogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editRememberLogin = spfRememberLogin.edit();
        // When remembering, the current field values are written, and commit blocks until the
        // write completes.
        if (isRemember == true) {
            editRememberLogin.putString("username", username);
            editRememberLogin.putString("password", password);
            editRememberLogin.putString("province", province);
            editRememberLogin.putString("domain", domain);
            editRememberLogin.putString("fullname", hoTen);
            editRememberLogin.putString("name", name);
            editRememberLogin.putString("ID", ID);
            editRememberLogin.putInt("DUYET_XLC", DUYET_XLC);
            editRememberLogin.commit();
        } else {
            // Otherwise the whole rememberlogin file is emptied, including values from earlier
            // sessions.
            editRememberLogin.clear();
            editRememberLogin.commit();
        }
    }

    /**
     * Writes the profile under key names that differ from the field names. For example, taiKhoan
     * is stored under username and gioiTinh under Sex, so any reader must use these keys.
     */
    public void save(Context context) {
        SharedPreferences spfUser = context.getSharedPreferences("user_infor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editUser = spfUser.edit();

        editUser.putString("HoTen",hoTen);
        editUser.putString("Ten", name);
        editUser.putString("ID", ID);
        editUser.putString("ChucVu",maChucVu);
        editUser.putBoolean("DangVien", isDangVien);
        editUser.putString("DanToc", maDanToc);
        editUser.putBoolean("DoanVien",isDoanVien);
        editUser.putString("DonVi",maDonVi);
        editUser.putBoolean("LanhDao",isLanhDao);
        editUser.putString("MaTo",maTo);
        editUser.putString("PhapChe",maPhapChe);
        editUser.putString("Sex",gioiTinh);
        editUser.putString("Status",maTrangThai);
        editUser.putString("username",taiKhoan);
        editUser.putString("TonGiao",maTonGiao);
        editUser.putString("TrinhDo",maTrinhDo);
        editUser.putBoolean("VanThu",isVanThu);
        editUser.putString("NgaySinh",ngaySinh);
        editUser.putString("MaLoaiDonVi",maLoaiDonVi);
        editUser.putString("MaDonViChuQuan",maDonViChuQuan);
        editUser.putString("MaDinhDanhCanBo",maDinhDanhCanBo);

        editUser.putBoolean("BoPhanBanBienTap",isBienTap);
        editUser.putBoolean("BoPhanThuKy",isThuKy);
        editUser.putBoolean("BoPhanGuiTin",isGuiTin);
        editUser.putBoolean("BoPhanDangTin",isDangTin);

        // domain and DUYET_XLC also go into rememberlogin through saveLogin; this copy in
        // user_infor is kept separately from that one.
        editUser.putString("domain",domain);
        editUser.putInt("lichCongTac", lichCongTac);
        editUser.putInt("DUYET_XLC",DUYET_XLC);
        editUser.commit();
    }
}
