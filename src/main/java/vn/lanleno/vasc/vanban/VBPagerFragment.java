/*
 * Shows one list of documents in a ListView and opens a detail fragment when a row is tapped; the
 * list is chosen by the int type given to newInstance. onCreateView uses type and the values in
 * User.getInstance() to build a request URL in link, and sets jsonTag and dataType to tell
 * loadListData how to read the reply. LoadJsonTask fetches link and passes the JSON to
 * loadListData, which refills the shared list data, notifies the adapter and stops the refresh
 * indicator. When user.DUYET_XLC is 2 and type is one of VB_DEN_CHUA_XL, VB_DEN_DANG_XL or
 * VB_DEN_DA_XL, a role Spinner is shown and link is rebuilt with maVaiTro on each selection.
 * Otherwise link is built once and the list loads at once. Swipe-to-refresh and onVisible both
 * fetch whatever link holds when they run, so the latest switch decides what they load.
 */
package vn.lanleno.vasc.vanban;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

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

/**
 * Each instance shows one list kind, fixed by type. The fields link, jsonTag and dataType are
 * written together by the URL switches and read later by the load callback, the refresh listener
 * and onVisible.
 */
public class VBPagerFragment extends BaseFragment {
    /**
     * URL of the current list. It is built by a switch in onCreateView or in the spinner handler,
     * and each later fetch reads it when the fetch starts.
     */
    String link;
    String test;
    /**
     * Key of the object in the reply that holds the "Table" rows. Every case that sets link sets
     * this key as well, so the two describe the same request.
     */
    String jsonTag;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in onCreateView over the data list. loadListData calls notifyDataSetChanged on it
     * after each reply.
     */
    VanBanAdapter adapter;
    /**
     * Role picker. It is shown only in the DUYET_XLC == 2 branch of onCreateView, and its selected
     * label decides maVaiTro.
     */
    private Spinner vaitro;
    /**
     * Role labels in display order. Positions 0, 1 and 2 lead to maVaiTro values 2, 1 and 0,
     * because the handler matches on this exact text.
     */
    private ArrayList<String> listSpnvaitro;
    /**
     * One of the VB_* constants, set by newInstance. The same value chooses both the request URL
     * and the detail fragment opened on a tap.
     */
    private int type;

    /**
     * List kinds accepted as type. Every switch in this class matches on these values, so a new
     * kind needs a case in the click handler and in each URL switch.
     */
    public static final int VB_NB_GUI = 0;
    public static final int VB_NB_NHAN = 1;
    public static final int VB_DI_CHO_XL = 2;
    public static final int VB_DI_DA_XL = 3;
    public static final int VB_DI_CHO_PHAT_HANH = 4;
    public static final int VB_DI_DA_PHAT_HANH = 5;
    public static final int VB_DI_CHO_DUYET = 6;
    public static final int VB_DI_CHO_CV_XL = 7;
    public static final int VB_DI_CHO_LD_DUYET = 8;
    public static final int VB_DI_LD_CHO_PHAT_HANH = 9;
    public static final int VB_DI_LD_DA_PHAT_HANH = 10;
    public static final int VB_DEN_CHO_DUYET = 11;
    public static final int VB_DEN_CHUA_XL = 12;
    public static final int VB_DEN_DANG_XL = 13;
    public static final int VB_DEN_DA_XL = 14;

    /**
     * Role code substituted for {VAI_TRO} in the role-aware incoming URLs. It is 2, 1 or 0 for the
     * three spinner labels, and the default 2 matches the first label.
     */
    public int maVaiTro=2;
    /**
     * getClass() is resolved on the running instance, so a subclass logs under its own simple
     * name.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Raw list handed to the adapter. loadListData clears it and refills it with the objects from
     * VanBan.getList, and the click handler casts its entries to VanBan.
     */
    List data = new ArrayList<>();
    /**
     * One of the VanBan.TYPE_* values, passed to VanBan.getList so the rows are parsed for the
     * current list kind.
     */
    int dataType;
    /**
     * Singleton read once when the fragment is constructed. onCreateView copies the fields it
     * needs into final locals.
     */
    User user = User.getInstance();

