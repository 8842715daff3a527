/*
 * Lets the user post a progress update for a directive, made of a status picked from two fixed
 * choices and a text that must not be empty. On update, it sends the directive id from the
 * "ma_chi_dao" argument, the user's domain and id, the status code and the URL-encoded text to
 * updateVBDenDHCD.jsp as a form POST on a background thread. A JSON reply whose "Sections" is "OK"
 * shows a success toast and returns to ChiTietVBCDDenDetailFragment on the main thread. A non-200
 * reply shows an error toast; other failures are only printed. The back button returns to the same
 * fragment without sending anything.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.ProcessAdapter;
import vn.lanleno.vasc.bean.Status;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.IOUtils;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.vanban.VanBan;

public class CapNhapCDDenDetailFragment extends BaseFragment {
    /**
     * Takes the place of PROCESS in onCreateView when the current user has isHaGiang set.
     */
    private static final int PROCESS_HA_GIANG = 4;
    final String TAG = getClass().getSimpleName();
    /**
     * Hiển thị tiến trình xử lý văn bản
     */
    public static final int PROCESS = 0;
    /**
     * Hiển thị người nhận văn bản
     */
    public static final int VIEW = 1;
    public static final int UPDATE = 2;
    ProcessAdapter adapterProcess;

    /**
     * Các loại văn bản trạng thái
     */
    public static final int VB_DEN_CHUA_XL = 0;
    public static final int VB_DEN_DANG_XL = 1;
    public static final int VB_DEN_DA_XL = 2;
    List listProcess = new ArrayList();
    List listtrangthai = new ArrayList();
    List tempDonViNhan = new ArrayList();
    /**
     * Read once when the fragment object is created; the request takes its domain and
     * maDinhDanhCanBo from it.
     */
    User user = User.getInstance();
    VanBan vanBan;
    TextView txt1, txt2, txt3, txt4, txt5;
    int dataType;
    DsDonViNhanAdapter dsDonViNhanAdapter;
    public int type;
    Button bt_quaylai, btn_capnhat, btn_chuyentiep;
    EditText edut_noidung;
    String noidung, matrangthai, link_ct, jsonTag_ct, test, link, jsonTag, link_nhan;
    public int maykien;
    Spinner spinnerStatus;
    private LinearLayout chooseReceiverLayout;
    private String maCV;
    private String strDomain;
    private Button btChuyenCV;
    private Button btChuyenVT;
    private Button btChuyenLD;
    private Button btnKySo;
    private Button btXem;

    /**
     * Sets vanBan on the instance but sets no arguments, while onCreateView reads "ma_chi_dao"
     * from the arguments, so the caller must supply those before the view is built.
     */
    public static CapNhapCDDenDetailFragment newInstance(VanBan vanBan) {
        CapNhapCDDenDetailFragment fragment = new CapNhapCDDenDetailFragment();
        fragment.vanBan = vanBan;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // type starts at 0, which equals PROCESS, so unless a caller sets it first, a Ha Giang
        // user ends up with type 4 here.
        if (User.getInstance().isHaGiang && type == PROCESS) {
            type = PROCESS_HA_GIANG;
        }

        View v = inflater.inflate(R.layout.capnhat_cddhden_layout, container, false);
        // getArguments() must not be null. If the "ma_chi_dao" key is absent, maCV is null, and
        // string joining later puts the text "maChiDao=null" into the request body.
        maCV = getArguments().getString("ma_chi_dao");
        strDomain=User.getInstance().domain;
        ((TextView) v.findViewById(R.id.VBTitle)).setText("Cập nhật chỉ đạo");
        edut_noidung=v.findViewById(R.id.edit_noidung);

        spinnerStatus = (Spinner) v.findViewById(R.id.spn_trangthai);
        // onCreateView can run again for the same fragment object, and this list is a field.
        // Clearing it keeps the two choices from being added a second time.
        listtrangthai.clear();
        // Each Status pairs a shown label with the code sent as trangThai: the first choice sends
        // "2" and the second sends "3". The spinner starts on the first.
        listtrangthai.add(new Status("Đang xử lý", "2"));
        listtrangthai.add(new Status("Đã xử lý", "3"));
        // ArrayAdapter shows each Status by its toString().
        ArrayAdapter<Status> arrayAdapter = new ArrayAdapter<Status>(getActivity(), android.R.layout.simple_spinner_dropdown_item, listtrangthai);
        spinnerStatus.setAdapter(arrayAdapter);

        bt_quaylai=(Button) v.findViewById(R.id.bt_quaylai_ct);
        btn_capnhat=(Button) v.findViewById(R.id.bt_capnhat);
        bt_quaylai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.popToFragment(ChiTietVBCDDenDetailFragment.class);
            }
        });
        // Status and text are read here on the main thread, before the worker starts, so the
        // request uses the values present at the moment of the click.
        btn_capnhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Status status = (Status) spinnerStatus.getSelectedItem();
                matrangthai = status.getMa();
                Log.d("trangthai:",matrangthai);
                noidung=edut_noidung.getText().toString();
                // Only a completely empty text is rejected; text made of spaces is sent.
                if(!noidung.equalsIgnoreCase("")){
                    Log.d("noidung:",noidung);
                    // Android does not allow network calls on the main thread, so the request runs
                    // on a new thread and hands its results back through a main-looper Handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            URL urlLink = null;
                            try {
                                // The parameters travel in the POST body, not after the "?" in
                                // this URL.
                                urlLink = new URL(Constant.SERVER_DOMAIN + "updateVBDenDHCD.jsp?");
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            HttpURLConnection con = null;

                            try {
                                con = (HttpURLConnection) urlLink.openConnection();


                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            String urlParams = null;
                            try {
                                // Only the content is URL-encoded with UTF-8; domain, user id,
                                // directive id and status code are joined in as they stand. With
                                // status "3" and text "a b", the body ends
                                // "&trangThai=3&noiDung=a+b".
                                urlParams = "D=" + user.domain +
                                        "&maDinhDanh=" + user.maDinhDanhCanBo +
                                        "&maChiDao=" + maCV +
                                        "&trangThai=" + matrangthai +
                                        "&noiDung=" + URLEncoder.encode(noidung, "UTF-8");
                                Log.i("Chuỗi tim kiem: ", urlParams);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }


                            try {
                                //Thiết lập phương thức gửi thông tin là POST
                                con.setRequestMethod("POST");
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }

                            //Cho phép gửi dữ liệu
                            con.setDoOutput(true);
                            //Tạo luồng ghi dữ liệu - để post params
                            DataOutputStream dos = null;
                            try {
                                // getOutputStream opens the connection; if that fails, the thread
                                // ends here and the user sees no message.
                                dos = new DataOutputStream(con.getOutputStream());

                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            //Ghi tham số vào - để post params
                            try {

                                // writeBytes sends one byte per char, keeping only its low eight
                                // bits.
                                dos.writeBytes(urlParams);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            //Đẩy dữ liệu lên server
                            try {
                                dos.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            //Đóng luồng ghi
                            try {
                                dos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {

                                InputStream in = null;

                                // getResponseCode waits for the server's reply. Any status other
                                // than 200 gives the error toast, and only a 200 reply is read and
                                // parsed.
                                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    try {
                                        in = con.getInputStream();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    // InputStreamReader without a charset argument decodes the
                                    // reply with the platform default charset.
                                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                                    String inputstr = null;
                                    // Toasts and fragment changes have to run on the main thread,
                                    // so the result is posted to a Handler bound to the main
                                    // looper.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    try {
                                        inputstr = IOUtils.toString(br);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    Log.i("Result", inputstr);
                                    // A reply that is not a JSON object, or that has no "Sections"
                                    // key, throws JSONException; it is caught below and only
                                    // printed.
                                    JSONObject jsonObject = new JSONObject(inputstr.toString());
                                    // A 200 reply whose Sections is anything other than "OK" shows
                                    // nothing and leaves the form open.
                                    if (jsonObject.get("Sections").equals("OK")) {
                                        Log.i("cập nhật xong: ","OK");

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The fragment may have been removed while the
                                                // request ran; this check stops the toast and the
                                                // pop from running when getContext() could be null.
                                                if (!isAdded()) return;
                                                Toast.makeText(getContext(), "Cập nhật chỉ đạo thành công!!!", Toast.LENGTH_LONG).show();
                                                MainActivity.popToFragment(ChiTietVBCDDenDetailFragment.class);
                                            }
                                        });
                                    }

                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAdded()) return;
                                            Toast.makeText(getContext(), "Lỗi không thể cập nhật!!!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            } catch (IOException e) {
                                // Failures here, including a failed getResponseCode, are only
                                // printed, and the user gets no message.
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                        }
                    }).start();
                }
                else{
                    // onClick already runs on the main thread. Posting delays the toast until
                    // click handling has finished; the form stays open.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Nội dung không được rỗng!!!", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        });
        return v;
    }
}
