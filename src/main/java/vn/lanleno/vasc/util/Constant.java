/*
 * Holds the fixed keys, timeouts and server endpoint URLs used across the app, all as static
 * fields. SERVER_DOMAIN is read once from the vasc.server system property, or falls back to a
 * default, when the class is first initialized. Each endpoint field is built from that value in
 * the same step. Each brace token such as {MA_DINH_DANH} or {DOMAIN} stays in the string as
 * literal text, so a caller must replace it with a real value before sending a request. Only the
 * final fields are compile-time constants; the rest are plain static strings that any code can
 * reassign.
 */
package vn.lanleno.vasc.util;

/**
 * The final primitives and literal strings on the lines below are inlined into callers when they
 * are compiled. The non-final URL fields are copied as values when the class initializes. So
 * assigning a new SERVER_DOMAIN at runtime leaves USER_LOGIN and every other composed URL pointing
 * at the old server.
 */
public class Constant {
    /**
     * Each MENU_ value is a compile-time constant equal to its own name, so callers can use these
     * as switch case labels.
     */
    public static final String MENU_NEW = "MENU_NEW";
    public static final String MENU_NHANTIN = "MENU_NHANTIN";
    public static final String MENU_LICHCONGTAC = "MENU_LICHCONGTAC";
    public static final String MENU_QUANLYHOP = "MENU_QUANLYHOP";
    public static final String MENU_CONGVIEC = "MENU_CONGVIEC";
    public static final String MENU_VANBAN = "MENU_VANBAN";
    public static final String MENU_TT_ĐIEU_HANH = "MENU_TT_\u0110I\u00caU_H\u00c0NH";
    public static final String MENU_CD_ĐIEU_HANH = "MENU_CD_DIEU_HANH";
    /**
     * Unlike the endpoint fields, this template does not use SERVER_DOMAIN. Its host comes only
     * from whatever replaces the {DOMAIN} token.
     */
    public static final String DOWN_LOAD_LINK = "http://{DOMAIN}/";
    /**
     * Both timeouts are the int 10000. Because they are final constants, changing one takes effect
     * only after dependent classes are recompiled.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int SOCKET_TIMEOUT = 10000;

    /*------------- API BUSINESS ---------------*/
    // load server domain; the setting vasc.server points the app at another server
    public static String SERVER_DOMAIN = System.getProperty("vasc.server", "http://api.ioffice.example:8080/");

    // LOCAL
    public static String SERVER_DOMAIN_LOC = "http://10.82.14.238:8180/qlvb_api/";

    // AUTHORICATION
    public static String USER_LOGIN = SERVER_DOMAIN + "login.jsp";

    // load domain for VNPT-IOffice
    public static String LOAD_VNPT = SERVER_DOMAIN + "danhmuctinh.jsp";

    // load domain for tỉnh/tp
    public static String LOAD_DOMAIN = SERVER_DOMAIN + "danhmucdonvi.jsp?maTinh={MA_TINH}";

    /*----------QUẢN LÝ TIN BÀI -----------*/
    public static String QLTB_LIST_CHO_DUYET = SERVER_DOMAIN + "listTinBaiChoDuyet.jsp?D={MA_DINH_DANH}";
    /**
     * This and the other QLTB list URLs differ only in the page name. Each needs just the
     * {MA_DINH_DANH} token filled in.
     */
    public static String QLTB_LIST_CHO_CHINHSUA = SERVER_DOMAIN + "listTinBaiChoChinhSua.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_CHO_DANG = SERVER_DOMAIN + "listTinBaiChoDang.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_DA_DANG = SERVER_DOMAIN + "listTinBaiDaDang.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_DA_HUY = SERVER_DOMAIN + "listTinBaiDaHuy.jsp?D={MA_DINH_DANH}";

    public static String QLTB_LIST_CHO_DANG_USER_DANG_TIN = SERVER_DOMAIN + "listTinbaiDangtinChoDang.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_DA_DANG_USER_DANG_TIN = SERVER_DOMAIN + "listTinbaiDangtinDaDang.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_DA_HUY_USER_DANG_TIN = SERVER_DOMAIN + "listTinbaiDangtinDaHuy.jsp?D={MA_DINH_DANH}";