    /**
     * Shared by every LoadJsonTask started here, whether from the first load, a spinner selection,
     * a pull to refresh or onVisible. Each reply replaces the whole list.
     */
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            // The list is cleared before parsing. If parsing then fails, the screen shows an empty
            // list rather than the rows of an earlier request.
            data.clear();
            Log.d("test ", json.toString());
            try {
                // getJSONObject and get throw JSONException when jsonTag or "Table" is missing,
                // and a null jsonTag also fails here. The catch below logs the error and leaves
                // data empty.
                JSONObject jsonData = json.getJSONObject(jsonTag);
                // The raw "Table" value is passed as an Object. VanBan.getList turns it into rows
                // according to dataType.
                data.addAll(VanBan.getList(jsonData.get("Table"), dataType));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // These two steps run whether parsing succeeded or not, so the refresh indicator stops
            // even when the reply could not be read.
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * The caller picks one of the VB_* constants. No range check is made here; a value outside 0
     * to 14 builds no URL and opens no detail.
     */
    public static VBPagerFragment newInstance(int type) {
        VBPagerFragment fragment = new VBPagerFragment();
        // type is written straight to the field of this instance. No argument Bundle is set here.
        fragment.type = type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // uID and ID_Can_bo both read user.ID. The XULY and DUYET outgoing templates use
        // ID_Can_bo, and the other templates use uID. Being final lets the listeners below capture
        // them. The values are taken once per view creation, so later changes to user are not seen
        // until the view is rebuilt.
        final String uID = user.ID;
        final String strdomain = user.domain;
        final String ID_Can_bo = user.ID;
        // Goes into the {UIDCB} placeholder of both outgoing templates, next to ID_Can_bo in
        // {UID}.
        final String DINHDANH = user.maDinhDanhCanBo;

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_pager_listview, container, false);
        // The Spinner is looked up under the id input_domain. It is used only in the DUYET_XLC
        // branch below.
        vaitro=v.findViewById(R.id.input_domain);
        ListView listView = v.findViewById(R.id.listview);
        // The adapter is built over the data field, so the refills in loadListData reach the
        // ListView once notifyDataSetChanged is called.
        adapter = new VanBanAdapter(getActivity(), R.layout.item_van_ban, data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast reads the field list, since the Bundle named data is declared on the
                // next line. From that line to the end of the method, data means the Bundle.
                VanBan item = (VanBan) data.get(position);
                // Arguments for the detail fragment. The VB_NB types put the code under
                // "ma_cong_van_nb", the outgoing types use "ma_cong_van_di", and the VB_DEN types
                // add nothing, so their detail gets the item only through newInstance.
                Bundle data = new Bundle();
                Fragment f = null;
                // type must be one of the constants 0 to 14. Any other value leaves f null, and
                // setArguments then throws. Outgoing DA_XL sets detail type UPDATE. The issuing and
                // leader lists set VIEW. CHO_XL and CHO_DUYET keep the detail fragment's own value.
                // Incoming CHO_DUYET sets DUYET, and the other incoming lists set XULY.
                switch (type) {
                    case VB_NB_GUI:
                    case VB_NB_NHAN:
                        data.putString("ma_cong_van_nb", item.maVanBan);
                        f = VBNBDetailFragment.newInstance(item);
                        break;
                    case VB_DI_CHO_XL:
                        data.putString("ma_cong_van_di", item.maVanBan);
                        f = VBDiDetailFragment.newInstance(item);
                        break;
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
                    case VB_DI_CHO_DUYET:
                        data.putString("ma_cong_van_di", item.maVanBan);
                        f = VBDiDetailFragment.newInstance(item);
                        break;
                    case VB_DI_CHO_CV_XL:
                    case VB_DI_CHO_LD_DUYET:
                    case VB_DI_LD_CHO_PHAT_HANH:
                    case VB_DI_LD_DA_PHAT_HANH:
                        data.putString("ma_cong_van_di", item.maVanBan);
                        f = VBDiDetailFragment.newInstance(item);
                        ((VBDiDetailFragment) f).type = VBDiDetailFragment.VIEW;
                        break;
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
                }
                // Fragment.setArguments is meant to be called before the fragment is attached, so
                // it comes before addFragment. Any detail type was already written to the new
                // fragment by the switch above.
                f.setArguments(data);
                MainActivity.addFragment(f);
            }
        });

        // Both conditions must hold for the spinner path. With DUYET_XLC == 2 but any other type,
        // or any other DUYET_XLC value, the else branch loads without a role. In this branch
        // nothing is fetched, and swipeRefreshLayout is not looked up, until the spinner reports a
        // selection.
        if (user.DUYET_XLC == 2&&(type==VB_DEN_CHUA_XL||type==VB_DEN_DANG_XL||type==VB_DEN_DA_XL)) {
            vaitro.setVisibility(View.VISIBLE);
            listSpnvaitro = new ArrayList<>();
            listSpnvaitro.add("Xử lý chính");
            listSpnvaitro.add("Phối hợp");
            listSpnvaitro.add("Xem để biết");
            // getContext() supplies the context for the row views. The closed spinner uses
            // simple_spinner_item.
            ArrayAdapter<String> spnVaiTroAdt = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, listSpnvaitro);
            // The open list shows single-choice rows, so the current role is marked.
            spnVaiTroAdt.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            vaitro.setAdapter(spnVaiTroAdt);
            // Each reported selection sets maVaiTro, rebuilds link, jsonTag and dataType, re-binds
            // swipe-to-refresh and starts a fetch.
            vaitro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                    Log.d("vaitro getSelectedI",vaitro.getSelectedItem().toString());
                    // The branch is chosen by comparing label text, not position. The strings here
                    // must stay equal to the entries in listSpnvaitro; a label that matches none
                    // of them leaves maVaiTro, link and the rows unchanged.
                    if(vaitro.getSelectedItem().equals("Xử lý chính")){
                        // maVaiTro is set before the switch because the VB_DEN cases read it into
                        // {VAI_TRO}.
                        maVaiTro=2;
                        Log.d("vaitro2 maVaiTro",maVaiTro+"");
                        // Every case matches the else branch below except the three VB_DEN list
                        // types. Here those use Constant.VB_DEN_LCI with ORDER 0 and add the role
                        // in {VAI_TRO}.
                        switch (type) {
                            case VB_NB_GUI:
                                link = Constant.LIST_VBNB_GUI.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "VBNB_LIST_GUI";
                                break;
                            case VB_NB_NHAN:
                                link = Constant.LIST_VBNB_NHAN.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_NOIBO;
                                jsonTag = "VBNB_LIST_NHAN";
                                break;
                            case VB_DI_CHO_XL:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","0").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_XL:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","1").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","2").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","3").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","0").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_CV_XL:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","1").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_LD_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","4").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_CHO_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","2").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_DA_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","3").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DEN_CHO_DUYET:
                                link = Constant.VB_DEN_DUYET_LIST.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_DUYET_DEN";
                                Log.i("link VB_DEN_CHO_DUYET",link);
                                break;
                            case VB_DEN_CHUA_XL:
                                // Example with "Xử lý chính" selected: maVaiTro is 2, so this case
                                // fills MA_XU_LY 0, ORDER 0 and VAI_TRO 2. DANG_XL and DA_XL
                                // differ only by MA_XU_LY 1 and 2.
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}","0").replace("{ORDER}","0").replace("{MA_DINH_DANH}",strdomain).replace("{VAI_TRO}",String.valueOf(maVaiTro));;
                                test=link;
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                Log.i("link VB_DEN_CHUA_XL",link);
                                break;
                            case VB_DEN_DANG_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}","1").replace("{ORDER}","0").replace("{MA_DINH_DANH}",strdomain).replace("{VAI_TRO}",String.valueOf(maVaiTro));;
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                            case VB_DEN_DA_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}","2").replace("{ORDER}","0").replace("{MA_DINH_DANH}",strdomain).replace("{VAI_TRO}",String.valueOf(maVaiTro));;
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                        }
                        // The layout is looked up on v, captured from onCreateView.
                        // setOnRefreshListener replaces the listener set by any earlier selection,
                        // so only one is active.
                        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // link is read when the pull happens, not when the listener is
                                // made, so a later selection changes what a refresh fetches.
                                new LoadJsonTask(getActivity(), loadListData).execute(link);
                            }
                        });
                        Log.i(TAG + "link vb den", link);
                        // The fetch starts at once, but the old rows stay on screen until its
                        // reply reaches loadListData, which clears and refills the list.
                        new LoadJsonTask(getActivity(), loadListData).execute(link);
                    }else  if(vaitro.getSelectedItem().equals("Phối hợp")){
                        // Example with "Phối hợp" selected: maVaiTro is 1, so VB_DEN_DANG_XL fills
                        // MA_XU_LY 1, ORDER 0 and VAI_TRO 1.
                        maVaiTro=1;
                        Log.d("vaitro1 maVaiTro",maVaiTro+"");
                        switch (type) {
                            case VB_NB_GUI:
                                link = Constant.LIST_VBNB_GUI.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "VBNB_LIST_GUI";
                                break;
                            case VB_NB_NHAN:
                                link = Constant.LIST_VBNB_NHAN.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_NOIBO;
                                jsonTag = "VBNB_LIST_NHAN";
                                break;
                            case VB_DI_CHO_XL:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","0").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_XL:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","1").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","2").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","3").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","0").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_CV_XL:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","1").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_LD_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","4").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_CHO_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","2").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_DA_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","3").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DEN_CHO_DUYET:
                                link = Constant.VB_DEN_DUYET_LIST.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_DUYET_DEN";
                                Log.i("link VB_DEN_CHO_DUYET",link);
                                break;
                            case VB_DEN_CHUA_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}","0").replace("{ORDER}","0").replace("{MA_DINH_DANH}",strdomain).replace("{VAI_TRO}",String.valueOf(maVaiTro));;
                                test=link;
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                Log.i("link VB_DEN_CHUA_XL",link);
                                break;
                            case VB_DEN_DANG_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}","1").replace("{ORDER}","0").replace("{MA_DINH_DANH}",strdomain).replace("{VAI_TRO}",String.valueOf(maVaiTro));;
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                            case VB_DEN_DA_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}","2").replace("{ORDER}","0").replace("{MA_DINH_DANH}",strdomain).replace("{VAI_TRO}",String.valueOf(maVaiTro));;
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                        }
                        // Same re-binding as in the first role branch. Each branch installs its
                        // own listener, and that listener reads the shared field link.
                        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                new LoadJsonTask(getActivity(), loadListData).execute(link);
                            }
                        });
                        Log.i(TAG + "link vb den", link);
                        new LoadJsonTask(getActivity(), loadListData).execute(link);
                    }
                    else  if(vaitro.getSelectedItem().equals("Xem để biết")){
                        // Example with "Xem để biết" selected: maVaiTro is 0, so VB_DEN_DA_XL
                        // fills MA_XU_LY 2, ORDER 0 and VAI_TRO 0.
                        maVaiTro=0;
                        Log.d("vaitro0 maVaiTro",maVaiTro+"");
                        switch (type) {
                            case VB_NB_GUI:
                                link = Constant.LIST_VBNB_GUI.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "VBNB_LIST_GUI";
                                break;
                            case VB_NB_NHAN:
                                link = Constant.LIST_VBNB_NHAN.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_NOIBO;
                                jsonTag = "VBNB_LIST_NHAN";
                                break;
                            case VB_DI_CHO_XL:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","0").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_XL:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","1").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","2").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","3").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","0").replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_CV_XL:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","1").replace("{MA_DINH_DANH}",strdomain);

                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_LD_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","4").replace("{MA_DINH_DANH}",strdomain);

                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_CHO_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","2").replace("{MA_DINH_DANH}",strdomain);

                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_DA_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","3").replace("{MA_DINH_DANH}",strdomain);

                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DEN_CHO_DUYET:
                                link = Constant.VB_DEN_DUYET_LIST.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_DUYET_DEN";
                                Log.i("link VB_DEN_CHO_DUYET",link);
                                break;
                            case VB_DEN_CHUA_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}","0").replace("{ORDER}","0").replace("{MA_DINH_DANH}",strdomain).replace("{VAI_TRO}",String.valueOf(maVaiTro));
                                test=link;
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                Log.i("link VB_DEN_CHUA_XL",link);
                                break;
                            case VB_DEN_DANG_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}","1").replace("{ORDER}","0").replace("{MA_DINH_DANH}",strdomain).replace("{VAI_TRO}",String.valueOf(maVaiTro));
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                            case VB_DEN_DA_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}","2").replace("{ORDER}","0").replace("{MA_DINH_DANH}",strdomain).replace("{VAI_TRO}",String.valueOf(maVaiTro));
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                        }
                        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                new LoadJsonTask(getActivity(), loadListData).execute(link);
                            }
                        });
                        Log.i(TAG + "link vb den", link);
                        // As in the other role branches, the fetch is started last, after link,
                        // jsonTag and dataType have all been set for this selection.
                        new LoadJsonTask(getActivity(), loadListData).execute(link);
                    }
                }

                // A cleared selection does nothing, so link, maVaiTro and the shown rows keep
                // their last values.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
