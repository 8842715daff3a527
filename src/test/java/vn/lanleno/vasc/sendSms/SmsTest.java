/*
 * Checks the SMS screens: composing a message, picking departments and groups as recipients, the
 * sent list and its detail, filtering by keyword and dates, and the checks for a missing title,
 * content or recipient. Each test enters through the Gửi tin nhắn row on Home, then a row of the
 * SMS menu; row 0 opens the editor and row 1 the sent list. screenOf waits for a fragment type on
 * top and returns its view. One test blocks AsyncTask's serial executor with a latch, so a tap can
 * happen before the recipient lists load.
 */
package vn.lanleno.vasc.sendSms;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import vn.lanleno.vasc.AppTest;
import vn.lanleno.vasc.bean.ContactSendSms;
import vn.lanleno.vasc.bean.MenuItem;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

public class SmsTest extends AppTest {

    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Yields null until a fragment of the given type is on top, then returns its view.
     */
    private static View screenOf(MainActivity main, Class<?> type) throws Exception {
        return waitFor(() -> type.isInstance(top(main)) ? top(main).getView() : null);
    }

    /** Taps the Home row Gửi tin nhắn, then the row of its menu, and returns the screen it opens. */
    private static View menu(MainActivity main, int row, Class<?> opens) throws Exception {
        ListView home = screen(main).findViewById(R.id.listview);
        // Every row is scanned; a Home list without this row clicks nothing, and the wait for
        // SendSMSFragment gets no result.
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            if ("Gửi tin nhắn".equals(((MenuItem) home.getAdapter().getItem(i)).title)) home.performItemClick(null, i, 0);
        }
        ((ListView) screenOf(main, SendSMSFragment.class).findViewById(R.id.listview_menu_sms)).performItemClick(null, row, 0);
        return screenOf(main, opens);
    }

    /** Writes the message and taps Chọn người nhận. */
    private static void compose(View editor, String title, String content) {
        ((EditText) editor.findViewById(R.id.edTitleMessage)).setText(title);
        ((EditText) editor.findViewById(R.id.edContentMessage)).setText(content);
        // Validation runs on this tap. With a blank title or content, the tests read a toast
        // instead of a new screen.
        editor.findViewById(R.id.btnChooseContact).performClick();
    }

    /** Ticks the row of the recipient list that shows this name. */
    private static void tick(ListView list, String name) throws Exception {
        // Only the child views on screen are scanned, not the adapter, because the click target
        // belongs to a row view.
        View row = waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (name.equals(((TextView) child.findViewById(R.id.item_name)).getText().toString())) return child;
            }
            return null;
        });
        // The tick is made through the row's layoutGroup view, not through the list's item click.
        row.findViewById(R.id.layoutGroup).performClick();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((SmsSentItem) list.getAdapter().getItem(i)).getTIEU_DE());
        return titles;
    }

    /** Picks a day in the date picker the row opens. */
    private static void pick(View sent, int row, int year, int month, int day) throws Exception {
        sent.findViewById(row).performClick();
        DatePickerDialog picker = waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
        // updateDate takes a zero-based month, so 10 means the eleventh month.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aMessageSentToADepartmentAndAGroupShowsInTodaysListWithItsRecipients() throws Exception {
        MainActivity main = login("chuyenvien");
        compose(menu(main, 0, EditorSMSFragment.class), "Họp khẩn", "Mời dự họp khẩn lúc 14 giờ tại phòng họp số 2.");
        ListView contacts = screenOf(main, ContactFragment.class).findViewById(R.id.lvContact);
        // The department list has three rows once it loads.
        waitFor(() -> contacts.getAdapter().getCount() == 3);
        tick(contacts, "Phòng Tổng hợp");
        // The group tab is clicked on each poll. performClick returns true when a listener ran,
        // and the wait ends when the list shows the two groups.
        waitFor(() -> top(main).getView().findViewById(R.id.tvChooseGroup).performClick() && contacts.getAdapter().getCount() == 2);
        tick(contacts, "Tổ tin bài");
        top(main).getView().findViewById(R.id.btnContactSend).performClick();

        ListView sent = screenOf(main, ManagerSmsSentFragment.class).findViewById(R.id.listview_sms_sender);
        // The new message must be the first row of the sent list.
        waitFor(() -> titles(sent).size() > 0 && titles(sent).get(0).equals("Họp khẩn"));
        sent.performItemClick(null, 0, 0);
        TextView receivers = screenOf(main, DetailSMSFragment.class).findViewById(R.id.tvReceive);
        waitFor(() -> receivers.getText().length() > 0);
        // Recipients are joined with ", " in the order they were ticked: the department, then the
        // group.
        assertEquals("Phòng Tổng hợp, Tổ tin bài", receivers.getText().toString());
        assertEquals("Mời dự họp khẩn lúc 14 giờ tại phòng họp số 2.",
                ((TextView) top(main).getView().findViewById(R.id.tvContentMessage)).getText().toString());

        // Quay lại returns to the sent list; Back from the list steps by hand to the SMS menu.
        top(main).getView().findViewById(R.id.tvCancel).performClick();
        // Quay lại returns to the sent list. Back from there lands on the SMS menu, not on the
        // editor.
        settle();
        assertEquals(ManagerSmsSentFragment.class, top(main).getClass());
        main.onBackPressed();
        settle();
        assertEquals(SendSMSFragment.class, top(main).getClass());
    }

    @Test
    public void theSentListFiltersByKeywordAndDates() throws Exception {
        MainActivity main = login("chuyenvien");
        View sent = menu(main, 1, ManagerSmsSentFragment.class);
        ListView list = sent.findViewById(R.id.listview_sms_sender);
        // Setting only a begin date leaves three messages.
        pick(sent, R.id.layoutChooseBegin, 2026, 10, 1);
        waitFor(() -> titles(list).toString().equals("[Họp giao ban tuần, Nhắc nộp báo cáo tháng, Lịch trực cơ quan]"));
        EditText keyword = sent.findViewById(R.id.edSearch);
        keyword.setText("báo cáo");
        // The keyword applies on the search editor action and narrows the list to one row.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(list).toString().equals("[Nhắc nộp báo cáo tháng]"));
        // The keyword is cleared, then an end date a month after the begin date keeps two of the
        // three rows.
        sent.findViewById(R.id.imgDeleteKey).performClick();
        pick(sent, R.id.layoutChooseEnd, 2026, 11, 1);
        waitFor(() -> titles(list).toString().equals("[Nhắc nộp báo cáo tháng, Lịch trực cơ quan]"));
    }

    @Test
    public void aMessageNeedsATitleAContentAndARecipient() throws Exception {
        MainActivity main = login("chuyenvien");
        View editor = menu(main, 0, EditorSMSFragment.class);
        // A title of one space is refused like an empty one, so the check ignores whitespace.
        compose(editor, " ", "Nội dung");
        assertEquals("Tiêu đề tin nhắn không được trống!", ShadowToast.getTextOfLatestToast());
        compose(editor, "Tiêu đề", "");
        assertEquals("Nội dung tin nhắn không được trống!", ShadowToast.getTextOfLatestToast());
        // Group is chosen before the lists load (held back until then): it shows the groups, not the departments.
        CountDownLatch hold = new CountDownLatch(1);
        // A task that blocks on the latch is queued first. Loads queued on the serial executor
        // after it cannot run until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        compose(editor, "Tiêu đề", "Nội dung");
        View contacts = screenOf(main, ContactFragment.class);
        ListView list = contacts.findViewById(R.id.lvContact);
        // The group tab is tapped while the loads are still held.
        contacts.findViewById(R.id.tvChooseGroup).performClick();
        hold.countDown();
        settle();
        // Once released, the list shows the two groups, not the three departments that loaded with
        // them.
        assertEquals(2, list.getAdapter().getCount());
        contacts.findViewById(R.id.tvChooseDipart).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Sending with nothing ticked shows a toast and stays on the contact screen.
        contacts.findViewById(R.id.btnContactSend).performClick();
        assertEquals("Vui lòng chọn người nhận", ShadowToast.getTextOfLatestToast());
        assertEquals(ContactFragment.class, top(main).getClass());
        // The fake server's tinNhan list holds four messages after these refused sends.
        assertEquals(4, server.list("tinNhan").length());
        // getList, given an object with TEN_TINH and 0, returns a list whose first item is exactly
        // ContactSendSms, not a subclass.
        assertEquals(ContactSendSms.class, ContactSendSms.getList(new JSONObject().put("TEN_TINH", "Tỉnh"), 0).get(0).getClass());
    }
}
