/*
 * Binds VanBan items into R.layout.item_them_cddh card rows, and a click on a row opens a
 * VBCDDHDenDetailFragment through MainActivity.addFragment. Row views are looked up once per
 * inflated row and cached in a ViewHolder in the view tag. A display mode, copied from the first
 * bound item, chooses in a switch which item fields fill the title, date, issuer and number views.
 * The number badge gets a color drawn at random from listColor on each bind. A separate
 * LoadCallBack parses a JSON response into listData using jsonTag and dataType.
 */
package vn.lanleno.vasc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import vn.lanleno.vasc.cddh.VBCDDHDenDetailFragment;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.vanban.VanBan;

public class VanbanAdapter_loc extends ArrayAdapter {
    Context context;
    int resourceId;
    int type = -1;
    /**
     * Item type handed to VanBan.getList when loadListData parses a response.
     */
    int dataType;

    List listData = new ArrayList();
    String jsonTag = "";

    public VanbanAdapter_loc(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
    }

    /**
     * Six badge colors. getView picks one with rnd.nextInt(6), an index from 0 to 5, so a row's
     * badge color can change each time the row is rebound while scrolling.
     */
    private String[] listColor = {
            "#8a8a5c", "#00b377", "#808080",
            "#ac7339", "#00aaff", "#00b33c"};

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        Random rnd = new Random();
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_them_cddh, null);
            holder.trichyeu = (TextView) v.findViewById(R.id.trichyeu);
            holder.ngayden = (TextView) v.findViewById(R.id.ngayden);
            holder.soKyHieu = (TextView) v.findViewById(R.id.soKyHieu);
            holder.coQuanBanHanh = (TextView) v.findViewById(R.id.coQuanBanHanh);
            holder.soKyHieuCardView = (CardView) v.findViewById(R.id.soKyHieuCardView);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final VanBan item = (VanBan) getItem(position);
        //link chi tiet
        holder.listItem = (LinearLayout) v.findViewById(R.id.listItem);
        // A new listener replaces the old one on every bind, so a recycled row always opens the
        // item at its current position. The item is read again with getItem only when the click
        // happens.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VanBan vanBan = (VanBan) getItem(position);
                Bundle data = new Bundle();

                // The item goes to the fragment through newInstance, and the mode is set on the
                // fragment's public type field. An empty Bundle is then set as the fragment's
                // arguments.
                Fragment f = VBCDDHDenDetailFragment.newInstance(vanBan);
                ((VBCDDHDenDetailFragment) f).type = 1;
                f.setArguments(data);
                MainActivity.addFragment(f);

            }
        });

        // The mode is set once, so later rows keep it even if their own type differs.
        if (type < 0)
            type = item.type;

        holder.trichyeu.setText(item.trichYeu);
        holder.trichyeu.setTypeface(null, Typeface.BOLD);

        switch (type) {
            case VanBan.TYPE_VB_DEN:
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
                holder.textViewStatus.setText(item.tinhTrang);
                // set status
                if (item.trangThaiXem == 0) { // chua xem
                    holder.textViewStatus.setTextColor(Color.parseColor("#F20C3E"));
                }
                if (item.trangThaiXem == 1) { // van ban da xem
                    holder.textViewStatus.setTextColor(Color.parseColor("#B90CF2"));
                }
                break;
            case VanBan.TYPE_VB_CDDH:
                holder.ngayden.setText(item.ngayBanHanh);
                holder.coQuanBanHanh.setText(item.cqbh);
                holder.coQuanBanHanh.setTextColor(Color.parseColor("#0CF23A"));
                holder.soKyHieuCardView.setCardBackgroundColor(Color.parseColor(listColor[rnd.nextInt(listColor.length)]));
                // Only the part of soHieu before the first underscore is shown. If that part is
                // the literal text "null", a fixed placeholder is shown at size 16. Otherwise the
                // size in sp steps down with length: up to 5 chars gives 16, 6 to 10 gives 14, and
                // over 10 gives 12. Example: "123/QD_x" gives "123/QD", which has 6 chars, so the
                // size is 14.
                if (!item.soHieu.split("_")[0].equals("null")) {
                    if (item.soHieu.split("_")[0].length() <= 5) {
                        holder.soKyHieu.setTextSize(16);
                        holder.soKyHieu.setText(item.soHieu.split("_")[0]);
                    }
                    if (item.soHieu.split("_")[0].length() > 5 && item.soHieu.split("_")[0].length() <= 10) {
                        holder.soKyHieu.setTextSize(14);
                        holder.soKyHieu.setText(item.soHieu.split("_")[0]);
                    }
                    if (item.soHieu.split("_")[0].length() > 10) {
                        holder.soKyHieu.setTextSize(12);
                        holder.soKyHieu.setText(item.soHieu.split("_")[0]);
                    }
                } else {
                    holder.soKyHieu.setTextSize(16);
                    holder.soKyHieu.setText("Rỗng");
                }
                break;
            case VanBan.LIST_VB_CDDH_Search:
                holder.trichyeu.setText(item.TIEU_DE);
                holder.trichyeu.setTypeface(null, Typeface.BOLD);
                Log.d("TRANG_THAI_CHI_DAO", item.TRANG_THAI_CHI_DAO);
                break;
            // soKyHieu gets TIEU_DE with no size call, so it keeps whatever text size the row was
            // last given.
            case VanBan.TYPE_VB_XyLy_DEN:
                holder.trichyeu.setText(item.NOI_DUNG);
                holder.trichyeu.setTypeface(null, Typeface.BOLD);
                holder.ngayden.setText(item.HAN_XU_LY);
                holder.coQuanBanHanh.setText(item.DON_VI_CHI_DAO);
                holder.coQuanBanHanh.setTextColor(Color.parseColor("#0CF23A"));
                holder.soKyHieuCardView.setCardBackgroundColor(Color.parseColor(listColor[rnd.nextInt(listColor.length)]));
                holder.soKyHieu.setText(item.TIEU_DE);
                break;
        }
        return v;
    }

    class ViewHolder {
        TextView textViewName, textViewTime, textViewStatus, link;
        TextView trichyeu, ngayden, coQuanBanHanh, soKyHieu, nguoiky;
        ImageView image_id, imgCapDoKhan, menuInRVDSVBDen;
        CardView soKyHieuCardView;
        LinearLayout listItem;
    }

    /**
     * listData is cleared before parsing, so a missing jsonTag key or a failing getList leaves it
     * empty. The exception is only logged.
     */
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            listData.clear();
            Log.d("test ", json.toString());
            try {
                JSONObject jsonData = json.getJSONObject(jsonTag);
                // Reads the "Table" value under the jsonTag object and lets VanBan.getList turn it
                // into items of dataType. The items go into listData, which is separate from the
                // list given to the constructor, so the rows on screen do not change here.
                listData.addAll(VanBan.getList(jsonData.get("Table"), dataType));
            } catch (Exception ex) {
                Log.e("PlusOneDummyView", ex.toString());
            }
        }
    };
}
