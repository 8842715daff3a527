/*
 * Runs the approval screen for an incoming document. It shows recipient-tree fragments in a tabbed
 * pager (three tabs when user.DUYET_XLC is 2, two otherwise) and a spinner of main handlers that
 * the static sendData refills from the first tree. The accept button gathers ID strings from the
 * trees and fills the placeholders of Constant.VB_DEN_DUYET_PROCESS. That URL either goes to
 * VBDenHaGiangFragment or is sent by ChuyenAsyncTask, and in both cases a second GET goes out
 * through ChuyenAsyncTask_FCMVBDEN. Static fields tie sendData to the views and tree fragments of
 * the most recent onCreateView, so that call must come first.
 */
package vn.lanleno.vasc.vanban;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.Person;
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
 * Keeps the selection strings as instance fields; the click handler overwrites them on each press,
 * so values from an earlier press can remain where a later press skips an assignment.
 */
public class VBDenDuyetFragment extends BaseFragment {
    final String TAG = getClass().getSimpleName();

    private Button btAccept;
    private PagerSlidingTabStrip tabs;
    private String strGuiXLC;
    private String strGui;
    private String strGuiPH;
    private String strGuiXDB;
    private String strGuiFCM;
    private String strDonViLienThong;
    private String strDonViLienThongPH;
    private String strDonViLienThongXDB;
    private String strDonViNgoai;
    private String strDonViNgoaiPH;
    private String strDonViNgoaiXDB;
    private String strLuong = "";
    private EditText timeEdit, yKienEdit;
    /**
     * These are static so the static sendData can reach them without an instance; each
     * onCreateView replaces them, so they always point at the views and trees of the latest
     * instance.
     */
    private static LinearLayout layoutXLC;
    private static Spinner spnXLC;
    private static ArrayAdapter adapterSpnListXLC;
    private static List<Person> spnListXLC = new ArrayList<>();
    private String maCV;
    private String url;
    private static TreeDuyetFragment treeDuyetFragment;
    private static TreeDuyetFragmentPH treeDuyetFragmentPH;
    private static TreeDuyetFragmentXDB treeDuyetFragmentXDB;
    private static TreeDuyetLuongFragment treeDuyetLuongFragment;
    User user = User.getInstance();

    /**
     * Refills the main-handler spinner with treeDuyetFragment.getDsGui(), clearing the shared list
     * and adding all entries, then notifies the adapter so the spinner redraws. The flag argument
     * is only logged. The loop only logs, and since the list was just cleared each logged index is
     * -1. Needs onCreateView to have set treeDuyetFragment and adapterSpnListXLC, otherwise it
     * fails with a NullPointerException.
     */
    public static void sendData(Integer flag) {
        Log.d("flag", flag + "");
        List<Person> listPerson = treeDuyetFragment.getDsGui();
        Log.d("listPerson", listPerson.toString());
        spnListXLC.clear();
        for (Person item : listPerson) {
            int index = spnListXLC.indexOf(item);
            Log.d("item", item.ID);
            Log.d("index", index + "");
        }
        spnListXLC.addAll(listPerson);
        adapterSpnListXLC.notifyDataSetChanged();
    }

