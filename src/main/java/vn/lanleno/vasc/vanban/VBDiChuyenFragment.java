/*
 * A screen that sends the document held in vanBan on to another person, with an opinion text, over
 * HTTP GET, and then pushes a notification to that person. The caller creates it through
 * newInstance and must set type before the view is created, because onCreateView and the Accept
 * handler both switch on it. onCreateView sets the labels for each type and builds linkPerson. It
 * then loads either the department list (loadListPhong, which goes on to load people for the first
 * department) or the person list directly (loadListPerson). listPhong, listPerson, person and
 * personTag are shared between the spinners, the callbacks and the Accept click. Accept builds
 * linkChuyen and the notification URL and hands both to ChuyenTask.
 */
package vn.lanleno.vasc.vanban;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.DonVi;
import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.Common;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

public class VBDiChuyenFragment extends BaseFragment {
    /**
     * Tag used by the Log.e and Log.i calls in the callbacks and tasks.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Values for type: each one picks the title and labels, which recipient list is loaded, and
     * which endpoint template Accept fills.
     */
    public static final int CHUYEN_CV = 0;
    public static final int CHUYEN_LD = 1;
    public static final int CHUYEN_VT = 2;
    public static final int CHUYEN_CV_UPDATE = 3;
    public static final int CHUYEN_LD_UPDATE = 4;
    /**
     * Read by the switch in onCreateView and again on each Accept click; left unset it is 0, which
     * is CHUYEN_CV.
     */
    public int type;
    /**
     * Raw adapters backed directly by listPhong and listPerson, so notifyDataSetChanged after
     * changing a list is what refreshes the spinners; each row shows the item's toString.
     */
    ArrayAdapter adapterPerson, adapterPhong;
    /**
     * Holds DonVi items; entries are cast back to DonVi when read by position.
     */
    List listPhong = new ArrayList();
    /**
     * Holds Person items, rebuilt from scratch by every loadListPerson response.
     */
    List listPerson = new ArrayList();

    /**
     * Set only by newInstance; its maCongVan and linkCongVan go into every transfer link Accept
     * builds.
     */
    VanBan vanBan;
    /**
     * Recipient sent as NGUOI_NHAN_ID and as macanbo in the notification; null until a person list
     * has loaded.
     */
    Person person;
    /**
     * Filled only for CHUYEN_LD, CHUYEN_VT and CHUYEN_LD_UPDATE; the department-based types leave
     * it "" and never request it.
     */
    String linkPerson = "";
    /**
     * Key that loadListPerson looks up in the response, so it has to name the list that was
     * requested; an unknown type leaves it "", and no list can then be parsed.
     */
    String personTag = "";
    String linkChuyen = "";

    /**
     * Taken once when the fragment is constructed; its identifiers fill the placeholders of every
     * template used here.
     */
    User user = User.getInstance();

    /**
     * vanBan goes into a field rather than the arguments Bundle; type is not a parameter and is
     * assigned by the caller on the returned fragment.
     */
    public static VBDiChuyenFragment newInstance(VanBan vanBan) {
        VBDiChuyenFragment fragment = new VBDiChuyenFragment();
        fragment.vanBan = vanBan;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vbdi_chuyen, container, false);
        final TextView textViewTitle = (TextView) v.findViewById(R.id.txt_title);
        TextView txtPhong = (TextView) v.findViewById(R.id.phong_text);
        TextView txtNguoiNhan = (TextView) v.findViewById(R.id.nguoi_nhan_text);
        final TextView txtYKien;
        final EditText yKien = (EditText) v.findViewById(R.id.y_kien_index);

