/*
 * Shows the detail of one incoming directive and opens its update or forward screens. Creating the
 * view reads the processing code from the arguments, fills a URL template and starts an
 * asynchronous JSON load. The load's callback fills five text views and records the directive
 * code, which the update and forward buttons pass to the next fragment along with the mode held in
 * type. The caller must set type before the view is created, because it decides which buttons show
 * and which mode is handed on. A receiver-list callback with its dialog, and an XML-loading
 * AsyncTask that writes into the same text views, round out the fragment.
 */
package vn.lanleno.vasc.cddh;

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
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.ProcessAdapter;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;
import vn.lanleno.vasc.vanban.VanBan;

public class ChiTietVBCDDenDetailFragment extends BaseFragment {
    /**
     * Replaces PROCESS for isHaGiang users. No case in the forward, update or visibility switches
     * matches 4, so under this value both buttons keep their layout visibility and open nothing.
     */
    private static final int PROCESS_HA_GIANG = 4;
    public final static int PROCESS = 0;
    public final static int VIEW = 1;
    public final static int UPDATE = 2;
    /**
     * These reuse the values 0, 1 and 2 of PROCESS, VIEW and UPDATE. The visibility switch
     * therefore reads the same type field: 0 and 1 show both action buttons, and 2 hides them.
     */
    public final static int VB_DEN_CHUA_XL = 0;
    public final static int VB_DEN_DANG_XL = 1;
    public final static int VB_DEN_DA_XL = 2;
    private Button btXem;
    private Button btChuyenCV;
    private Button btChuyenLD;
    private Button btChuyenVT;
    private Button btnKySo;
    VanBan vanBan;
    /**
     * Written by both the JSON detail callback and LoadDetail, so the one that finishes last
     * decides what is shown.
     */
    TextView txt1,txt2,txt3,txt4,txt5;
    final String TAG = getClass().getSimpleName();
    /**
     * Cleared and rebuilt from every JSON item's processing entries on each detail load.
     */
    List listProcess = new ArrayList();
    List listtrangthai = new ArrayList();
    public int type;
    ProcessAdapter adapterProcess;
    String link_ct,link,jsonTag_chuyentiep, jsonTag;
    public int maykien;
    private LinearLayout chooseReceiverLayout;
    private String maCV;
    Spinner spinnerStatus;

    DsDonViNhanAdapter dsDonViNhanAdapter;
    /**
     * It starts as an ArrayList and is only cleared and appended to, so the ArrayList cast in
     * showDSNhanDialog1 holds.
     */
    List tempDonViNhan = new ArrayList<DsDonViNhan>();
    private String strDomain;
    int dataType;

    Button btn_xyly,btn_chuyentiep,bt_quaylai;
    String test,link_chuyentiep;
    /**
     * Stays null until the detail load succeeds. Because optInt yields 0 for a missing MA_CHI_DAO,
     * a missing code becomes "0", not null.
     */
    private String machidao;

