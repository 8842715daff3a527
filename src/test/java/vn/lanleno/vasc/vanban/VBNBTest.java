/*
 * Robolectric tests cover internal documents (văn bản nội bộ): the received and sent tabs with
 * read state, the detail whose file view marks it read, sending to ticked people, and the search
 * form shared by the incoming, outgoing and internal lists. Tests reach a list screen through the
 * home menu or the drawer, wait on tab lists with shows and open rows by number. Search tests open
 * SearchFragment from the list screen's search button and call find repeatedly on the same form,
 * so fields left as null keep values from earlier calls. Server rows such as vanBanNoiBoNhan are
 * checked directly.
 */
package vn.lanleno.vasc.vanban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

/** Internal documents (lists, detail, sending) and the search of the document lists. */
public class VBNBTest extends VanBanTest {

    /** Home's "Văn bản" menu, at this row (0 đến, 1 đi, 2 nội bộ). */
    private static View fromHome(MainActivity main, int row) throws Exception {
        tap(main, R.id.header_btnVanBan);
        ListView menu = waitFor(() -> screen(main).findViewById(R.id.listview_menu));
        menu.performItemClick(null, row, 0);
        // Each of the three list screens carries the search button, so its presence shows that the
        // chosen screen is in place. The returned value is the screen's view.
        return waitFor(() -> screen(main).findViewById(R.id.bt_search_vbdi) != null ? screen(main) : null);
    }

    /** The drawer's "Văn bản nội bộ" row, which opens a new internal documents screen. */
    private static VBNBFragment fromDrawer(MainActivity main) throws Exception {
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tap(main, R.id.menu_id);
        tap(main, R.id.vbnb);
        return waitFor(() -> {
            VBNBFragment f = top(main, VBNBFragment.class);
            // A new screen object is required, not the one on top before the tap, so the caller
            // sees a freshly loaded list.
            return f != before ? f : null;
        });
    }

    private static ListView tab(VBNBFragment screen, int index) throws Exception {
        return waitFor(() -> {
            // The page view is null until the tab's fragment has created it, and the lookup
            // retries until then.
            View page = screen.fragments.get(index).getView();
            return page == null ? null : (ListView) page.findViewById(R.id.listview);
        });
    }

