/*
 * End-to-end tests of the directive screens. Each test logs in, walks the UI through menus, forms
 * and dialogs by tapping views, then checks what the screens show, the latest toast and, for
 * updates and refusals, the records the test server holds. The helpers open, inbox and top wait
 * until the fragment in R.id.fragment_container is of the wanted class and return its view. The
 * helpers rows and dialog likewise wait for adapters and dialogs to fill before a test touches
 * them. Tests that send or forward a directive then log in as the receiving account and read its
 * inbox.
 */
package vn.lanleno.vasc.cddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.AppTest;
import vn.lanleno.vasc.bean.MenuItem;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.vanban.TheoDoiVBCDDHDiDetailFragment;

public class ChiDaoTest extends AppTest {

    @Test
    public void aDirectiveOnADocumentReachesTheChosenReceiversInbox() throws Exception {
        MainActivity main = login("lanhdao");
        View list = open(main, 0, CDDHDiFragment.class);
        // Row 1 of the two sent rows is opened; the form fills later, so the wait on
        // so_kh_index_cddh makes sure its data is in before any receiver is picked.
        rows(list.findViewById(R.id.listview_cddh), 2).get(1).performClick();
        View form = top(main, VBCDDHDenDetailFragment.class);
        waitFor(() -> text(form, R.id.so_kh_index_cddh).equals("88/BNV-CCVC"));

        // The helper dialog taps the receiver button until a new dialog with a result list is
        // showing.
        Dialog groups = dialog(form.findViewById(R.id.chooseReceiverLayout));
        ListView members = groups.findViewById(R.id.listViewResult);
        ((Spinner) groups.findViewById(R.id.spn_dvi)).setSelection(1);
        waitFor(() -> text(rows(members, 2).get(0), R.id.receiver).equals("Văn phòng UBND tỉnh"));
        // A group's load empties the receivers ticked so far: let every load of the pick end first.
        settle();
        ((EditText) groups.findViewById(R.id.searchReceiver)).setText("nội vụ");
        // The search text must cut the two rows down to one; ticking that row's checkbox and
        // dismissing makes it the only chosen receiver, which the result-list button then shows.
        assertEquals(List.of("Sở Nội vụ"), names(rows(members, 1)));
        rows(members, 1).get(0).findViewById(R.id.itemCheckBox).performClick();
        groups.dismiss();
        Dialog chosen = dialog(form.findViewById(R.id.showResultListDialogImgBtn));
        assertEquals(List.of("Sở Nội vụ"), names(rows(chosen.findViewById(R.id.listViewResult), 1)));
        chosen.dismiss();

        // Ten days ahead passes the date check that aDeadlineBeforeTodayIsRefused shows failing
        // for yesterday.
        pickDeadline(form, LocalDate.now().plusDays(10));
        form.findViewById(R.id.fabGuiTTDH).performClick();
        // Waiting for the sent list before reading the toast makes sure the send has finished.
        top(main, CDDHDiFragment.class);
        assertEquals("Gửi thành công!", ShadowToast.getTextOfLatestToast());

        // A fresh login as the receiving account must find the directive first in tab 0 of its
        // inbox, now two rows long, with the issuing unit reading the group row seen in the
        // dialog.
        MainActivity receiver = login("giamdocso");
        View row = inbox(receiver, 0, 2).get(0);
        assertEquals("88/BNV-CCVC", text(row, R.id.soKyHieu));
        assertEquals("Hướng dẫn đánh giá, xếp loại chất lượng cán bộ, công chức năm 2026", text(row, R.id.trichyeu));
        assertEquals("Văn phòng UBND tỉnh", text(row, R.id.coQuanBanHanh));
    }

