/*
 * One page of a tabbed document list. Its type code, read from the arguments, picks the server
 * link, the JSON key and the VanBan type used to load rows, and it picks the detail screen a tap
 * opens. The view is built in onCreateView, but rows load only in onVisible and on
 * pull-to-refresh. Both loads go through LoadJsonTask and loadListData, which refills the data
 * list shown by VanBanAdapter. onCreateView must therefore run before either load, since both use
 * the link, adapter and refresh layout it sets.
 */
package vn.lanleno.vasc.cddh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.lanleno.vasc.adapter.VanBanAdapter;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.vanban.VBDenDetailFragment;
import vn.lanleno.vasc.vanban.VBDiDetailFragment;
import vn.lanleno.vasc.vanban.VBNBDetailFragment;
import vn.lanleno.vasc.vanban.VanBan;

public class CDDHPagerFragment extends BaseFragment {

    /**
     * type travels in the arguments, so a fragment the system recreates with the no-arg
     * constructor keeps it.
     */
    public static CDDHPagerFragment newInstance(int type) {
        CDDHPagerFragment fragment = new CDDHPagerFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    final String TAG = getClass().getSimpleName();

    /**
     * Shared by the adapter, the row click handler and loadListData.
     */
    List data = new ArrayList();
    User user = User.getInstance();

    private int type;

    /**
     * The codes overlap. VBCD_DI_CXL, VBCD_DI_DXL and VBCD_DI_DHT equal 0, 1 and 2, which are also
     * VB_NB_GUI, VB_NB_NHAN and VB_DI_CHO_XL. So a page made with newInstance(VBCD_DI_DXL) takes
     * the VB_NB_NHAN branch in both switches below.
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

    String test;
    String link;
    String jsonTag;
    int dataType;
    VanBanAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        String uID = user.ID;
        String strDomain = user.domain;
        String maCB = user.ID;
        String maDDcanBo = user.maDinhDanhCanBo;
        // getArguments() is non-null only when the fragment came from newInstance or had arguments
        // set. Otherwise this line throws NullPointerException.
        type = getArguments().getInt("type");

        View v = inflater.inflate(R.layout.fragment_pager_listview, container, false);
        ListView listview = (ListView) v.findViewById(R.id.listview);

        adapter = new VanBanAdapter(getActivity(), R.layout.item_van_ban, data);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // position indexes data, which loadListData fills in the order the server returns
                // rows.
                VanBan item = (VanBan) data.get(position);

                // This local Bundle shadows the data field. It receives the item's maVanBan under
                // ma_cong_van_nb or ma_cong_van_di and becomes the detail fragment's arguments.
                Bundle data = new Bundle();

                Fragment f = null;

                switch (type) {
                    case VB_NB_GUI:
                        f = null;
                        f = VBNBDetailFragment.newInstance(item);
                        data.putString("ma_cong_van_nb", item.maVanBan);
                        break;
                    case VB_NB_NHAN:
                        data.putString("ma_cong_van_nb", item.maVanBan);
                        f = VBNBDetailFragment.newInstance(item);
                        break;

                    // VB_DEN_CHO_DUYET and VB_CDDH_DI open the detail with type DUYET, and the three
                    // incoming-processing states use type XULY.
                    case VB_DEN_CHO_DUYET:
                        f = VBDenDetailFragment.newInstance(item);
                        ((VBDenDetailFragment) f).type = VBDenDetailFragment.DUYET;

                        break;
                    case VB_DEN_CHUA_XL:
                    case VB_DEN_DANG_XL:
                    case VB_DEN_DA_XL:
                        f = VBDenDetailFragment.newInstance(item);
                        ((VBDenDetailFragment) f).type = VBDenDetailFragment.XULY;

                        break;
                    case VB_CDDH_DI:
                        f = VBDenDetailFragment.newInstance(item);
                        ((VBDenDetailFragment) f).type = VBDenDetailFragment.DUYET;

                        break;
                    case VB_DI_CHO_DUYET:
                        data.putString("ma_cong_van_di", item.maVanBan);
                        f = VBDiDetailFragment.newInstance(item);
                        break;
                    case VB_DI_CHO_XL:
                        data.putString("ma_cong_van_di", item.maVanBan);
                        f = VBDiDetailFragment.newInstance(item);
                        break;
                    // Only VB_DI_DA_XL opens VBDiDetailFragment with type UPDATE. VB_DI_CHO_DUYET and
                    // VB_DI_CHO_XL leave its type untouched.
                    case VB_DI_DA_XL:
                        data.putString("ma_cong_van_di", item.maVanBan);
                        f = VBDiDetailFragment.newInstance(item);
                        ((VBDiDetailFragment) f).type = VBDiDetailFragment.UPDATE;
                        break;
                    case VB_DI_CHO_PHAT_HANH:
                    case VB_DI_DA_PHAT_HANH:
                        data.putString("ma_cong_van_di", item.maVanBan);
                        f = VBDiDetailFragment.newInstance(item);
                        ((VBDiDetailFragment) f).type = VBDiDetailFragment.VIEW;
                        break;

                    case VB_DI_CHO_CV_XL:
                    case VB_DI_CHO_LD_DUYET:
                    case VB_DI_LD_CHO_PHAT_HANH:
                    case VB_DI_LD_DA_PHAT_HANH:
                        data.putString("ma_cong_van_di", item.maVanBan);
                        f = VBDiDetailFragment.newInstance(item);
                        ((VBDiDetailFragment) f).type = VBDiDetailFragment.VIEW;
                        break;
                }
                // If type matches no case, f is still null and setArguments throws
                // NullPointerException, so type must be one of the codes above.
                f.setArguments(data);
                MainActivity.addFragment(f);
            }
        });

        // Each case fills a URL template with user fields and sets jsonTag and dataType for the
        // parser. An unmatched type leaves link null, so later loads request a null URL.
        switch (type) {
            case VB_NB_GUI:
                // Both internal-document lists put uID into {UID} and the domain into
                // {MA_DINH_DANH}. VB_NB_GUI rows are parsed as TYPE_VB_DI and VB_NB_NHAN rows as
                // TYPE_VB_NOIBO.
                link = Constant.LIST_VBNB_GUI.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "VBNB_LIST_GUI";
                break;
            case VB_NB_NHAN:
                link = Constant.LIST_VBNB_NHAN.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_NOIBO;
                jsonTag = "VBNB_LIST_NHAN";
                break;

            case VB_DI_CHO_XL:
                // VB_DI_XULY_LIST STATUS codes: 0 awaiting processing, 1 processed, 2 awaiting
                // release, 3 released.
                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_XLY_DI";
                break;
            case VB_DI_DA_XL:
                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_XLY_DI";
                break;
            case VB_DI_CHO_PHAT_HANH:
                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_XLY_DI";
                break;

            case VB_DI_DA_PHAT_HANH:
                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_XLY_DI";
                break;

            case VB_DI_CHO_DUYET:
                // The approval list fills the same placeholders as the processing list. STATUS is
                // 0 here, 1 for VB_DI_CHO_CV_XL, 4 for VB_DI_CHO_LD_DUYET, and 2 and 3 for the two
                // leadership release states.
                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_DUYET_DI";
                break;
            case VB_DI_CHO_CV_XL:
                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_DUYET_DI";
                break;


            case VB_DI_CHO_LD_DUYET:
                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "4").replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_DUYET_DI";
                break;
            case VB_DI_LD_CHO_PHAT_HANH:
                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_DUYET_DI";
                break;
            case VB_DI_LD_DA_PHAT_HANH:
                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_DUYET_DI";
                break;
            case VB_DEN_CHO_DUYET:
                link = Constant.VB_DEN_DUYET_LIST.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DEN;
                jsonTag = "LIST_DUYET_DEN";
                break;
            case VB_DEN_CHUA_XL:
                // The incoming lists differ only in MA_XU_LY and ORDER: 0 and 3 here, 1 and 3 for
                // VB_DEN_DANG_XL, and 2 and 2 for VB_DEN_DA_XL.
                link = Constant.VB_DEN.replace("{ID}", uID).replace("{MA_XU_LY}", "0").replace("{ORDER}", "3").replace("{MA_DINH_DANH}", strDomain);

                test = link;

                dataType = VanBan.TYPE_VB_DEN;
                jsonTag = "LIST_XEM_DEN";
                Log.i("link VB_DEN_CHUA_XL", link);
                break;
            case VB_DEN_DANG_XL:
                link = Constant.VB_DEN.replace("{ID}", uID).replace("{MA_XU_LY}", "1").replace("{ORDER}", "3").replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DEN;
                jsonTag = "LIST_XEM_DEN";
                break;
            case VB_DEN_DA_XL:
                link = Constant.VB_DEN.replace("{ID}", uID).replace("{MA_XU_LY}", "2").replace("{ORDER}", "2").replace("{MA_DINH_DANH}", strDomain);
                dataType = VanBan.TYPE_VB_DEN;
                jsonTag = "LIST_XEM_DEN";
                break;

            case VB_CDDH_DI:
                // Filled and read as CDDHDiFragment fills and reads the same constant.
                link = Constant.VB_CDDH_DI.replace("{DOMAIN}", strDomain).replace("{MA_DINH_DANH}", maDDcanBo);
                dataType = VanBan.TYPE_VB_DEN;
                jsonTag = "LIST_VB_DEN";

                Log.i("link LIST_XEM_DEN link", link);

                break;

        }

        // Rows load only on a pull or in onVisible; onCreateView itself starts no request.
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadJsonTask(getActivity(), loadListData).execute(new String[]{link});
            }
        });

        return v;
    }


    /**
     * Requests the list again each time the page becomes visible, so switching tabs refreshes it.
     * Relies on link, adapter and swipeRefreshLayout having been set in onCreateView.
     */
    @Override
    public void onVisible() {
        Log.i(TAG, "visible reload data");
        new LoadJsonTask(getActivity(), loadListData).execute(new String[]{link});
    }

    /**
     * Same flow as the callback in CDDHDiFragment: clear, parse json[jsonTag].Table as dataType
     * documents, then notify the adapter and stop the spinner even when parsing fails.
     */
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {

            data.clear();

            Log.d("test ", json.toString());
            try {
                // For VB_DI_DA_XL, for example, this reads json[LIST_XLY_DI].Table as TYPE_VB_DI
                // rows.
                JSONObject jsonData = json.getJSONObject(jsonTag);
                data.addAll(VanBan.getList(jsonData.get("Table"), dataType));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            adapter.notifyDataSetChanged();

            swipeRefreshLayout.setRefreshing(false);
        }
    };

}