        // The types that fill linkPerson here also hide ln1, and only the CV types keep the
        // department spinner's row and label.
        switch (type) {
            case CHUYEN_CV:
                textViewTitle.setText("Chuyển lại cho nhân viên chỉnh sửa!");
                txtPhong.setText("Chọn phòng/tổ:");
                txtNguoiNhan.setText("Chọn người nhận:");
                personTag = "LIST_CHUYEN_VIEN";
                break;
            case CHUYEN_LD:
                textViewTitle.setText("Chuyển lãnh đạo khác phê duyệt!");
                txtNguoiNhan.setText("Chọn lãnh đạo:");
                v.findViewById(R.id.ln1).setVisibility(View.GONE);
                // Each placeholder is replaced wherever it occurs in the template with the
                // matching user field.
                linkPerson = Constant.LIST_LANH_DAO
                        .replace("{MA_DV}", user.maDonVi)
                        .replace("{MA_DV_CQ}", user.maDonViChuQuan)
                        .replace("{MA_LOAI_DV}", user.maLoaiDonVi)
                        .replace("{MA_DINH_DANH}", user.domain);
                personTag = "LIST_LANH_DAO";

                break;
            case CHUYEN_VT:
                textViewTitle.setText("Chuyển văn thư phát hành!");
                v.findViewById(R.id.ln1).setVisibility(View.GONE);
                txtNguoiNhan.setText("Chọn văn thư nhận:");
                // CHUYEN_VT also hides ln3 and prefills yKien, so a non-empty opinion is sent even
                // though this type does not ask for one.
                v.findViewById(R.id.ln3).setVisibility(View.GONE);
                yKien.setText("Đã duyệt");

                linkPerson = Constant.LIST_VAN_THU
                        .replace("{MA_DV}", user.maDonVi)
                        .replace("{MA_DV_CQ}", user.maDonViChuQuan)
                        .replace("{MA_LOAI_DV}", user.maLoaiDonVi)
                        .replace("{MA_DINH_DANH}", user.domain);
                personTag = "LIST_VAN_THU";
                break;
            case CHUYEN_CV_UPDATE:
                textViewTitle.setText("Cập nhật cán bộ khác đóng góp ý kiến!");
                txtPhong.setText("Chọn phòng/tổ:");
                txtNguoiNhan.setText("Chọn người nhận:");
                personTag = "LIST_CHUYEN_VIEN";
                break;
            case CHUYEN_LD_UPDATE:
                textViewTitle.setText("Cập nhật lãnh đạo khác phê duyệt!");
                txtNguoiNhan.setText("Chọn lãnh đạo:");
                v.findViewById(R.id.ln1).setVisibility(View.GONE);
                linkPerson = Constant.LIST_LANH_DAO
                        .replace("{MA_DV}", user.maDonVi)
                        .replace("{MA_DV_CQ}", user.maDonViChuQuan)
                        .replace("{MA_LOAI_DV}", user.maLoaiDonVi)
                        .replace("{MA_DINH_DANH}", user.domain);
                personTag = "LIST_LANH_DAO";
                break;
            // An unknown type keeps the layout's labels and leaves linkPerson and personTag empty.
            default:
                break;
        }
        txtYKien = (TextView) v.findViewById(R.id.y_kien_text);
        // The red label is only visual; onClick never checks that the opinion is filled in.
        txtYKien.setText("Ý kiến xử lý (*):");
        txtYKien.setTextColor(Color.RED);
        Spinner spinnerPhong = (Spinner) v.findViewById(R.id.phong_index);
        adapterPhong = new ArrayAdapter(getActivity(), R.layout.spinner_item, listPhong);
        adapterPhong.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPhong.setAdapter(adapterPhong);
        spinnerPhong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listPhong because adapterPhong is backed by that same list.
                DonVi item = (DonVi) listPhong.get(position);

