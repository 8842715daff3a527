/*
 * Shows the detail screen for one item and the units that receive it. onCreateView reads
 * "ma_y_kien" from the fragment arguments and uses it to fill two Constant URL templates, then
 * hands each URL to a LoadJsonTask. The loadList callback fills the five header text views from
 * the first response. The loadList_dv_nhan callback fills tempDonViNhan from the second response.
 * A tap on chooseReceiverLayout shows that list in a dialog, but only once it holds at least one
 * row.
 */
package vn.lanleno.vasc.vanban;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.ProcessAdapter;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.cddh.DsDonViNhan;
import vn.lanleno.vasc.cddh.DsDonViNhanAdapter;
import vn.lanleno.vasc.cddh.SearchFragment_VB_CDDH;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

public class TheoDoiVBCDDHDiDetailFragment extends BaseFragment {
    public static final int PROCESS = 0;
    /**
     * Stored in type in place of PROCESS when the current User has isHaGiang set; see
     * onCreateView.
     */
    private static final int PROCESS_HA_GIANG = 4;
    public static final int VIEW = 1;
    public static final int UPDATE = 2;
    /**
     * onCreateView reads this field, so a mode must be assigned before the view is created;
     * newInstance leaves it at 0, which equals PROCESS.
     */
    public int type;
    public int maykien;
    private Button btnKySo;
    private LinearLayout chooseReceiverLayout;
    private Button btXem, btChuyenVT, btChuyenCV, btChuyenLD;
    private String strDomain;
    /**
     * Set only by newInstance; LoadDetail parses its response into this object.
     */
    VanBan vanBan;
    final String TAG = getClass().getSimpleName();
    List listProcess = new ArrayList();
    ProcessAdapter adapterProcess;
    DsDonViNhanAdapter dsDonViNhanAdapter;
    /**
     * Shared between loadList_dv_nhan, which fills it, and the click handler and dialog, which
     * read it; showDSNhanDialog casts it to ArrayList<DsDonViNhan>, so it must stay an ArrayList
     * holding only DsDonViNhan.
     */
    List tempDonViNhan = new ArrayList();

    String link, link_nhan,link_ct;
    /**
     * loadList looks up its payload under jsonTag when the response arrives, so jsonTag must be
     * set before that request starts.
     */
    String jsonTag,jsonTag_ct;
    Button bt_quaylai;
    TextView txtTieuDe, txtNgayChiDao, txtNoiDung, txtHanXuLy, txtDonViChiDao;
    String test;
    private String maCV;
    int dataType;

