/*
 * Binds a list of ProcessNews entries to item_process rows, one row per entry, and reuses recycled
 * rows through a ViewHolder kept in each row's tag. The list must hold only ProcessNews objects,
 * because getView casts every item to that type.
 */
package vn.lanleno.vasc.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.qlvbdh.R;

/**
 * Shows the processing log of a news item: time, who acted, who received, the note and the action.
 */
public class ProcessNewsAdapter extends ArrayAdapter {
    Context context;

    public ProcessNewsAdapter(Context context, List objects) {
        // Resource 0 is passed because getView inflates item_process itself and never uses
        // ArrayAdapter's own row building.
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A new row is inflated and its five text views are looked up once; the holder stored in
        // the tag lets a recycled row skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_process, parent, false);
            holder.itemDate = (TextView) view.findViewById(R.id.ngay_index);
            holder.itemSender = (TextView) view.findViewById(R.id.sender_index);
            holder.itemReciver = (TextView) view.findViewById(R.id.reciver_index);
            holder.itemContent = (TextView) view.findViewById(R.id.content_index);
            holder.itemAction = (TextView) view.findViewById(R.id.file_index);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // All five texts are set on every call, recycled rows included, so no text from an earlier
        // item stays on screen.
        ProcessNews item = (ProcessNews) getItem(position);
        holder.itemDate.setText(item.thoiGian);
        holder.itemSender.setText(item.nguoiThaoTac);
        holder.itemReciver.setText(item.nguoiNhan);
        holder.itemContent.setText(item.ghiChu);
        // The action text goes into the view whose id is file_index.
        holder.itemAction.setText(item.thaoTac);
        return view;
    }

    class ViewHolder {
        TextView itemDate;
        TextView itemSender;
        TextView itemReciver;
        TextView itemContent;
        TextView itemAction;
    }
}