                // Each department choice starts its own request, and every response clears and
                // refills listPerson, so when requests overlap the one that finishes last decides
                // the list.
                new LoadJsonTask(getActivity(), loadListPerson)
                        .execute(new String[]{
                                Constant.LIST_CHUYEN_VIEN.replace("{MA_TO}", item.maTo)
                                        .replace("{UID}", user.ID)
                                        .replace("{MA_DINH_DANH}", user.domain)
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Spinner spinnerPerson = (Spinner) v.findViewById(R.id.nguoi_nhan_index);
        adapterPerson = new ArrayAdapter(getActivity(), R.layout.spinner_item, listPerson);
        adapterPerson.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPerson.setAdapter(adapterPerson);
        spinnerPerson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // person is also overwritten whenever loadListPerson finishes, so it always refers
                // to an entry of the current list, or is null while that list is empty.
                person = (Person) listPerson.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button btAccept = (Button) v.findViewById(R.id.bt_chuyen_dialog);
        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No recipient yet, or the chosen list came back empty: nothing to send.
                if (person == null) return;
                // Each type fills its own endpoint template, and the opinion is encoded
                // differently. CHUYEN_VT sends it as Base64, every other type URL-encoded as UTF-8.
                // {FILE_GOC} is always filled with "", and {FILE_DK} takes vanBan.linkCongVan.
                try {
                    // A type matching no case leaves linkChuyen with its previous value, "" on the
                    // first click, and that value is still sent.
                    switch (type) {
                        case CHUYEN_CV:
                            linkChuyen = Constant.CHUYEN_VAN_BAN_DI_CHUYEN_VIEN
                                    .replace("{UID}", user.ID)
                                    .replace("{NGUOI_NHAN_ID}", person.ID)
                                    .replace("{MA_CV}", vanBan.maCongVan)
                                    .replace("{CONTENT}", URLEncoder.encode(yKien.getText().toString(), "UTF-8"))
                                    .replace("{FILE_GOC}", "")
                                    .replace("{FILE_DK}", vanBan.linkCongVan)
                                    .replace("{MA_DINH_DANH}", user.domain);
                            break;
                        case CHUYEN_LD:
                            linkChuyen = Constant.CHUYEN_VAN_BAN_DI_LANH_DAO
                                    .replace("{UID}", user.ID)
                                    .replace("{NGUOI_NHAN_ID}", person.ID)
                                    .replace("{MA_CV}", vanBan.maCongVan)
                                    .replace("{CONTENT}", URLEncoder.encode(yKien.getText().toString(), "UTF-8"))
                                    .replace("{FILE_GOC}", "")
                                    .replace("{FILE_DK}", vanBan.linkCongVan)
                                    .replace("{MA_DINH_DANH}", user.domain);
                            break;
                        case CHUYEN_VT:

                            // NO_WRAP keeps it on one line, since a URL cannot carry a line break,
                            // and its '+', '/' and '=' go URL-encoded. For example, "abc" is sent as "YWJj".
                            String base64 = Base64.encodeToString(
                                    (yKien.getText().toString()).getBytes("UTF-8"), Base64.NO_WRAP);
                            // Only this template also takes {DUID}, which is filled with
                            // user.maDinhDanhCanBo.
                            linkChuyen = Constant.CHUYEN_VAN_BAN_DI_VAN_THU
                                    .replace("{UID}", user.ID)
                                    .replace("{NGUOI_NHAN_ID}", person.ID)
                                    .replace("{MA_CV}", vanBan.maCongVan)
                                    .replace("{CONTENT}", URLEncoder.encode(base64.trim(), "UTF-8"))
                                    .replace("{FILE_GOC}", "")
                                    .replace("{FILE_DK}", vanBan.linkCongVan)
                                    .replace("{DUID}", user.maDinhDanhCanBo)
                                    .replace("{MA_DINH_DANH}",user.domain);

                            Log.d("link",linkChuyen);
                            break;
                        case CHUYEN_CV_UPDATE:
                            linkChuyen = Constant.CAP_NHAT_CHUYEN_VIEN_VBDI
                                    .replace("{UID}", user.ID)
                                    .replace("{NGUOI_NHAN_ID}", person.ID)
                                    .replace("{MA_CV}", vanBan.maCongVan)
                                    .replace("{CONTENT}", URLEncoder.encode(yKien.getText().toString(), "UTF-8"))
                                    .replace("{FILE_GOC}", "")
                                    .replace("{FILE_DK}", vanBan.linkCongVan)
                                    .replace("{MA_DINH_DANH}", user.domain);

                            break;
                        case CHUYEN_LD_UPDATE:
                            linkChuyen = Constant.CAP_NHAT_LANH_DAO_VBDI
                                    .replace("{UID}", user.ID)
                                    .replace("{NGUOI_NHAN_ID}", person.ID)
                                    .replace("{MA_CV}", vanBan.maCongVan)
                                    .replace("{CONTENT}", URLEncoder.encode(yKien.getText().toString(), "UTF-8"))
                                    .replace("{FILE_GOC}", "")
                                    .replace("{FILE_DK}", vanBan.linkCongVan)
                                    .replace("{MA_DINH_DANH}", user.domain);
                            break;
                    }
                }   catch (Exception e) {
                    // A link that could not be built (the detail not loaded yet) is not sent.
                    return;
                }

                // The transfer request is sent first, then the notification, by one ChuyenTask,
                // whose completion pops back to VBDiFragment once and shows the toast.
                Log.d("linkChuyen di", linkChuyen);
                //gui

                // push Notification
                String noidung = "Văn bản đến chờ duyệt";
                // Notification text: the encoded opinion, or the fixed noidung when the opinion is
                // empty; if encoding throws it stays "".
                String ikien = "";
                String urlFCM ="";

                // Only an exactly empty opinion falls back, so a text of spaces is sent as
                // entered, for example "a b" becomes "a+b" after URLEncoder.
                if(yKien.getText().toString().equals("")){
                    try {
                        ikien =  URLEncoder.encode(noidung, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        ikien =  URLEncoder.encode(yKien.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }


                // Only noidung is URL-encoded here; person.ID and user.domain are concatenated
                // into the query as they are.
                urlFCM = "https://push.example/api/PushMessage.ashx?macanbo="+person.ID+"&service="+user.domain+"&idtieude=vanbanden&noidung="+ikien;

                Log.d("url FCM0",urlFCM);
                // linkChuyen is index 0, so its reply is the one ChuyenTask logs; urlFCM's reply
                // is ignored.
                new ChuyenTask().execute(new String[]{linkChuyen, urlFCM});
                Common.SERVER_DOMAIN.substring(0, Common.SERVER_DOMAIN.length() - 5);
            }
        });

        // CHUYEN_CV and CHUYEN_CV_UPDATE start from the department list, and their person list
        // follows from the first department. Every other type loads persons straight from
        // linkPerson built in the switch above.
        if (type == CHUYEN_CV || type == CHUYEN_CV_UPDATE) {
            listPhong.clear(); // a view built again loads the departments again
            // The reply is handled by loadListPhong, which also triggers the person load for the
            // first department.
            new LoadJsonTask(getActivity(), loadListPhong)
                    .execute(new String[]{
                            Constant.LIST_PHONG_TO.replace("{MA_DV}", user.maDonVi)
                                    .replace("{MA_LOAI_DV}", user.maLoaiDonVi)
                                    .replace("{MA_DINH_DANH}", user.domain)
                    });
        } else {
            // linkPerson was built in the switch; personTag set there tells loadListPerson which
            // key to read.
            new LoadJsonTask(getActivity(), loadListPerson)
                    .execute(new String[]{linkPerson});
        }
        return v;
    }

    /**
     * Parses DM_PHONG.Table into listPhong, then loads people for the first department and
     * refreshes the department spinner. It appends without clearing, relying on the clear done in
     * onCreateView before the request.
     */
    LoadCallBack loadListPhong = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            try {
                // A missing DM_PHONG or Table throws here; the catch only logs, so listPhong keeps
                // whatever was in it.
                Object object = json.getJSONObject("DM_PHONG").get("Table");
                JSONArray jsonArray = new JSONArray();
                // The server may send Table as an array or, for a single department, as one
                // object; the object is wrapped so the loop handles both, and any other value
                // leaves the array empty.
                if (object instanceof JSONArray) {
                    jsonArray = (JSONArray) object;
                } else if (object instanceof JSONObject) {
                    jsonArray.put(object);
                }
                int length = jsonArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    DonVi item = new DonVi();
                    // optString yields "" for a missing key, so a row without MA_TO still becomes
                    // an item, with an empty maTo.
                    item.name = jsonItem.optString("TEN_TO");
                    item.maTo = jsonItem.optString("MA_TO");
                    item.code = jsonItem.optString("MA_DON_VI");
                    item.tenKhongDau = jsonItem.optString("TEN_TO_NOSIGN");

                    listPhong.add(item);
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // If parsing stopped partway, the items added before the failure still count, and the
            // first of them is used.
            if (!listPhong.isEmpty()) {
                DonVi item = (DonVi) listPhong.get(0);

                new LoadJsonTask(getActivity(), loadListPerson)
                        .execute(new String[]{
                                Constant.LIST_CHUYEN_VIEN.replace("{MA_TO}", item.maTo)
                                        .replace("{UID}", user.ID)
                                        .replace("{MA_DINH_DANH}", user.domain)
                        });
            }

            adapterPhong.notifyDataSetChanged();
        }


    };

