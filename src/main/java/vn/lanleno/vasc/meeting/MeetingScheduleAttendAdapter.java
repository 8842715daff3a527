/*
 * Feeds a list view with the attendees of a meeting, using a list shared with the caller and
 * drawing each row from the meeting_schedule_attender_item layout. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag. It fills four TextViews: a numbered name, then
 * document, role and status, each with a label. add and clear edit the caller's list directly and
 * leave redrawing to a later notifyDataSetChanged call. These rows have no click handling.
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

public class MeetingScheduleAttendAdapter extends BaseAdapter{
    Context context;
    List<MeetingScheduleAttend> listMeetingScheduleAttend;
    LayoutInflater vi;
    public MeetingScheduleAttendAdapter(Context context, List<MeetingScheduleAttend> objects) {
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listMeetingScheduleAttend = objects;
    }

    @Override
    public int getCount() {
        return listMeetingScheduleAttend.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the attendee's id widened to long, not the row's position.
        return Long.valueOf(getItem(position).getId());
    }

    @Override
    public MeetingScheduleAttend getItem(int position) {
        return listMeetingScheduleAttend.get(position);
    }

    public void add(MeetingScheduleAttend object) {
        listMeetingScheduleAttend.add(object);
    }

    public void clear() {
        listMeetingScheduleAttend.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        getItem(position);
        View v = convertView;
        final ViewHolder holder;
        if (v == null) {
            // A row is inflated only when no recycled view is passed in; later binds reuse the
            // holder's cached views.
            v = vi.inflate(R.layout.meeting_schedule_attender_item, null);

            holder = new ViewHolder();
            holder.txtName = (TextView) v.findViewById(R.id.txtName);
            holder.txtRole = (TextView) v.findViewById(R.id.txtRole);
            holder.txtDocument = (TextView) v.findViewById(R.id.txtDocument);
            holder.txtStatus = (TextView) v.findViewById(R.id.txtStatus);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Numbering starts at one: position 0 shows as "1.Name", with no space after the dot.
        holder.txtName.setText( String.valueOf(position + 1) + "." + listMeetingScheduleAttend.get(position).getName());
        // Each field gets its Vietnamese label in front; the status label is followed by two
        // spaces.
        holder.txtDocument.setText("Tài liệu: " + listMeetingScheduleAttend.get(position).getDocument());
        holder.txtRole.setText("Vai trò: " + listMeetingScheduleAttend.get(position).getRole());
        holder.txtStatus.setText("Trạng thái:  " + listMeetingScheduleAttend.get(position).getStatus());
        return v;
    }

    private class ViewHolder {
        TextView txtName;
        TextView txtRole;
        TextView txtDocument;
        TextView txtStatus;
    }
}