    /**
     * Inflates the layout, builds the tab titles and pages, and wires the spinner and the accept
     * button; all sending logic sits in the button listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_duyet_van_ban_den, container, false);
        ((TextView) v.findViewById(R.id.VBTitle)).setText("Duyệt văn bản");
        tabs = v.findViewById(R.id.tabs);
        timeEdit = v.findViewById(R.id.time_xl_index);
        FragmentViewPager pager = v.findViewById(R.id.pager);


        List<String> tabTitles = new ArrayList<>();
        // Titles and fragments are built by the same DUYET_XLC test so that TabPagerAdapter
        // receives two lists of equal length in matching order: three pages for mode 2, two pages
        // for every other value.
        if (user.DUYET_XLC == 2) {
            tabTitles.add("Xử lý chính");
            tabTitles.add("Phối hợp");
            tabTitles.add("Xem để biết");
        } else {
            tabTitles.add("Danh sách cán bộ");
            tabTitles.add("Danh sách luồng");
        }

        // All four trees are created on every call, because the click handler reaches
        // treeDuyetLuongFragment (getLuong, getSelected) in every mode, even when mode 2 does not
        // add it as a page.
        treeDuyetFragment = new TreeDuyetFragment();
        treeDuyetFragmentPH = new TreeDuyetFragmentPH();
        treeDuyetFragmentXDB = new TreeDuyetFragmentXDB();
        treeDuyetLuongFragment = new TreeDuyetLuongFragment();
        List<Fragment> fragments = new ArrayList<>();
        if (user.DUYET_XLC == 2) {
            fragments.add(treeDuyetFragment);
            fragments.add(treeDuyetFragmentPH);
            fragments.add(treeDuyetFragmentXDB);
        } else {
            fragments.add(treeDuyetFragment);
            fragments.add(treeDuyetLuongFragment);
        }

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, fragments);

        // Converts 5 dp to pixels for the current screen; for example, at density 2.0 the margin
        // is 10 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setShouldExpand(true);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));
        // The fragment arguments must carry "maCV"; it is later put into the {MA_VB} placeholder
        // of the request URL.
        maCV = getArguments().getString("maCV");
        yKienEdit = v.findViewById(R.id.ykien_id);
        layoutXLC = v.findViewById(R.id.layoutXLC);
        spnXLC = v.findViewById(R.id.spnXLC);
        // A new list replaces the static one so that the adapter built next and sendData share the
        // same list object; sendData changes it in place and only needs notifyDataSetChanged.
        spnListXLC = new ArrayList<Person>();
        adapterSpnListXLC = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spnListXLC);
        adapterSpnListXLC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnXLC.setAdapter(adapterSpnListXLC);
        // Selection only logs; the chosen person is read later through getSelectedItem when the
        // button is pressed.
        spnXLC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("selected", spnListXLC.get(position).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The main-handler spinner is shown for DUYET_XLC 1 and 2; both read it when sending.
        if (User.getInstance().DUYET_XLC == 1 || User.getInstance().DUYET_XLC == 2) {
            layoutXLC.setVisibility(View.VISIBLE);
        }

        // When user.isHaGiang is set, the button gets the R.string.select label, matching the path
        // below that opens VBDenHaGiangFragment instead of sending.
        btAccept = v.findViewById(R.id.bt_duyet_id_vbden);
        if (user.isHaGiang) {
            btAccept.setText(getString(R.string.select));
        }
        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the button at once to block repeated presses; the paths below enable it
                // again in their finally blocks or when nothing was selected.
                btAccept.setEnabled(false);

                // Mode 1 filters the main tree's IDs by the spinner's selected person;
                // getSelectedItem returns null when the spinner list is empty.
                if (User.getInstance().DUYET_XLC == 1) {
                    Person item = (Person) spnXLC.getSelectedItem();
                    strGui = treeDuyetFragment.getStrIDGuiXLC(item);
                    strDonViNgoai = treeDuyetFragment.getStrIDGuiNgoaiXLC(item);
                } else if (User.getInstance().DUYET_XLC == 2) {
                    Person item = (Person) spnXLC.getSelectedItem();
                    try {
                        strGui = treeDuyetFragment.getStrIDGuiXLC(item);
                        strGuiFCM = treeDuyetFragment.getStrIDGui();
                    } catch (Exception e) {
                        strGui = "";
                    }
                    try {
                        strGuiPH = treeDuyetFragmentPH.getStrIDGuiXLC(item);
                    } catch (Exception e) {
                        strGuiPH = "";
                    }
                    try {
                        strGuiXDB = treeDuyetFragmentXDB.getStrIDGuiXLC(item);
                    } catch (Exception e) {
                        strGuiXDB = "";
                    }

                    strDonViNgoai = treeDuyetFragment.getStrIDGuiNgoaiXLC(item);
                    strDonViNgoaiPH = treeDuyetFragmentPH.getStrIDGuiNgoaiXLC(item);
                    strDonViNgoaiXDB = treeDuyetFragmentXDB.getStrIDGuiNgoaiXLC(item);

                    Log.i("strGuiPH", strGuiPH);
                    Log.i("strGuiXDB", strGuiXDB);
                    Log.i("strDonViNgoai", strDonViNgoai);
                    Log.i("strDonViNgoaiPH", strDonViNgoaiPH);
                    Log.i("strDonViNgoaiXDB", strDonViNgoaiXDB);


                } else {
                    // Other modes use every selected ID of the main tree, with no spinner
                    // filtering.
                    strGui = treeDuyetFragment.getStrIDGui();
                    strDonViNgoai = treeDuyetFragment.getStrIDGuiNgoai();
                }
                Log.i("strGui", strGui);

                // Element 1 of this array becomes the {ID_LT} value in every mode; in mode 2,
                // element 0 also replaces the strDonViNgoai values set from getStrIDGuiNgoaiXLC
                // above.
                String[] strs = treeDuyetFragment.getStrIDGuiNgoaiLienThong();
                strDonViLienThong = strs[1];

                if (user.DUYET_XLC == 2) {

                    Log.i("strGuiFCM", strGuiFCM);
                    String[] strsPH = treeDuyetFragmentPH.getStrIDGuiNgoaiLienThong();
                    String[] strsXDB = treeDuyetFragmentXDB.getStrIDGuiNgoaiLienThong();
                    strDonViLienThongPH = strsPH[1];
                    strDonViLienThongXDB = strsXDB[1];
                    strDonViNgoai = strs[0];
                    strDonViNgoaiPH = strsPH[0];
                    strDonViNgoaiXDB = strsXDB[0];
                    String chuoi = "";
                    try {
                        // Joins the three groups with ";" and then trims one leading and one
                        // trailing separator. Example: "", "5", "" gives ";5;", then "5;", then
                        // "5". Any remaining empty tokens are harmless, because split drops
                        // trailing empties and the loop skips empty ones.
                        strGuiXLC = strGui + ";" + strGuiPH + ";" + strGuiXDB;
                        Log.d("strGuiXLC.substring0", strGuiXLC.substring(0, 1).toString());
                        Log.d("strGuiXLC.substring1", strGuiXLC.substring(strGuiXLC.length() - 1).toString());


                        if (strGuiXLC.substring(0, 1).equals(";")) {
                            strGuiXLC = strGuiXLC.substring(1, strGuiXLC.length());
                        }
                        if (strGuiXLC.substring(strGuiXLC.length() - 1).equals(";")) {
                            strGuiXLC = strGuiXLC.substring(0, strGuiXLC.length() - 1);
                        } else if (strGuiXLC.substring(strGuiXLC.length() - 1).equals(";") && strGuiXLC.substring(strGuiXLC.length() - 2).equals(";")) {
                            strGuiXLC = strGuiXLC.substring(0, strGuiXLC.length() - 2);
                        } else {
                            strGuiXLC = strGuiXLC.toString();
                        }
                        // A middle empty token such as in "12;;13" yields "", which is skipped.
                        String[] mangds = strGuiXLC.split(";");

                        // loại bỏ các ID trùng lặp: whole entries only, so "2,1" is kept after "12,1"
                        for (String s : mangds) {
                            // Example: tokens "12", "2", "12" build "12;" and then "12;2;"; the
                            // second "12" is found as ";12;" and skipped, and the trim below
                            // leaves "12;2".
                            if (!s.isEmpty() && !(";" + chuoi).contains(";" + s + ";")) {
                                chuoi = chuoi + s + ";";
                            }
                        }
                        // Removes the final ";". When every group was empty, chuoi is "" here and
                        // substring(0, -1) throws, so the catch sets chuoi to "" after showing the
                        // send_error toast.
                        chuoi = chuoi.substring(0, chuoi.length() - 1);
                        Log.i("chuoi", chuoi);
                        Log.i("strGuiXLC", strGuiXLC.toString());
                    } catch (Exception e) {
                        chuoi = "";
                        Toast.makeText(getActivity().getBaseContext(),
                                getActivity().getApplicationContext().getResources().getString(R.string.send_error),
                                Toast.LENGTH_SHORT).show();
                    }

                    // An empty combined list sends nothing: it shows the errorcb toast and enables
                    // the button again.
                    if (chuoi.equals("")) {
                        Toast.makeText(getActivity().getBaseContext(),
                                getActivity().getApplicationContext().getResources().getString(R.string.errorcb),
                                Toast.LENGTH_SHORT).show();
                        btAccept.setEnabled(true);
                    } else {

                        // The comment text and deadline are URL-encoded because they go into the
                        // query string; the ID strings are put in as they are.
                        String ykien = yKienEdit.getText().toString().trim();
                        String hanXuLy = timeEdit.getText().toString();
                        try {
                            ykien = URLEncoder.encode(ykien, "UTF-8");
                            hanXuLy = URLEncoder.encode(hanXuLy, "UTF-8");
                            Log.d("hanXuLy", hanXuLy);
                            // A null or empty flow value from treeDuyetLuongFragment becomes "",
                            // so {ID_LUONG} is always replaced by a string.
                            if ((treeDuyetLuongFragment.getLuong() == null) || (treeDuyetLuongFragment.getLuong().equals(""))) {
                                strLuong = "";

                            } else {
                                strLuong = treeDuyetLuongFragment.getLuong().toString();
                                Log.i("strLuong1", strLuong);
                            }
                            Log.i("strLuong", strLuong);
                            // Each replace swaps every occurrence of its placeholder;
                            // String.replace throws NullPointerException on a null replacement, so
                            // a null ID string or user field lands in the catch below and shows
                            // send_error.
                            url = Constant.VB_DEN_DUYET_PROCESS
                                    .replace("{UID}", user.ID)
                                    .replace("{MA_VB}", maCV)
                                    .replace("{ND_YC}", ykien)
                                    .replace("{HAN}", hanXuLy)
                                    .replace("{ID_GUI}", chuoi)
                                    .replace("{ID_LUONG}", strLuong)
                                    .replace("{ID_CHUYEN}", strDonViNgoai)
                                    .replace("{ID_LT}", strDonViLienThong)
                                    .replace("{MA_DINH_DANH}", user.domain);
                            Log.i(TAG, url);

                            Log.i("link api duyetden", url);
                            Log.i(TAG, "time=" + timeEdit.getText() + "y kien=" + yKienEdit.getText() + "id=" + user.ID + "macv=" + maCV + "strGui =" + strGui + "luong=" + strLuong + "dvngoai=" + strDonViNgoai + "lienThong=" + strDonViLienThong);
                            // With isHaGiang the URL is not requested here: the main tree's and
                            // flow tree's selections are merged into one list and passed with the
                            // URL to VBDenHaGiangFragment; otherwise ChuyenAsyncTask performs the
                            // GET.
                            if (user.isHaGiang) {
                                List list = treeDuyetFragment.getSelected();
                                list.addAll(treeDuyetLuongFragment.getSelected());
                                MainActivity.addFragment(VBDenHaGiangFragment.newInstance(list, url));
                            } else {
                                new ChuyenAsyncTask().execute(url);
                            }

                            // When no comment was entered, the second request carries a fixed
                            // encoded message so that its noidung parameter is never empty.
                            String noidung = "Văn bản đến chờ duyệt";
                            if (ykien.equals("")) {
                                try {
                                    ykien = URLEncoder.encode(noidung, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Builds the second request's query from strGuiFCM (the whole main
                            // tree, not just the filtered IDs), the user's domain and the encoded
                            // text.
                            String urlFCM = "";
                            try {
                                byte[] data = ykien.getBytes("UTF-8");
                                Base64.encodeToString(data, Base64.DEFAULT);
                                urlFCM = "https://push.example/api/PushMessage.ashx?macanbo=" + strGuiFCM
                                        + "&service=" + user.domain + "&idtieude=vanbanden&noidung=" + ykien;

                            } catch (UnsupportedEncodingException e) {
                                urlFCM = "";
                            }
                            Log.d("url FCM0", urlFCM);
                            // This request goes out on both the isHaGiang and the ChuyenAsyncTask
                            // path, without waiting for the main request's result.
                            new ChuyenAsyncTask_FCMVBDEN().execute(urlFCM);
                            //FCM
                            String[] _arrayIDFCM = strGuiFCM.split(";");
                            String portal_url = Common.SERVER_DOMAIN.substring(0, Common.SERVER_DOMAIN.length() - 5);//lấy đường dẫn của portal
                        } catch (Exception e) {
                            Toast.makeText(getActivity().getBaseContext(),
                                    getActivity().getApplicationContext().getResources().getString(R.string.send_error),
                                    Toast.LENGTH_SHORT).show();
                        } finally {
                            btAccept.setEnabled(true);
                        }
                    }


                } else {
                    // Non-mode-2 path: same steps as above, but {ID_GUI} and the second request's
                    // macanbo both take strGui directly, without merging or removing duplicates.
                    String ykien = yKienEdit.getText().toString().trim();
                    String hanXuLy = timeEdit.getText().toString();
                    try {
                        ykien = URLEncoder.encode(ykien, "UTF-8");
                        hanXuLy = URLEncoder.encode(hanXuLy, "UTF-8");
                        Log.d("hanXuLy", hanXuLy);
                        if ((treeDuyetLuongFragment.getLuong() == null) || (treeDuyetLuongFragment.getLuong().equals(""))) {
                            strLuong = "";

                        } else {
                            strLuong = treeDuyetLuongFragment.getLuong().toString();
                            Log.i("strLuong1", strLuong);
                        }
                        Log.i("strLuong", strLuong);
                        url = Constant.VB_DEN_DUYET_PROCESS
                                .replace("{UID}", user.ID)
                                .replace("{MA_VB}", maCV)
                                .replace("{ND_YC}", ykien)
                                .replace("{HAN}", hanXuLy)
                                .replace("{ID_GUI}", strGui)
                                .replace("{ID_LUONG}", strLuong)
                                .replace("{ID_CHUYEN}", strDonViNgoai)
                                .replace("{ID_LT}", strDonViLienThong)
                                .replace("{MA_DINH_DANH}", user.domain);
                        Log.i(TAG, url);

                        Log.i("link api duyetden", url);
                        Log.i(TAG, "time=" + timeEdit.getText() + "y kien=" + yKienEdit.getText() + "id=" + user.ID + "macv=" + maCV + "strGui =" + strGui + "luong=" + strLuong + "dvngoai=" + strDonViNgoai + "lienThong=" + strDonViLienThong);
                        if (user.isHaGiang) {
                            List list = treeDuyetFragment.getSelected();
                            list.addAll(treeDuyetLuongFragment.getSelected());
                            MainActivity.addFragment(VBDenHaGiangFragment.newInstance(list, url));
                        } else {
                            new ChuyenAsyncTask().execute(url);
                        }

                        String noidung = "Văn bản đến chờ duyệt";
                        if (ykien.equals("")) {
                            try {
                                ykien = URLEncoder.encode(noidung, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        String urlFCM = "";
                        try {
                            byte[] data = ykien.getBytes("UTF-8");
                            Base64.encodeToString(data, Base64.DEFAULT);
                            urlFCM = "https://push.example/api/PushMessage.ashx?macanbo=" + strGui
                                    + "&service=" + user.domain + "&idtieude=vanbanden&noidung=" + ykien;

                        } catch (UnsupportedEncodingException e) {
                            urlFCM = "";
                        }
                        Log.d("url FCM0", urlFCM);
                        new ChuyenAsyncTask_FCMVBDEN().execute(urlFCM);
                        //FCM


                        String[] _arrayIDFCM = strGui.split(";");
                        String portal_url = Common.SERVER_DOMAIN.substring(0, Common.SERVER_DOMAIN.length() - 5);//lấy đường dẫn của portal

                    } catch (Exception e) {
                        Log.d("ERROR", e.getMessage());
                        Toast.makeText(getActivity().getBaseContext(),
                                getActivity().getApplicationContext().getResources().getString(R.string.send_error),
                                Toast.LENGTH_SHORT).show();
                    } finally {
                        btAccept.setEnabled(true);
                    }

                }

            }
        });


        return v;
    }

    /**
     * Builds an application/x-www-form-urlencoded body: each key and value is UTF-8 URL-encoded,
     * joined by "=", and pairs are joined by "&" in the order params.keys() yields them. Example:
     * {"a":"x y"} gives "a=x+y"; an empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    /**
     * Background POST of a form with macanbo, service, idtieude and noidung taken from the user
     * and the comment field. On HTTP 200 it returns the response, otherwise the sentinel
     * "errorNotOK1"; any exception returns "errorNotOK2". The date and week values are only
     * printed and logged.
     */
    class AsyncTaskTest_DuyetFCMDden extends AsyncTask<String, Void, String> {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        protected String doInBackground(String... params) {

