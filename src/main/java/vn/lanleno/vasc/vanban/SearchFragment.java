/*
 * Builds the search form for one document type, fills its four lookup spinners through
 * LoadSpinner, and on each search turns the chosen list and fields into a URL, loads it with
 * LoadJsonTask and shows the rows through VanBanAdapter. The type field must be set before the
 * view is created. The search button writes listType, jsonTag and dataType, which the load
 * callback and the row taps then read. listData is shared by the result adapter, the callback and
 * the taps.
 */
package vn.lanleno.vasc.vanban;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import vn.lanleno.vasc.adapter.VanBanAdapter;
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

/**
 * Search of the document lists; type 0 searches internal, 1 outgoing and 2 incoming documents.
 * The first spinner picks which list of the type's screen is searched (its tabs, in their order),
 * the other fields are those the search URLs take, and a tap on a result opens the detail screen
 * that list opens.
 */
public class SearchFragment extends BaseFragment {
    /**
     * These are the values of type; any value other than 0 or 1 takes the incoming branch both in
     * onCreateView and in the row taps.
     */
    public static final int VB_NB = 0, VB_DI = 1, VB_DEN = 2;
    /**
     * The status each list of VBPagerFragment sends, by its constant: the outgoing lists' status
     * and the incoming lists' xuLy.
     */
    static final String[] STATUS = {"", "", "0", "1", "2", "3", "0", "1", "4", "2", "3", "", "0", "1", "2"};
    /**
     * Read when the view is built and when a row is tapped, so it has to be set before
     * onCreateView runs.
     */
    public int type;

