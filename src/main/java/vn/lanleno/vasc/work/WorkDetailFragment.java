/*
 * Shows the details of one work item and starts two server requests side by side. onCreateView
 * reads the Work from the arguments, binds the views, and starts both requests. LoadDetail fetches
 * detail XML on a background thread, parses it into that same Work, fills the text fields and
 * builds the attachment list, whose rows start downloads. The loadProcess callback turns the JSON
 * staff list into WorkProcess rows in listWorkProcess. That list already backs the staff ListView,
 * so the callback only has to notify the adapter. A staff row opens its process detail, and the
 * button opens the assignment screen for this work.
 */
package vn.lanleno.vasc.work;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.TextAdapter;
import vn.lanleno.vasc.bean.Attach;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Util;

public class WorkDetailFragment extends BaseFragment {

    private static final String TAG = "WorkDetailFragment";

    Work work;
    /**
     * The field is set once and never replaced, so the staff adapter and the loadProcess callback
     * always work on the same list.
     */
    List listWorkProcess = new ArrayList();
    TextView txtTieude, txtNgaymo, txtNgayHoanThanh, txtHanXuLy,
            txtTrangThai, txtDoquantrong, txtNoiDung, txtTyleHoanThanh, txtNguoiTao;
    Button btnGiaoViec;
    ListView listViewFile, lstCanbo;

    User user = User.getInstance();

