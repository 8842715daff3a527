/*
 * Feeds a list view with scheduled meetings, using a list shared with the caller and drawing each
 * row from the meeting_scheduled_item layout. getView reuses recycled rows through a ViewHolder
 * stored as the row's tag. It fills in the name, date text, room and status, and attaches a click
 * listener. A click puts the meeting's id in a Bundle under "id", gives it to a new
 * MeetingScheduleFragment, and passes that fragment to MainActivity.addFragment. add and clear
 * change the list in place without notifying the view, so callers call notifyDataSetChanged
 * afterwards.
 */
package vn.lanleno.vasc.meeting;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

/**
 * Lớp hiển thị danh sách cuộc họp đã được lên lịch
 */
public class MeetingScheduleAdapter extends BaseAdapter{
    Context context;
    /**
     * Held by reference rather than copied, so changes the caller makes to its own list appear
     * here after the next refresh.
     */
    public List<MeetingSchedule> listMeetingSchedule;
    LayoutInflater vi;

    public MeetingScheduleAdapter(Context context, List<MeetingSchedule> objects) {
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listMeetingSchedule = objects;
    }

    @Override
    public int getCount() {
        return listMeetingSchedule.size();
    }

    @Override
    public long getItemId(int position) {
        // The meeting's int id is widened to long, so a row's id matches the id that a click sends
        // to MeetingScheduleFragment.
        return Long.valueOf(getItem(position).getId());
    }

    @Override
    public MeetingSchedule getItem(int position) {
        return listMeetingSchedule.get(position);
    }

    public void add(MeetingSchedule object) {
        listMeetingSchedule.add(object);
    }

    public void clear() {
        listMeetingSchedule.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        getItem(position);
        View v = convertView;
        final ViewHolder holder;
        if (v == null) {
            // A row is inflated only when no recycled row is offered, and then with a null parent.
            // The holder caches the four TextView lookups so reused rows skip findViewById.
            v = vi.inflate(R.layout.meeting_scheduled_item, null);

            holder = new ViewHolder();
            holder.txtName = (TextView) v.findViewById(R.id.txtName);
            holder.txtDate = (TextView) v.findViewById(R.id.txtDate);
            holder.txtRoom = (TextView) v.findViewById(R.id.txtRoom);
            holder.txtStatus = (TextView) v.findViewById(R.id.txtStatus);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.txtName.setText(listMeetingSchedule.get(position).getName());
        String dateTime ;
        // A non-empty start time gives "date - time". When the start time is empty, the date
        // string is cut at its first space, so a date stored as "d t" shows as "d".
        if ( listMeetingSchedule.get(position).getStartTime().length() > 0){
            String date = listMeetingSchedule.get(position).getDate();
            String time = listMeetingSchedule.get(position).getStartTime();
            dateTime = date + " - " + time;
        }
        else {
            // No start time: show only the date part
            dateTime = listMeetingSchedule.get(position).getDate().split(" ")[0];
        }

        holder.txtDate.setText(dateTime);
        holder.txtRoom.setText(listMeetingSchedule.get(position).getRoom());
        holder.txtStatus.setText(listMeetingSchedule.get(position).getStatus());

        // A new listener is set on every bind, so a recycled row opens the meeting at its current
        // position, not the one it was first built for.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("dev_user","onclick : " + position + ":" + listMeetingSchedule.get(position).getId() + ", " + listMeetingSchedule.get(position).getName());
                int Id = listMeetingSchedule.get(position).getId();
                Bundle data = new Bundle();
                data.putInt("id", Id);
                MeetingScheduleFragment meetingScheduleFragment = new MeetingScheduleFragment();
                meetingScheduleFragment.setArguments(data);

                MainActivity.addFragment(meetingScheduleFragment);
            }
        });
        return v;
    }

    /**
     * Lớp ViewHolder
     */
    private class ViewHolder {
        TextView txtName;
        TextView txtDate;
        TextView txtRoom;
        TextView txtStatus;
    }
}