    /**
     * Before showing the fragment, the caller sets type on it and supplies arguments that hold
     * "ma_xu_ly".
     */
    public static ChiTietVBCDDenDetailFragment newInstance(VanBan vb) {
        ChiTietVBCDDenDetailFragment f = new ChiTietVBCDDenDetailFragment();
        f.vanBan = vb;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // type must already be set here, since the remap to 4 happens only once, when the view is
        // created.
        if(User.getInstance().isHaGiang && type == PROCESS) {
            type = PROCESS_HA_GIANG;
        }
        View v = inflater.inflate(R.layout.fragment_chi_tieti_cd_den_detail, container, false);
        // The arguments must exist and hold "ma_xu_ly". A null code would make the replace call
        // that builds the detail link throw.
        maCV = getArguments().getString("ma_xu_ly");
        strDomain = User.getInstance().domain;
        ((TextView)v.findViewById(R.id.VBTitle)).setText("Xem chi tiết chỉ đạo đi");
        chooseReceiverLayout = (LinearLayout) v.findViewById(R.id.chooseReceiverLayout);
        chooseReceiverLayout.setVisibility(View.GONE);
        bt_quaylai = (Button)v.findViewById(R.id.bt_quaylai_ct);
        btn_xyly = (Button) v.findViewById(R.id.bt_xuly);
        btn_chuyentiep = (Button) v.findViewById(R.id.bt_capnhat);
        bt_quaylai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               MainActivity.popToFragment(XuLyCDDenFragment.class);
            }
        });
        btn_chuyentiep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Unlike the update button, this listener does not wait for the load, so
                // "ma_chi_dao" may be null in the bundle if the user presses it early.
                Log.d("ma_chi_dao:",String.valueOf(machidao));
                bundle.putString("ma_chi_dao",machidao);
                bundle.putString("ma_xu_ly_ct",maCV);
                ChuyenTiepCDDenDetailFragment f = ChuyenTiepCDDenDetailFragment.newInstance(vanBan);
                // Only modes 0 to 2 open the forward screen, each copying its own mode onto the
                // new fragment.
                switch (type) {

                    case PROCESS:
                        f.type = PROCESS;
                        f.setArguments(bundle);
                        MainActivity.addFragment(f);
                        break;

                    case VIEW:
                        f.type = VIEW;
                        f.setArguments(bundle);
                        MainActivity.addFragment(f);
                        break;
                    case UPDATE:
                        f.type = UPDATE;
                        f.setArguments(bundle);
                        MainActivity.addFragment(f);
                        break;
                }
            }
        });

        txt1=(TextView) v.findViewById(R.id.tieu_de_index);
        txt2=(TextView) v.findViewById(R.id.date_cd_index);
        txt3=(TextView) v.findViewById(R.id.noi_dung_cd_index);
        txt4=(TextView) v.findViewById(R.id.han_xly_index);
        txt5 = (TextView)v.findViewById(R.id.dvi_cd_index);
        // For example, a maCV of "15" puts 15 in place of {maXuLy}, and the user's domain goes in
        // place of {DOMAIN}.
        link = Constant.LIST_Xem_VBCDDH_Den_ChiTiet.replace("{DOMAIN}", User.getInstance().domain)
                .replace("{maXuLy}",maCV);
        // loadList looks up this key in the response, so it must match the root object the server
        // returns.
        jsonTag = "CHI_DAO_DEN_CHI_TIET";
        // This runs asynchronously. onCreateView returns before machidao and the text views are
        // filled.
        new LoadJsonTask(getActivity(), loadList).execute(link);

        Log.d("type ",String.valueOf(type));

        btn_xyly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update names the directive, which is known only once the detail has loaded.
                if (machidao == null) return;
                Bundle bundle1 = new Bundle();
                Log.d("ma_chi_dao:",machidao);
                bundle1.putString("ma_chi_dao",machidao);
                CapNhapCDDenDetailFragment f =CapNhapCDDenDetailFragment.newInstance(vanBan);
                switch (type) {

                    case PROCESS:
                        f.type = PROCESS;
                        f.setArguments(bundle1);
                        MainActivity.addFragment(f);
                        break;

                    case VIEW:
                        f.type = VIEW;
                        f.setArguments(bundle1);
                        MainActivity.addFragment(f);
                        break;
                    case UPDATE:
                        f.type = UPDATE;
                        f.setArguments(bundle1);
                        MainActivity.addFragment(f);
                        break;
                }
            }
        });
        // Only type values 0 to 2 change visibility here. A Ha Giang value of 4 leaves the
        // layout's own settings.
        switch (type) {

            case VB_DEN_CHUA_XL:
                btn_xyly.setVisibility(View.VISIBLE);
                Log.d("type0 ",String.valueOf(type));
                btn_chuyentiep.setVisibility(View.VISIBLE);
                break;

            case VB_DEN_DANG_XL:
                btn_xyly.setVisibility(View.VISIBLE);
                Log.d("type1 ",String.valueOf(type));
                btn_chuyentiep.setVisibility(View.VISIBLE);
                break;
            case VB_DEN_DA_XL:
                btn_xyly.setVisibility(View.GONE);
                btn_chuyentiep.setVisibility(View.GONE);
                Log.d("type2 ",String.valueOf(type));
                break;
        }

        return v;
    }

    private void parseDsDVNhan(DsDonViNhan dv, JSONObject jsonItem) {
    }

    /**
     * Fills tempDonViNhan with one entry per receiving unit, holding the unit name, the status
     * name and the numeric status code.
     */
    LoadCallBack loadList_dv_nhan = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {

            tempDonViNhan.clear();
            Log.d("test nhan",""+json.toString());
            try{
                Object object = json.getJSONObject("LIST_DV_NHAN_CDDH").get("Table");
                JSONArray arrLanh = new JSONArray();

                // The server may send a single row as an object rather than an array, so it is
                // wrapped so that one loop handles both shapes.
                if(object instanceof JSONArray){
                    arrLanh =(JSONArray) object;
                }else if(object instanceof JSONObject){
                    arrLanh.put(object);
                }
                int countNhan = arrLanh.length();
                for(int i = 0; i < countNhan; i++) {
                    JSONObject tmp = arrLanh.getJSONObject(i);
                    DsDonViNhan dsdvnhan = new DsDonViNhan(tmp.get("TEN_DON_VI").toString(),
                            tmp.get("TEN_TRANG_THAI").toString(),
                            Integer.parseInt(tmp.get("MA_TRANG_THAI").toString()));
                    tempDonViNhan.add(dsdvnhan);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };
    /**
     * Parses the detail response into the text views, machidao and listProcess. Any exception is
     * only logged, so earlier rows keep what they wrote.
     */
    LoadCallBack loadList = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            listProcess.clear();
            Log.d("test ",""+json.toString());
            try{
                Object object = json.getJSONObject(jsonTag).get("Table");

                JSONArray array = new JSONArray();
                if (object instanceof JSONArray){
                    array = (JSONArray)object;
                }else if (object instanceof  JSONObject) {
                    array.put(object);
                }

                // Each row overwrites the text views and machidao, so with several rows the last
                // one is what the user sees and what the buttons pass on.
                int total = array.length();
                for (int i=0; i<total; i++) {
                    JSONObject jsonItem = array.getJSONObject(i);
                     VanBan vb = new VanBan();
                    Log.d("jsonItem ",jsonItem.toString());
                    parseVBDi(vb, jsonItem);
                    String empty = getString(R.string.empty);
                    txt1.setText(vb.TIEU_DE);
                    txt2.setText(vb.NGAY_CHI_DAO);
                    txt3.setText(vb.NOI_DUNG);
                    txt4.setText(vb.HAN_XU_LY);
                    txt5.setText(vb.DON_VI_CHI_DAO);
                    Log.d("machiao ", String.valueOf(vb.MA_CHI_DAO));
                    // This enables the update button, which returns early while machidao is null.
                    machidao =String.valueOf(vb.MA_CHI_DAO);

                    listProcess.addAll(VanBan.getList(jsonItem, VanBan.TYPE_VB_XyLy_CapNhat));
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            Log.d("test ",""+json.toString());
            try{
                 JSONObject object = json.getJSONObject(jsonTag);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * The dialog opens only when units have loaded. The Runnable posts the dialog to the UI
     * thread.
     */
    public void initOnClickEvent(){
        chooseReceiverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tempDonViNhan.isEmpty() && getActivity().getApplicationContext() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("list is not empty","");
                            showDSNhanDialog1(tempDonViNhan);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a dialog the user can leave only through its button, then sizes it after showing. For
     * example, on a 1920 by 1080 screen the window becomes 1728 by 972 and the list 1344 pixels
     * high.
     */
    public void showDSNhanDialog1(List dsnguoinhan){
        Log.d("called","func");
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        mBuilder.setCancelable(false);
        mBuilder.setTitle("Danh sách đơn vị nhận");
        mBuilder.setNegativeButton("Trở về ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        View mView = getActivity().getLayoutInflater().inflate(R.layout.finalreceiverlist_dialog_layout_dvinhan, null);
        // init list result
        ListView lvDSNhan = (ListView) mView.findViewById(R.id.listViewResult);
        // The adapter gets tempDonViNhan, not the dsnguoinhan argument, so the list shows the
        // field's contents.
        dsDonViNhanAdapter = new DsDonViNhanAdapter(mView.getContext(), (ArrayList<DsDonViNhan>) tempDonViNhan, "0");
        lvDSNhan.setAdapter(dsDonViNhanAdapter);
        dsDonViNhanAdapter.notifyDataSetChanged();
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, dsnguoinhan);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The casts truncate toward zero. For example, 0.9 times 1000 gives 900.
        int height = (int) (metrics.heightPixels * .9);
        int width = (int) (metrics.widthPixels * .9);
        ViewGroup.LayoutParams lp = lvDSNhan.getLayoutParams();
        lp.height = (int) (metrics.heightPixels * .7);
        lvDSNhan.setLayoutParams(lp);
        lvDSNhan.requestLayout();
        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.show();
        // The window size is set after show, once the dialog's window has been laid out, so that
        // the 90% size takes effect.
        dialog.getWindow().setLayout(width, height);
    }

    /**
     * optString gives an empty string and optInt gives 0 for missing keys, so absent fields never
     * throw here.
     */
    private void parseVBDi(VanBan vb, JSONObject jsonItem) {
        vb.type         = VanBan.LIST_VB_CDDH_Chi_Tiet;
        vb.DON_VI_CHI_DAO = jsonItem.optString("DON_VI_CHI_DAO");
        vb.NGAY_CHI_DAO = jsonItem.optString("NGAY_CHI_DAO");
        vb.NOI_DUNG =jsonItem.optString("NOI_DUNG");
        vb.TIEU_DE = jsonItem.optString("TIEU_DE");
        vb.HAN_XU_LY = jsonItem.optString("HAN_XU_LY");
        vb.MA_CHI_DAO = jsonItem.optInt("MA_CHI_DAO");

    }

    /**
     * Fetches a document over HTTP off the UI thread, parses it as XML into vanBan, and shows five
     * of its fields in the same text views.
     */
    class LoadDetail extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("params[0]",params[0]);
            // Runs on a background thread. Only onPreExecute and onPostExecute touch views.
            return Util.httpGet(params[0]);

        }

        @Override
        protected void onPostExecute(String s) {
            try{
                Log.d("params[0] result", s);
                vanBan.parseVBDenXml(s);
                String empty = getString(R.string.empty);

                // A field with length zero shows the empty string resource instead of a blank.
                txt1.setText(vanBan.xuatXu.length() == 0 ? empty : vanBan.xuatXu);
                txt2.setText(vanBan.noiLuu.length() == 0 ? empty : vanBan.noiLuu);
                txt3.setText(vanBan.nguoiKy.length() == 0 ? empty : vanBan.nguoiKy);
                txt4.setText(vanBan.soSaoY.length() == 0 ? empty : vanBan.soSaoY);
                txt5.setText(vanBan.tenLinhVuc.length() == 0 ? empty : vanBan.tenLinhVuc);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // This sits after the try, so the progress indicator closes even when parsing fails.
            progress.dismiss();
        }
    }
}
