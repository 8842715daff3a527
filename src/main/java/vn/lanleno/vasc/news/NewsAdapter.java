/*
 * Shows News items in a list, one row per item with its number, tieuDe, ngayTao and ngayChuyen,
 * and reuses row views through a holder kept in each view's tag.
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

public class NewsAdapter extends ArrayAdapter {
    Context context;
    int resourceId;
    public NewsAdapter(Context context, int resourceId, List objects) {
        // Passes 0 as the layout because getView inflates resourceId itself and never calls the
        // superclass version.
        super(context, 0, objects);
        this.context = context;
        this.resourceId = resourceId;
    }
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A null v means there is no recycled row, so one is inflated and its three TextViews are
        // cached in a holder stored as the view's tag; a recycled row gets its holder back and
        // skips the lookups.
        if (v == null) {
            LayoutInflater inflater;
            inflater = LayoutInflater.from(context);
            v = inflater.inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.textNgayTao = (TextView) v.findViewById(R.id.qltb_ngaytao);
            holder.textTieuDe = (TextView) v.findViewById(R.id.qltb_tieude);
            holder.textNgayChuyen = (TextView) v.findViewById(R.id.qltb_ngaychuyen);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        News item = (News) getItem(position);
        // Numbering starts at one: position 0 shows as "1 - " followed by the title.
        holder.textTieuDe.setText(String.valueOf(position + 1) + " - " + item.tieuDe);
        holder.textNgayTao.setText("Ngày tạo : " + item.ngayTao);
        holder.textNgayChuyen.setText("Ngày chuyển : " + item.ngayChuyen);
        return v;
    }

    class ViewHolder {
        TextView textNgayTao;
        TextView textTieuDe;
        TextView textNgayChuyen;
    }
}
