/*
 * Builds the work menu from two parallel string resource arrays and pushes the chosen screen
 * through MainActivity.addFragment. Each item gets the same icon.
 */
package vn.lanleno.vasc.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.adapter.MenuAdapter;
import vn.lanleno.vasc.bean.MenuItem;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

public class WorkFragment extends BaseFragment{

    List menuWorkItems = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu_list, container, false);

        TextView textViewTitle = (TextView) view.findViewById(R.id.text_menu_title);
        textViewTitle.setText(getString(R.string.w_work));

        String[] work_menu_tilte = getResources().getStringArray(R.array.work_menu_tilte);
        String[] work_menu_tilte_descrpit = getResources().getStringArray(R.array.work_menu_tilte_descript);

        // Titles and descriptions are paired by index. The description array must be at least as
        // long as the title array, or indexing it throws.
        for (int i = 0; i < work_menu_tilte.length; i++) {
            MenuItem menuItem = new MenuItem();
            menuItem.icon = R.drawable.menu3;
            menuItem.title = work_menu_tilte[i];
            menuItem.descript = work_menu_tilte_descrpit[i];
            menuWorkItems.add(menuItem);
        }

        ListView listView = (ListView) view.findViewById(R.id.listview_menu);
        MenuAdapter menuAdapter = new MenuAdapter(getActivity(), menuWorkItems);
        listView.setAdapter(menuAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = (MenuItem) menuWorkItems.get(position);
                // Position 0 opens the work list and position 1 opens the categories. Any other
                // position does nothing.
                if (position == 0) {

                    MainActivity.addFragment(new WorkListFragment());

                } else if (position == 1) {
                    MainActivity.addFragment(new WorkCategoryFragment());
                }

            }
        });


        return view;
    }
}
