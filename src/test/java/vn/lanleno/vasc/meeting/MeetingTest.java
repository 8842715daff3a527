/*
 * Tests of the meeting screens: the user's list of meetings, its search filters, the detail of one
 * meeting with its documents and attendees, and the download of those documents. The helpers open
 * the list from Home by its title and wait until both the meeting list and the room spinner have
 * loaded, since search and detail depend on both. The helper detail then opens today's meeting,
 * row 1 of the list. The helper day computes expected dates from the current day, so the
 * assertions stay in step with data placed around today.
 */
package vn.lanleno.vasc.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import vn.lanleno.vasc.AppTest;
import vn.lanleno.vasc.bean.MenuItem;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

public class MeetingTest extends AppTest {

    private static String day(int offset, String pattern) {
        // Calendar.add carries into the month and year, so an offset of -3 on the 2nd lands in the
        // previous month.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
    }

    /** Opens the meetings from the Home row and waits for the list and the rooms. */
    private static View meetings(MainActivity main) throws Exception {
        tapMeetings(main);
        return loaded(main);
    }

    /** Taps the meetings row of Home; returns Home's list. */
    private static ListView tapMeetings(MainActivity main) throws Exception {
        ListView home = waitFor(() -> main.findViewById(R.id.listview));
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            // Every row with the title is clicked, not only the first; Home's list is returned so
            // a caller can compare it later.
            if ("Quản lý họp".equals(((MenuItem) home.getAdapter().getItem(i)).title)) home.performItemClick(null, i, i);
        }
        return home;
    }

    private static View loaded(MainActivity main) throws Exception {
        return waitFor(() -> {
            View screen = screen(main);
            ListView list = screen.findViewById(R.id.listMeeting);
            Spinner rooms = screen.findViewById(R.id.spnRoomMeeting);
            // The room spinner must hold more than one entry, so at least one entry beyond the
            // first has arrived.
            return list != null && list.getAdapter().getCount() > 0 && rooms.getCount() > 1 ? screen : null;
        });
    }

    /** Selects an entry and waits until the spinner shows it, its listener having run. */
    private static void select(Spinner spinner, int position) throws Exception {
        spinner.setSelection(position);
        // The selected view is cast to TextView and compared with the item's toString, so the wait
        // ends only once the spinner shows that entry.
        waitFor(() -> spinner.getSelectedView() != null && ((TextView) spinner.getSelectedView()).getText().toString()
                .equals(spinner.getItemAtPosition(position).toString()));
    }

    /** The texts of a row of the meeting list: name, date, room, status. */
    private static String row(ListView list, int position) {
        // The row is built through getView with no view to reuse, and its four texts are joined
        // with " | ".
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtName)).getText() + " | " + ((TextView) row.findViewById(R.id.txtDate)).getText()
                + " | " + ((TextView) row.findViewById(R.id.txtRoom)).getText() + " | " + ((TextView) row.findViewById(R.id.txtStatus)).getText();
    }

    /** Opens the meeting list, then the detail of the first meeting of today, and waits for its detail and attendees. */
    private static View detail(MainActivity main) throws Exception {
        ListView list = meetings(main).findViewById(R.id.listMeeting);
        // The click goes to the row view built by getView, not through the ListView; row 1 is
        // today's meeting, as the list order in theListShowsTheUsersMeetingsByDay shows.
        list.getAdapter().getView(1, null, list).performClick();
        return waitFor(() -> {
            View screen = screen(main);
            TextView total = screen.findViewById(R.id.txtMeetingTotal), name = screen.findViewById(R.id.txtNameMeetingIt);
            // Both the attendee total and the meeting name must be non-empty, so the detail and
            // the attendees have both loaded.
            return total != null && total.getText().length() > 0 && name.getText().length() > 0 ? screen : null;
        });
    }

    @Test
    public void theListShowsTheUsersMeetingsByDay() throws Exception {
        MainActivity main = login("chuyenvien");
        View screen = meetings(main);
        ListView list = screen.findViewById(R.id.listMeeting);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Hội nghị tổng kết cải cách hành chính | " + day(-3, "dd/MM/yyyy") + " - 08:30 | Hội trường tầng 3 | Đã họp", row(list, 0));
        assertEquals("Họp giao ban công tác tháng | " + day(0, "dd/MM/yyyy") + " - 08:00 | Phòng họp số 1 | Đang họp", row(list, 1));
        // The three meetings run past, today, future, each with its own status; the future one's
        // date shows no time.
        assertEquals("Họp thẩm định đề án vị trí việc làm | " + day(5, "dd/MM/yyyy") + " | Phòng họp số 2 | Chưa họp", row(list, 2));

        // A tap on the title, which takes no tap itself, stays on this screen: Home's menu lies beneath it.
        View title = waitFor(() -> screen.findViewById(R.id.lblListMeeting).getHeight() > 0 ? screen.findViewById(R.id.lblListMeeting) : null);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // DOWN then UP, 5 px inside the title's top-left corner with the same times, sent from
            // the decor view so the touch passes through the real view tree.
            main.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + 5, at[1] + 5, 0));
        }
        // One second of main-looper time lets any navigation posted by the touch run before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(screen, screen(main));
    }

    @Test
    public void leavingTheListBeforeItsRoomsComeGoesHome() throws Exception {
        MainActivity main = login("chuyenvien");
        ListView home = waitFor(() -> main.findViewById(R.id.listview));
        leftBeforeItLoads(main, () -> tapMeetings(main));
        // The same Home list view must be back on screen, not a rebuilt one.
        assertEquals(home, screen(main).findViewById(R.id.listview));
    }

    @Test
    public void theSearchFiltersTheMeetingsAndMayFindNone() throws Exception {
        login("chuyenvien");
        Intent invitation = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flagAction", "TM");
        // A second MainActivity started with flagAction TM must land straight on the meeting list,
        // as loaded waits for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, invitation).setup().get();
        View screen = loaded(main);
        ListView list = screen.findViewById(R.id.listMeeting);
        ((EditText) screen.findViewById(R.id.edtNameMeeting)).setText("giao ban");
        ((EditText) screen.findViewById(R.id.edtAttachFile)).setText("Báo cáo");
        ((EditText) screen.findViewById(R.id.edtStartDate)).setText(day(-1, "dd-MM-yyyy"));
        ((EditText) screen.findViewById(R.id.edtEndDate)).setText(day(1, "dd-MM-yyyy"));
        select(screen.findViewById(R.id.spnRoomMeeting), 1);
        select(screen.findViewById(R.id.spnStatus), 2);
        screen.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(row(list, 0).startsWith("Họp giao ban công tác tháng |"));

        select(screen.findViewById(R.id.spnStatus), 3);
        screen.findViewById(R.id.btnSearch).performClick();
        // Status 3 matches no meeting, so the wait is for an empty adapter.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void theDetailShowsTheMeetingItsDocumentsAndAttendees() throws Exception {
        View screen = detail(login("chuyenvien"));
        // The total keeps its leading space; 4 is the sum of the statistic's counts, 2 + 1 + 1.
        assertEquals(" 4", ((TextView) screen.findViewById(R.id.txtMeetingTotal)).getText().toString());
        assertEquals("( Tham dự: 2 - Cử người thay: 1 - Vắng mặt: 1 )", ((TextView) screen.findViewById(R.id.txtMeetingStatistic)).getText().toString());
        assertEquals("Họp giao ban công tác tháng", ((TextView) screen.findViewById(R.id.txtNameMeetingIt)).getText().toString());
        assertEquals("Phòng họp số 1", ((TextView) screen.findViewById(R.id.txtAddressMeetingIt)).getText().toString());
        assertEquals("Văn phòng UBND tỉnh", ((TextView) screen.findViewById(R.id.txtMainUnitMeetingIt)).getText().toString());
        assertEquals(day(0, "dd/MM/yyyy") + " 08:00", ((TextView) screen.findViewById(R.id.txtTimeMeetingIt)).getText().toString());
        assertEquals("Trần Thị Bình", ((TextView) screen.findViewById(R.id.txtInviterMeetingIt)).getText().toString());
        assertEquals("y-kien-tong-hop.txt", ((TextView) screen.findViewById(R.id.txtPersonalMeetingIt)).getText().toString());
        assertEquals(2, ((ListView) screen.findViewById(R.id.listDocumentMeeting)).getAdapter().getCount());
        assertEquals("Thông báo họp.txt", ((RelativeDocument) ((ListView) screen.findViewById(R.id.listRelativeDocumentMeeting)).getAdapter().getItem(0)).getName());
        ListView people = screen.findViewById(R.id.listMeetingAttender);
        View second = people.getAdapter().getView(1, null, people);
        // Attendee numbers are one-based: the row at position 1 reads "2.".
        assertEquals("2.Lê Văn Cường", ((TextView) second.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Tài liệu: Ý kiến Phòng Tổng hợp.txt", ((TextView) second.findViewById(R.id.txtDocument)).getText().toString());
    }

    @Test
    public void aMeetingDocumentAndAnAttendeesDocumentDownload() throws Exception {
        MainActivity main = login("chuyenvien");
        View screen = detail(main);
        String[][] files = {{"Chương trình họp.txt", "Chương trình họp giao ban"}, {"Thông báo họp.txt", "Thông báo lịch họp"},
                {"Ý kiến Phòng Tổng hợp.txt", "Ý kiến của Phòng Tổng hợp"}};
        // For each i, lists[i] and rows[i] give the list and row to click, and files[i] gives the
        // file name and the text it must start with; the document is on row 1 of the attendee
        // list.
        int[] lists = {R.id.listDocumentMeeting, R.id.listRelativeDocumentMeeting, R.id.listMeetingAttender};
        int[] rows = {0, 0, 1};
        for (int i = 0; i < files.length; i++) {
            ((ListView) screen.findViewById(lists[i])).performItemClick(null, rows[i], rows[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only its own click.
            Intent view = waitFor(() -> shadowOf(main).getNextStartedActivity());
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The file must be saved under Download in external storage under its shown name.
            File saved = new File(Environment.getExternalStorageDirectory(), "Download/" + files[i][0]);
            assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith(files[i][1]));
        }
    }
}
