/*
 * Binds a list of Work records to rows of a layout chosen by the caller, one row per item. getView
 * inflates a row only when no recycled view is passed in. It caches the row's four text views in a
 * ViewHolder stored as the view's tag, then fills them from the Work at that position.
 */
package vn.lanleno.vasc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.work.Work;

public class WorkAdapter extends ArrayAdapter {

    Context context;
    int resourceId;

    public WorkAdapter(Context context, List data, int resourceId) {
        // getView below inflates resourceId itself rather than using the resource passed to the
        // superclass here.
        super(context, 0, data);
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = v;
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(resourceId, parent, false);
            holder = new ViewHolder();

            holder.textTieuDe = (TextView) view.findViewById(R.id.txtTieuDe);
            holder.textNgayMo = (TextView) view.findViewById(R.id.txtNgayMo);
            holder.textHanXuLy = (TextView) view.findViewById(R.id.txtHanXuLy);
            holder.textDoQuanTrong = (TextView) view.findViewById(R.id.txtDoQuanTrong);

            // A recycled view goes to the else branch and reads its holder from the tag, so the
            // tag must be set here or that holder would be null.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every list element must be a Work, or this cast throws ClassCastException.
        Work work = (Work) getItem(position);

        holder.textTieuDe.setText(work.tieuDe);
        holder.textNgayMo.setText("Ngày tạo :" + work.ngayTao);
        holder.textHanXuLy.setText("Hạn xử lý: " + work.hanXuLy);
        holder.textDoQuanTrong.setText("Độ quan trọng: " + work.mucDoQuanTrong);

        return view;
    }

    class ViewHolder {
        TextView textTieuDe;
        TextView textNgayMo;
        TextView textHanXuLy;
        TextView textDoQuanTrong;
    }
}
