/*
 * Shows one news item's details and its processing log, and offers actions chosen by the list type
 * it was opened from. onCreateView reads the item and type from the arguments, wires the buttons,
 * then starts two LoadJsonTask requests keyed by maTinBai. loadDetail fills the item and the text
 * views, while loadProcessLog appends log rows to listProcess and refreshes the adapter. The
 * action buttons either open a ProcessNewsFragment in a matching mode or, for the posting type,
 * ask for confirmation and run DangTin, which sends a GET and reports the reply.
 */
package vn.lanleno.vasc.news;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

public class NewsDetailFragment extends BaseFragment {
    final String TAG = getClass().getSimpleName();
    News news;
    int type;
    ProcessNewsAdapter adapterProcess;
    TextView textTieuDe, textTenFile, textNgayTao, textNoiDung;
    /**
     * Backing list shared with adapterProcess; only loadProcessLog adds to it, and it then calls
     * notifyDataSetChanged.
     */
    List listProcess = new ArrayList();

    /**
     * The same News object is kept and later filled in by loadDetail, so the caller's instance
     * gains the detail fields. news and type are kept in the arguments Bundle too, so an instance
     * the system re-creates reads them back.
     */
    public static NewsDetailFragment newInstance(News news, int type) {
        NewsDetailFragment fragment = new NewsDetailFragment();

        fragment.news = news;
        fragment.type = type;
        Bundle args = new Bundle();
        args.putSerializable("news", news);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_detail, container, false);
        news = (News) getArguments().getSerializable("news");
        type = getArguments().getInt("type");
        textTieuDe = (TextView) v.findViewById(R.id.text1);
        textTenFile = (TextView) v.findViewById(android.support.v4.R.id.text2);
        textNgayTao = (TextView) v.findViewById(R.id.text3);
        textNoiDung = (TextView) v.findViewById(R.id.text4);


        ListView listViewProcess = (ListView) v.findViewById(R.id.listview);
        adapterProcess = new ProcessNewsAdapter(getActivity(), listProcess);
        listViewProcess.setAdapter(adapterProcess);


        Button buttonXem = (Button) v.findViewById(R.id.btn_xem);

