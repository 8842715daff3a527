/*
 * Lists TTDH entries as numbered rows showing title, sender, received date, status and type, each
 * behind a fixed label prefix. The sender line is hidden when the name is empty, so the row
 * collapses instead of showing a bare label. Rows are recycled through a ViewHolder in the tag.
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
import vn.lanleno.vasc.ttdh.TTDH;

public class TTDHAdapter extends ArrayAdapter{
	Context context;
	public TTDHAdapter(Context context,List objects){
		super(context,0,objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		View view = convertView;
		if(view==null){
			LayoutInflater inflater = LayoutInflater.from(context);
			// Passing parent with attachToRoot false keeps the XML layout parameters without
			// adding the row to the list itself.
			view= inflater.inflate(R.layout.item_ttdh, parent,false);
			holder = new ViewHolder();
			
			holder.textNguoiGui = (TextView) view.findViewById(R.id.ttdh_receive_nguoigui);
			holder.textTieuDe = (TextView) view.findViewById(R.id.ttdh_receive_tieude);
			holder.textNgayNhan = (TextView) view.findViewById(R.id.ttdh_receive_ngaynhan);
			holder.textLoaiThongTin = (TextView) view.findViewById(R.id.ttdh_receive_loai);
			holder.textTrangThai = (TextView) view.findViewById(R.id.ttdh_receive_trangthai);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		TTDH item = (TTDH) getItem(position);
		// Numbering is 1-based, so position 4 shows "5 - " before the title.
		holder.textTieuDe.setText((position+1)+" - "+item.getTieuDe());
		// getHoTen must not return null, since length() is called on its result.
		if( item.getHoTen().length()>0){
			holder.textNguoiGui.setText("Người gửi : "+item.getHoTen());
			// A recycled row may have had the sender hidden
			holder.textNguoiGui.setVisibility(View.VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so the hidden line takes up no space in the row.
			holder.textNguoiGui.setVisibility(View.GONE);
		}
		holder.textNgayNhan.setText("Ngày nhận : "+item.getNgayGui());
		holder.textTrangThai.setText("Trạng thái: "+item.getTenTrangThai());
		holder.textLoaiThongTin.setText("Loại : "+item.getTenDieuHanh());
		return view;
	}
	class ViewHolder{
		TextView textNguoiGui;
		TextView textTieuDe;
		TextView textNgayNhan;
		TextView textLoaiThongTin;
		TextView textTrangThai;
	}

}
