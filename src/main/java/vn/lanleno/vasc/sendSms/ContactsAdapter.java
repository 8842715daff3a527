/*
 * List adapter that shows contact rows with a selection mark and lets a tap on a row toggle that
 * item's selection. It keeps its own copy of the list given to setList, but the items are the
 * caller's objects, so toggles made here are visible in the caller's lists. After each toggle, the
 * listener passed to the constructor, if any, is told the new state.
 */
package vn.lanleno.vasc.sendSms;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.bean.ContactSendSms;
import vn.lanleno.vasc.qlvbdh.R;

public class ContactsAdapter extends BaseAdapter {

    ListenerSelectContact listenerSelectContact;
    private List<ContactSendSms> contactSendSmses = new ArrayList<>();
    private Activity mActivity;

    public ContactsAdapter(Activity activity, ListenerSelectContact listenerSelectContact){
        this.mActivity = activity;
        this.listenerSelectContact=listenerSelectContact;
    }

    /**
     * Copies the entries rather than keeping the caller's list, so adding to or clearing the
     * caller's list needs another setList before the change shows.
     */
    public void setList(List<ContactSendSms> contacts) {
        this.contactSendSmses.clear();
        this.contactSendSmses.addAll(contacts);
        notifyDataSetChanged();
    }

    /**
     * Removes the item only from the adapter's copy; the caller's list keeps it.
     */
    public void removeItem(int position) {
        contactSendSmses.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contactSendSmses.size();
    }

    @Override
    public ContactSendSms getItem(int i) {
        return contactSendSmses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs are not stable across setList or removeItem.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // All three view types inflate the same layout. A recycled view is only reused for a
        // position with the same remainder modulo 3.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 3;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_contact, null);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ContactSendSms data = getItem(i);
        holder.setData(data);
        return convertView;
    }

    class ViewHolder {
        public RelativeLayout layoutGroup;
        public TextView item_name;
        public ImageView imgSelect;

        public ViewHolder(View parentView) {
            layoutGroup = (RelativeLayout) parentView.findViewById(R.id.layoutGroup);
            item_name = (TextView) parentView.findViewById(R.id.item_name);
            imgSelect = (ImageView)parentView.findViewById(R.id.imgSelect);
            parentView.setTag(this);
        }

        /**
         * Rebinds the click listener on every bind because a recycled view may now show another
         * item. The listener captures this item, so a tap toggles the right one.
         */
        public void setData(final ContactSendSms item) {
            item_name.setText(item.name);
            if(item.isSelect()){
                imgSelect.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_contact_select));
            }else{
                imgSelect.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_contact_unselect));
            }

            layoutGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(item.isSelect()){
                        item.setSelect(false);
                        imgSelect.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_contact_unselect));
                    }else{
                        item.setSelect(true);
                        imgSelect.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_contact_select));
                    }
                    if(listenerSelectContact!=null){
                        listenerSelectContact.Select(item.isSelect());
                    }
                }
            });
        }
    }
}
