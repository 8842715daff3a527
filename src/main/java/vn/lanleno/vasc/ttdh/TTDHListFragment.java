/*
 * Shows a searchable list of messages, either received or sent depending on the type read from the
 * arguments. onCreateView wires the filter fields and buttons, then starts three LoadJsonTask
 * requests: one fills the message-kind spinner, one the year spinner, and one the initial list for
 * the current type. Each request reports to a LoadCallBack field that adds to a backing list and
 * notifies its adapter. search builds a query string from the filters and reuses the same list
 * callback, and a tapped row opens a receive or send detail fragment for that TTDH.
 */
package vn.lanleno.vasc.ttdh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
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

import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.TTDHAdapter;
import vn.lanleno.vasc.bean.DonVi;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;

public class TTDHListFragment extends BaseFragment {
	final String TAG = this.getClass().getSimpleName();
	/**
	 * Backing list for adapterThongDiep; holds DonVi entries, with the "all" entry first once
	 * loadThongDiep succeeds.
	 */
	List listThongDiep = new ArrayList();
	/**
	 * Backing list for adapterYear, filled the same way by loadYear.
	 */
	List listYear = new ArrayList();
	/**
	 * Backing list for adapterTTDH; row clicks index into it by position, which works because the
	 * adapter wraps this same list.
	 */
	List listTTDH = new ArrayList();
	TTDHAdapter adapterTTDH;
	Spinner spinnerLoai;
	Spinner spinnerYear;
	EditText txtNguoiGui;
	EditText txtTieuDe;
	EditText txtNoidung;
	TextView txtTuNgay;
	TextView txtDenNgay;
	Button btnFind;
	Button btnReset;
	/**
	 * Its domain and ID go into every request URL built here.
	 */
	User user = User.getInstance();
	/**
	 * RECEIVE is 0, so a missing "type" argument, for which getInt returns 0, shows the received
	 * list.
	 */
	public static final int RECEIVE = 0;
	public static final int SEND = 1;
	ListView listview;
	ArrayAdapter adapterThongDiep;
	ArrayAdapter adapterYear;
	/**
	 * Read in onCreateView from the arguments' "type", which the creating code sets, then used in
	 * search and loadTTDH.
	 */
	public int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_ttdh_list, container,
				false);
		// Arguments must be set before the view is created, or getArguments() returns null and
		// this line throws.
		type = getArguments().getInt("type");

		TextView lablel = (TextView) view.findViewById(R.id.text_menu_title);
		TextView textDateFrom = (TextView) view
				.findViewById(R.id.text_date_from);
		// The sent view relabels the date caption and hides the sender filter, which matches
		// search sending the sender only for received messages.
		if (type == RECEIVE) {
			lablel.setText(getResources().getString(R.string.ttdh_tieude) + " > Đã nhận ");

		} else {
			lablel.setText(getResources().getString(R.string.ttdh_tieude) + " > Đã gửi ");
			textDateFrom.setText(getString(R.string.ttdh_ngaygui));
			view.findViewById(R.id.layout_sender).setVisibility(View.GONE);
		}

		spinnerLoai = (Spinner) view.findViewById(R.id.ttdh_ddLoai);
		// The spinner adapters wrap the lists directly, so the callbacks only add items and call
		// notifyDataSetChanged.
		adapterThongDiep = new ArrayAdapter(getActivity(),
				R.layout.spinner_item, listThongDiep);
		adapterThongDiep
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLoai.setAdapter(adapterThongDiep);

		spinnerYear = (Spinner) view.findViewById(R.id.ttdh_ddNam);
		adapterYear = new ArrayAdapter(getActivity(), R.layout.spinner_item,
				listYear);
		adapterYear
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerYear.setAdapter(adapterYear);

		txtNguoiGui = (EditText) view
				.findViewById(R.id.ttdh_txtNguoiGui);
		txtTieuDe = (EditText) view
				.findViewById(R.id.ttdh_txtTieude);
		txtNoidung = (EditText) view
				.findViewById(R.id.ttdh_txtNoiDung);
		// With TYPE_NULL the two date fields take no keyboard text input; search reads whatever
		// text they hold.
		txtTuNgay = (EditText) view
				.findViewById(R.id.ttdh_txtTuNgay);
		txtTuNgay.setInputType(InputType.TYPE_NULL);
		txtDenNgay = (EditText) view
				.findViewById(R.id.ttdh_txtDenNgay);
		txtDenNgay.setInputType(InputType.TYPE_NULL);
		btnFind = (Button) view
				.findViewById(R.id.ttdh_btnFind);
		btnFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();

			}
		});

		btnReset = (Button) view.findViewById(R.id.ttdh_btnReset);
		// Clears every text filter and moves both spinners back to index 0, the "all" entry once
		// loaded; it does not reload the list.
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtTieuDe.setText("");
				txtTuNgay.setText("");
				txtDenNgay.setText("");
				txtNoidung.setText("");
				txtNguoiGui.setText("");
				spinnerLoai.setSelection(0);
				spinnerYear.setSelection(0);
			}
		});

		adapterTTDH = new TTDHAdapter(getActivity(), listTTDH);
		listview = (ListView) view.findViewById(R.id.ttdh_listreceive);
		listview.setAdapter(adapterTTDH);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				TTDH item = (TTDH) listTTDH.get(position);
				Fragment fragment;
				// The detail screen follows the list type: received items open TTDHReceiveFragment
				// and sent items TTDHSendFragment.
				if (type == RECEIVE) {
					fragment = TTDHReceiveFragment.newInstance(item);
				} else {
					fragment = TTDHSendFragment.newInstance(item);
				}

				MainActivity.addFragment(fragment);

			}

		});

		// lay danh sach loai thong diep
		new LoadJsonTask(getActivity(), loadThongDiep)
				.execute(new String[] { Constant.SERVER_DOMAIN
						+ "listThongDiep.jsp?D=" + user.domain });
		// lay danh sach nam
		new LoadJsonTask(getActivity(), loadYear).execute(new String[] {
				Constant.SERVER_DOMAIN + "list.jsp?D=" + user.domain
						+ "&ltype=nam", });

		// The first load uses the plain list endpoint with only domain and user ID; the filters
		// are only sent by search.
		String link;
		if (type == RECEIVE)
			link = Constant.SERVER_DOMAIN + "listThongDiepNhan.jsp?D="
					+ user.domain + "&uid=" + user.ID;
		else
			link = Constant.SERVER_DOMAIN + "listThongDiepGui.jsp?D="
					+ user.domain + "&uid=" + user.ID;
		// Each of the three requests reports to its own callback, which touches only its own list
		// and adapter.
		new LoadJsonTask(getActivity(), loadTTDH).execute(new String[] { link });
		return view;

	}

	/**
	 * NFD splits each accented letter into a base letter plus combining marks, and the pattern
	 * deletes the marks, so "Trạng" becomes "Trang"; "đ" has no decomposition and stays as it is.
	 */
	public static String removeAccent(String s) {

		String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
		Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		return pattern.matcher(temp).replaceAll("");
	}

	private void search() {
		String param = "D=" + user.domain + "&uid=" + user.ID;
		String tieu_de = txtTieuDe.getText().toString().trim();
		// Only the title loses its accents; content and sender are sent as typed, just
		// URL-encoded.
		tieu_de = removeAccent(tieu_de);
		Log.d("tieu_de_new", tieu_de);
		String noi_dung = txtNoidung.getText().toString().trim();
		// An empty date field sends 01/01/0001 in place of an empty value; the same holds for the
		// end date.
		String tu_ngay = "01/01/0001";
		if (txtTuNgay.getText().toString().trim().length() > 0)
			tu_ngay = txtTuNgay.getText().toString().trim();
		String den_ngay = "01/01/0001";
		if (txtDenNgay.getText().toString().trim().length() > 0)
			den_ngay = txtDenNgay.getText().toString().trim();
		String ten_tap_tin = "";
		// Both spinners are filled by the load callbacks. After a successful load, index 0 is the
		// "all" entry with code "0"; before it, or after a failed load, the search does nothing.
		if (spinnerLoai.getSelectedItem() == null || spinnerYear.getSelectedItem() == null) return;
		// Both spinners hold DonVi items, and code is what the server receives: "0" for the all
		// entry, otherwise MA_TD or MA from the responses.
		DonVi item = (DonVi) spinnerLoai.getSelectedItem();
		String ma_loai_thong_diep = item.code;
		item = (DonVi) spinnerYear.getSelectedItem();
		String nam = item.code;
		String nguoigui = txtNguoiGui.getText().toString().trim();
		if (type == RECEIVE) {

			// Only title, content and sender pass through URLEncoder; dates, type code and year go
			// in as they are. If encoding threw, the += would not run and param would stay at just
			// domain and uid.
			try {
				param += "&tieu_de=" + URLEncoder.encode(tieu_de, "UTF-8")
						+ "&content="
						+ URLEncoder.encode(noi_dung, "UTF-8") + "&from="
						+ tu_ngay + "&to=" + den_ngay + "&file_name="
						+ ten_tap_tin + "&ma_loai_td=" + ma_loai_thong_diep
						+ "&nam=" + nam + "&sender="
						+ URLEncoder.encode(nguoigui, "UTF-8");

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			new LoadJsonTask(getActivity(), loadTTDH)
					.execute(new String[] { Constant.SERVER_DOMAIN
							+ "searchThongDiepNhan.jsp?" + param });

		} else {
			try {
				param += "&tieu_de=" + URLEncoder.encode(tieu_de, "UTF-8")
						+ "&content=" + URLEncoder.encode(noi_dung, "UTF-8")
						+ "&from=" + tu_ngay + "&to=" + den_ngay
						+ "&file_name=" + ten_tap_tin + "&ma_loai_td="
						+ ma_loai_thong_diep + "&nam=" + nam;

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			new LoadJsonTask(getActivity(), loadTTDH)
					.execute(new String[] { Constant.SERVER_DOMAIN
							+ "searchThongDiepGui.jsp?" + param });

		}

	}

	/**
	 * DM_TD.Table may be an array of rows or a single object; both are turned into one JSONArray
	 * before the loop.
	 */
	LoadCallBack loadThongDiep = new LoadCallBack() {
		@Override
		public void success(JSONObject json) {
			JSONArray jsonArray;
			try {
				int length;
				Object table = json.getJSONObject("DM_TD").get("Table");
				jsonArray = new JSONArray();
				if (table instanceof JSONArray)
					jsonArray = (JSONArray) table;
				else if (table instanceof JSONObject) {
					jsonArray.put(table);
				}

				length = jsonArray.length();
				// The "all" entry with code "0" is added ahead of the server rows, so it sits at
				// index 0; if reading DM_TD or Table throws first, nothing is added.
				DonVi item = new DonVi();
				item.code = "0";
				item.name = getString(R.string.all);
				listThongDiep.add(item);
				for (int i = 0; i < length; i++) {
					item = new DonVi();
					item.code = jsonArray.getJSONObject(i).optString("MA_TD");
					item.name = jsonArray.getJSONObject(i).optString("TEN_TD");
					listThongDiep.add(item);

				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			// notifyDataSetChanged runs after the catch, so the spinner refreshes with whatever
			// was added even when parsing stops part way.
			adapterThongDiep.notifyDataSetChanged();

		}
	};

	/**
	 * Same shape as loadThongDiep, but reads DM.Table and the MA and TEN fields.
	 */
	LoadCallBack loadYear = new LoadCallBack() {
		@Override
		public void success(JSONObject json) {
			JSONArray jsonArray;
			try {
				int length;
				Object table = json.getJSONObject("DM").get("Table");
				jsonArray = new JSONArray();
				if (table instanceof JSONArray)
					jsonArray = (JSONArray) table;
				else if (table instanceof JSONObject) {
					jsonArray.put(table);
				}

				length = jsonArray.length();
				// tim kiem tat ca
				DonVi item = new DonVi();
				item.code = "0";
				item.name = getString(R.string.all);

				listYear.add(item);
				for (int i = 0; i < length; i++) {
					item = new DonVi();
					item.code = jsonArray.getJSONObject(i).optString("MA");
					item.name = jsonArray.getJSONObject(i).optString("TEN");
					listYear.add(item);

				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			adapterYear.notifyDataSetChanged();

		}
	};

	/**
	 * The response key follows the type, LIST_TD_NHAN for received and LIST_TD_GUI for sent, for
	 * both the first load and search results.
	 */
	LoadCallBack loadTTDH = new LoadCallBack() {
		@Override
		public void success(JSONObject json) {
			// Clearing before parsing means a response that fails to parse leaves an empty list on
			// screen, not the old results.
			listTTDH.clear();
			JSONObject object;
			try {

				if (type == RECEIVE) {
					object = json.getJSONObject("LIST_TD_NHAN");

				} else {
					object = json.getJSONObject("LIST_TD_GUI");

				}
				Object table = object.get("Table");
				// TTDH.getList accepts either a JSONArray or a single JSONObject for Table, so one
				// result and many results both produce a list.
				listTTDH.addAll(TTDH.getList(table));
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			adapterTTDH.notifyDataSetChanged();

		}
	};

}