else {
            // Without the spinner, link, jsonTag and dataType are fixed once for the fragment's
            // lifetime, and the list loads at once. dataType is TYPE_VB_DI for sent internal and
            // outgoing lists, TYPE_VB_NOIBO for received internal lists and TYPE_VB_DEN for incoming
            // lists. jsonTag names the object in the response that holds "Table".
            switch (type) {
                case VB_NB_GUI:
                    // String.replace swaps every literal occurrence of a placeholder and leaves
                    // the string unchanged when the template lacks one. The steps run left to
                    // right, so text inserted by one step is scanned by the later steps. A null
                    // uID or strdomain makes replace throw NullPointerException here, inside
                    // onCreateView.
                    link = Constant.LIST_VBNB_GUI.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "VBNB_LIST_GUI";
                    break;
                case VB_NB_NHAN:
                    link = Constant.LIST_VBNB_NHAN.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                    dataType = VanBan.TYPE_VB_NOIBO;
                    jsonTag = "VBNB_LIST_NHAN";
                    break;
                case VB_DI_CHO_XL:
                    // Constant.VB_DI_XULY_LIST takes a fixed STATUS code per list: 0 for
                    // VB_DI_CHO_XL, 1 for VB_DI_DA_XL, 2 for VB_DI_CHO_PHAT_HANH and 3 for
                    // VB_DI_DA_PHAT_HANH.
                    link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","0").replace("{MA_DINH_DANH}",strdomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_XLY_DI";
                    break;
                case VB_DI_DA_XL:
                    link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","1").replace("{MA_DINH_DANH}",strdomain);

                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_XLY_DI";
                    break;
                case VB_DI_CHO_PHAT_HANH:
                    link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","2").replace("{MA_DINH_DANH}",strdomain);

                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_XLY_DI";
                    break;
                case VB_DI_DA_PHAT_HANH:
                    link = Constant.VB_DI_XULY_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","3").replace("{MA_DINH_DANH}",strdomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_XLY_DI";
                    break;
                case VB_DI_CHO_DUYET:
                    // Constant.VB_DI_DUYET_LIST codes do not follow the constants' order: 0 for
                    // VB_DI_CHO_DUYET, 1 for VB_DI_CHO_CV_XL, 4 for VB_DI_CHO_LD_DUYET, 2 for
                    // VB_DI_LD_CHO_PHAT_HANH and 3 for VB_DI_LD_DA_PHAT_HANH.
                    link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","0").replace("{MA_DINH_DANH}",strdomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_DUYET_DI";
                    break;
                case VB_DI_CHO_CV_XL:
                    link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","1").replace("{MA_DINH_DANH}",strdomain);

                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_DUYET_DI";
                    break;
                case VB_DI_CHO_LD_DUYET:
                    // STATUS 4, not 2, although VB_DI_CHO_LD_DUYET comes right after
                    // VB_DI_CHO_CV_XL; the code is tied to this list, not to the constant's value.
                    link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","4").replace("{MA_DINH_DANH}",strdomain);

                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_DUYET_DI";
                    break;
                case VB_DI_LD_CHO_PHAT_HANH:
                    link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","2").replace("{MA_DINH_DANH}",strdomain);

                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_DUYET_DI";
                    break;
                case VB_DI_LD_DA_PHAT_HANH:
                    link = Constant.VB_DI_DUYET_LIST.replace("{UID}", ID_Can_bo).replace("{UIDCB}", DINHDANH).replace("{STATUS}","3").replace("{MA_DINH_DANH}",strdomain);

                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_DUYET_DI";
                    break;
                case VB_DEN_CHO_DUYET:
                    // Constant.VB_DEN_DUYET_LIST gets only the user and domain placeholders, with
                    // no status, order or role. The spinner branches build it the same way.
                    link = Constant.VB_DEN_DUYET_LIST.replace("{UID}", uID).replace("{MA_DINH_DANH}",strdomain);
                    dataType = VanBan.TYPE_VB_DEN;
                    jsonTag = "LIST_DUYET_DEN";
                    Log.i("link VB_DEN_CHO_DUYET",link);
                    break;
                case VB_DEN_CHUA_XL:
                    // Without the spinner, the incoming lists use Constant.VB_DEN and fill no
                    // {VAI_TRO}. ORDER is 3 for VB_DEN_CHUA_XL and VB_DEN_DANG_XL, and 2 for
                    // VB_DEN_DA_XL.
                    link = Constant.VB_DEN.replace("{ID}", uID).replace("{MA_XU_LY}","0").replace("{ORDER}","3").replace("{MA_DINH_DANH}",strdomain);
                    test=link;
                    dataType = VanBan.TYPE_VB_DEN;
                    jsonTag = "LIST_XEM_DEN";
                    Log.i("link VB_DEN_CHUA_XL",link);
                    break;
                case VB_DEN_DANG_XL:
                    link = Constant.VB_DEN.replace("{ID}", uID).replace("{MA_XU_LY}","1").replace("{ORDER}","3").replace("{MA_DINH_DANH}",strdomain);
                    dataType = VanBan.TYPE_VB_DEN;
                    jsonTag = "LIST_XEM_DEN";
                    break;
                case VB_DEN_DA_XL:
                    // Example for VB_DEN_DA_XL: MA_XU_LY 2 and ORDER 2, against MA_XU_LY 1 and
                    // ORDER 3 for VB_DEN_DANG_XL.
                    link = Constant.VB_DEN.replace("{ID}", uID).replace("{MA_XU_LY}","2").replace("{ORDER}","2").replace("{MA_DINH_DANH}",strdomain);
                    dataType = VanBan.TYPE_VB_DEN;
                    jsonTag = "LIST_XEM_DEN";
                    break;
            }

            // The layout is looked up before the first fetch starts, so loadListData has a view to
            // stop refreshing when the reply arrives.
            swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reads the field link on each pull. In this branch link was set once above,
                    // so every refresh repeats the same request.
                    new LoadJsonTask(getActivity(), loadListData).execute(link);
                }
            });
            Log.i(TAG + "link vb den", link);
            // This first load needs no user action. Later loads come from swipe-to-refresh and
            // onVisible.
            new LoadJsonTask(getActivity(), loadListData).execute(link);
        }

        // The view is returned before any reply arrives. Rows appear when loadListData notifies
        // the adapter.
        return v;
    }

    /**
     * Override of the BaseFragment hook. Each call starts a new LoadJsonTask with the link last
     * built, so in the spinner path it repeats the request for the latest selected role.
     */
    @Override
    public void onVisible() {
        Log.i(TAG, "visible reload data");
        // A new task is made on each call because the callback is shared, and the reply replaces
        // the list as any other load does.
        new LoadJsonTask(getActivity(), loadListData).execute(link);
    }
}
