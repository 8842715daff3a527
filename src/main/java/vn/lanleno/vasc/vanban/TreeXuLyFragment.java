/*
 * Lets the user pick recipients from a three-level tree of top-level units, sub-units and people.
 * The tree arrives as a flat JSON table and is rebuilt into nested DonVi and Person lists. type,
 * set by the caller before the view is built, picks the request URL and the callback that parses
 * the reply. The province spinner fills the org spinner and the checkbox list through the shared
 * listOrg and listPerson, which also serve as staging lists while parsing. The getters walk the
 * whole tree from listProvince, and layoutCallBack, if set, is told the list's new height after
 * each change.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.CheckBoxAdapter;
import vn.lanleno.vasc.bean.DonVi;
import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LayoutCallBack;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Util;

public class TreeXuLyFragment extends BaseFragment {
    final String TAG = getClass().getSimpleName();
    ListView listview;
    ArrayAdapter adapterOrg;
    ArrayAdapter adapterProvince;
    CheckBoxAdapter adapterPerson;
    /**
     * Root of the tree: each entry holds its sub-units in listOrg, and each sub-unit holds its
     * people in listPerson.
     */
    List<DonVi> listProvince = new ArrayList<>();
    /**
     * Sub-units of the chosen top-level unit, as shown by spinnerOrg; while a reply is parsed it
     * briefly holds every sub-unit row.
     */
    List<DonVi> listOrg = new ArrayList<>();
    /**
     * People of the chosen sub-unit, as shown by the checkbox list; while a reply is parsed it
     * briefly holds every person row.
     */
    List<Person> listPerson = new ArrayList<>();
    /**
     * The user's unit codes and domain, read from the User singleton in onCreateView and
     * substituted into the request URLs.
     */
    String madv;
    String maldv;
    String madvcq;
    String strDomain;
    /**
     * Must be VB_DEN_DUYET or VB_NB_CHUYEN before onCreateView runs; with any other value no tree
     * is requested.
     */
    public int type;
    LayoutCallBack layoutCallBack;
    public void setLayoutCallBack(LayoutCallBack layoutCallBack) {
        this.layoutCallBack = layoutCallBack;
    }
    public final static int VB_NB_CHUYEN = 1;
    public final static int VB_DEN_DUYET = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tree_canbo_vbden_xuly, container, false);
        madv =  User.getInstance().maDonVi;
        maldv =  User.getInstance().maLoaiDonVi;
        madvcq =  User.getInstance().maDonViChuQuan;
        strDomain =  User.getInstance().domain;

        listview = (ListView) v.findViewById(R.id.listAssign_xuly);

        // spinnerOrg, on ddProvinceLever1, shows the second level, while spinnerProvince, on
        // ddProvince, shows the top level.
        final Spinner spinnerOrg = (Spinner) v.findViewById(R.id.ddProvinceLever1);

        adapterProvince = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listProvince);

        final Spinner spinnerProvince = (Spinner) v.findViewById(R.id.ddProvince);

        adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProvince.setAdapter(adapterProvince);

        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Picking a top-level unit copies its sub-units into listOrg and also loads the
                // first sub-unit's people here, so the list matches the org spinner's first entry;
                // when the unit has no sub-units the person list is left as it was.
                DonVi item = listProvince.get(position);
                listOrg.clear();
                listOrg.addAll(item.listOrg);
                adapterOrg.notifyDataSetChanged();
                if (!listOrg.isEmpty()) {
                    DonVi item2 = listOrg.get(0);

                    listPerson.clear();
                    listPerson.addAll(item2.listPerson);
                    adapterPerson.notifyDataSetChanged();
                    if (layoutCallBack != null) {
                        // Reports the list's full content height plus its Y position so the host
                        // can size this fragment; skipped when no callback was set.
                        layoutCallBack.updateHeight(Util.getListViewHeight(listview) + Math.round(listview.getY()));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapterOrg = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listOrg);

        adapterOrg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOrg.setAdapter(adapterOrg);
        spinnerOrg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The visible list is refilled with the sub-unit's own Person objects, so ticks
                // stay on those objects and the getters still see them after switching.
                DonVi item = listOrg.get(position);
                listPerson.clear();
                listPerson.addAll(item.listPerson);
                adapterPerson.notifyDataSetChanged();
                if (layoutCallBack != null) {
                    layoutCallBack.updateHeight(Util.getListViewHeight(listview) + Math.round(listview.getY()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Only the incoming-process screen has the main-handler spinner that a tick refreshes.
        adapterPerson = new CheckBoxAdapter(getActivity(), listPerson, type == VB_NB_CHUYEN ? 0 : 2);

        listview.setAdapter(adapterPerson);

        // A view built again loads the tree again, so the lists start empty.
        listProvince.clear();
        listOrg.clear();
        listPerson.clear();
        String link;
        // Both URL templates take the user's codes and domain, but with different placeholder
        // spellings, and each type has its own reply parser.
        if (type== VB_DEN_DUYET) {
            link = Constant.TREE_VB_DEN_XU_LY
                    .replace("{MA_DON_VI}", madv).replace("{MA_LOAI_DV}", maldv)
                    .replace("{MA_DVCQ}", madvcq).replace("{MA_DINH_DANH}", strDomain);
            new LoadJsonTask(getActivity(), loadTree).execute(link);
        } else if (type == VB_NB_CHUYEN){
            link = Constant.TREE_CHUYEN_VBNB
                    .replace("MA_DV", madv).replace("MA_LDV", maldv).replace("{MA_DINH_DANH}", strDomain);

            new LoadJsonTask(getActivity(), loadTree2).execute(link);
        }

        return v;
    }

    /**
     * Joins with ';' the IDs of checked people whose maDonVi equals the user's unit, in tree
     * order; checked A (own unit), X (other unit) and B (own unit) give "A;B", and no match gives
     * an empty string.
     */
    public String getStrIDGui() {
        String s = "";
        boolean flag = true;
        for (DonVi province : listProvince) {
            // These locals shadow the fields of the same name, so the scan covers the whole tree
            // and not only what the spinners show.
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person p : listPerson) {
                    if (p.isChecked() && madv.equals(p.maDonVi)) {
                        s = s + (flag ? p.ID : ";" + p.ID);
                        flag = false;
                    }
                }
            }
        }
        return s;
    }
    /**
     * Joins every checked person with ';', tagging each ID ",1" when it equals p and ",0"
     * otherwise; checked A and B with p equal to B give "A,0;B,1". p is marked only if it is also
     * checked.
     */
    public String getStrIDGuiXLC(Person p) {
        String s = "";
        boolean flag = true;
        for (DonVi province : listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person p1 : listPerson) {
                    if (p1.isChecked()) {
                        if (p1.equals(p)){
                            s = s + (flag ? p1.ID + ",1" : ";" + p1.ID + ",1");
                            flag = false;
                        }else {
                            s = s + (flag ? p1.ID + ",0" : ";" + p1.ID + ",0");
                            flag = false;
                        }
                    }
                }
            }
        }
        return s;
    }
    /**
     * Counterpart of getStrIDGui: returns checked people whose maDonVi differs from the user's unit.
     */
    public String getStrIDGuiNgoai() {
        String s = "";
        boolean flag = true;
        for (DonVi province : listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person p : listPerson) {
                    // The exact complement of the filter in getStrIDGui, so each checked person
                    // lands in exactly one of the two strings.
                    if (p.isChecked() && !madv.equals(p.maDonVi)) {
                        s = s + (flag ? p.ID : ";" + p.ID);
                        flag = false;
                    }
                }
            }
        }
        return s;
    }
    public String getStrIDGuiNgoaiXLC(Person p) {
        return "";
    }
    /**
     * Every checked person's ID in tree order, joined with ',' whatever the unit; checked A, X and
     * B give "A,X,B".
     */
    public String getIds() {
        String s = "";
        boolean flag = true;
        for (DonVi province : listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person p : listPerson) {
                    if (p.isChecked()) {
                        s = s + (flag ? p.ID : "," + p.ID);
                        flag = false;
                    }
                }
            }
        }
        return s;
    }
    /**
     * Returns the checked Person objects themselves, in tree order, in a new list on each call.
     */
    public List<Person> getDsGui() {
        List<Person> listPersonResult = new ArrayList<>();
        for (DonVi province : listProvince) {
            List<DonVi> listOrg = province.listOrg;
            for (DonVi org : listOrg) {
                List<Person> listPerson = org.listPerson;
                for (Person p : listPerson) {
                    if (p.isChecked()) {
                        listPersonResult.add(p);
                    }
                }
            }
        }
        return listPersonResult;
    }

    /**
     * Parses the VB_DEN_DUYET reply: rows of TREE_CHUYEN.Table are sorted into levels, then linked
     * by PARENT_ID.
     */
    LoadCallBack loadTree = new LoadCallBack() {
        @Override
        public void success(JSONObject jsonObject) {
            try {
                // Table may be a single object or an array; a single row is wrapped so the loop
                // handles both.
                Object obj = jsonObject.getJSONObject("TREE_CHUYEN")
                        .get("Table");

                JSONArray jsonArray = new JSONArray();
                if (obj instanceof JSONArray) {
                    jsonArray = (JSONArray) obj;
                } else if (obj instanceof JSONObject) {
                    jsonArray.put(obj);
                }
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    // PARENT_ID "0" marks a top-level unit and MA_DON_VI "0" a sub-unit; any other
                    // row is a person. getString throws when either key is missing, which abandons
                    // the remaining rows.
                    if ("0".equals(item.getString("PARENT_ID"))) {
                        DonVi province = new DonVi();
                        province.code = item.optString("ITEM_ID");
                        province.name = item.optString("ITEM_NAME");
                        province.listOrg = new ArrayList<>();
                        listProvince.add(province);
                    } else if ("0".equals(item.getString("MA_DON_VI"))) {
                        DonVi org = new DonVi();
                        org.code = item.optString("ITEM_ID");
                        org.name = item.optString("ITEM_NAME");
                        org.parentId = item.optString("PARENT_ID");
                        org.listPerson = new ArrayList<>();
                        listOrg.add(org);
                    } else {
                        Person p = new Person();
                        p.ID = item.optString("ITEM_ID");
                        p.name = item.optString("ITEM_NAME");
                        p.maDonVi = item.optString("MA_DON_VI");
                        p.parentId = item.optString("PARENT_ID");
                        listPerson.add(p);
                    }
                }

                // People go under the sub-unit whose code equals their PARENT_ID, then sub-units
                // under their top-level unit; rows with no matching parent are left out of the
                // tree. Each pass compares every pair, so cost grows with the product of the
                // counts.
                for (DonVi org : listOrg) {
                    for (Person p : listPerson) {
                        if (p.parentId.equals(org.code)) {
                            org.listPerson.add(p);
                        }
                    }
                }
                for (DonVi province : listProvince) {
                    for (DonVi org : listOrg) {
                        if (org.parentId.equals(province.code)) {
                            province.listOrg.add(org);
                        }
                    }
                }
                // listOrg and listPerson were only staging lists; clearing them leaves the
                // spinners to refill them from the chosen top-level unit.
                listOrg.clear();
                listPerson.clear();
                // Only the province adapter is notified; the lower levels update through its
                // selection listener.
                adapterProvince.notifyDataSetChanged();

            } catch (Exception ex) {
                // Any parse error, including a missing TREE_CHUYEN key, logs the exception and the
                // raw reply and keeps whatever was built so far.
                Log.e(TAG, ex.toString());
                Log.e(TAG, jsonObject.toString());
            }
        }
    };

    /**
     * Builds the same tree as loadTree from the VB_NB_CHUYEN reply under VBNB_TREE_CHUYEN.
     */
    LoadCallBack loadTree2 = new LoadCallBack() {
        @Override
        public void success(JSONObject jsonObject) {
            try {
                Object obj = jsonObject.getJSONObject("VBNB_TREE_CHUYEN")
                        .get("Table");

                JSONArray jsonArray = new JSONArray();
                if (obj instanceof JSONArray) {
                    jsonArray = (JSONArray) obj;
                } else if (obj instanceof JSONObject) {
                    jsonArray.put(obj);
                }
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    // Here LOP picks the level: "1" is a top-level unit, "2" a sub-unit, and any
                    // other value, including a missing field, a person.
                    if ("1".equals(item.optString("LOP"))) {
                        DonVi province = new DonVi();
                        province.code = item.optString("ITEM_ID");
                        province.name = item.optString("ITEM_NAME");
                        province.listOrg = new ArrayList<>();
                        listProvince.add(province);
                    } else if ("2".equals(item.optString("LOP"))) {
                        DonVi org = new DonVi();
                        org.code = item.optString("ITEM_ID");
                        org.name = item.optString("ITEM_NAME");
                        org.parentId = item.optString("PARENT_ID");
                        org.listPerson = new ArrayList<>();
                        listOrg.add(org);
                    } else {
                        Person p = new Person();
                        p.ID = item.optString("ITEM_ID");
                        p.name = item.optString("ITEM_NAME");
                        p.maDonVi = item.optString("MA_DON_VI");
                        p.parentId = item.optString("PARENT_ID");
                        listPerson.add(p);
                    }
                }

                for (DonVi org : listOrg) {
                    for (Person p : listPerson) {
                        if (p.parentId.equals(org.code)) {
                            org.listPerson.add(p);
                        }
                    }
                }
                for (DonVi province : listProvince) {
                    for (DonVi org : listOrg) {
                        if (org.parentId.equals(province.code)) {
                            province.listOrg.add(org);
                        }
                    }
                }
                // As in loadTree, the staging lists are cleared so only the spinner listeners fill
                // them from now on.
                listOrg.clear();
                listPerson.clear();
                adapterProvince.notifyDataSetChanged();

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                Log.e(TAG, jsonObject.toString());
            }
        }
    };
}