    public static String QLTB_LIST_CHO_CHUYEN_USER_THU_KY = SERVER_DOMAIN + "listTinbaiThukyChoChuyen.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_CHO_DUYET_USER_THU_KY = SERVER_DOMAIN + "listTinbaiThukyChoDuyet.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_CHO_KIEM_DUYET_USER_THU_KY = SERVER_DOMAIN + "listTinbaiChoKiemDuyet.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_CHO_DANG_USER_THU_KY = SERVER_DOMAIN + "listTinbaiThukyChoDang.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_DA_DANG_USER_THU_KY = SERVER_DOMAIN + "listTinbaiThukyDaDang.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_DA_HUY_USER_THU_KY = SERVER_DOMAIN + "listTinbaiThukyDaHuy.jsp?D={MA_DINH_DANH}";

    /**
     * This one needs two tokens. Replacing only {MA_DINH_DANH} would leave ma_tin_bai={MA_TIN} in
     * the request as literal text.
     */
    public static String QLTB_DS_CAN_BO_DANG_TIN = SERVER_DOMAIN + "listCanBoDangTin.jsp?D={MA_DINH_DANH}&ma_tin_bai={MA_TIN}";
    /**
     * {TEMP} is passed through as the temp parameter. Nothing in this file sets its value.
     */
    public static String QLTB_DS_BO_PHAN = SERVER_DOMAIN + "listDmBoPhan.jsp?D={MA_DINH_DANH}&temp={TEMP}&ma_tin_bai={MA_TIN}";
    public static String QLTB_DS_CAN_BO_THEO_BO_PHAN = SERVER_DOMAIN + "listCanBoTheoBoPhan.jsp?D={MA_DINH_DANH}&maBoPhan={MA_BO_PHAN}";
    public static String QLTB_DS_BAN_BIEN_TAP = SERVER_DOMAIN + "selectBANBIENTAP.jsp?D={MA_DINH_DANH}&ma_tin_bai={MA_TIN}";

    // ALARM
    public static String ALARM_WORK = SERVER_DOMAIN + "reminder.jsp?";

    /*------------- VAN BAN DI CHI DAO DIEU HANH ---------------*/
    public static String VB_CDDH_DI = SERVER_DOMAIN + "listVBDen.jsp?D={DOMAIN}&D_cb={MA_DINH_DANH}";
    /**
     * The tokens in this group use {DOMAIN} for D, while the earlier groups use {MA_DINH_DANH}.
     * Callers must replace whichever token the chosen template actually contains.
     */
    public static String LIST_NHOM_CDDH = SERVER_DOMAIN + "listNhomDHCD.jsp?D={DOMAIN}";
    /**
     * Tokens here and below, such as {maYKien} and {maDonVi}, are lower camel case. A replacement
     * keyed on an upper-case name like {MA_Y_KIEN} will not match them.
     */
    public static String LIST_NHOM_CDDH_ChiTiet = SERVER_DOMAIN + "nhomDHCDDetail.jsp?D={DOMAIN}&maNhom={MA_NHOM}";
    public static String LIST_VBCDDH_ChiTiet = SERVER_DOMAIN + "vbDiDHCDDetail.jsp?D={DOMAIN}&maYKien={maYKien}";
    public static String LIST_Xem_VBCDDH_Den_ChiTiet = SERVER_DOMAIN + "vbDenDHCDDetail.jsp?D={DOMAIN}&maXuLy={maXuLy}";
    public static String LIST_Phong_To_Theo_MDV = SERVER_DOMAIN + "listPhongTo.jsp?D={DOMAIN}&maDonVi={maDonVi}";
    public static String LIST_Can_Bo_Theo_To = SERVER_DOMAIN + "listCanBoPhongTo.jsp?D={DOMAIN}&maTo={maTo}";
    public static String LIST_DS_DV_Nhan = SERVER_DOMAIN + "listDVNhanDHCD.jsp?D={DOMAIN}&maYKien={maYKien}";

