package vn.lanleno.vasc.ttdh;

import android.util.Log;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import vn.lanleno.vasc.bean.Attach;

/**
 * Message record built from one JSON row. optString gives "" for missing keys, so fields set by
 * the JSON constructor are never null. Serializable, so a detail screen keeps it in its arguments.
 */
public class TTDH implements Serializable {

	String maThongDiep;
	String maNguoiGui; // Ma Nguoi Gui
	String hoTen; // Ten nguoi gui
	String trangThai; // trang thai
	String ngayGui; // Ngay gui
	String tieuDe; // tieu de
	String noiDung; // noi dung
	String tapTin; // co tap tin dinh kem hay khong?
	String isBold;// 1: nghia la dam; 0: nghia la thuong
	String maDieuHanh; // 1: trao doi thong tin; 2: chi dao dieu hanh; 3: van
						// ban noi bo
	public List listAttachFile = new ArrayList();
	public List listAttachDoc = new ArrayList();

	public TTDH(JSONObject json_data) {
		maThongDiep = json_data.optString("MA_ND_YC");

		maNguoiGui = json_data.optString("MA_NGUOI_GUI"); // Ma Nguoi Gui

		hoTen = json_data.optString("HOTEN"); // Ten nguoi gui

		trangThai = json_data.optString("TRANG_THAI"); // trang thai

		ngayGui = json_data.optString("NGAY_GUI"); // Ngay gui

		tieuDe = json_data.optString("TIEU_DE"); // tieu de

		noiDung = json_data.optString("NOI_DUNG"); // noi dung

		tapTin = json_data.optString("HAVE_FILE"); // co tap tin dinh kem hay
													// khong?

		isBold = json_data.optString("TRANG_THAI_BOLD");// 1: nghia la dam; 0:
														// nghia la thuong

		maDieuHanh = json_data.optString("MA_TD"); // 1: trao doi thong tin; 2:
													// chi dao dieu hanh; 3:
													// van ban noi bo
	}

	public TTDH() {
	}

	/**
	 * Table may arrive as an array or as a single object. A single object becomes a one-item list,
	 * and any other value gives an empty list. Throws if an array element is not an object.
	 */
	public static List getList(Object object) throws JSONException {
		List result = new ArrayList();
		JSONArray jsonArray = new JSONArray();
		if (object instanceof JSONArray)
			jsonArray = (JSONArray) object;
		else if (object instanceof JSONObject) {
			jsonArray.put(object);
		}

		int length = jsonArray.length();
		// Making list
		for (int i = 0; i < length; i++) {
			TTDH item = new TTDH(jsonArray.getJSONObject(i));
			result.add(item);
		}

		return result;

	}

	public String getMaNguoiGui()// Ma Nguoi Gui
	{
		return maNguoiGui;
	}

	public String getTieuDe()// tieu de
	{
		return tieuDe;
	}

	public String getHoTen()// Ten nguoi gui
	{
		return hoTen;
	}

	public String getNgayGui()// Ngay gui
	{
		return ngayGui;
	}

	public String getTapTin()// co tap tin dinh kem hay khong?
	{
		return tapTin;
	}

	public String getMaThongDiep() {
		return maThongDiep;
	}

	public String getTrangThai() {
		return trangThai;
	}

	public String getNoiDung() {
		return noiDung;
	}

	public String getIsBold()// 1: nghia la dam; 0: nghia la thuong
	{
		return isBold;
	}

	public String getMaDieuHanh()// 1: trao doi thong tin; 2: chi dao dieu hanh; 3: van ban noi bo
	{
		return maDieuHanh;
	}

