/*
 * Lets the user act on one News item in one of four modes taken from the arguments: DUYET,
 * KHONG_DUYET, KIEM_DUYET or CHUYEN. In DUYET and KIEM_DUYET, onCreateView fills the staff spinner
 * directly. In KHONG_DUYET it first loads groups, and selecting a group loads that group's staff;
 * tagCanBo tells loadCanBo which response key to read. The button URL-encodes the note, and in
 * KIEM_DUYET and CHUYEN also the article's title, content, file name and file link, then fills the
 * mode's URL template and sends it with LoadTask. The chuyen, duyet and khongDuyet callbacks check
 * the reply's Sections for OK, then either show a toast and pop back to NewsFragment with a tab
 * index, or show an error.
 */
package vn.lanleno.vasc.news;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.Status;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.common.LoadTask;
import vn.lanleno.vasc.common.SuccessCallBack;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Util;

public class ProcessNewsFragment extends BaseFragment {
	/**
	 * Mode codes. Each one picks the staff list loaded, the URL template and the result callback;
	 * e.g. KIEM_DUYET loads LIST_BAN_BIEN_TAP, sends KIEM_DUYET_TIN_BAI and reports through
	 * chuyen.
	 */
	public static final int DUYET = 0; 
	public static final int KHONG_DUYET = 1;
	public static final int KIEM_DUYET = 2;
	public static final int CHUYEN = 3;
	
	News news;
	int type;
	/**
	 * news and type are kept in the arguments Bundle too, so an instance the system re-creates
	 * reads them back.
	 */
	public static ProcessNewsFragment newInstance(News news, int type) {
		ProcessNewsFragment f = new ProcessNewsFragment();
		f.news = news;
		f.type = type;
		Bundle args = new Bundle();
		args.putSerializable("news", news);
		args.putInt("type", type);
		f.setArguments(args);
		return f;
	}
	
