/*
 * Lets the user pick a person from a spinner filled by a server request and send the current
 * document to them with a typed opinion. onCreateView binds adapterPerson to listPerson and starts
 * LoadJsonTask; its callback loadDanhSachLanhDao turns the reply into Person entries and refreshes
 * the adapter. The button reads the selected person and the text, fills a URL template and runs
 * ChuyenAsyncTask, which shows a toast and, on success, pops back to VBDenFragment. vanBan must be
 * supplied through newInstance before the view is built, because the click handler reads its
 * maCongVan.
 */
package vn.lanleno.vasc.vanban;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Util;

public class VBChuyenLDFragment extends BaseFragment {

    final String TAG = getClass().getSimpleName();
    List<Person> listPerson = new ArrayList<Person>();
    ArrayAdapter adapterPerson;
    User user = User.getInstance();
    VanBan vanBan;

    /**
     * "Table" may arrive either as an array or as a single object; a single object is put into a
     * fresh one-element array so the same loop handles both. Any other type leaves children empty
     * and adds no one. Any exception, such as a missing LIST_LANH_DAO_KHAC key, is only logged,
     * and the list keeps what it had.
     */
    LoadCallBack loadDanhSachLanhDao = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
        try {
            JSONObject table = json.getJSONObject("LIST_LANH_DAO_KHAC");
            Object child = table.get("Table");
            JSONArray children = new JSONArray();
            if (child instanceof JSONArray){
                children = (JSONArray) child;
            }else if(child instanceof JSONObject){
                children.put(child);
            }

            int size = children.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonItem = children.getJSONObject(i);
                Person person = new Person();
                // optString gives an empty string for an absent key, so a row without MA_CAN_BO
                // still yields a Person, with an empty ID.
                person.ID = jsonItem.optString("MA_CAN_BO");
                person.name = jsonItem.optString("HO_TEN");
                listPerson.add(person);
            }

            // The spinner shows the new entries only after this call; adapterPerson is created in
            // onCreateView before the request is started.
            adapterPerson.notifyDataSetChanged();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        }
    };

    public static VBChuyenLDFragment newInstance(VanBan vanBan) {
        VBChuyenLDFragment myFragment = new VBChuyenLDFragment();
        myFragment.vanBan = vanBan;
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vb_den_chuyen_ld, container, false);
        final Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
        adapterPerson = new ArrayAdapter(getActivity(), R.layout.spinner_item, listPerson);
        adapterPerson.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterPerson);

        final EditText yKienEdit = (EditText) v.findViewById(R.id.ykien_id);
        Button buttonChuyenLD = (Button) v.findViewById(R.id.button1);

        buttonChuyenLD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItem returns null when the spinner holds no items, for example when
                // the list request failed or returned no rows.
                Person item = (Person) spinner.getSelectedItem();
                if (item == null) {
                    Util.showMessage(getActivity(), R.string.msg_chua_chon_lanh_dao);
                }else{
                    String ykien = yKienEdit.getText().toString().trim();
                    try {
                        // Encoding keeps spaces and accented characters intact inside the query
                        // string; if encode throws, the trimmed text is used unencoded.
                        ykien = URLEncoder.encode(ykien, "UTF-8");
                    } catch (Exception ex) {
                    }

                    // String.replace swaps every occurrence of each placeholder, and each value is
                    // inserted as it stands.
                    String url = Constant.VB_DEN_CHUYEN_LANH_DAO
                            .replace("{DOMAIN}", user.domain)
                            .replace("{MA_CV}", vanBan.maCongVan)
                            .replace("{MA_NGUOI_NHAN}", item.ID)
                            .replace("{Y_KIEN}", ykien);

                    new ChuyenAsyncTask().execute(url);
                }
            }
        });

        // The list request starts only after adapterPerson exists, because success() calls
        // notifyDataSetChanged on it. A view built again loads the list again, from empty.
        listPerson.clear();
        new LoadJsonTask(getActivity(), loadDanhSachLanhDao).execute(
                Constant.VB_DEN_DANH_SACH_LANH_DAO
                        .replace("{DOMAIN}", user.domain)
                        .replace("{MA_DV}", user.maDonVi)
                        .replace("{MA_DV_CHU_QUAN}", user.maDonViChuQuan)
                        .replace("{MA_LOAI_DV}", user.maLoaiDonVi)
        );

        return v;
    }

    private class ChuyenAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String result = Util.httpGet(url);
            Log.i(TAG, result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // getString throws when "Sections" is absent; the catch then only logs, and no
                // toast appears. Any value other than "OK" (case ignored) shows the error toast.
                if (json.getString("Sections").equalsIgnoreCase("OK")) {
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                    MainActivity.popToFragment(VBDenFragment.class);

                } else {
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

}
