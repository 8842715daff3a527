/*
 * Lists AdapterItem entries as single text rows from item_text, showing text1 with an optional
 * 1-based index prefix that setShowIndex turns on. Rows are recycled through a ViewHolder kept in
 * the tag.
 */
package vn.lanleno.vasc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.bean.AdapterItem;
import vn.lanleno.vasc.qlvbdh.R;

public class TextAdapter extends ArrayAdapter {
	
	Context		context;
	boolean		showIndex;

	public TextAdapter(Context context, List data) {
		super(context, 0, data);

		this.context	= context;
	}
	
	/**
	 * Read on every bind, so rows change once the list is redrawn.
	 */
	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View		v = convertView;
		ViewHolder 	holder;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			v = inflater.inflate(R.layout.item_text, parent, false);

			holder = new ViewHolder();
			holder.textTen = (TextView)v.findViewById(R.id.item_title);
			v.setTag(holder);

		} else
			holder = (ViewHolder) v.getTag();

		AdapterItem item = (AdapterItem) getItem(position);
		
		// Set item value
		
		if (showIndex) {
			// For example, position 2 gives "3 - " followed by text1.
			holder.textTen.setText((position+1) + " - " + item.getText1());
		} else {
			// Both branches set the text, so a recycled row never keeps its old value.
			holder.textTen.setText(item.getText1());
		}
		
		return v;
	}

	class ViewHolder {
		TextView textTen;
	}
}
