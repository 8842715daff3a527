/*
 * Shows one category of news items as a pull-to-refresh list, the category being an int type read
 * from the arguments. onCreateView maps type to a response key (jsonTag) and a URL template whose
 * {MA_DINH_DANH} is replaced by the user's domain, then starts the first LoadJsonTask. The initial
 * load, each swipe refresh and each onVisible call all go through the same loadListData callback,
 * which refills the data list the adapter shows. Tapping a row opens NewsDetailFragment with that
 * News and the same type.
 */
package vn.lanleno.vasc.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;

public class NewsPagerFragment extends BaseFragment {
	/**
	 * Type codes 0 to 13 accepted by newInstance. Each has its own case in the switch in
	 * onCreateView, and the code is also handed to NewsDetailFragment when a row is tapped.
	 */
	public static final int TIN_CHO_SUA = 0;
	public static final int TIN_CHO_DUYET = 1;
	public static final int TIN_CHO_DANG = 2;
	public static final int TIN_DA_DANG = 3;
	public static final int TIN_DA_HUY = 4;
	
	public static final int TIN_CHO_DANG_USER_DANG_TIN = 5;
	public static final int TIN_DA_DANG_USER_DANG_TIN = 6;
	public static final int TIN_DA_HUY_USER_DANG_TIN = 7;

	public static final int TIN_CHO_DANG_USER_THU_KY = 8;
	public static final int TIN_DA_DANG_USER_THU_KY = 9;
	public static final int TIN_DA_HUY_USER_THU_KY = 10;
	public static final int TIN_CHO_CHUYEN_USER_THU_KY = 11;
	public static final int TIN_CHO_KIEM_DUYET_USER_THU_KY = 12;
	public static final int TIN_CHO_DUYET_USER_THU_KY = 13;
	
	private int type;
	