    /**
     * Rebuilds listPerson from the key named by personTag, picks a default recipient and refreshes
     * the spinner.
     */
    LoadCallBack loadListPerson = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            // Cleared before parsing, so a failed or empty response leaves no recipients and
            // person becomes null below.
            listPerson.clear();
            try {
                Object object = json.getJSONObject(personTag).get("Table");
                JSONArray jsonArray = new JSONArray();
                // Same array-or-single-object handling as loadListPhong: one person sent as an
                // object gives a list of length 1.
                if (object instanceof JSONArray) {
                    jsonArray = (JSONArray) object;
                } else if (object instanceof JSONObject) {
                    jsonArray.put(object);
                }
                int length = jsonArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    Person item = new Person();

                    // Only name and ID are read; ID is what Accept sends as the recipient.
                    item.name = jsonItem.optString("HO_TEN");
                    item.ID = jsonItem.optString("MA_CAN_BO");

                    listPerson.add(item);
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Defaults the recipient to the first entry, so Accept can be pressed without touching
            // the spinner. If the list comes back empty, there is no recipient.
            person = listPerson.isEmpty() ? null : (Person) listPerson.get(0);

            adapterPerson.notifyDataSetChanged();
        }
    };


    /**
     * Shows the progress dialog, issues the GETs in turn, then returns to VBDiFragment with a
     * confirmation toast.
     */
    class ChuyenTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // progress is shown before any request starts and dismissed at the end of
            // onPostExecute.
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... urls) {
            // The first URL's reply is returned; the replies of the others are not read.
            String result = Util.httpGet(urls[0]);
            // The remaining URLs are fetched one after another on the same background thread,
            // after the first has returned.
            for (int i = 1; i < urls.length; i++) Util.httpGet(urls[i]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "Chuyen VB -- " + result);
            // Navigation or toast errors are only logged, so the dismiss after the try still runs.
            try {
                if (user.isLanhDao == true || user.isVanThu == true) {
                    MainActivity.popToFragment(VBDiFragment.class);
                    Toast.makeText(getActivity(), "Đã chuyển xong!", Toast.LENGTH_LONG).show();

                } else {

                    MainActivity.popToFragment(VBDiFragment.class);
                    Toast.makeText(getActivity(), "Đã chuyển xong!", Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Runs after the try block whether or not popToFragment threw.
            progress.dismiss();
        }
    }

    /**
     * A single-URL variant of ChuyenTask with the same progress handling and the same return to
     * VBDiFragment.
     */
    class ChuyenTask_FCM extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... urls) {
            // Only urls[0] is fetched; any further arguments are ignored.
            return Util.httpGet(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "Chuyen VB -- " + result);
            try {
                // Both branches pop back to VBDiFragment and show the same toast, whatever the
                // user's role.
                if (user.isLanhDao == true || user.isVanThu == true) {
                    MainActivity.popToFragment(VBDiFragment.class);
                    Toast.makeText(getActivity(), "Đã chuyển xong!", Toast.LENGTH_LONG).show();

                } else {

                    MainActivity.popToFragment(VBDiFragment.class);
                    Toast.makeText(getActivity(), "Đã chuyển xong!", Toast.LENGTH_LONG).show();

                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            progress.dismiss();
        }
    }
}
