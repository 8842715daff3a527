/*
 * Holds one document record for several document lists and fills its public fields from server
 * JSON or XML. The JSON constructor chooses keys by a list-type code and stores that code in type.
 * getList builds one record per item through that constructor, whether it gets a single JSONObject
 * or a JSONArray. Detail screens instead call parseJson or one of the three XML parsers on an
 * existing record; each overwrites only the fields whose key or tag it finds. Every parse method
 * catches and logs its own exceptions, so a failure keeps the fields assigned so far and nothing
 * is thrown to the caller.
 */
package vn.lanleno.vasc.vanban;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class này chứa dữ liệu các văn bản
 * Có thể là văn bản đến, văn bản đi hoặc văn bản nội bộ
 * Class này dùng để parse json, xml
 */
public class VanBan {
    /**
     * List-type codes used as the constructor's switch cases and stored in type; 3 and 4 are not
     * among them, so passing either gives a record with only type set.
     */
    public static final int TYPE_VB_DEN = 0,
            TYPE_VB_DI = 1,
            TYPE_VB_NOIBO = 2,
            TYPE_VB_CDDH = 5,
            LIST_NHOM_CDDH = 6,
            LIST_VB_CDDH_Search = 7,
            LIST_VB_CDDH_Chi_Tiet = 8,
            TYPE_VB_XyLy_DEN = 9,
            TYPE_VB_XyLy_CapNhat = 10;

    /**
     * Plain int status codes; the shown parsing stores whatever number arrives in xuLy without
     * checking it against these.
     */
    public static final int CHUA_XU_LY = 0,
            DANG_XU_LY = 1,
            DA_XU_LY = 2,
            CHO_DUYET = 4;

    /**
     * Nếu lấy thông tin chi tiết của văn bản thì các biến này sẽ được set
     * cho văn bản vd: Detail_Xem_Den
     */
    public String trichYeu,
            soDen,
            ngayNhan,
            soHieu,
            ngayBanHanh,
            xuatXu,
            noiLuu,
            nguoiKy,
            soSaoY,
            tenLinhVuc,
            loaiVanBan,
            ngayDuyet,
            hanXuLy,
            nguoiGui,
            maCongVan,
            maVanBan,
            ngayGui,
            tinhTrang,
            linkCongVan,
            maLinhVuc,
            maCapDo,
            tenCapDo,
            noiNhan,tenCongVan, butPhe, cqbh, TRANG_THAI_CHI_DAO,TIEU_DE, nguoiDuyet;

    /**
     * Dùng để biết đây là văn bản đến, văn bản đi, hay văn bản nội bộ
     * Giá trị của biến type này xem trong các hằng phía trên
     */
    public int type;

    /**
     * Trạng thái văn bản đã được đọc hay chưa đọc
     * khi xem văn bản nội bộ trangThaiXem mới có giá trị
     */

    public int trangThaiXem;
    /**
     * Set only by the TYPE_VB_DEN constructor case from XU_LY, and 0 when that key is absent.
     */
    public int xuLy;
    /**
     * tennhom and manhom are filled only by the LIST_NHOM_CDDH case.
     */
    public String tennhom;
    public int manhom;


    /**
     * Filled by the direction-related cases; only TYPE_VB_XyLy_CapNhat writes NOI_DUNG here, while
     * the Chi_Tiet and XyLy_DEN cases put the NOI_DUNG text into trichYeu instead.
     */
    public String DON_VI_CHI_DAO,NGAY_CHI_DAO,NOI_DUNG,HAN_XU_LY;
    /**
     * Each id comes from a single case: MA_XU_LY from TYPE_VB_XyLy_DEN, MA_Y_KIEN from
     * LIST_VB_CDDH_Search, MA_CHI_DAO from TYPE_VB_XyLy_CapNhat; otherwise they stay 0.
     */
    public int MA_XU_LY,MA_Y_KIEN,MA_CHI_DAO;

    /**
     * Hàm khởi tạo rỗng của Class VanBan.java
     */
    public VanBan() {
    }


