/*
 * Shows the details of one incoming document and the actions that can be taken on it. The type
 * field picks the mode. In DUYET mode the details come from another URL template, the title
 * changes, two views are hidden, the main button opens VBDenDuyetFragment and button3 opens
 * VBChuyenLDFragment; otherwise the main button opens VBDenProcessFragment. LoadDetail fetches the
 * details, has vanBan parse them and fills the text views. The download button opens a download
 * dialog and, for MA_TINH "STG", UpdateStatusAsyncTask marks the document as viewed. vanBan comes
 * from newInstance, and type must be set before onCreateView, the only place it is read.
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
import android.widget.TextView;

import org.json.JSONObject;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

public class VBDenDetailFragment extends BaseFragment {

    private Button btnDownload;
    final String TAG = getClass().getSimpleName();
    TextView txtTrichYeu;
    TextView txtSoDen;
    TextView txtNgayDen;
    TextView txtSoKyHieu;
    TextView txtNgayBanHanh;
    TextView txtCoQuanBH;
    TextView txtNoiLuu;
    TextView txtNguoiKy;
    TextView txtSoBanPH;
    TextView txtLinhVuc;
    TextView txtLoai;
    TextView txtNgayDuyet;
    TextView txtHanXL;
    TextView txtLanhDaoPhe;
    TextView txtCapDo;
    TextView txtButPhe;
    int id = 1;
    VanBan vanBan;

    /**
     * 0 - Xử lý
     * 1 - Duyệt
     */
    public int type;
    /**
     * These are the values compared against type; its default of 0 means XULY mode unless a caller
     * sets it.
     */
    public static final int XULY = 0;
    public static final int DUYET = 1;

    public static VBDenDetailFragment newInstance(VanBan vanBan) {
        VBDenDetailFragment myFragment = new VBDenDetailFragment();
        myFragment.vanBan = vanBan;
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vbden_detail, container, false);

        txtTrichYeu = (TextView) v.findViewById(R.id.trich_yeu_index);
        txtSoDen = (TextView) v.findViewById(R.id.so_den_index);
        txtNgayDen = (TextView) v.findViewById(R.id.ngay_den_index);
        txtSoKyHieu = (TextView) v.findViewById(R.id.so_kh_index);
        txtNgayBanHanh = (TextView) v.findViewById(R.id.ngay_ban_hanh_index);
        txtCoQuanBH = (TextView) v.findViewById(R.id.co_quan_bh_index);
        txtNoiLuu = (TextView) v.findViewById(R.id.noi_luu_index);
        txtNguoiKy = (TextView) v.findViewById(R.id.nguoi_ky_index);
        txtSoBanPH = (TextView) v.findViewById(R.id.so_ban_ph_index);
        txtLinhVuc = (TextView) v.findViewById(R.id.linh_vuc_index);
        txtLoai = (TextView) v.findViewById(R.id.loai_index);
        txtNgayDuyet = (TextView) v.findViewById(R.id.ngay_duyet_index);
        txtHanXL = (TextView) v.findViewById(R.id.han_xl_index);
        txtLanhDaoPhe = (TextView) v.findViewById(R.id.lanh_dao_phe_index);
        txtCapDo = (TextView) v.findViewById(R.id.cap_do_index);
        txtButPhe = (TextView) v.findViewById(R.id.butphe_index);

        Log.d("DUYET_XLC", User.getInstance().DUYET_XLC.toString());

        String maCV = vanBan.maCongVan;
        // This is the XULY-mode URL, filled with the document code, the user ID and the user's
        // domain.
        String link = Constant.VB_DEN_DETAIL.replace("{ID}", maCV).replace("{UID}", User.getInstance().ID).replace("{MA_DINH_DANH}", User.getInstance().domain);

        // In DUYET mode the link is replaced entirely, and this template takes only the document
        // code and the domain.
        if (type == DUYET) {
            link = Constant.VB_DEN_DUYET_CHI_TIET
                    .replace("{MA_VB}", maCV)
                    .replace("{MA_DINH_DANH}", User.getInstance().domain);

            TextView title = (TextView) v.findViewById(R.id.VBTitle);
            title.setText("Văn bản đến duyệt -> Chi tiết");

            v.findViewById(R.id.ln14_id).setVisibility(View.GONE);
            v.findViewById(R.id.view1_id).setVisibility(View.GONE);
        }

        // The request starts here, after every text view above has been looked up, because
        // onPostExecute writes into them.
        new LoadDetail().execute(link);

        btnDownload = (Button) v.findViewById(R.id.bt_xem_id);
        Button btDuyet = (Button) v.findViewById(R.id.bt_duyet_id);

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.downloadDialog(getActivity(), vanBan.linkCongVan, vanBan.tenCongVan);
                // The view-status update is sent only for MA_TINH "STG" (case ignored) and runs
                // after the download dialog is opened.
                if(User.getInstance().MA_TINH.equalsIgnoreCase("STG")) {
                    updateStatusVB(vanBan.tenCongVan, vanBan.maCongVan);
                }
            }
        });

        if (type == DUYET) {
            btDuyet.setText("Duyệt");
            btDuyet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("maCV", vanBan.maCongVan);
                    VBDenDuyetFragment mFrag = new VBDenDuyetFragment();
                    mFrag.setArguments(data);
                    MainActivity.addFragment(mFrag);
                }
            });

            View btnChuyenLD = v.findViewById(R.id.button3);

            btnChuyenLD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.addFragment(VBChuyenLDFragment.newInstance(vanBan));
                }
            });

        } else {
            // Both branches install the same action: open VBDenProcessFragment with the document
            // code under "maCV".
            if (User.getInstance().isVanThu) {
                btDuyet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putString("maCV", vanBan.maCongVan);
                        VBDenProcessFragment mFrag  = new VBDenProcessFragment();
                        mFrag.setArguments(data);
                        MainActivity.addFragment(mFrag);
                    }
                });

            } else {
                btDuyet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putString("maCV",vanBan.maCongVan);
                        VBDenProcessFragment mFrag  = new VBDenProcessFragment();
                            mFrag.setArguments(data);
                            MainActivity.addFragment(mFrag);
                    }
                });
            }
        }

        return v;
    }

    /**
     * tenCongVan is passed in but does not go into the request; only the domain and maCongVan fill
     * the URL.
     */
    public void updateStatusVB(String tenCongVan, String maCongVan) {

        Log.d("maCongVan", maCongVan);
        Log.d("maCanBo", User.getInstance().ID);

        String url = Constant.SERVER_DOMAIN + "vanBanDen_UpdateXem.jsp?D={domain}&ma_cong_van={maCV}";

        UpdateStatusAsyncTask updateStatusAsyncTask = new UpdateStatusAsyncTask();
        Log.d("url", url.replace("{domain}", User.getInstance().domain).replace("{maCV}", maCongVan));
        updateStatusAsyncTask.execute(url.replace("{domain}", User.getInstance().domain).replace("{maCV}", maCongVan));
    }

    class LoadDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is kept in progress, and onPostExecute dismisses whatever progress refers
            // to when it runs.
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
                // parseVBDenXml fills the vanBan fields read below. If it throws, or a field is
                // null, the remaining setText calls are skipped and the exception is logged.
                vanBan.parseVBDenXml(result);

                String emptyMsg = getString(R.string.empty);

                // Each field falls back to R.string.empty when its text is empty. trichYeu is also
                // run through replateToHtml and Html.fromHtml so its markup is rendered.
                txtTrichYeu.setText(vanBan.trichYeu.length() == 0 ? emptyMsg : Html.fromHtml(Util.replateToHtml(vanBan.trichYeu)));
                txtSoDen.setText(vanBan.soDen.length() == 0 ? emptyMsg : vanBan.soDen);
                txtNgayDen.setText(vanBan.ngayNhan.length() == 0 ? emptyMsg : vanBan.ngayNhan);
                txtSoKyHieu.setText(vanBan.soHieu.length() == 0 ? emptyMsg : vanBan.soHieu);
                txtNgayBanHanh.setText(vanBan.ngayBanHanh.length() == 0 ? emptyMsg : vanBan.ngayBanHanh);
                txtCoQuanBH.setText(vanBan.xuatXu.length() == 0 ? emptyMsg : vanBan.xuatXu);
                txtNoiLuu.setText(vanBan.noiLuu.length() == 0 ? emptyMsg : vanBan.noiLuu);
                txtNguoiKy.setText(vanBan.nguoiKy.length() == 0 ? emptyMsg : vanBan.nguoiKy);
                txtSoBanPH.setText(vanBan.soSaoY.length() == 0 ? emptyMsg : vanBan.soSaoY);
                txtLinhVuc.setText(vanBan.tenLinhVuc.length() == 0 ? emptyMsg : vanBan.tenLinhVuc);
                txtLoai.setText(vanBan.loaiVanBan.length() == 0 ? emptyMsg : vanBan.loaiVanBan);
                txtNgayDuyet.setText(vanBan.ngayDuyet.length() == 0 ? emptyMsg : vanBan.ngayDuyet);
                txtHanXL.setText(vanBan.hanXuLy.length() == 0 ? emptyMsg : vanBan.hanXuLy);
                txtLanhDaoPhe.setText(vanBan.nguoiDuyet.length() == 0 ? emptyMsg : vanBan.nguoiDuyet);
                txtCapDo.setText(vanBan.tenCapDo.length() == 0 ? emptyMsg : vanBan.tenCapDo);
                // butPhe has no empty check, so an empty value leaves the view blank instead of
                // showing R.string.empty.
                txtButPhe.setText(Html.fromHtml(Util.replateToHtml(vanBan.butPhe)));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // dismiss sits outside the try so the dialog closes even when parsing or filling the
            // views fails.
            progress.dismiss();
        }
    }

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
        protected void onPostExecute(String result) {
            try {
                Log.d("updateStatusVB result", result);
                JSONObject json = new JSONObject(result);

                // get returns any JSON type, so toString is compared against "OK". A success is
                // only logged, and nothing on screen changes in either case.
                Object status = json.get("Sections");
                if (status.toString().equalsIgnoreCase("OK")) {
                    Log.d("result", "Cập nhật trạng thái xem thành công");
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            progress.dismiss();
        }
    }

    /**
     * This task fetches a URL and logs the response text. It shows no progress dialog and changes
     * no views.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(java.lang.String... params) {
            Log.d("login url", params[0]);
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d("login result", result);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
