/*
 * Builds a search form for directive records and shows the matches in a list. Pressing the search
 * button reads the time-range spinner and the four text fields, builds a query string for
 * listVBDiDHCD.jsp, and starts a LoadJsonTask whose response goes to loadList. loadList turns each
 * record of the response into a VanBan with parseVBDi and puts it into listData, the list the
 * adapter displays, then refreshes the view. The click handler sets jsonTag before the request
 * starts, and loadList reads the same field to find the response section. Tapping a row opens a
 * detail fragment for that row's record through MainActivity.addFragment.
 */
package vn.lanleno.vasc.cddh;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.VanBanChiDaoTimKiemAdapter;
import vn.lanleno.vasc.bean.Status;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;
import vn.lanleno.vasc.vanban.TheoDoiVBCDDHDiDetailFragment;
import vn.lanleno.vasc.vanban.VanBan;

public class SearchFragment_VB_CDDH extends BaseFragment {
	private TextView title;
	final String TAG = getClass().getSimpleName();
	Spinner spinnerYear, spinnerLinhVuc, spinnerStatus, spinnerLoai;
	ArrayAdapter adapterYear, adapterLinhVuc, adapterLoaiVanBan;
	ArrayAdapter adapterCapDo;
	int dataType;

	Spinner spinnerCapDo;
	List listCapDo = new ArrayList();
	VanBanChiDaoTimKiemAdapter adapterVanBan;
	List listData = new ArrayList();
	private ListView listview;
	/**
	 * Hold the values of the latest search. The click handler sets them again on every press, so
	 * nothing carries over from an earlier search.
	 */
	private String maStatus = "", maTrichYeu = "", maSoHieu = "", maNam = "",
			maLinhVuc = "", maLoai = "", maTuNgay = "", maDenNgay = "",
			maCapDo = "";
	private EditText soHieuEditText, ngayNhanEditText, ngayDenEditText,
	trichYeuEditText;
	private Button btSearch;
	public static final int VB_NB = 0, VB_DI = 1, VB_DEN = 2, VB_CD = 3;
	public int type;

	private String urlSearch;
	/**
	 * Key of the response section that loadList reads. It stays empty until the first search sets
	 * it.
	 */
	String jsonTag = "";
	User user = User.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = inflater
				.inflate(R.layout.fragment_search_vb_cddh, container, false);
		title = (TextView) v.findViewById(R.id.search_Title);
		title.setText("Kết quả");

		// Fields outlive the view, so the list is cleared before filling to keep a rebuilt view at
		// four entries. Each Status pairs a label with the code sent as the date parameter: "-1",
		// "7", "30" or "0".
		listCapDo.clear();
		listCapDo.add(new Status("Tất cả", "-1"));
		listCapDo.add(new Status("7 ngày", "7"));
		listCapDo.add(new Status("30 ngày", "30"));
		listCapDo.add(new Status("Trong nam nay", "0"));

		spinnerCapDo = (Spinner) v.findViewById(R.id.cap_do_index);

