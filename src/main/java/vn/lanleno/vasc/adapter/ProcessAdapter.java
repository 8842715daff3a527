/*
 * Displays ProcessItem entries as rows showing date, sender, receiver, content and the attached
 * document text. Content is the only field rendered as HTML; the others are set as plain strings.
 * Rows are recycled through a ViewHolder stored in the tag.
 */
package vn.lanleno.vasc.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Util;
import vn.lanleno.vasc.vanban.ProcessItem;

public class ProcessAdapter extends ArrayAdapter{


	Context context;
	
    public ProcessAdapter(Context context,List objects){
        super(context,0,objects);
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
    	ViewHolder holder;
    	View view = convertView;
    	if(view==null){
    		holder = new ViewHolder();
    		LayoutInflater inflater = LayoutInflater.from(context);
    		// With no parent given, layout parameters on the row's XML root are dropped.
    		view = inflater.inflate(R.layout.item_process, null);
    		holder.itemDate = (TextView) view.findViewById(R.id.ngay_index);
    		holder.itemSender = (TextView) view.findViewById(R.id.sender_index);
    		holder.itemReciver = (TextView) view.findViewById(R.id.reciver_index);
    		holder.itemContent = (TextView) view.findViewById(R.id.content_index);
    		holder.itemFile = (TextView) view.findViewById(R.id.file_index);
    		view.setTag(holder);
    	}else{
    		holder = (ViewHolder) view.getTag();
    	}
    	
    	ProcessItem item = (ProcessItem) getItem(position);
    	holder.itemDate.setText(item.ngay);
    	holder.itemSender.setText(item.nguoiGui);
    	holder.itemReciver.setText(item.nguoiNhan);
    	// noiDung is first passed through Util.replateToHtml, and Html.fromHtml then parses the
    	// result into styled text, so HTML tags show as formatting rather than as literal
    	// characters.
    	holder.itemContent.setText(Html.fromHtml(Util.replateToHtml(item.noiDung)));
    	holder.itemFile.setText(item.congVan);
    	return view;
    }
    class ViewHolder{
    	TextView itemDate;
    	TextView itemSender;
    	TextView itemReciver;
    	TextView itemContent;
    	TextView itemFile;
    }
}
