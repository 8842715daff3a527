/*
 * Backs a receiver list view with DsNguoiNhan items and offers two text filters over them. The
 * constructor keeps the caller's list as the shown list and copies its items into a separate
 * source list that both filters search. getCount, getItem and getView read only the shown list.
 * filter() empties and refills that shown list in place, while filter_new() builds a new list and
 * points the adapter at it. The context passed in must implement DonViNhanAdapterCallback, or
 * construction fails.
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
import java.util.Locale;

import vn.lanleno.vasc.qlvbdh.R;

public class DonViNhanAdapter extends BaseAdapter {
    // Declare Variables

    Context mContext;
    LayoutInflater inflater;
    int resourceId;

    int type = -1;

    private String flagAction;
    private ArrayList<DsDonVi> arrayList;
    /**
     * The list the adapter displays; it starts as the very object the caller passed in.
     */
    private ArrayList<DsNguoiNhan> dsNguoiNhanList = null;
    /**
     * Holds the same list object as dsNguoiNhanList at construction, not a separate copy.
     */
    private ArrayList<DsNguoiNhan> dsNguoiNhanListBackup = null;
    /**
     * Copy of the items taken once in the constructor; both filters search this list, so items
     * added to the caller's list later are never matched.
     */
    private ArrayList<DsNguoiNhan> arraylist;
    private DonViNhanAdapterCallback donViNhanAdapterCallback;
    private AdapterCallback mAdapterCallback;


    public DonViNhanAdapter(Context context,
                            ArrayList<DsNguoiNhan> inputDsNguoiNhanList,
                            String flagAction) {
        mContext = context;
        this.dsNguoiNhanList = inputDsNguoiNhanList;
        this.dsNguoiNhanListBackup = dsNguoiNhanList;
        this.flagAction = flagAction;
        inflater = LayoutInflater.from(mContext);

        arraylist = new ArrayList<>();
        arraylist.addAll(inputDsNguoiNhanList);


        try {
            // The host context must implement DonViNhanAdapterCallback; any other context makes
            // the constructor throw a new ClassCastException with its own message.
            donViNhanAdapterCallback = (DonViNhanAdapterCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }

        if (flagAction.equalsIgnoreCase("XemTTDHDaNhan")) {
        }


    }

    public interface AdapterCallback {
        void onMethodCallback(ArrayList<DsNguoiNhan> arrayListPhongBanKhongChuyen);
        void onAddReceiver(DsNguoiNhan dsDonVi);
        void onRemoveReceiver(DsNguoiNhan dsDonVi);
    }


    public interface DonViNhanAdapterCallback{
        void onMethodCallback(DsNguoiNhan send_first_receiver, int flag);
    }


    @Override
    public int getCount() {
        return dsNguoiNhanList.size();
    }
    @Override
    public DsNguoiNhan getItem(int position) {
        return dsNguoiNhanList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same item gets a different id after a filter changes its
        // place in the list.
        return position;
    }
    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated and its views looked up only when the list view has no recycled row to
        // hand over.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.listview_item_receiver, null);

            // Locate the views in listview_item_receiver.xml
            holder.rank = (TextView) rowView.findViewById(R.id.receiver);

            holder.itemCheckBox = (CheckBox) rowView.findViewById(R.id.itemCheckBox);
            holder.checkboxLayout = (LinearLayout) rowView.findViewById(R.id.checkboxLayout);
            holder.tenlabel = (TextView) rowView.findViewById(R.id.tenlabel);
            holder.country = (TextView) rowView.findViewById(R.id.country);
            holder.donviLayout = (LinearLayout) rowView.findViewById(R.id.donviLayout);

            holder.itemCheckBox.setOnCheckedChangeListener(null);
            // The holder is the row's default tag, so a recycled row reuses the views found here
            // instead of searching again; the rank view and checkbox are also tagged under their
            // ids.
            rowView.setTag(holder);
            rowView.setTag(R.id.receiver, holder.rank);
            rowView.setTag(R.id.itemCheckBox, holder.itemCheckBox);


        } else {
            holder = (ViewHolder) rowView.getTag();
        }


        // Remember which row the checkbox belongs to
        holder.itemCheckBox.setTag(position);

        // Set the results into TextViews
        holder.rank.setText(dsNguoiNhanList.get(position).getTen());
        // The unit text is set even when the unit block is hidden below.
        holder.country.setText(dsNguoiNhanList.get(position).getDonVi());
        // Both branches are needed because a recycled row may still be hidden from an earlier
        // item; without the VISIBLE branch it would stay hidden.
        if(dsNguoiNhanList.get(position).isShownDept()==false){
            holder.donviLayout.setVisibility(View.GONE);
            holder.tenlabel.setVisibility(View.GONE);
        } else {
            holder.donviLayout.setVisibility(View.VISIBLE);
            holder.tenlabel.setVisibility(View.VISIBLE);
        }

        holder.itemCheckBox.setOnCheckedChangeListener(null);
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

    // Filters the shown list in place by unit, name or position; empty text shows everything
    public void filter(String charText) {
        // The same default-locale lowering is applied to each field below, so matching ignores
        // case.
        charText = charText.toLowerCase(Locale.getDefault());
        // The shown list is emptied in place before matching, so the caller's list ends up holding
        // only the matches, or all of them again for empty text.
        dsNguoiNhanList.clear();
        if (charText.length() == 0) {
            dsNguoiNhanList.addAll(arraylist);
        } else {
            for (DsNguoiNhan wp : arraylist) {
                // Substring match on unit, name or position, so the text "an" keeps an item named
                // "Lan"; each of the three getters must return non-null here.
                if (wp.getDonVi().toLowerCase(Locale.getDefault()).contains(charText)
                        || wp.getTen().toLowerCase(Locale.getDefault()).contains(charText)
                        || wp.getChucVu().toLowerCase(Locale.getDefault()).contains(charText)) {
                    dsNguoiNhanList.add(wp);
                }
            }
        }
        // Tells the list view to read getCount and getView again for the new contents.
        notifyDataSetChanged();
    }

    // Replaces the shown list with the matches; empty text shows everything
    public void filter_new(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());

        ArrayList<DsNguoiNhan> temp = new ArrayList<>();
        temp.clear();

        if (charText.length() == 0) {
            temp.addAll(arraylist);
        } else {
            for (DsNguoiNhan wp : arraylist) {
                if (wp.getDonVi().toLowerCase(Locale.getDefault()).contains(charText)
                        || wp.getTen().toLowerCase(Locale.getDefault()).contains(charText)
                        || wp.getChucVu().toLowerCase(Locale.getDefault()).contains(charText)) {

                    temp.add(wp);
                }
            }
        }
        // Only the adapter's reference changes: the caller's list and the source copy keep every
        // item, and a later filter() call clears this new list instead of the caller's.
        this.dsNguoiNhanList = temp;
        notifyDataSetChanged();
    }



}
