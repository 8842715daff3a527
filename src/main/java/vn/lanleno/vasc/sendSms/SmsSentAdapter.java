/*
 * Binds SmsSentItem rows to item_sms_sent views, showing only the title and the send date. Row
 * views are reused through a ViewHolder kept in the view tag, so findViewById runs only when a row
 * is first inflated.
 */
package vn.lanleno.vasc.sendSms;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.qlvbdh.R;

public class SmsSentAdapter extends ArrayAdapter {
    class ViewHolder {
        TextView item_title_sms_sent;
        TextView item_date_sms_sent;
    }

    Context context;

    public SmsSentAdapter(Context context, List data) {
        // Passes 0 as the layout resource because getView inflates its own layout and never uses
        // ArrayAdapter's default text binding.
        super(context, 0, data);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;
        if (null == v) {
            // The context is cast to Activity to get an inflater. Building this adapter with any
            // other Context fails with ClassCastException on the first row.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(R.layout.item_sms_sent, parent, false);
            holder = new ViewHolder();
            holder.item_title_sms_sent = (TextView) v.findViewById(R.id.item_title_sms_sent);
            holder.item_date_sms_sent = (TextView) v.findViewById(R.id.item_date_sms_sent);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        SmsSentItem smsSentItem = (SmsSentItem) getItem(position);
        holder.item_title_sms_sent.setText(smsSentItem.getTIEU_DE());
        holder.item_date_sms_sent.setText(smsSentItem.getNGAY_GUI());

        return v;
    }
}