		// Init adapter
		adapterCapDo = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, listCapDo);

		// Setup Spinner CapDo
		spinnerCapDo.setAdapter(adapterCapDo);

		ngayDenEditText = (EditText) v.findViewById(R.id.ngay_den_index);
		ngayNhanEditText = (EditText) v.findViewById(R.id.ngay_nhan_index);
		soHieuEditText = (EditText) v.findViewById(R.id.so_hieu_index);
		trichYeuEditText = (EditText) v.findViewById(R.id.trich_yeu_index);
		btSearch = (Button) v.findViewById(R.id.bt_search_result);

		// LIST VIEW
		listview = (ListView) v.findViewById(R.id.listView_result_search);
		// The adapter is built over listData itself, so the callbacks change that list in place
		// and then call notifyDataSetChanged.
		adapterVanBan = new VanBanChiDaoTimKiemAdapter(getActivity(), R.layout.item_them_cddh, listData);
		listview.setAdapter(adapterVanBan);
		adapterVanBan.notifyDataSetChanged();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes listData, the same list the adapter shows, so the row and the
				// record match.
				VanBan item = (VanBan) listData.get(position);
				Bundle data = new Bundle();
				Log.d("maykien:", String.valueOf(item.MA_Y_KIEN));
				// setArguments is called after newInstance, so this bundle holding MA_Y_KIEN as a
				// string is the one the detail fragment receives.
				data.putString("ma_y_kien", String.valueOf(item.MA_Y_KIEN));
				TheoDoiVBCDDHDiDetailFragment fragment = TheoDoiVBCDDHDiDetailFragment.newInstance(item);
				fragment.type = TheoDoiVBCDDHDiDetailFragment.VIEW;
				fragment.setArguments(data);
				MainActivity.addFragment(fragment);
			}
		});

		btSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The selected Status gives the time code. For example, "7 ngày" gives "7", which
				// is sent as date=7.
				Status stt = (Status) spinnerCapDo.getSelectedItem();

				maCapDo = stt.getMa();

				maTrichYeu = trichYeuEditText.getText().toString();
				maSoHieu = soHieuEditText.getText().toString();
				// maNam is fixed to "0" and is not part of the URL.
				maNam = "0";
				maTuNgay = "";
				// Each date field is copied only when it is not empty. An empty field still sends
				// its parameter with no value, as in "&tuNgay=".
				if (ngayDenEditText.getText().toString().length() > 0) {
					maTuNgay = ngayDenEditText.getText().toString();
				}
				maDenNgay = "";
				if (ngayNhanEditText.getText().toString().length() > 0) {
					maDenNgay = ngayNhanEditText.getText().toString();
				}

				String tieu_de = maSoHieu;

				String noi_dung = maTrichYeu;

				String tungay = maTuNgay;
				String denngay = maDenNgay;
				String moc_thoi_gian = maCapDo;

				String urlParams = "";
				try {

					// Only tieuDe and noiDung go through URLEncoder, which turns "a b" into "a+b".
					// Domain, officer id and dates are appended as they are. If encoding threw,
					// urlParams would stay "" and the URL would end at "?".
					urlParams = "D=" + user.domain
							+ "&maDinhDanh=" + user.maDinhDanhCanBo

							+ "&tuNgay=" + tungay
							+"&denNgay="+denngay
							+"&tieuDe="+URLEncoder.encode(tieu_de,"UTF-8")
							+ "&noiDung="+  URLEncoder.encode(noi_dung,"UTF-8")
							+ "&date=" + moc_thoi_gian;

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Set before the task starts, so the callback looks up the section that matches
				// this request.
				jsonTag = "LIST_CHI_DAO_DI";
				dataType = VanBan.LIST_VB_CDDH_Search;

				//Call Service
				urlSearch = Constant.SERVER_DOMAIN + "listVBDiDHCD.jsp?"
						+urlParams;

				Log.i(TAG, urlSearch);
				// Each press starts a new task. Every response that arrives clears listData and
				// fills it again.
				new LoadJsonTask(getActivity(), loadList).execute(urlSearch);

			}
		});

		return v;
	}

	/**
	 * Copies the four fields a search row needs and tags the item as a search result. optString
	 * gives "" and optInt gives 0 when a key is absent.
	 */
	private void parseVBDi(VanBan item, JSONObject jsonItem) {
		item.type = VanBan.LIST_VB_CDDH_Search;
		item.NGAY_CHI_DAO = jsonItem.optString("NGAY_CHI_DAO");
		item.TRANG_THAI_CHI_DAO = jsonItem.optString("TRANG_THAI_CHI_DAO");
		item.MA_Y_KIEN = jsonItem.optInt("MA_Y_KIEN");
		item.TIEU_DE = jsonItem.optString("TIEU_DE");
	}

	/**
	 * Maps a sent internal record, with the sender's name stored in butPhe, and tags it
	 * TYPE_VB_DI.
	 */
	private void parseVBNBGui(VanBan item, JSONObject jsonItem) {
		item.type = VanBan.TYPE_VB_DI;
		item.maVanBan = jsonItem.optString("MA_VB_NB");
		item.maCapDo = jsonItem.optString("MA_CAP_DO");
		item.ngayGui = jsonItem.optString("NGAY_GUI");
		item.soHieu = jsonItem.optString("SO_HIEU");
		item.trichYeu = jsonItem.optString("TRICH_YEU");
		item.butPhe = jsonItem.optString("HO_TEN");
	}

	/**
	 * Maps a received internal record, including its viewed state and status, and tags it
	 * TYPE_VB_NOIBO.
	 */
	private void parseVBNBNhan(VanBan item, JSONObject jsonItem) {
		item.type = VanBan.TYPE_VB_NOIBO;
		item.maVanBan = jsonItem.optString("MA_VB_NB");
		item.maCapDo = jsonItem.optString("MA_CAP_DO");
		item.maCongVan = jsonItem.optString("MA_CONG_VAN");
		item.trangThaiXem = jsonItem.optInt("TRANG_THAI_XEM");
		item.tinhTrang = jsonItem.optString("TINH_TRANG");
		item.ngayGui = jsonItem.optString("NGAY_GUI");
		item.soHieu = jsonItem.optString("SO_HIEU");
		item.trichYeu = jsonItem.optString("TRICH_YEU");
	}

	/**
	 * Maps an incoming record and tags it TYPE_VB_DEN. MA_CONG_VAN fills both maCongVan and
	 * maVanBan.
	 */
	private void parseVBDen(VanBan item, JSONObject jsonItem) {
		item.type = VanBan.TYPE_VB_DEN;
		item.trichYeu = jsonItem.optString("TRICH_YEU");
		item.ngayNhan = jsonItem.optString("NGAY_NHAN");
		item.maCongVan = jsonItem.optString("MA_CONG_VAN");
		item.maVanBan = jsonItem.optString("MA_CONG_VAN");
		item.soDen = jsonItem.optString("SO_DEN");
		item.soHieu = jsonItem.optString("SO_HIEU");
		item.xuLy = jsonItem.optInt("XU_LY");
		item.tinhTrang = jsonItem.optString("TRANG_THAI");
	}

	LoadCallBack loadList = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {
			// Cleared first, so the new search replaces the old rows. If parsing fails, the list
			// ends up empty.
			listData.clear();

			Log.d("test ", json.toString());
			try {
				// The toasts are posted to the main looper, so they show on the UI thread
				// whichever thread calls success.
				Handler mHandler = new Handler(Looper.getMainLooper());
				// An empty string in place of the section means no results. A missing key throws,
				// which the catch below logs.
				if(json.get(jsonTag).equals("")){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getContext(),
									"Không tìm thấy chỉ đạo!!!", Toast.LENGTH_LONG)
									.show();

						}
					});
				}else {

					JSONObject section = json.getJSONObject(jsonTag);
					Log.d("section ", section.toString());
					// "Table" may be an array or a single object. {"Table":{...}} becomes a
					// one-element array, and any other type leaves the array empty, which leads to
					// the not-found toast.
					Object object = section.get("Table");
					JSONArray jsonArray = new JSONArray();
					if (object instanceof JSONArray) {
						jsonArray = (JSONArray) object;
					} else if (object instanceof JSONObject) {
						jsonArray.put(object);
					}
					int length = jsonArray.length();
					if (length>0) {

						for (int i = 0; i < length; i++) {
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							VanBan item = new VanBan();
							Log.d("jsonItem ", jsonItem.toString());
							parseVBDi(item, jsonItem);
							listData.add(item);
						}
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getContext(),
										"Không tìm thấy chỉ đạo!!!", Toast.LENGTH_LONG)
										.show();

							}
						});

					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			// Outside the try, so the list refreshes after being cleared even when parsing failed.
			adapterVanBan.notifyDataSetChanged();
		}
	};

	/**
	 * Parses the "CHI_DAO_DI_CHI_TIET" section into detail items through VanBan.getList and
	 * replaces listData with them.
	 */
	LoadCallBack loadListData = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {
			listData.clear();
			Log.d("test ", json.toString());
			try {
				JSONObject jsonData = json.getJSONObject("CHI_DAO_DI_CHI_TIET");
				listData.addAll(VanBan.getList(jsonData.get("Table"),
						VanBan.LIST_VB_CDDH_Chi_Tiet));
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			adapterVanBan.notifyDataSetChanged();
		}
	};

	/**
	 * Fetches four lists in the background and fills them in onPostExecute, using the same index j
	 * into results, lists and adapters.
	 */
	class LoadSpinner extends AsyncTask<Void, Void, Void> {
		String[] results = new String[4];
		/**
		 * The array copies the adapter fields when the task is constructed, so the adapters must
		 * exist before the task is created.
		 */
		ArrayAdapter[] adapters = { adapterYear, adapterLinhVuc,
				adapterLoaiVanBan, adapterCapDo };
		List[] lists = { listCapDo };

		@Override
		protected void onPreExecute() {
			// Show Progress
			progress = Progress.show(getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {
			// HTTP GET
			results[0] = Util.httpGet(Constant.LIST_YEAR.replace(
					"{MA_DINH_DANH}", user.domain));
			results[1] = Util.httpGet(Constant.LIST_LINH_VUC.replace(
					"{MA_DINH_DANH}", user.domain));
			results[2] = Util.httpGet(Constant.LOAI_VB.replace(
					"{MA_DINH_DANH}", user.domain));
			results[3] = Util.httpGet(Constant.CAP_DO.replace(
					"{MA_DINH_DANH}", user.domain));
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Parse JSON data
			for (int j = 0; j < 4; j++) {
				try {
					// A null or malformed result throws here, and the catch skips that list.
					JSONObject json = new JSONObject(results[j]);
					JSONObject sections = json.getJSONObject("Sections");
					JSONObject section = sections.getJSONObject("DM");
					Object object = section.get("Table");

					JSONArray jsonArray = new JSONArray();
					if (object instanceof JSONArray) {
						jsonArray = (JSONArray) object;
					} else if (object instanceof JSONObject) {
						jsonArray.put(object);
					}
					int length = jsonArray.length();
					{
						// Each list gets an all-items entry with code "0" ahead of the server
						// rows.
						vn.lanleno.vasc.bean.Status item = new vn.lanleno.vasc.bean.Status();
						item.setMa("0");
						item.setTen("Tất cả");
						lists[j].add(item);
					}
					for (int i = 0; i < length; i++) {
						vn.lanleno.vasc.bean.Status item = new vn.lanleno.vasc.bean.Status();
						item.setMa(jsonArray.getJSONObject(i).getString("MA"));
						item.setTen(jsonArray.getJSONObject(i).getString("TEN"));
						lists[j].add(item);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				// Outside the try, so this runs for each index even when parsing failed.
				adapters[j].notifyDataSetChanged();
			}

			progress.dismiss();
		}
	}
}
