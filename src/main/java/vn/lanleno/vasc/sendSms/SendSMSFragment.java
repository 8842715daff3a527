/*
 * Shows the SMS sub-menu, built from two parallel string arrays of titles and descriptions.
 * Tapping the first entry opens the message editor, and tapping the second opens the sent-message
 * list. Any other position does nothing. Both screens are pushed through MainActivity.addFragment.
 */
package vn.lanleno.vasc.sendSms;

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

public class SendSMSFragment extends BaseFragment {
	private List menuItems = new ArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu_sms, container, false);

		String[] sendsms_menu_tilte = getResources().getStringArray(R.array.sendsms_menu_tilte);
		String[] sendsms_menu_tilte_descrpit = getResources().getStringArray(R.array.sendsms_menu_tilte_descript);

		// The loop runs over the title array and reads the description at the same index. The
		// description array must therefore be at least as long as the title array.
		for (int i = 0; i < sendsms_menu_tilte.length; i++) {

			MenuItem menuItem = new MenuItem();
			menuItem.icon = R.drawable.menu2;
			menuItem.title = sendsms_menu_tilte[i];
			menuItem.descript = sendsms_menu_tilte_descrpit[i];
			menuItems.add(menuItem);
		}

		ListView listView = (ListView) view.findViewById(R.id.listview_menu_sms);
		MenuAdapter menuAdapter = new MenuAdapter(getActivity(), menuItems);
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuItem mItem = (MenuItem) menuItems.get(position);
				new Bundle();

				BaseFragment baseFragment = null;

				// Screens are chosen only by list position, so the order of entries in
				// sendsms_menu_tilte decides what each row opens.
				if (position == 0) {
					baseFragment = new EditorSMSFragment();

				} else {
					if (position == 1) {
						baseFragment = new ManagerSmsSentFragment();
					}
				}
				if (baseFragment != null) {
					MainActivity.addFragment(baseFragment);
				}
			}
		});

		return view;
	}
}
