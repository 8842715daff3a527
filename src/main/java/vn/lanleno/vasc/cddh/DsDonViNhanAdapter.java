/*
 * Backs a list view of receiving units with DsDonViNhan items. Each row shows the unit name and
 * its status name, read straight from the list the caller passed in. Views in a row are looked up
 * once and cached in a ViewHolder kept as the row's tag.
 */
package vn.lanleno.vasc.cddh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.lanleno.vasc.qlvbdh.R;

public class DsDonViNhanAdapter extends BaseAdapter {
    // Declare Variables

    Context mContext;
    LayoutInflater inflater;
    int resourceId;

    int type = -1;

    private String flagAction;
    private ArrayList<DsDonVi> arrayList;
    /**
     * The displayed list is the very list object the caller passed in, so changes the caller makes
     * to it show up after notifyDataSetChanged.
     */
    private ArrayList<DsDonViNhan> dsNguoiNhanList = null;
    private ArrayList<DsDonViNhan> dsNguoiNhanListBackup = null;
    private ArrayList<DsDonViNhan> arraylist;


    public DsDonViNhanAdapter(Context context,
                              ArrayList<DsDonViNhan> inputDsNguoiNhanList,
                              String flagAction) {
        mContext = context;
        this.dsNguoiNhanList = inputDsNguoiNhanList;
        this.dsNguoiNhanListBackup = dsNguoiNhanList;
        this.flagAction = flagAction;
        inflater = LayoutInflater.from(mContext);

        arraylist = new ArrayList<>();
        arraylist.addAll(inputDsNguoiNhanList);

    }

    @Override
    public int getCount() {
        return dsNguoiNhanList.size();
    }
    @Override
    public DsDonViNhan getItem(int position) {
        return dsNguoiNhanList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        final ViewHolder holder;
        if (rowView == null) {
            holder = new ViewHolder();
            // Rows use their own layout, and only two TextViews are looked up; the holder's other
            // fields stay null for this adapter.
            rowView = inflater.inflate(R.layout.listview_item_receiver_dvnhan, null);

            // Locate the TextViews in listview_item_receiver_dvnhan.xml
            holder.rank = (TextView) rowView.findViewById(R.id.receiver_trangthai);

            holder.tenlabel = (TextView) rowView.findViewById(R.id.tenlabel_tdv);

            rowView.setTag(holder);
            // The rank view is also stored under the R.id.receiver key, next to the holder kept as
            // the default tag.
            rowView.setTag(R.id.receiver, holder.rank);

        } else {
            // A recycled row already carries its holder, so its views are not searched again.
            holder = (ViewHolder) rowView.getTag();
        }

        // Set the results into TextViews
        holder.tenlabel.setText(dsNguoiNhanList.get(position).getTendonvi());
        // The status name goes into the view held as rank, and the unit name goes into tenlabel.
        holder.rank.setText(dsNguoiNhanList.get(position).getTEN_TRANG_THAI());

        return rowView;
    }

    public class ViewHolder{
        TextView rank;
        TextView country;
        TextView population;
        ImageView flag;
        CheckBox itemCheckBox;
        LinearLayout checkboxLayout;
        LinearLayout donviLayout;
        TextView tenlabel;
    }


}
