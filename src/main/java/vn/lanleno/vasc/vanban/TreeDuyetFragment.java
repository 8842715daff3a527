/*
 * Lets the user tick recipients in two lists loaded from the server: a tree of top units, their
 * sub-units and the people in each, and a flat list of other units. onCreateView connects two
 * spinners and two checkbox list views to shared backing lists, then starts two LoadJsonTask calls
 * whose callbacks fill those lists. The tree callback nests the rows into DonVi objects and leaves
 * only the top level in listProvince. Choosing a top unit refills the sub-unit spinner and shows
 * its first sub-unit's people; choosing a sub-unit refills the people list. The public getters
 * walk the ticked Person objects and return them as lists or as semicolon-joined strings, and they
 * return empty results until the loads have filled the lists.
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

import vn.lanleno.vasc.adapter.CheckBoxAdapter;
import vn.lanleno.vasc.bean.DonVi;
import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;

public class TreeDuyetFragment extends BaseFragment {
    final String TAG = getClass().getSimpleName();

    //Thong tin cac spinner
    List<DonVi> listProvince = new ArrayList<>();
    /**
     * Raw type, but it is built as an ArrayAdapter<DonVi> over listProvince, so the spinner shows
     * the toString of each top unit.
     */
    ArrayAdapter adapterProvince;

    /**
     * Sub-units of the chosen top unit, as shown by the second spinner; loadTree also uses it as a
     * scratch list for every sub-unit row before nesting, and then empties it.
     */
    List<DonVi> listOrg = new ArrayList<>();
    ArrayAdapter adapterOrg;

    /**
     * People of the chosen sub-unit, as shown by the first list view; loadTree also uses it as
     * scratch space for every person row.
     */
    List<Person> listPerson = new ArrayList<>();
    CheckBoxAdapter adapterPerson;

    /**
     * Other units from the second load, one Person per unit row; spinner choices never touch it,
     * so its ticks stay in place.
     */
    List<Person> listPersonNgoaiDV = new ArrayList<>();
    CheckBoxAdapter adapterPersonNgoaiDV;

    /**
     * Current user's unit code, unit-type code and domain, copied in onCreateView and put into the
     * URL templates.
     */
    String madv, maldv, strDomain;

    public static void sendData(){
        Log.d("data","hihi");
    }

    /**
     * Builds the views and then starts both loads, so the adapters exist before any callback calls
     * notifyDataSetChanged on them.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tree_canbo, container, false);

        madv = User.getInstance().maDonVi;
        maldv = User.getInstance().maLoaiDonVi;
        strDomain = User.getInstance().domain;

        final ListView listViewTrongDV = (ListView) v.findViewById(R.id.listAssign);
        final ListView listViewNgoaiDV = (ListView) v.findViewById(R.id.listCBNgoai);
        //DdProvince
        Spinner spinnerProvince = (Spinner) v.findViewById(R.id.ddProvince);
        // Each adapter wraps its list object itself, so views are updated by clear/addAll on that
        // same list plus notifyDataSetChanged; assigning a new list to the field would leave the
        // adapter on the old one.
        adapterProvince = new ArrayAdapter<DonVi>(TreeDuyetFragment.this.getActivity(), R.layout.spinner_item, listProvince);
        adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProvince.setAdapter(adapterProvince);
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes listProvince, the same list the adapter displays, so the
                    // two stay in line.
                    DonVi item = listProvince.get(position);

                    listOrg.clear();
                    // addAll copies references to the province's nested DonVi objects, so the tree
                    // keeps its own lists and only the displayed list changes.
                    listOrg.addAll(item.listOrg);
                    adapterOrg.notifyDataSetChanged();


                    // Shows the first sub-unit's people at once; if this top unit has no
                    // sub-units, the person list keeps what it showed before.
                    if (!listOrg.isEmpty()) {
                        DonVi org = listOrg.get(0);
                        listPerson.clear();
                        listPerson.addAll(org.listPerson);
                        adapterPerson.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    // Any exception while refilling the lists ends here and shows the
                    // R.string.loaddata message.
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.loaddata), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //DdProvinceLever1
        Spinner spinnerOrg = (Spinner) v.findViewById(R.id.ddProvinceLever1);
        adapterOrg = new ArrayAdapter<DonVi>(TreeDuyetFragment.this.getActivity(), R.layout.spinner_item, listOrg);
        adapterOrg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOrg.setAdapter(adapterOrg);
        spinnerOrg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Refills the person view from the chosen sub-unit; the Person objects are the
                    // ones in the tree, so ticks made here are what the getters read.
                    DonVi item = listOrg.get(position);
                    listPerson.clear();
                    listPerson.addAll(item.listPerson);
                    adapterPerson.notifyDataSetChanged();
                } catch (Exception ex) {
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.loaddata), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The spinner listeners above use this field, but they run only on a later selection
        // event, by which time it is set.
        adapterPerson = new CheckBoxAdapter(TreeDuyetFragment.this.getActivity(), listPerson, 1);
        listViewTrongDV.setAdapter(adapterPerson);

        adapterPersonNgoaiDV = new CheckBoxAdapter(TreeDuyetFragment.this.getActivity(), listPersonNgoaiDV, 1);
        listViewNgoaiDV.setAdapter(adapterPersonNgoaiDV);

        // A view built again loads everything again, so the lists start empty.
        listProvince.clear();
        listOrg.clear();
        listPerson.clear();
        listPersonNgoaiDV.clear();
        // Fills the {MA_DON_VI}, {MA_LOAI_DON_VI} and {MA_DINH_DANH} placeholders with the user
        // values read above; the second URL needs no unit-type code.
        new LoadJsonTask(getActivity(), loadTree).execute(Constant.VB_DEN_DUYET_CHUYEN_TREE.replace("{MA_DON_VI}", madv).replace("{MA_LOAI_DON_VI}", maldv).replace("{MA_DINH_DANH}", strDomain));
        new LoadJsonTask(getActivity(), loadNgoaiDV).execute(Constant.VB_DEN_DUYET_DON_VI.replace("{MA_DON_VI}", madv).replace("{MA_DINH_DANH}", strDomain));

        return v;
    }

    /**
     * Walks the nested tree rather than listPerson, so ticks under sub-units not currently shown
     * are kept. It then adds every ticked outside unit, whatever its lienThong. The local listOrg
     * and listPerson hide the fields of the same name.
     */
    public List getSelected() {
        List result = new ArrayList();
        for (DonVi province : listProvince) {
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
     * Example: ticked IDs 12 and 30 in tree order give "12;30", and nothing ticked gives "". flag
     * is true only until the first ID is written, so no leading ";" appears. Outside units are not
     * included.
     */
    public String getStrIDGui() {
        String s = "";
        boolean flag = true;
        for (DonVi province : listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person item : listPerson) {
                    if (item.isChecked()) {
                        s += flag ? item.ID : ";" + item.ID;
                        flag = false;
                    }
                }
            }
        }
        return s;
    }

    /**
     * Example: ticks on 12, which equals p, and on 30 give "12,1;30,2". If no ticked person equals
     * p, every entry ends in ",2".
     */
    public String getStrIDGuiXLC(Person p) {
        String s = "";
        boolean flag = true;
        for (DonVi province : listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person item : listPerson) {
                    if (item.isChecked()) {
                        if (item.equals(p)) {
                            s += flag ? item.ID + ",1" : ";" + item.ID + ",1";
                            flag = false;
                        } else {
                            s += flag ? item.ID + ",2" : ";" + item.ID + ",2";
                            flag = false;
                        }
                    }
                }
            }
        }
        return s;
    }

    /**
     * Returns ticked tree people first, then ticked outside units whose lienThong is exactly "0".
     * Unlike getSelected, outside rows with "1", an empty value or any other value are left out.
     */
    public List<Person> getDsGui() {
        String s = "";
        List<Person> listPersonResult = new ArrayList<>();
        boolean flag = true;
        for (DonVi province : listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person item : listPerson) {
                    if (item.isChecked()) {
                        s += flag ? item.ID : ";" + item.ID;
                        listPersonResult.add(item);
                        flag = false;
                    }
                }
            }
        }

        for(int j=0;j<listPersonNgoaiDV.size();j++){
            Person item = listPersonNgoaiDV.get(j);
            if (item.isChecked() && "0".equals(item.lienThong)) {
                listPersonResult.add(item);
            }
        }

        return listPersonResult;
    }


    /**
     * Keeps only ticked outside units whose lienThong is exactly "0"; an empty lienThong, which
     * optString gives when the key is missing, is skipped.
     */
    public String getStrIDGuiNgoai() {
        String s = "";
        boolean flag = true;

        for(int j=0;j<listPersonNgoaiDV.size();j++){
            Person item = listPersonNgoaiDV.get(j);
            if (item.isChecked() && "0".equals(item.lienThong)) {
                s += flag ? item.ID : ";" + item.ID;
                flag = false;
            }
        }

        return s;
    }

    /**
     * Same filter as getStrIDGuiNgoai, but p gets ",1" and the others ",0". Example: ticked 7,
     * then 9 where 9 is p, give "7,0;9,1".
     */
    public String getStrIDGuiNgoaiXLC(Person p) {
        String s = "";
        boolean flag = true;

        for(int j=0;j<listPersonNgoaiDV.size();j++){
            Person item = listPersonNgoaiDV.get(j);
            if (item.isChecked() && "0".equals(item.lienThong)) {
                if (item.equals(p)) {
                    s += flag ? item.ID + ",1" : ";" + item.ID + ",1";
                    flag = false;
                } else {
                    s += flag ? item.ID + ",0" : ";" + item.ID + ",0";
                    flag = false;
                }
            }
        }

        return s;
    }

    /**
     * Splits the ticked outside units. [0] joins the IDs of those whose lienThong is not "1",
     * which covers "0", empty and any other value. [1] joins the maDinhDanh of those whose
     * lienThong is "1". Example: ticked A (ID 4, "0") and B (maDinhDanh X, "1") give {"4", "X"}.
     */
    public String[] getStrIDGuiNgoaiLienThong() {
        String strRt[] = new String[2];
        String s = "";
        String s1 = "";
        boolean flag = true;

        for(int j=0;j<listPersonNgoaiDV.size();j++){
            Person item = listPersonNgoaiDV.get(j);
            if (item.isChecked() && !"1".equals(item.lienThong)) {
                s += flag ? item.ID : ";" + item.ID;
                flag = false;
            }
        }
        // Reset so the second string also starts without a leading ";".
        flag = true;
        for(int j=0;j<listPersonNgoaiDV.size();j++){
            Person item = listPersonNgoaiDV.get(j);
            if (item.isChecked() && "1".equals(item.lienThong)) {
                s1 += flag ? item.maDinhDanh : ";" + item.maDinhDanh;
                flag = false;
            }
        }

        strRt[0] = s;
        strRt[1] = s1;
        return strRt;
    }

    /**
     * Builds exactly the same pair as getStrIDGuiNgoaiLienThong.
     */
    public String[] getStrIDGuiNgoaiLienThongPH() {
        String strRt[] = new String[2];
        String s = "";
        String s1 = "";
        boolean flag = true;

        for(int j=0;j<listPersonNgoaiDV.size();j++){
            Person item = listPersonNgoaiDV.get(j);
            if (item.isChecked() && !"1".equals(item.lienThong)) {
                s += flag ? item.ID : ";" + item.ID;
                flag = false;
            }
        }
        flag = true;
        for(int j=0;j<listPersonNgoaiDV.size();j++){
            Person item = listPersonNgoaiDV.get(j);
            if (item.isChecked() && "1".equals(item.lienThong)) {
                s1 += flag ? item.maDinhDanh : ";" + item.maDinhDanh;
                flag = false;
            }
        }

        strRt[0] = s;
        strRt[1] = s1;
        return strRt;
    }

    /**
     * Builds exactly the same pair as getStrIDGuiNgoaiLienThong.
     */
    public String[] getStrIDGuiNgoaiLienThongXDB() {
        String strRt[] = new String[2];
        String s = "";
        String s1 = "";
        boolean flag = true;

        for(int j=0;j<listPersonNgoaiDV.size();j++){
            Person item = listPersonNgoaiDV.get(j);
            if (item.isChecked() && !"1".equals(item.lienThong)) {
                s += flag ? item.ID : ";" + item.ID;
                flag = false;
            }
        }
        flag = true;
        for(int j=0;j<listPersonNgoaiDV.size();j++){
            Person item = listPersonNgoaiDV.get(j);
            if (item.isChecked() && "1".equals(item.lienThong)) {
                s1 += flag ? item.maDinhDanh : ";" + item.maDinhDanh;
                flag = false;
            }
        }

        strRt[0] = s;
        strRt[1] = s1;
        return strRt;
    }


    /**
     * Turns the flat TREE_DUYET_DEN rows into the nested tree in three passes: classify each row,
     * attach people to sub-units, then attach sub-units to top units.
     */
    LoadCallBack loadTree = new LoadCallBack() {

        @Override
        public void success(JSONObject json) {
            try {
                Object obj = json.getJSONObject("TREE_DUYET_DEN").get("Table");
                JSONObject jsonObj;
                JSONArray jsonArr = new JSONArray();

                // For a single row the Table value may be a lone object instead of an array;
                // wrapping it lets one loop handle both. For any other type the array stays empty
                // and nothing is added.
                if (obj instanceof JSONArray) {
                    jsonArr = (JSONArray) obj;
                } else if (obj instanceof JSONObject) {
                    jsonArr.put(obj);
                }
                int len = jsonArr.length();

                for (int i = 0; i < len; i++) {
                    jsonObj = jsonArr.getJSONObject(i);
                    // The tests run in order: PARENT_ID "0" makes a top unit, otherwise MA_DON_VI
                    // "0" makes a sub-unit, otherwise the row is a person. getString throws if
                    // either key is missing, which ends the parse in the catch without a notify.
                    if ("0".equals(jsonObj.getString("PARENT_ID"))) {
                        DonVi item = new DonVi();
                        item.code = jsonObj.optString("ITEM_ID");
                        item.name = jsonObj.optString("ITEM_NAME");
                        item.listOrg = new ArrayList<>();
                        listProvince.add(item);
                    } else if ("0".equals(jsonObj.getString("MA_DON_VI"))) {
                        DonVi item = new DonVi();
                        item.code = jsonObj.optString("ITEM_ID");
                        item.name = jsonObj.optString("ITEM_NAME");
                        item.parentId = jsonObj.optString("PARENT_ID");
                        item.listPerson = new ArrayList<>();
                        listOrg.add(item);
                    } else {
                        Person item = new Person();
                        item.ID = jsonObj.optString("ITEM_ID");
                        item.name = jsonObj.optString("ITEM_NAME");
                        item.maDonVi = jsonObj.optString("MA_DON_VI");
                        item.parentId = jsonObj.optString("PARENT_ID");
                        listPerson.add(item);
                    }
                }

                // Attaches each person to the sub-unit whose code equals its parentId. A person
                // that matches no sub-unit ends up in no tree list once the scratch list is
                // cleared below.
                for (DonVi org : listOrg) {
                    for (Person person : listPerson) {
                        if (person.parentId.equals(org.code)) {
                            org.listPerson.add(person);
                        }
                    }
                }

                // Same matching for sub-units under top units. Because people are attached by
                // reference, the order of the two passes does not matter.
                for (DonVi province : listProvince) {
                    for (DonVi org : listOrg) {
                        if (org.parentId.equals(province.code)) {
                            province.listOrg.add(org);
                        }
                    }
                }

                // The flat lists were only scratch space. After clearing, the tree is the only
                // holder of these objects, and the second spinner and person view refill from it
                // on the next spinner selection.
                listOrg.clear();
                listPerson.clear();
                adapterProvince.notifyDataSetChanged();
            } catch (Exception ex) {
                // Errors are only logged; the user sees no message, and rows added before the
                // failure stay in the lists.
                Log.e(TAG, ex.toString());
            }
        }
    };


    /**
     * Each row of DV_TRUC_THUOC.Table becomes a Person that stands for a unit: its ID comes from
     * MA_CAN_BO and its name from TEN_DON_VI. It also holds lienThong and maDinhDanh, which the
     * getters filter on.
     */
    LoadCallBack loadNgoaiDV = new LoadCallBack() {

        @Override
        public void success(JSONObject json) {
            try {
                Object obj = json.getJSONObject("DV_TRUC_THUOC").get("Table");
                JSONObject jsonObj;
                JSONArray jsonArr = new JSONArray();

                if (obj instanceof JSONArray) {
                    jsonArr = (JSONArray) obj;
                } else if (obj instanceof JSONObject) {
                    jsonArr.put(obj);
                }
                int len = jsonArr.length();

                for (int i = 0; i < len; i++) {
                    jsonObj = jsonArr.getJSONObject(i);
                    Person item = new Person();
                    item.ID = jsonObj.optString("MA_CAN_BO");
                    item.maDonVi = jsonObj.optString("MA_DON_VI");
                    item.name = jsonObj.optString("TEN_DON_VI");
                    item.lienThong = jsonObj.optString("LIEN_THONG");
                    item.maDinhDanh = jsonObj.optString("MA_DINH_DANH");
                    // Appends without clearing, so it depends on the clear in onCreateView to
                    // avoid duplicate rows when the view is built again.
                    listPersonNgoaiDV.add(item);
                }
                adapterPersonNgoaiDV.notifyDataSetChanged();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    };
}
