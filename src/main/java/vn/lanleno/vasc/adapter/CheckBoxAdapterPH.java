/*
 * Renders AdapterItem entries as check box rows and stores each tap in the tapped item's checked
 * flag. A new or recycled row is bound in getView, and the click listener set there captures that
 * row's current item and position. With setSelectOne(true), checking a box unchecks every other
 * item and redraws the list, so taps keep at most one checked. The constructor flag chooses which
 * fragment receives 1 or 0 after each tap, or none.
 */
package vn.lanleno.vasc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.List;

import vn.lanleno.vasc.bean.AdapterItem;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.vanban.VBDenDuyetFragment;
import vn.lanleno.vasc.vanban.VBDenProcessFragment;

public class CheckBoxAdapterPH extends ArrayAdapter {
	
	Context		context;
	List		data;
	boolean 	selectOne;
	/**
	 * 1 notifies VBDenDuyetFragment and 2 notifies VBDenProcessFragment. Any other value,
	 * including the default 0, notifies neither.
	 */
	int			flag = 0;
	
	public CheckBoxAdapterPH(Context context, List data) {
		// The layout resource is 0 because getView inflates item_checkbox itself and the base
		// class layout is never used.
		super(context, 0, data);

		this.context	= context;
		this.data		= data;
	}
	public CheckBoxAdapterPH(Context context, List data, int flag) {
		super(context, 0, data);

		this.context	= context;
		this.data		= data;
		this.flag	 	= flag;
	}
	
	public void setSelectOne(boolean isSelect) {
		selectOne = isSelect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View		v = convertView;
		ViewHolder 	holder;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			v = inflater.inflate(R.layout.item_checkbox, parent, false);

			holder = new ViewHolder();
			holder.checkBox = (CheckBox)v.findViewById(R.id.item_checkbox);

			// Keeping the holder in the view tag lets reused rows avoid findViewById.
			v.setTag(holder);

		} else
			holder = (ViewHolder) v.getTag();

		final AdapterItem item = (AdapterItem) getItem(position);
		
		// Set item value
		holder.checkBox.setText(item.getText1());
		holder.checkBox.setChecked(item.isChecked());
		
		// The listener is set again on each bind so that a reused box writes to the item now
		// shown, not to the item it showed earlier.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				item.setChecked(cb.isChecked());
				Log.i("check", cb.isChecked() + "-" + position);
				if (selectOne) {
					if (cb.isChecked()) {
						// Only a check clears the others; an uncheck leaves them alone. For
						// example, with item 1 checked, tapping item 3 leaves only item 3 checked
						// once the list redraws.
						for (int i = 0; i < data.size(); i++) {
							AdapterItem adapterItem = (AdapterItem) getItem(i);
							if (i != position) {
								adapterItem.setChecked(false);
							}
						}
						notifyDataSetChanged();
					}
				}
				
				switch (flag) {
				case 1: // VBDenDuyetFragment
					if (cb.isChecked()) {
						VBDenDuyetFragment.sendData(1);
					} else {
						VBDenDuyetFragment.sendData(0);
					}
					break;
				case 2: // VBDenProcessFragment
					if (cb.isChecked()) {
						VBDenProcessFragment.sendData(1);
					} else {
						VBDenProcessFragment.sendData(0);
					}
					
					break;
				default:
					break;
				}
				
			}
		});
		return v;
	}

	class ViewHolder {
		CheckBox checkBox;
	}
}
