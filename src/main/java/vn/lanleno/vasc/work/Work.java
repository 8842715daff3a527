/*
 * Fills a work item's string fields from an XML document by walking it with a pull parser and
 * copying the text of each recognised element into the matching field. Elements are matched by
 * name at any depth, and elements that are not recognised are stepped through. If parsing fails,
 * the walk stops, the fields already filled keep their values, and the error is logged together
 * with the input.
 */
package vn.lanleno.vasc.work;

import android.util.Log;

import java.io.Serializable;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds one work item read from XML by parseXml. Every field stays null until an element with the
 * matching name is read, and values are kept as raw text with no conversion. Serializable, so the
 * detail and assign screens keep it in their arguments.
 */
public class Work implements Serializable {
    public String maCongViec;
    public String maCongViecCha;
    public String tenCongViec;
    public String tenCongViecCha;
    public String maLoaiCongViec;
    public String tieuDe;
    public String noiDung;
    public String nguoiTao;
    public String tenNguoiTao;
    public String ngayTao;
    public String ngayDong;
    public String hanXuLy;
    public String tenFile;
    public String srcFile;
    public String tenLienKet;
    public String srcLienKet;
    public String mucDoQuanTrong;
    public String trangThaiXuLy;
    public String tyLeHoanThanh;
    public String tyLeHoanThanh2;
    public String haveFile;

    /**
     * Fields are only ever assigned, never reset, so calling this again on the same object keeps
     * values from the earlier document for any element the new document lacks.
     */
    public void  parseXml(String xml) {

        try {
            XmlPullParserFactory pullParserFactory = null;

            pullParserFactory = XmlPullParserFactory.newInstance();

            XmlPullParser parser = pullParserFactory.newPullParser();
            StringReader reader = new StringReader(xml);
            parser.setInput(reader);
            // -1 matches no parser event, so the check at the top of the loop lets the first pass
            // through. After that, event holds the previous event, and the loop ends only after
            // next() has returned END_DOCUMENT.
            int event = -1;
//start_tag = 2 end_tag = 3
            while(true){
                if(event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                event = parser.next();
                String tag = null;
                switch (event) {
                    case XmlPullParser.START_TAG:

                        // Matching uses the element name alone. Unlisted elements are stepped
                        // into, so a recognised element nested inside them is still read. A name
                        // that occurs twice keeps the text of its last occurrence.
                        tag = parser.getName();
                        // nextText returns the element's text and leaves the parser on its
                        // END_TAG, so the next call to next() moves past this element. An empty
                        // element such as <TIEU_DE/> gives "" rather than null. A recognised
                        // element that holds child elements makes nextText throw, which ends the
                        // parse through the catch below.
                        if (tag.equals("MA_CONG_VIEC")) {
                            this.maCongViec = parser.nextText();
                        } else if(tag.equals("TIEU_DE")){
                            this.tieuDe = parser.nextText();
                        }else if (tag.equals("NOI_DUNG")) {
                            this.noiDung = parser.nextText();
                        }else if(tag.equals("NGUOI_TAO")){
                            this.nguoiTao = parser.nextText();
                        }else if(tag.equals("NGAY_TAO")) {
                            this.ngayTao = parser.nextText();
                        } else if(tag.equals("NGAY_DONG")) {
                            this.ngayDong = parser.nextText();
                        }  else if(tag.equals("HAN_XU_LY")) {
                            this.hanXuLy = parser.nextText();
                        }else if(tag.equals("TEN_FILE")) {
                            this.tenFile = parser.nextText();
                        }else if(tag.equals("SRC_FILE")) {
                            this.srcFile = parser.nextText();
                        }else if(tag.equals("TEN_LIEN_KET")) {
                            this.tenLienKet = parser.nextText();
                        }else if(tag.equals("SRC_LIEN_KET")) {
                            this.srcLienKet = parser.nextText();
                        }else if(tag.equals("MUC_DO_QUAN_TRONG")) {
                            this.mucDoQuanTrong = parser.nextText();
                        }else if(tag.equals("TRANG_THAI_XU_LY")) {
                            this.trangThaiXuLy = parser.nextText();
                        }else if(tag.equals("MALOAI_CONGVIEC")) {
                            this.maLoaiCongViec = parser.nextText();
                        }else if(tag.equals("TY_LE_HOAN_THANH")) {
                            this.tyLeHoanThanh = parser.nextText();
                        }else if(tag.equals("TY_LE_HOAN_THANH2")) {
                            this.tyLeHoanThanh2 = parser.nextText();
                        }else if(tag.equals("MA_CONG_VIEC_CHA")) {
                            this.maCongViecCha = parser.nextText();
                        }else if(tag.equals("TEN_CONG_VIEC")) {
                            this.tenCongViec = parser.nextText();
                        } else if(tag.equals("TEN_CONG_VIEC_CHA")) {
                            this.tenCongViecCha = parser.nextText();
                        }else if(tag.equals("TEN_CONG_VIEC")) {
                            this.tenCongViec= parser.nextText();
                        }else if(tag.equals("HO_TEN")) {
                            this.tenNguoiTao = parser.nextText();
                        }else if(tag.equals("HAVE_FILE")) {
                            this.haveFile = parser.nextText();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
            }

        } catch (Exception ex) {
            // Any parse failure lands here. Fields assigned before the failure keep their values,
            // and both the error and the whole input are logged.
            Log.e("WORK XML", ex.toString());
            Log.e("WORK XML", xml);
        }
    }
}
