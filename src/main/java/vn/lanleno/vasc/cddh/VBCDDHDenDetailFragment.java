/*
 * Shows a document's detail and lets the user compose and send a directive about it to chosen
 * receiving units. onCreateView starts three loads: the document detail, which fills the title and
 * content fields; the list of groups, which fills tempDonVi; and nothing else until the user acts.
 * Opening the group dialog shows those groups in a spinner. Each selection loads that group's
 * units into dsDonVi_chitiet, and the adapter callback moves units into or out of
 * dsnguoinhanDaChon. The send button posts the title, content, deadline, joined unit identifiers
 * and SMS flag on a background thread and maps the server's "Sections" reply to toasts on the main
 * thread. newInstance must supply vanBan before the view is created, and the group list must
 * arrive before the choose-receiver click does anything.
 */
package vn.lanleno.vasc.cddh;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.IOUtils;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;
import vn.lanleno.vasc.vanban.VanBan;

/**
 * Implements the adapter callback so that rows in every ChiTietDonViAdapter built here report taps
 * back to onMethodCallback, which owns the selected-receiver list.
 */
public class VBCDDHDenDetailFragment extends BaseFragment implements ChiTietDonViAdapter.DonViNhanAdapterCallback {
    private Toolbar myToolbar;

    private LinearLayout chooseReceiverLayout;
    private ImageButton showResultListDialogImgBtn;
    private Spinner spnLoaiTTDH;

    private EditText ndTTDH, tieuDeTTDH, ndCDDH, tieuDeCDDH;
    private EditText txtDate, txtTime;
    private CheckBox sendSMSCheck;
    private Button btnDownload;
    private ImageButton btnDatePicker, btnTimePicker;
    private FloatingActionButton fabGuiTTDH;
    private Button addFileAttachBtn;
    private ImageButton showListFileAttachBtn;

    /**
     * Hold the date picker's starting values; they are refreshed from the current date on each
     * picker click, so the picker never reopens on an earlier choice.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;

    String link;
    String link_ct;


    /**
     * XULY and CHIDAO serve two roles: one is passed to each adapter as its mode, and the other is
     * the flag the adapter sends back. In onMethodCallback, CHIDAO adds a unit to the selection
     * and XULY removes it.
     */
    public static final int XULY = 0;
    public static final int CHIDAO = 1;
    public int type;
    /**
     * Mode handed to every ChiTietDonViAdapter built in this fragment; it stays XULY because
     * nothing here reassigns it.
     */
    private int flagAction = XULY;

    /**
     * Rebuilt by each showDSNhanDialog call over dsDonVi_chitiet, and notified by
     * loadListData_ChiTiet when a group's units arrive.
     */
    ChiTietDonViAdapter chiTietDonViAdapter;

    private ChiTietDonViAdapter donvinhanOrgAdapter;
    /**
     * Bound to dsnguoinhanDaChon; the removal branch of onMethodCallback notifies it so the
     * selected-list dialog redraws.
     */
    private ChiTietDonViAdapter donvinhanDaChonAdapter;

    ArrayAdapter adapterProvince, adapterDomain;
    private ArrayList<String> listSpnLoaiTTDH;
    String[] arr={"Hàng điện tử", "Hàng hóa chất", "Hàng gia dụng"};

    private ArrayList<DsChiTietDonVi> dsnguoinhanOrg = new ArrayList<>();
    /**
     * Receivers chosen for sending. onMethodCallback adds and removes entries, the send button
     * joins their identifiers, and each new group load clears it.
     */
    private ArrayList<DsChiTietDonVi> dsnguoinhanDaChon = new ArrayList<>();

    final String TAG = this.getClass().getSimpleName();

    VanBan vanBan;
    User user = User.getInstance();

    /**
     * vanBan is set directly on the instance rather than through arguments, so onCreateView reads
     * it from the field. If it is null, no detail load starts.
     */
    public static VBCDDHDenDetailFragment newInstance(VanBan vanBan) {
        VBCDDHDenDetailFragment fragment = new VBCDDHDenDetailFragment();
        fragment.vanBan = vanBan;
        return fragment;
    }

