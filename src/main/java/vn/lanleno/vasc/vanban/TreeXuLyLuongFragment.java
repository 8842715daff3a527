/*
 * Shows a spinner of processing flows (Luong), each owning a list of people, and a checkbox list
 * of the chosen flow's people. The request URL, the reply key and the JSON fields read for IDs and
 * names all depend on type, which must be set before onCreateView. The reply is a flat table: rows
 * with PARENT_ID "0" become flows, and rows pointing at a flow's ID become its people. getLuong
 * then reads the ticks from every flow, not only the one on screen.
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
import vn.lanleno.vasc.bean.Luong;
import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;

public class TreeXuLyLuongFragment extends BaseFragment {
    final String TAG = getClass().getSimpleName();
    ArrayAdapter adapterLuong;
    CheckBoxAdapter adapterPerson;
    public int type;
    List<Luong> listLuong = new ArrayList<>();
    /**
     * Raw-typed list behind the checkbox adapter; it holds the same Person objects as the selected
     * Luong.
     */
    List listPerson = new ArrayList<>();
    /**
     * The current user's ID and domain, substituted for {UID} and {MA_DINH_DANH} in the request
     * URL.
     */
    String strID, strDomain;
    Spinner spinnerLuong;
    public final static int VB_NB_CHUYEN = 1, VB_DEN_DUYET = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_luong_xu_ly_van_ban_den, container, false);
        strID = User.getInstance().ID;
        strDomain = User.getInstance().domain;
        ListView listview = (ListView) v.findViewById(R.id.listAssign);

        adapterPerson = new CheckBoxAdapter(getActivity(), listPerson);
        listview.setAdapter(adapterPerson);


        adapterLuong = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listLuong);

        adapterLuong.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLuong = (Spinner) v.findViewById(R.id.ddProvince);
        spinnerLuong.setAdapter(adapterLuong);
        spinnerLuong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // listPerson is refilled with Person objects shared with the chosen Luong, so
                // check marks persist when switching and getLuong sees them.
                Luong item = listLuong.get(position);
                listPerson.clear();
                listPerson.addAll(item.listPerson);
                adapterPerson.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String link = "";
        // type picks the URL template; both templates take the user's ID and domain.
        if (type == VB_DEN_DUYET) {
            link = Constant.TREE_VB_DEN_XU_LY_LUONG
                    .replace("{UID}", strID).replace("{MA_DINH_DANH}", strDomain);
        }else if (type == VB_NB_CHUYEN){
            link = Constant.LUONG_CHUYEN_VBNB
                    .replace("{UID}", strID).replace("{MA_DINH_DANH}", strDomain);

        }
        // A view built again loads the flows again, so the lists start empty.
        listLuong.clear();
        listPerson.clear();
        new LoadJsonTask(getActivity(), loadTree).execute(link);
        return v;
    }

    /**
     * Joins the IDs of checked people across all flows, in flow order, with ';' for VB_DEN_DUYET
     * and ',' for VB_NB_CHUYEN; checked A and B give "A;B" or "A,B". A person listed under two
     * flows and ticked in both appears twice.
     */
    public String getLuong() {
        String chon = ";";
        if(type == VB_NB_CHUYEN){
            chon=",";
        }
        String s = "";
        boolean flag = true;
        for (Luong luong : listLuong) {
            List<Person> listPerson = luong.listPerson;
            for (Person p : listPerson) {
                if (p.isChecked()) {
                    s = s + (flag ? p.ID : chon + p.ID);
                    flag = false;
                }
            }
        }
        return s;
    }

    LoadCallBack loadTree = new LoadCallBack() {
        @Override
        public void success(JSONObject jsonObject) {
            // The two reply formats sit under different keys and name their ID and name columns
            // differently, so these are chosen from type before parsing.
            String strID = "";
            String strName = "";
            String strVb ="";

            if(type == VB_DEN_DUYET){
                strID = "ITEM_ID";
                strName = "ITEM_NAME";
                strVb = "TREE_CHUYEN_LUONG" ;
            }else if (type ==VB_NB_CHUYEN){
                strID = "MA_CAN_BO";
                strName = "HO_TEN";
                strVb = "VBNB_TREE_LUONG";
            }
            try {
                Object obj = jsonObject.getJSONObject(strVb)
                        .get("Table");

                JSONArray jsonArray = new JSONArray();
                // Table may be a single object or an array; a single row is wrapped so both passes
                // handle it the same way.
                if (obj instanceof JSONArray) {
                    jsonArray = (JSONArray) obj;
                } else if (obj instanceof JSONObject) {
                    jsonArray.put(obj);
                }
                int length = jsonArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    // The first pass collects the flows, the rows whose PARENT_ID is "0";
                    // getString throws if a row lacks PARENT_ID.
                    if ("0".equals(item.getString("PARENT_ID"))) {
                        Luong luong = new Luong();
                        luong.ID = item.optString(strID);
                        luong.name = item.optString(strName);
                        luong.listPerson.clear();
                        listLuong.add(luong);
                    }
                }

                // The second pass scans every row again for each flow and adds a new Person for
                // each row whose PARENT_ID equals the flow's ID, so the same person under two
                // flows becomes two separate objects.
                for (Luong luong : listLuong) {
                    for (int i = 0; i < length; i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        if (luong.ID.equals(item.optString("PARENT_ID"))) {
                            Person p = new Person();
                            p.ID = item.optString(strID);
                            p.name = item.optString(strName);
                            p.maDonVi = item.optString("MA_DON_VI");
                            luong.listPerson.add(p);
                        }
                    }
                }
                // Only the flow adapter is notified; the person list fills through the spinner's
                // selection listener.
                adapterLuong.notifyDataSetChanged();

            } catch (Exception ex) {
                // On any parse error the exception and the raw reply are logged, and the flows
                // built so far remain.
                Log.e(TAG, ex.toString());
                Log.e(TAG, jsonObject.toString());
            }
        }
    };

}