            String s = "";
            URL url = null;
            try {
                url = new URL(params[0]);
                Log.d("url firebase ", params[0]);
                JSONObject postDataParams = new JSONObject();
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = new Date();
                System.out.println(dateFormat.format(date));
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int week = cal.get(Calendar.WEEK_OF_YEAR);
                Log.d("week:", week + "");
                int year = Calendar.getInstance().get(Calendar.YEAR);
                postDataParams.put("macanbo", user.ID);
                postDataParams.put("service", user.domain);
                postDataParams.put("idtieude ", "vanbanden");
                postDataParams.put("noidung ", yKienEdit.getText().toString().trim());
                Log.e("params firebase", postDataParams.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                // Only the first line of the response body is read, so a multi-line reply is cut
                // after its first line.
                if (responseCode == 200) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    line = in.readLine();
                    if (line != null)
                        sb.append(line);
                    in.close();
                    s = String.valueOf(sb);
                } else {
                    s = new String("errorNotOK1");
                }
            } catch (Exception e) {
                Log.d("ERROR:", e.getMessage().toString());
                s = new String("errorNotOK2");
            }

            return s;
        }


        /**
         * Sentinel results are only logged; any other result is parsed as JSON, and a parse
         * failure only prints a stack trace.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d("resultPost firebase", result);
            if (result.equalsIgnoreCase("errorNotOK1") || result.equalsIgnoreCase("errorNotOK2")) {

                if (result.equalsIgnoreCase("errorNotOK1")) {

                    Log.d("error", "Không thể lấy dữ liệu errorNotOK1");
                }
                if (result.equalsIgnoreCase("errorNotOK2")) {

                    Log.d("error", "Không thể lấy dữ liệu errorNotOK2");
                }
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }
    }

    /**
     * Sends the second GET through Util.httpGet and reads "messageReturn" from the JSON reply only
     * to log it; a reply that is not JSON or lacks the key is only logged, and the user never sees
     * a message.
     */
    private class ChuyenAsyncTask_FCMVBDEN extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String result = Util.httpGet(urls[0]);
            Log.i(TAG, "FCMVBDEN:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject obj = new JSONObject(result);
                String Sections = obj.getString("messageReturn");
                Log.i(TAG, "FCMVBDEN Sections:" + Sections);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * Sends the approval GET and checks the "Sections" field of the JSON reply: "OK", in any case,
     * shows send_success and pops back to VBDenFragment; any other value shows send_error. A parse
     * failure, or a null getActivity() after the fragment is detached, throws inside the try and
     * is only logged.
     */
    private class ChuyenAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String result = Util.httpGet(urls[0]);
            Log.i(TAG, result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject obj = new JSONObject(result);
                String Sections = obj.getString("Sections");
                if (Sections.equalsIgnoreCase("OK")) {
                    Toast.makeText(getActivity().getBaseContext(),
                            getActivity().getApplicationContext().getResources().getString(R.string.send_success),
                            Toast.LENGTH_SHORT).show();
                    MainActivity.popToFragment(VBDenFragment.class);
                } else {
                    Toast.makeText(getActivity().getBaseContext(),
                            getActivity().getApplicationContext().getResources().getString(R.string.send_error),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

}