    /**
     * Group names only, filled alongside tempDonVi by loadListData.
     */
    List data = new ArrayList<>();
    /**
     * Groups parsed by loadListData, each holding a name and numeric code. They are the spinner
     * entries in showDSNhanDialog, and while this list is empty the choose-receiver click does
     * nothing.
     */
    ArrayList<DsDonVi> tempDonVi = new ArrayList<>();
    ArrayList<DsChiTietDonVi> tempCT = new ArrayList<>();


    ArrayList<DsDonVi> dsDonVi = new ArrayList<>();
    /**
     * Units of the group selected in the spinner. loadListData_ChiTiet replaces the contents, and
     * the group dialog lists and filters them.
     */
    ArrayList<DsChiTietDonVi> dsDonVi_chitiet = new ArrayList<>();

    /**
     * Top-level keys under which each reply wraps its rows, e.g. a reply shaped {"LIST_NHOM_CDDH":
     * {"Table": [...]}} is read with jsonTag "LIST_NHOM_CDDH".
     */
    String jsonTag, jsonTag_ct;
    int dataType;
    int id = 1;

    /**
     * Handles the unit list for one group. It only runs after a spinner selection inside
     * showDSNhanDialog, so chiTietDonViAdapter has been created by then.
     */
    LoadCallBack loadListData_ChiTiet = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {

            // Clearing dsnguoinhanDaChon here means choosing another group in the spinner discards
            // every receiver picked so far, including those from the previous group.
            dsDonVi_chitiet.clear();
            dsnguoinhanDaChon.clear();
            Log.d("test ct", json.toString());
            try {
                JSONObject jsonData = null;
                jsonData = json.getJSONObject(jsonTag_ct);
                Log.d("jsonData ct", jsonData.toString());

                // "Table" is a single object for one row and an array for several
                Object table = jsonData.get("Table");

                Log.d("jsonData ", jsonData.toString());
                if (table instanceof JSONObject) {
                    JSONObject jarr = jsonData.getJSONObject("Table");

                    Log.d("jarr ct", jarr.toString());

                    // Each row gives the unit's identifier (MA_DINH_DANH) and display name
                    // (TEN_DON_VI). A missing key throws, and the catch below drops the remaining
                    // rows.
                    DsChiTietDonVi dschitiet = new DsChiTietDonVi(jarr.get("MA_DINH_DANH").toString(), jarr.get("TEN_DON_VI").toString());

                    dsDonVi_chitiet.add(dschitiet);
                } else if (table instanceof JSONArray) {
                    JSONArray jarr = jsonData.getJSONArray("Table");
                    Log.d("jsonData ", jsonData.toString());

                    Log.d("jarr ", jarr.toString());

                    for (int i = 0; i < jarr.length(); i++) {
                        DsChiTietDonVi dvi = new DsChiTietDonVi(jarr.getJSONObject(i).get("MA_DINH_DANH").toString(), jarr.getJSONObject(i).get("TEN_DON_VI").toString());
                        dsDonVi_chitiet.add(dvi);
                    }
                }
                Log.d("dsDonVi_chitiet ", dsDonVi_chitiet.toString());

                // Refreshes the dialog's list in place. This only works while the dialog's list
                // still uses this adapter; typing in the search box swaps in a filtered adapter.
                chiTietDonViAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Handles the group list requested in onCreateView and fills tempDonVi, which gates the
     * choose-receiver click. No adapter is notified, because the spinner is built from tempDonVi
     * only when the dialog opens.
     */
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {

            data.clear();
            tempDonVi.clear();
            Log.d("test ", json.toString());
            try {
                JSONObject jsonData = null;
                jsonData = json.getJSONObject(jsonTag);

                // "Table" is a single object for one row and an array for several
                Object table = jsonData.get("Table");

                Log.d("jsonData ", jsonData.toString());
                if (table instanceof JSONObject) {
                    JSONObject jarr = jsonData.getJSONObject("Table");

                    Log.d("jarr ", jarr.toString());

                    data.add(jarr.get("TEN_NHOM"));
                    // MA_NHOM must be numeric. A value such as "12" parses to 12, while a
                    // non-numeric value throws NumberFormatException, which the catch below logs,
                    // leaving only the rows before it.
                    DsDonVi dvi = new DsDonVi(jarr.get("TEN_NHOM").toString(), Integer.parseInt(jarr.get("MA_NHOM").toString()));
                    tempDonVi.add(dvi);
                } else if (table instanceof JSONArray) {
                    JSONArray jarr = jsonData.getJSONArray("Table");
                    Log.d("jsonData ", jsonData.toString());

                    Log.d("jarr ", jarr.toString());

                    for (int i = 0; i < jarr.length(); i++) {
                        data.add(jarr.getJSONObject(i).get("TEN_NHOM"));
                        DsDonVi dvi = new DsDonVi(jarr.getJSONObject(i).get("TEN_NHOM").toString(), Integer.parseInt(jarr.getJSONObject(i).get("MA_NHOM").toString()));
                        tempDonVi.add(dvi);
                    }
                }
                Log.d("data ", data.toString());

                Log.d("tempDonVi ", tempDonVi.toString());

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };


    /**
     * Receives row taps from the adapters. CHIDAO adds the unit unless it is already present, and
     * XULY removes it. Only the removal branch notifies donvinhanDaChonAdapter; the selected-list
     * dialog notifies again each time it opens.
     */
    @Override
    public void onMethodCallback(DsChiTietDonVi nguoinhan, int flag) {
        Log.d("flag", "" + flag);
        Log.d("xx receiver", nguoinhan.getTendonvi());

        if (flag == CHIDAO) {
            Log.d("flag", "" + flag);

            Log.d("xx receiver", nguoinhan.getMadinhdanh());
            // indexOf relies on DsChiTietDonVi's equals, so whether a second tap on the same unit
            // counts as a duplicate depends on that method.
            int indexRemovedItem = dsnguoinhanDaChon.indexOf(nguoinhan);

            Log.d("flag", flag + " " + indexRemovedItem);
            if (indexRemovedItem == -1) {
                dsnguoinhanDaChon.add(nguoinhan);
            }

            Log.d("size selected", "" + dsnguoinhanDaChon.size());
        }

        if (flag == XULY) {
            int indexRemovedItem = dsnguoinhanDaChon.indexOf(nguoinhan);

            Log.d("flag", flag + " " + indexRemovedItem);
            if (indexRemovedItem != -1) {
                dsnguoinhanDaChon.remove(dsnguoinhanDaChon.get(indexRemovedItem));
            }

            Log.d("size selected", "" + dsnguoinhanDaChon.size());
            // The selected-list dialog may be showing a filtered adapter at this point, so this
            // notify reaches only the list that still uses donvinhanDaChonAdapter.
            donvinhanDaChonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the views, wires the date picker, starts the detail load when a document was given,
     * and requests the group list. It then builds the two receiver adapters and attaches the click
     * handlers. The uID, maCB and maDinhDanhCanBo locals are read from User but are not used
     * further in this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        String uID = user.ID;
        String strDomain = user.domain;
        String maCB = user.ID;
        String maDinhDanhCanBo = user.maDinhDanhCanBo;

        View v = inflater.inflate(R.layout.fragment_vbcddh_detail, container, false);

        chooseReceiverLayout = (LinearLayout) v.findViewById(R.id.chooseReceiverLayout);
        showResultListDialogImgBtn = (ImageButton) v.findViewById(R.id.showResultListDialogImgBtn);
        fabGuiTTDH = (FloatingActionButton) v.findViewById(R.id.fabGuiTTDH);

        sendSMSCheck = (CheckBox) v.findViewById(R.id.sendSMSCheck);

        ndCDDH = (EditText) v.findViewById(R.id.trich_yeu_index_cddh);
        tieuDeCDDH = (EditText) v.findViewById(R.id.so_kh_index_cddh);

        btnDatePicker=(ImageButton) v.findViewById(R.id.btn_date);
        txtDate=(EditText) v.findViewById(R.id.in_date);
        // The deadline field is not editable, so its text only ever comes from the picker, in the
        // d/M/yyyy form built below.
        txtDate.setEnabled(false);

        btnDatePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // Calendar months are zero-based, and the picker expects the same convention, so
                // mMonth is passed through unchanged.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based, so it is shifted by one. Picking day
                                // 5 of the third month of year Y gives monthOfYear 2 and the text
                                // "5/3/Y", with no zero padding.
                                txtDate.setText(dayOfMonth + "/"
                                        + (monthOfYear + 1) + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        Log.d("DUYET_XLC", User.getInstance().CHI_DAO.toString());

        // Without a document there is nothing to prefill, and the title and content fields start
        // empty.
        if( vanBan != null) {
            String maCV = vanBan.maCongVan;

            // This link is a local that hides the field of the same name. Both branches build the
            // same detail URL from the document code and the user's domain.
            String link =
                    Constant.VB_CDDH_DETAIL.replace("{ID}", maCV).replace("{DOMAIN}", User.getInstance().domain).replace("{MA_CONG_VAN}", vanBan.maCongVan);
            if (type == CHIDAO) {
                link =
                        Constant.VB_CDDH_DETAIL.replace("{ID}", maCV).replace("{DOMAIN}", User.getInstance().domain).replace("{MA_CONG_VAN}", vanBan.maCongVan);

                TextView view = (TextView) v.findViewById(R.id.VBTitle);
            }

            // LoadDetail shows a progress dialog and fills the title and content fields when the
            // reply arrives.
            new LoadDetail().execute(link);
        }

        // The field link holds only the group-list URL.
        link = Constant.LIST_NHOM_CDDH.replace("{DOMAIN}",strDomain);

        dataType = VanBan.LIST_NHOM_CDDH;
        jsonTag = "LIST_NHOM_CDDH";
        // The reply arrives asynchronously in loadListData; until it lands, tempDonVi is empty and
        // the choose-receiver click is ignored.
        new LoadJsonTask(getActivity(), loadListData).execute(link);


        // Both adapters share flagAction and report back to this fragment. The second wraps the
        // live selected list that the send button reads.
        donvinhanOrgAdapter = new ChiTietDonViAdapter(getContext(), flagAction, dsDonVi_chitiet, this);
        donvinhanDaChonAdapter = new ChiTietDonViAdapter(getContext(), flagAction, dsnguoinhanDaChon, this);

        initOnClickEvent();
        return v;
    }


    /**
     * Marks the document as viewed through a GET to vanBanDen_UpdateXem.jsp with the user's domain
     * and the given document code. The result is only logged, in UpdateStatusAsyncTask.
     */
    public void updateStatusVB(String tenCongVan, String maCongVan) {
        Log.d("maCongVan", maCongVan);
        Log.d("maCanBo", User.getInstance().ID);
        String baseUrl = Constant.SERVER_DOMAIN + "vanBanDen_UpdateXem.jsp?D={domain}&ma_cong_van={maCV}";
        UpdateStatusAsyncTask updateStatusAsyncTask = new UpdateStatusAsyncTask();
        Log.d("url", baseUrl.replace("{domain}", User.getInstance().domain).replace("{maCV}", maCongVan));
        updateStatusAsyncTask.execute(baseUrl.replace("{domain}", User.getInstance().domain).replace("{maCV}", maCongVan));
    }


    /**
     * Shows the receivers chosen so far, with a search box. The dialog can be dismissed by tapping
     * outside it or with the back button.
     */
    public void showDSNhanDaChonDialog() {
        Log.d("called ds đã chọn", "func");

        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setCancelable(true);
        dialog.setTitle("Danh sách nhận đã chọn");

        dialog.setNegativeButton("Trở về ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        View view = getActivity().getLayoutInflater().inflate(R.layout.finalreceiverlist_dialog_layout, null);
        final ListView lv = (ListView) view.findViewById(R.id.listViewResult);
        final EditText searchEditText = (EditText) view.findViewById(R.id.searchReceiver);

        // Notifying here makes the list reflect adds made through the CHIDAO branch of
        // onMethodCallback, which does not notify.
        lv.setAdapter(donvinhanDaChonAdapter);
        donvinhanDaChonAdapter.notifyDataSetChanged();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Filters on every keystroke without changing dsnguoinhanDaChon. A
                // case-insensitive match on either name or identifier keeps an entry, e.g. "ab"
                // matches a unit named "Ab Co". Empty text shows every entry.
                ArrayList<DsChiTietDonVi> temp = new ArrayList<DsChiTietDonVi>();

                String text = searchEditText.getText().toString()
                        .toLowerCase(Locale.getDefault());

                Log.d("dsnguoinhanDaChon", dsnguoinhanDaChon.toString());
                temp.clear();
                if (text.length() == 0) {
                    temp.addAll(dsnguoinhanDaChon);
                } else {
                    for (DsChiTietDonVi wp : dsnguoinhanDaChon) {
                        if (wp.getTendonvi().toLowerCase(Locale.getDefault())
                                .contains(text)
                                || wp.getMadinhdanh()
                                .toLowerCase(Locale.getDefault())
                                .contains(text)) {
                            temp.add(wp);
                        }
                    }
                }

                // A new adapter over the filtered copy replaces the list's adapter; the original
                // donvinhanDaChonAdapter is no longer attached to this list after the first
                // keystroke.
                lv.setAdapter(new ChiTietDonViAdapter(getContext(), flagAction, temp, VBCDDHDenDetailFragment.this));

            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog window takes 90% of the screen width and height, and the list inside it 70%
        // of the height. For example, a screen 2000 pixels tall gives a 1800-pixel window and a
        // 1400-pixel list.
        int height = (int) (metrics.heightPixels * 0.9);
        int width = (int) (metrics.widthPixels * 0.9);

        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = (int) (metrics.heightPixels * 0.7);
        lv.setLayoutParams(params);
        lv.requestLayout();


        dialog.setView(view);

        final AlertDialog alert = dialog.create();
        alert.show();
        // The window size is set after show(), once the dialog window has been created, so it
        // overrides the default size.
        alert.getWindow().setLayout(width, height);
    }


    /**
     * Shows the group spinner and the units of the selected group for picking receivers. The
     * caller passes tempDonVi, so each spinner entry is a DsDonVi that the spinner shows through
     * its toString.
     */
    public void showDSNhanDialog(final List dsnguoinhan) {
        Log.d("called", "func");

        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        // Not cancelable, so only the "Trở về" button closes it; an AlertDialog button closes the
        // dialog even with an empty listener.
        dialog.setCancelable(false);
        dialog.setTitle("Danh sách nhận");

        //Dismiss button
        dialog.setNegativeButton("Trở về ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        View view = getActivity().getLayoutInflater().inflate(R.layout.finalreceiverlist_dialog_layout, null);
        ListView lv = (ListView) view.findViewById(R.id.listViewResult);

        // A fresh adapter over dsDonVi_chitiet is stored in the field so that loadListData_ChiTiet
        // can notify it when a group's units arrive.
        chiTietDonViAdapter = new ChiTietDonViAdapter(view.getContext(), flagAction, dsDonVi_chitiet, this);

        lv.setAdapter(chiTietDonViAdapter);
        chiTietDonViAdapter.notifyDataSetChanged();

        final EditText searchEditText = (EditText) view.findViewById(R.id.searchReceiver);

        spnLoaiTTDH = (Spinner) view.findViewById(R.id.spn_dvi);
        Log.d("data spin", dsnguoinhan.toString());
        // Raw list typing lets DsDonVi objects into an ArrayAdapter<String>. The cast in
        // onItemSelected depends on the list holding DsDonVi.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, dsnguoinhan);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnLoaiTTDH.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A spinner reports its initial selection once it is laid out, so the first group's units
        // start loading as soon as the dialog opens, without a tap.
        spnLoaiTTDH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String strDomain = user.domain;

                // The cast holds only for lists of DsDonVi, as tempDonVi is. The group's numeric
                // code is then put into the detail URL.
                DsDonVi selectedItem = (DsDonVi) spnLoaiTTDH.getSelectedItem();
                Log.d("selected id dv", String.valueOf(selectedItem.getManhom()));
                String ma = String.valueOf(selectedItem.getManhom());
                Log.d("ma id dv", ma);
                // link_ct and jsonTag_ct are fields because loadListData_ChiTiet reads jsonTag_ct
                // when the reply arrives.
                link_ct = Constant.LIST_NHOM_CDDH_ChiTiet.replace("{DOMAIN}", strDomain).replace("{MA_NHOM}", ma);

                jsonTag_ct = "CHI_TIET_NHOM_CDDH";
                Log.v("link ct ", link_ct);

                // The load is asynchronous, so dsDonVi_chitiet in the log line below still holds
                // the previous group's units.
                new LoadJsonTask(getActivity(), loadListData_ChiTiet).execute(link_ct);
                Log.v("dsDonVi_chitiet ct ", dsDonVi_chitiet.toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                ArrayList<DsChiTietDonVi> temp = new ArrayList<DsChiTietDonVi>();

                String text = searchEditText.getText().toString()
                        .toLowerCase(Locale.getDefault());

                // Matches the unit name only, case-insensitively. Empty text keeps every unit
                // because every string contains "". The filtered list gets a new adapter, as in
                // the selected-list dialog.
                for (DsChiTietDonVi wp : dsDonVi_chitiet) {
                    if (wp.getTendonvi().toLowerCase(Locale.getDefault()).contains(text)) {
                        temp.add(wp);
                    }
                }

                lv.setAdapter(new ChiTietDonViAdapter(getContext(), flagAction, temp, VBCDDHDenDetailFragment.this));

            }
        });


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = (int) (metrics.heightPixels * 0.9);
        int width = (int) (metrics.widthPixels * 0.9);

        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = (int) (metrics.heightPixels * 0.7);
        lv.setLayoutParams(params);
        lv.requestLayout();


        dialog.setView(view);

        final AlertDialog alert = dialog.create();
        alert.show();
        alert.getWindow().setLayout(width, height);
    }

    /**
     * Wires the three actions: opening the group dialog, viewing the selected receivers, and
     * sending the directive.
     */
    public void initOnClickEvent() {

        chooseReceiverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity();
                new VBCDDHDenDetailFragment();
                // The group dialog opens only after loadListData has filled tempDonVi; before
                // that, the click is silently ignored.
                if (!tempDonVi.isEmpty() && getActivity().getApplicationContext() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("list is not empty","");
                            showDSNhanDialog(tempDonVi);
                        }
                    });
                }
            }
        });


        showResultListDialogImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDSNhanDaChonDialog();
            }
        });

        // Builds and validates the directive on the UI thread, then posts it on a background
        // thread.
        fabGuiTTDH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = new Date();
                System.out.println(dateFormat.format(date));
                dateFormat.format(date);

                String chuoi_ma_ctcb_nhan = "";

                Log.d("dsnguoinhanDaChon", dsnguoinhanDaChon.toString());
                // Joins identifiers with a trailing separator, e.g. "A1" and "B2" give "A1;B2;".
                // The last character is stripped before sending, giving "A1;B2".
                for (DsChiTietDonVi item : dsnguoinhanDaChon) {
                    chuoi_ma_ctcb_nhan = chuoi_ma_ctcb_nhan + item.getMadinhdanh() + ";";
                }

                // An empty joined string means no receiver is selected, so nothing is sent.
                if (chuoi_ma_ctcb_nhan.equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "Không tìm thấy danh sách cán bộ!", Toast.LENGTH_SHORT).show();

                } else {
                    Log.i("Chuoi cb nhan", chuoi_ma_ctcb_nhan.substring(0, chuoi_ma_ctcb_nhan.length() - 1));

                    // The title, content and deadline must all be non-empty before any network
                    // work starts.
                    if (tieuDeCDDH.getText().toString().equalsIgnoreCase("") || ndCDDH.getText().toString().equalsIgnoreCase("") || txtDate.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(getContext(), "Tiêu đề hoặc nội dung hoặc hạn xử lý không được bỏ trống!", Toast.LENGTH_SHORT).show();
                    } else {

                        Log.d("tieuDeTTDH", tieuDeCDDH.getText().toString());
                        Log.d("ndCDDH", ndCDDH.getText().toString());
                        Log.d("tieuDeTTDH", txtDate.getText().toString());

                        // A final copy is needed so the anonymous Runnable can read the joined
                        // identifiers.
                        final String finalChuoi_ma_ctcb_nhan = chuoi_ma_ctcb_nhan;
                        // HttpURLConnection can't be used on the main thread, so the post runs on
                        // a plain thread. Every result is handed back to the UI through a
                        // main-looper Handler.
                        new Thread(new Runnable() {
                            public void run() {

                                URL url = null;
                                try {
                                    url = new URL(Constant.SERVER_DOMAIN + "saveVBDHCD.jsp?");

                                } catch (MalformedURLException e) {
                                    e.printStackTrace();

                                }
                                HttpURLConnection con = null;
                                try {
                                    con = (HttpURLConnection) url.openConnection();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                String urlParams = null;
                                // Drops the trailing ";" added by the join loop. The check above
                                // guarantees at least one identifier, so the string is never empty
                                // here.
                                String list_nhan = finalChuoi_ma_ctcb_nhan.substring(0, finalChuoi_ma_ctcb_nhan.length() - 1).toString();
                                String tieu_de = tieuDeCDDH.getText().toString();
                                String noi_dung = ndCDDH.getText().toString();
                                String han_xl = txtDate.getText().toString();
                                int sms = 0;

                                // The server receives sms=1 when the SMS box is checked and sms=0
                                // otherwise.
                                if (sendSMSCheck.isChecked()) {
                                    sms = 1;
                                }
                                try {
                                    // The body is form-encoded. Only the title and content pass
                                    // through URLEncoder with UTF-8, so their spaces, accents and
                                    // "&" characters cannot split the parameters.
                                    urlParams = "D=" + user.domain + "&" + "tieuDe=" + URLEncoder.encode(tieu_de, "UTF-8") + "&" + "noiDung=" +
                                            URLEncoder.encode(noi_dung, "UTF-8") + "&" + "hanXL=" + han_xl + "&" + "listNhan=" + list_nhan + "&" + "sms=" + sms;
                                    Log.i("Chuỗi gửi thông điệp: ",  urlParams);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();

                                }

                                try {
                                    // POST with setDoOutput(true) must be set before
                                    // getOutputStream; once the stream is opened, the request
                                    // method can no longer be changed.
                                    con.setRequestMethod("POST");
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                                con.setDoOutput(true);
                                DataOutputStream dos = null;
                                try {
                                    // If the connection cannot be opened, the thread ends here and
                                    // the user sees no message.
                                    dos = new DataOutputStream(con.getOutputStream());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    dos.writeBytes(urlParams);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dos.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    InputStream in = null;
                                    // Only an HTTP 200 reply is read and parsed. Any other status
                                    // shows the generic failure toast in the else branch.
                                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        try {
                                            in = con.getInputStream();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        BufferedReader br = new BufferedReader(new InputStreamReader(in));
                                        String inputstr = null;
                                        try {
                                            inputstr = IOUtils.toString(br);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        Log.i("Result", inputstr);

                                        // The reply is expected to be a JSON object whose
                                        // "Sections" value selects the message: "OK" means
                                        // success, and "ERR:1" to "ERR:5" each have their own
                                        // toast. Any other value shows nothing.
                                        JSONObject jsonData = new JSONObject(inputstr.toString());

                                        Log.i("Gửi xong: ", "OK");
                                        Handler handler = new Handler(Looper.getMainLooper());

                                        if (jsonData.get("Sections").equals("OK")) {

                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Each posted Runnable checks isAdded first, because
                                                    // the reply may arrive after the user has left this
                                                    // fragment, when getContext would return null.
                                                    if (!isAdded()) return;
                                                    Toast.makeText(getContext(), "Gửi thành công!", Toast.LENGTH_LONG).show();
                                                    // On success, the back stack is popped to
                                                    // CDDHDiFragment, which closes this screen.
                                                    MainActivity.popToFragment(CDDHDiFragment.class);
                                                }
                                            });

                                        } else if (jsonData.get("Sections").equals("ERR:1")) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (!isAdded()) return;
                                                    Toast.makeText(getContext(), "Nhập sai IP server và Password!!!", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        } else if (jsonData.get("Sections").equals("ERR:2")) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (!isAdded()) return;
                                                    Toast.makeText(getContext(), "Mã định danh không tồn tại!!!", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        } else if (jsonData.get("Sections").equals("ERR:3")) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (!isAdded()) return;
                                                    Toast.makeText(getContext(), "Lỗi dữ liệu đầu vào!!!", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        } else if (jsonData.get("Sections").equals("ERR:4")) {

                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (!isAdded()) return;
                                                    Toast.makeText(getContext(), "Lỗi khác!!!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else if (jsonData.get("Sections").equals("ERR:5")) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAdded()) return;
                                                    Toast.makeText(getContext(), "Lỗi không thể lấy thông tin cán bộ gửi!!!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }


                                    } else {
                                        // A non-200 status shows a single generic error toast on
                                        // the main thread.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isAdded()) return;
                                                Toast.makeText(getContext(), "Lỗi không thể gửi chỉ đạo!!!", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                }
            }
        });


    }

    /**
     * Loads the document detail with an HTTP GET and fills the title and content fields. The
     * progress dialog is shown before the request and dismissed after it whether or not parsing
     * succeeds.
     */
    class LoadDetail extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // progress is not declared in this class, so it is an inherited field. LoadDetail and
            // UpdateStatusAsyncTask both assign it, so running them at once leaves only the later
            // dialog referenced.
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("params[0]", params[0]);

            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Log.d("params[0] result", s);

                // parseVBDenXml fills vanBan's fields from the reply. A failure here skips the
                // field updates but still reaches the dismiss below.
                vanBan.parseVBDenXml(s);

                String empty = getString(R.string.empty);

                // The summary is rendered as HTML after Util.replateToHtml converts it. An empty
                // summary shows the empty-string resource instead.
                ndCDDH.setText(vanBan.trichYeu.length() == 0 ? empty : Html.fromHtml(Util.replateToHtml(vanBan.trichYeu)));

                Log.d("SOHIEU", vanBan.soHieu);
                tieuDeCDDH.setText(vanBan.soHieu.length() == 0 ? empty : vanBan.soHieu);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // The dismiss sits outside the try, so the progress dialog closes even when the reply
            // is null or malformed.
            progress.dismiss();
        }
    }


    /**
     * Runs the viewed-status GET built by updateStatusVB. An "OK" value in "Sections" is only
     * logged, and any other outcome is logged as an error.
     */
    class UpdateStatusAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("url updateStatusVB", params[0]);

            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Log.d("updateStatusVB result", s);

                JSONObject obj = new JSONObject(s);
                // The comparison ignores case, so "ok" also counts as success.
                if (obj.get("Sections").toString().equalsIgnoreCase("OK")) {

                    Log.d("result", "Cập nhật trạng thái xem thành công");
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            progress.dismiss();
        }
    }


    /**
     * Performs a GET on the given URL and logs the raw reply. It shows no progress dialog and does
     * not change any state.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("login url", params[0]);

            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Log.d("login result", s);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

}
