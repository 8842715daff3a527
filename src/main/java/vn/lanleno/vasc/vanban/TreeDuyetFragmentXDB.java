/*
 * Loads two JSON feeds when the view is built: a flat tree of rows that is rebuilt into provinces
 * holding organisations holding people, and a flat list of outside units kept in
 * listPersonNgoaiDV. Two spinners and a checkbox list show one branch of that tree at a time by
 * copying the chosen province's orgs into listOrg and the chosen org's people into listPerson, the
 * exact list instances the adapters wrap. The getter methods ignore those display lists and walk
 * the whole hierarchy under listProvince and the outside list, collecting checked entries and
 * joining their IDs with ';'.
 */
package vn.lanleno.vasc.vanban;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.CheckBoxAdapterXDB;
import vn.lanleno.vasc.bean.DonVi;
import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;

/**
 * The adapters hold these list instances, so every list field is cleared and refilled in place and
 * never reassigned; replacing one would leave its adapter showing stale data.
 */
public class TreeDuyetFragmentXDB extends BaseFragment {
    final String TAG = getClass().getSimpleName();
    CheckBoxAdapterXDB adapterPerson;
    CheckBoxAdapterXDB adapterPersonNgoaiDV;
    ArrayAdapter adapterProvince;
    ArrayAdapter adapterOrg;
    List<DonVi> listProvince = new ArrayList<DonVi>();
    List<DonVi> listOrg = new ArrayList<DonVi>();
    /**
     * listOrg and listPerson have two roles: scratch buffers while loadTree parses, then buffers
     * for whichever branch the spinners currently show.
     */
    List<Person> listPerson = new ArrayList<Person>();
    List<Person> listPersonNgoaiDV = new ArrayList<Person>();
    String madv;
    String maldv, strDomain;

    public TreeDuyetFragmentXDB() {
        super();
    }

    /**
     * Each row is classified: PARENT_ID "0" makes a province, otherwise MA_DON_VI "0" makes an
     * org, otherwise a person. Then people are attached to the org whose code equals their
     * parentId, and orgs to the matching province. Example: rows (1,parent 0), (5,parent 1,unit
     * 0), (9,parent 5,unit 3) give province 1 holding org 5 holding person 9.
     */
    LoadCallBack loadTree = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            try {
                // "Table" arrives as an array for many rows or as a bare object for one; wrapping
                // the object lets one loop handle both. A missing key throws and is only logged.
                Object table = json.getJSONObject("TREE_DUYET_DEN").get("Table");
                JSONArray array = new JSONArray();
                if (table instanceof JSONArray)
                    array = (JSONArray) table;
                else if (table instanceof JSONObject)
                    array.put(table);
                int sz = array.length();
                for (int i = 0; i < sz; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // getString throws when PARENT_ID or MA_DON_VI is absent, ending the parse;
                    // rows added before that stay in the lists.
                    if ("0".equals(obj.getString("PARENT_ID"))) {
                        DonVi itemBean = new DonVi();
                        itemBean.code = obj.optString("ITEM_ID");
                        itemBean.name = obj.optString("ITEM_NAME");
                        itemBean.listOrg = new ArrayList<DonVi>();
                        listProvince.add(itemBean);
                    }
                    else {
                        if ("0".equals(obj.getString("MA_DON_VI"))) {
                            DonVi itemBean = new DonVi();
                            itemBean.code = obj.optString("ITEM_ID");
                            itemBean.name = obj.optString("ITEM_NAME");
                            itemBean.parentId = obj.optString("PARENT_ID");
                            itemBean.listPerson = new ArrayList<Person>();
                            listOrg.add(itemBean);
                        }
                        else {
                            Person itemBean = new Person();
                            itemBean.ID = obj.optString("ITEM_ID");
                            itemBean.name = obj.optString("ITEM_NAME");
                            itemBean.maDonVi = obj.optString("MA_DON_VI");
                            itemBean.parentId = obj.optString("PARENT_ID");
                            listPerson.add(itemBean);
                        }
                    }
                }
                // A person whose parentId matches no org, or an org whose parentId matches no
                // province, is not reachable from listProvince and so never appears in a spinner
                // or a getter result.
                for (DonVi itemBean: listOrg) {
                    for (Person person: listPerson) {
                        if (person.parentId.equals(itemBean.code)) {
                            itemBean.listPerson.add(person);
                        }
                    }
                }
                for (DonVi itemProvince: listProvince) {
                    for (DonVi itemBean: listOrg) {
                        if (itemBean.parentId.equals(itemProvince.code)) {
                            itemProvince.listOrg.add(itemBean);
                        }
                    }
                }
                // Clearing is needed because these lists now act as display buffers; the parsed
                // objects survive in the nested listOrg and listPerson of each DonVi.
                listOrg.clear();
                listPerson.clear();
                // Only the province spinner is refreshed here; listOrg and listPerson are filled
                // through the province spinner's selection listener.
                adapterProvince.notifyDataSetChanged();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    };
    /**
     * Each row of the outside-unit feed becomes a Person whose ID comes from MA_CAN_BO and whose
     * name is the unit name; lienThong and maDinhDanh decide which getter string the entry lands
     * in.
     */
    LoadCallBack loadNgoaiDV = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            try {
                Object table = json.getJSONObject("DV_TRUC_THUOC").get("Table");
                JSONArray array = new JSONArray();
                if (table instanceof JSONArray)
                    array = (JSONArray) table;
                else if (table instanceof JSONObject)
                    array.put(table);
                int sz = array.length();
                for (int i = 0; i < sz; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Person itemBean = new Person();
                    itemBean.ID = obj.optString("MA_CAN_BO");
                    itemBean.maDonVi = obj.optString("MA_DON_VI");
                    itemBean.name = obj.optString("TEN_DON_VI");
                    itemBean.lienThong = obj.optString("LIEN_THONG");
                    itemBean.maDinhDanh = obj.optString("MA_DINH_DANH");
                    listPersonNgoaiDV.add(itemBean);
                }
                adapterPersonNgoaiDV.notifyDataSetChanged();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    };