	/**
	 * An empty or non-numeric code makes Integer.valueOf throw, and the catch leaves the "Chưa xác
	 * định" default.
	 */
	public String getTenDieuHanh()// 1: trao doi thong tin; 2: chi dao dieu hanh; 3: van ban noi bo
	{
		String ret = "Chưa xác định";
		try {
			switch (Integer.valueOf(maDieuHanh)) {
			case 1:
				ret = "Trao đổi thông tin";
				break;
			case 2:
				ret = "Chỉ đạo - Điều hành";
				break;
			case 3:
				ret = "Văn bản nội bộ";
				break;
			default:
				ret = "Chưa xác định";
				break;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Same fallback as getTenDieuHanh for any code other than 0, 1 or 2.
	 */
	public String getTenTrangThai()// 0: chua xu ly; 1: da xu ly; 2: da xoa
	{
		String ret = "Chưa xác định";
		try {
			switch (Integer.valueOf(trangThai)) {
			case 0:
				ret = "Chưa xử lý";
				break;
			case 1:
				ret = "Đã xử lý";
				break;
			case 2:
				ret = "Đã xóa";
				break;
			default:
				ret = "Chưa xác định";
				break;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public void setNoiDung(String noidung) {
		noiDung = noidung;
	}

	/**
	 * Both lists are cleared first so a repeated call replaces rather than appends. tieuDe and
	 * noiDung change only if the matching end tag is reached.
	 */
	public void parseXml(String xmlString) {
		listAttachFile.clear();
		listAttachDoc.clear();
		try {
			XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlFactory.newPullParser();

			StringReader stringReader = new StringReader(xmlString);
			parser.setInput(stringReader);
			// Starts at -1 so the loop runs at least once.
			int eventType = -1;
			boolean tagTDE = false;
			boolean tagNoiDung = false;
			String textTDE = "";
			String fileNameStrs[] = {};
			String fileLinkStrs[] = {};
			String docNameStrs[] = {};
			String docLinkStrs[] = {};
			String textNoiDung = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = parser.next();
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String tagName = parser.getName();
					if (tagName.equals("TDE"))
						tagTDE = true;
					else if (tagName.equals("NOIDUNG"))
						tagNoiDung = true;
					else if (tagName.equals("TEN_FILE")) {
						// nextText reads up to the end tag, so these four tags never reach the
						// TEXT or END_TAG cases below.
						fileNameStrs = parser.nextText().trim().split(";");
					} else if (tagName.equals("SRC_FILE")) {
						fileLinkStrs = parser.nextText().trim().split(";");
					} else if (tagName.equals("TEN_LIEN_KET"))
						docNameStrs = parser.nextText().trim().split(";");
					else if (tagName.equals("SRC_LIEN_KET"))
						docLinkStrs = parser.nextText().trim().split(";");
				}

					break;
				case XmlPullParser.END_TAG:
					String tagName = parser.getName();
					if (tagName.equals("TDE")) {
						tagTDE = false;
						tieuDe = textTDE;
					} else if (tagName.equals("NOIDUNG")) {
						tagNoiDung = false;
						noiDung = textNoiDung;
					}
					break;
				case XmlPullParser.TEXT:
					if (tagTDE)
						textTDE += parser.getText().trim() + "\n";
					if (tagNoiDung)
						textNoiDung += parser.getText().trim() + "\n";
					break;
				}
			}
			// cap nhat danh sach ve file dinh kem

			for (int i = 0; i < fileNameStrs.length; i++) {
				Attach item = new Attach();
				item.name = fileNameStrs[i];
				if (i < fileLinkStrs.length)
					item.source = fileLinkStrs[i];
				listAttachFile.add(item);
			}
			// cap nhat danh sach ve van ban lien ket
			for (int i = 0; i < docNameStrs.length; i++) {
				Attach item = new Attach();
				item.name = docNameStrs[i];
				if (i < docLinkStrs.length)
					item.source = docLinkStrs[i];
				listAttachDoc.add(item);
			}
		} catch (Exception e) {
			// The lists stay empty on error, since they are filled only after parsing ends.
			Log.e("TTDH XML", e.toString());
			Log.e("TTDH XML", xmlString);
		}
	}

}