    @Test
    public void sentDirectivesShowTheirCountsAndEachReceiversStatus() throws Exception {
        MainActivity main = login("lanhdao");
        View search = open(main, 1, SearchFragment_VB_CDDH.class);
        search.findViewById(R.id.bt_search_result).performClick();
        ListView found = search.findViewById(R.id.listView_result_search);
        List<View> rows = rows(found, 2);
        assertEquals("Kiểm tra công tác văn thư, lưu trữ năm 2026", text(rows.get(0), R.id.vb_id));
        // The fields status_id_chuaxl, status_id_dangxl and status_id_daxl are joined with spaces
        // so one assertion checks all three; "1 0 1" expects 1, 0 and 1 in that order.
        assertEquals("1 0 1", text(rows.get(0), R.id.status_id_chuaxl) + " " + text(rows.get(0), R.id.status_id_dangxl)
                + " " + text(rows.get(0), R.id.status_id_daxl));

        ((EditText) search.findViewById(R.id.so_hieu_index)).setText("tuyen dung");
        search.findViewById(R.id.bt_search_result).performClick();
        // The wait on the count covers the reload that the second search starts.
        waitFor(() -> found.getAdapter().getCount() == 1);
        // performItemClick with a null view still runs the list's item listener for position 0.
        found.performItemClick(null, 0, 0);
        View detail = top(main, TheoDoiVBCDDHDiDetailFragment.class);
        waitFor(() -> text(detail, R.id.tieu_de_index).equals("Tổng hợp nhu cầu tuyển dụng công chức năm 2027"));
        assertEquals("31/12/2026", text(detail, R.id.han_xly_index));
        // The tracking detail's receiver dialog holds one unit row, checked as "unit: status".
        Dialog units = dialog(detail.findViewById(R.id.chooseReceiverLayout));
        View unit = rows(units.findViewById(R.id.listViewResult), 1).get(0);
        assertEquals("Sở Nội vụ: Đang xử lý", text(unit, R.id.tenlabel_tdv) + ": " + text(unit, R.id.receiver_trangthai));
    }

    @Test
    public void anUpdatedDirectiveMovesToItsTab() throws Exception {
        MainActivity main = login("lanhdao");
        View form = openUpdate(main);
        ((Spinner) form.findViewById(R.id.spn_trangthai)).setSelection(1);
        ((EditText) form.findViewById(R.id.edit_noidung)).setText("Đã gửi tài liệu họp");
        // Spinner position 1 of spn_trangthai plus a report text; a successful update goes back to
        // the detail screen before the toast is read.
        form.findViewById(R.id.bt_capnhat).performClick();
        top(main, ChiTietVBCDDenDetailFragment.class);
        assertEquals("Cập nhật chỉ đạo thành công!!!", ShadowToast.getTextOfLatestToast());

        List<String> done = new ArrayList<>();
        // The updated directive must now be in tab 2 of the inbox, which holds three rows, and the
        // server record with MA_XU_LY 2 must hold the typed report in BAO_CAO.
        for (View row : inbox(main, 2, 3)) done.add(text(row, R.id.soKyHieu));
        assertTrue(done.contains("Chuẩn bị nội dung họp giao ban tháng 12"));
        assertEquals("Đã gửi tài liệu họp", server.find("chiDaoNhan", "MA_XU_LY", "2").getString("BAO_CAO"));
    }

