/*
 * Shows a list of people, each with two check boxes, and sends the IDs of the checked people to a
 * given URL. newInstance stores the list and base URL, and onCreateView binds that same list to
 * OptionAdapter. The rows' check box listeners write directly into each Person's xuLyChinh and
 * noiLuuBanChinh flags. The button's listener later reads those flags back from the list, builds
 * two query parameters and runs LoadTask with duyet as the callback. duyet parses the JSON reply:
 * if Sections equals OK, ignoring case, it shows a toast and pops back to VBDenFragment; otherwise
 * it shows an error message.
 */
package vn.lanleno.vasc.vanban;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.common.LoadTask;
import vn.lanleno.vasc.common.SuccessCallBack;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Util;

public class VBDenHaGiangFragment extends BaseFragment{

    final String TAG = getClass().getSimpleName();

    /**
     * Raw list of Person objects shared by the adapter and the button handler, so check box
     * changes made in the rows are exactly what the handler reads on submit.
     */
    List listPerson = new ArrayList<>();
    public String url;

    public VBDenHaGiangFragment() {

    }

    /**
     * The list and URL go straight into fields, not into an arguments Bundle. The parameters are
     * appended with &, so url should already carry a query part.
     */
    public static VBDenHaGiangFragment newInstance(List list, String url) {
        VBDenHaGiangFragment fragment = new VBDenHaGiangFragment();
        fragment.listPerson = list;
        fragment.url = url;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hagiang, container, false);
        OptionAdapter optionAdapter = new OptionAdapter(getActivity(), listPerson);
        ListView listView = (ListView) v.findViewById(R.id.listview);
        listView.setAdapter(optionAdapter);

        v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String xuLyChinh = "", noiLuuBanChinh = "";
                // Builds two semicolon-joined ID lists. For example, with checked IDs 5 and 8, the
                // first match gives 5 and the second appends ;8, giving 5;8. If nobody is checked
                // for a role, that parameter is sent empty.
                for (Object object: listPerson) {
                    Person item = (Person) object;
                    if (item.xuLyChinh) {
                        xuLyChinh += xuLyChinh.length() == 0 ? item.ID : ";" + item.ID;
                    }
                    if (item.noiLuuBanChinh) {
                        noiLuuBanChinh += noiLuuBanChinh.length() == 0 ? item.ID : ";" + item.ID;
                    }
                };
                // url itself stays as given, so a second press sends only its own choices.
                new LoadTask(getActivity(), duyet).execute(url + "&xu_ly_chinh=" + xuLyChinh + "&noi_luu_ban_chinh=" + noiLuuBanChinh);
            }
        });

        return v;
    }

    class OptionAdapter extends ArrayAdapter {


        public OptionAdapter(Context context, List data) {
            // Resource id 0 is passed because getView inflates item_option itself and never uses
            // the adapter's default layout.
            super(context, 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.item_option, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) v.findViewById(R.id.item_text);
                holder.checkBoxXuLyChinh = (CheckBox) v.findViewById(R.id.item_checkbox1);
                holder.checkBoxNoiLuuBanChinh = (CheckBox) v.findViewById(R.id.item_checkbox2);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            final Person item = (Person) getItem(position);
            holder.textView.setText(item.name);

            // setChecked runs before the new listener is attached, and click listeners fire only
            // on user clicks. Restoring a recycled row therefore writes nothing back. Each bind
            // replaces the listeners, so they always update the Person at this position.
            holder.checkBoxXuLyChinh.setChecked(item.xuLyChinh);
            holder.checkBoxXuLyChinh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    item.xuLyChinh = cb.isChecked();
                }
            });
            holder.checkBoxNoiLuuBanChinh.setChecked(item.noiLuuBanChinh);
            holder.checkBoxNoiLuuBanChinh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    item.noiLuuBanChinh = cb.isChecked();
                }
            });
            return v;
        }


        class ViewHolder {
            TextView textView;
            CheckBox checkBoxXuLyChinh;
            CheckBox checkBoxNoiLuuBanChinh;
        }
    }

    /**
     * Called with the LoadTask reply. A reply that is not JSON or lacks Sections is logged and
     * reported with the general error string.
     */
    SuccessCallBack duyet = new SuccessCallBack() {
        @Override
        public void success(String string) {
            try {
                JSONObject obj = new JSONObject(string);
                String Sections = obj.getString("Sections");
                if ("OK".equalsIgnoreCase(Sections)) {
                    Toast.makeText(getActivity(), R.string.approve_success, Toast.LENGTH_SHORT).show();
                    MainActivity.popToFragment(VBDenFragment.class);
                } else {
                    Util.showMessage(getActivity(), R.string.approve_error);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                Util.showMessage(getActivity(), R.string.error);
            }
        }
    };
}
