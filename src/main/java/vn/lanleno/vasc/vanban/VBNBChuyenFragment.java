/*
 * Forwards an item, identified by the "maCV" argument, to receivers picked in two tabs: a staff
 * tree and a flow tree, both of type VB_NB_CHUYEN. On a button tap, the ids from the two trees are
 * joined into sum, and the Constant.SEND_VBNB template is filled with the user ID, maCV, sum, the
 * encoded opinion and the domain, then sent by ChuyenAsyncTask. A push request to the same
 * receivers is also sent by ChuyenAsyncTaskFCM. For each reply, a JSON "Sections" value of OK
 * shows a success toast and pops back to VBNBFragment; any other value shows an error toast.
 */
package vn.lanleno.vasc.vanban;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.Common;
import vn.lanleno.vasc.pager.FragmentViewPager;
import vn.lanleno.vasc.pager.PagerSlidingTabStrip;
import vn.lanleno.vasc.pager.TabPagerAdapter;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Util;

/**
 * A simple {@link Fragment} subclass.
 */
public class VBNBChuyenFragment extends BaseFragment {

    /**
     * Used when either background task logs a failed reply.
     */
    final String TAG = getClass().getSimpleName();

    private EditText editText;
    /**
     * Both are read again from the trees on every tap, so the receivers always reflect the current
     * selection.
     */
    private String canBo, luong;
    private String strDomain;
    private String url, uID, maCV;
    private Button chuyenBt;
    private PagerSlidingTabStrip tabs;
    private TreeXuLyFragment treeCanBo;
    private TreeXuLyLuongFragment treeLuong;
    private String sum;
    User user=User.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vbnb_chuyen, container, false);
        editText = (EditText) v.findViewById(R.id.y_kien_nb_id);
        chuyenBt = (Button) v.findViewById(R.id.bt_nb_chuyen);
        // Arguments must be supplied before the view is created; if "maCV" is missing, this stores
        // null, and the replace call in the click handler then throws NullPointerException.
        maCV = getArguments().getString("maCV");
        // User ID and domain are taken once, when the view is created, and reused on every send.
        uID = User.getInstance().ID;
        strDomain = User.getInstance().domain;
        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        FragmentViewPager pager = (FragmentViewPager) v.findViewById(R.id.pager);
        List<String> tabTitles = new ArrayList<String>();
        tabTitles.add("Danh sách cán bộ");
        tabTitles.add("Danh sách luồng");
        // Both trees get type VB_NB_CHUYEN before they are added to the adapter.
        treeCanBo = new TreeXuLyFragment();
        treeCanBo.type = TreeXuLyFragment.VB_NB_CHUYEN;
        treeLuong = new TreeXuLyLuongFragment();
        treeLuong.type = TreeXuLyLuongFragment.VB_NB_CHUYEN;
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(treeCanBo);
        fragments.add(treeLuong);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, fragments);
        pager.setAdapter(adapter);
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setShouldExpand(true);

        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        chuyenBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tree results have length() called on them, so each must return a non-null
                // string, possibly empty.
                canBo = treeCanBo.getIds();
                Log.i("@@", "can_bo " + canBo);
                luong = treeLuong.getLuong();
                Log.i("@@", "luong= " + luong);
                // The three branches together cover every case: "12" and "L3" give "12,L3", an
                // empty staff list gives just the flow, an empty flow gives just the staff, and
                // both empty give "".
                if(canBo.length()>0 && luong.length()>0){
                    sum=canBo+","+luong;
                }
                else if(canBo.length()==0 ){
                    sum=luong;
                }
                else if(luong.length()==0 ){
                    sum=canBo;
                }
                // Each placeholder in the template is replaced literally with the current value,
                // the opinion URL-encoded.
                url = Constant.SEND_VBNB.replace("{UID}", uID).replace("{MA_CV}", maCV)
                        .replace("{RECEIVER}", sum)
                        .replace("{CONTENT}", Uri.encode(editText.getText().toString()))
                        .replace("{MA_DINH_DANH}", strDomain);
                Log.i("@@", url);
                // The HTTP call runs off the main thread, and the reply is handled in
                // ChuyenAsyncTask.onPostExecute.
                new ChuyenAsyncTask().execute(url);

                String ykien="";
                String noidung="Văn bản đến chờ duyệt";
                // An empty opinion is replaced by a fixed notice text for the push message only;
                // the send request above still carries the empty opinion.
                if(editText.getText().toString().equals("")){
                    try {
                        // URLEncoder uses form encoding, which turns spaces into "+", whereas
                        // Uri.encode above writes "%20". UTF-8 is a charset every Java platform
                        // must support, so this catch is not reached.
                        ykien = URLEncoder.encode(noidung, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        ykien = URLEncoder.encode(editText.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The same sum string names the push receivers, and user.domain is passed as the
                // service value.
                String urlFCM ="https://push.example/api/PushMessage.ashx?macanbo=" + sum  +"&service="+ user.domain +"&idtieude=vanbanden&noidung=" +ykien;

                Log.d("url FCM0",urlFCM);

                // This request runs on its own, separately from the send task, and its reply goes
                // through the same OK check.
                new ChuyenAsyncTaskFCM().execute(urlFCM);
                String userSplit[] = sum.split(";");
                int endIndex = Common.SERVER_DOMAIN.length()-5;
                String _url =  Common.SERVER_DOMAIN.substring(0,endIndex);

            }
        });
        return v;
    }




    /**
     * Sends the filled SEND_VBNB request and reports the outcome to the user.
     */
    private class ChuyenAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Whatever string Util.httpGet returns is passed unchanged to onPostExecute.
            return Util.httpGet(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or unparseable reply, or one with no "Sections" key, throws here and is
                // only logged, so no toast is shown.
                JSONObject jsonObject = new JSONObject(result);
                String sections = jsonObject.getString("Sections");
                // The match ignores case, so "ok" also counts as success.
                if (sections.equalsIgnoreCase("OK")) {
                    // If the fragment is detached when the reply arrives, getActivity() returns
                    // null; the resulting exception is caught below and logged.
                    Toast.makeText(getActivity().getBaseContext(),
                            getActivity().getApplicationContext().getResources().getString(
                                    R.string.send_success), Toast.LENGTH_SHORT).show();
                    MainActivity.popToFragment(VBNBFragment.class);

                } else {
                    Toast.makeText(getActivity().getBaseContext(),
                            getActivity().getApplicationContext().getResources().getString(
                                    R.string.send_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }
    }

    /**
     * Runs the push request and reacts to its reply the same way as ChuyenAsyncTask.
     */
    private class ChuyenAsyncTaskFCM extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return Util.httpGet(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String sections = jsonObject.getString("Sections");
                // The push reply also needs "Sections" equal to OK before it shows the success
                // toast and pops back to VBNBFragment.
                if (sections.equalsIgnoreCase("OK")) {
                    Toast.makeText(getActivity().getBaseContext(),
                            getActivity().getApplicationContext().getResources().getString(
                                    R.string.send_success), Toast.LENGTH_SHORT).show();
                    MainActivity.popToFragment(VBNBFragment.class);

                } else {
                    Toast.makeText(getActivity().getBaseContext(),
                            getActivity().getApplicationContext().getResources().getString(
                                    R.string.send_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }
    }

}