	final String TAG = getClass().getSimpleName();
	ArrayAdapter adapterBoPhan;
	ArrayAdapter adapterCanBo;
	Spinner spinnerBoPhan;
	Spinner spinnerCanBo;
	List listBoPhan = new ArrayList();
	List listCanBo = new ArrayList();
	/**
	 * Response key for the staff request in flight. It is set just before each request and read by
	 * loadCanBo only when the reply comes, so it must be set before any staff request is sent.
	 */
	String tagCanBo = "";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forward_news, container,
				false);
		final String domain = User.getInstance().domain;
		news = (News) getArguments().getSerializable("news");
		type = getArguments().getInt("type");
		
		// spinnerCanBo exists in every mode. In CHUYEN its layout is hidden and nothing fills it, so
		// no item is selected.
		adapterCanBo = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, listCanBo);
		spinnerCanBo = (Spinner) view.findViewById(R.id.spinner2);
		spinnerCanBo.setAdapter(adapterCanBo);
		
		// Only KHONG_DUYET shows the group picker. adapterBoPhan and spinnerBoPhan are created only here,
		// and loadBoPhan depends on them, so that load runs only in this mode.
		if (type == KHONG_DUYET) {
			view.findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			adapterBoPhan = new ArrayAdapter(getActivity(),
					android.R.layout.simple_spinner_dropdown_item, listBoPhan);
			spinnerBoPhan = (Spinner) view.findViewById(R.id.spinner1);
			spinnerBoPhan.setAdapter(adapterBoPhan);
			// Also fires for the setSelection(0) in loadBoPhan, which triggers the first staff
			// load. Each new group reloads spinnerCanBo.
			spinnerBoPhan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Status item = (Status) listBoPhan.get(position);
					tagCanBo = "LIST_CAN_BO_THEO_NHOM_QUYEN";
					// The selected group's ma fills {MA_BO_PHAN}. Each selection starts its own
					// request, and loadCanBo replaces the staff list with whichever reply it
					// handles.
					new LoadJsonTask(getActivity(), loadCanBo).execute(Constant.QLTB_DS_CAN_BO_THEO_BO_PHAN
							.replace("{MA_DINH_DANH}", domain)
							.replace("{MA_BO_PHAN}", item.ma));
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			new LoadJsonTask(getActivity(), loadBoPhan)
			.execute(Constant.QLTB_DS_BO_PHAN.replace("{MA_DINH_DANH}", domain).replace("{TEMP}", "1").replace("{MA_TIN}", news.maTinBai));
		}

		TextView textTitle = (TextView) view.findViewById(R.id.text_title);
		TextView textView2 = (TextView) view.findViewById(R.id.text2);
		// DUYET and KIEM_DUYET load their staff list at once, each with its own key. KHONG_DUYET
		// waits for a group to be selected, and CHUYEN loads none.
		if (type == DUYET) {
			textView2.setText(getString(R.string.select_post_person));
			textTitle.setText(getString(R.string.forward_post_person));
			tagCanBo = "LIST_CAN_BO_DANG_TIN";
			new LoadJsonTask(getActivity(), loadCanBo)
			.execute(Constant.QLTB_DS_CAN_BO_DANG_TIN.replace("{MA_DINH_DANH}", domain).replace("{MA_TIN}", news.maTinBai));
		} else if (type == KIEM_DUYET) {
			textView2.setText(getString(R.string.ban_bien_tap));
			textTitle.setText(getString(R.string.chuyen_bien_tap));
			tagCanBo = "LIST_BAN_BIEN_TAP";
			new LoadJsonTask(getActivity(), loadCanBo)
			.execute(Constant.QLTB_DS_BAN_BIEN_TAP.replace("{MA_DINH_DANH}", domain).replace("{MA_TIN}", news.maTinBai));
		} else if (type == CHUYEN) {
			textTitle.setText(getString(R.string.chuyen_kiem_duyet));
			view.findViewById(R.id.layout2).setVisibility(View.GONE);
		}

		final EditText editText = (EditText) view.findViewById(R.id.edittext);
		final Button button = (Button) view.findViewById(R.id.btn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The note is trimmed, then URL-encoded so it can sit inside the query; e.g. "two
				// words" becomes "two+words". UTF-8 is a charset every Java platform supports, so
				// the empty catch does not run in practice.
				String note = editText.getText().toString().trim();
				try {
					note = URLEncoder.encode(note, "UTF-8");
				} catch (Exception e) {}
				
				// Null when spinnerCanBo has no items, as in CHUYEN. An empty staff code is then
				// substituted.
				Status itemCanBo = (Status) spinnerCanBo.getSelectedItem();
				String maCanBo = "";
				if (itemCanBo != null)
					maCanBo = itemCanBo.ma;
				
				// Each branch fills a different template. DUYET, KHONG_DUYET and KIEM_DUYET send
				// the chosen staff code as {USER_ID}, while the CHUYEN branch makes no {USER_ID}
				// replacement.
				if (type == DUYET) {
					String URL = Constant.DUYET_TIN_BAI
							.replace("{DOMAIN}", domain)
							.replace("{TIN_ID}", news.maTinBai)
							.replace("{GHI_CHU}", note)
							.replace("{USER_ID}", maCanBo);
					new LoadTask(getActivity(), duyet).execute(URL);
				}
				else if (type == KHONG_DUYET) {
					String URL = Constant.KHONG_DUYET_TIN_BAI
							.replace("{DOMAIN}", domain)
							.replace("{TIN_ID}", news.maTinBai)
							.replace("{GHI_CHU}", note)
							.replace("{USER_ID}", maCanBo);
					new LoadTask(getActivity(), khongDuyet).execute(URL);
				}
				else if (type == KIEM_DUYET) {
					// The article's text fields are encoded one by one, for the same reason as the
					// note, before being placed in the URL.
					String tieuDe = news.tieuDe;
					try {
						tieuDe = URLEncoder.encode(tieuDe, "UTF-8");
					} catch (Exception e) {}
					
					String tenFile = news.tenFile;
					try {
						tenFile = URLEncoder.encode(tenFile, "UTF-8");
					} catch (Exception e) {}
					
					String linkFile = news.linkFile;
					try {
						linkFile = URLEncoder.encode(linkFile, "UTF-8");
					} catch (Exception e) {}
					
					String noiDung = news.noiDung;
					try {
						noiDung = URLEncoder.encode(noiDung, "UTF-8");
					} catch (Exception e) {}
					
					String URL = Constant.KIEM_DUYET_TIN_BAI
							.replace("{DOMAIN}", domain)
							.replace("{TIN_ID}", news.maTinBai)
							.replace("{GHI_CHU}", note)
							.replace("{USER_ID}", maCanBo)
							.replace("{TIEU_DE}", tieuDe)
							.replace("{NOI_DUNG}", noiDung)
							.replace("{TEN_FILE}", tenFile)
							.replace("{LINK_FILE}", linkFile); 
					// Shares the chuyen callback with CHUYEN, so both show the same success
					// message and return to the news screen.
					new LoadTask(getActivity(), chuyen).execute(URL);	
				}
				else if (type == CHUYEN) {
					String tieuDe = news.tieuDe;
					try {
						tieuDe = URLEncoder.encode(tieuDe, "UTF-8");
					} catch (Exception e) {}
					
					String tenFile = news.tenFile;
					try {
						tenFile = URLEncoder.encode(tenFile, "UTF-8");
					} catch (Exception e) {}
					
					String linkFile = news.linkFile;
					try {
						linkFile = URLEncoder.encode(linkFile, "UTF-8");
					} catch (Exception e) {}
					
					String noiDung = news.noiDung;
					try {
						noiDung = URLEncoder.encode(noiDung, "UTF-8");
					} catch (Exception e) {}
					
					// Uses the same fields as KIEM_DUYET minus the staff code, since this mode has
					// no staff selection.
					String URL = Constant.CHUYEN_TIN_BAI_KIEM_DUYET
							.replace("{DOMAIN}", domain)
							.replace("{TIN_ID}", news.maTinBai)
							.replace("{GHI_CHU}", note)
							.replace("{TIEU_DE}", tieuDe)
							.replace("{NOI_DUNG}", noiDung)
							.replace("{TEN_FILE}", tenFile)
							.replace("{LINK_FILE}", linkFile); 
					new LoadTask(getActivity(), chuyen).execute(URL);	
				}
			}
		});

		return view;
	}
	
	/**
	 * Parses {SELECT_DM_BO_PHAN: {Table: rows}} the same way as loadCanBo, so a single object
	 * becomes one row. Each row becomes a Status with TEN_NHOM_QUYEN as ten and MA_NHOM_QUYEN as
	 * ma.
	 */
	LoadCallBack loadBoPhan = new LoadCallBack() {
		public void success(JSONObject json) {
			try {
				// listBoPhan is not cleared first, so each response appends to it.
				Object object = json.getJSONObject("SELECT_DM_BO_PHAN").get("Table");
				JSONArray jsonArray = new JSONArray();

				if (object instanceof JSONArray)
					jsonArray = (JSONArray) object;
				else if (object instanceof JSONObject) {
					jsonArray.put(object);
				}

				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject json_data = jsonArray.getJSONObject(i);
					Status item = new Status();
					item.ten = json_data.optString("TEN_NHOM_QUYEN");
					item.ma = json_data.optString("MA_NHOM_QUYEN");

					listBoPhan.add(item);
				}

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			adapterBoPhan.notifyDataSetChanged();
			// With no groups, nothing is selected, so no staff request follows and the staff
			// spinner stays empty.
			if (!listBoPhan.isEmpty())
				spinnerBoPhan.setSelection(0);
		}
	};
	
	/**
	 * Clears listCanBo first, so a reply for a newly chosen group replaces the previous staff.
	 * Rows come from the key held in tagCanBo, as an array or a single object, and each becomes a
	 * Status whose ma is later sent as {USER_ID}. If the key is missing, the list stays empty and
	 * the adapter is still notified.
	 */
	LoadCallBack loadCanBo = new LoadCallBack() {
		public void success(JSONObject json) {
			listCanBo.clear();
			try {
				Object object = json.getJSONObject(tagCanBo).get("Table");
				JSONArray jsonArray = new JSONArray();

				if (object instanceof JSONArray)
					jsonArray = (JSONArray) object;
				else if (object instanceof JSONObject) {
					jsonArray.put(object);
				}

				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject json_data = jsonArray.getJSONObject(i);
					Status item = new Status();
					item.ten = json_data.optString("HO_TEN");
					item.ma = json_data.optString("MA_CAN_BO");

					listCanBo.add(item);
				}

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			adapterCanBo.notifyDataSetChanged();
		}
	};
	
	SuccessCallBack chuyen = new SuccessCallBack() {
		public void success(String string) {
			try {
				// optString gives an empty string when Sections is absent, so only a trimmed,
				// case-insensitive OK counts. For example, {"Sections":" ok "} succeeds,
				// {"Sections":"FAIL"} shows send_error, and a reply that is not JSON throws and
				// shows the generic error.
				String result = new JSONObject(string).optString("Sections").trim();
				if ("OK".equalsIgnoreCase(result)) {
					Toast.makeText(getActivity(), R.string.send_success, Toast.LENGTH_LONG).show();
					// Back to the tab of the article's next state: chờ duyệt after KIEM_DUYET, chờ
					// kiểm duyệt after CHUYEN.
					MainActivity.popToFragment(NewsFragment.class, type == KIEM_DUYET ? 2 : 1);
				} else
					Util.showMessage(getActivity(), R.string.send_error);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Util.showMessage(getActivity(), R.string.error);
			}
		}
	};
	
	SuccessCallBack duyet = new SuccessCallBack() {
		public void success(String string) {
			try {
				String result = new JSONObject(string).optString("Sections").trim();
				if ("OK".equalsIgnoreCase(result)) {
					Toast.makeText(getActivity(), R.string.approve_success, Toast.LENGTH_LONG).show();
					// After DUYET succeeds, returns to NewsFragment with index 2.
					MainActivity.popToFragment(NewsFragment.class, 2);
				} else
					Util.showMessage(getActivity(), R.string.approve_error);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Util.showMessage(getActivity(), R.string.error);
			}
		}
	};

	SuccessCallBack khongDuyet = new SuccessCallBack() {
		public void success(String string) {
			try {
				String result = new JSONObject(string).optString("Sections").trim();
				if ("OK".equalsIgnoreCase(result)) {
					Toast.makeText(getActivity(), R.string.no_approve_success, Toast.LENGTH_LONG).show();
					// After KHONG_DUYET succeeds, returns to NewsFragment with index 1.
					MainActivity.popToFragment(NewsFragment.class, 1);
				} else
					Util.showMessage(getActivity(), R.string.no_approve_error);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Util.showMessage(getActivity(), R.string.error);
			}
		}
	};
}
