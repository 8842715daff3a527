/*
 * Shows one internal document: onCreateView reads the document code from the arguments and the
 * user's ID and domain from User, fills two URL templates, and starts two independent requests.
 * LoadDetail fetches the detail, parses it into vanBan and fills the text views, while
 * LoadJsonTask hands the processing list to loadProcessList, which appends rows to listProcess
 * behind the adapter. The view button opens the download dialog for vanBan and reports the
 * document as viewed through UpdateStatusAsyncTask, and the forward button pushes
 * VBNBChuyenFragment. vanBan must be set through newInstance before the view is built, since both
 * buttons and LoadDetail dereference it.
 */
package vn.lanleno.vasc.vanban;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.Text2Adapter;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

public class VBNBDetailFragment extends BaseFragment {
    /**
     * Filled only in LoadDetail.onPostExecute, except txtQuaTrinh, which only ever gets a fixed
     * heading.
     */
    TextView txtTrichYeu, txtSoHieu, txtCoQuanBH, txtNoiNhan, txtLinhVuc, txtLoai, txtNgayDen, txtCapDo, txtTenCongVan, txtQuaTrinh;
    private Button btXemNB, btChuyenNB;
    private String maVb;
    private String maCB, strDomain;
    final String TAG = getClass().getSimpleName();
    /**
     * Set only by newInstance; parseVBNBXml later overwrites its fields from the detail response,
     * and both button handlers read it.
     */
    VanBan vanBan;
    /**
     * Raw list of ProcessItem objects that the adapter is built on; loadProcessList appends to it
     * and onCreateView empties it.
     */
    List listProcess = new ArrayList();
    Text2Adapter adapter;

    /**
     * Callers must still supply arguments holding "ma_cong_van_nb", because onCreateView reads the
     * document code from the arguments bundle, not from vanBan.
     */
    public static VBNBDetailFragment newInstance(VanBan vanBan) {
        VBNBDetailFragment fragment = new VBNBDetailFragment();
        fragment.vanBan = vanBan;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_vbnb_detail, container, false);
        // maVb, maCB and strDomain exist only to fill the placeholders of the two request URLs
        // below.
        maVb = getArguments().getString("ma_cong_van_nb");
        maCB = User.getInstance().ID;
        strDomain = User.getInstance().domain;
        txtTrichYeu = (TextView) v.findViewById(R.id.trich_yeu_vbnb_index);
        txtSoHieu = (TextView) v.findViewById(R.id.so_hieu_vbnb_index);
        txtCoQuanBH = (TextView) v.findViewById(R.id.cqbh_vbnb_index);
        txtNoiNhan = (TextView) v.findViewById(R.id.noi_nhan_vbnb_index);
        txtLinhVuc = (TextView) v.findViewById(R.id.linh_vuc_vbnb_index);
        txtLoai = (TextView) v.findViewById(R.id.loai_vbnb_index);
        txtNgayDen = (TextView) v.findViewById(R.id.ngay_den_vbnb_index);
        txtCapDo = (TextView) v.findViewById(R.id.cap_do_vbnb_index);
        txtTenCongVan = (TextView) v.findViewById(R.id.ten_cv_vbnb_index);
        txtQuaTrinh = (TextView) v.findViewById(R.id.quatrinhID);
        txtQuaTrinh.setText("Danh sách xử lý");
        btXemNB = (Button) v.findViewById(R.id.bt_xem_vbnb);
        btChuyenNB = (Button) v.findViewById(R.id.bt_chuyen_vbnb);
        ListView listView = (ListView) v.findViewById(R.id.list_process_vbnb);
        // The adapter is given listProcess itself, so appending to the list and then calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new Text2Adapter(getActivity(), listProcess);
        listView.setAdapter(adapter);

        // Every {MA_CV} in the template becomes maVb and every {MA_DINH_DANH} becomes the user's
        // domain.
        String detailUrl = Constant.VBNB_CHI_TIET.replace("{MA_CV}", maVb).replace("{MA_DINH_DANH}", strDomain);

        // Runs asynchronously, and the processing-list request below is started without waiting
        // for it, so either response may arrive first.
        new LoadDetail().execute(detailUrl);

        // A view built again loads the processing list again, from empty.
        listProcess.clear();
        String url = Constant.LIST_XU_LY_VBNB.replace("{UID}", maCB).replace("{MA_CV}", maVb).replace("{MA_DINH_DANH}", strDomain);
        new LoadJsonTask(getActivity(), loadProcessList).execute(url);

