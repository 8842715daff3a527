/*
 * Shows a list of DsDonViNhan items as rows with a name and a checkbox, and keeps each item's
 * checked state in the item's active flag. getView binds a new or recycled row, tags its checkbox
 * with the row position and attaches a listener. That listener writes the box state into the item
 * at the tagged position, then calls the DCanBoNhanAdapterCallback with that item and 1 for
 * checked or 0 for unchecked. The list given to the constructor is used directly, so these state
 * changes show in the caller's list as well.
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

public class CanBoViAdapter extends BaseAdapter {
    private DCanBoNhanAdapterCallback canBoNhanAdapterCallback;
    Context mContext;
    LayoutInflater inflater;
    int type = -1;
    private ArrayList<DsDonViNhan> arrayList;
    private String flagAction;
    private ArrayList<String> malist = new ArrayList<>();
    private ArrayList<DsDonViNhan> dsnhan = new ArrayList<>();
    private ArrayList<DsDonViNhan> dsNguoiNhanList = new ArrayList<>();
    private ArrayList<DsDonViNhan> dsNguoiNhanListBackup = new ArrayList<>();

    CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            dsNguoiNhanList.clear();
            int getPosition = (Integer) buttonView.getTag();
            getProduct((Integer) buttonView.getTag()).active = isChecked;
            String result = "Selected Product are :";
            String totalAmount = "";
            for (DsDonViNhan p : getBox(getPosition)) {
                if (p.active) {
                    result += "\n" + p.tendonvi;
                    totalAmount += p.madinhdanh;
                    Log.d("p.madinhdanhe:", p.madinhdanh);
                    DsDonViNhan dsnhan1 = new DsDonViNhan(p.madinhdanh, p.tendonvi, p.active);
                    Log.d("dsnhan1:", dsnhan1.toString());
                    dsNguoiNhanList.add(dsnhan1);
                }
            }

            if (dsNguoiNhanList.get(getPosition).active) {
                try {
                    canBoNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(getPosition), 1);
                } catch (ClassCastException e) {
                }
            } else {
                try {
                    canBoNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(getPosition), 0);
                } catch (ClassCastException e) {
                }
            }
        }
    };
    int mylayout;

    /**
     * Stores the given list object itself, not a copy, and dsNguoiNhanListBackup refers to that
     * same object; the inflater is built from the given context.
     */
    public CanBoViAdapter(Context context, int resource, ArrayList<DsDonViNhan> list, DCanBoNhanAdapterCallback canBoNhanAdapterCallback) {

        mContext = context;
        mylayout = resource;
        dsNguoiNhanList = list;
        dsNguoiNhanListBackup = dsNguoiNhanList;
        inflater = LayoutInflater.from(mContext);
        this.canBoNhanAdapterCallback = canBoNhanAdapterCallback;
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
        // Ids are plain positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final CanBoViAdapter.ViewHolder holder;
        getProduct(position);

        // A new row inflates listview_item_receiver with no parent and stores its views in a
        // ViewHolder set as the row tag; a reused row gets that holder back from the tag instead
        // of searching its views again.
        if (convertView == null) {
            holder = new CanBoViAdapter.ViewHolder();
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
            holder = (CanBoViAdapter.ViewHolder) convertView.getTag();
        }

        // The position is written onto the checkbox on every bind because a recycled box moves
        // between items; the listener reads this tag when the box changes to find which item to
        // update.
        holder.itemCheckBox.setTag(position);

        Log.d("dsNguoiNhanList:", dsNguoiNhanList.get(position).getTendonvi());
        holder.rank.setText(dsNguoiNhanList.get(position).getTendonvi());


        // The old listener is removed first so the recycled row stops reporting for its previous
        // item, and the box takes its item's state before the new listener is attached.
        holder.itemCheckBox.setOnCheckedChangeListener(null);
        holder.itemCheckBox.setChecked(dsNguoiNhanList.get(position).isActive());
        // On a toggle, stores the box state in the tagged item and reports it. For example,
        // checking the box in row 2 sets item 2 active and calls onMethodCallback(item 2, 1);
        // unchecking it calls the callback with 0. A ClassCastException thrown from the callback
        // is caught and dropped.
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
                        canBoNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(getPosition), 1);
                    } catch (ClassCastException e) {
                    }
                } else {
                    try {
                        canBoNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(getPosition), 0);
                    } catch (ClassCastException e) {
                    }
                }

            }
        });
        return convertView;
    }

    DsDonViNhan getProduct(int position) {

        return getItem(position);

    }

    /**
     * Builds a new list of the items whose active flag is set, in list order: for items A active,
     * B inactive and C active it returns [A, C].
     */
    ArrayList<DsDonViNhan> getBox(int getPosition) {

        ArrayList<DsDonViNhan> box = new ArrayList<DsDonViNhan>();

        for (DsDonViNhan p : dsNguoiNhanList) {

            if (p.active)

                box.add(p);

        }
        Log.d("boc ne:", box.toString());
        return box;

    }

// -------- ViewHolder pattern------------- //

    public class ViewHolder {

        /**
         * Views cached per row. getView fills checkboxLayout, rank, itemCheckBox and tenlabel when
         * inflating, and it rebinds only rank and itemCheckBox each time.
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
     * flag is 1 when the item was just checked and 0 when it was unchecked.
     */
    public interface DCanBoNhanAdapterCallback {
        /**
         * Receives the same item object that the adapter's list holds, so the receiver sees its
         * current active flag.
         */
        void onMethodCallback(DsDonViNhan dsDonViNhan, int flag);
    }
}
