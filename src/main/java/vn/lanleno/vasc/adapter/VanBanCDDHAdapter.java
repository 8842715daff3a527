/*
 * Adapter for VanBan items whose rows inflate R.layout.spinner_item and cache the Spinner found
 * under R.id.spn_dvi in a ViewHolder kept in the view tag. Binding copies the first item's type
 * into the type field and logs the item's tennhom, and it writes nothing into the row's views.
 */
package vn.lanleno.vasc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.vanban.VanBan;

public class VanBanCDDHAdapter extends ArrayAdapter {

    Context context;
    int resourceId;
    int type = -1;
    public VanBanCDDHAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        VanBanCDDHAdapter.ViewHolder holder;
        View v = convertView;
        if(v == null)
        {
            holder = new VanBanCDDHAdapter.ViewHolder();
            // The layout is fixed here; the resource passed to the constructor is only stored in
            // resourceId.
            v = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);
            holder.spnLoaiTTDH = (Spinner) v.findViewById(R.id.spn_dvi);
            v.setTag(holder);
        }
        else {
            holder = (VanBanCDDHAdapter.ViewHolder) v.getTag();
        }

        final VanBan item = (VanBan) getItem(position);
        if(type < 0)
            type = item.type;

        Log.d("tennhom",item.tennhom);

        return v;
    }

    class ViewHolder
    {
        TextView textViewName, textViewTime, textViewStatus, cqbh;
        Spinner spnLoaiTTDH;
        ImageView image_id;
    }
}
