/*
 * Binds Lich entries to rows that show a date plus paired morning and afternoon values for
 * content, address and component. Each of the six paired fields falls back to a fixed placeholder
 * text when its string is empty, so a blank half-day still shows something. Rows are reused
 * through a ViewHolder stored in the view tag.
 */
package vn.lanleno.vasc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.bean.Lich;
import vn.lanleno.vasc.qlvbdh.R;

public class LichAdapter extends ArrayAdapter{

	int resource;
	/**
	 * This shared field is reassigned on every getView call, so it refers only to the row being
	 * bound during that call.
	 */
	ViewHolder holder;
	Context context;
	
    public LichAdapter(Context context,int mresource,List objects){
        super(context,mresource,objects);
        resource = mresource;
        this.context = context;
    }
    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent){
    	View view = convertView;
    	if(view==null){
    		holder = new ViewHolder();
    		LayoutInflater inflater = LayoutInflater.from(context);
    		// The row is inflated with no parent, so layout parameters on the row's XML root are
    		// not applied; the SuppressLint annotation above silences lint for this call.
    		view = inflater.inflate(R.layout.item_lich_cong_tac, null);
    		
    		holder.textViewDate = (TextView) view.findViewById(R.id.date_lich_index);
    		
    		holder.textViewContent1 = (TextView) view.findViewById(R.id.content_text);
    		holder.textViewContent2 = (TextView) view.findViewById(R.id.content_chieu_text);
    		
    		holder.textViewAddress1  = (TextView) view.findViewById(R.id.address_text);
    		holder.textViewAddress2  = (TextView) view.findViewById(R.id.address_chieu_text);
    		
    		holder.textViewComponent1 = (TextView) view.findViewById(R.id.component_text);
    		holder.textViewComponent2 = (TextView) view.findViewById(R.id.component_chieu_text);
    		
    		view.setTag(holder);
    	}else{
    		holder = (ViewHolder) view.getTag();
    	}
    	Lich item = (Lich) getItem(position);
 
    	holder.textViewDate.setText(item.getDate());
    	// Every getter here must return a non-null string because length() is called on it. A
    	// zero-length value shows the placeholder instead.
    	if(item.getContentSang().length()>0){
    		holder.textViewContent1.setText(item.getContentSang());
    	}else{
    		// The empty case sets text explicitly, so a recycled row never keeps text from the
    		// item it showed before.
    		holder.textViewContent1.setText("{Rỗng}");
    	}
    	
    	if(item.getContentChieu().length()>0){
    		holder.textViewContent2.setText(item.getContentChieu());
    	}else{
    		holder.textViewContent2.setText("{Rỗng}");
    	}
    	
    	if(item.getAddressSang().length()>0){
    		holder.textViewAddress1.setText(item.getAddressSang());
    	}else{
    		holder.textViewAddress1.setText("{Rỗng}");
    	}
    	
    	if(item.getAddressChieu().length()>0){
    		holder.textViewAddress2.setText(item.getAddressChieu());
    	}else{
    		holder.textViewAddress2.setText("{Rỗng}");
    	}
    	
    	if(item.getComponentSang().length()>0){
    		holder.textViewComponent1.setText(item.getComponentSang());
    	}else{
    		holder.textViewComponent1.setText("{Rỗng}");
    	}
    	
    	if(item.getComponentChieu().length()>0){
    		holder.textViewComponent2.setText(item.getComponentChieu());
    	}else{
    		holder.textViewComponent2.setText("{Rỗng}");
    	}
    	
    	return view;
    }
    private class ViewHolder{
    	public TextView textViewDate;
    	public TextView textViewContent1;
    	public TextView textViewContent2;
    	
    	public TextView textViewAddress1;
    	public TextView textViewAddress2;
    	
    	public TextView textViewComponent1;
    	public TextView textViewComponent2;
    }
}