    /**
     * Hàm khởi tạo dữ liệu từ json theo loại văn bản
     *
     * @param jsonDetail json
     * @param type       Xác định đây là văn bản ở trong list nào
     */
    public VanBan(JSONObject jsonDetail, int type) {
        // Missing keys give "" from optString and 0 from optInt, so assigned fields are never
        // null, while fields the chosen case does not touch stay null.
        switch (type) {
            case TYPE_VB_DEN:
                trichYeu = jsonDetail.optString("TRICH_YEU");
                ngayNhan = jsonDetail.optString("NGAY_NHAN");
                maCongVan = jsonDetail.optString("MA_CONG_VAN");
                soDen = jsonDetail.optString("SO_DEN");
                soHieu = jsonDetail.optString("SO_HIEU");
                xuLy = jsonDetail.optInt("XU_LY");
                tinhTrang = jsonDetail.optString("TRANG_THAI");
                break;
            case TYPE_VB_DI:
                maVanBan = jsonDetail.optString("MA_VB_NB");
                soHieu = jsonDetail.optString("SO_HIEU");
                trichYeu = jsonDetail.optString("TRICH_YEU");
                ngayGui = jsonDetail.optString("NGAY_GUI");
                maCapDo = jsonDetail.optString("MA_CAP_DO");
                butPhe = jsonDetail.optString("HO_TEN");
                maLinhVuc = jsonDetail.optString("MA_LINH_VUC");

                // Fallback keys cover a different response shape: if NGAY_GUI is missing or empty,
                // for example, ngayGui takes NGAY_TAO; butPhe and maVanBan fall back in the same
                // way.
                if (ngayGui.length() == 0) ngayGui = jsonDetail.optString("NGAY_TAO");
                if (butPhe.length() == 0) butPhe = jsonDetail.optString("BUT_PHE");
                if (maVanBan.length() == 0) maVanBan = jsonDetail.optString("MA_CONG_VAN");
                break;
            case TYPE_VB_NOIBO:
                maVanBan = jsonDetail.optString("MA_VB_NB");
                soHieu = jsonDetail.optString("SO_HIEU");
                trichYeu = jsonDetail.optString("TRICH_YEU");
                ngayGui = jsonDetail.optString("NGAY_GUI");
                tinhTrang = jsonDetail.optString("TINH_TRANG");
                // optInt yields 0 when TRANG_THAI_XEM is absent or not numeric.
                trangThaiXem = jsonDetail.optInt("TRANG_THAI_XEM");
                maCapDo = jsonDetail.optString("MA_CAP_DO");
                nguoiGui = jsonDetail.optString("NGUOI_GUI");
                break;
            case TYPE_VB_CDDH:
                soHieu = jsonDetail.optString("SO_HIEU");
                trichYeu = jsonDetail.optString("TRICH_YEU");
                ngayBanHanh = jsonDetail.optString("NGAY_BAN_HANH");
                maCongVan = jsonDetail.optString("MA_CONG_VAN");
                cqbh = jsonDetail.optString("CO_QUAN_BAN_HANH");
                break;
            case LIST_NHOM_CDDH:
                tennhom = jsonDetail.optString("TEN_NHOM");
                manhom = jsonDetail.optInt("MA_NHOM");
                break;
            case LIST_VB_CDDH_Search:
                NGAY_CHI_DAO=jsonDetail.optString("NGAY_CHI_DAO");
                TRANG_THAI_CHI_DAO=jsonDetail.optString("TRANG_THAI_CHI_DAO");
                MA_Y_KIEN=jsonDetail.optInt("MA_Y_KIEN");
                TIEU_DE=jsonDetail.optString("TIEU_DE");
                break;
            case LIST_VB_CDDH_Chi_Tiet:
                DON_VI_CHI_DAO=jsonDetail.optString("DON_VI_CHI_DAO");
                NGAY_CHI_DAO=jsonDetail.optString("NGAY_CHI_DAO");
                // In this list NOI_DUNG is shown as trichYeu and TIEU_DE as soHieu, so views that
                // read those fields work for this type too.
                trichYeu=jsonDetail.optString("NOI_DUNG");
                soHieu=jsonDetail.optString("TIEU_DE");
                HAN_XU_LY =jsonDetail.optString("HAN_XU_LY");
                break;
            case TYPE_VB_XyLy_DEN:
                DON_VI_CHI_DAO=jsonDetail.optString("DON_VI_CHI_DAO");
                NGAY_CHI_DAO=jsonDetail.optString("NGAY_CHI_DAO");
                trichYeu=jsonDetail.optString("NOI_DUNG");
                MA_XU_LY=jsonDetail.optInt("MA_XU_LY");
                TIEU_DE = jsonDetail.optString("TIEU_DE");
                HAN_XU_LY = jsonDetail.optString("HAN_XU_LY");
                break;
            case TYPE_VB_XyLy_CapNhat:
                DON_VI_CHI_DAO=jsonDetail.optString("DON_VI_CHI_DAO");
                NGAY_CHI_DAO=jsonDetail.optString("NGAY_CHI_DAO");
                NOI_DUNG=jsonDetail.optString("NOI_DUNG");
                TIEU_DE = jsonDetail.optString("TIEU_DE");
                HAN_XU_LY = jsonDetail.optString("HAN_XU_LY");
                MA_CHI_DAO = jsonDetail.optInt("MA_CHI_DAO");
                break;
        }
        // Assigned after the switch for every value, including codes no case handles.
        this.type = type;

    }