    /*------------- VĂN BẢN ĐẾN ---------------*/
    // LẤY DANH SÁCH VĂN BẢN ĐẾN
    public static String VB_DEN = SERVER_DOMAIN + "document.jsp?uid={ID}&D={MA_DINH_DANH}&type=den&xuLy={MA_XU_LY}&xem=-1&maOrder={ORDER}";
    /**
     * Same query as VB_DEN plus a trailing vaitro={VAI_TRO}, so filling it takes one extra
     * replacement.
     */
    public static String VB_DEN_LCI = SERVER_DOMAIN + "document.jsp?uid={ID}&D={MA_DINH_DANH}&type=den&xuLy={MA_XU_LY}&xem=-1&maOrder={ORDER}&vaitro={VAI_TRO}";
    public static String VB_XuLy_DEN = SERVER_DOMAIN + "listDenDHCD.jsp?D={DOMAIN}&maDinhDanh={MA_DINH_DANH}&trangThai={trangThai}";
    public static String VB_DEN_SEARCH = SERVER_DOMAIN + "document.jsp?uid={ID}&D={MA_DINH_DANH}&type={TYPE}&xuLy={MA_XU_LY}&xem=-1&maOrder={ORDER}&maLinhVuc={MA_LINH_VUC}&maLoai={MA_LOAI}&maCapDo={MA_CAP_DO}&tuNgay={FROM}&denNgay={TO}&soHieu={SO_HIEU}&trichYeu={TRICH_YEU}";
    /**
     * maOrder is fixed at 3 here, unlike VB_DEN, where it comes from {ORDER}.
     */
    public static String VB_DEN_CHUA_XL = SERVER_DOMAIN + "document.jsp?uid={ID}&D={MA_DINH_DANH}&type=den&xuLy={MA_XU_LY}&xem=-1&maOrder=3";
    // VĂN BẢN ĐẾN
    public static String VB_DEN_DETAIL = SERVER_DOMAIN + "details.jsp?uid={UID}&D={MA_DINH_DANH}&type=den&mavb={ID}&extype=xml";
    /**
     * The uid parameter is filled from the {DOMAIN} token, not from a {UID} token.
     */
    public static String VB_CDDH_DETAIL = SERVER_DOMAIN + "vbDenDetail.jsp?uid={DOMAIN}&mavb={MA_CONG_VAN}";

    // VĂN BẢN ĐẾN DOWNLOAD
    public static String VB_DEN_DOWNLOAD = SERVER_DOMAIN + "getfile.jsp?uid=25&D={MA_DINH_DANH}&name={TEN_FILE}&type=file";

    // CẬP NHẬT TÌNH TRẠNG
    public static String TREE_VB_DEN_XU_LY = SERVER_DOMAIN + "tree.jsp?D={MA_DINH_DANH}&type=den&ma_dv={MA_DON_VI}&ma_ldv={MA_LOAI_DV}&ma_dvcq={MA_DVCQ}";
    /**
     * Only uid, D and a fixed type=chuyen are sent; no unit codes are needed, unlike
     * TREE_VB_DEN_XU_LY.
     */
    public static String TREE_VB_DEN_XU_LY_LUONG = SERVER_DOMAIN + "tree.jsp?uid={UID}&D={MA_DINH_DANH}&type=chuyen";
    /**
     * yKienXuLy and noiDungYeuCau take free text. The value must be URL-encoded before
     * substitution, since a raw & or space would split or break the query.
     */
    public static String VB_DEN_XU_LY_PROCESS = SERVER_DOMAIN + "process.jsp?type=den&uid={UID}&D={MA_DINH_DANH}&maCongVan={MA_CONG_VAN}&trangThai={TRANG_THAI}&yKienXuLy={Y_KIEN}&strIdGui={ID_GUI}&strIdChuyen={ID_CHUYEN}&strIdLuong={ID_LUONG}&noiDungYeuCau={CONTENT}";

