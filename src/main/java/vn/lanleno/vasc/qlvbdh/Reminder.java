/*
 * Holds a set of string counters read from one JSON object. The fields stay null until parseJson
 * copies a key into each one with optString. For a missing key, optString gives "" for most fields
 * and "0" for the four TINBAI fields. The empty constructor means callers must call parseJson
 * before reading any field.
 */
package vn.lanleno.vasc.qlvbdh;

import android.util.Log;

import org.json.JSONObject;

public class Reminder
{
	/**
	 * These fields are public and are read directly. They are null until parseJson runs.
	 */
	public String vbNoiBoChoPH;
	public String thuMoiChoChuyen;
	public String tinBaiChoChuyen;
	public String thuMoiChuaXem;
	public String tinBaiChoSua;
	public String tinBaiChoDuyet;
	public String tinBaiChoDang;
	public String cvTheoDoi;
	public String vbDenChuaXem;
	public String vbDenChuaXuLy;
	public String vbDenChoXuLy;
	public String vbDenDangXuLy;
	public String vbDenChoDuyet;
	public String vbDenChuaLuu;
	public String vbDenChuaChuyen;
	public String vbDiChoXuLy;
	public String vbDiChoDuyet;
	public String vbDiChoPhatHanh;
	public String vbDiDaPhatHanhCB;
	public String vbDiDaPhatHanhVT;
	public String congViecMoiTao;
	public String thongDiepMoi;
	public String vbNoiBoMoi;
	public String vbNoiBoChoXuLy;
	public Reminder(){}
	public void parseJson(JSONObject json)
	{			
			try
			{
				// optString does not throw on a missing key. It stores "" instead, so an absent
				// count is an empty string, not "0".
				vbNoiBoChoPH = json.optString("VBNB_CHO_PHAT_HANH");
				cvTheoDoi = json.optString("CONG_VIEC_DANG_THEO_DOI");
				vbDenChuaXem = json.optString("DEN_CHUA_XEM");
				vbDenChuaXuLy = json.optString("DEN_CHUA_XU_LY");
				vbDenDangXuLy = json.optString("DEN_DANG_XU_LY");
				vbDenChoDuyet = json.optString("DEN_CHO_DUYET");
				vbDenChuaLuu = json.optString("DEN_CHUA_LUU");
				vbDiChoXuLy = json.optString("DI_CHO_XU_LY");
				vbDiChoDuyet = json.optString("DI_CHO_DUYET");
				vbDiChoPhatHanh = json.optString("DI_CHO_PHAT_HANH");
				vbDiDaPhatHanhCB = json.optString("DI_DA_PHAT_HANH_CB");
				vbDiDaPhatHanhVT = json.optString("DI_DA_PHAT_HANH_VT");
				congViecMoiTao = json.optString("CONG_VIEC_MOI_TAO");
				thongDiepMoi = json.optString("THONG_DIEP_MOI");
				vbDenChuaChuyen = json.optString("DEN_CHUA_CHUYEN");
				vbNoiBoMoi = json.optString("VAN_BAN_NOI_BO_MOI");
				vbDenChoXuLy = json.optString("DEN_CHO_XU_LY");
				vbNoiBoChoXuLy = json.optString("VBNB_CHO_XU_LY");
				thuMoiChuaXem = json.optString("THUMOI_CHUAXEM");
				thuMoiChoChuyen = json.optString("THUMOI_CHOCHUYEN");
				// Only these four keys default to "0". An object without TINBAI_CHODUYET gives
				// tinBaiChoDuyet "0", while an object without DEN_CHUA_XEM gives vbDenChuaXem "".
				tinBaiChoDuyet = json.optString("TINBAI_CHODUYET", "0");
				tinBaiChoSua = json.optString("TINBAI_CHOSUA", "0");
				tinBaiChoChuyen = json.optString("TINBAI_CHOCHUYEN", "0");
				tinBaiChoDang = json.optString("TINBAI_CHODANG", "0");
			}
			catch (Exception e)
			{
				// A null json throws NullPointerException on the first optString and is only
				// logged here, so every field keeps its previous value.
				Log.e("Reminder", ""+e.toString());
			}
	}
}
