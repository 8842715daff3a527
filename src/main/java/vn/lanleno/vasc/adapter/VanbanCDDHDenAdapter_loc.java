/*
 * Binds VanBan items into R.layout.item_them_cddh card rows, and a click on a row opens a
 * ChiTietVBCDDenDetailFragment. The fragment's type comes from the kieu value given to the
 * constructor. Views are looked up once per inflated row and cached in a ViewHolder in the view
 * tag. A display mode, copied from the first bound item, picks in a switch which fields fill the
 * title, date, issuer and number views. A LoadCallBack fills listData from a JSON response keyed
 * by jsonTag.
 */
package vn.lanleno.vasc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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

import vn.lanleno.vasc.cddh.ChiTietVBCDDenDetailFragment;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.vanban.VanBan;

public class VanbanCDDHDenAdapter_loc extends ArrayAdapter {
    Context context;
    int resourceId;
    int type = -1;
    int dataType;
    /**
     * Set at construction and read only in the click handler. The values 0, 1 and 2 become the
     * detail fragment's type; any other value makes clicks do nothing.
     */
    int kieu;

    List listData = new ArrayList();
    String jsonTag = "";

    public VanbanCDDHDenAdapter_loc(Context context, int resource, List objects,int kieu) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
        this.kieu=kieu;
    }

    private String[] listColor = {
            "#8a8a5c", "#00b377", "#808080",
            "#ac7339", "#00aaff", "#00b33c"};

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VanbanCDDHDenAdapter_loc.ViewHolder holder;
        View v = convertView;
        // A new Random is made on every bind and is used only to pick the badge color index.
        Random rnd = new Random();
        if (v == null) {
            holder = new VanbanCDDHDenAdapter_loc.ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_them_cddh, null);
            holder.trichyeu = (TextView) v.findViewById(R.id.trichyeu);
            holder.ngayden = (TextView) v.findViewById(R.id.ngayden);
            holder.soKyHieu = (TextView) v.findViewById(R.id.soKyHieu);
            holder.coQuanBanHanh = (TextView) v.findViewById(R.id.coQuanBanHanh);
            holder.soKyHieuCardView = (CardView) v.findViewById(R.id.soKyHieuCardView);
            v.setTag(holder);
        } else {
            holder = (VanbanCDDHDenAdapter_loc.ViewHolder) v.getTag();
        }
        final VanBan item = (VanBan) getItem(position);
        //link chi tiet
        holder.listItem = (LinearLayout) v.findViewById(R.id.listItem);
        // The listener is set again on every bind, so a recycled row acts on its current position.
        // The item is fetched with getItem only when the click happens.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VanBan vanBan = (VanBan) getItem(position);
                Bundle data = new Bundle();
                Log.d("ma_xu_ly:", String.valueOf(vanBan.MA_XU_LY));
                // The bundle carries MA_XU_LY as a string under "ma_xu_ly"; for example, a value
                // of 42 is stored as "42". In every handled case the bundle becomes the fragment's
                // arguments.
                data.putString("ma_xu_ly", String.valueOf(vanBan.MA_XU_LY));
                ChiTietVBCDDenDetailFragment f = ChiTietVBCDDenDetailFragment.newInstance(vanBan);
                // The three cases differ only in the type written to the fragment. With a kieu of
                // 3, for example, no fragment is added.
                switch (kieu) {
                    case 0:
                        f.type = 0;
                        f.setArguments(data);
                        MainActivity.addFragment(f);
                        break;
                    case 1:
                        f.type = 1;
                        f.setArguments(data);
                        MainActivity.addFragment(f);
                        break;
                    case 2:
                        f.type = 2;
                        f.setArguments(data);
                        MainActivity.addFragment(f);
                        break;
                    default:
                        break;
                }

            }
        });

        // Set from the first bound item and never reset, so all rows use that mode.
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
                // rnd.nextInt(6) gives an index from 0 to 5 into listColor, so the badge color is
                // not tied to the item and may change when the row is rebound.
                holder.soKyHieuCardView.setCardBackgroundColor(Color.parseColor(listColor[rnd.nextInt(listColor.length)]));
                // Shows soHieu up to its first underscore, or a fixed placeholder at 16 sp when
                // that part reads "null". The font size follows the length: up to 5 chars gives
                // 16, 6 to 10 gives 14, and over 10 gives 12. Example: "45/CV_abc" gives "45/CV",
                // which has 5 chars, so the size is 16. A soHieu with no underscore is shown
                // whole.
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
            // The title stays trichYeu. soKyHieu shows TIEU_DE with no size call, so it keeps the
            // text size from the row's last bind.
            case VanBan.TYPE_VB_XyLy_DEN:
                holder.trichyeu.setText(item.trichYeu);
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
        TextView trichyeu, coQuanBanHanh, ngayden, nguoiky, soKyHieu;
        LinearLayout listItem;
        CardView soKyHieuCardView;
        ImageView image_id, imgCapDoKhan, menuInRVDSVBDen;
    }

    /**
     * listData is emptied first, so any parse error leaves it empty. The error is only logged
     * under a fixed tag.
     */
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            listData.clear();
            Log.d("test ", json.toString());
            try {
                JSONObject jsonData = json.getJSONObject(jsonTag);
                // Turns the "Table" value inside the jsonTag object into VanBan items of dataType.
                // These items go into listData, not into the list the rows are drawn from.
                listData.addAll(VanBan.getList(jsonData.get("Table"), dataType));
            } catch (Exception ex) {
                Log.e("MeetingScheduleFragment", ex.toString());
            }
        }
    };
}
