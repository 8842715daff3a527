/*
 * Lets a user pick recipients from two JSON sources: a province → organization → person tree
 * requested for the user's unit, and a flat list of outside entries. onCreateView wires two
 * spinners and two checkbox lists, then starts two LoadJsonTask requests. Their callbacks,
 * loadTree and loadNgoaiDV, fill the shared lists and refresh the adapters. listProvince keeps the
 * whole tree, while listOrg and listPerson only mirror the chosen province and organization. Once
 * the user has ticked items, the getters walk the tree and the outside list and turn checked
 * entries into Person lists or semicolon-joined ID strings.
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

import vn.lanleno.vasc.adapter.CheckBoxAdapterPH;
import vn.lanleno.vasc.bean.DonVi;
import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;

public class TreeDuyetFragmentPH extends BaseFragment {
    /**
     * Used as the log tag when either load callback fails to parse its response.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Unit code, unit type code and domain, copied from the User singleton in each onCreateView
     * and substituted into the request URLs.
     */
    String madv;
    String maldv;
    String strDomain;
    ArrayAdapter adapterProvince;
    ArrayAdapter adapterOrg;
    CheckBoxAdapterPH adapterPerson;
    CheckBoxAdapterPH adapterPersonNgoaiDV;
    /**
     * Roots of the tree built by loadTree. Each province owns its orgs and each org owns its
     * persons, so the getters can reach every person whatever the spinners currently show.
     */
    List<DonVi> listProvince = new ArrayList<>();
    /**
     * These two lists back the org spinner and the in-unit list and hold only the current
     * selection; loadTree also uses them as scratch lists while parsing.
     */
    List<DonVi> listOrg = new ArrayList<>();
    List<Person> listPerson = new ArrayList<>();
    /**
     * Flat list filled by loadNgoaiDV; it backs adapterPersonNgoaiDV and is read directly by the
     * outside-unit getters.
     */
    List<Person> listPersonNgoaiDV = new ArrayList<>();

    public static void sendData(){Log.d("data","hihi");}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tree_canbo, container, false);

        madv = User.getInstance().maDonVi;
        maldv = User.getInstance().maLoaiDonVi;
        strDomain = User.getInstance().domain;
        ListView listViewTrongDV = (ListView) v.findViewById(R.id.listAssign);
        ListView listViewNgoaiDV = (ListView) v.findViewById(R.id.listCBNgoai);

        Spinner spinnerProvince = (Spinner) v.findViewById(R.id.ddProvince);
        adapterProvince = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, listProvince);
        adapterProvince
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProvince.setAdapter(adapterProvince);
        // This listener uses adapterOrg and adapterPerson, which are assigned further down in this
        // method, so it relies on selection events arriving after onCreateView has set them.
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    DonVi item = listProvince.get(position);

                    // Clearing and refilling keeps the same list object the adapter was built on,
                    // so notifyDataSetChanged is enough; assigning a new list would leave the
                    // adapter showing the old one.
                    listOrg.clear();
                    listOrg.addAll(item.listOrg);
                    adapterOrg.notifyDataSetChanged();

                    // The person list follows the province's first org, e.g. a province with orgs
                    // [X, Y] shows X's persons until another org is picked.
                    if (listOrg.isEmpty() == false) {
                        DonVi org = listOrg.get(0);
                        listPerson.clear();
                        listPerson.addAll(org.listPerson);

                        adapterPerson.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    // Any failure while switching lists shows the short loaddata toast instead of
                    // propagating.
                    Toast.makeText(
                            getActivity().getBaseContext(),
                            getActivity().getApplicationContext().getResources()
                                    .getString(R.string.loaddata),
                            Toast.LENGTH_SHORT).show();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Spinner spinnerOrg = (Spinner) v.findViewById(R.id.ddProvinceLever1);
        adapterOrg = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, listOrg);
        adapterOrg
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOrg.setAdapter(adapterOrg);
        spinnerOrg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // The Person objects copied here are the same ones stored in the tree, so
                    // checked state on them is what getSelected and the other getters later read.
                    DonVi item = listOrg.get(position);
                    listPerson.clear();
                    listPerson.addAll(item.listPerson);

                    adapterPerson.notifyDataSetChanged();

                } catch (Exception e) {
                    Toast.makeText(
                            getActivity().getBaseContext(),
                            getActivity().getApplicationContext().getResources()
                                    .getString(R.string.loaddata),
                            Toast.LENGTH_SHORT).show();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both checkbox lists are bound to list objects that are later refilled in place, never
        // replaced.
        adapterPerson = new CheckBoxAdapterPH(getActivity(), listPerson, 1);
        listViewTrongDV.setAdapter(adapterPerson);

        adapterPersonNgoaiDV = new CheckBoxAdapterPH(getActivity(), listPersonNgoaiDV, 1);
        listViewNgoaiDV.setAdapter(adapterPersonNgoaiDV);

        // A view built again loads everything again, so the lists start empty.
        listProvince.clear();
        listOrg.clear();
        listPerson.clear();
        listPersonNgoaiDV.clear();
        // The tree request fills placeholders for unit, unit type and domain; the outside request
        // below fills only unit and domain. The two calls are independent and may finish in either
        // order, since each callback writes its own lists.
        new LoadJsonTask(getActivity(), loadTree)
                .execute(Constant.VB_DEN_DUYET_CHUYEN_TREE
                        .replace("{MA_DON_VI}", madv)
                        .replace("{MA_LOAI_DON_VI}", maldv)
                        .replace("{MA_DINH_DANH}", strDomain));

        new LoadJsonTask(getActivity(), loadNgoaiDV)
                .execute(Constant.VB_DEN_DUYET_DON_VI
                        .replace("{MA_DON_VI}", madv)
                        .replace("{MA_DINH_DANH}", strDomain));

        return v;
    }

    /**
     * Get cac du lieu can bo, don vi duoc gui.
     */
    public List getSelected() {
        // Raw list holding Person objects from both sources: tree persons first in
        // province/org/person order, then outside entries in their loaded order.
        List listSelected = new ArrayList<>();

        // loc ra trong main don vi
        for (DonVi province : listProvince) {
            // These locals shadow the fields of the same names, so the walk covers the whole tree
            // rather than the selection on screen; ticks made under other provinces still count.
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;

                for (Person item : listPerson) {
                    if (item.isChecked()) {
                        listSelected.add(item);
                    }
                }
            }
        }

        // loc ra ngoai don vi.
        for (Person item : listPersonNgoaiDV) {
            if (item.isChecked()) {
                listSelected.add(item);
            }
        }

        return listSelected;
    }

    /**
     * Only tree persons are included, each written as "ID,0" and joined by ';'. For example,
     * checked A and B give "A,0;B,0", and nothing checked gives "".
     */
    public String getStrIDGui() {
        StringBuilder strIDGui = new StringBuilder();
        boolean isFirstItem = true;
        // loc ra trong main don vi
        for (DonVi province : listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;

                for (Person item : listPerson) {
                    if (item.isChecked()) {
                        // isFirstItem keeps the ';' separator off the first entry only.
                        String str = isFirstItem ? item.ID + ",0" : ";" + item.ID + ",0";
                        strIDGui.append(str);
                        isFirstItem = false;
                    }
                }
            }
        }
        return strIDGui.toString();
    }

    /*xử lý chính khi tạo mới ảo*/
    public String getStrIDGuiXLC(Person pes) {
        // The checked person equal to pes is tagged ",1" and every other checked tree person ",2".
        // For example, with A, B, C checked and pes B, the result is "A,2;B,1;C,2"; if pes matches
        // no checked person, every entry gets ",2".
        StringBuilder strIDGui = new StringBuilder();
        boolean isFirstItem = true;
        // loc ra trong main don vi
        for (DonVi province : listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;

                for (Person item : listPerson) {
                    if (item.isChecked()) {
                        //đây chính
                        if (item.equals(pes)) {
                            String str = isFirstItem ? item.ID + ",1" : ";" + item.ID + ",1";
                            strIDGui.append(str);
                            isFirstItem = false;
                        } else {
                            //đây xử lý
                            String str = isFirstItem ? item.ID + ",2" : ";" + item.ID + ",2";
                            strIDGui.append(str);
                            isFirstItem = false;
                        }
                    }
                }
            }
        }
        return strIDGui.toString();
    }

    /**
     * Returns checked tree persons followed by checked outside entries whose lienThong is exactly
     * "0".
     */
    public List<Person> getDsGui() {
        StringBuilder strIDGui = new StringBuilder();
        List<Person> listPersonResult = new ArrayList<>();

        boolean isFirstItem = true;

        for (DonVi province : listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;

                for (Person item : listPerson) {
                    if (item.isChecked()) {
                        strIDGui.append(isFirstItem ? item.ID : ";" + item.ID);
                        listPersonResult.add(item);
                        isFirstItem = false;
                    }
                }
            }
        }

        // Outside entries with any other lienThong value, including "1" or empty, are left out.
        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);

            if (item.isChecked() && "0".equals(item.lienThong)) {

                listPersonResult.add(item);
            }
        }

        return listPersonResult;

    }

    /**
     * Returns IDs of checked outside entries with lienThong "0", joined by ';' with no suffix,
     * e.g. "U1;U3".
     */
    public String getStrIDGuiNgoai() {
        StringBuilder strIDGui = new StringBuilder();

        boolean isFirstItem = true;

        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);

            if (item.isChecked() && "0".equals(item.lienThong)) {

                strIDGui.append(isFirstItem ? item.ID : ";" + item.ID);
                isFirstItem = false;
            }
        }
        return strIDGui.toString();

    }

    /**
     * The same filter as getStrIDGuiNgoai, but pes is tagged ",1" and the others ",0"; this
     * differs from the tree version, which tags the others ",2".
     */
    public String getStrIDGuiNgoaiXLC(Person pes) {
        StringBuilder strIDGui = new StringBuilder();

        boolean isFirstItem = true;

        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);

            if (item.isChecked() && "0".equals(item.lienThong)) {

                if (item.equals(pes)) {
                    String str = isFirstItem ? item.ID + ",1" : ";" + item.ID + ",1";
                    strIDGui.append(str);
                    isFirstItem = false;
                } else {
                    //đây xử lý
                    String str = isFirstItem ? item.ID + ",0" : ";" + item.ID + ",0";
                    strIDGui.append(str);
                    isFirstItem = false;
                }
            }
        }
        return strIDGui.toString();

    }

    /**
     * Splits checked outside entries into two strings. Slot 0 joins the IDs of those whose
     * lienThong is not "1"; slot 1 joins the maDinhDanh of those whose lienThong is "1". Example:
     * checked U1 (lienThong "0") and U2 (lienThong "1", maDinhDanh M2) give ["U1", "M2"]. Each
     * checked entry lands in exactly one slot.
     */
    public String[] getStrIDGuiNgoaiLienThong() {
        String[] strResults = new String[2];
        String strMaCanBo = "";
        String strMaDinhDanh = "";

        boolean isFirstItem = true;

        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);

            // Unlike getStrIDGuiNgoai, an empty or any other non-"1" lienThong is accepted here.
            if (item.isChecked() && !"1".equals(item.lienThong)) {

                strMaCanBo += isFirstItem ? item.ID : ";" + item.ID;
                isFirstItem = false;
            }
        }
        // The flag is reset so the second string also starts without a leading ';'.
        isFirstItem = true;
        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);

            if (item.isChecked() && "1".equals(item.lienThong)) {

                strMaDinhDanh += isFirstItem ? item.maDinhDanh : ";" + item.maDinhDanh;
                isFirstItem = false;
            }
        }
        strResults[0] = strMaCanBo;
        strResults[1] = strMaDinhDanh;
        return strResults;

    }

    /**
     * Same body as getStrIDGuiNgoaiLienThong, so it gives the same result for the same state.
     */
    public String[] getStrIDGuiNgoaiLienThongPH() {
        String[] strResults = new String[2];
        String strMaCanBo = "";
        String strMaDinhDanh = "";

        boolean isFirstItem = true;

        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);

            if (item.isChecked() && !"1".equals(item.lienThong)) {

                strMaCanBo += isFirstItem ? item.ID : ";" + item.ID;
                isFirstItem = false;
            }
        }
        isFirstItem = true;
        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);

            if (item.isChecked() && "1".equals(item.lienThong)) {

                strMaDinhDanh += isFirstItem ? item.maDinhDanh : ";" + item.maDinhDanh;
                isFirstItem = false;
            }
        }
        strResults[0] = strMaCanBo;
        strResults[1] = strMaDinhDanh;
        return strResults;

    }

    /**
     * Same body as getStrIDGuiNgoaiLienThong, so it gives the same result for the same state.
     */
    public String[] getStrIDGuiNgoaiLienThongXDB() {
        String[] strResults = new String[2];
        String strMaCanBo = "";
        String strMaDinhDanh = "";

        boolean isFirstItem = true;

        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);

            if (item.isChecked() && !"1".equals(item.lienThong)) {

                strMaCanBo += isFirstItem ? item.ID : ";" + item.ID;
                isFirstItem = false;
            }
        }
        isFirstItem = true;
        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person item = listPersonNgoaiDV.get(i);

            if (item.isChecked() && "1".equals(item.lienThong)) {

                strMaDinhDanh += isFirstItem ? item.maDinhDanh : ";" + item.maDinhDanh;
                isFirstItem = false;
            }
        }
        strResults[0] = strMaCanBo;
        strResults[1] = strMaDinhDanh;
        return strResults;

    }


    /**
     * Turns the flat rows of TREE_DUYET_DEN into the province/org/person tree rooted in
     * listProvince.
     */
    LoadCallBack loadTree = new LoadCallBack() {

        @Override
        public void success(JSONObject jsonObj) {
            try {
                JSONArray jsArr = new JSONArray();
                // Table may be an array or a single object; a single object is wrapped so the loop
                // handles one row like many, and any other type yields no rows.
                Object objTable = jsonObj.getJSONObject("TREE_DUYET_DEN").get(
                        "Table");
                if (objTable instanceof JSONArray) {
                    jsArr = (JSONArray) objTable;
                } else if (objTable instanceof JSONObject) {
                    jsArr.put(objTable);
                }

                int len = jsArr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = jsArr.getJSONObject(i);

                    // Rows are classified in a fixed order: PARENT_ID "0" makes a province, then
                    // MA_DON_VI "0" makes an org, and anything else is a person. getString throws
                    // on a missing key, which skips the remaining rows, the linking and the
                    // notify.
                    if ("0".equals(item.getString("PARENT_ID"))) {
                        // province
                        DonVi province = new DonVi();
                        province.code = item.optString("ITEM_ID");
                        province.name = item.optString("ITEM_NAME");
                        province.listOrg = new ArrayList<>();

                        listProvince.add(province);
                    } else if ("0".equals(item.getString("MA_DON_VI"))) {
                        // org
                        DonVi org = new DonVi();
                        org.code = item.optString("ITEM_ID");// lay mã id của đơn vị
                        org.name = item.optString("ITEM_NAME");// lay tên của đơn vị
                        org.parentId = item.optString("PARENT_ID");// lấy mã cấp trên của đơn vị
                        org.listPerson = new ArrayList<>();
                        listOrg.add(org);
                    } else {
                        // person
                        Person person = new Person();
                        person.ID = item.optString("ITEM_ID");
                        person.name = item.optString("ITEM_NAME");
                        person.maDonVi = item.optString("MA_DON_VI");
                        person.parentId = item.optString("PARENT_ID");
                        listPerson.add(person);
                    }
                }

                // add person to org
                for (DonVi org : listOrg) {
                    for (Person person : listPerson) {
                        if (person.parentId.equals(org.code)) {
                            org.listPerson.add(person);
                        }
                    }
                }
                // add org to province
                for (DonVi province : listProvince) {
                    for (DonVi org : listOrg) {
                        if (org.parentId.equals(province.code)) {
                            province.listOrg.add(org);
                        }
                    }
                }
                // The scratch lists are emptied so they again mirror only the current selection;
                // the province spinner listener refills them.
                listOrg.clear();
                listPerson.clear();

                // Only the province adapter is notified; the org and person lists are filled by
                // the spinner listener.
                adapterProvince.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }
    };

    /**
     * Each DV_TRUC_THUOC row becomes a Person with ID from MA_CAN_BO and name from TEN_DON_VI. Its
     * lienThong and maDinhDanh decide which getters include it.
     */
    LoadCallBack loadNgoaiDV = new LoadCallBack() {
        @Override
        public void success(JSONObject jsonObj) {

            try {
                JSONArray jsArr = new JSONArray();
                Object objTable = jsonObj.getJSONObject("DV_TRUC_THUOC").get(
                        "Table");
                if (objTable instanceof JSONArray) {
                    jsArr = (JSONArray) objTable;
                } else if (objTable instanceof JSONObject) {
                    jsArr.put(objTable);
                }

                int size = jsArr.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonItem = jsArr.getJSONObject(i);
                    Person person = new Person();
                    person.ID = jsonItem.optString("MA_CAN_BO");
                    person.maDonVi = jsonItem.optString("MA_DON_VI");
                    person.name = jsonItem.optString("TEN_DON_VI");
                    person.lienThong = jsonItem.optString("LIEN_THONG");
                    person.maDinhDanh = jsonItem.optString("MA_DINH_DANH");
                    listPersonNgoaiDV.add(person);
                }
                // The refresh runs after all rows are added; a parse failure partway leaves the
                // rows added so far without a refresh.
                adapterPersonNgoaiDV.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };

}