        btXemNB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download dialog opens first, and any exception from the status update is
                // swallowed, so a failed update never stops the dialog.
                Util.downloadDialogNew(getActivity(), vanBan.linkCongVan, vanBan.tenCongVan);
                try {
                    updateStatusVB(vanBan.tenCongVan, vanBan.maCongVan, vanBan.maVanBan);
                } catch (Exception e) {
                }
            }
        });

        btChuyenNB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiving fragment gets only the document code, under the key "maCV".
                Bundle data = new Bundle();
                data.putString("maCV", vanBan.maCongVan);
                VBNBChuyenFragment mFrag = new VBNBChuyenFragment();
                mFrag.setArguments(data);
                MainActivity.addFragment(mFrag);
            }
        });

        return v;
    }

    /**
     * tenCongVan and maVanBan are only logged; maCongVan and the user's domain are the only values
     * put into the request.
     */
    public void updateStatusVB(String tenCongVan, String maCongVan, String maVanBan) {
        Log.d("maCongVan", maCongVan);
        Log.d("maVanBan", maVanBan);
        Log.d("maCanBo", User.getInstance().ID);
        // With domain "d1" and maCongVan "42", the request ends in
        // VBNB_UpdateXem.jsp?D=d1&ma_cv=42.
        final String updateStatusUrl = Constant.SERVER_DOMAIN + "VBNB_UpdateXem.jsp?D={domain}&ma_cv={maCV}";
        UpdateStatusAsyncTask updateStatusAsyncTask = new UpdateStatusAsyncTask();
        Log.d("url", updateStatusUrl.replace("{domain}", User.getInstance().domain).replace("{maCV}", maCongVan));
        updateStatusAsyncTask.execute(updateStatusUrl.replace("{domain}", User.getInstance().domain).replace("{maCV}", maCongVan));
    }

    class LoadDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Assigns the same progress field that UpdateStatusAsyncTask uses, and onPostExecute
            // dismisses it.
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("url vbnb detail", params[0]);
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Log.d("vbnb detail result", s);
                vanBan.parseVBNBXml(s);
                // A field of length zero shows this string; trichYeu and tenCongVan go through
                // replateToHtml and Html.fromHtml so their markup renders, and the other fields
                // are shown as plain text.
                String empty = getString(R.string.empty);

                txtTrichYeu.setText(vanBan.trichYeu.length() == 0 ? empty : Html.fromHtml(Util.replateToHtml(vanBan.trichYeu)));
                txtSoHieu.setText(vanBan.soHieu.length() == 0 ? empty : vanBan.soHieu);
                txtCoQuanBH.setText(vanBan.xuatXu.length() == 0 ? empty : vanBan.xuatXu);
                txtNoiNhan.setText(vanBan.noiNhan.length() == 0 ? empty : vanBan.noiNhan);
                txtLinhVuc.setText(vanBan.tenLinhVuc.length() == 0 ? empty : vanBan.tenLinhVuc);
                txtLoai.setText(vanBan.loaiVanBan.length() == 0 ? empty : vanBan.loaiVanBan);
                txtNgayDen.setText(vanBan.ngayNhan.length() == 0 ? empty : vanBan.ngayNhan);
                txtCapDo.setText(vanBan.tenCapDo.length() == 0 ? empty : vanBan.tenCapDo);
                txtTenCongVan.setText(vanBan.tenCongVan.length() == 0 ? empty : Html.fromHtml(Util.replateToHtml(vanBan.tenCongVan)));

            } catch (Exception e) {
                // A failed parse or a null response ends the fill here, so views set before the
                // failure keep their new text and the rest keep their old text.
                Log.e(TAG, e.toString());
            }
            // Outside the try so the progress dialog closes even when parsing fails.
            progress.dismiss();
        }
    }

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

    /**
     * Handle update VB with json
     */
    class UpdateStatusAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Shows progress for the duration of the status request.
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
                JSONObject result = new JSONObject(s);
                // Success means the "Sections" value equals "OK", ignoring case; any other value
                // is silently ignored and the user sees no feedback.
                if (result.get("Sections").toString().equalsIgnoreCase("OK")) {
                    Log.d("result", "Cập nhật trạng thái xem thành công");
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Dismissed after the try so the dialog closes whatever the response was.
            progress.dismiss();
        }
    }

    LoadCallBack loadProcessList = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            try {
                JSONObject tableObj = json.getJSONObject("VBNB_LIST_XU_LY");
                // "Table" comes back as an array when there are several rows and as a single
                // object when there is one, so both forms are normalized into one array; any other
                // type leaves the array empty and adds no rows.
                Object table = tableObj.get("Table");
                JSONArray array = new JSONArray();
                if (table instanceof JSONArray) {
                    array = (JSONArray) table;
                } else if (table instanceof JSONObject) {
                    array.put(table);
                }
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ProcessItem pItem = new ProcessItem();
                    // optString returns an empty string for a missing key, so a row with absent
                    // columns is still added.
                    pItem.maVanBan = obj.optString("MA_VB_NB");
                    pItem.maNguoiGui = obj.optString("MA_NGUOI_GUI");
                    pItem.ngay = obj.optString("NGAY_GUI");
                    pItem.nguoiGui = obj.optString("HO_TEN");
                    pItem.ghiChu = obj.optString("GHI_CHU");
                    listProcess.add(pItem);
                }

                // Called once after all rows are appended; if an exception stops the loop
                // part-way, rows added so far stay in the list but the adapter is not notified.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };

}