    @Test
    public void anEmptyUpdateKeepsTheForm() throws Exception {
        MainActivity main = login("lanhdao");
        View form = openUpdate(main);
        // No report text is entered, so the update must be refused: the same form view stays on
        // top and the record keeps TRANG_THAI 1.
        form.findViewById(R.id.bt_capnhat).performClick();
        waitFor(() -> "Nội dung không được rỗng!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(form, top(main, CapNhapCDDenDetailFragment.class));
        assertEquals(1, server.find("chiDaoNhan", "MA_XU_LY", "2").getInt("TRANG_THAI"));
    }

    @Test
    public void aForwardedDirectiveReachesTheForwardeesInbox() throws Exception {
        MainActivity main = login("lanhdao");
        inbox(main, 0, 1).get(0).performClick();
        View detail = top(main, ChiTietVBCDDenDetailFragment.class);
        waitFor(() -> text(detail, R.id.dvi_cd_index).equals("UBND tỉnh"));
        // On this detail bt_capnhat leads to the forward form, not to the update form that bt_xuly
        // opens.
        detail.findViewById(R.id.bt_capnhat).performClick();
        View form = top(main, ChuyenTiepCDDenDetailFragment.class);
        Spinner units = form.findViewById(R.id.ddProvince);
        ListView staff = form.findViewById(R.id.listAssign_xuly);
        // The staff list first shows the two people of the first unit; selecting unit 1 must
        // reload its team spinner to two teams before the staff are read again.
        waitFor(() -> text(rows(staff, 2).get(0), R.id.receiver).equals("Nguyễn Văn An"));
        units.setSelection(1);
        Spinner teams = form.findViewById(R.id.ddProvinceLever1);
        waitFor(() -> teams.getCount() == 2 && teams.getItemAtPosition(0).toString().equals("Lãnh đạo Sở"));
        // Another unit's teams bring the staff of its first team, not those of the old unit's.
        settle();
        // After the switch the staff list holds one row; ticking it picks the only forwardee.
        View leader = rows(staff, 1).get(0);
        assertEquals("Đỗ Văn Hải", text(leader, R.id.receiver));
        leader.findViewById(R.id.itemCheckBox).performClick();
        form.findViewById(R.id.bt_chuyen).performClick();
        top(main, ChiTietVBCDDenDetailFragment.class);
        assertEquals("Chuyển tiếp chỉ đạo thành công!!!", ShadowToast.getTextOfLatestToast());

        // The forwardee's inbox tab 0 then holds two rows, the forwarded directive first.
        List<View> received = inbox(login("giamdocso"), 0, 2);
        assertEquals("Chuẩn bị nội dung họp giao ban tháng 12", text(received.get(0), R.id.soKyHieu));
    }

    @Test
    public void aDeadlineBeforeTodayIsRefused() throws Exception {
        MainActivity main = login("lanhdao");
        // bt_tao_noi_CDDH opens an empty directive form, filled here with a number, a summary and
        // the first receiver group.
        open(main, 0, CDDHDiFragment.class).findViewById(R.id.bt_tao_noi_CDDH).performClick();
        View form = top(main, VBCDDHDenDetailFragment.class);
        ((EditText) form.findViewById(R.id.so_kh_index_cddh)).setText("Họp tổng kết");
        ((EditText) form.findViewById(R.id.trich_yeu_index_cddh)).setText("Chuẩn bị báo cáo tổng kết năm");
        Dialog groups = dialog(form.findViewById(R.id.chooseReceiverLayout));
        rows(groups.findViewById(R.id.listViewResult), 1).get(0).findViewById(R.id.itemCheckBox).performClick();
        groups.dismiss();
        // pickDeadline waits until in_date shows yesterday, so the form holds that date when
        // sending.
        pickDeadline(form, LocalDate.now().minusDays(1));
        form.findViewById(R.id.fabGuiTTDH).performClick();
        waitFor(() -> "Lỗi dữ liệu đầu vào!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(form, top(main, VBCDDHDenDetailFragment.class));
        // The refused send adds nothing: the server's chiDao list still has 4 records.
        assertEquals(4, server.list("chiDao").length());
    }

    @Test
    public void screensBuiltAgainShowTheirOwnLists() throws Exception {
        MainActivity main = login("lanhdao");
        open(main, 2, XuLyCDDenFragment.class);
        XuLyCDDenFragment inbox = (XuLyCDDenFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Detaching and attaching with commitNow rebuilds the inbox view at once; the pager must
        // still have all three tabs.
        main.getSupportFragmentManager().beginTransaction().detach(inbox).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(inbox).commitNow();
        assertEquals(3, inbox.pager.getAdapter().getCount());

        // As the system recreates a tab: the empty constructor, then the arguments it was made with.
        MainActivity.addFragment(Fragment.instantiate(main, VBXuLyDenPagerFragment.class.getName(),
                VBXuLyDenPagerFragment.newInstance(VBXuLyDenPagerFragment.VB_DEN_DA_XL).getArguments()));
        // The recreated VB_DEN_DA_XL tab must load its own two rows, with the processed directive
        // first.
        View done = rows(top(main, VBXuLyDenPagerFragment.class).findViewById(R.id.listview), 2).get(0);
        assertEquals("Kiểm tra công tác văn thư, lưu trữ năm 2026", text(done, R.id.soKyHieu));
        MainActivity.addFragment(Fragment.instantiate(main, CDDHPagerFragment.class.getName(),
                CDDHPagerFragment.newInstance(CDDHPagerFragment.VB_CDDH_DI).getArguments()));
        ListView sources = top(main, CDDHPagerFragment.class).findViewById(R.id.listview);
        ((CDDHPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onVisible();
        // onVisible is called by hand on the recreated CDDH_DI tab before its rows are read; row 1
        // of its two rows must be the sent directive.
        assertEquals("Hướng dẫn đánh giá, xếp loại chất lượng cán bộ, công chức năm 2026", text(rows(sources, 2).get(1), R.id.vb_id));
    }

    /** Home → Chỉ đạo điều hành → the row of the directives menu; the screen it opens. */
    private static View open(MainActivity main, int row, Class<? extends Fragment> screen) throws Exception {
        // The Home row is found by its title, so its position in the menu does not matter; the
        // directives menu rows are 0 for the sent list, 1 for search and 2 for the received inbox.
        ListView home = waitFor(() -> main.findViewById(R.id.listview));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < home.getAdapter().getCount(); i++) titles.add(((MenuItem) home.getAdapter().getItem(i)).title);
        home.performItemClick(null, titles.indexOf("Chỉ đạo điều hành"), 0);
        ((ListView) top(main, CDDHFragment.class).findViewById(R.id.listview_menu)).performItemClick(null, row, 0);
        return top(main, screen);
    }

    /** The rows of a tab of the received inbox, once it shows count of them. */
    private static List<View> inbox(MainActivity main, int tab, int count) throws Exception {
        open(main, 2, XuLyCDDenFragment.class);
        XuLyCDDenFragment inbox = (XuLyCDDenFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Right after setCurrentItem the tab's fragment may have no view yet, so the lambda
        // returns null until it has one and only then looks up its list.
        inbox.pager.setCurrentItem(tab);
        ListView list = waitFor(() -> inbox.fragments.get(tab).getView() == null ? null
                : inbox.fragments.get(tab).getView().findViewById(R.id.listview));
        return rows(list, count);
    }

    /** The received directive "Chuẩn bị nội dung họp giao ban tháng 12" → Cập nhật. */
    private static View openUpdate(MainActivity main) throws Exception {
        // Tab 0 of the inbox holds one row; bt_xuly on its detail opens the update form.
        inbox(main, 0, 1).get(0).performClick();
        View detail = top(main, ChiTietVBCDDenDetailFragment.class);
        waitFor(() -> text(detail, R.id.tieu_de_index).equals("Chuẩn bị nội dung họp giao ban tháng 12"));
        detail.findViewById(R.id.bt_xuly).performClick();
        return top(main, CapNhapCDDenDetailFragment.class);
    }

    /**
     * Opens the date picker, sets the day, confirms it and waits for in_date to show it.
     */
    private static void pickDeadline(View form, LocalDate day) throws Exception {
        form.findViewById(R.id.btn_date).performClick();
        DatePickerDialog picker = waitFor(() -> {
            // Returns the first DatePickerDialog among all shown dialogs that is still showing.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DatePickerDialog && d.isShowing()) return (DatePickerDialog) d;
            return null;
        });
        // DatePicker months are zero-based while LocalDate's are one-based, so month 3 is set as
        // 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected text has no zero padding: day 5 of month 3 reads 5/3/ followed by the year.
        waitFor(() -> text(form, R.id.in_date).equals(day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear()));
    }

    /** Taps the button until its dialog shows (it opens only once its list has loaded), waiting for each tap's load. */
    private static Dialog dialog(View button) throws Exception {
        // lastTap is a one-element array so the lambda can change it; starting at 0 makes the
        // first check tap at once.
        long[] lastTap = {0};
        // Dialogs shown before the first tap are recorded and skipped, so a dialog still listed
        // from earlier is never returned.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        return waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!before.contains(d) && d.isShowing() && d.findViewById(R.id.listViewResult) != null) return d;
            }
            // Taps again at most once every 3000 ms, giving each tap's list load time to finish
            // before the next tap.
            if (System.currentTimeMillis() - lastTap[0] > 3000) {
                lastTap[0] = System.currentTimeMillis();
                button.performClick();
            }
            return null;
        });
    }

    /** The view of the top screen once it is of this class. */
    private static View top(MainActivity main, Class<? extends Fragment> screen) throws Exception {
        return waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The class must match exactly, so a subclass of screen does not count; null is
            // returned while the container is empty, shows another screen or has no view yet.
            return f != null && f.getClass() == screen ? f.getView() : null;
        });
    }

    /** The row views of the list's adapter once it holds count rows. */
    private static List<View> rows(ListView list, int count) throws Exception {
        return waitFor(() -> {
            // Only an exact count ends the wait, so a list still holding an older load of another
            // length keeps it waiting.
            if (list.getAdapter() == null || list.getAdapter().getCount() != count) return null;
            List<View> rows = new ArrayList<>();
            // Each row is built fresh through getView with no view to reuse, whatever the ListView
            // has laid out on screen.
            for (int i = 0; i < count; i++) rows.add(list.getAdapter().getView(i, null, list));
            return rows;
        });
    }

    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) names.add(text(row, R.id.receiver));
        return names;
    }

    private static String text(View view, int id) {
        // The id must name a TextView inside view; any other view fails the cast.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