    // DUYỆT VĂN BẢN ĐẾN
    public static String VB_DEN_DUYET_LIST = SERVER_DOMAIN + "document.jsp?uid={UID}&D={MA_DINH_DANH}&type=duyetden";
    /**
     * extype=xml is fixed in the URL, as in the other detail pages.
     */
    public static String VB_DEN_DUYET_CHI_TIET = SERVER_DOMAIN + "duyetVBDenDetail.jsp?D={MA_DINH_DANH}&mavb={MA_VB}&extype=xml";
    public static String VB_DEN_DUYET_DON_VI = SERVER_DOMAIN + "listDv.jsp?D={MA_DINH_DANH}&ma_dv={MA_DON_VI}";
    public static String VB_DEN_DUYET_CHUYEN_TREE = SERVER_DOMAIN + "treeDenChuyen.jsp?D={MA_DINH_DANH}&ma_dv={MA_DON_VI}&ma_ldv={MA_LOAI_DON_VI}";
    public static String VB_DEN_DUYET_CHUYEN_LUONG = SERVER_DOMAIN + "treeDenLuong.jsp?D={MA_DINH_DANH}&ma_cb={UID}&ma_ln={TYPE}";
    /**
     * The query carries eight tokens. Any that are left unreplaced are sent to the server as
     * literal brace text.
     */
    public static String VB_DEN_DUYET_PROCESS = SERVER_DOMAIN + "duyetVb.jsp?uid={UID}&D={MA_DINH_DANH}&mavb={MA_VB}&nd_yc={ND_YC}&han_xl={HAN}&id_gui={ID_GUI}&id_luong={ID_LUONG}&id_chuyen={ID_CHUYEN}&id_lt={ID_LT}";

    // CHUYỂN LĂNH ĐẠO KHÁC
    public static String VB_DEN_DANH_SACH_LANH_DAO = SERVER_DOMAIN + "listLanhDaoKhac.jsp?D={DOMAIN}&ma_don_vi={MA_DV}&ma_don_vi_chu_quan={MA_DV_CHU_QUAN}&ma_loai_don_vi={MA_LOAI_DV}";
    /**
     * y_kien_chuyen takes free text, so it needs the same URL encoding as the other comment
     * fields.
     */
    public static String VB_DEN_CHUYEN_LANH_DAO = SERVER_DOMAIN + "vanbanDenChuyenLanhDaoKhac.jsp?D={DOMAIN}&ma_cong_van={MA_CV}&ma_nguoi_nhan={MA_NGUOI_NHAN}&y_kien_chuyen={Y_KIEN}";

    /*------------- VĂN BẢN ĐI ---------------*/
    // DANH SÁCH VĂN BẢN ĐI
    public static String VB_DI_DUYET_LIST = SERVER_DOMAIN + "listVBDuyetDi.jsp?uid={UID}&D={MA_DINH_DANH}&status={STATUS}&D_cb={UIDCB}";
    /**
     * Same parameters as VB_DI_DUYET_LIST; only the page differs.
     */
    public static String VB_DI_XULY_LIST = SERVER_DOMAIN + "listXLVBDi.jsp?uid={UID}&D={MA_DINH_DANH}&status={STATUS}&D_cb={UIDCB}";

    // VĂN BẢN ĐI
    public static String VB_DI_CHI_TIET = SERVER_DOMAIN + "vbanDiDetail.jsp?D={MA_DINH_DANH}&ma_cv={MA_CV}&extype=xml";
    /**
     * Needs just D and ma_cv.
     */
    public static String PROCESS = SERVER_DOMAIN + "vanBanDiProcess.jsp?D={MA_DINH_DANH}&ma_cv={MA_CV}";