	/**
	 * type is kept in the arguments Bundle too, so an instance the system re-creates reads it back.
	 */
	public static NewsPagerFragment newInstance(int type) {
		NewsPagerFragment fragment = new NewsPagerFragment();
		fragment.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	final String TAG = getClass().getSimpleName();
	/**
	 * The adapter is built on this very list, and loadListData clears and refills it in place
	 * before notifying. Assigning a new list here would leave the adapter showing the old one.
	 */
	List data = new ArrayList();
	NewsAdapter adapter;
	
	/**
	 * Key of the response object whose Table holds the rows, e.g. LIST_TIN_BAI_DA_DANG for
	 * TIN_DA_DANG. It is set with link in onCreateView and read by loadListData when each reply
	 * arrives.
	 */
	String jsonTag;
	String link;
	SwipeRefreshLayout swipeRefreshLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		String domain = User.getInstance().domain;
		type = getArguments().getInt("type");
		
		View v = inflater.inflate(R.layout.fragment_pager_listview, container,
				false);
		ListView listView = (ListView) v.findViewById(R.id.listview);
		adapter = new NewsAdapter(getActivity(), R.layout.item_news, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes data directly because the adapter was built on the same list.
				News item = (News) data.get(position);
				MainActivity.addFragment(NewsDetailFragment.newInstance(item,type));
			}
		});
		
		// Each case pairs a response key with a URL template and substitutes the domain. A type
		// outside 0 to 13 matches no case, so jsonTag and link keep their previous values.
		switch (type) {
		case TIN_CHO_SUA:
			jsonTag = "LIST_TIN_BAI_CHO_SUA";
			link = Constant.QLTB_LIST_CHO_CHINHSUA.replace("{MA_DINH_DANH}",
					domain);
			break;
		case TIN_CHO_DUYET:
			jsonTag = "LIST_TIN_BAI_CHO_DUYET";
			link = Constant.QLTB_LIST_CHO_DUYET.replace("{MA_DINH_DANH}",
					domain);
			break;
		case TIN_CHO_DANG:
			jsonTag = "LIST_TIN_BAI_CHO_DANG";
			link = Constant.QLTB_LIST_CHO_DANG.replace("{MA_DINH_DANH}",
					domain);
			break;
		case TIN_DA_DANG:
			jsonTag = "LIST_TIN_BAI_DA_DANG";
			link = Constant.QLTB_LIST_DA_DANG.replace("{MA_DINH_DANH}",
					domain);;
			break;
		case TIN_DA_HUY:
			jsonTag = "LIST_TIN_BAI_DA_HUY";
			link = Constant.QLTB_LIST_DA_HUY.replace("{MA_DINH_DANH}",
					domain);;
			break;
			
		case TIN_CHO_DANG_USER_DANG_TIN:
			jsonTag = "LIST_TINBAI_DANGTIN_CHO_DANG";
			link = Constant.QLTB_LIST_CHO_DANG_USER_DANG_TIN.replace("{MA_DINH_DANH}",
					domain);
			break;
		case TIN_DA_DANG_USER_DANG_TIN:
			jsonTag = "LIST_TINBAI_DANGTIN_DA_DANG";
			link = Constant.QLTB_LIST_DA_DANG_USER_DANG_TIN.replace("{MA_DINH_DANH}",
					domain);;
			break;
		case TIN_DA_HUY_USER_DANG_TIN:
			jsonTag = "LIST_TINBAI_DANGTIN_DA_HUY";
			link = Constant.QLTB_LIST_DA_HUY_USER_DANG_TIN.replace("{MA_DINH_DANH}",
					domain);;
			break;
			
		case TIN_CHO_DANG_USER_THU_KY:
			jsonTag = "LIST_TINBAI_THUKY_CHO_DANG";
			link = Constant.QLTB_LIST_CHO_DANG_USER_THU_KY.replace("{MA_DINH_DANH}",
					domain);
			break;
		case TIN_DA_DANG_USER_THU_KY:
			jsonTag = "LIST_TINBAI_THUKY_DA_DANG";
			link = Constant.QLTB_LIST_DA_DANG_USER_THU_KY.replace("{MA_DINH_DANH}",
					domain);
			break;
		case TIN_DA_HUY_USER_THU_KY:
			jsonTag = "LIST_TINBAI_THUKY_DA_HUY";
			link = Constant.QLTB_LIST_DA_HUY_USER_THU_KY.replace("{MA_DINH_DANH}",
					domain);
			break;	
		case TIN_CHO_CHUYEN_USER_THU_KY:
			jsonTag = "LIST_TINBAI_THUKY_CHO_CHUYEN";
			link = Constant.QLTB_LIST_CHO_CHUYEN_USER_THU_KY.replace("{MA_DINH_DANH}",
					domain);
			break;
		case TIN_CHO_KIEM_DUYET_USER_THU_KY:
			jsonTag = "LIST_TINBAI_CHO_KIEM_DUYET";
			link = Constant.QLTB_LIST_CHO_KIEM_DUYET_USER_THU_KY.replace("{MA_DINH_DANH}",
					domain);
			break;	
		case TIN_CHO_DUYET_USER_THU_KY:
			jsonTag = "LIST_TINBAI_THUKY_CHO_DUYET";
			link = Constant.QLTB_LIST_CHO_DUYET_USER_THU_KY.replace("{MA_DINH_DANH}",
					domain);
			break;	
		default:
			break;
		}
		
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				// Starts a new task on each pull. The spinner is switched off in loadListData once
				// the reply is handled.
				new LoadJsonTask(getActivity(), loadListData).execute(link);
			}
		});
		
		Log.i(TAG, link);
		// First load, which relies on link having been set by the switch above.
		new LoadJsonTask(getActivity(), loadListData).execute(link);
		return v;
	}

	
	/**
	 * Expects a reply shaped {jsonTag: {Table: rows}}, where rows is an array or, for a single
	 * row, one object that is wrapped into an array of length 1. data is cleared first so that a
	 * reload replaces the rows rather than appending to them. If the key is missing or Table has
	 * neither shape, the list ends empty, yet the adapter is still notified and the spinner
	 * stopped.
	 */
	LoadCallBack loadListData = new LoadCallBack() {
		public void success(JSONObject json) {
			data.clear();
			try {
				Object object = json.getJSONObject(jsonTag).get("Table");
				JSONArray jsonArray = new JSONArray();
				if (object instanceof JSONArray)
					jsonArray = (JSONArray) object;
				else if (object instanceof JSONObject) {
					jsonArray.put(object);
				}

				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject json_data = jsonArray.getJSONObject(i);
					News item = new News();
					// optString gives an empty string for absent keys, so a missing column does
					// not abort the row.
					item.maTinBai = json_data.optString("MA_TIN_BAI");
					item.tieuDe = json_data.optString("TIEU_DE");
					item.trangThai = json_data.optString("TRANG_THAI");
					item.ngayTao = json_data.optString("NGAY_TAO");
					item.ngayChuyen = json_data.optString("NGAY_CHUYEN");
					item.ngayDuyet = json_data.optString("NGAY_DUYET");
					item.ngayDang = json_data.optString("NGAY_DANG");
					item.ngaySua = json_data.optString("NGAY_SUA");
					item.ngayHuy = json_data.optString("NGAY_HUY");

					data.add(item);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			
			// These run after the catch, so they also run on failure and the refresh indicator
			// does not stay on after a reply.
			adapter.notifyDataSetChanged();
			swipeRefreshLayout.setRefreshing(false);
		}
	};

	@Override
	public void onVisible() {
		Log.i(TAG, "visible reload data");
		// Reloads on each onVisible call, reusing the link chosen in onCreateView.
		new LoadJsonTask(getActivity(), loadListData).execute(link);
	}
}