    /**
     * Only writes a fixed debug log line and touches no fragment state.
     */
    public static void sendData() {
        Log.d("data", "hihi");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tree_canbo, container, false);
        // These three values from the User singleton fill the placeholders of both request URLs.
        madv = User.getInstance().maDonVi;
        maldv = User.getInstance().maLoaiDonVi;
        strDomain = User.getInstance().domain;

        ListView listViewTrongDV = (ListView) v.findViewById(R.id.listAssign);
        ListView listViewNgoaiDV = (ListView) v.findViewById(R.id.listCBNgoai);

        Spinner spinnerProvince = (Spinner) v.findViewById(R.id.ddProvince);
        adapterProvince = new ArrayAdapter<DonVi>(getActivity(), R.layout.spinner_item, listProvince);
        adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProvince.setAdapter(adapterProvince);
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Selecting a province copies its orgs into the org spinner's list and
                    // preloads the first org's people. If the province has no orgs, listPerson
                    // keeps what it showed before.
                    DonVi itemBean = listProvince.get(position);
                    listOrg.clear();
                    listOrg.addAll(itemBean.listOrg);
                    adapterOrg.notifyDataSetChanged();
                    if (!listOrg.isEmpty()) {
                        DonVi org = listOrg.get(0);
                        listPerson.clear();
                        listPerson.addAll(org.listPerson);
                        adapterPerson.notifyDataSetChanged();
                    }
                } catch (Exception e){
                    // An index outside listProvince or a null listOrg on the item throws here, and
                    // the user sees the loaddata message instead of a crash.
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.loaddata), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Spinner spinnerOrg = (Spinner) v.findViewById(R.id.ddProvinceLever1);
        adapterOrg = new ArrayAdapter<DonVi>(getActivity(), R.layout.spinner_item, listOrg);
        adapterOrg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOrg.setAdapter(adapterOrg);
        spinnerOrg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // addAll copies references, so the Person objects shown are the same ones in
                    // the hierarchy, and a check state kept on them is what the getters read.
                    DonVi itemBean = listOrg.get(position);
                    listPerson.clear();
                    listPerson.addAll(itemBean.listPerson);
                    adapterPerson.notifyDataSetChanged();
                } catch (Exception e){
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.loaddata), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both checkbox adapters must exist before the loads below start, because the load
        // callbacks call notifyDataSetChanged on them.
        adapterPerson = new CheckBoxAdapterXDB(getActivity(), listPerson,1);
        listViewTrongDV.setAdapter(adapterPerson);

        adapterPersonNgoaiDV = new CheckBoxAdapterXDB(getActivity(), listPersonNgoaiDV,1);
        listViewNgoaiDV.setAdapter(adapterPersonNgoaiDV);
        // A view built again loads everything again, so the lists start empty.
        listProvince.clear();
        listOrg.clear();
        listPerson.clear();
        listPersonNgoaiDV.clear();
        // loadTree touches only listProvince, listOrg and listPerson, and loadNgoaiDV only
        // listPersonNgoaiDV, so either request may finish first.
        new LoadJsonTask(getActivity(), loadTree).execute(
                Constant.VB_DEN_DUYET_CHUYEN_TREE
                        .replace("{MA_DON_VI}", madv)
                        .replace("{MA_LOAI_DON_VI}", maldv)
                        .replace("{MA_DINH_DANH}", strDomain));
        new LoadJsonTask(getActivity(), loadNgoaiDV).execute(
                Constant.VB_DEN_DUYET_DON_VI
                        .replace("{MA_DON_VI}", madv)
                        .replace("{MA_DINH_DANH}", strDomain));

        return v;
    }

    /**
     * Walks every province, not just the one shown, then adds checked outside units with no
     * lienThong filter; the result is a raw List of Person.
     */
    public List getSelected() {
        List result = new ArrayList<Person>();
        for (DonVi province: listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person item : listPerson) {
                    if (item.isChecked()) {
                        result.add(item);
                    }
                }
            }
        }
        for (Person item : listPersonNgoaiDV) {
            if (item.isChecked()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Covers only the hierarchy. Example: checked IDs 12 then 15 give "12;15"; nothing checked
     * gives "".
     */
    public String getStrIDGui() {
        String result = "";
        boolean isFirst = true;
        for (DonVi province: listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person item : listPerson) {
                    if (item.isChecked()) {
                        // isFirst keeps a ';' from leading the string; each later ID is prefixed
                        // with one.
                        result += isFirst ? item.ID : ";" + item.ID;
                        isFirst = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each checked ID gets ",1" when it equals p by Person.equals and ",0" otherwise. Example:
     * with 12 and 15 checked and p being 15 the result is "12,0;15,1"; a p that is not checked
     * appears nowhere.
     */
    public String getStrIDGuiXLC(Person p) {
        String result = "";
        boolean isFirst = true;
        for (DonVi province: listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person item : listPerson) {
                    if (item.isChecked()) {
                        if (item.equals(p)) {
                            result += isFirst ? item.ID + ",1" : ";" + item.ID + ",1";
                            isFirst = false;
                        } else {
                            result += isFirst ? item.ID + ",0" : ";" + item.ID + ",0";
                            isFirst = false;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns checked people from the whole hierarchy, then checked outside units whose lienThong
     * is exactly "0"; the ID string built along the way is not returned.
     */
    public List<Person> getDsGui() {
        String result = "";
        List<Person> listPersonResult = new ArrayList<Person>();
        boolean isFirst = true;
        for (DonVi province: listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person item : listPerson) {
                    if (item.isChecked()) {
                        result += isFirst ? item.ID : ";" + item.ID;
                        listPersonResult.add(item);
                        isFirst = false;
                    }
                }
            }
        }
        for (int i = 0; i<listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);
            // Only "0" passes, so an empty or any other lienThong value is left out here.
            if (item.isChecked() && "0".equals(item.lienThong)) {
                listPersonResult.add(item);
            }
        }
        return listPersonResult;
    }

    /**
     * Same filter as getDsGui's outside part: checked units with lienThong exactly "0", IDs joined
     * by ';'.
     */
    public String getStrIDGuiNgoai() {
        String result = "";
        boolean isFirst = true;
        for (int i = 0; i<listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);
            if (item.isChecked() && "0".equals(item.lienThong)) {
                result += isFirst ? item.ID : ";" + item.ID;
                isFirst = false;
            }
        }
        return result;
    }

    /**
     * Uses the outside-unit filter of getStrIDGuiNgoai with the ",1"/",0" marking of
     * getStrIDGuiXLC; p marks only an entry that passes the lienThong "0" test.
     */
    public String getStrIDGuiNgoaiXLC(Person p) {
        String result = "";
        boolean isFirst = true;
        for (int i = 0; i<listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);
            if (item.isChecked() && "0".equals(item.lienThong)) {
                if (item.equals(p)) {
                    result += isFirst ? item.ID + ",1" : ";" + item.ID + ",1";
                    isFirst = false;
                } else {
                    result += isFirst ? item.ID + ",0" : ";" + item.ID + ",0";
                    isFirst = false;
                }
            }
        }
        return result;
    }

    /**
     * Splits checked outside units in two: slot 0 joins IDs of units whose lienThong is not "1",
     * slot 1 joins maDinhDanh of units whose lienThong is "1". Example: A (ID 7, lienThong 0) and
     * B (maDinhDanh X1, lienThong 1), both checked, give {"7","X1"}.
     */
    public String[] getStrIDGuiNgoaiLienThong() {
        String[] result = new String[2];
        //gui ko lien thong
        result[0] = "";
        //gui lien thong
        result[1] = "";
        boolean isFirst = true;
        for (int i = 0; i<listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);
            if (item.isChecked()) {
                // Unlike getStrIDGuiNgoai, an empty or unknown lienThong counts as not "1" and
                // lands in slot 0.
                if (!"1".equals(item.lienThong)) {
                    result[0] +=  isFirst ? item.ID : ";" + item.ID;
                    isFirst = false;
                }
            }
        }
        // Reset so the second string does not start with ';' when the first loop already set
        // isFirst to false.
        isFirst = true;
        for (int i = 0; i<listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);
            if (item.isChecked()) {
                if ("1".equals(item.lienThong)) {
                    result[1] += isFirst ? item.maDinhDanh : ";" + item.maDinhDanh;
                    isFirst = false;
                }
            }
        }

        return result;
    }

    /**
     * Builds the same two strings as getStrIDGuiNgoaiLienThong, by the same rules and in the same
     * order.
     */
    public String[] getStrIDGuiNgoaiLienThongPH() {
        String[] result = new String[2];
        //gui ko lien thong
        result[0] = "";
        //gui lien thong
        result[1] = "";
        boolean isFirst = true;
        for (int i = 0; i<listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);
            if (item.isChecked()) {
                if (!"1".equals(item.lienThong)) {
                    result[0] +=  isFirst ? item.ID : ";" + item.ID;
                    isFirst = false;
                }
            }
        }
        // Reset for the same reason as in the other split methods: each slot gets its own
        // first-entry handling.
        isFirst = true;
        for (int i = 0; i<listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);
            if (item.isChecked()) {
                if ("1".equals(item.lienThong)) {
                    result[1] += isFirst ? item.maDinhDanh : ";" + item.maDinhDanh;
                    isFirst = false;
                }
            }
        }

        return result;
    }

    /**
     * Builds the same two strings as getStrIDGuiNgoaiLienThong as well; slot 0 holds IDs and slot
     * 1 holds maDinhDanh values.
     */
    public String[] getStrIDGuiNgoaiLienThongXDB() {
        String[] result = new String[2];
        //gui ko lien thong
        result[0] = "";
        //gui lien thong
        result[1] = "";
        boolean isFirst = true;
        for (int i = 0; i<listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);
            if (item.isChecked()) {
                if (!"1".equals(item.lienThong)) {
                    result[0] +=  isFirst ? item.ID : ";" + item.ID;
                    isFirst = false;
                }
            }
        }
        // Reset so slot 1 starts without a ';' no matter what slot 0 collected.
        isFirst = true;
        for (int i = 0; i<listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);
            if (item.isChecked()) {
                if ("1".equals(item.lienThong)) {
                    result[1] += isFirst ? item.maDinhDanh : ";" + item.maDinhDanh;
                    isFirst = false;
                }
            }
        }
        return result;
    }
}