    // CHUYỂN VĂN BẢN DI
    public static String LIST_PHONG_TO = SERVER_DOMAIN + "vanbanGetTo.jsp?D={MA_DINH_DANH}&ma_dv={MA_DV}&ma_loai_dv={MA_LOAI_DV}";
    /**
     * The ma_cb parameter is filled from the {UID} token.
     */
    public static String LIST_CHUYEN_VIEN = SERVER_DOMAIN + "listChuyenVien.jsp?D={MA_DINH_DANH}&ma_to={MA_TO}&ma_cb={UID}";
    public static String LIST_LANH_DAO = SERVER_DOMAIN + "listLanhDao.jsp?D={MA_DINH_DANH}&ma_dv={MA_DV}&ma_dvcq={MA_DV_CQ}&ma_loai_dv={MA_LOAI_DV}";
    public static String LIST_VAN_THU = SERVER_DOMAIN + "listVanThu.jsp?D={MA_DINH_DANH}&ma_dv={MA_DV}&ma_dvcq={MA_DV_CQ}&ma_loai_dv={MA_LOAI_DV}";
    /**
     * The next four URLs share this parameter set. Only CHUYEN_VAN_BAN_DI_VAN_THU adds
     * uid_cb={DUID}.
     */
    public static String CHUYEN_VAN_BAN_DI_CHUYEN_VIEN = SERVER_DOMAIN + "saveVanBanDiChuyenChuyenVien.jsp?D={MA_DINH_DANH}&uid={UID}&ma_nguoi_nhan={NGUOI_NHAN_ID}&ma_cv={MA_CV}&noi_dung={CONTENT}&file_goc={FILE_GOC}&file_dk={FILE_DK}";
    public static String CHUYEN_VAN_BAN_DI_LANH_DAO = SERVER_DOMAIN + "saveVBDiChuyenLD.jsp?D={MA_DINH_DANH}&uid={UID}&ma_nguoi_nhan={NGUOI_NHAN_ID}&ma_cv={MA_CV}&noi_dung={CONTENT}&file_goc={FILE_GOC}&file_dk={FILE_DK}";
    /**
     * The extra uid_cb={DUID} token must also be replaced, otherwise the literal token text is
     * sent.
     */
    public static String CHUYEN_VAN_BAN_DI_VAN_THU = SERVER_DOMAIN + "saveVanBanChuyenVanThu.jsp?D={MA_DINH_DANH}&uid={UID}&ma_nguoi_nhan={NGUOI_NHAN_ID}&ma_cv={MA_CV}&noi_dung={CONTENT}&file_goc={FILE_GOC}&file_dk={FILE_DK}&uid_cb={DUID}";
    /**
     * Same parameters as the matching CHUYEN_ URL, but on an update page.
     */
    public static String CAP_NHAT_CHUYEN_VIEN_VBDI = SERVER_DOMAIN + "updateVanBanChuyenChuyenVien.jsp?D={MA_DINH_DANH}&uid={UID}&ma_nguoi_nhan={NGUOI_NHAN_ID}&ma_cv={MA_CV}&noi_dung={CONTENT}&file_goc={FILE_GOC}&file_dk={FILE_DK}";
    public static String CAP_NHAT_LANH_DAO_VBDI = SERVER_DOMAIN + "updateVanBanChuyenLanhDao.jsp?D={MA_DINH_DANH}&uid={UID}&ma_nguoi_nhan={NGUOI_NHAN_ID}&ma_cv={MA_CV}&noi_dung={CONTENT}&file_goc={FILE_GOC}&file_dk={FILE_DK}";

    // TRẢ LẠI
    public static String TRA_LAI_VAN_BAN = SERVER_DOMAIN + "vanbanDiTraLai.jsp?D={DOMAIN}&ma_cong_van={MA_CV}";

    // DUYỆT VĂN BẢN DI
    public static String DUYET_VAN_BAN = SERVER_DOMAIN + "vanbanDiDuyet.jsp?D={DOMAIN}&ma_don_vi={MA_DV}&ma_cong_van={MA_CV}";

    // SEARCH DATA
    public static String LIST_YEAR = SERVER_DOMAIN + "list.jsp?D={MA_DINH_DANH}&ltype=nam";
    /**
     * The next three URLs and LIST_YEAR all call list.jsp. Only the fixed ltype value picks which
     * list comes back.
     */
    public static String LIST_LINH_VUC = SERVER_DOMAIN + "list.jsp?D={MA_DINH_DANH}&ltype=linhvuc";
    public static String LOAI_VB = SERVER_DOMAIN + "list.jsp?D={MA_DINH_DANH}&ltype=loaivb";
    public static String CAP_DO = SERVER_DOMAIN + "list.jsp?D={MA_DINH_DANH}&ltype=capdo";

    // SEARCH VĂN BẢN ĐI
    public static String SEARCH_VBDI_XULY = SERVER_DOMAIN + "searchVBXlyDi.jsp?uid={UID}&D={MA_DINH_DANH}&status={STATUS}&ma_lvuc={MA_LINH_VUC}&ma_loai={MA_LOAI}&ma_cap_do={MA_CAP_DO}&tu_ngay={FROM}&den_ngay={TO}&so_hieu={SO_HIEU}&trich_yeu={TRICH_YEU}&nam={NAM}";
    /**
     * Same filter parameters as SEARCH_VBDI_XULY, sent to a different page.
     */
    public static String SEARCH_VBDI_DUYET = SERVER_DOMAIN + "searchVBDuyetDi.jsp?uid={UID}&D={MA_DINH_DANH}&status={STATUS}&ma_lvuc={MA_LINH_VUC}&ma_loai={MA_LOAI}&ma_cap_do={MA_CAP_DO}&tu_ngay={FROM}&den_ngay={TO}&so_hieu={SO_HIEU}&trich_yeu={TRICH_YEU}&nam={NAM}";

