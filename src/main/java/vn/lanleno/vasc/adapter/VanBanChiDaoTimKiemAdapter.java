/*
 * Renders VanBan items as R.layout.item_van_ban_cdtimkiem rows, reusing views through a ViewHolder
 * held in the view tag. Each bind shows TIEU_DE and NGAY_CHI_DAO. It also spreads the three
 * slash-separated counts in TRANG_THAI_CHI_DAO over three status views.
 */
package vn.lanleno.vasc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.vanban.VanBan;

public class VanBanChiDaoTimKiemAdapter extends ArrayAdapter {
    Context context;
    int resourceId;
    int type = -1;

    public VanBanChiDaoTimKiemAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holds the split status string for the current item and is rebuilt on every call.
        List<String> chuoixl;
        ViewHolder holder;
        View v = convertView;
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_van_ban_cdtimkiem, null);
            holder.textViewName = (TextView) v.findViewById(R.id.vb_id);
            holder.textViewTime = (TextView) v.findViewById(R.id.time_id);
            holder.textViewStatus_cxl = (TextView) v.findViewById(R.id.status_id_chuaxl);
            holder.textViewStatus_dangxl = (TextView) v.findViewById(R.id.status_id_dangxl);
            holder.textViewStatus_daxl = (TextView) v.findViewById(R.id.status_id_daxl);
            holder.image_id = (ImageView) v.findViewById(R.id.image_id);
            v.setTag(holder);
        } else {
            holder = (VanBanChiDaoTimKiemAdapter.ViewHolder) v.getTag();
        }

        final VanBan item = (VanBan) getItem(position);
        if (type < 0)
            type = item.type;

        // status counts come as "chua xu ly/dang xu ly/da xu ly"
        chuoixl=Arrays.asList(item.TRANG_THAI_CHI_DAO.split("/"));

        // Example: a TRANG_THAI_CHI_DAO of "3/1/7" splits into "3", "1" and "7", and the three
        // status views show those values in that order. split drops trailing empty parts, so
        // "3/1/" yields two entries and get(2) throws IndexOutOfBoundsException. A null
        // TRANG_THAI_CHI_DAO throws NullPointerException at the split.
        holder.textViewName.setText(item.TIEU_DE);
        holder.textViewStatus_cxl.setText(chuoixl.get(0));
        holder.textViewStatus_dangxl.setText(chuoixl.get(1));
        holder.textViewStatus_daxl.setText(chuoixl.get(2));
        holder.textViewTime.setText(item.NGAY_CHI_DAO);

        return v;
    }

    class ViewHolder {
        TextView textViewName, textViewTime, textViewStatus_dangxl,textViewStatus_daxl,textViewStatus_cxl, cqbh;
        ImageView image_id;
    }
}
