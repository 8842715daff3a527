/*
 * Shows a week of schedule entries for a unit, a room/team or one staff member, chosen by the type
 * argument, by chaining spinners that each load their contents over HTTP. The year list loads and
 * selects the current year, which loads the week list and selects the current week, which fetches
 * that week's date range and the schedule itself. LoadSpinner fills one of the shared Status lists
 * and its adapter, then picks a default entry based on its dataTag, and that selection fires the
 * next listener in the chain. The schedule response is shown either as HTML in the WebView or as
 * rows in the ListView, depending on User.getInstance().lichCongTac.
 */
package vn.lanleno.vasc.lichct;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.LichAdapter;
import vn.lanleno.vasc.bean.Lich;
import vn.lanleno.vasc.bean.Status;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

public class LichCTListFragment extends BaseFragment {
    private static final String TAG = "LichCTListFragment";
    private ListView listview;
    LichAdapter adapterLich;
    private ArrayAdapter adapterPhong;
    private ArrayAdapter adapterWeek;
    private ArrayAdapter adapterYear;
    private ArrayAdapter adapterDonVi;
    private ArrayAdapter adapterCanBo;
    private LinearLayout ln1, ln2;

    private WebView myWebView;
    private TextView thoiGianText;
    private  TextView title;

    /**
     * Backs adapterLich, which keeps this same list, so loadLich clears and refills it in place
     * instead of replacing it.
     */
    List listLich = new ArrayList();
    /**
     * Each Status list backs one ArrayAdapter and is cleared and refilled in place by
     * LoadSpinner.onPostExecute.
     */
    List<Status> listDonVi = new ArrayList();
    List<Status> listYear = new ArrayList();
    List<Status> listWeek = new ArrayList();
    List<Status> listPhong = new ArrayList();
    List<Status> listCanBo = new ArrayList();
    Spinner donViSpinner;
    Spinner namSpinner;
    Spinner tuanSpinner;
    Spinner spinnerPhong;
    Spinner spinnerCanBo;

    public static final int DON_VI = 0;
    public static final int PHONG = 1;
    public static final int CA_NHAN = 2;
    /**
     * Read from the fragment arguments in onCreateView; getLichCongTac treats any value other than
     * DON_VI and PHONG like CA_NHAN.
     */
    int type=0;
    /**
     * Set from the picked year entry; the DM_TUAN branch of LoadSpinner compares it with
     * currentYear to decide which week to select.
     */
    int selectedYear = 2016;
    int currentYear = 2016;
    /**
     * Set by getLichCongTac for the current type and read by loadLich to find the schedule section
     * in the response.
     */
    String jsonTag = "";
    /**
     * Written by loadLich in HTML mode and read later by the Runnable that updateWebview posts.
     */
    private String strHtml;

    /**
     * onCreateView reads the type back from the arguments, so the fragment needs to be created
     * through this method.
     */
    public static LichCTListFragment newInstance(int type){
        LichCTListFragment lichCTListFragment = new LichCTListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        lichCTListFragment.setArguments(args);
        return lichCTListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        type = getArguments().getInt("type");
        View v = inflater.inflate(R.layout.fragment_lich_congtac, container, false);
        myWebView = (WebView) v.findViewById(R.id.webview);

        Calendar calender = Calendar.getInstance();
        currentYear = calender.get(Calendar.YEAR);
        // The year of the current week as Calendar counts weeks: late December can be week 1 of the next year.
        if (calender.get(Calendar.WEEK_OF_YEAR) == 1 && calender.get(Calendar.MONTH) == Calendar.DECEMBER) currentYear++;
        else if (calender.get(Calendar.WEEK_OF_YEAR) > 50 && calender.get(Calendar.MONTH) == Calendar.JANUARY) currentYear--;

        title = (TextView)v.findViewById(R.id.lichTitle);
        title.setText("Xem lịch công tác -> Đơn vị");

        thoiGianText = (TextView)v.findViewById(R.id.time_index);
        listview = (ListView)v.findViewById(R.id.listView_lich);

        adapterLich = new LichAdapter(getActivity(), R.layout.item_lich_cong_tac, listLich);
        listview.setAdapter(adapterLich);

        donViSpinner = (Spinner)v.findViewById(R.id.donvi_index);
        adapterDonVi = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listDonVi);