    /*------------- LỊCH CÔNG TÁC ---------------*/
    public static String LIST_NAM = SERVER_DOMAIN + "listYearWork.jsp?D={MA_DINH_DANH}";
    /**
     * {YEAR} fills the year parameter. NGAY below needs both {YEAR} and {WEEK}.
     */
    public static String LIST_TUAN = SERVER_DOMAIN + "listWeekWork.jsp?D={MA_DINH_DANH}&year={YEAR}";
    public static String LIST_DON_VI_LICH = SERVER_DOMAIN + "listDVWork.jsp?D={MA_DINH_DANH}&ma_dv={MA_DV}";
    public static String LIST_PHONG_TO_LICH = SERVER_DOMAIN + "listPhongWork.jsp?D={MA_DINH_DANH}&ma_dv={MA_DV}";
    /**
     * Needs both a unit code and a team code, in addition to D.
     */
    public static String LIST_CA_NHAN_LICH = SERVER_DOMAIN + "listCanBoPhongWork.jsp?D={MA_DINH_DANH}&ma_dv={MA_DV}&ma_to={MA_TO}";
    public static String NGAY = SERVER_DOMAIN + "listDateWork.jsp?D={MA_DINH_DANH}&year={YEAR}&week={WEEK}";

    /**
     * The three schedule URLs share tuan={WEEK}&nam={YEAR}. Each is scoped by ma_dv, ma_to or uid
     * respectively.
     */
    public static String LICH_CT_DV = SERVER_DOMAIN + "lichCongTacDonVi.jsp?D={MA_DINH_DANH}&ma_dv={MA_DV}&tuan={WEEK}&nam={YEAR}";
    public static String LICH_CT_PHONG = SERVER_DOMAIN + "lichCongTacPhongTo.jsp?D={MA_DINH_DANH}&ma_to={MA_TO}&tuan={WEEK}&nam={YEAR}";
    public static String LICH_CT_CA_NHAN = SERVER_DOMAIN + "lichCongTacCaNhan.jsp?D={MA_DINH_DANH}&uid={UID}&tuan={WEEK}&nam={YEAR}";

    /*------------- VĂN BẢN NỘI BỘ ---------------*/
    // DANH SÁNH VĂN BẢN NHẬN/ GỬI
    public static String LIST_VBNB_NHAN = SERVER_DOMAIN + "listVBNBNhan.jsp?D={MA_DINH_DANH}&uid={UID}";
    /**
     * Same parameters as LIST_VBNB_NHAN; only the page differs.
     */
    public static String LIST_VBNB_GUI = SERVER_DOMAIN + "listVBNBGui.jsp?D={MA_DINH_DANH}&uid={UID}";

    // SEARCH
    public static String SEARCH_VBNB_NHAN = SERVER_DOMAIN + "searchVBNBNhan.jsp?D={MA_DINH_DANH}&uid={UID}&ma_lvuc={MA_LINH_VUC}&ma_loai={MA_LOAI}&ma_cap_do={MA_CAP_DO}&tu_ngay={FROM}&den_ngay={TO}&status=2&so_hieu={SO_HIEU}&trich_yeu={TRICH_YEU}";
    /**
     * status is fixed at 2 in both internal-document searches rather than passed as a token.
     */
    public static String SEARCH_VBNB_GUI = SERVER_DOMAIN + "searchVBNBGui.jsp?D={MA_DINH_DANH}&uid={UID}&ma_lvuc={MA_LINH_VUC}&ma_loai={MA_LOAI}&ma_cap_do={MA_CAP_DO}&tu_ngay={FROM}&den_ngay={TO}&status=2&so_hieu={SO_HIEU}&trich_yeu={TRICH_YEU}";

    // VB CHI TIET NOI BỘ
    public static String VBNB_CHI_TIET = SERVER_DOMAIN + "vanBanNoiBoDetail.jsp?D={MA_DINH_DANH}&ma_cv={MA_CV}&extype=xml";

