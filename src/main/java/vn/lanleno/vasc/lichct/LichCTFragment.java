/*
 * Builds the schedule menu from two parallel string-array resources and shows it in a list. Each
 * row pairs a title with its description and uses the same icon. Tapping one of the first three
 * rows pushes a LichCTListFragment for DON_VI, PHONG or CA_NHAN through MainActivity.addFragment.
 */
package vn.lanleno.vasc.lichct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.adapter.MenuAdapter;
import vn.lanleno.vasc.bean.MenuItem;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

public class LichCTFragment extends BaseFragment {

	/**
	 * Because this is a field, each onCreateView call appends another full set of rows to whatever
	 * is already in the list.
	 */
	List menuItems = new ArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_lichct, container, false);

		

		String[] lct_menu_tilte = getResources().getStringArray(
				R.array.lct_menu_tilte);

		String[] lct_menu_tilte_descrpit = getResources().getStringArray(
				R.array.lct_menu_tilte_descript);
		// Index i pairs title i with description i, so the description array must be at least as
		// long as the title array.
		for (int i = 0; i < lct_menu_tilte.length; i++) {
			MenuItem menuItem = new MenuItem();
			menuItem.icon = R.drawable.menu4;
			menuItem.title = lct_menu_tilte[i];
			menuItem.descript = lct_menu_tilte_descrpit[i];
			menuItems.add(menuItem);
		}

		ListView listView = (ListView) view.findViewById(R.id.listview);
		MenuAdapter menuAdapter = new MenuAdapter(getActivity(),
				menuItems);
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

           @Override
           public void onItemClick(AdapterView<?> parent, View view,
        		   int position, long id) {
				MenuItem menuItem = (MenuItem) menuItems.get(position);
				Bundle bund = new Bundle();
				bund.putString("Title", menuItem.title);
				// The position maps directly to a list type, and positions beyond 2 open nothing.
				if (position == 0) {					
					MainActivity.addFragment(LichCTListFragment.newInstance(LichCTListFragment.DON_VI));
					
				} else if (position == 1) {					
					MainActivity.addFragment(LichCTListFragment.newInstance(LichCTListFragment.PHONG));
				} else if (position == 2) {
					MainActivity.addFragment(LichCTListFragment.newInstance(LichCTListFragment.CA_NHAN));
				}
               
           }
       });
		return view;
	}

}