        namSpinner = (Spinner)v.findViewById(R.id.nam_index);
        adapterYear = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listYear);
        namSpinner.setAdapter(adapterYear);
        // Picking a year loads that year's week list into listWeek; the DM_TUAN branch of
        // LoadSpinner then selects a week, which fires the week listener.
        namSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Status item = listYear.get(position);
                LoadSpinner loadSpinner = new LoadSpinner();
                loadSpinner.dataTag = "DM_TUAN";
                loadSpinner.nameTag = "tuan";
                loadSpinner.idTag = "value";
                loadSpinner.data = listWeek;
                // adapterWeek is read when a year is picked, which happens only after the
                // asynchronous year load, so the week adapter created below already exists by
                // then.
                loadSpinner.adapter = adapterWeek;
                // If the entry's ma is not numeric, the exception is swallowed and selectedYear
                // keeps its previous value, while the week list still loads with that ma in the
                // URL.
                try {
                    selectedYear = Integer.valueOf(item.ma);
                }catch (Exception ex){}
                loadSpinner.execute(Constant.LIST_TUAN.replace("{YEAR}", item.ma)
                        .replace("{MA_DINH_DANH}", User.getInstance().domain)
                );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tuanSpinner = (Spinner)v.findViewById(R.id.tuan_index);
        adapterWeek = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listWeek);
        tuanSpinner.setAdapter(adapterWeek);
        tuanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a week does two separate requests: the date range for the label, through
                // loadNgay, and the schedule, through getLichCongTac.
                Status item = listWeek.get(position);
                String tuan = item.ma;
                Status selectedNam = (Status)namSpinner.getSelectedItem();
                String nam = selectedNam.ma;
                new LoadJsonTask(getActivity(), loadNgay).execute(Constant.NGAY.replace("{YEAR}", nam)
                        .replace("{WEEK}", tuan)
                        .replace("{MA_DINH_DANH}", User.getInstance().domain));

                getLichCongTac();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        donViSpinner.setAdapter(adapterDonVi);

        spinnerPhong = (Spinner)v.findViewById(R.id.phong_index);
        spinnerCanBo = (Spinner)v.findViewById(R.id.can_bo_index);
        // For PHONG and CA_NHAN, picking a unit loads its room/team list instead of a schedule;
        // the schedule waits for a week change, a staff pick or the button.
        if (type == PHONG||type == CA_NHAN) {
            title.setText("Xem lịch công tác -> Phòng/Tổ");

            v.findViewById(R.id.ln_phong).setVisibility(View.VISIBLE);

            adapterPhong = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listPhong);
            spinnerPhong.setAdapter(adapterPhong);
            donViSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    Status item = listDonVi.get(position);

                    LoadSpinner loadSpinner = new LoadSpinner();
                    loadSpinner.dataTag = "DM_PHONG_BAN";
                    loadSpinner.nameTag = "TEN_TO";
                    loadSpinner.idTag = "MA_TO";
                    loadSpinner.data = listPhong;
                    loadSpinner.adapter = adapterPhong;
                    loadSpinner.execute(Constant.LIST_PHONG_TO_LICH.replace("{MA_DV}", item.ma)
                            .replace("{MA_DINH_DANH}", User.getInstance().domain)
                    );
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Under PHONG a room pick does nothing by itself; the schedule for the selected room
            // loads on the next week change or button press.
            if (type==PHONG) {
                spinnerPhong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }

        // A spinner keeps only one item-selected listener, so this branch gives the room spinner
        // its CA_NHAN behaviour: a room pick loads the staff list for the selected unit and room.
        if(type==CA_NHAN){
            title.setText("Xem lịch công tác -> Cá nhân");
            v.findViewById(R.id.ln_cb).setVisibility(View.VISIBLE);

            adapterCanBo = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listCanBo);
            spinnerCanBo.setAdapter(adapterCanBo);

            spinnerPhong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Status item = listPhong.get(position);
                    String phong = item.ma;

                    Status selectedDonVi = (Status)donViSpinner.getSelectedItem();
                    String donVi = selectedDonVi.ma;

                    LoadSpinner loadSpinner = new LoadSpinner();
                    loadSpinner.dataTag = "DM_CAN_BO";
                    loadSpinner.nameTag = "HO_TEN";
                    loadSpinner.idTag = "MA_CAN_BO";
                    loadSpinner.data = listCanBo;
                    loadSpinner.adapter = adapterCanBo;
                    loadSpinner.execute(Constant.LIST_CA_NHAN_LICH
                            .replace("{MA_DV}", donVi)
                            .replace("{MA_TO}", phong)
                            .replace("{MA_DINH_DANH}", User.getInstance().domain)
                    );
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Under CA_NHAN, each staff pick reloads the schedule for that person.
            spinnerCanBo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    getLichCongTac();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        }
        // Reloads the schedule for whatever year, week and type-specific entry are currently
        // selected.
        Button btXem = (Button)v.findViewById(R.id.bt_xem_lich);
        btXem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getLichCongTac();
            }
        });

        getListTuan = false;
        getListNam = false;
        // The unit list and the year list load in parallel; the year list is what starts the chain
        // that selects a week.
        LoadSpinner loadSpinner = new LoadSpinner();
        loadSpinner.dataTag = "DM_DON_VI";
        loadSpinner.nameTag = "TEN_DON_VI";
        loadSpinner.idTag = "MA_DON_VI";
        loadSpinner.data = listDonVi;
        loadSpinner.adapter = adapterDonVi;
        loadSpinner.execute(Constant.LIST_DON_VI_LICH.replace("{MA_DV}", User.getInstance().maDonVi)
                .replace("{MA_DINH_DANH}", User.getInstance().domain)
        );

        LoadSpinner loadYear = new LoadSpinner();
        loadYear.dataTag = "DM_NAM";
        loadYear.nameTag = "NAM";
        loadYear.idTag = "NAM";
        loadYear.data = listYear;
        loadYear.adapter = adapterYear;
        loadYear.execute(Constant.LIST_NAM.replace("{MA_DINH_DANH}", User.getInstance().domain));

        // Under DON_VI a unit pick reloads the schedule only once a week is selected, because the
        // week spinner stays empty until its list arrives.
        if(type==DON_VI){
            donViSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (tuanSpinner != null && tuanSpinner.getSelectedItem() != null) {
                        getLichCongTac();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        return  v;
    }

    /**
     * Posts the load to the UI thread and enables JavaScript first, loading strHtml as HTML with
     * an empty base URL.
     */
    private void updateWebview() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myWebView.getSettings().setJavaScriptEnabled(true);
                Log.i("strHtml From UpdateFunc", strHtml);
                myWebView.loadDataWithBaseURL("", strHtml, "text/html", "UTF-8", "");

            }
        });
    }
    /**
     * Posts the same HTML load 10 ms later through a Handler bound to the calling thread's looper,
     * without enabling JavaScript and with a null history URL.
     */
    private void updateWebview_(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myWebView.loadDataWithBaseURL("", strHtml, "text/html", "UTF-8", null);
            }
        }, 10);
    }

    /**
     * Builds the schedule URL for the current type from the selected year and week, sets jsonTag
     * to match, and sends the request to loadLich.
     */
    private void getLichCongTac(){
        Status item = (Status)namSpinner.getSelectedItem();
        Status itemtuan = (Status)tuanSpinner.getSelectedItem();
        Log.i(TAG, "itemtuan="+itemtuan+"_");
        // Before the years and weeks load, or after a failed load, there is no week to show.
        if (item == null || itemtuan == null) return;
        String nam = item.getMa();
        String tuan = itemtuan.getMa();
        String url = "";

        Log.i(TAG, "type="+type);
        // For example, under DON_VI with week ma "12" and year ma "2017", {WEEK} becomes 12 and
        // {YEAR} 2017 in LICH_CT_DV, and the answer is read under LCT_DON_VI.
        if(type == DON_VI){
            jsonTag = "LCT_DON_VI";
            Status selectedDonVi = (Status)donViSpinner.getSelectedItem();
            // When the type-specific spinner has no selection, url stays empty and only a log line
            // marks it.
            if(selectedDonVi != null) {
                url = Constant.LICH_CT_DV.replace("{MA_DV}", selectedDonVi.ma)
                        .replace("{WEEK}", tuan)
                        .replace("{YEAR}", nam)
                        .replace("{MA_DINH_DANH}", User.getInstance().domain);
            }else{
                Log.i(TAG, "DonVi-> item null");
            }
        }else if(type == PHONG){
            jsonTag = "LCT_PHONG_TO";
            Status selectedPhong = (Status)spinnerPhong.getSelectedItem();
            if(selectedPhong != null) {
                url = Constant.LICH_CT_PHONG.replace("{MA_TO}", selectedPhong.ma)
                        .replace("{WEEK}", tuan)
                        .replace("{YEAR}", nam)
                        .replace("{MA_DINH_DANH}", User.getInstance().domain);
            }else{
                Log.i(TAG, "Phong-> item null");
            }
        }else{
            jsonTag = "LCT_CA_NHAN";
            Status selectedCanBo = (Status)spinnerCanBo.getSelectedItem();
            if(selectedCanBo != null) {
                url = Constant.LICH_CT_CA_NHAN.replace("{UID}", selectedCanBo.ma)
                        .replace("{WEEK}", tuan)
                        .replace("{YEAR}", nam)
                        .replace("{MA_DINH_DANH}", User.getInstance().domain);
            }else{
                Log.i(TAG, "CaNhan-> item null");
            }
        }
        Log.i(TAG, "URL->"+url);
        new LoadJsonTask(getActivity(), loadLich).execute(url);
    }

    /**
     * Fills the date label with the NGAYBD and NGAYKT values of DM_NGAY.Table, each cut at its
     * first space so only the part before any time portion shows; a missing key gives an empty
     * side, and any error is logged with the label left unchanged.
     */
    LoadCallBack loadNgay = new LoadCallBack(){
        @Override
        public void success(JSONObject json) {
            JSONObject jsonData;
            try {
                jsonData =  json.getJSONObject("DM_NGAY").getJSONObject("Table");
                thoiGianText.setText(jsonData.optString("NGAYBD").split(" ")[0] + " - "+jsonData.optString("NGAYKT").split(" ")[0]);
            }catch (Exception ex){
                Log.e(TAG, ex.toString());
            }
        }
    };

    /**
     * Chooses between two displays: when lichCongTac is 1 the server sends ready HTML for the
     * WebView; otherwise each entry becomes a Lich row in the list.
     */
    LoadCallBack loadLich = new LoadCallBack(){
        @Override
        public void success(JSONObject json) throws JSONException {
            if(User.getInstance().lichCongTac==1){
                listview.setVisibility(View.GONE);

                // getJSONObject throws when the section or Table is missing, and the exception
                // leaves this method through its throws clause.
                JSONObject object = json.getJSONObject(jsonTag).getJSONObject("Table");
                // &amp; is replaced before &nbsp; is removed, so "&amp;nbsp;" first becomes
                // "&nbsp;" and then disappears entirely.
                strHtml = object.get("HTML").toString().replaceAll("\\&amp;", "&").replaceAll("\\&nbsp;", "");
                Log.i("Str html",strHtml);
                updateWebview();

            }else{
                // Cleared before parsing, so a response that fails to parse leaves the list empty
                // rather than showing the previous week.
                listLich.clear();
                listview.setVisibility(View.VISIBLE);
                myWebView.setVisibility(View.GONE);
                try {

                    // optJSONObject returns null when the section is absent, and the resulting
                    // exception is caught below with the list left empty.
                    Object object = json.optJSONObject(jsonTag).opt("Table");
                    JSONArray jsonArray = new JSONArray();
                    // Table comes as an array for several entries or as a single object for one;
                    // both are normalized to an array.
                    if(object instanceof JSONArray){
                        jsonArray = (JSONArray)object;
                    }else if(object instanceof JSONObject){
                        jsonArray.put(object);
                    }
                    int length = jsonArray.length();
                    for(int i = 0; i < length; i++){
                        // A non-object element yields null here, the next call throws, and the
                        // loop stops with the rows added so far kept.
                        JSONObject jsonItem = jsonArray.optJSONObject(i);
                        Lich dataItem = new Lich();
                        dataItem.setDate(jsonItem.optString("NGAY"));
                        dataItem.setContentSang(jsonItem.optString("SANG_ND"));
                        dataItem.setContentChieu(jsonItem.optString("CHIEU_ND"));
                        dataItem.setAddressSang(jsonItem.optString("SANG_DD"));
                        dataItem.setAddressChieu(jsonItem.optString("CHIEU_DD"));
                        dataItem.setComponentSang(jsonItem.optString("SANG_TP"));
                        dataItem.setComponentChieu(jsonItem.optString("CHIEU_TP"));
                        listLich.add(dataItem);
                    }
                }catch (Exception ex){
                    Log.e(TAG, ex.toString());
                }
                // Runs after the catch, so the list refreshes even when parsing failed.
                adapterLich.notifyDataSetChanged();
            }
        }
    };

    boolean getListTuan = false;
    boolean getListNam = false;
    /**
     * One-shot task that fetches a list by URL and fills one spinner: the caller sets dataTag,
     * nameTag, idTag, data and adapter before execute, and a new instance is needed for each
     * request.
     */
    class LoadSpinner extends AsyncTask<String, Void, String>{
        String dataTag, nameTag, idTag;
        List data;
        ArrayAdapter adapter;
        Progress progress;
        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "LoadSpinner="+params[0]);
            // Runs off the UI thread; the raw response text goes to onPostExecute.
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // Cleared first, so a failed or malformed response leaves the spinner empty.
            data.clear();
            try {
                Log.i(TAG, "dataTag=" + dataTag);
                JSONObject jsonObject = new JSONObject(s);
                // Expects the shape Sections -> dataTag -> Table, with Table either an array or a
                // single object.
                JSONObject Sections = jsonObject.getJSONObject("Sections");
                JSONObject jsonData = Sections.getJSONObject(dataTag);

                Object object = jsonData.get("Table");
                JSONArray jsonArray = new JSONArray();
                if(object instanceof JSONArray){
                    jsonArray = (JSONArray)object;
                }else if(object instanceof JSONObject){
                    jsonArray.put(object);
                }

                int length = jsonArray.length();
                for(int i = 0; i < length; i++) {
                    vn.lanleno.vasc.bean.Status item = new vn.lanleno.vasc.bean.Status();
                    // ma holds the value under idTag and ten the value under nameTag; for DM_NAM
                    // both come from NAM.
                    item.setMa(jsonArray.getJSONObject(i).optString(idTag));
                    item.setTen(jsonArray.getJSONObject(i).optString(nameTag));
                    data.add(item);
                }
            }catch (Exception ex){
                Log.e(TAG, ex.toString());
            }

            // Outside the parse try, so the adapter refreshes whether or not parsing succeeded.
            adapter.notifyDataSetChanged();

            try {
                // Selects the entry equal to currentYear, which fires the year listener and loads
                // the weeks; a non-numeric ma throws and ends the search through the catch below.
                if (dataTag.equals("DM_NAM")) {
                    for (int i = 0; i < data.size(); i++) {
                        vn.lanleno.vasc.bean.Status item = (vn.lanleno.vasc.bean.Status) data.get(i);
                        if (Integer.parseInt(item.ma) == currentYear) {
                            selectedYear = currentYear;
                            namSpinner.setSelection(i);
                            break;
                        }
                    }
                } else if (dataTag.equals("DM_TUAN")) {
                    Calendar calender = Calendar.getInstance();

                    // WEEK_OF_YEAR counts from 1 and spinner positions from 0, so week 15 selects
                    // position 14, the fifteenth entry.
                    if (selectedYear == currentYear) {//Chọn tuần hiện tại.
                        int currentWeek = calender.get(calender.WEEK_OF_YEAR);
                        Log.i(TAG, "WEEK_OF_YEAR=" + calender.get(calender.WEEK_OF_YEAR));
                        Log.i(TAG, "currentWeek=" + currentWeek);
                        if (currentWeek > 0)
                            currentWeek--;
                        tuanSpinner.setSelection(currentWeek);
                    } else {
                        // For any year other than the current one, the first week is selected.
                        tuanSpinner.setSelection(0);
                    }
                    if(type!=CA_NHAN)
                       ;
                } else if (dataTag.equals("DM_PHONG_BAN") && type == CA_NHAN) {
                    spinnerPhong.setSelection(0);
                    vn.lanleno.vasc.bean.Status item = listPhong.get(0);
                    String phong = item.ma;

                    vn.lanleno.vasc.bean.Status selectedDonVi = (vn.lanleno.vasc.bean.Status) donViSpinner.getSelectedItem();
                    String donVi = selectedDonVi.ma;

                    LoadSpinner loadSpinner = new LoadSpinner();
                    loadSpinner.dataTag = "DM_CAN_BO";
                    loadSpinner.nameTag = "HO_TEN";
                    loadSpinner.idTag = "MA_CAN_BO";
                    loadSpinner.data = listCanBo;
                    loadSpinner.adapter = adapterCanBo;
                    loadSpinner.execute(Constant.LIST_CA_NHAN_LICH
                            .replace("{MA_DV}", donVi)
                            .replace("{MA_TO}", phong)
                            .replace("{MA_DINH_DANH}", User.getInstance().domain)
                    );
                }
            }catch (Exception ex){}
            // Outside both try blocks, so the progress dialog is dismissed after every response,
            // including failed ones.
            progress.dismiss();
        }
    }
}
