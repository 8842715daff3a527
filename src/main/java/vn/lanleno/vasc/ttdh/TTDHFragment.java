/*
 * Builds a menu from two parallel string-array resources and opens a message list screen when an
 * entry is tapped. Each title at index i is paired with the description at the same index, and
 * every entry uses the same icon. A tap creates a new TTDHListFragment, sets its list type from
 * the tapped position, and hands it to MainActivity.addFragment.
 */
package vn.lanleno.vasc.ttdh;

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

public class TTDHFragment extends BaseFragment {

	/**
	 * Holds the MenuItem entries in display order; the adapter shows this list and the click
	 * handler reads it by position.
	 */
	private List menuItems = new ArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_menu_list, container,
				false);

		String[] ttdh_menu_tilte = getResources().getStringArray(
				R.array.ttdh_menu_tilte);
		String[] ttdh_menu_tilte_descrpit = getResources().getStringArray(
				R.array.ttdh_menu_tilte_descript);

		// The loop runs over the titles, so the description array must have at least as many
		// entries or the index lookup throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ttdh_menu_tilte.length; i++) {
			MenuItem menuItem = new MenuItem();

			menuItem.icon = R.drawable.menu2;
			menuItem.title = ttdh_menu_tilte[i];
			menuItem.descript = ttdh_menu_tilte_descrpit[i];
			menuItems.add(menuItem);
		}

		ListView listView = (ListView) view.findViewById(R.id.listview_menu);
		// The adapter gets the same list the click handler reads, so a clicked position maps to
		// the menu entry at that index.
		MenuAdapter menuAdapter = new MenuAdapter(getActivity(), menuItems);
		listView.setAdapter(menuAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Each tap builds a fresh list fragment, so tapping the same entry again does not
			// reuse an earlier list screen.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				

				MenuItem item = (MenuItem) menuItems.get(position);
				Bundle bund = new Bundle();
				TTDHListFragment frg = new TTDHListFragment();
				frg.setArguments(bund);
				// Only the first two entries pick a list type. Any other position keeps type at 0,
				// which is RECEIVE. It goes in the arguments, where onCreateView reads it.
				if (position == 0)
					frg.type = TTDHListFragment.RECEIVE;
				else if (position == 1)
					frg.type = TTDHListFragment.SEND;
				bund.putInt("type", frg.type);
				MainActivity.addFragment(frg);

			}

		});

		return view;
	}
}
