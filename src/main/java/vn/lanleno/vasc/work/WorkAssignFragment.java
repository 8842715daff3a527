/*
 * Lets the user pick staff through a province, then unit, then staff picker and assign the work
 * item to the staff they tick. On creation it requests the staff tree, sorts the rows into
 * provinces, units and people, and links each level to the next through subItems. The two
 * selection listeners then copy a province's units, and a unit's staff, into the lists that back
 * the lower pickers. The assign button joins the ticked staff IDs into a request, and the reply
 * decides whether to show a success message and return to WorkListFragment or to show an error.
 */
package vn.lanleno.vasc.work;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.CheckBoxAdapter;
import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.bean.Status;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.common.LoadTask;
import vn.lanleno.vasc.common.SuccessCallBack;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;

public class WorkAssignFragment extends BaseFragment {
    private static final String TAG = "WorkAssignFragment";
    /**
     * Read from the arguments in onCreateView. Only its maCongViec is sent with the assignment.
     */
    Work work;
    CheckBoxAdapter adapterPerson;
    ArrayAdapter adapterDonVi;
    ArrayAdapter adapterProvince;
    Spinner spinnerDonVi;
    Spinner spinnerProvice;
    /**
     * Each list is the backing list of an adapter, so it is changed in place and the adapter is
     * then notified. After loading, listProvince alone holds the whole tree through subItems.
     */
    List<Status> listProvince = new ArrayList<>();
    List<Status> listDonVi = new ArrayList<>();
    List<Person> listCanBo = new ArrayList<>();
    /**
     * work travels in the arguments Bundle, so a fragment the system recreates still has it.
     */
    public static WorkAssignFragment newInstance(Work work) {
        WorkAssignFragment fragment = new WorkAssignFragment();
        Bundle args = new Bundle();
        args.putSerializable("work", work);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment must have been made by newInstance. Without arguments, getArguments()
        // returns null and this line throws.
        work = (Work) getArguments().getSerializable("work");
        View v = inflater.inflate(R.layout.fragment_work_assign, container, false);
        Button btnGiaoViec = (Button) v.findViewById(R.id.detail_btn_GiaoviecOk);
        btnGiaoViec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reicever = "";
                boolean first  = true;
                // Only staff in the unit currently shown are sent, because ticks made under a unit
                // the user has since switched away from are not in listCanBo. For example, ticked
                // IDs a, b and c join as "a;b;c". If none are ticked, an empty reicever is sent.
                for (Person item: listCanBo) {
                    if (item.isChecked()) {
                        reicever += first ? item.ID : ";"+item.ID;
                        first = false;
                    }
                }
                new LoadTask(getActivity(), assign).execute(
                        Constant.SERVER_DOMAIN + "giaoViec.jsp?D=" + User.getInstance().domain
                                + "&ma_work=" + work.maCongViec
                                + "&sender=" + User.getInstance().ID
                                + "&reicever=" + reicever
                );
            }
        });
        //spiner tỉnh
        spinnerProvice = (Spinner) v.findViewById(R.id.ddProvince);
        adapterProvince = new ArrayAdapter(getActivity(), R.layout.spinner_item, listProvince);
        adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProvice.setAdapter(adapterProvince);
        //spiner đơn vị trực thuộc
        spinnerProvice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // listDonVi is the list adapterDonVi wraps, so it is refilled in place rather than
                // replaced. The unit spinner reports no selection when its position stays, so the
                // staff list is refilled here from the first unit.
                Status item = listProvince.get(position);
                listDonVi.clear();
                listDonVi.addAll(item.subItems);
                adapterDonVi.notifyDataSetChanged();
                spinnerDonVi.setSelection(0);
                listCanBo.clear();
                // A province with no units leaves the staff list empty instead of failing on
                // get(0).
                if (!listDonVi.isEmpty()) listCanBo.addAll(listDonVi.get(0).subItems);
                adapterPerson.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //spinner đơn vị cấp dưới
        spinnerDonVi = (Spinner) v.findViewById(R.id.ddProvinceLever1);
        adapterDonVi = new ArrayAdapter(getActivity(), R.layout.spinner_item, listDonVi);
        adapterDonVi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDonVi.setAdapter(adapterDonVi);
        spinnerDonVi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the unit spinner, whose adapter wraps listDonVi, so it
                // always indexes an existing unit.
                Status item = listDonVi.get(position);
                listCanBo.clear();
                listCanBo.addAll(item.subItems);
                adapterPerson.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //danh sach cán bộ có check chọn

        ListView listview = (ListView) v.findViewById(R.id.listAssign);
        adapterPerson = new CheckBoxAdapter(getActivity(), listCanBo);
        listview.setAdapter(adapterPerson);

        TextView lablel = (TextView) v.findViewById(R.id.lblWorkTitle);
        lablel.setText(getResources().getString(R.string.w_work) + " > Giao việc");

        new LoadJsonTask(getActivity(), loadCanBo).execute(
                Constant.SERVER_DOMAIN + "treeCBWork.jsp?D=" + User.getInstance().domain + "&uid=" + User.getInstance().ID
        );

        return v;
    }

    SuccessCallBack assign = new SuccessCallBack() {
        @Override
        public void success(String result) {
            try {
                JSONObject jResult =  new JSONObject(result);
                // optString gives "" when Sections is missing, so a reply without it counts as an
                // error. A reply that is not valid JSON shows no message at all and is only
                // logged.
                if (jResult.optString("Sections").equalsIgnoreCase("OK")) {
                    Toast.makeText(getActivity(), R.string.w_assignwork_msg, Toast.LENGTH_SHORT).show();
                    MainActivity.popToFragment(WorkListFragment.class);
                } else {
                    Toast.makeText(getActivity(), R.string.w_assignwork_msg_err, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }
    };

    LoadCallBack loadCanBo = new LoadCallBack() {
        @Override
        public void success(JSONObject result) {
            try {
                Log.d("json giao viec",result.toString());
                // Table can arrive as an array or as a single object, so a lone object is wrapped
                // into an array. Any other type leaves the array empty and nothing is added.
                Object objTable = result.getJSONObject("CV_CAN_BO").get("Table");

                JSONArray arrTable = new JSONArray();
                if (objTable instanceof JSONArray) {
                    arrTable = (JSONArray) objTable;
                } else if (objTable instanceof JSONObject) {
                    arrTable.put(objTable);
                }

                int size = arrTable.length();

                for (int i = 0; i < size; i++) {
                    JSONObject item = arrTable.getJSONObject(i);
                    // Rows are sorted by two codes. A PARENT_ID of "0" marks a province. Otherwise
                    // a MA_DON_VI of "0" marks a unit, and anything else is a person. For example,
                    // {ITEM_ID:"12", PARENT_ID:"3", MA_DON_VI:"0"} becomes unit 12 under province
                    // 3, and {ITEM_ID:"u7", PARENT_ID:"12", MA_DON_VI:"5"} becomes a person in
                    // unit 12.
                    if ("0".equals(item.optString("PARENT_ID"))) {
                        Status s = new Status();
                        s.ma = item.optString("ITEM_ID");
                        s.ten = item.optString("ITEM_NAME");
                        listProvince.add(s);
                    } else if ("0".equals(item.optString("MA_DON_VI"))) {
                        Status s = new Status();
                        s.ma = item.optString("ITEM_ID");
                        s.ten = item.optString("ITEM_NAME");
                        s.parentId = item.optString("PARENT_ID");
                        listDonVi.add(s);
                    } else {
                        Person s = new Person();
                        s.ID = item.optString("ITEM_ID");
                        s.name = item.optString("ITEM_NAME");
                        s.maDonVi = item.optString("MA_DON_VI");
                        s.parentId = item.optString("PARENT_ID");
                        listCanBo.add(s);
                    }
                }
                Log.d("listDonVi la",listDonVi.toString());
                Log.d("listCanBo la",listCanBo.toString());
                // Units are attached to the province whose ma equals their parentId. A unit whose
                // parentId matches no province is attached nowhere and can never be shown.
                for (Status oP : listProvince ) {
                    oP.subItems = new ArrayList();
                    for (Status oDV : listDonVi) {
                        if (oP.ma.equals(oDV.parentId)) {
                            oP.subItems.add(oDV);
                        }
                    }
                }
                for (Status oDV : listDonVi) {
                    oDV.subItems = new ArrayList();
                    for (Person oCB : listCanBo) {
                        // optString returns "" for a missing PARENT_ID, so parentId is never null
                        // here. A person whose parentId matches no unit cannot be picked.
                        if (oCB.parentId.equals(oDV.ma)) {
                            oDV.subItems.add(oCB);
                            Log.d("org la",oCB.toString());
                        }
                    }
                }
                // Units and staff stay reachable through the provinces' subItems. The flat lists
                // are emptied so that the lower pickers show only what the province and unit
                // listeners copy into them.
                listDonVi.clear();
                listCanBo.clear();

            }catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // This sits outside the try, so any provinces added before a failure are still shown.
            adapterProvince.notifyDataSetChanged();
        }
    };
}
