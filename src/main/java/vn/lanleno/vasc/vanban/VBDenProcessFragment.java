/*
 * Screen for processing an incoming document. The user picks a status, types an opinion and
 * content, and chooses recipients in two tabbed tree fragments. When the user's DUYET_XLC is 1,
 * the user also picks a main handler from a spinner. onCreateView builds both spinners and a pager
 * holding TreeXuLyFragment and TreeXuLyLuongFragment; the first tree reports its height through
 * layoutCallBack, and its chosen people reach the handler spinner through the static sendData. The
 * accept button fills the VB_DEN_XU_LY_PROCESS template from the form and the trees, runs LoadTask
 * with chuyen as the callback, and separately sends a push request through
 * ChuyenAsyncTask_FCMVBDEN. chuyen pops back to VBDenFragment when the reply's Sections is OK.
 */
package vn.lanleno.vasc.vanban;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.Common;
import vn.lanleno.vasc.common.LayoutCallBack;
import vn.lanleno.vasc.common.LoadTask;
import vn.lanleno.vasc.common.SuccessCallBack;
import vn.lanleno.vasc.pager.FragmentViewPager;
import vn.lanleno.vasc.pager.PagerSlidingTabStrip;
import vn.lanleno.vasc.pager.TabPagerAdapter;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Util;

public class VBDenProcessFragment extends BaseFragment {

    final String TAG = getClass().getSimpleName();
    private PagerSlidingTabStrip tabs;
    FragmentViewPager pager;
    private TabPagerAdapter adapter;
    private Spinner stSpinner;
    private String maStatus = "";
    private Button btAccept;
    private EditText yKienEditText;
    private EditText noiDungEditText;
    private String strIDGui;
    private String strIDGuiNgoai;
    private String luong;
    private String urlXuLy;
    private LinearLayout layoutXLC;
    private Spinner spnXLC;
    private String id = "";
    private String maCV = "";
    private String strDomain;
    User user = User.getInstance();
    /**
     * These four fields are static, so every instance shares them. Each onCreateView replaces
     * them, and sendData and the accept handler use whichever view was built last.
     */
    private static ArrayAdapter adapterSpnListXLC;
    private static List<Person> spnListXLC = new ArrayList<>();
    private static TreeXuLyFragment treeXuLyFragment;
    private static TreeXuLyLuongFragment treeXuLyLuongFragment;
    /**
     * Refills the handler spinner from treeXuLyFragment.getDsGui; flag is only logged. The list is
     * cleared and then given all returned people, so the spinner mirrors the tree's current picks.
     * onCreateView must have run first, because the static tree fragment and adapter are only set
     * there.
     */
    public static void sendData(Integer flag) {
        Log.d("flag",""+flag);
        List<Person> listPerson = treeXuLyFragment.getDsGui();
        Log.d("listPerson",listPerson.toString());

        spnListXLC.clear();

        for (Person item : listPerson) {
            int index = spnListXLC.indexOf(item);
            Log.d("item", item.ID);
            Log.d("index", "" + index);
        }

        spnListXLC.addAll(listPerson);
        adapterSpnListXLC.notifyDataSetChanged();
    }

