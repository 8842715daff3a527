/*
 * Shows a meeting schedule list with a search form. On each resume it fetches the user's full
 * meeting list and the meeting-room list over HTTP, and the Search button fetches a filtered list.
 * Form values are copied into public static strings when Search is clicked, and the background
 * task then reads them to fill placeholders in a URL template, so the click handler must run
 * before the task. Every server response is a JSON object whose "Sections" value is itself JSON
 * text, parsed level by level down to a "Table" holding either an array of rows or a single row.
 * Parsed rows go into one shared adapter that both list loads clear and refill.
 */
package vn.lanleno.vasc.meeting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

/**
 * The progress field used by the search task is not declared in this class, so it comes from
 * BaseFragment.
 */
public class MeetingSheduleListFragment extends BaseFragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change or a process restart.
     */
    public MeetingSheduleListFragment() {
    }

    private ListView lvMeetingSchedule;

    private MeetingScheduleAdapter adapter;

    /**
     * Backing list handed to MeetingScheduleAdapter in onCreateView; the tasks change it only
     * through adapter.add and adapter.clear.
     */
    List<MeetingSchedule> listMeetingSchedule = new ArrayList<MeetingSchedule>();

    TextView labelList;
    TextView labelSearch;
    private Button btnSearchMeeting;
    private Button btnResetMeeting;

    /**
     * These are static, so every instance of the fragment shares them and they outlive it;
     * onCreateView refreshes them from the User singleton.
     */
    public static String DOMAIN = "";
    public static String USER_ID = "";

    private Spinner spnRoomMeeting;
    private Spinner spnStatus;
    EditText edtStartDate;
    EditText edtEndDate;
    private EditText edtAttachFile;
    private EditText edtNameMeeting;

    /**
     * Search criteria written by the Search click handler and read by SEARCHAsyncTask; an empty
     * string means the field was left blank, and STATUS_ID holds the status filter as text, "-1"
     * for all.
     */
    public static String TITLE = "";
    public static String START_TIME = "";
    public static String END_TIME = "";
    public static String MEETING_ROOM_ID = "";
    public static String FILE_NAME = "";
    public static String STATUS_ID = "";

    /**
     * listRoom and listRoomName are kept index-aligned, both starting with the "Tất cả" entry, so
     * a spinner position picks the matching room object.
     */
    ArrayList<MeetingRoom> listRoom = new ArrayList<MeetingRoom>();
    ArrayList<String> listRoomName = new ArrayList<String>();
    ArrayList<String> lstStatus = new ArrayList<String>();
    /**
     * Room chosen in the room spinner; it starts with id "0", the same id as the "Tất cả" entry,
     * so a search run before the room list has loaded still sends room "0".
     */
    MeetingRoom selected = new MeetingRoom();

    /**
     * Last request URL built, overwritten by whichever list task ran most recently.
     */
    public static String URL = "";
    public static String URL_TMP = "";
    public static String URL_ROOM = "";

    String[] statusArr;
    /**
     * Status filter: -1 for all, otherwise the zero-based index of the chosen status counted after
     * the first spinner entry.
     */
    int status = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_meeting_schedule_list,
                container, false);
        // Refreshed each time the view is created, so URLs built later use the User singleton's
        // current values.
        USER_ID = User.getInstance().ID;
        DOMAIN = User.getInstance().domain;
        adapter = new MeetingScheduleAdapter(getActivity(), listMeetingSchedule);

        selected.setId("0");
        selected.setName("");

        bodyProcess(view);

        return view;
    }

    private void bodyProcess(View view) {

        labelList = (TextView) view.findViewById(R.id.lblListMeeting);
        labelList.setText(getResources().getString(R.string.lblMeeting) + " > " + getResources().getString(R.string.lblMeetingSchedule));

        labelSearch = (TextView) view.findViewById(R.id.lblSearchMeeting);
        labelSearch.setText(getResources().getString(R.string.lblMeeting) + " > " + getResources().getString(R.string.lblSearchMeeting));

        // Status spinner entries come from the spnStatus string array; the listener below treats
        // entry 0 as "all".
        statusArr = getResources().getStringArray(R.array.spnStatus);
        for (int i = 0; i < statusArr.length; i++) {
            lstStatus.add(statusArr[i]);
        }

        spnStatus = (Spinner) view.findViewById(R.id.spnStatus);
        ArrayAdapter adapterStatus = new ArrayAdapter(getActivity(),
                R.layout.spinner_item, lstStatus);
        adapterStatus
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnStatus.setAdapter(adapterStatus);
        spnStatus
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Position 0 maps to -1 (no filter) and any other position n maps to n-1;
                        // for example, position 3 sends status 2.
                        if (position == 0) {
                            status = -1;
                        } else {
                            status = position - 1;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        status = -1;
                    }
                });

        spnRoomMeeting = (Spinner) view.findViewById(R.id.spnRoomMeeting);

        // Placeholder room list holding only the "Tất cả" entry; ROOMAsyncTask replaces it, and
        // the room spinner has no adapter until that task finishes.
        listRoom = new ArrayList<MeetingRoom>();
        MeetingRoom info = new MeetingRoom();
        info.setId("0");
        info.setName("Tất cả");
        listRoom.add(info);

        edtAttachFile = (EditText) view.findViewById(R.id.edtAttachFile);
        edtNameMeeting = (EditText) view.findViewById(R.id.edtNameMeeting);
        lvMeetingSchedule = (ListView) view.findViewById(R.id.listMeeting);
        lvMeetingSchedule.setAdapter(adapter);

        edtStartDate = (EditText) view.findViewById(R.id.edtStartDate);
        // TYPE_NULL keeps the soft keyboard from opening for the date fields.
        edtStartDate.setInputType(InputType.TYPE_NULL);

        edtEndDate = (EditText) view.findViewById(R.id.edtEndDate);
        edtEndDate.setInputType(InputType.TYPE_NULL);

        addListenerOnButton(view);
    }

    public void addListenerOnButton(View view) {

        btnSearchMeeting = (Button) view.findViewById(R.id.btnSearch);
        btnSearchMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room id comes from the copy kept by the room spinner's listener, not from
                // the spinner itself; it stays "0" until a room is chosen.
                MEETING_ROOM_ID = selected.getId();
                STATUS_ID = ""+status;

                // Each criterion is reset to "" first, so a field cleared since the last search no
                // longer filters.
                TITLE = "";
                if ((edtNameMeeting.getText() != null)
                        && (!edtNameMeeting.getText().toString().equals(""))) {
                    TITLE = edtNameMeeting.getText().toString();
                }
                FILE_NAME = "";
                if ((edtAttachFile.getText() != null)
                        && !edtAttachFile.getText().toString().equals("")) {
                    FILE_NAME = edtAttachFile.getText().toString();
                }
                START_TIME = "";
                if ((edtStartDate.getText() != null)
                        && (!edtStartDate.getText().toString().equals(""))) {
                    START_TIME = edtStartDate.getText().toString();
                }
                END_TIME = "";
                if ((edtEndDate.getText() != null)
                        && (!edtEndDate.getText().toString().equals(""))) {
                    END_TIME = edtEndDate.getText().toString();
                }
                // The task reads the static fields just set, so they must be filled before
                // execute; every click starts a new task.
                new SEARCHAsyncTask().execute();
            }
        });

        btnResetMeeting = (Button) view.findViewById(R.id.btnReset);
        btnResetMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtAttachFile.setText("");
                edtNameMeeting.setText("");
                // If the selection changes, the spinner listeners fire and set status back to -1
                // and the selected room back to id "0"; no search is run, and the static criteria
                // keep their old values until the next Search.
                spnRoomMeeting.setSelection(0);
                spnStatus.setSelection(0);
                edtStartDate.setText("");
                edtEndDate.setText("");
            }
        });

    }

    @Override
    public void onResume() {

        // Both tasks run on every resume, so returning to the fragment reloads the unfiltered list
        // and replaces any search results.
        new JSONAsyncTask().execute();
        new ROOMAsyncTask().execute();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Spinner adapter that draws both the closed spinner and its drop-down rows with the platform
     * simple_spinner_item layout at 14sp text.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {

        ArrayList<String> items;
        Context context;

        public SpinnerAdapter(Context context, int textViewResourceId,
                              ArrayList<String> objects) {
            super(context, textViewResourceId, objects);

            this.items = objects;
            this.context = context;
        }

        /**
         * Reuses convertView when one is given and fills the same text1 view as getView, so
         * drop-down rows look like the closed spinner.
         */
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            }

            TextView tv = (TextView) convertView
                    .findViewById(android.R.id.text1);
            tv.setText(items.get(position));
            tv.setTextSize(14);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            }

            TextView tv = (TextView) convertView
                    .findViewById(android.R.id.text1);
            tv.setText(items.get(position));
            tv.setTextSize(14);
            return convertView;
        }
    }

    /*
     * Loads the user's meeting schedule list from the server
     */

    class JSONAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Any network or URL error is swallowed and leaves an empty string; onPostExecute then
         * fails to parse it and shows an empty list.
         */
        @Override
        protected String doInBackground(String... urls) {
            String requestResult = "";
            try {

                // Only the {UID} and {DOMAIN} placeholders are filled, and their values are
                // inserted without URL encoding.
                URL = Constant.LIST_MEETING.replace("{UID}", USER_ID).replace(
                        "{DOMAIN}", DOMAIN);

                requestResult = Util.httpGet(URL);

            } catch (Exception e) {

            }
            return requestResult;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // The list is cleared before parsing, so a failed parse leaves an empty list
                // rather than old rows.
                adapter.clear();
                // The response nests JSON as text: Sections holds a string that is parsed again to
                // reach LIST_LICH_HOP and then Table; optString returns "" for a missing key,
                // which makes the next parse throw into the outer catch.
                String Sections = new JSONObject(result).optString("Sections");
                String strDM = new JSONObject(Sections)
                        .optString("LIST_LICH_HOP");
                String strTable = new JSONObject(strDM).optString("Table");

                try {
                    // Table is usually an array of rows; when it is a single object the array
                    // constructor throws and the catch below parses it as one row. If a row fails
                    // partway through an array, the rows already added stay and the fallback parse
                    // throws into the outer catch.
                    JSONArray jArray = new JSONArray(strTable);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jElement = jArray.getJSONObject(i);
                        MeetingSchedule item = new MeetingSchedule();

                        item.setId(jElement.optInt("MA_CUOC_HOP"));
                        item.setName(jElement.optString("TEN_CUOC_HOP"));
                        item.setDate(jElement.optString("NGAY_BAT_DAU"));
                        item.setStartTime(jElement.optString("GIO_BAT_DAU"));
                        item.setRoom(jElement.optString("TEN_PHONG_HOP"));
                        item.setStatusMeeting(jElement.optInt("TT_CH"));
                        // optString gives "" for a missing key, so only the exact text "true"
                        // marks a file; optInt above gives 0 for a missing or non-numeric value.
                        if (jElement.optString("HAVE_FILE").compareTo("true") == 0) {
                            item.setHaveFile(true);
                        } else {
                            item.setHaveFile(false);
                        }
                        item.setStatus(jElement.optString("TRANG_THAI"));

                        adapter.add(item);
                    }
                } catch (Exception e) {
                    JSONObject jElement = new JSONObject(strTable);
                    MeetingSchedule item = new MeetingSchedule();

                    item.setId(jElement.optInt("MA_CUOC_HOP"));
                    item.setName(jElement.optString("TEN_CUOC_HOP"));
                    item.setDate(jElement.optString("NGAY_BAT_DAU"));
                    item.setStartTime(jElement.optString("GIO_BAT_DAU"));
                    item.setRoom(jElement.optString("TEN_PHONG_HOP"));
                    item.setStatusMeeting(jElement.optInt("TT_CH"));
                    if (jElement.optString("HAVE_FILE").compareTo("true") == 0) {
                        item.setHaveFile(true);
                    } else {
                        item.setHaveFile(false);
                    }
                    item.setStatus(jElement.optString("TRANG_THAI"));

                    adapter.add(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a parse error, so the list view shows the cleared or partly filled
            // data.
            adapter.notifyDataSetChanged();
        }

    }

    /*
     * Searches meetings by the entered criteria
     */

    class SEARCHAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            // The dialog opened here is dismissed at the end of onPostExecute, after parse errors
            // have been caught, so it also closes when the request fails.
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... urls) {
            String requestResult = "";
            try {
                // Only TITLE and FILE_NAME are URL-encoded as UTF-8; for example, the title "Họp
                // giao ban" becomes "H%E1%BB%8Dp+giao+ban". The dates, room id, status and domain
                // are inserted as they are.
                URL = Constant.SEARCH_MEETING.replace("{USER_ID}", USER_ID)
                        .replace("{TITLE}",
                                URLEncoder.encode(TITLE, "UTF-8"))
                        .replace("{START_TIME}", START_TIME)
                        .replace("{END_TIME}", END_TIME)
                        .replace("{MEETING_ROOM_ID}", MEETING_ROOM_ID)
                        .replace(
                                "{FILE_NAME}",
                                URLEncoder.encode(FILE_NAME, "UTF-8"))
                        .replace("{STATUS_ID}", STATUS_ID)
                        .replace("{DOMAIN}", DOMAIN);

                // Writes the built request URL to logcat under the "devuser" tag.
                Log.i("devuser", URL);

                requestResult = Util.httpGet(URL);

            } catch (Exception e) {

            }
            return requestResult;
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // Parses the response the same way as JSONAsyncTask, except that search rows do
                // not read TT_CH, so setStatusMeeting is not called for them.
                adapter.clear();
                String Sections = new JSONObject(result).optString("Sections");
                String strDM = new JSONObject(Sections)
                        .optString("LIST_LICH_HOP");
                String strTable = new JSONObject(strDM).optString("Table");

                try {
                    JSONArray jArray = new JSONArray(strTable);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jElement = jArray.getJSONObject(i);
                        MeetingSchedule item = new MeetingSchedule();

                        item.setId(jElement.optInt("MA_CUOC_HOP"));
                        item.setName(jElement.optString("TEN_CUOC_HOP"));
                        item.setDate(jElement.optString("NGAY_BAT_DAU"));
                        item.setStartTime(jElement.optString("GIO_BAT_DAU"));
                        item.setRoom(jElement.optString("TEN_PHONG_HOP"));
                        if (jElement.optString("HAVE_FILE").compareTo("true") == 0) {
                            item.setHaveFile(true);
                        } else {
                            item.setHaveFile(false);
                        }
                        item.setStatus(jElement.optString("TRANG_THAI"));

                        adapter.add(item);
                    }
                } catch (Exception e) {
                    JSONObject jElement = new JSONObject(strTable);
                    MeetingSchedule item = new MeetingSchedule();

                    item.setId(jElement.optInt("MA_CUOC_HOP"));
                    item.setName(jElement.optString("TEN_CUOC_HOP"));
                    item.setDate(jElement.optString("NGAY_BAT_DAU"));
                    item.setStartTime(jElement.optString("GIO_BAT_DAU"));
                    item.setRoom(jElement.optString("TEN_PHONG_HOP"));
                    if (jElement.optString("HAVE_FILE").compareTo("true") == 0) {
                        item.setHaveFile(true);
                    } else {
                        item.setHaveFile(false);
                    }
                    item.setStatus(jElement.optString("TRANG_THAI"));

                    adapter.add(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            progress.dismiss();
        }

    }

    /*
     * Loads the meeting rooms into the room spinner
     */

    private class ROOMAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String requestResult = "";
            try {

                URL_ROOM = Constant.MEETING_ROOM.replace("{DOMAIN}", DOMAIN);

                requestResult = Util.httpGet(URL_ROOM);

            } catch (Exception e) {

            }
            return requestResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // Stops if the fragment is detached, because the adapter built below needs
            // getActivity(), which is null once the fragment is detached.
            if (!isAdded()) return;
            listRoom.clear();
            listRoomName.clear();

            try {
                // New list objects replace the cleared ones, and the "Tất cả" entry is added to
                // both before parsing, so the spinner still offers that one entry if parsing
                // fails.
                listRoom = new ArrayList<MeetingRoom>();
                listRoomName = new ArrayList<String>();
                MeetingRoom info = new MeetingRoom();
                info.setId("0");
                info.setName("Tất cả");
                listRoom.add(info);
                listRoomName.add("Tất cả");


                String Sections = new JSONObject(result).optString("Sections");
                String strDM = new JSONObject(Sections)
                        .optString("LIST_PHONG_HOP");
                String strTable = new JSONObject(strDM).optString("Table");

                // Table must be an array here; if it is not, the exception is swallowed and only
                // the rows added so far remain.
                JSONArray jArray = new JSONArray(strTable);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jElement = jArray.getJSONObject(i);
                    MeetingRoom tmp = new MeetingRoom();

                    tmp.setId(jElement.optString("MA_PHONG_HOP"));
                    tmp.setName(jElement.optString("TEN_PHONG_HOP"));
                    listRoomName.add(jElement.optString("TEN_PHONG_HOP"));
                    listRoom.add(tmp);
                }

            } catch (Exception e) {

            }
            // A new adapter and listener are attached each time the task finishes, so the spinner
            // always reflects the latest response.
            final SpinnerAdapter adapterRoom = new SpinnerAdapter(
                    getActivity(), android.R.layout.simple_spinner_item,
                    listRoomName);
            adapterRoom
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnRoomMeeting.setAdapter(adapterRoom);

            spnRoomMeeting
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View selectedView, int position, long id) {

                            // The position indexes listRoom directly, which relies on listRoom and
                            // listRoomName sharing an order; for example, position 0 copies id "0"
                            // from the "Tất cả" entry. The fields are copied into the existing
                            // selected object, so the Search handler sees the change.
                            selected.setId(listRoom.get(position).getId());

                            selected.setName(listRoom.get(position).getName());

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });

        }

    }

}
