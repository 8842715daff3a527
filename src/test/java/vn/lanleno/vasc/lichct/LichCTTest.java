/*
 * Tests of the work-schedule screens. Each test logs in, opens a schedule screen from the header
 * tab or Home, and checks today's row of the week list or, for a user with the HTML schedule, the
 * page loaded into the web view. The helper today scans the adapter's Lich items for the one whose
 * date ends with today's date and whose entries pass a check, so a test waits for one specific
 * load rather than any load. The helper choose waits until a spinner offers an entry with the
 * given name, then selects it.
 */
package vn.lanleno.vasc.lichct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vn.lanleno.vasc.AppTest;
import vn.lanleno.vasc.bean.Lich;
import vn.lanleno.vasc.bean.MenuItem;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

public class LichCTTest extends AppTest {
    /**
     * Locale.US keeps the digits ASCII whatever the default locale; Lich dates are matched by
     * their ending against this text.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

    /** Opens the schedule menu from the header tab and picks its row. */
    private static View open(MainActivity main, int row) throws Exception {
        tap(main, R.id.header_btnLich);
        return pick(main, row);
    }

    /** Picks a row of the schedule menu and returns the schedule screen it opens. */
    private static View pick(MainActivity main, int row) throws Exception {
        ((ListView) screen(main).findViewById(R.id.listview)).performItemClick(null, row, row);
        // The wait ends once the screen holds listView_lich, that is once the schedule screen has
        // replaced the menu.
        return waitFor(() -> screen(main).findViewById(R.id.listView_lich) != null ? screen(main) : null);
    }

    /** Waits for the row of today and returns it once its entries satisfy the check. */
    private static Lich today(View screen, java.util.function.Predicate<Lich> check) throws Exception {
        ListView days = screen.findViewById(R.id.listView_lich);
        return waitFor(() -> {
            for (int i = 0; i < days.getAdapter().getCount(); i++) {
                Lich day = (Lich) days.getAdapter().getItem(i);
                // A row for today that fails the check is passed over, so an earlier load of the
                // same day keeps the wait going.
                if (day.getDate().endsWith(TODAY) && check.test(day)) return day;
            }
            return null;
        });
    }

    private static void choose(View screen, int spinner, String name) throws Exception {
        Spinner list = waitFor(() -> {
            Spinner s = screen.findViewById(spinner);
            for (int i = 0; i < s.getCount(); i++) if (name.equals(s.getItemAtPosition(i).toString())) return s;
            return null;
        });
        // The loop does not stop at a match, so if the name appears twice the last one is
        // selected.
        for (int i = 0; i < list.getCount(); i++) if (name.equals(list.getItemAtPosition(i).toString())) list.setSelection(i);
    }

    @Test
    public void theUnitWeekShowsItsDaysAndFollowsTheUnit() throws Exception {
        MainActivity main = login("lanhdao");
        tap(main, R.id.header_btnLich);
        ((ListView) screen(main).findViewById(R.id.listview)).performItemClick(null, 0, 0);
        View screen = shownAtOnce(main);
        // Xem before the years and weeks come does nothing.
        screen.findViewById(R.id.bt_xem_lich).performClick();
        Lich day = today(screen, d -> d.getContentSang().length() > 0);
        assertEquals("08:00 Họp giao ban lãnh đạo Văn phòng", day.getContentSang());
        assertEquals("Phòng họp số 1", day.getAddressSang());
        assertEquals("14:00 Tổng hợp báo cáo tình hình kinh tế - xã hội\n15:30 Kiểm tra công tác văn thư, lưu trữ", day.getContentChieu());
        // The week list holds one row per day, 7 in all.
        assertEquals(7, ((ListView) screen.findViewById(R.id.listView_lich)).getAdapter().getCount());

        Calendar week = Calendar.getInstance();
        // The selected week's ma must equal the current WEEK_OF_YEAR, as the default locale's
        // Calendar counts weeks.
        assertEquals(String.valueOf(week.get(Calendar.WEEK_OF_YEAR)),
                ((vn.lanleno.vasc.bean.Status) ((Spinner) screen.findViewById(R.id.tuan_index)).getSelectedItem()).ma);
        // Moving the same Calendar to the locale's first day of the week gives the start of the
        // range that time_index must begin with, followed by " - ".
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        String start = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(week.getTime());
        assertTrue(((TextView) screen.findViewById(R.id.time_index)).getText().toString().startsWith(start + " - "));

        choose(screen, R.id.donvi_index, "Sở Nội vụ");
        // Choosing another unit reloads the week; the check on 07:30 waits for that unit's
        // entries, not the old unit's.
        assertEquals("07:30 Họp Ban Giám đốc Sở", today(screen, d -> d.getContentSang().startsWith("07:30")).getContentSang());
    }

    @Test
    public void theDepartmentWeekLoadsOnXem() throws Exception {
        MainActivity main = login("chuyenvien");
        ListView home = waitFor(() -> main.findViewById(R.id.listview));
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            if ("Lịch công tác".equals(((MenuItem) home.getAdapter().getItem(i)).title)) home.performItemClick(null, i, i);
        }
        // Menu row 1 loads only when Xem is pressed, after a department is chosen; the wait on the
        // week spinner's selection makes sure a week is set first.
        View screen = pick(main, 1);
        choose(screen, R.id.phong_index, "Phòng Tổng hợp");
        waitFor(() -> ((Spinner) screen.findViewById(R.id.tuan_index)).getSelectedItem());
        screen.findViewById(R.id.bt_xem_lich).performClick();
        Lich day = today(screen, d -> d.getContentChieu().startsWith("14:00"));
        // With no morning entries, the morning text is the empty string.
        assertEquals("", day.getContentSang());
        assertEquals("14:00 Tổng hợp báo cáo tình hình kinh tế - xã hội", day.getContentChieu());
    }

    @Test
    public void thePersonWeekLoadsWhenAPersonIsChosen() throws Exception {
        // Menu row 2 loads the person's week as soon as a person is chosen, with no Xem.
        View screen = open(login("vanthu"), 2);
        choose(screen, R.id.phong_index, "Lãnh đạo Văn phòng");
        choose(screen, R.id.can_bo_index, "Bùi Văn Khoa");
        Lich day = today(screen, d -> d.getContentChieu().length() > 0);
        assertEquals("08:00 Họp giao ban lãnh đạo Văn phòng", day.getContentSang());
        assertEquals("15:30 Kiểm tra công tác văn thư, lưu trữ", day.getContentChieu());
    }

    @Test
    public void aUserWithTheHtmlScheduleSeesItInTheWebView() throws Exception {
        View screen = open(login("chuyenvienso"), 0);
        WebView web = screen.findViewById(R.id.webview);
        // The page is read from Robolectric's shadow of the WebView, which keeps the last data
        // passed to loadDataWithBaseURL; the lambda returns null until a page has been loaded.
        String html = waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The HTML itself is the assertion message, so a failure prints the whole page.
        assertTrue(html, html.startsWith("<table") && html.contains(TODAY + "</td><td>Sáng</td><td>07:30 Họp Ban Giám đốc Sở</td>"));
        assertEquals(View.GONE, screen.findViewById(R.id.listView_lich).getVisibility());
    }
}