    /**
     * The work travels in the arguments Bundle, where onCreateView reads it back before the view
     * code reads work.maCongViec and work's other fields.
     */
    public static WorkDetailFragment newInstance(Work work) {
        WorkDetailFragment fragment = new WorkDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("work", work);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // This must run before anything reads work, including the button listener and both request
        // URLs below.
        work = (Work) getArguments().getSerializable("work");
        View v = inflater.inflate(R.layout.fragment_work_detail, container, false);
        TextView lablel = (TextView) v.findViewById(R.id.lblWorkTitle);
        lablel.setText(getResources().getString(R.string.w_work) + " > Chi tiết công việc ");

        txtTieude = (TextView) v.findViewById(R.id.detail_tieude);
        txtNgaymo = (TextView) v.findViewById(R.id.detail_ngaytao);
        txtNgayHoanThanh = (TextView) v.findViewById(R.id.detail_hoanthanh);
        txtHanXuLy = (TextView) v.findViewById(R.id.detail_hanxuly);
        txtTrangThai = (TextView) v.findViewById(R.id.detail_trangthai);
        txtDoquantrong = (TextView) v.findViewById(R.id.detail_doquantrong);
        txtNoiDung = (TextView) v.findViewById(R.id.detail_noidungcongviec);
        txtTyleHoanThanh = (TextView) v.findViewById(R.id.detail_tyle);
        txtNguoiTao = (TextView) v.findViewById(R.id.detail_nguoitao);

        btnGiaoViec = (Button) v.findViewById(R.id.detail_btn_Giaoviec);
        btnGiaoViec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.addFragment(WorkAssignFragment.newInstance(work));
            }
        });

        lstCanbo = (ListView) v.findViewById(R.id.detail_listMemberAssign);
        // The adapter is created before the staff request starts at the end of this method, so
        // adapterWorkProcess is set by the time loadProcess calls notifyDataSetChanged on it.
        adapterWorkProcess = new TextAdapter(getActivity(), listWorkProcess);
        lstCanbo.setAdapter(adapterWorkProcess);
        lstCanbo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkProcess item = (WorkProcess) listWorkProcess.get(position);
                MainActivity.addFragment(WorkProcessDetailFragment.newInstance(item));
            }
        });

        listViewFile = (ListView) v.findViewById(R.id.listDocument);


        // No URL is passed here, because doInBackground builds its own URL from user and work.
        new LoadDetail().execute();

        // The JSON result goes to loadProcess, which fills the staff list.
        new LoadJsonTask(getActivity(), loadProcess).execute(Constant.SERVER_DOMAIN + "listCBWork.jsp?D=" + user.domain + "&ma_work=" + work.maCongViec
        );
        return v;
    }

    private class LoadDetail extends AsyncTask<String, Void, String> {

        vn.lanleno.vasc.util.Progress progress;

        @Override
        protected void onPreExecute() {
            progress = vn.lanleno.vasc.util.Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... urls) {
            // extype=xml asks for the XML form that work.parseXml reads in onPostExecute.
            String url = Constant.SERVER_DOMAIN + "workDetail.jsp?D=" + user.domain + "&uid=" + user.ID
                    + "&ma_work=" + work.maCongViec + "&extype=xml";

            return Util.httpGet(url);
        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment may have been detached while the request ran, and getString and
            // getActivity need it attached.
            if (!isAdded()) return;
            work.parseXml(result);

            txtTieude.setText(getString(R.string.w_tieude) + " : " + Html.fromHtml(Util.replateToHtml(work.tieuDe)));
            // A null or empty content shows a fixed placeholder text instead.
            if (work.noiDung != null && work.noiDung.length() > 0)
                txtNoiDung.setText(Html.fromHtml(Util.replateToHtml(work.noiDung)));
            else {
                txtNoiDung.setText("Chưa có nội dung công việc");
            }
            txtNgaymo.setText(getString(R.string.w_ngaytao) + " : " + work.ngayTao);
            txtNgayHoanThanh.setText(getString(R.string.w_ngayhoanthanh) + " : " + work.ngayDong);
            txtHanXuLy.setText(getString(R.string.w_hanxuly) + " : " + work.hanXuLy);
            txtDoquantrong.setText(getString(R.string.w_doquantrong) + " : " + work.mucDoQuanTrong);
            txtTrangThai.setText(getString(R.string.w_trangthai) + " : " + work.trangThaiXuLy);
            txtTyleHoanThanh.setText(getString(R.string.w_tyle) + " : " + work.tyLeHoanThanh + " % ");
            txtNguoiTao.setText(getString(R.string.w_nguoitao) + " : " + work.tenNguoiTao);

            // The list is final so the click listener below can read it after this method returns.
            final List listAttachFile = new ArrayList();
            try {


                // File names and links are parallel semicolon lists paired by index. For example,
                // "a.doc;b.pdf" with "x1;x2" gives two Attach items, a.doc→x1 and b.pdf→x2. If
                // there are fewer links than names, the extra items keep no source. A null field
                // throws, the catch swallows the error, and the list keeps whatever was added
                // before it.
                String[] fileNameStrs = work.tenFile.split(";");
                String[] fileLinkStrs = work.srcFile.split(";");

                for (int i = 0; i < fileNameStrs.length; i++) {

                    Attach item = new Attach();
                    item.name = fileNameStrs[i];
                    if (i < fileLinkStrs.length)
                        item.source = fileLinkStrs[i];

                    listAttachFile.add(item);
                }
            } catch (Exception ex) {
            }

            adapterFile = new TextAdapter(getActivity(), listAttachFile);
            listViewFile.setAdapter(adapterFile);
            listViewFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Attach item = (Attach) listAttachFile.get(position);
                    // The file's source and the user's domain fill the placeholders in the
                    // download URL template.
                    String serviceLink = Constant.DOCUMENT_WORK_DOWNLOAD.replace("{TEN_FILE}", item.source)
                            .replace("{DOMAIN}", user.domain);
                    String fileName = item.name;
                    Util.downLoad(getActivity(), serviceLink, fileName);
                }
            });

            progress.dismiss();
        }
    }

    LoadCallBack loadProcess = new LoadCallBack() {

        @Override
        public void success(JSONObject json) {
            try {
                JSONObject objectDetail = json.getJSONObject("DM_CV");
                // Table arrives either as an array or as a single object. A single object is
                // wrapped into a one-element array, so the loop below handles both cases. For
                // example, one assigned person gives a length of 1.
                Object object = objectDetail.get("Table");
                JSONArray jsonArray = new JSONArray();
                if (object instanceof JSONArray) {
                    jsonArray = (JSONArray) object;
                } else if (object instanceof JSONObject) {
                    jsonArray.put(object);
                }

                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    WorkProcess item = new WorkProcess();
                    // optString yields an empty string for a missing key, so absent fields never
                    // throw here.
                    item.hoTen = jsonArray.getJSONObject(i).optString("HO_TEN");
                    item.tyLeHoanThanh = jsonArray.getJSONObject(i).optString("TY_LE_HOAN_THANH");
                    item.yKienXuLy = jsonArray.getJSONObject(i).optString("Y_KIEN_XU_LY");
                    listWorkProcess.add(item);
                }
            } catch (Exception ex) {
                // Items added before the failure stay in the list, and the adapter is still
                // notified below.
                Log.e(TAG, ex.toString());
            }
            adapterWorkProcess.notifyDataSetChanged();
        }
    };

    /**
     * These are fields so that both the async task and the callback can reach them.
     */
    TextAdapter adapterFile;
    TextAdapter adapterWorkProcess;
}