    /**
     * The tree fragment calls this with a pixel height. Setting the pager's layout height to that
     * value and requesting layout resizes the pager to fit the tree's content.
     */
    LayoutCallBack layoutCallBack = new LayoutCallBack() {
        @Override
        public void updateHeight(int height) {
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = height;
            Log.e("Update", "height" + height);
            pager.setLayoutParams(params);
            pager.requestLayout();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_xu_ly_van_ban_den, container, false);
        id = User.getInstance().ID;
        strDomain = User.getInstance().domain;
        // The caller must pass arguments: a null Bundle throws here, and a missing maCV key gives
        // null.
        maCV = getArguments().getString("maCV");

        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        pager = (FragmentViewPager) v.findViewById(R.id.pager);

        stSpinner = (Spinner) v.findViewById(R.id.status_index);
        yKienEditText = (EditText) v.findViewById(R.id.ykien_id);
        noiDungEditText = (EditText) v.findViewById(R.id.nd_id);

        //trang thai, from empty when a view is built again
        trangThai.clear();
        // Entries are listed with codes 2, 1 and 0. A spinner selects position 0 by default, so
        // code 2 is preselected.
        trangThai.add(new vn.lanleno.vasc.bean.Status("Đã xử lý", "2"));
        trangThai.add(new vn.lanleno.vasc.bean.Status("Đang xử lý", "1"));
        trangThai.add(new vn.lanleno.vasc.bean.Status("Chưa xử lý", "0"));

        ArrayAdapter<vn.lanleno.vasc.bean.Status> arrayAdapter = new ArrayAdapter<vn.lanleno.vasc.bean.Status>(
                getActivity(), android.R.layout.simple_spinner_dropdown_item, trangThai);
        stSpinner.setAdapter(arrayAdapter);

        //Spinner xu ly chinh
        layoutXLC = (LinearLayout) v.findViewById(R.id.layoutXLC);
        spnXLC = (Spinner) v.findViewById(R.id.spnXLC);
        // The handler row is made visible only when DUYET_XLC is 1; otherwise it keeps the
        // visibility set in the layout file.
        if(User.getInstance().DUYET_XLC == 1){
            layoutXLC.setVisibility(View.VISIBLE);
        }

        // A fresh list and adapter are made for each view, so sendData fills the list that backs
        // this view's spinner.
        spnListXLC = new ArrayList<>();
        adapterSpnListXLC = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, spnListXLC);
        adapterSpnListXLC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnXLC.setAdapter(adapterSpnListXLC);
        spnXLC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes spnListXLC, the list that backs the adapter.
                Log.d("selected",spnListXLC.get(position).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<String> tabTitles = new ArrayList<>();
        tabTitles.add("Danh sách cán bộ");
        tabTitles.add("Danh sách luồng");

        // New tree fragments are created for each view and stored in the static fields that
        // sendData and the accept handler read.
        treeXuLyFragment = new TreeXuLyFragment();
        treeXuLyFragment.setLayoutCallBack(layoutCallBack);

        treeXuLyLuongFragment = new TreeXuLyLuongFragment();

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(treeXuLyFragment);
        fragments.add(treeXuLyLuongFragment);
        adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, fragments);

