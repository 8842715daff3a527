/*
 * Drives the work (Công việc) screens end to end under Robolectric: the list reached from Home,
 * the search form, the detail with its attachment and processors, the categories menu and the
 * assign screen. The private helpers build on one another: open reaches the filled list from Home,
 * detail calls open and clicks a row, and assignScreen calls detail and loads a department's
 * staff. Each helper waits for the view it needs before the next step touches it. The expected
 * titles, dates, counters and names are those each signed-in account sees, so the assertions hold
 * only for that account.
 */
package vn.lanleno.vasc.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.lanleno.vasc.ttdh.TTDHTest.rows;
import static vn.lanleno.vasc.ttdh.TTDHTest.saved;
import static vn.lanleno.vasc.ttdh.TTDHTest.text;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import vn.lanleno.vasc.AppTest;
import vn.lanleno.vasc.bean.MenuItem;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

public class WorkTest extends AppTest {

    /** Opens Công việc from its Home row; returns the filled list. */
    private static ListView open(MainActivity main) throws Exception {
        ListView home = waitFor(() -> main.findViewById(R.id.listview));
        // Finds the row by title rather than position. The loop has no break, so every row with
        // that title is clicked.
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            if (((MenuItem) home.getAdapter().getItem(i)).title.equals("Công việc")) home.performItemClick(null, i, i);
        }
        ListView list = waitFor(() -> (ListView) screen(main).findViewById(R.id.listWork));
        // Callers get the list only once it has rows. For an account with no work, this wait is
        // never satisfied.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static void showsTitles(ListView list, String... titles) throws Exception {
        // Compares the whole ordered title list. Called with no titles, it waits for an empty
        // list, as the no-match search does.
        waitFor(() -> rows(list, R.id.txtTieuDe).equals(Arrays.asList(titles)));
    }

    /** Opens the detail of the work in row position. */
    private static View detail(MainActivity main, int position) throws Exception {
        // Always starts again from Home through open, so position counts rows of the freshly
        // filled list.
        open(main).performItemClick(null, position, position);
        // The screen counts as the detail only once its processor list exists; until then the
        // supplier yields null.
        return waitFor(() -> screen(main).findViewById(R.id.detail_listMemberAssign) != null ? screen(main) : null);
    }

    private static void search(View form, String title) {
        ((TextView) form.findViewById(R.id.work_txtTitle)).setText(title);
        form.findViewById(R.id.work_btnfind).performClick();
    }

    private static void pick(View form, int id, int position) throws Exception {
        Spinner spinner = form.findViewById(id);
        // Waits until the adapter holds more than position entries (at least four for position 3),
        // so setSelection has that entry to pick.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
    }

    @Test
    public void homeRowListsMyOwnAndAssignedWork() throws Exception {
        MainActivity main = login("chuyenvien");
        ListView list = open(main);
        // Three titles in this order, with the 2027 plan first; the next asserts read row 0's
        // dates and importance.
        showsTitles(list, "Xây dựng kế hoạch cải cách hành chính năm 2027", "Chuẩn bị tài liệu họp giao ban tuần",
                "Tổng hợp báo cáo năm 2025");
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Ngày tạo :01-12-2026", text(first, R.id.txtNgayMo));
        assertEquals("Hạn xử lý: 25-12-2026", text(first, R.id.txtHanXuLy));
        assertEquals("Độ quan trọng: Rất quan trọng", text(first, R.id.txtDoQuanTrong));
        View window = main.findViewById(android.R.id.content);
        // The drawer counters on the activity's content view: three works followed and one new.
        assertEquals(" [3]", text(window, R.id.follow_work_index));
        assertEquals(" [1]", text(window, R.id.new_work_index));
    }

    @Test
    public void searchFiltersByEveryFieldAndShowsNoMatchAsEmpty() throws Exception {
        MainActivity main = login("chuyenvien");
        tap(main, R.id.header_btnCongViec);
        // Row 0 of the work menu opens the search form, a different route from the Home row that
        // open takes.
        waitFor(() -> (ListView) screen(main).findViewById(R.id.listview_menu)).performItemClick(null, 0, 0);
        View form = shownAtOnce(main);
        // Tìm before the work types come does nothing.
        form.findViewById(R.id.work_btnfind).performClick();
        ListView list = form.findViewById(R.id.listWork);
        waitFor(() -> list.getAdapter().getCount() == 3);
        search(form, "Kế hoạch");
        // The title holds a lower-case "kế hoạch", so matching the capitalised query pins
        // case-insensitive title search.
        showsTitles(list, "Xây dựng kế hoạch cải cách hành chính năm 2027");
        // Reset before each new combination, so the earlier title and dropdown filters don't
        // narrow the next search.
        form.findViewById(R.id.work_btnReset).performClick();
        // Importance and status are chosen by position; together they leave only the 2025 report.
        pick(form, R.id.work_ddDoQuanTrong, 2);
        pick(form, R.id.work_ddTrangThai, 3);
        search(form, "");
        showsTitles(list, "Tổng hợp báo cáo năm 2025");
        form.findViewById(R.id.work_btnReset).performClick();
        pick(form, R.id.work_ddLoaiCongViec, 1);
        search(form, "");
        showsTitles(list, "Chuẩn bị tài liệu họp giao ban tuần", "Tổng hợp báo cáo năm 2025");
        ((TextView) form.findViewById(R.id.work_txtNgayTao)).setText("14-12-2026");
        search(form, "");
        showsTitles(list, "Chuẩn bị tài liệu họp giao ban tuần");
        form.findViewById(R.id.work_btnReset).performClick();
        ((TextView) form.findViewById(R.id.work_txtNgayHoanThanh)).setText("30-11-2025");
        ((TextView) form.findViewById(R.id.work_txtExpired)).setText("30-11-2025");
        // Completion and expiry days set together leave only the 2025 report.
        search(form, "");
        showsTitles(list, "Tổng hợp báo cáo năm 2025");
        // The date filters are still set, and a title no work has must empty the list rather than
        // keep the previous rows.
        search(form, "không có công việc này");
        showsTitles(list);
    }

    @Test
    public void theDetailShowsTheWorkAndDownloadsItsAttachment() throws Exception {
        MainActivity main = login("chuyenvien");
        View detail = detail(main, 0);
        assertEquals("Tiêu đề : Xây dựng kế hoạch cải cách hành chính năm 2027", text(detail, R.id.detail_tieude));
        assertEquals("Dự thảo kế hoạch, lấy ý kiến các phòng và trình lãnh đạo.", text(detail, R.id.detail_noidungcongviec));
        assertEquals("Ngày tạo : 01-12-2026", text(detail, R.id.detail_ngaytao));
        assertEquals("Hạn xử lý : 25-12-2026", text(detail, R.id.detail_hanxuly));
        assertEquals("Độ quan trọng : Rất quan trọng", text(detail, R.id.detail_doquantrong));
        assertEquals("Trạng thái : Đang xử lý", text(detail, R.id.detail_trangthai));
        assertEquals("Tỷ lệ hoàn thành : 40 % ", text(detail, R.id.detail_tyle));
        assertEquals("Người tạo : Nguyễn Văn An", text(detail, R.id.detail_nguoitao));
        // The attachment list gets its adapter after the detail is up, so the list is taken only
        // once that adapter exists.
        ListView files = waitFor(() -> detail.<ListView>findViewById(R.id.listDocument).getAdapter() != null
                ? detail.<ListView>findViewById(R.id.listDocument) : null);
        assertEquals(Arrays.asList("Du thao ke hoach.txt"), rows(files, R.id.item_title));
        files.performItemClick(null, 0, 0);
        // Tapping the file starts another activity; the next line then checks the saved copy's
        // content.
        waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertTrue(saved("Du thao ke hoach.txt").startsWith("Du thao ke hoach"));
    }

    @Test
    public void categoriesListFromTheWorkMenu() throws Exception {
        MainActivity main = login("chuyenvien");
        tap(main, R.id.header_btnCongViec);
        // Row 1 of the work menu puts the three categories into the same listview_menu id.
        waitFor(() -> (ListView) screen(main).findViewById(R.id.listview_menu)).performItemClick(null, 1, 1);
        ListView list = waitFor(() -> screen(main).findViewById(R.id.listview_menu));
        waitFor(() -> rows(list, R.id.item_title).equals(Arrays.asList("Hành chính - Tổng hợp", "Cải cách hành chính", "Tổ chức cán bộ")));
    }

    @Test
    public void aProcessorOpensWithNameShareAndOpinion() throws Exception {
        // The lead account's first work has exactly one processor; that processor's row opens the
        // name, share and opinion.
        MainActivity main = login("lanhdao");
        View detail = detail(main, 0);
        ListView processors = detail.findViewById(R.id.detail_listMemberAssign);
        waitFor(() -> processors.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Lê Văn Cường"), rows(processors, R.id.item_title));
        processors.performItemClick(null, 0, 0);
        View process = waitFor(() -> screen(main).findViewById(R.id.work_hovaten) != null ? screen(main) : null);
        assertEquals("Họ và tên : Lê Văn Cường", text(process, R.id.work_hovaten));
        assertEquals("Tỷ lệ hoàn thành : 40", text(process, R.id.work_hoanthanh));
        assertEquals("Ý kiến : Đã gửi dự thảo lần 1", text(process, R.id.work_ykien));
    }

    @Test
    public void aDetailLeftBeforeItLoadsOrRecreatedOverAProcessorComesBack() throws Exception {
        ActivityController<MainActivity> app = started(signIn("lanhdao", "123456"));
        ListView list = open(app.get());
        // Leaving the detail before it loads must return to the same list instance, which the next
        // line checks by identity.
        leftBeforeItLoads(app.get(), () -> list.performItemClick(null, 0, 0));
        assertEquals(list, screen(app.get()).findViewById(R.id.listWork));
        ListView processors = detail(app.get(), 0).findViewById(R.id.detail_listMemberAssign);
        waitFor(() -> processors.getAdapter().getCount() == 1);
        processors.performItemClick(null, 0, 0);
        // Waiting for the processor's name ensures that recreate runs with the processor screen on
        // top.
        text(screen(app.get()), R.id.work_hovaten);
        // The system rebuilds the work's detail and its processor through their empty constructors.
        app.recreate();
        // No assertion follows: the test passes when recreating and settling throw nothing.
        settle();
    }

    /** Opens the assign screen of the work in row position, with a department's staff shown. */
    private static View assignScreen(MainActivity main, int position, int department) throws Exception {
        detail(main, position);
        tap(main, R.id.detail_btn_Giaoviec);
        View assign = waitFor(() -> screen(main).findViewById(R.id.listAssign) != null ? screen(main) : null);
        // Province 0 and then the department index load that department's staff; pick waits for
        // each dropdown to be filled first.
        pick(assign, R.id.ddProvince, 0);
        pick(assign, R.id.ddProvinceLever1, department);
        ListView staff = assign.findViewById(R.id.listAssign);
        // Returns only after staff rows exist, so callers can read or tick them at once.
        waitFor(() -> staff.getAdapter().getCount() > 0);
        return assign;
    }

    @Test
    public void anAssigneeJoinsTheProcessorsAndGetsTheWorkInTheirList() throws Exception {
        MainActivity main = login("chuyenvien");
        View assign = assignScreen(main, 1, 1);
        ListView staff = assign.findViewById(R.id.listAssign);
        // Staff names are read from each row's checkbox text.
        waitFor(() -> rows(staff, R.id.item_checkbox).equals(Arrays.asList("Trần Thị Bình", "Phạm Thị Dung", "Hoàng Văn Em")));
        staff.getAdapter().getView(0, null, staff).findViewById(R.id.item_checkbox).performClick();
        tap(main, R.id.detail_btn_GiaoviecOk);
        waitFor(() -> "Giao việc thành công".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful assignment, the app returns to a screen showing the work list.
        waitFor(() -> screen(main).findViewById(R.id.listWork));

        MainActivity clerk = login("vanthu");
        // Under the second account, the assigned work comes first, with the ticked member as its
        // only processor.
        View detail = detail(clerk, 0);
        assertEquals("Tiêu đề : Chuẩn bị tài liệu họp giao ban tuần", text(detail, R.id.detail_tieude));
        ListView processors = detail.findViewById(R.id.detail_listMemberAssign);
        waitFor(() -> rows(processors, R.id.item_title).equals(Arrays.asList("Trần Thị Bình")));
    }

    @Test
    public void anAssignmentWithNobodyTickedIsRefused() throws Exception {
        MainActivity main = login("chuyenvien");
        View assign = assignScreen(main, 1, 0);
        // Another province brings the staff of its first unit, not those of the unit chosen before.
        pick(assign, R.id.ddProvince, 1);
        // The new province's staff list is read only after pending loads settle.
        settle();
        assertEquals(Arrays.asList("Đỗ Văn Hải"), rows(assign.findViewById(R.id.listAssign), R.id.item_checkbox));
        // Confirming with no one ticked must show the failure toast instead of assigning.
        tap(main, R.id.detail_btn_GiaoviecOk);
        waitFor(() -> "Giao việc không thành công".equals(ShadowToast.getTextOfLatestToast()));
    }
}
