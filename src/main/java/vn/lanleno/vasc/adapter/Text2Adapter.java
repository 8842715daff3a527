/*
 * Shows AdapterItem entries as rows with two text lines, text1 and text2. The layout is item_text2
 * by default or the one passed to the second constructor. Rows are reused through a ViewHolder in
 * the view tag.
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

public class Text2Adapter extends ArrayAdapter {
	
	Context		context;
	/**
	 * Any layout used here must contain views with the ids item_text1 and item_text2, or
	 * findViewById returns null and setText throws during binding.
	 */
	int			resourceId = R.layout.item_text2;

	public Text2Adapter(Context context, List data) {
		super(context, 0, data);

		this.context	= context;
	}
	
	public Text2Adapter(Context context, List data, int resourceId) {
		super(context, 0, data);

		this.context	= context;
		this.resourceId	= resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View		v = convertView;
		ViewHolder 	holder;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			// resourceId is used only when a new row is inflated; recycled rows keep the layout
			// they were built with.
			v = inflater.inflate(resourceId, parent, false);

			holder = new ViewHolder();
			holder.textTen		= (TextView)v.findViewById(R.id.item_text1);
			holder.textStatus	= (TextView)v.findViewById(R.id.item_text2);
			v.setTag(holder);

		} else
			holder = (ViewHolder) v.getTag();

		AdapterItem item = (AdapterItem) getItem(position);
		
		// Set item value
		holder.textTen.setText(item.getText1());
		holder.textStatus.setText(item.getText2());
		
		return v;
	}

	class ViewHolder {
		TextView textTen;
		TextView textStatus;
		
	}
}
