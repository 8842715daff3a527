/*
 * Renders VanBan items as R.layout.item_van_ban rows for a list view. Each newly inflated row gets
 * a ViewHolder of its child views, stored in the view tag, so a recycled row skips the lookups. A
 * display mode is copied into the type field from the first item bound with a non-negative type. A
 * switch on that mode then picks which item fields fill the time and status views and how the
 * status is colored.
 */
package vn.lanleno.vasc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.vanban.VanBan;

public class VanBanAdapter extends ArrayAdapter {

    Context context;
    int resourceId;
    /**
     * The value -1 means no mode has been chosen yet. getView copies item.type into this field
     * once and never resets it, so every row follows the first bound item's mode even when a later
     * item carries another type.
     */
    int type = -1;
    public VanBanAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View v = convertView;
        // convertView is a recycled row from the list. Only when it is null is the layout inflated
        // and its views looked up; the holder then rides along in the view tag for later binds.
        if(v == null)
        {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_van_ban, null);
            holder.textViewName = (TextView) v.findViewById(R.id.vb_id);
            holder.textViewTime = (TextView) v.findViewById(R.id.time_id);
            holder.textViewStatus = (TextView) v.findViewById(R.id.status_id);
            holder.image_id = (ImageView) v.findViewById(R.id.image_id);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        // The raw ArrayAdapter returns Object, so the item is cast here. Any element that is not a
        // VanBan throws ClassCastException at this point.
        final VanBan item = (VanBan) getItem(position);
        // the display type is taken from the first item shown
        if(type < 0)
            type = item.type;

        holder.textViewName.setText(item.trichYeu);
        holder.textViewStatus.setTypeface(null, Typeface.BOLD);
        switch (type) {
            case VanBan.TYPE_VB_DEN:
                // ngayNhan fills the time view. The three xuLy checks below are separate ifs, so
                // an xuLy value that matches none of the constants leaves the status text and
                // color as the recycled row had them.
                holder.textViewTime.setText(item.ngayNhan);
                // set status
                if (item.xuLy == VanBan.CHUA_XU_LY) { // chua duoc xu ly
                    holder.textViewStatus.setText(context.getString(R.string.chua_xu_ly));
                    holder.textViewStatus.setTextColor(Color.parseColor("#F20C3E"));
                }

                if (item.xuLy == VanBan.DANG_XU_LY) { // dang xu ly
                    holder.textViewStatus.setText(context.getString(R.string.dang_xu_ly));
                    holder.textViewStatus.setTextColor(Color.parseColor("#B90CF2"));
                }
                if (item.xuLy == VanBan.DA_XU_LY) {
                    holder.textViewStatus.setText(context.getString(R.string.da_xu_ly));
                    holder.textViewStatus.setTextColor(Color.parseColor("#0CF23A"));
                }
                break;
            case VanBan.TYPE_VB_DI:
                holder.textViewTime.setText(item.ngayGui);
                break;
            case VanBan.TYPE_VB_NOIBO:
                holder.textViewTime.setText(item.ngayGui);
                Log.d("item.tinhTrang",item.tinhTrang);
                holder.textViewStatus.setText(item.tinhTrang);
                // set status
                if (item.trangThaiXem == 0) { // chua xem
                    // Only the values 0 and 1 change the color; any other trangThaiXem keeps the
                    // color from the row's previous bind.
                    holder.textViewStatus.setTextColor(Color.parseColor("#F20C3E"));
                }
                if (item.trangThaiXem == 1) { // van ban da xem
                    holder.textViewStatus.setTextColor(Color.parseColor("#B90CF2"));
                }
                break;
            case VanBan.TYPE_VB_CDDH:
                holder.textViewStatus.setText(item.cqbh);
                holder.textViewStatus.setTextColor(Color.parseColor("#0CF23A"));
                holder.textViewTime.setText(item.soHieu);
                break;
            // This mode replaces the name set above with TIEU_DE and does not touch the status
            // view.
            case VanBan.LIST_VB_CDDH_Search:
                holder.textViewName.setText(item.TIEU_DE);
                holder.textViewTime.setText(item.TRANG_THAI_CHI_DAO);
                break;
        }
        return v;
    }

    class ViewHolder
    {
        TextView textViewName, textViewTime, textViewStatus, cqbh;
        ImageView image_id;
    }
}