    /**
     * Từ json dữ liệu được đẩy vào các biến
     * Kiểu dữ liệu này dành riêng cho văn bản đến
     *
     * @param jsonObject Json được lấy từ màn hình xem văn bản
     */
    public void parseJson(JSONObject jsonObject) {
        try {
            // The detail sits two levels down, under DETAIL_XEM_DEN then Table; if either is
            // missing, getJSONObject throws and no field is changed.
            JSONObject detail = jsonObject.getJSONObject("DETAIL_XEM_DEN").getJSONObject("Table");

            trichYeu = detail.optString("TRICH_YEU");
            soDen = detail.optString("SO_DEN");
            ngayNhan = detail.optString("NGAY_DEN");
            soHieu = detail.optString("SO_HIEU");
            ngayBanHanh = detail.optString("NGAY_BAN_HANH");
            xuatXu = detail.optString("XUAT_XU");
            noiLuu = detail.optString("NOI_LUU");
            nguoiKy = detail.optString("NGUOI_KY");
            soSaoY = detail.optString("SO_SAO_Y");
            tenLinhVuc = detail.optString("TEN_LINH_VUC");
            loaiVanBan = detail.optString("TEN");
            ngayDuyet = detail.optString("NGAY_DUYET");
            hanXuLy = detail.optString("HAN_XU_LY");
            // NV_DUYET is the approving leader, not the signer.
            nguoiDuyet = detail.optString("NV_DUYET");
            tenCapDo = detail.optString("TEN_CAP_DO");

        } catch (Exception e) {
            // The exception is only logged, so callers cannot tell a failed parse from one that
            // found empty values.
            Log.e("Van Ban:", e.toString());
        }

    }

    /**
     * Nhận kiểu dữ liệu xml và parse thành các biến của VanBan
     *
     * @param xml_data mã xml được lấy ở màn hình xem văn bản
     */
    public void parseVBDiXml(String xml_data) {
        // The Di parser uses a flat tag-name dispatch: each recognised start tag overwrites one
        // field with its text, and tags it does not know are skipped.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xrp = factory.newPullParser();
            StringReader sr = new StringReader(xml_data);
            xrp.setInput(sr);
            // Starting at -1 makes the loop run at least once; next() then reports text and tags
            // but skips comments and processing instructions.
            int eventType = -1;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = xrp.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xrp.getName();
                        // nextText reads the element's text and leaves the parser on its end tag;
                        // an element containing child tags makes it throw, which ends the whole
                        // parse through the catch.
                        if (name.equals("TRICH_YEU")) {
                            trichYeu = xrp.nextText();
                        } else if (name.equals("XUAT_XU")) {
                            xuatXu = xrp.nextText();
                        } else if (name.equals("NOI_NHAN")) {
                            noiNhan = xrp.nextText();
                        } else if (name.equals("NOI_LUU")) {
                            noiLuu = xrp.nextText();
                        } else if (name.equals("TEN_CAP_DO")) {
                            tenCapDo = xrp.nextText();
                        } else if (name.equals("SO_HIEU")) {
                            soHieu = xrp.nextText();
                        } else if (name.equals("NGUOI_KY")) {
                            nguoiKy = xrp.nextText();
                        } else if (name.equals("SO_SAO_Y")) {
                            soSaoY = xrp.nextText();
                        } else if (name.equals("TEN_LINH_VUC")) {
                            tenLinhVuc = xrp.nextText();
                        } else if (name.equals("TEN")) {
                            loaiVanBan = xrp.nextText();
                        } else if (name.equals("MA_CONG_VAN")) {
                            maCongVan = xrp.nextText();
                        } else if (name.equals("TEN_CONG_VAN")) {
                            tenCongVan = xrp.nextText();
                        } else if (name.equals("CONG_VAN")) {
                            linkCongVan = xrp.nextText();
                        } else if (name.equals("SRC_CONG_VAN")) {
                            // CONG_VAN and SRC_CONG_VAN both write linkCongVan, so if both appear
                            // the later one in the document wins.
                            linkCongVan = xrp.nextText();
                        } else if (name.equals("NGAY_LUU")) {
                            // The NGAY_LUU date is stored as ngayNhan.
                            ngayNhan = xrp.nextText();
                        } else if (name.equals("NV_GUI")) {
                            nguoiGui = xrp.nextText();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Logs the raw XML next to the error so the failing input can be seen.
            Log.e("VB XML", e.toString());
            Log.e("VB XML", xml_data);
        }
    }

