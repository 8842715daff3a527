/*
 * Shows a list of work categories. The list starts empty, and the rows from the listTypeOfWork
 * request are added to the list's backing data when the reply arrives, after which the list view
 * is refreshed.
 */
package vn.lanleno.vasc.work;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.TextAdapter;
import vn.lanleno.vasc.bean.Status;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;

public class WorkCategoryFragment extends BaseFragment {
    private static final String TAG = "WorkCategoryFragment";
    /**
     * This is the backing list of adapter. Rows are appended to whatever it already holds.
     */
    List listData = new ArrayList();
    TextAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_menu_list, container, false);
        TextView lablel = (TextView) view.findViewById(R.id.text_menu_title);
        lablel.setText(getString(R.string.w_work));


        ListView listView = (ListView) view.findViewById(R.id.listview_menu);

        adapter = new TextAdapter(getActivity(), listData);
        listView.setAdapter(adapter);
        //Load DataSource
        new LoadJsonTask(getActivity(), loadCate).execute(
                Constant.SERVER_DOMAIN
                        + "listTypeOfWork.jsp?D=" + User.getInstance().domain + "&uid=" + User.getInstance().ID
        );

        return view;

    }

    LoadCallBack loadCate = new LoadCallBack() {
        @Override
        public void success(JSONObject result) {
            try {
                // Table can arrive as an array or as a single object, so a lone object is wrapped
                // into an array. Any other type yields no rows.
                Object objTable = result.getJSONObject("DM_CV").get("Table");

                JSONArray arrTable = new JSONArray();
                if (objTable instanceof JSONArray) {
                    arrTable = (JSONArray) objTable;
                } else if (objTable instanceof JSONObject){
                    arrTable.put(objTable);
                }

                int size = arrTable.length();
                for (int i= 0; i < size; i++) {
                    Status os = new Status();
                    // A missing MA_CONG_VIEC or TEN_CONG_VIEC gives "" rather than null.
                    os.ma = arrTable.getJSONObject(i).optString("MA_CONG_VIEC");
                    os.ten = arrTable.getJSONObject(i).optString("TEN_CONG_VIEC");
                    listData.add(os);
                }
            }catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // This sits outside the try, so rows added before a failure are still shown.
            adapter.notifyDataSetChanged();
        }
    };
}
