/*
 * Shows a list of DsChiTietDonVi items as rows with a name and a checkbox, and stores each item's
 * checked state in the item's active flag. getView binds a new or recycled row, tags its checkbox
 * with its position and attaches a listener. On each toggle, that listener writes the state into
 * the tagged item and passes the item to the DonViNhanAdapterCallback with 1 for checked or 0 for
 * unchecked. The adapter works on the caller's own list object, so the caller's list reflects
 * every toggle.
 */
package vn.lanleno.vasc.cddh;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.lanleno.vasc.qlvbdh.R;

public class ChiTietDonViAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;


    int type = -1;
    private ArrayList<DsChiTietDonVi> arrayList;
    private String flagAction;
    private ArrayList<String> malist = new ArrayList<>();
    private ArrayList<DsDonViNhan> dsnhan = new ArrayList<>();
    private ArrayList<DsChiTietDonVi> dsNguoiNhanList = new ArrayList<>();
    private ArrayList<DsChiTietDonVi> dsNguoiNhanListBackup = new ArrayList<>();
    private DonViNhanAdapterCallback donViNhanAdapterCallback;

    CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            dsNguoiNhanList.clear();
            int getPosition = (Integer) buttonView.getTag();
            getProduct((Integer) buttonView.getTag()).active = isChecked;
            String result = "Selected Product are :";
            String totalAmount = "";
            for (DsChiTietDonVi p : getBox(getPosition)) {
                if (p.active) {
                    result += "\n" + p.tendonvi;
                    totalAmount += p.madinhdanh;
                    Log.d("p.madinhdanhe:", p.madinhdanh);
                    DsChiTietDonVi dsnhan1 = new DsChiTietDonVi(p.madinhdanh, p.tendonvi, p.active);
                    Log.d("dsnhan1:", dsnhan1.toString());
                    dsNguoiNhanList.add(dsnhan1);
                }
            }

            if (dsNguoiNhanList.get(getPosition).active) {
                try {
                    donViNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(getPosition), 1);
                } catch (ClassCastException e) {
                }
            } else {
                try {
                    donViNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(getPosition), 0);
                } catch (ClassCastException e) {
                }
            }
        }
    };
    int mylayout;

    /**
     * Keeps the given list object rather than a copy, with dsNguoiNhanListBackup pointing at that
     * same object; the inflater is created from the given context.
     */
    public ChiTietDonViAdapter(Context context, int resource, ArrayList<DsChiTietDonVi> list, DonViNhanAdapterCallback donViNhanAdapterCallback) {
        mContext = context;
        mylayout = resource;
        dsNguoiNhanList = list;
        dsNguoiNhanListBackup = dsNguoiNhanList;
        inflater = LayoutInflater.from(mContext);
        this.donViNhanAdapterCallback = donViNhanAdapterCallback;
    }

    @Override
    public int getCount() {
        return dsNguoiNhanList.size();
    }

    @Override
    public DsChiTietDonVi getItem(int position) {
        return dsNguoiNhanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when earlier items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ChiTietDonViAdapter.ViewHolder holder;
        getProduct(position);

        // A fresh row inflates listview_item_receiver with no parent and keeps its views in a
        // ViewHolder stored as the row tag; a recycled row gets the holder back from that tag.
        if (convertView == null) {
            holder = new ChiTietDonViAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_receiver, null);
            holder.rank = convertView.findViewById(R.id.receiver);
            holder.itemCheckBox = convertView.findViewById(R.id.itemCheckBox);
            holder.checkboxLayout = convertView.findViewById(R.id.checkboxLayout);
            holder.tenlabel = convertView.findViewById(R.id.tenlabel);
            holder.itemCheckBox.setOnCheckedChangeListener(null);
            convertView.setTag(holder);
            convertView.setTag(R.id.receiver, holder.rank);
            convertView.setTag(R.id.itemCheckBox, holder.itemCheckBox);

        } else {
            holder = (ChiTietDonViAdapter.ViewHolder) convertView.getTag();
        }

        // A recycled checkbox changes items, so its current position is stored on it at each bind,
        // and the listener reads that tag to pick the item to change.
        holder.itemCheckBox.setTag(position);

        holder.rank.setText(dsNguoiNhanList.get(position).getTendonvi());


        // The old listener is dropped before rebinding so it cannot act on the item the reused row
        // showed before, and the box takes its item's state before the new listener is attached.
        holder.itemCheckBox.setOnCheckedChangeListener(null);
        holder.itemCheckBox.setChecked(dsNguoiNhanList.get(position).isActive());
        // On a toggle, copies the box state into the tagged item, then notifies the callback. For
        // example, unchecking row 0 clears item 0's active flag and calls onMethodCallback(item 0,
        // 0); checking it passes 1. A ClassCastException from the callback is swallowed.
        holder.itemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                /*Getting the position of checkbox*/
                int getPosition = (Integer) buttonView.getTag();
                Log.d("check:", String.valueOf(getPosition));
                /*storing the check state (true/false) in the list item at that position*/

                dsNguoiNhanList.get(getPosition).setActive(buttonView.isChecked());
                Log.d("check:", String.valueOf(dsNguoiNhanList.get(getPosition).isActive()));
                if (dsNguoiNhanList.get(getPosition).isActive()) {
                    try {
                        donViNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(getPosition), 1);
                    } catch (ClassCastException e) {
                    }
                } else {
                    try {
                        donViNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(getPosition), 0);
                    } catch (ClassCastException e) {
                    }
                }

            }
        });
        return convertView;
    }

    DsChiTietDonVi getProduct(int position) {

        return getItem(position);

    }

    /**
     * Returns a new list holding only the active items, in list order: items X inactive, Y active
     * and Z active give [Y, Z].
     */
    ArrayList<DsChiTietDonVi> getBox(int getPosition) {

        ArrayList<DsChiTietDonVi> box = new ArrayList<DsChiTietDonVi>();

        for (DsChiTietDonVi p : dsNguoiNhanList) {

            if (p.active)

                box.add(p);

        }
        Log.d("boc ne:", box.toString());
        return box;

    }

// -------- ViewHolder pattern------------- //

    public class ViewHolder {

        /**
         * Per-row view cache. Inflation fills checkboxLayout, rank, itemCheckBox and tenlabel, and
         * each bind updates only rank and itemCheckBox.
         */
        LinearLayout checkboxLayout;
        TextView rank;
        TextView population;
        CheckBox itemCheckBox;

        TextView tenlabel;
        TextView country;
        ImageView flag;
        LinearLayout donviLayout;


    }

    /**
     * flag carries 1 for a newly checked item and 0 for an unchecked one.
     */
    public interface DonViNhanAdapterCallback {
        /**
         * The item passed in is the object held in the adapter's list itself, so its active flag
         * already holds the new state.
         */
        void onMethodCallback(DsChiTietDonVi dsChiTietDonVi, int flag);
    }
}