    /** Waits for the list to show these numbers (số hiệu), in this order. */
    private static void shows(ListView list, String expected) throws Exception {
        try {
            // The adapter check is needed because a search result list has no adapter before its
            // first search.
            waitFor(() -> list.getAdapter() != null && expected.equals(numbers(list)));
        } catch (AssertionError e) {
            assertEquals(expected, numbers(list));
        }
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row with a null convertView, so fields and colours can be read without
        // laying out the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row of the list with this number. */
    private static void open(ListView list, String soHieu) throws Exception {
        // The number is searched by polling, since rows can appear after the tap that opened the
        // screen.
        int position = waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (soHieu.equals(((VanBan) list.getAdapter().getItem(i)).soHieu)) return i;
            }
            return null;
        });
        list.performItemClick(null, position, 0);
    }

    private static void counter(MainActivity main, int count) throws Exception {
        // The internal badge counts unread received documents.
        counter(main, R.id.chuaxem_vbnb_index, count);
    }

    /** The search screen opened by the search button of the list screen on top, its lookups loaded. */
    private static View search(MainActivity main) throws Exception {
        screen(main).findViewById(R.id.bt_search_vbdi).performClick();
        View form = top(main, SearchFragment.class).getView();
        Spinner capDo = form.findViewById(R.id.cap_do_index);
        // More than one level entry is taken as the sign that the lookups have arrived, before any
        // field is used.
        waitFor(() -> capDo.getCount() > 1);
        return form;
    }

    /** Fills the form (null leaves a field as it is), searches and waits for these numbers. */
    private static ListView find(View form, String list, String soHieu, String trichYeu, String from, String expected) throws Exception {
        choose(form, R.id.status_index, list);
        // An empty string clears a field, while null keeps what an earlier search typed. For
        // example, "" at the second incoming search drops "ngan sach".
        if (soHieu != null) ((EditText) form.findViewById(R.id.so_hieu_index)).setText(soHieu);
        if (trichYeu != null) ((EditText) form.findViewById(R.id.trich_yeu_index)).setText(trichYeu);
        if (from != null) ((EditText) form.findViewById(R.id.tu_ngay_index)).setText(from);
        // Reset so the "not found" check can only match the toast from this search.
        ShadowToast.reset();
        form.findViewById(R.id.bt_search_result).performClick();
        settle();
        // The list empties at the tap; only the toast tells that the reply came and found nothing.
        if ("[]".equals(expected)) assertEquals("Không tìm thấy văn bản!!!", waitFor(ShadowToast::getTextOfLatestToast));
        ListView results = form.findViewById(R.id.listView_result_search);
        shows(results, expected);
        return results;
    }

    private JSONObject copy(String doc, String person) {
        // Returns one recipient's copy of an internal document, or null. The read flag lives on
        // that copy.
        for (int i = 0; i < server.list("vanBanNoiBoNhan").length(); i++) {
            JSONObject row = server.list("vanBanNoiBoNhan").optJSONObject(i);
            if (doc.equals(row.optString("MA_VB_NB")) && person.equals(row.optString("MA_CAN_BO"))) return row;
        }
        return null;
    }

    @Test
    public void theTabsListReceivedDocumentsUnreadInRedAndSentDocuments() throws Exception {
        MainActivity main = login("chuyenvien");
        fromHome(main, 2);
        VBNBFragment screen = top(main, VBNBFragment.class);
        assertEquals("Văn bản nội bộ", ((TextView) screen.getView().findViewById(R.id.VBDiTitle)).getText());
        ListView received = tab(screen, 0);
        // Three received documents. Row 0 is unread in red and row 2 is read in purple, while the
        // badge of 2 means row 1 is unread too.
        shows(received, "[08/KH-VP, 12/TB-VP, 05/QĐ-VP]");
        TextView unread = row(received, 0).findViewById(R.id.status_id);
        assertEquals("Chưa xem", unread.getText().toString());
        assertEquals(Color.parseColor("#F20C3E"), unread.getCurrentTextColor());
        TextView read = row(received, 2).findViewById(R.id.status_id);
        assertEquals("Đã xem", read.getText().toString());
        assertEquals(Color.parseColor("#B90CF2"), read.getCurrentTextColor());
        assertEquals("16/12/2026", ((TextView) row(received, 0).findViewById(R.id.time_id)).getText().toString());
        shows(tab(screen, 1), "[21/CV-TH]");
        counter(main, 2);
    }

    @Test
    public void theDetailShowsTheDocumentItsProcessingAndOpeningTheFileMarksItRead() throws Exception {
        MainActivity main = login("chuyenvien");
        open(tab(fromDrawer(main), 0), "12/TB-VP");
        View detail = top(main, VBNBDetailFragment.class).getView();
        assertEquals("Thông báo lịch họp giao ban tuần cuối năm", text(detail, R.id.trich_yeu_vbnb_index));
        assertEquals("12/TB-VP", text(detail, R.id.so_hieu_vbnb_index));
        assertEquals("Văn phòng UBND tỉnh", text(detail, R.id.cqbh_vbnb_index));
        assertEquals("Các phòng thuộc Văn phòng", text(detail, R.id.noi_nhan_vbnb_index));
        assertEquals("Hành chính", text(detail, R.id.linh_vuc_vbnb_index));
        assertEquals("Thông báo", text(detail, R.id.loai_vbnb_index));
        assertEquals("14/12/2026", text(detail, R.id.ngay_den_vbnb_index));
        assertEquals("Thường", text(detail, R.id.cap_do_vbnb_index));
        ListView processing = detail.findViewById(R.id.list_process_vbnb);
        waitFor(() -> processing.getAdapter().getCount() == 1);
        assertEquals("Người gửi: Nguyễn Văn An", ((TextView) row(processing, 0).findViewById(R.id.item_text2)).getText().toString());

        detail.findViewById(R.id.bt_xem_vbnb).performClick();
        Intent view = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download/Thong bao 12-VP.txt").isFile());
        // The server marks the viewer's copy read only after the file is opened. A new drawer
        // screen then shows row 1 as read, and the badge falls from 2 to 1.
        waitFor(() -> copy("701", "1003").optInt("TRANG_THAI_XEM") == 1);
        ListView received = tab(fromDrawer(main), 0);
        shows(received, "[08/KH-VP, 12/TB-VP, 05/QĐ-VP]");
        assertEquals("Đã xem", ((TextView) row(received, 1).findViewById(R.id.status_id)).getText().toString());
        counter(main, 1);
    }

    @Test
    public void sendingGivesItToTheTickedPeopleAndFlowAndTheSenderSeesItSent() throws Exception {
        // A fresh start: the incoming-process screen, whose static tree a tick once read, never opened.
        java.lang.reflect.Field tree = VBDenProcessFragment.class.getDeclaredField("treeXuLyFragment");
        tree.setAccessible(true);
        // Setting a static field passes a null target. This clears the process screen's shared
        // tree so that no earlier test's tree leaks in.
        tree.set(null, null);
        MainActivity main = login("chuyenvien");
        open(tab(fromDrawer(main), 0), "12/TB-VP");
        text(top(main, VBNBDetailFragment.class).getView(), R.id.trich_yeu_vbnb_index);
        tap(main, R.id.bt_chuyen_vbnb);
        View people = page(main, TreeXuLyFragment.class);
        // Three department entries mean the people page has loaded.
        waitFor(() -> ((Spinner) people.findViewById(R.id.ddProvinceLever1)).getCount() == 3);
        screen(main).findViewById(R.id.bt_nb_chuyen).performClick();
        // Sending with nobody ticked fails and shows the failure toast.
        waitFor(() -> "Gửi không thành công".equals(ShadowToast.getTextOfLatestToast()));

        choose(people, R.id.ddProvinceLever1, "Phòng Hành chính - Tổ chức");
        tick(people, R.id.listAssign_xuly, "Phạm Thị Dung");
        // The second tick is on the flow page, a separate fragment from the processing page.
        tick(page(main, TreeXuLyLuongFragment.class), R.id.listAssign, "Hoàng Văn Em");
        ((EditText) screen(main).findViewById(R.id.y_kien_nb_id)).setText("Nhờ anh chị dự họp thay");
        screen(main).findViewById(R.id.bt_nb_chuyen).performClick();
        waitFor(() -> "Gửi thành công".equals(ShadowToast.getTextOfLatestToast()));
        top(main, VBNBFragment.class);
        // The sender's sent tab now lists 12/TB-VP ahead of 21/CV-TH.
        shows(tab(fromDrawer(main), 1), "[12/TB-VP, 21/CV-TH]");

        MainActivity dung = login("bientap");
        ListView received = tab(fromDrawer(dung), 0);
        shows(received, "[12/TB-VP, 05/QĐ-VP]");
        assertEquals("Chưa xem", ((TextView) row(received, 0).findViewById(R.id.status_id)).getText().toString());
        open(received, "12/TB-VP");
        ListView processing = top(dung, VBNBDetailFragment.class).getView().findViewById(R.id.list_process_vbnb);
        // The received copy's processing list grows from one row to two, and the new row names the
        // specialist as sender.
        waitFor(() -> processing.getAdapter().getCount() == 2);
        assertEquals("Người gửi: Lê Văn Cường", ((TextView) row(processing, 1).findViewById(R.id.item_text2)).getText().toString());
        // Index 5 is the processing row this send added, holding the typed note.
        assertEquals("Nhờ anh chị dự họp thay", server.list("vanBanNoiBoXuLy").getJSONObject(5).getString("GHI_CHU"));
        // The person ticked on the flow page receives it as well.
        shows(tab(fromDrawer(login("thuky")), 0), "[12/TB-VP]");
    }

    @Test
    public void theIncomingSearchFiltersTheChosenListAndATapOpensTheDetail() throws Exception {
        MainActivity main = login("chuyenvien");
        fromHome(main, 0);
        View form = search(main);
        assertEquals("Tìm kiếm văn bản đến", text(form, R.id.search_Title));
        // The unaccented text "ngan sach" still finds one waiting incoming document.
        find(form, "Chưa xử lý", null, "ngan sach", null, "[88/CV-STC]");
        find(form, "Đã xử lý", null, null, null, "[]");
        assertEquals("Không tìm thấy văn bản!!!", ShadowToast.getTextOfLatestToast());
        // Clearing the summary and setting a start date of 11/12/2026 leaves one document.
        ListView results = find(form, "Chưa xử lý", null, "", "11/12/2026", "[15/QĐ-UBND]");
        open(results, "15/QĐ-UBND");
        View detail = top(main, VBDenDetailFragment.class).getView();
        assertEquals("Quyết định thành lập tổ công tác cải cách hành chính", text(detail, R.id.trich_yeu_index));
    }

    @Test
    public void theOutgoingSearchAsksTheListsOfTheUsersRole() throws Exception {
        MainActivity main = login("chuyenvien");
        fromHome(main, 1);
        View form = search(main);
        // The year spinner appears only on the outgoing search. The internal test below asserts it
        // is hidden.
        assertTrue(form.findViewById(R.id.nam_index).isShown());
        choose(form, R.id.nam_index, "2026");
        choose(form, R.id.linh_vuc_index, "Kinh tế");
        // For a specialist, the "Đã xử lý" list finds 245/VP-HC, and its detail shows the update
        // label, as in the tabs.
        open(find(form, "Đã xử lý", null, null, null, "[245/VP-HC]"), "245/VP-HC");
        View detail = top(main, VBDiDetailFragment.class).getView();
        assertEquals("Về việc đề nghị bổ sung kinh phí hoạt động năm 2027", text(detail, R.id.trich_yeu_index));
        assertEquals("Cập nhât chuyển CV", ((TextView) detail.findViewById(R.id.bt_chuyen_cv_id)).getText());

        MainActivity leader = login("lanhdao");
        fromHome(leader, 1);
        form = search(leader);
        // Part of a number, "VP-TH", narrows the leader's issue list to one document.
        find(form, "Chờ văn thư phát hành", "VP-TH", null, null, "[241/VP-TH]");
        choose(form, R.id.nam_index, "2025");
        // The VP-TH filter is still set because null keeps it. Changing the year to 2025 alone
        // empties the result.
        find(form, "Chờ văn thư phát hành", null, null, null, "[]");
    }

    @Test
    public void theInternalSearchFiltersReceivedOrSentDocuments() throws Exception {
        MainActivity main = login("chuyenvien");
        fromHome(main, 2);
        View form = search(main);
        assertFalse(form.findViewById(R.id.nam_index).isShown());
        choose(form, R.id.linh_vuc_index, "Hành chính");
        find(form, "Đã nhận", null, null, null, "[08/KH-VP, 12/TB-VP]");
        // A start date of 15/12/2026 keeps 08/KH-VP, dated 16/12, and drops 12/TB-VP, received on
        // 14/12.
        find(form, "Đã nhận", null, null, "15/12/2026", "[08/KH-VP]");
        choose(form, R.id.linh_vuc_index, "Tất cả lĩnh vực");
        // The empty start date and "all fields" undo both filters before searching the sent list.
        open(find(form, "Đã gửi", null, null, "", "[21/CV-TH]"), "21/CV-TH");
        View detail = top(main, VBNBDetailFragment.class).getView();
        assertEquals("Về việc tổng hợp ý kiến góp ý quy chế làm việc", text(detail, R.id.trich_yeu_vbnb_index));
    }
}