    /**
     * Same loop as parseVBDiXml but for the internal document XML, whose tag names differ:
     * CO_QUAN_BH goes to xuatXu, MA_VB_NB to maCongVan, MA_VB to maVanBan.
     */
    public void parseVBNBXml(String xml_data) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xrp = factory.newPullParser();
            StringReader sr = new StringReader(xml_data);
            xrp.setInput(sr);
            int eventType = -1;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = xrp.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xrp.getName();
                        if (name.equals("TRICH_YEU")) {
                            trichYeu = xrp.nextText();
                        } else if (name.equals("CO_QUAN_BH")) {
                            xuatXu = xrp.nextText();
                        } else if (name.equals("NOI_NHAN")) {
                            noiNhan = xrp.nextText();
                        } else if (name.equals("NOI_LUU")) {
                            noiLuu = xrp.nextText();
                        } else if (name.equals("TEN_CAP_DO")) {
                            tenCapDo = xrp.nextText();
                        } else if (name.equals("SO_HIEU")) {
                            soHieu = xrp.nextText();
                        } else if (name.equals("NGUOI_KY")) {
                            nguoiKy = xrp.nextText();
                        } else if (name.equals("SO_SAO_Y")) {
                            soSaoY = xrp.nextText();
                        } else if (name.equals("TEN_LINH_VUC")) {
                            tenLinhVuc = xrp.nextText();
                        } else if (name.equals("TEN")) {
                            loaiVanBan = xrp.nextText();
                        } else if (name.equals("MA_VB_NB")) {
                            maCongVan = xrp.nextText();
                        } else if (name.equals("TEN_CONG_VAN")) {
                            tenCongVan = xrp.nextText();
                        } else if (name.equals("MA_VB")) {
                            maVanBan = xrp.nextText();
                        } else if (name.equals("SRC_CONG_VAN")) {
                            linkCongVan = xrp.nextText();
                        } else if (name.equals("TO_CHAR_x0028_VBNOIBO_GUI.NGAY_GUI_x002C__x0027_DD_x002F_MM_x002F_YYYY_x0027__x0029_")) {
                            ngayNhan = xrp.nextText();
                        }

                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("VB XML", e.toString());
            Log.e("VB XML", xml_data);
        }
    }

    /**
     * Unlike the other parsers, this one gathers BUT_PHE and NOI_LUU from every text event between
     * their start and end tags, so nested content is joined rather than read with nextText, which
     * would throw on child tags.
     */
    public void parseVBDenXml(String xml_data) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xrp = factory.newPullParser();
            StringReader sr = new StringReader(xml_data);
            xrp.setInput(sr);
            int eventType = -1;
            // Flags mark whether the parser is inside BUT_PHE or NOI_LUU; the buffers start empty
            // and are never reset, so a second such element appends to the earlier text.
            boolean tagButPhe=false, tagNoiLuu=false;
            String textButPhe="", textNoiLuu="";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = xrp.next();
                String name;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = xrp.getName();
                        if (name.equals("TRICH_YEU")) {
                            trichYeu = xrp.nextText();
                        } else if (name.equals("SO_DEN")) {
                            soDen = xrp.nextText();
                        } else if (name.equals("NGAY_DEN")) {
                            ngayNhan = xrp.nextText();
                        } else if (name.equals("SO_HIEU")) {
                            soHieu = xrp.nextText();
                        } else if (name.equals("NGAY_BAN_HANH")) {
                            ngayBanHanh = xrp.nextText();
                        } else if (name.equals("XUAT_XU")) {
                            xuatXu = xrp.nextText();
                        } else if (name.equals("NOI_LUU")) {
                            // Only the flag is set here; the text arrives as later TEXT events and
                            // is copied to noiLuu at the matching end tag.
                            tagNoiLuu=true;
                        } else if (name.equals("NGUOI_KY")) {
                            nguoiKy = xrp.nextText();
                        } else if (name.equals("SO_SAO_Y")) {
                            soSaoY = xrp.nextText();
                        } else if (name.equals("TEN_LINH_VUC")) {
                            tenLinhVuc = xrp.nextText();
                        } else if (name.equals("TEN")) {
                            loaiVanBan = xrp.nextText();
                        } else if (name.equals("NGAY_DUYET")) {
                            ngayDuyet = xrp.nextText();
                        } else if (name.equals("HAN_XU_LY")) {
                            hanXuLy = xrp.nextText();
                        } else if (name.equals("NV_DUYET")) {
                            nguoiDuyet = xrp.nextText();
                        } else if (name.equals("TEN_CAP_DO")) {
                            tenCapDo = xrp.nextText();
                        } else if (name.equals("CONG_VAN")) {
                            linkCongVan = xrp.nextText();
                        } else if (name.equals("TEN_CONG_VAN")) {
                            tenCongVan = xrp.nextText();
                        } else if (name.equals("MA_CONG_VAN")) {
                            maCongVan = xrp.nextText();
                        } else if(name.equals("BUT_PHE")){
                            tagButPhe=true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = xrp.getName();
                        if(name.equals("BUT_PHE")) {
                            tagButPhe=false;
                            // butPhe is assigned only at the end tag, so if no BUT_PHE element
                            // appears it keeps its previous value.
                            butPhe=textButPhe;
                        } else if(name.equals("NOI_LUU"))
                        {
                            tagNoiLuu=false;
                            noiLuu=textNoiLuu;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // The two checks are separate ifs, so text inside both elements at once
                        // goes to both buffers.
                        if(tagButPhe) {
                            // Each text event is trimmed and gets a newline, e.g. events "A" and "
                            // B " yield "A\nB\n"; whitespace-only events between child tags add a
                            // bare newline.
                            textButPhe+=xrp.getText().trim()+"\n";
                        } if(tagNoiLuu)
                        {
                            textNoiLuu+=xrp.getText().trim()+"\n";
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Fields set before the error are kept; a buffered BUT_PHE or NOI_LUU is lost if the
            // error comes before its end tag.
            Log.e("VB XML", e.toString());
            Log.e("VB XML", xml_data);
        }
    }

    /**
     * Trả về một list các văn bản được kiểm soát bỏ vào mảng và trả về
     *
     * @param obj    JSONObject nếu chỉ 1 văn bản hoặc JSONArray nếu nhiều hơn 1
     * @param TYPE_T của văn bản đến, văn bản đi hoặc văn bản nội bộ
     * @return Mảng danh sách văn bản trong json
     * @throws JSONException
     */
    public static List getList(Object obj, int TYPE_T) throws JSONException {
        // Returns a raw List, but every element is a VanBan built by the JSON constructor.
        List<VanBan> arr = new ArrayList<VanBan>();
        JSONArray arr_jsons = new JSONArray();
        if (obj instanceof JSONArray) {
            // it's an array
            arr_jsons = (JSONArray) obj;
        } else if (obj instanceof JSONObject) {
            // A single object is wrapped in a one-element array so the loop below handles both
            // shapes; any other type, including null, gives an empty list.
            arr_jsons.put(obj);
        }

        // size is read once; item order follows the array.
        for (int i = 0, size = arr_jsons.length(); i < size; i++) {
            // A non-object entry makes getJSONObject throw JSONException, which leaves this method
            // with no list returned.
            JSONObject jsonItem = arr_jsons.getJSONObject(i);
            VanBan vanBan = new VanBan(jsonItem, TYPE_T);
            arr.add(vanBan);
        }
        return arr;
    }


}
