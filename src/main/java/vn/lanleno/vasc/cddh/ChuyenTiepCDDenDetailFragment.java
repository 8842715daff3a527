/*
 * Lets the user forward a directive to chosen staff by working down three linked lists, then
 * posting the choice to the server. Creating the view loads the units for the user's own unit
 * code. Picking a unit loads its teams, and picking a team loads its staff into a checkbox list.
 * Each load goes through LoadJsonTask and a LoadCallBack that refills a shared list and notifies
 * its adapter. Checkbox changes come back through onMethodCallback and are kept in
 * dsnguoinhanDaChon, which every load clears. The send button joins the kept identifiers and posts
 * them on a worker thread, reporting the result on the main thread.
 */
package vn.lanleno.vasc.cddh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.CheckBoxAdapter;
import vn.lanleno.vasc.adapter.ProcessAdapter;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.IOUtils;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.vanban.VanBan;

/**
 * Implements the staff adapter's callback so that each checkbox change in the staff list reaches
 * onMethodCallback.
 */
public class ChuyenTiepCDDenDetailFragment extends BaseFragment implements
        CanBoViAdapter.DCanBoNhanAdapterCallback{
    public static final int PROCESS = 0;
    public static final int VIEW = 1;
    public static final int UPDATE = 2;
    public static final int VB_DEN_CHUA_XL = 0;
    public static final int VB_DEN_DANG_XL = 1;
    public static final int VB_DEN_DA_XL = 2;
    private static final int PROCESS_HA_GIANG = 4;
    /**
     * Log tag used when a load callback fails to parse its reply.
     */
    final String TAG = getClass().getSimpleName();
    public int maykien;
    public int type;
    int dataType;
    TextView txt1, txt2, txt3, txt4, txt5;
    String jsonTag;
    Spinner spinnerStatus;
    ListView listview;
    ProcessAdapter adapterProcess;
    CheckBoxAdapter adapterPerson;
    ArrayAdapter adapterProvince, adapterOrg;
    VanBan vanBan;
    EditText edut_noidung;
    Button btn_chuyentiep, bt_quaylai, btn_chuyen;
    private Spinner spinnerProvince, spinnerOrg;
    private ArrayList<DsDonViNhan> dsnguoinhanOrg = new ArrayList<>();
    /**
     * Recipients ticked in the staff list now shown, in tick order. The send button builds its
     * request from this list alone, and each of the three load callbacks empties it.
     */
    private ArrayList<DsDonViNhan> dsnguoinhanDaChon = new ArrayList<>();
    /**
     * Backs the unit spinner; loadList fills it with DsDonVi items and adapterProvince shows the
     * same list object.
     */
    List listProcess = new ArrayList();
    /**
     * Backs the team spinner; loadListData_phongto refills it and adapterOrg shows it.
     */
    List listProcess_PTo = new ArrayList();
    /**
     * Backs the staff checkbox list; loadListData_canbo refills it and dscanboAdapter is built on
     * this same list.
     */
    List listProcess_canbo = new ArrayList();
    String link, link_ct, link_to;
    String machidao;
    private CanBoViAdapter donvinhanOrgAdapter, donvinhanDaChonAdapter;
    private LinearLayout chooseReceiverLayout;
    String jsonTag_ct, jsonTag_to;
    List listtrangthai = new ArrayList();
    private String strDomain;
    private String maCV, ma_xu_ly_ct;
    private Button btXem, btChuyenCV, btChuyenLD, btChuyenVT;
    private Button btnKySo;
    List tempDonViNhan = new ArrayList();
    CanBoViAdapter dscanboAdapter;
    /**
     * Read by the send thread for the domain and staff identifier placed in the POST body.
     */
    User user = User.getInstance();

    /**
     * vanBan is held only in a field, not in the arguments Bundle, so a fragment rebuilt by the
     * system from its arguments would have it null.
     */
    public static ChuyenTiepCDDenDetailFragment newInstance(VanBan vb) {
        ChuyenTiepCDDenDetailFragment f = new ChuyenTiepCDDenDetailFragment();
        f.vanBan = vb;

        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chuyentiep_cddh,container,false);

        // The caller must set an arguments Bundle, since it is read without a null check;
        // ma_xu_ly_ct from it is what the send request passes as maXuLy.
        Bundle bundle;
        bundle = getArguments();
        maCV = bundle.getString("ma_chi_dao");
        ma_xu_ly_ct = bundle.getString("ma_xu_ly_ct");
        strDomain = User.getInstance().domain;
        ((TextView)v.findViewById(R.id.VBTitle)).setText("Cập nhật chỉ đạo");
        edut_noidung = (EditText) v.findViewById(R.id.edit_noidung);
        spinnerStatus = (Spinner) v.findViewById(R.id.spn_trangthai);
        bt_quaylai = (Button) v.findViewById(R.id.bt_quaylai_ct);
        btn_chuyen = (Button) v.findViewById(R.id.bt_chuyen);
        listview = (ListView) v.findViewById(R.id.listAssign_xuly);
        spinnerOrg = (Spinner) v.findViewById(R.id.ddProvinceLever1);
        spinnerProvince = (Spinner) v.findViewById(R.id.ddProvince);
        // Fills the unit-list URL template with the user's unit code and domain; jsonTag names the
        // key that loadList reads rows from, so it must match this reply.
        link = Constant.LIST_DON_VI_LICH.replace("{MA_DV}", User.getInstance().maDonVi)
                .replace("{MA_DINH_DANH}", User.getInstance().domain);
        jsonTag = "DM_DON_VI";
        // Starts the first step of the chain. The callback notifies adapterProvince, adapterOrg
        // and dscanboAdapter, which are assigned further down in this method, so they must exist
        // before it runs.
        new LoadJsonTask(getActivity(), loadList).execute(link);
        bt_quaylai.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns to the detail screen without sending anything.
                        MainActivity.popToFragment(ChiTietVBCDDenDetailFragment.class);

                    }
                });
        btn_chuyen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the recipient string from each ticked item's getMadinhdanh, with a ';'
                // after every one; for two picks with identifiers A and B it grows to "A;" and
                // then "A;B;".
                String chuoi_ma_ctcb_nhan = "";
                Log.d("dsnguoinhanDaChon", dsnguoinhanDaChon.toString());
                for (DsDonViNhan item : dsnguoinhanDaChon) {
                    chuoi_ma_ctcb_nhan = chuoi_ma_ctcb_nhan + item.getMadinhdanh() + ";";
                }
                // An empty string means nothing is ticked, so the user only gets a toast and no
                // request goes out.
                if(chuoi_ma_ctcb_nhan.equalsIgnoreCase("")){
                    Toast.makeText(getContext(), "Không tìm thấy danh sách cán bộ!", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("Chuoi cb nhan", chuoi_ma_ctcb_nhan.substring(0, chuoi_ma_ctcb_nhan.length() - 1));
                    // Drops the trailing ';', turning "A;B;" into "A;B". The string has at least
                    // one character in this branch, so the cut never goes below zero length.
                    final String finalChuoi_ma_ctcb_nhan = chuoi_ma_ctcb_nhan.substring(0, chuoi_ma_ctcb_nhan.length() - 1);
                    // The POST runs off the main thread. Every toast and fragment pop is sent back
                    // to the main thread, through a main-looper Handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            URL url = null;
                            try {
                                // The trailing '?' carries no parameters; they are sent in the
                                // POST body below.
                                url = new URL(Constant.SERVER_DOMAIN + "chuyenTiepVBDenCDDH.jsp?");
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            HttpURLConnection con = null;
                            try {
                                con = (HttpURLConnection) url.openConnection();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Form-style body: the user's domain and staff identifier, the
                            // handling code from the arguments, and the ';'-joined recipients,
                            // concatenated as written with no encoding step.
                            String urlParams = "D=" + user.domain +
                                    "&maDinhDanh=" + user.maDinhDanhCanBo +
                                    "&maXuLy=" + ma_xu_ly_ct +
                                    "&listNhan=" + finalChuoi_ma_ctcb_nhan;
                            Log.i("Chuỗi tim kiem: ", urlParams);
                            try {
                                con.setRequestMethod("POST");
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                            // Required before getOutputStream can be used to write the body.
                            con.setDoOutput(true);
                            DataOutputStream dos = null;
                            try {
                                dos = new DataOutputStream(con.getOutputStream());
                            } catch (IOException e) {
                                e.printStackTrace();
                                // If the body stream cannot be opened, the thread ends here and no
                                // message is shown to the user.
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
                                // Only a 200 response is parsed. Any other code shows the error
                                // toast and leaves the user on this screen.
                                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    try {
                                        in = con.getInputStream();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                                    String inputstr = null;
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    try {
                                        // Reads the whole body into one string before parsing; a
                                        // read failure ends the thread without any toast.
                                        inputstr = IOUtils.toString(br);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    Log.i("Result", inputstr);

                                    JSONObject obj = new JSONObject(inputstr.toString());
                                    // Success is decided only by Sections equalling the string OK;
                                    // any other value takes the else branch. Both branches leave
                                    // this screen, so after any parsed reply the user is back on
                                    // the detail fragment. A reply without Sections throws
                                    // JSONException, which is only printed.
                                    if (obj.get("Sections").equals("OK")) {
                                        Log.i("Chuyển tiếp xong: ", "OK");
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The fragment may have been removed while the
                                                // request ran. Without this check getContext could
                                                // be null, and the pop would act on a screen no
                                                // longer shown.
                                                if (!isAdded()) return;
                                                Toast.makeText(getContext(), "Chuyển tiếp chỉ đạo thành công!!!", Toast.LENGTH_LONG).show();
                                                MainActivity.popToFragment(ChiTietVBCDDenDetailFragment.class);
                                            }
                                        });
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isAdded()) return;
                                                Toast.makeText(getContext(), "Chuyển tiếp chỉ đạo không thành công!!!", Toast.LENGTH_LONG).show();
                                                MainActivity.popToFragment(ChiTietVBCDDenDetailFragment.class);
                                            }
                                        });
                                    }
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAdded()) return;
                                            Toast.makeText(getContext(), "Lỗi không thể chuyển tiếp chỉ đạo!!!", Toast.LENGTH_LONG).show();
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
        });

        // The spinner adapter holds listProcess itself, so loadList only has to refill that list
        // and call notifyDataSetChanged.
        adapterProvince = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, listProcess);

        adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerProvince.setAdapter(adapterProvince);
        adapterProvince.notifyDataSetChanged();
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                // Reads the pick from the spinner and puts its getManhom value into the team-list
                // URL, so every unit change fetches that unit's teams.
                DsDonVi item = (DsDonVi) spinnerProvince.getSelectedItem();
                Log.d("selected id dv", String.valueOf(item.getManhom()));
                String ma = String.valueOf(item.getManhom());
                Log.d("ma id dv", ma);
                link_ct = Constant.LIST_Phong_To_Theo_MDV.replace("{DOMAIN}", User.getInstance().domain)
                        .replace("{maDonVi}", ma);
                // Must match the key the team reply is wrapped in. loadListData_phongto reads this
                // field when the reply arrives, so it sees whatever value was set last.
                jsonTag_ct = "LIST_TO_CDDH";
                Log.v("link ct ", jsonTag_ct);
                new LoadJsonTask(getActivity(), loadListData_phongto).execute(link_ct);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        adapterOrg = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, listProcess_PTo);

        adapterOrg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerOrg.setAdapter(adapterOrg);
        adapterOrg.notifyDataSetChanged();
        spinnerOrg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                // Reads the selection from the spinner, not from position or view. The direct call
                // from loadListData_phongto passes a null view and still gets the first team after
                // setSelection(0).
                DsDonVi item = (DsDonVi) spinnerOrg.getSelectedItem();
                Log.d("selected id ma to", String.valueOf(item.getManhom()));
                String ma = String.valueOf(item.getManhom());
                Log.d("ma id dv mo to", ma);
                link_to = Constant.LIST_Can_Bo_Theo_To.replace("{DOMAIN}", User.getInstance().domain)
                        .replace("{maTo}", ma);
                // Must match the key the staff reply is wrapped in; loadListData_canbo reads this
                // field when the reply arrives.
                jsonTag_to = "LIST_CB_CDDH";
                Log.v("link to ", link_to);
                new LoadJsonTask(getActivity(), loadListData_canbo).execute(link_to);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // The adapter gets listProcess_canbo itself, cast to ArrayList, so refilling that list and
        // notifying is enough to redraw. flagAction is 0 here, and this fragment is passed as the
        // callback for checkbox changes.
        dscanboAdapter = new CanBoViAdapter(v.getContext(), flagAction, (ArrayList<DsDonViNhan>) listProcess_canbo, this);
        listview.setAdapter(dscanboAdapter);
        dscanboAdapter.notifyDataSetChanged();
        return v;
    }

    /**
     * Rebuilds the unit list from the DM_DON_VI reply. Each row needs TEN_DON_VI, plus MA_DON_VI
     * and STT as integer strings. A row that fails to parse stops the loop, keeps the rows added
     * before it and skips the notify calls, since the exception is only logged.
     */
    LoadCallBack loadList = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            listProcess.clear();
            // Clearing the ticked recipients here keeps the send list in step with the staff on
            // screen.
            dsnguoinhanDaChon.clear();
            Log.d("test ", json.toString());

            try {
                // "Table" may come back as a single object or as an array
                Object jsonObject = json.getJSONObject(jsonTag).get("Table");
                // Wrapping the single-object case lets one loop serve both shapes; a Table of any
                // other type leaves count at 0 and the list empty.
                JSONArray jsonArray = new JSONArray();
                if (jsonObject instanceof JSONArray) {
                    jsonArray = (JSONArray) jsonObject;
                } else if (jsonObject instanceof JSONObject) {
                    jsonArray.put(jsonObject);
                }
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    VanBan docObject = new VanBan();

                    Log.d("jsonItem ", jsonItem.toString());

                    listProcess.add(new DsDonVi(jsonItem.getString("TEN_DON_VI").toString(), Integer.parseInt(jsonItem.getString("MA_DON_VI")), Integer.parseInt(jsonItem.getString("STT"))));
                }
                Log.d("listProcess ", listProcess.toString());
                adapterProvince.notifyDataSetChanged();
                adapterOrg.notifyDataSetChanged();
                dscanboAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }


        }
    };
    /**
     * Rebuilds the team list for the picked unit from the LIST_TO_CDDH reply: each row's TEN_TO
     * and integer MA_TO become a DsDonVi.
     */
    LoadCallBack loadListData_phongto = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {

            listProcess_PTo.clear();
            // A unit change drops earlier ticks, because the staff shown is about to change.
            dsnguoinhanDaChon.clear();
            Log.d("test PTO ", json.toString());

            try {
                Object jsonObject = json.getJSONObject(jsonTag_ct).get("Table");
                JSONArray jsonArray = new JSONArray();
                if (jsonObject instanceof JSONArray) {
                    jsonArray = (JSONArray) jsonObject;
                } else if (jsonObject instanceof JSONObject) {
                    jsonArray.put(jsonObject);
                }
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    VanBan docObject = new VanBan();

                    Log.d("jsonItem ", jsonItem.toString());


                    listProcess_PTo.add(new DsDonVi(jsonItem.get("TEN_TO").toString(), Integer.parseInt(jsonItem.get("MA_TO").toString())));


                }
                Log.d("listProcess ", listProcess.toString());

                adapterOrg.notifyDataSetChanged();
                dscanboAdapter.notifyDataSetChanged();
                // Once the team spinner has a selection, it reports none for the new unit's teams,
                // so the first team's staff load here as its selection would load them.
                if (count > 0 && spinnerOrg.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                    // When count is 0, or no team had been selected before, this block is skipped.
                    spinnerOrg.setSelection(0);
                    spinnerOrg.getOnItemSelectedListener().onItemSelected(spinnerOrg, null, 0, 0);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }


        }
    };
    /**
     * Rebuilds the staff list for the picked team: each row's MA_CAN_BO and HO_TEN become a
     * DsDonViNhan shown with a checkbox.
     */
    LoadCallBack loadListData_canbo = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {

            listProcess_canbo.clear();
            // A new team's staff replaces the old, so earlier ticks are dropped and the recipients
            // of one send come from a single team's list.
            dsnguoinhanDaChon.clear();
            Log.d("test PTO ", json.toString());

            try {
                Object jsonObject = json.getJSONObject(jsonTag_to).get("Table");
                JSONArray jsonArray = new JSONArray();
                if (jsonObject instanceof JSONArray) {
                    jsonArray = (JSONArray) jsonObject;
                } else if (jsonObject instanceof JSONObject) {
                    jsonArray.put(jsonObject);
                }
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    VanBan docObject = new VanBan();

                    Log.d("jsonItem ", jsonItem.toString());


                    listProcess_canbo.add(new DsDonViNhan(jsonItem.get("MA_CAN_BO").toString(), jsonItem.get("HO_TEN").toString()));


                }
                Log.d("listProcess_canbo ", listProcess_canbo.toString());

                dscanboAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }


        }
    };

    /**
     * Passed to the staff adapter when it is built; nothing in this class changes it.
     */
    private int flagAction = 0;

    @Override
    public void onMethodCallback(DsDonViNhan item, int flag) {
        Log.d("flag", flag + "");
        Log.d("xx receiver", item.getTendonvi());
        if (flag == 1) {
            Log.d("flag", flag + "");
            Log.d("xx receiver", item.getMadinhdanh());
            int indexRemovedItem = dsnguoinhanDaChon.indexOf(item);
            Log.d("flag", flag + " " + indexRemovedItem);
            // Adding only when absent keeps one entry per equal item, so a repeated tick does not
            // repeat its identifier in the send string.
            if (indexRemovedItem == -1) {
                dsnguoinhanDaChon.add(item);
            }
            Log.d("size selected", dsnguoinhanDaChon.size() + "");
        }

        if (flag == 0) {
            int indexRemovedItem = dsnguoinhanDaChon.indexOf(item);
            Log.d("flag", flag + " " + indexRemovedItem);
            if (indexRemovedItem != -1) {
                // Removes the stored element found by indexOf, which may be a different object
                // equal to the one passed in.
                dsnguoinhanDaChon.remove(dsnguoinhanDaChon.get(indexRemovedItem));
            }
            Log.d("size selected", dsnguoinhanDaChon.size() + "");

        }

        Log.d("dsnguoinhanDaChon", dsnguoinhanDaChon.toString());
    }


}
