/*
 * Renders a list of AdapterItem entries as numbered two-line rows, reusing recycled row views and
 * the TextViews cached in each view's tag by a ViewHolder.
 */
package vn.lanleno.vasc.ttdh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.bean.AdapterItem;
import vn.lanleno.vasc.qlvbdh.R;

public class PersonViewAdapter extends ArrayAdapter {
	

    Context context;
    
    
    public PersonViewAdapter(Context context, List<AdapterItem> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its two
        // TextViews are looked up once and kept in the tag; recycled rows take the holder back and
        // skip findViewById.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_text2, parent, false);
            holder = new ViewHolder();
            holder.textTen = (TextView) v.findViewById(R.id.item_text1);
            holder.textStatus = (TextView) v.findViewById(R.id.item_text2);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }
        
        AdapterItem tmp = (AdapterItem) getItem(position);
        
        // Rows are numbered from 1, so position 0 shows "1 - " followed by text1.
        holder.textTen.setText(String.valueOf(position+1)+" - "+tmp.getText1());
        // An empty text2 clears the status line explicitly, since a recycled row could still show
        // the status of the item it held before.
        if(tmp.getText2().length()>0)
        {
         holder.textStatus.setText("Trạng thái xem : " + tmp.getText2());
        } else holder.textStatus.setText("");
        return v;

    }

    static class ViewHolder {
    	TextView textTen;
    	TextView textStatus;
    }

}
