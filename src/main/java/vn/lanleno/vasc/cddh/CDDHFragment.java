/*
 * Shows a menu of directive functions. It builds one MenuItem per entry of the cddh_titles array,
 * each with the matching cddh_descriptions entry and the same icon, and lists them through
 * MenuAdapter. A tap pushes a new screen, chosen by row position, through
 * MainActivity.addFragment.
 */
package vn.lanleno.vasc.cddh;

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

public class CDDHFragment extends BaseFragment {

    /**
     * Held as a field so the click handler reads the same items that the adapter shows.
     */
    private List menuItems = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_menu_list, container, false);

        TextView txt = (TextView) view.findViewById(R.id.text_menu_title);
        txt.setText(getResources().getString(R.string.dsdhcd));

        String[] ttdh_menu_tilte = getResources().getStringArray(R.array.cddh_titles);
        // Read by index alongside the titles. If the descriptions array is shorter than the
        // titles, the loop throws ArrayIndexOutOfBoundsException; extra descriptions are ignored.
        String[] ttdh_menu_tilte_descrpit = getResources().getStringArray(R.array.cddh_descriptions);

        // Cleared first so a recreated view does not show the menu twice.
        menuItems.clear();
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
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

                MenuItem menuItem = (MenuItem) menuItems.get(position);
                Bundle bund = new Bundle();
                bund.putString("Title", menuItem.title);

                // Row 0 opens CDDHDiFragment built with the no-arg constructor, so its type field
                // stays 0. Row 1 opens the search screen and row 2 opens XuLyCDDenFragment; any
                // later row does nothing.
                if(position == 0)
                {
                    MainActivity.addFragment(new CDDHDiFragment());

                }else
                if (position == 1)//search
                {
                    MainActivity.addFragment(new SearchFragment_VB_CDDH());
                } else
                    if(position == 2)
                    {
                        MainActivity.addFragment(new XuLyCDDenFragment());
                    } 
            }
        });
        return view;
    }
	
	
}