    final String TAG = getClass().getSimpleName();
    Spinner spinnerList, spinnerYear, spinnerLinhVuc, spinnerLoai, spinnerCapDo;
    ArrayAdapter adapterYear, adapterLinhVuc, adapterLoaiVanBan, adapterCapDo;
    /**
     * listList holds the entries of the first spinner; the other four lists back the lookup
     * adapters and are filled by LoadSpinner.
     */
    List listList = new ArrayList(), listYear = new ArrayList(), listLinhVuc = new ArrayList(),
            listLoai = new ArrayList(), listCapDo = new ArrayList();
    private EditText soHieuEditText, trichYeuEditText, tuNgayEditText, denNgayEditText;
    private ListView listview;
    VanBanAdapter adapterVanBan;
    /**
     * Holds the rows of the current search: the result adapter shows this list, loadList refills
     * it and the row taps index into it.
     */
    List listData = new ArrayList();
    /** The list of the last search, which decides the detail a tap opens. */
    int listType;
    /**
     * Set by the search button to the JSON key under which the chosen search's rows arrive, and
     * read by loadList when the reply comes back.
     */
    String jsonTag;
    /**
     * Set together with jsonTag; it is the VanBan kind handed to VanBan.getList with those rows.
     */
    int dataType;
    /**
     * Its isLanhDao and isVanThu flags choose the outgoing lists and URL, and its ID and domain
     * fill the URL placeholders.
     */
    User user = User.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_vb, container, false);
        TextView title = (TextView) v.findViewById(R.id.search_Title);
        spinnerList = (Spinner) v.findViewById(R.id.status_index);
        spinnerYear = (Spinner) v.findViewById(R.id.nam_index);
        spinnerLinhVuc = (Spinner) v.findViewById(R.id.linh_vuc_index);
        spinnerLoai = (Spinner) v.findViewById(R.id.loai_index);
        spinnerCapDo = (Spinner) v.findViewById(R.id.cap_do_index);
        soHieuEditText = (EditText) v.findViewById(R.id.so_hieu_index);
        trichYeuEditText = (EditText) v.findViewById(R.id.trich_yeu_index);
        tuNgayEditText = (EditText) v.findViewById(R.id.tu_ngay_index);
        denNgayEditText = (EditText) v.findViewById(R.id.den_ngay_index);
        Button btSearch = (Button) v.findViewById(R.id.bt_search_result);

        // The lists as the type's screen shows them to this user (VBNBFragment, VBDiFragment,
        // VBDenFragment), each with the VBPagerFragment constant of its tab.
        int[] titles, lists;
        // Outgoing searches split by role: a user who is neither isLanhDao nor isVanThu gets four
        // lists, and anyone with either flag gets five.
        if (type == VB_NB) {
            title.setText("Tìm kiếm văn bản nội bộ");
            titles = new int[]{R.string.vb_nb_nhan, R.string.vb_nb_gui};
            lists = new int[]{VBPagerFragment.VB_NB_NHAN, VBPagerFragment.VB_NB_GUI};
        } else if (type == VB_DI && !user.isLanhDao && !user.isVanThu) {
            title.setText("Tìm kiếm văn bản đi");
            titles = new int[]{R.string.vb_cho_xuly, R.string.vb_da_xuly, R.string.vb_cho_vt_phathanh, R.string.vb_da_phathanh};
            lists = new int[]{VBPagerFragment.VB_DI_CHO_XL, VBPagerFragment.VB_DI_DA_XL,
                    VBPagerFragment.VB_DI_CHO_PHAT_HANH, VBPagerFragment.VB_DI_DA_PHAT_HANH};
        } else if (type == VB_DI) {
            title.setText("Tìm kiếm văn bản đi");
            titles = new int[]{R.string.vb_cho_duyet, R.string.vb_cho_cv_xuly, R.string.vb_cho_ld_duyet,
                    R.string.vb_cho_vt_phathanh, R.string.vb_da_phathanh};
            lists = new int[]{VBPagerFragment.VB_DI_CHO_DUYET, VBPagerFragment.VB_DI_CHO_CV_XL, VBPagerFragment.VB_DI_CHO_LD_DUYET,
                    VBPagerFragment.VB_DI_LD_CHO_PHAT_HANH, VBPagerFragment.VB_DI_LD_DA_PHAT_HANH};
        } else {
            title.setText("Tìm kiếm văn bản đến");
            titles = new int[]{R.string.vb_cho_duyet, R.string.vb_chua_xuly, R.string.vb_dang_xuly, R.string.vb_da_xuly};
            lists = new int[]{VBPagerFragment.VB_DEN_CHO_DUYET, VBPagerFragment.VB_DEN_CHUA_XL,
                    VBPagerFragment.VB_DEN_DANG_XL, VBPagerFragment.VB_DEN_DA_XL};
        }
        // A view built again fills its lists again, from empty.
        listList.clear();
        // Each entry shows a tab title and carries that tab's list constant as its code in
        // decimal, which the search button parses back; titles must be at least as long as lists.
        for (int i = 0; i < lists.length; i++) listList.add(new Status(getString(titles[i]), String.valueOf(lists[i])));
        spinnerList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, listList));
        // Only the outgoing search takes a year.
        if (type != VB_DI) spinnerYear.setVisibility(View.GONE);

        // The adapters wrap the lookup lists, which are cleared next and filled later by
        // LoadSpinner, so until then the spinners are empty and code() gives "0" for them.
        adapterYear = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, listYear);
        spinnerYear.setAdapter(adapterYear);
        adapterLinhVuc = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, listLinhVuc);
        spinnerLinhVuc.setAdapter(adapterLinhVuc);
        adapterLoaiVanBan = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, listLoai);
        spinnerLoai.setAdapter(adapterLoaiVanBan);
        adapterCapDo = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, listCapDo);
        spinnerCapDo.setAdapter(adapterCapDo);
        // The lists are cleared before the task starts, so a view built again does not get a
        // second set of entries in lists the fragment kept.
        listYear.clear();
        listLinhVuc.clear();
        listLoai.clear();
        listCapDo.clear();
        // Started only after all four adapters are set, since LoadSpinner copies the adapter
        // fields when it is constructed; built any earlier, it would hold the previous view's
        // adapters or null.
        new LoadSpinner().execute();

        listview = (ListView) v.findViewById(R.id.listView_result_search);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen and its mode are those VBPagerFragment opens from the same list.
                VanBan item = (VanBan) listData.get(position);
                // For incoming documents this bundle stays empty, and only the item passed to
                // newInstance carries the document.
                Bundle data = new Bundle();
                Fragment f;
                if (type == VB_NB) {
                    data.putString("ma_cong_van_nb", item.maVanBan);
                    f = VBNBDetailFragment.newInstance(item);
                } else if (type == VB_DI) {
                    data.putString("ma_cong_van_di", item.maVanBan);
                    VBDiDetailFragment detail = VBDiDetailFragment.newInstance(item);
                    // For example, a result from VB_DI_CHO_LD_DUYET opens in VIEW. Results from
                    // VB_DI_CHO_XL or VB_DI_CHO_DUYET open in PROCESS, and results from
                    // VB_DI_DA_XL open in UPDATE.
                    if (listType == VBPagerFragment.VB_DI_CHO_XL || listType == VBPagerFragment.VB_DI_CHO_DUYET) {
                        detail.type = VBDiDetailFragment.PROCESS;
                    } else {
                        detail.type = listType == VBPagerFragment.VB_DI_DA_XL ? VBDiDetailFragment.UPDATE : VBDiDetailFragment.VIEW;
                    }
                    f = detail;
                } else {
                    VBDenDetailFragment detail = VBDenDetailFragment.newInstance(item);
                    // Only results from VB_DEN_CHO_DUYET open in DUYET; every other incoming list
                    // opens in XULY.
                    detail.type = listType == VBPagerFragment.VB_DEN_CHO_DUYET ? VBDenDetailFragment.DUYET : VBDenDetailFragment.XULY;
                    f = detail;
                }
                f.setArguments(data);
                MainActivity.addFragment(f);
            }
        });

        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses back the decimal list constant that onCreateView stored as the chosen
                // entry's code.
                listType = Integer.parseInt(((Status) spinnerList.getSelectedItem()).getMa());
                String url;
                // The internal lists are matched by their constant before type is checked, and
                // each branch fixes the URL template, the JSON key of its rows and the VanBan
                // kind.
                if (listType == VBPagerFragment.VB_NB_NHAN) {
                    url = Constant.SEARCH_VBNB_NHAN;
                    jsonTag = "VBNB_LIST_NHAN";
                    dataType = VanBan.TYPE_VB_NOIBO;
                } else if (listType == VBPagerFragment.VB_NB_GUI) {
                    url = Constant.SEARCH_VBNB_GUI;
                    jsonTag = "VBNB_LIST_GUI";
                    dataType = VanBan.TYPE_VB_DI;
                } else if (type == VB_DI) {
                    // By role, as the outgoing lists: listVBDuyetDi for leaders and clerks, listXLVBDi for the others.
                    boolean duyet = user.isLanhDao || user.isVanThu;
                    url = duyet ? Constant.SEARCH_VBDI_DUYET : Constant.SEARCH_VBDI_XULY;
                    jsonTag = duyet ? "LIST_DUYET_DI" : "LIST_XLY_DI";
                    dataType = VanBan.TYPE_VB_DI;
                } else {
                    // Among incoming searches, only VB_DEN_CHO_DUYET uses the duyetden template
                    // and key, and the others share den.
                    boolean duyet = listType == VBPagerFragment.VB_DEN_CHO_DUYET;
                    // For example, VB_DEN_DA_XL gives {TYPE} den and {ORDER} 2, VB_DEN_CHUA_XL
                    // gives den and 3, and VB_DEN_CHO_DUYET gives duyetden and 3.
                    url = Constant.VB_DEN_SEARCH.replace("{TYPE}", duyet ? "duyetden" : "den")
                            .replace("{ORDER}", listType == VBPagerFragment.VB_DEN_DA_XL ? "2" : "3");
                    jsonTag = duyet ? "LIST_DUYET_DEN" : "LIST_XEM_DEN";
                    dataType = VanBan.TYPE_VB_DEN;
                }
                // {ID} and {UID} both get the user's ID, and lookup codes go in as they are. Free
                // text is trimmed and URL-encoded in UTF-8, so an empty date field becomes an
                // empty {FROM}. STATUS is indexed by listType, so every list constant the spinner
                // offers must be below its length of 15.
                try {
                    // Each template takes some of these placeholders; replacing an absent one changes nothing.
                    url = url.replace("{ID}", user.ID).replace("{UID}", user.ID).replace("{MA_DINH_DANH}", user.domain)
                            .replace("{MA_XU_LY}", STATUS[listType]).replace("{STATUS}", STATUS[listType])
                            .replace("{MA_LINH_VUC}", code(spinnerLinhVuc)).replace("{MA_LOAI}", code(spinnerLoai))
                            .replace("{MA_CAP_DO}", code(spinnerCapDo)).replace("{NAM}", code(spinnerYear))
                            .replace("{FROM}", URLEncoder.encode(tuNgayEditText.getText().toString().trim(), "UTF-8"))
                            .replace("{TO}", URLEncoder.encode(denNgayEditText.getText().toString().trim(), "UTF-8"))
                            .replace("{SO_HIEU}", URLEncoder.encode(soHieuEditText.getText().toString().trim(), "UTF-8"))
                            .replace("{TRICH_YEU}", URLEncoder.encode(trichYeuEditText.getText().toString().trim(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A new adapter for each search, since VanBanAdapter keeps the row kind of the first row it shows.
                listData.clear();
                adapterVanBan = new VanBanAdapter(getActivity(), R.layout.item_van_ban, listData);
                listview.setAdapter(adapterVanBan);
                Log.i(TAG, url);
                // loadList gets the parsed reply on success, reading the jsonTag and dataType that
                // were just set for this search.
                new LoadJsonTask(getActivity(), loadList).execute(url);
            }
        });
        return v;
    }

    /** The code of the spinner's choice, "0" (all) before its list has loaded. */
    private static String code(Spinner spinner) {
        Status item = (Status) spinner.getSelectedItem();
        // The year spinner is hidden for types other than outgoing but is filled all the same, so
        // it gives "0" (all) once loaded.
        return item == null ? "0" : item.getMa();
    }

    LoadCallBack loadList = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            // If jsonTag or Table is missing, or getList throws, the list stays empty and the
            // not-found toast is shown.
            listData.clear();
            try {
                listData.addAll(VanBan.getList(json.getJSONObject(jsonTag).get("Table"), dataType));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Called after the catch, so the list view refreshes even when parsing failed.
            adapterVanBan.notifyDataSetChanged();
            if (listData.isEmpty()) {
                Toast.makeText(getContext(), "Không tìm thấy văn bản!!!", Toast.LENGTH_LONG).show();
            }
        }
    };

    /** Loads the lookups (năm, lĩnh vực, loại, cấp độ), each led by an entry coded 0 for all. */
    class LoadSpinner extends AsyncTask<Void, Void, Void> {
        /**
         * results, all, adapters and lists are matched by index: 0 is the year, 1 lĩnh vực, 2 loại
         * and 3 cấp độ.
         */
        String[] results = new String[4];
        String[] all = {"Tất cả các năm", "Tất cả lĩnh vực", "Tất cả loại văn bản", "Tất cả cấp độ"};
        /**
         * Copied from the fragment's fields when the task is built, so the task keeps feeding the
         * adapters of the view it was started for.
         */
        ArrayAdapter[] adapters = {adapterYear, adapterLinhVuc, adapterLoaiVanBan, adapterCapDo};
        List[] lists = {listYear, listLinhVuc, listLoai, listCapDo};

        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The four GETs run one after another on the background thread, each with the user's
            // domain in {MA_DINH_DANH}, and their replies are read only in onPostExecute.
            results[0] = Util.httpGet(Constant.LIST_YEAR.replace("{MA_DINH_DANH}", user.domain));
            results[1] = Util.httpGet(Constant.LIST_LINH_VUC.replace("{MA_DINH_DANH}", user.domain));
            results[2] = Util.httpGet(Constant.LOAI_VB.replace("{MA_DINH_DANH}", user.domain));
            results[3] = Util.httpGet(Constant.CAP_DO.replace("{MA_DINH_DANH}", user.domain));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The all entry goes in first, so each spinner's first choice has code 0; a reply that
            // fails to parse leaves only that entry.
            for (int j = 0; j < 4; j++) {
                // AsyncTask has a Status of its own, hence the full name.
                lists[j].add(new vn.lanleno.vasc.bean.Status(all[j], "0"));
                try {
                    // Table arrives as an array for several rows and as a single object for one,
                    // and both end up in jsonArray; any other value leaves it empty.
                    Object object = new JSONObject(results[j]).getJSONObject("Sections").getJSONObject("DM").get("Table");
                    JSONArray jsonArray = new JSONArray();
                    if (object instanceof JSONArray) {
                        jsonArray = (JSONArray) object;
                    } else if (object instanceof JSONObject) {
                        jsonArray.put(object);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each row gives TEN as the shown name and MA as the code that code()
                        // later passes into the URL.
                        lists[j].add(new vn.lanleno.vasc.bean.Status(jsonArray.getJSONObject(i).getString("TEN"), jsonArray.getJSONObject(i).getString("MA")));
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                adapters[j].notifyDataSetChanged();
            }
            // Dismissed only after all four lists are handled, including any whose reply failed to
            // parse.
            progress.dismiss();
        }
    }
}