    // THAY ĐỔI TRẠNG THÁI
    public static String LIST_XU_LY_VBNB = SERVER_DOMAIN + "listVBNBXuLy.jsp?D={MA_DINH_DANH}&ma_cv={MA_CV}&uid={UID}";
    public static String TREE_CHUYEN_VBNB = SERVER_DOMAIN + "treeVBNBChuyen.jsp?D={MA_DINH_DANH}&ma_dv=MA_DV&ma_ldv=MA_LDV";
    public static String LUONG_CHUYEN_VBNB = SERVER_DOMAIN + "treeVBNBLuong.jsp?D={MA_DINH_DANH}&uid={UID}";
    /**
     * receiver and content are substituted into the query as-is, so content must be URL-encoded
     * first.
     */
    public static String SEND_VBNB = SERVER_DOMAIN + "sendVBNB.jsp?D={MA_DINH_DANH}&uid={UID}&ma_cv={MA_CV}&receiver={RECEIVER}&content={CONTENT}";

    /*------------ MEETING -------------*/
    // SEARCH
    public static String LIST_MEETING = SERVER_DOMAIN + "listMeetingLich.jsp?D={DOMAIN}&uid={UID}";
    /**
     * This search fills uid from {USER_ID}, while LIST_MEETING uses {UID}. A single shared
     * replacement would cover only one of them.
     */
    public static String SEARCH_MEETING = SERVER_DOMAIN + "searchMeetingLich.jsp?D={DOMAIN}&uid={USER_ID}&tieu_de={TITLE}&from={START_TIME}&to={END_TIME}&meeting_room_id={MEETING_ROOM_ID}&file_name={FILE_NAME}&status_id={STATUS_ID}";
    
    // DETAIL
    public static String LIST_MEMBER_MEETING = SERVER_DOMAIN + "listMeetingComponent.jsp?D={DOMAIN}&meeting_id={MEETING_ID}";
    public static String MEETING_DETAIL = SERVER_DOMAIN + "meetingDetail.jsp?D={DOMAIN}&meeting_id={MEETING_ID}";
    public static String MEETING_ROOM = SERVER_DOMAIN + "listMeetingRoom.jsp?D={DOMAIN}";
    /**
     * The file name token here is {FILE}, not {TEN_FILE} as in the other download URLs.
     */
    public static String DOCUMENT_MEETING_DOWNLOAD = SERVER_DOMAIN + "getFileMeetingByte.jsp?D={DOMAIN}&name={FILE}&extype=xml";

    /*------------ GOOGLE CLOUD MESSAGING -------------*/
    public static String REGISTER_GCM = SERVER_DOMAIN + "regGCM_TG.jsp?D={DOMAIN}&uid={UID}&id_device={DID}";
    /**
     * Same parameters as REGISTER_GCM. DELETE_GCM below sends no device id.
     */
    public static String UPDATE_GCM = SERVER_DOMAIN + "updateGCM_TG.jsp?D={DOMAIN}&uid={UID}&id_device={DID}";
    public static String DELETE_GCM = SERVER_DOMAIN + "deleteGCM_TG.jsp?D={DOMAIN}&uid={UID}";
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * This is a plain key string, not a URL, and is not built from SERVER_DOMAIN.
     */
    public static String GCM_PREFER_NAME = "vn.vasc.qlvbdh";
    public static String MESSAGE_KEY = "message";
    /**
     * The value equals the field name.
     */
    public static String IS_REGISTERED_DEVICE = "IS_REGISTERED_DEVICE";

    /*------------LOGIC DOWNLOAD ---------------*/
    public static String DOWNLOAD_FOLDER = "/storage/emulated/0/";
    /**
     * Uses the same getfile.jsp page as VB_DEN_DOWNLOAD but sends no uid, and fills D from
     * {DOMAIN}.
     */
    public static String RElATIVE_DOCUMENT_DOWNLOAD = SERVER_DOMAIN + "getfile.jsp?D={DOMAIN}&name={TEN_FILE}&type=file";
    /**
     * This and the next two download URLs share the D, name and extype=xml parameters and differ
     * only in the page.
     */
    public static String DOCUMENT_LEAD_DOWNLOAD = SERVER_DOMAIN + "downThongDiepByte.jsp?D={DOMAIN}&name={TEN_FILE}&extype=xml";
    public static String DOCUMENT_WORK_DOWNLOAD = SERVER_DOMAIN + "downWorkByte.jsp?D={DOMAIN}&name={TEN_FILE}&extype=xml";
    public static String DOCUMENT_NEWS_DOWNLOAD = SERVER_DOMAIN + "downTinBaiByte.jsp?D={DOMAIN}&name={TEN_FILE}&extype=xml";

