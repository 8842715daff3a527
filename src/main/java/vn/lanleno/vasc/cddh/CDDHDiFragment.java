/*
 * Fragment whose view shows a list of directive documents fetched as JSON, with buttons that push
 * a search screen or an empty directive detail screen through MainActivity.addFragment.
 * onCreateView builds the link from the User singleton. LoadJsonTask hands the response to
 * loadListData, which refills the data list that VanbanAdapter_loc displays. A tapped row opens
 * VBCDDHDenDetailFragment for that VanBan with type CHIDAO.
 */
package vn.lanleno.vasc.cddh;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.lanleno.vasc.adapter.VanBanCDDHAdapter;
import vn.lanleno.vasc.adapter.VanbanAdapter_loc;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.pager.FragmentViewPager;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Util;
import vn.lanleno.vasc.vanban.VanBan;

/**
 * Lists outgoing directive documents, with search and create buttons. The list loads from the
 * VB_CDDH_DI link each time the view is created and on each pull.
 */
public class CDDHDiFragment extends BaseFragment {

    public static CDDHDiFragment newInstance(int type) {
        CDDHDiFragment fragment = new CDDHDiFragment();
        fragment.type = type;
        return fragment;
    }

    final String TAG = getClass().getSimpleName();

    /**
     * Shared by adapter_loc, the row click handler and loadListData. The callback changes this
     * same list, so the adapter shows the new rows after notifyDataSetChanged.
     */
    List data = new ArrayList();
    User user = User.getInstance();

    private int type;

    /**
     * Same codes and values as the constants in CDDHPagerFragment.
     */
    public static final int VB_DEN_CHO_DUYET = 11;
    public static final int VB_DEN_CHUA_XL = 12;
    public static final int VB_DEN_DANG_XL = 13;
    public static final int VB_DEN_DA_XL = 14;
    public static final int VB_CDDH_DI = 15;
    public static final int VB_DI_CHO_DUYET = 6;
    public static final int VB_DI_CHO_XL = 2;
    public static final int VB_DI_DA_XL = 3;
    public static final int VB_DI_CHO_PHAT_HANH = 4;
    public static final int VB_DI_DA_PHAT_HANH = 5;
    public static final int VB_NB_GUI = 0;
    public static final int VB_NB_NHAN = 1;

    public static final int VBCD_DI_CXL = 0;
    public static final int VBCD_DI_DXL = 1;
    public static final int VBCD_DI_DHT = 2;

    public static final int VB_DI_LD_CHO_PHAT_HANH = 9;
    public static final int VB_DI_LD_DA_PHAT_HANH = 10;
    public static final int VB_DI_CHO_LD_DUYET = 8;
    public static final int VB_DI_CHO_CV_XL = 7;

    List<Fragment> fragments = new ArrayList();
    FragmentViewPager pager;
    public int tabIndex = 0;

    String test;
    String link;
    String jsonTag;
    int dataType;
    VanbanAdapter_loc adapter_loc;
    VanBanCDDHAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView rv;
    private Button btn_taomoi;
    private ImageButton btSearch;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Read from the User singleton each time the view is created. A null domain or
        // maDinhDanhCanBo makes the String.replace calls below throw NullPointerException.
        String uID = user.ID;
        String strDomain = user.domain;
        String maCB = user.ID;
        String maDDcanBo = user.maDinhDanhCanBo;

        View v = inflater.inflate(R.layout.fragment_them_cddh, container, false);
        TextView title = (TextView) v.findViewById(R.id.VBDiTitle);
        title.setText("Văn bản chỉ đạo");

        btSearch = (ImageButton) v.findViewById(R.id.bt_search_vbdi);
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets type 1 set directly on its field before it is pushed.
                SearchFragment_VB_CDDH f = new SearchFragment_VB_CDDH();
                f.type = 1;
                MainActivity.addFragment(f);
            }
        });

        btn_taomoi = (Button) v.findViewById(R.id.bt_tao_noi_CDDH);

        btn_taomoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No document is passed, so the detail screen opens with no item, in CHIDAO mode.
                VBCDDHDenDetailFragment f = new VBCDDHDenDetailFragment();
                f.type = VBCDDHDenDetailFragment.CHIDAO;
                MainActivity.addFragment(f);
            }
        });

        ListView listView = (ListView) v.findViewById(R.id.listview_cddh);
        adapter_loc = new VanbanAdapter_loc(getActivity(), R.layout.item_them_cddh, data);
        listView.setAdapter(adapter_loc);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Log.i("HERE", adapter_loc.toString());
                // position indexes data directly, so rows keep the order in which loadListData
                // added them.
                VanBan item = (VanBan) data.get(position);

                // This local Bundle shadows the data field for the rest of the handler. It stays
                // empty and is set as the detail fragment's arguments, replacing any it had.
                Bundle data = new Bundle();
                Fragment f = null;

                f = VBCDDHDenDetailFragment.newInstance(item);
                ((VBCDDHDenDetailFragment)f).type = VBCDDHDenDetailFragment.CHIDAO;
                f.setArguments(data);
                MainActivity.addFragment(f);


            }
        });

        // Every occurrence of each placeholder is replaced. For example, domain d1 and code 123
        // turn {DOMAIN} into d1 and {MA_DINH_DANH} into 123.
        link = Constant.VB_CDDH_DI.replace("{DOMAIN}", strDomain).replace("{MA_DINH_DANH}", maDDcanBo);
        // dataType and jsonTag tell loadListData how to parse: rows are read from
        // json[LIST_VB_DEN].Table as TYPE_VB_CDDH documents.
        dataType = VanBan.TYPE_VB_CDDH;
        jsonTag = "LIST_VB_DEN";

        Log.i("link LIST_XEM_DEN link", link);

        Log.i("jsonTag", jsonTag);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        // A pull reloads the same link.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadJsonTask(getActivity(), loadListData).execute(new String[]{link});
            }
        });

        // Runs on every onCreateView and on each pull.
        new LoadJsonTask(getActivity(), loadListData).execute(new String[]{link});

        return v;
    }



    /**
     * Fetches the URL in args[0] with Util.httpGet on a background thread, then only logs the
     * returned text on the main thread.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            Log.d("login url", args[0]);
            String jsonData = Util.httpGet(args[0]);
            return jsonData;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d("login result", result);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }


    /**
     * Clears data before parsing, so each load replaces the rows instead of adding to them. If the
     * JSON lacks jsonTag or Table, the exception is logged and the list stays empty.
     */
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {

            data.clear();

            Log.d("test ", json.toString());
            try {
                JSONObject jsonData = json.getJSONObject(jsonTag);
                data.addAll(VanBan.getList(jsonData.get("Table"), dataType));
                Log.i("data", data.toString());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Runs after the try whether or not parsing succeeded, so the list redraws and the
            // pull spinner stops in both cases.
            adapter_loc.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
    };

}
