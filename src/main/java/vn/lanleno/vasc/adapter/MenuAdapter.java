/*
 * Shows MenuItem entries as rows with an icon, a title and a description. Rows are reused through
 * a ViewHolder kept in the view tag.
 */
package vn.lanleno.vasc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.bean.MenuItem;
import vn.lanleno.vasc.qlvbdh.R;

public class MenuAdapter extends ArrayAdapter {
	
	Context		context;

	public MenuAdapter(Context context, List data) {
		super(context, 0, data);

		this.context	= context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View		v = convertView;
		ViewHolder 	holder;

		if (v == null) {
			// The context is cast to Activity to get its inflater. This adapter must therefore be
			// built with an Activity context, or the cast throws ClassCastException.
			v = ((Activity)context).getLayoutInflater().inflate(R.layout.item_menu, parent, false);

			holder = new ViewHolder();
			holder.imageIcon 	= (ImageView)v.findViewById(R.id.item_icon);
			holder.textTitle  	= (TextView)v.findViewById(R.id.item_title);
			holder.textDescript = (TextView)v.findViewById(R.id.item_desc);
			v.setTag(holder);

		} else
			holder = (ViewHolder) v.getTag();

		MenuItem item = (MenuItem) getItem(position);
		
		// Set item value
		holder.imageIcon.setImageResource(item.icon);
		holder.textTitle.setText(item.title);
		holder.textDescript.setText(item.descript);

		return v;
	}

	class ViewHolder {
		ImageView	imageIcon;
		TextView	textTitle;
		TextView	textDescript;
	}
}
