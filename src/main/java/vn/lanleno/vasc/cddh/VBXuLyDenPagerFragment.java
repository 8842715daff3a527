/*
 * Shows one tab of incoming directives, filtered by processing state. The type from the arguments
 * picks a status value of 1, 2 or 3, which goes into the Constant.VB_XuLy_DEN URL template
 * together with the domain and the officer id. The fragment loads that URL when its view is
 * created and again on each swipe-to-refresh. Both loads go to loadListData, which reads the
 * jsonTag section's "Table", converts each element with VanBan.getList and refills data, the list
 * behind the adapter. It then clears the refresh indicator.
 */
package vn.lanleno.vasc.cddh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.VanbanCDDHDenAdapter_loc;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.vanban.VanBan;

public class VBXuLyDenPagerFragment extends BaseFragment {
	/**
	 * Each constant maps to a trangThai value one higher: 0 to "1", 1 to "2", 2 to "3".
	 */
	public static final int VB_DEN_CHUA_XL = 0, VB_DEN_DANG_XL = 1,
			VB_DEN_DA_XL = 2;
	final String TAG = getClass().getSimpleName();
	/**
	 * link is built once in onCreateView and reused by every refresh.
	 */
	String link,jsonTag;
	/**
	 * test copies link only for VB_DEN_CHUA_XL.
	 */
	String test;
	int dataType;
	List data = new ArrayList();
	VanbanCDDHDenAdapter_loc adapter;
	User user = User.getInstance();
	SwipeRefreshLayout swipeRefreshLayout;
	private int type;
	/**
	 * The type must be one of the three constants. The switch has no default, so any other value
	 * leaves link unset. It travels in the arguments, so a tab the system recreates keeps it.
	 */
	public static VBXuLyDenPagerFragment newInstance(int type) {
		VBXuLyDenPagerFragment fragment = new VBXuLyDenPagerFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		String ma_user = user.ID;
		String maDinhDanh = user.domain;
		String maUser = user.ID;
		String maDDcanBo = user.maDinhDanhCanBo;
		// The fragment must come from newInstance, because a fragment without arguments has no
		// bundle to read here.
		type = getArguments().getInt("type");

		View v = inflater.inflate(R.layout.fragment_pager_listview, container,
				false);
		ListView listView = (ListView) v.findViewById(R.id.listview);

		// The adapter also receives type, so it knows which tab it is drawing.
		adapter = new VanbanCDDHDenAdapter_loc(getActivity(),
				R.layout.item_van_ban, data, type);
		listView.setAdapter(adapter);

		// Init link
		switch (type) {
            case VB_DEN_CHUA_XL:
                // The placeholders are filled in turn: {DOMAIN} with user.domain, {MA_DINH_DANH}
                // with maDinhDanhCanBo, and {trangThai} with the status. All three cases set the
                // same dataType and jsonTag and differ only in the status.
                link = Constant.VB_XuLy_DEN
                        .replace("{DOMAIN}", maDinhDanh)
                        .replace(
                                "{MA_DINH_DANH}",
                                maDDcanBo)
                        .replace("{trangThai}", "1");
                test = link;
                dataType = VanBan.TYPE_VB_XyLy_DEN;
                jsonTag = "LIST_CDDH_DEN";
                Log.i("link VB_DEN_CHUA_XL", link);
                break;
            case VB_DEN_DANG_XL:
                link = Constant.VB_XuLy_DEN
                        .replace("{DOMAIN}", maDinhDanh)
                        .replace(
                                "{MA_DINH_DANH}",
                                maDDcanBo)
                        .replace("{trangThai}", "2");
                dataType = VanBan.TYPE_VB_XyLy_DEN;
                jsonTag = "LIST_CDDH_DEN";
                Log.i("link VB_DEN_DANG_XL", link);
                break;
            case VB_DEN_DA_XL:
                link = Constant.VB_XuLy_DEN
                        .replace("{DOMAIN}", maDinhDanh)
                        .replace(
                                "{MA_DINH_DANH}",
                                maDDcanBo)
                        .replace("{trangThai}", "3");
                dataType = VanBan.TYPE_VB_XyLy_DEN;
                jsonTag = "LIST_CDDH_DEN";
                Log.i("link VB_DEN_DA_XL", link);
                break;
        }

		swipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_refresh_layout);
		// A refresh requests the same link again, and loadListData turns the indicator off when
		// the response arrives.
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new LoadJsonTask(getActivity(), loadListData)
								.execute(link);
					}
				});

		Log.i(TAG, link);

		// Loads once every time the view is created, including when the pager rebuilds this tab.
		new LoadJsonTask(getActivity(), loadListData).execute(link);
		return v;

	}

	// Call back when get data completed
	LoadCallBack loadListData = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {
			// Cleared first, so each response replaces the rows rather than adding to them.
			data.clear();
			Log.d("test ", json.toString());
			try {
				Handler mHandler = new Handler(Looper.getMainLooper());

					JSONObject section = json.getJSONObject(jsonTag);
					Log.d("section ", section.toString());
					// A single object in "Table" is wrapped into a one-element array, and any
					// other type gives zero rows.
					Object object = section.get("Table");
					JSONArray jsonArray = new JSONArray();
					if (object instanceof JSONArray) {
						jsonArray = (JSONArray) object;
					} else if (object instanceof JSONObject) {
						jsonArray.put(object);
					}
					int length = jsonArray.length();

						for (int i = 0; i < length; i++) {
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							VanBan item = new VanBan();
							Log.d("jsonItem ", jsonItem.toString());
							// Each element is converted on its own, and every item VanBan.getList
							// returns for it is appended.
							data.addAll(VanBan.getList(jsonItem,
									dataType));
						}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			// Outside the try, so the list refreshes and the indicator stops even when parsing
			// failed.
			adapter.notifyDataSetChanged();
			swipeRefreshLayout.setRefreshing(false);

		}
	};
}