        buttonXem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // linkFile and tenFile are set by loadDetail, so the download uses the server key
                // and the file name from the detail response; {TEN_FILE} is replaced with
                // linkFile, not tenFile.
                String link = Constant.DOCUMENT_NEWS_DOWNLOAD.replace("{TEN_FILE}", news.linkFile).replace("{DOMAIN}", User.getInstance().domain);
                Util.downLoad(getActivity(), link, news.tenFile);
            }
        });

        Button button1 = (Button) v.findViewById(R.id.btn1);
        button1.setOnClickListener(buttonClick1);

        Button button2 = (Button) v.findViewById(R.id.btn2);
        button2.setOnClickListener(buttonClick2);

        // Shows buttons per list type: TIN_CHO_DUYET shows both with their layout texts, while the
        // posting type and the two USER_THU_KY types show only button1 with a new label; other
        // types leave visibility as the layout sets it.
        switch (type) {
            case NewsPagerFragment.TIN_CHO_DUYET:
                button2.setVisibility(View.VISIBLE);
                button1.setVisibility(View.VISIBLE);
                break;
            case NewsPagerFragment.TIN_CHO_DANG_USER_DANG_TIN:
                button1.setVisibility(View.VISIBLE);
                button1.setText(getString(R.string.post));
                break;
            case NewsPagerFragment.TIN_CHO_KIEM_DUYET_USER_THU_KY:
                button1.setVisibility(View.VISIBLE);
                button1.setText(getString(R.string.send));
                break;
            case NewsPagerFragment.TIN_CHO_CHUYEN_USER_THU_KY:
                button1.setVisibility(View.VISIBLE);
                button1.setText(getString(R.string.send));
                break;
        }

        // The detail and log requests run independently and may finish in either order; each
        // callback touches only its own views and data, so the order does not matter.
        new LoadJsonTask(getActivity(), loadDetail).execute(Constant.CHI_TIET_TIN.replace("{DOMAIN}", User.getInstance().domain)
                .replace("{MA_TIN}", news.maTinBai));

        new LoadJsonTask(getActivity(), loadProcessLog).execute(Constant.LOG_XULY_TIN.replace("{DOMAIN}", User.getInstance().domain)
                .replace("{MA_TIN}", news.maTinBai));
        return v;
    }
    /**
     * Maps the list type to what button1 does; its cases are exactly the four types that make
     * button1 visible in onCreateView.
     */
    View.OnClickListener buttonClick1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (type) {
                case NewsPagerFragment.TIN_CHO_DUYET:
                    MainActivity.addFragment(ProcessNewsFragment.newInstance(news, ProcessNewsFragment.DUYET));
                    break;
                case NewsPagerFragment.TIN_CHO_KIEM_DUYET_USER_THU_KY:
                    MainActivity.addFragment(ProcessNewsFragment.newInstance(news, ProcessNewsFragment.KIEM_DUYET));
                    break;
                case NewsPagerFragment.TIN_CHO_CHUYEN_USER_THU_KY:
                    MainActivity.addFragment(ProcessNewsFragment.newInstance(news, ProcessNewsFragment.CHUYEN));
                    break;
                case NewsPagerFragment.TIN_CHO_DANG_USER_DANG_TIN:
                // đăng tin
                    Util.showConfirmMessage(getActivity(), getString(R.string.confirm_post), dangTinConfirm);
                  break;
            }
        }
    };
    /**
     * Acts only for TIN_CHO_DUYET, the only type that makes button2 visible; it opens the same
     * processing screen as button1 but in KHONG_DUYET mode.
     */
    View.OnClickListener buttonClick2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (type) {
                case NewsPagerFragment.TIN_CHO_DUYET:
                    MainActivity.addFragment(ProcessNewsFragment.newInstance(news, ProcessNewsFragment.KHONG_DUYET));

                    break;

            }
        }
    };

    /**
     * Sends the post request as a GET off the main thread and handles the reply back on it;
     * progress is shown before the request and dismissed whatever the outcome.
     */
    class DangTin extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                JSONObject j = new JSONObject(s);
                // Compared in lower case, so "OK" or "Ok" also count as success; a missing
                // Sections key gives "" through optString and so reports an error.
                String r = j.optString("Sections").toLowerCase();
                if ("ok".equals(r)) {
                    Toast.makeText(getActivity(), R.string.post_success, Toast.LENGTH_LONG).show();
                    // sau khi đăng tin thành công thì quay trở lại tab 1
                    MainActivity.popToFragment(NewsFragment.class, 1);
                } else {
                    Util.showMessage(getActivity(), R.string.post_error);
                }
            } catch (Exception e) {
                // A reply that is not valid JSON, as after a network failure, also shows the error.
                Log.e(TAG, e.toString());
                Util.showMessage(getActivity(), R.string.post_error);
            }
            // Reached after both the success and the error paths, since the catch does not
            // rethrow.
            progress.dismiss();

        }
    }

    /**
     * Runs when the confirm dialog opened by buttonClick1 calls it; the URL targets this item by
     * putting maTinBai in the {TIN_ID} placeholder.
     */
    DialogInterface.OnClickListener dangTinConfirm = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String URL = Constant.DANG_TIN_BAI.replace("{DOMAIN}", User.getInstance().domain).replace("{TIN_ID}", news.maTinBai);
            new DangTin().execute(URL
                    );
        }
    };
    LoadCallBack loadDetail = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {

            try {
                // Expects CHI_TIET_TIN_BAI to hold Table as a single object; if either key is
                // missing or Table is an array, getJSONObject throws, the catch logs it, and no
                // view is filled.
                JSONObject object = json.getJSONObject("CHI_TIET_TIN_BAI").getJSONObject("Table");
                // optString yields "" for any absent key, so a partial record still fills the
                // other fields.
                news.noiDung = object.optString("NOI_DUNG");
                // tenFile is the name shown and saved, linkFile the server's key of the file.
                news.tenFile = object.optString("TEN_FILE_DINH_KEM");
                news.linkFile = object.optString("FILE_DINH_KEM");
                news.ngayTao = object.optString("NGAY_TAO");
                news.nguoiTao = object.optString("NGUOI_TAO");
                news.nguoiChuyen = object.optString("THU_KY_CHUYEN");

                // tieuDe is not read from the detail response; it keeps the value the item was
                // opened with.
                textTieuDe.setText(news.tieuDe);
                textTenFile.setText(news.tenFile);
                textNgayTao.setText(news.ngayTao);
                textNoiDung.setText(news.noiDung);


            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }
    };

    LoadCallBack loadProcessLog = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            try {
                // "Table" is either a single object or an array of objects
                Object object = json.getJSONObject("SELECT_CHI_TIET_LOG").get("Table");
                // Starts empty, so a Table that is neither an array nor an object adds no rows.
                JSONArray jsonArray = new JSONArray();
                if (object instanceof JSONArray) {
                    jsonArray = (JSONArray) object;
                } else if (object instanceof JSONObject) {
                    // A lone object becomes a one-element array, so the loop below handles both
                    // shapes the same way.
                    jsonArray.put(object);
                }
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    ProcessNews item = new ProcessNews();
                    item.thoiGian = jsonItem.optString("THOI_GIAN");
                    item.thaoTac = jsonItem.optString("THAO_TAC");
                    item.nguoiThaoTac = jsonItem.optString("NGUOI_THAO_TAC");
                    item.nguoiNhan = jsonItem.optString("NGUOI_NHAN");
                    item.ghiChu = jsonItem.optString("GHI_CHU");

                    listProcess.add(item);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // Called outside the try, so rows added before a failure still show: if the third of
            // five entries is not an object, getJSONObject throws there and the first two stay
            // listed.
            adapterProcess.notifyDataSetChanged();
        }
    };
}