        // Converts 4 dp to pixels for the gap between pages. For example, on a screen with density
        // 2.0 this gives 8 px.
        int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());

        tabs.setShouldExpand(true);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));
        pager.setPageMargin(pageMargin);

        pager.setAdapter(adapter);
        tabs.setViewPager(pager);

        btAccept = (Button) v.findViewById(R.id.bt_xuly);
        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vn.lanleno.vasc.bean.Status status = new vn.lanleno.vasc.bean.Status("", "");
                // The placeholder Status is replaced at once by the selected entry; with no user
                // change, that is code 2.
                status = (vn.lanleno.vasc.bean.Status) stSpinner.getSelectedItem();
                maStatus = status.getMa();

                // With DUYET_XLC set to 1 and at least one choice in the spinner, the recipient
                // string comes from getStrIDGuiXLC for the selected person; otherwise getStrIDGui is
                // used.
                if(User.getInstance().DUYET_XLC == 1 && !spnListXLC.isEmpty()) {
                    // The selected item is a Person because spnListXLC holds only Person objects.
                    Person person = (Person) spnXLC.getSelectedItem();
                    strIDGui = treeXuLyFragment.getStrIDGuiXLC(person);
                }
                else {
                    strIDGui = treeXuLyFragment.getStrIDGui();
                }

                Log.d("strIDGui",strIDGui.toString());

                strIDGuiNgoai = treeXuLyFragment.getStrIDGuiNgoai();
                luong = treeXuLyLuongFragment.getLuong();

                String yKien = yKienEditText.getText().toString().trim();
                // The catch blocks are empty, so if encoding failed the raw text would be used
                // unchanged.
                try {
                    yKien = URLEncoder.encode(yKien, "UTF-8");
                } catch (Exception e) {
                }
                String content = noiDungEditText.getText().toString();
                try {
                    content = URLEncoder.encode(content, "UTF-8");
                } catch (Exception e) {
                }
                // String.replace throws on a null replacement, so maCV, strIDGui, strIDGuiNgoai, luong and
                // strDomain must all be non-null here. Only the opinion and content are
                // URL-encoded.
                urlXuLy = Constant.VB_DEN_XU_LY_PROCESS
                        .replace("{UID}", id)
                        .replace("{MA_CONG_VAN}", maCV)
                        .replace("{TRANG_THAI}", maStatus)
                        .replace("{Y_KIEN}", yKien)
                        .replace("{ID_GUI}", strIDGui)
                        .replace("{ID_CHUYEN}", strIDGuiNgoai)
                        .replace("{ID_LUONG}", luong)
                        .replace("{CONTENT}", content)
                        .replace("{MA_DINH_DANH}", strDomain);
                Log.i("@@", urlXuLy);

                // The process request and the push request below run independently; the push does
                // not wait for chuyen's result.
                new LoadTask(getActivity(), chuyen).execute(urlXuLy);

                String noidung = "Văn bản đến chờ xử lý";
                // yKien is already URL-encoded here, so it is empty only if the trimmed opinion
                // was empty. In that case the default notice text is encoded in its place. This
                // affects only the push message, since urlXuLy was built earlier.
                if (yKien.equals("")) {
                    try {
                        yKien = URLEncoder.encode(noidung, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                String urlFCM = "";
                try {
                    byte[] data = yKien.getBytes("UTF-8");
                    String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                    // The push request sends to the recipients in strIDGui, uses the user's domain
                    // as the service and puts the encoded opinion in noidung.
                    urlFCM = "https://notify.example/api/PushMessage.ashx?macanbo="+strIDGui+"&service="+user.domain+"&idtieude=vanbanden&noidung=" + yKien;

                } catch (UnsupportedEncodingException e) {

                }
                Log.d("url FCM0",urlFCM);
                // Util.httpGet runs inside doInBackground, so the push call stays off the main
                // thread.
                new ChuyenAsyncTask_FCMVBDEN().execute(urlFCM);

                String[] arrIdgui = strIDGui.split(";");
                
                String url = Common.SERVER_DOMAIN.substring(0, Common.SERVER_DOMAIN.length() - 5);
                
                
            }
        });
        return v;
    }

    /**
     * Sends the push request in the background and only logs the reply. A null or non-JSON result,
     * or one without messageReturn, ends in the catch block and is logged.
     */
    private class ChuyenAsyncTask_FCMVBDEN extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            String result = Util.httpGet(urls[0]);
            Log.i(TAG, "FCMVBDEN:" + result);
            return result;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject obj = new JSONObject(result);
                String Sections = obj.getString("messageReturn");
                Log.i(TAG, "FCMVBDEN Sections:" + Sections);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }


    // trang thai van ban
    ArrayList<vn.lanleno.vasc.bean.Status> trangThai = new ArrayList<vn.lanleno.vasc.bean.Status>();

    /**
     * Called with the process reply. If Sections equals OK, ignoring case, it shows a long toast
     * and pops back to VBDenFragment. Any other value shows send_error, and a parse failure shows
     * the general error.
     */
    SuccessCallBack chuyen = new SuccessCallBack() {
        @Override
        public void success(String string) {
            try {
                JSONObject obj = new JSONObject(string);
                String Sections = obj.getString("Sections");
                if ("OK".equalsIgnoreCase(Sections)) {
                    Toast.makeText(getActivity(), R.string.send_success, Toast.LENGTH_LONG).show();
                    MainActivity.popToFragment(VBDenFragment.class);
                } else {
                    Util.showMessage(getActivity(), R.string.send_error);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                Util.showMessage(getActivity(), R.string.error);
            }
        }
    };
}
