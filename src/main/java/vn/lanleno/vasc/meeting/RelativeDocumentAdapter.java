/*
 * Adapts a caller-supplied list of RelativeDocument objects for a list view, showing each
 * document's name in a single text view. The adapter keeps the caller's list rather than a copy,
 * so add and clear change that list, and callers must then call notifyDataSetChanged for the view
 * to update.
 */
package vn.lanleno.vasc.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.qlvbdh.R;

public class RelativeDocumentAdapter extends BaseAdapter {

    LayoutInflater vi;
    Context context;
    List<RelativeDocument> listRelativeDocument;

    public RelativeDocumentAdapter(Context context,
                                   List<RelativeDocument> objects) {

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        listRelativeDocument = objects;

    }

    @Override
    public int getCount() {
        return listRelativeDocument.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the document's id passed through Long.valueOf.
        return Long.valueOf(getItem(position).getId());
    }

    @Override
    public RelativeDocument getItem(int position) {
        return listRelativeDocument.get(position);
    }

    public void add(RelativeDocument item) {
        listRelativeDocument.add(item);
    }

    public void clear() {
        listRelativeDocument.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItem(position);
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a new row is inflated.
        View v = convertView;
        ViewHolder holder;

        if (v == null) {
            v = vi.inflate(R.layout.relative_document_item, null);
            holder = new ViewHolder();
            holder.txtName = (TextView) v.findViewById(R.id.txtName);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.txtName.setText(listRelativeDocument.get(position).getName());

        return v;
    }

    /**
     * Caches the row's name view so it is looked up once per inflated row.
     */
    private class ViewHolder {
        TextView txtName;
    }

}