    /**
     * No arguments Bundle is attached here, yet onCreateView reads "ma_y_kien" through
     * getArguments(), so callers must also call setArguments with that key.
     */
    public static TheoDoiVBCDDHDiDetailFragment newInstance(VanBan vanBan) {
        TheoDoiVBCDDHDiDetailFragment fragment = new TheoDoiVBCDDHDiDetailFragment();
        fragment.vanBan = vanBan;

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This only turns PROCESS into PROCESS_HA_GIANG, so running it again when the view is
        // recreated leaves type unchanged.
        if (User.getInstance().isHaGiang && type == PROCESS) {
            type = PROCESS_HA_GIANG;
        }
        View v = inflater.inflate(R.layout.fragment_theo_doi_cd_di_detail, container, false);
        // maCV fills the {maYKien} placeholder in both request URLs, so it is read before either
        // URL is built.
        maCV = getArguments().getString("ma_y_kien");
        strDomain = User.getInstance().domain;

        ((TextView) v.findViewById(R.id.VBTitle)).setText("Theo dõi chỉ đạo đi -> Chi tiết");

       chooseReceiverLayout = (LinearLayout) v.findViewById(R.id.chooseReceiverLayout);


        bt_quaylai = (Button) v.findViewById(R.id.bt_quaylai);
        bt_quaylai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.popToFragment(SearchFragment_VB_CDDH.class);

            }
        });
        txtTieuDe = (TextView) v.findViewById(R.id.tieu_de_index);
        txtNgayChiDao = (TextView) v.findViewById(R.id.date_cd_index);
        txtNoiDung = (TextView) v.findViewById(R.id.noi_dung_cd_index);
        txtHanXuLy = (TextView) v.findViewById(R.id.han_xly_index);
        txtDonViChiDao = (TextView) v.findViewById(R.id.dvi_cd_index);


        // String.replace substitutes every occurrence, so with maCV "15" each "{maYKien}" in the
        // template becomes "15" and each "{DOMAIN}" becomes the user's domain.
        link = Constant.LIST_VBCDDH_ChiTiet
                .replace("{DOMAIN}", User.getInstance().domain)
                .replace("{maYKien}", maCV);
        dataType=VanBan.LIST_VB_CDDH_Chi_Tiet;
        jsonTag="CHI_DAO_DI_CHI_TIET";
        // The response is delivered to loadList, which reads jsonTag to find its payload.
        new LoadJsonTask(getActivity(), loadList).execute(link);

        link_nhan = Constant.LIST_DS_DV_Nhan
                .replace("{DOMAIN}", User.getInstance().domain)
                .replace("{maYKien}", maCV);

        // Results go to loadList_dv_nhan; until that callback adds a row, a tap on the receiver
        // layout does nothing.
        new LoadJsonTask(getActivity(), loadList_dv_nhan).execute(link_nhan);
        initOnClickEvent();
        return v;
    }

    /**
     * Builds the receiver dialog; its list view is bound to tempDonViNhan through
     * DsDonViNhanAdapter.
     */
    public void showDSNhanDialog(final List dsnguoinhan) {
        Log.d("called", "func");
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        // Back presses and taps outside do not close the dialog; only the "Trở về " button does,
        // since an AlertDialog button dismisses the dialog even with an empty listener.
        dialog.setCancelable(false);
        dialog.setTitle("Danh sách đơn vị nhận");



        dialog.setNegativeButton("Trở về ", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.finalreceiverlist_dialog_layout_dvinhan, null);
        ListView lv =  (ListView) view.findViewById(R.id.listViewResult);
        // The cast fails unless tempDonViNhan is an ArrayList; the "0" argument is passed to the
        // adapter as it stands.
        dsDonViNhanAdapter = new DsDonViNhanAdapter(view.getContext(), (java.util.ArrayList<DsDonViNhan>) tempDonViNhan, "0");
        lv.setAdapter(dsDonViNhanAdapter);
        dsDonViNhanAdapter.notifyDataSetChanged();

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, dsnguoinhan);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // On a 1000×2000 px screen the window becomes 900×1800 and the list 1400 high, which
        // leaves room for the title and the button.
        int height = (int) (metrics.heightPixels * 0.9);
        int width = (int) (metrics.widthPixels * 0.9);
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = (int) (metrics.heightPixels * 0.7);

        lv.setLayoutParams(params);
        lv.requestLayout();

        dialog.setView(view);
        AlertDialog alert = dialog.create();

        alert.show();
        // Applied after show(), once the dialog's window exists.
        alert.getWindow().setLayout(width, height);

    }

    public void initOnClickEvent() {
        chooseReceiverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The dialog opens only when at least one receiving unit has been parsed and the
              // activity still has an application context.
              if (!tempDonViNhan.isEmpty() && getActivity().getApplicationContext() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("list is not empty", "");
                            showDSNhanDialog(tempDonViNhan);

                        }
                    });
                }
                }

        });
    }

    /**
     * Shows a progress dialog, fetches the URL with Util.httpGet off the UI thread, then parses
     * the text into vanBan and copies five of its fields into the header views, using the empty
     * string resource for any blank value.
     */
    class LoadDetail extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

            progress = Progress.show(getActivity());

        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("params[0]", params[0]);

            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                Log.d("params[0] result", result);
                vanBan.parseVBDenXml(result);
                String empty = getString(R.string.empty);
                txtTieuDe.setText(vanBan.xuatXu.length() == 0 ? empty : vanBan.xuatXu);
                txtNgayChiDao.setText(vanBan.noiLuu.length() == 0 ? empty : vanBan.noiLuu);
                txtNoiDung.setText(vanBan.nguoiKy.length() == 0 ? empty : vanBan.nguoiKy);
                txtHanXuLy.setText(vanBan.soSaoY.length() == 0 ? empty : vanBan.soSaoY);
                txtDonViChiDao.setText(vanBan.tenLinhVuc.length() == 0 ? empty : vanBan.tenLinhVuc);

            } catch (Exception e) {
                Log.e(TAG, e.toString());

            }

            // Placed outside the try so the progress dialog is dismissed even when parsing throws.
            progress.dismiss();
        }
    }

    /**
     * Reads the object under jsonTag, normalises its "Table" entry into an array and writes each
     * row's fields into the five header views.
     */
    LoadCallBack loadList = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            Log.d("test ", json.toString());
            try {
                JSONObject jsonObject = json.getJSONObject(jsonTag);
                JSONObject jsonItem;
                JSONArray listVB;


                VanBan item;
                // "Table" holds either a single object or an array of objects
                Object obj = jsonObject.get("Table");
                if (obj instanceof JSONArray) {
                    listVB = (JSONArray) obj;
                } else {
                    listVB = new JSONArray();
                    // If "Table" is neither an array nor an object, the array stays empty and the
                    // views keep their current text.
                    if (obj instanceof JSONObject) {
                        listVB.put(obj);
                    }
                }


                int n = listVB.length();
                // Each row overwrites the same five views, so with three rows the third row's
                // values are what stays on screen.
                for (int i = 0; i < n; i++) {
                    jsonItem = listVB.getJSONObject(i);
                    item = new VanBan();
                    Log.d("jsonItem ", jsonItem.toString());
                    parseVBDi(item, jsonItem);

                    // optString gives "" for a missing key, so missing fields show the empty
                    // string resource rather than a blank view.
                    String empty = getString(R.string.empty);
                    txtTieuDe.setText(item.TIEU_DE.length() == 0 ? empty : item.TIEU_DE);
                    txtNgayChiDao.setText(item.NGAY_CHI_DAO.length() == 0 ? empty : item.NGAY_CHI_DAO);
                    txtNoiDung.setText(item.trichYeu.length() == 0 ? empty : item.trichYeu);
                    txtHanXuLy.setText(item.HAN_XU_LY.length() == 0 ? empty : item.HAN_XU_LY);
                    txtDonViChiDao.setText(item.DON_VI_CHI_DAO.length() == 0 ? empty : item.DON_VI_CHI_DAO);


                }


            } catch (Exception e) {
                Log.e(TAG, e.toString());

            }
        }
    };


    LoadCallBack loadList_dv_nhan = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            // Cleared first so a repeated response does not add duplicates; if parsing fails
            // partway, the rows added before the failure remain.
            tempDonViNhan.clear();
            Log.d("test nhan", json.toString());
            try {
                JSONObject jsonObject_nhan = json.getJSONObject("LIST_DV_NHAN_CDDH");
                JSONObject jsonItem_nhan;
                JSONArray listVB_nhan;


                // "Table" holds either a single object or an array of objects
                Object obj_nhan = jsonObject_nhan.get("Table");
                if (obj_nhan instanceof JSONArray) {
                    listVB_nhan = (JSONArray) obj_nhan;
                } else {
                    listVB_nhan = new JSONArray();
                    if (obj_nhan instanceof JSONObject) {
                        listVB_nhan.put(obj_nhan);
                    }
                }


                int n = listVB_nhan.length();
                for (int i = 0; i < n; i++) {
                    jsonItem_nhan = listVB_nhan.getJSONObject(i);
                    // get throws for a missing key, and parseInt throws for a non-numeric
                    // MA_TRANG_THAI; either one stops the loop, so later rows are not added. A
                    // value of "2" becomes the status 2.
                    tempDonViNhan.add(new DsDonViNhan(jsonItem_nhan.get("TEN_DON_VI").toString(),jsonItem_nhan.get("TEN_TRANG_THAI").toString(),Integer.parseInt(jsonItem_nhan.get("MA_TRANG_THAI").toString())));

                }


            } catch (Exception e) {
                Log.e(TAG, e.toString());

            }
        }
    };


    private void parseDsDVNhan( DsDonViNhan item, JSONObject jsonItem) {

    }



    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            Log.d("test ", json.toString());
            try {
                JSONObject jsonObject;

                jsonObject = json.getJSONObject(jsonTag);

            } catch (Exception e) {
                Log.e(TAG, e.toString());

            }
        }
    };

    /**
     * optString returns "" for absent keys, so a sparse row yields empty strings and no exception;
     * the response's NOI_DUNG goes into trichYeu.
     */
    private void parseVBDi( VanBan item, JSONObject jsonItem) {
        // The same value onCreateView stores in dataType for this screen.
        item.type = VanBan.LIST_VB_CDDH_Chi_Tiet;
        item.DON_VI_CHI_DAO = jsonItem.optString("DON_VI_CHI_DAO");
        item.NGAY_CHI_DAO = jsonItem.optString("NGAY_CHI_DAO");
        item.trichYeu = jsonItem.optString("NOI_DUNG");
        item.TIEU_DE = jsonItem.optString("TIEU_DE");
        item.HAN_XU_LY = jsonItem.optString("HAN_XU_LY");
    }


}
