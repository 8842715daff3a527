/*
 * Shows a menu list whose rows come from two parallel string arrays, one for titles and one for
 * descriptions, and every row uses the same icon. The rows are passed to MenuAdapter for display.
 * Tapping row 0, 1 or 2 pushes VBDenFragment, VBDiFragment or VBNBFragment through
 * MainActivity.addFragment.
 */
package vn.lanleno.vasc.vanban;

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

public class VBFragment extends BaseFragment {

    /**
     * A raw list of MenuItem that lives as long as the fragment, not the view, and the click
     * handler reads from it.
     */
    private List menuItems = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu_list, container, false);
        TextView txt = (TextView) view.findViewById(R.id.text_menu_title);
        txt.setText(getResources().getString(R.string.qlvb));
        String[] ttdh_menu_tilte = getResources().getStringArray(R.array.vanban_titles);
        // Read with the same index as the titles, so this array must be at least as long as the
        // titles array or the loop throws ArrayIndexOutOfBoundsException.
        String[] ttdh_menu_tilte_descrpit = getResources().getStringArray(R.array.vanban_descriptions);
        menuItems.clear(); // a view built again lists each row once
        for (int i = 0; i < ttdh_menu_tilte.length; i++) {
            MenuItem menuItem = new MenuItem();
            menuItem.icon = R.drawable.menu1;
            menuItem.title = ttdh_menu_tilte[i];
            menuItem.descript = ttdh_menu_tilte_descrpit[i];
            menuItems.add(menuItem);
        }

        ListView listView = (ListView) view.findViewById(R.id.listview_menu);
        MenuAdapter menuAdapter = new MenuAdapter(getActivity(), menuItems);
        listView.setAdapter(menuAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into menuItems.
                MenuItem menuItem = (MenuItem) menuItems.get(position);
                Bundle bund = new Bundle();
                bund.putString("Title", menuItem.title);
                // Rows at position 3 or later open nothing.
                if(position==0){
                    MainActivity.addFragment(new VBDenFragment());
                }
                else if (position==1) {
                    MainActivity.addFragment(new VBDiFragment());
                }
                else if(position==2){
                    MainActivity.addFragment(new VBNBFragment());
                }


            }
        });

        return view;

    }

}