    /**
     * The approve URL sends {USER_ID} as maNguoiDangTin, while KHONG_DUYET_TIN_BAI sends it as
     * maNguoiNhan.
     */
    public static String DUYET_TIN_BAI = SERVER_DOMAIN + "duyetTinBai.jsp?D={DOMAIN}&maTinBai={TIN_ID}&maNguoiDangTin={USER_ID}&ghiChu={GHI_CHU}";
    public static String KHONG_DUYET_TIN_BAI = SERVER_DOMAIN + "khongDuyetTinBai.jsp?D={DOMAIN}&maTinBai={TIN_ID}&maNguoiNhan={USER_ID}&ghiChu={GHI_CHU}";
    public static String DANG_TIN_BAI = SERVER_DOMAIN + "dangTinBai.jsp?D={DOMAIN}&ma_tin_bai={TIN_ID}";
    /**
     * Title, body and note go in the query string as free text, so they must be URL-encoded.
     * ma_ban_bien_tap is filled from {USER_ID}.
     */
    public static String KIEM_DUYET_TIN_BAI = SERVER_DOMAIN + "chuyenBanBienTap.jsp?D={DOMAIN}&ma_tin_bai={TIN_ID}&tieu_de={TIEU_DE}&noi_dung={NOI_DUNG}&ten_file={TEN_FILE}&src_file={LINK_FILE}&ma_ban_bien_tap={USER_ID}&ghi_chu={GHI_CHU}";
    /**
     * Same fields as KIEM_DUYET_TIN_BAI except it has no ma_ban_bien_tap parameter.
     */
    public static String CHUYEN_TIN_BAI_KIEM_DUYET = SERVER_DOMAIN + "chuyenLaiNguoiKiemDuyet.jsp?D={DOMAIN}&ma_tin_bai={TIN_ID}&tieu_de={TIEU_DE}&noi_dung={NOI_DUNG}&ten_file={TEN_FILE}&src_file={LINK_FILE}&ghi_chu={GHI_CHU}";

    /**
     * CHI_TIET_TIN and LOG_XULY_TIN take the same two tokens and differ only in the page.
     */
    public static String CHI_TIET_TIN = SERVER_DOMAIN + "chiTietTinBai.jsp?D={DOMAIN}&maTinBai={MA_TIN}";
    public static String LOG_XULY_TIN = SERVER_DOMAIN + "chiTietTinBaiLog.jsp?D={DOMAIN}&maTinBai={MA_TIN}";

    // GỬI SMS
    public static String DANH_SACH_NHOM_NHAN_TIN = SERVER_DOMAIN + "selectNhomTinNhan.jsp?D={MA_DINH_DANH}";
    /**
     * tieuDe, noiDung and the two name fields are free text and need URL encoding before
     * substitution.
     */
    public static String GUI_TIN_NHAN_SMS = SERVER_DOMAIN + "insertTinNhan.jsp?D={MA_DINH_DANH}&tieuDe={TIEU_DE}&noiDung={NOI_DUNG}&nhomId={NHOM_ID}&phongBanId={PHONG_BAN_ID}&tenNhom={TEN_NHOM}&tenPhongBan={TEN_PHONG_BAN}";
    /**
     * tuKhoa, tuNgay and denNgay are all filled by token replacement. Nothing in this file fixes a
     * date format.
     */
    public static String GET_LIST_SMS = SERVER_DOMAIN + "searchTinNhan.jsp?D={MA_DINH_DANH}&tuKhoa={TU_KHOA}&tuNgay={TU_NGAY}&denNgay={DEN_NGAY}";
    /**
     * Needs D and the message id {MA_TIN_NHAN}.
     */
    public static String GET_DETAIL_SMS = SERVER_DOMAIN + "selectChiTietTinNhan.jsp?D={MA_DINH_DANH}&maTinNhan={MA_TIN_NHAN}";
}
