/*
 * Tests the incoming-documents screens: the tabbed VBDenFragment lists, the VBDenDetailFragment
 * detail, and the approve, forward and process flows built from the Tree fragments. Each test
 * drives the UI and then checks both what the screens and header counters show and what the fake
 * server's JSON rows hold after the app's writes. tab, shows, drawer and open find lists and rows
 * by document number. copy returns one person's live row in vanBanDenNhan, which tests read and
 * sometimes change directly. Later logins in the same test see the server state the earlier
 * account left.
 */
package vn.lanleno.vasc.vanban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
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

public class VBDenTest extends VanBanTest {

    /** The list of a tab of the incoming screen. */
    private static ListView tab(VBDenFragment screen, int index) throws Exception {
        // A tab's fragment may not have its view yet, so a null page makes waitFor try again.
        return waitFor(() -> {
            View page = screen.fragments.get(index).getView();
            return page == null ? null : (ListView) page.findViewById(R.id.listview);
        });
    }

    /** Waits for a tab to list these numbers (số hiệu), in this order. */
    private static void shows(VBDenFragment screen, int index, String expected) throws Exception {
        ListView list = tab(screen, index);
        try {
            // If the wait gives up, the same comparison is repeated as assertEquals, so the
            // failure shows the expected and the actual numbers.
            waitFor(() -> expected.equals(numbers(list)));
        } catch (AssertionError e) {
            assertEquals(expected, numbers(list));
        }
    }

    /** Opens a row of the drawer and returns the incoming screen it shows. */
    private static VBDenFragment drawer(MainActivity main, int row) throws Exception {
        tap(main, R.id.menu_id);
        tap(main, row);
        // The drawer row replaces the top screen, so the incoming screen is taken from the top
        // after the tap.
        return top(main, VBDenFragment.class);
    }

    /** Taps the row of a tab with this number and returns the detail screen. */
    private static VBDenDetailFragment open(MainActivity main, int index, String soHieu) throws Exception {
        ListView list = tab(top(main, VBDenFragment.class), index);
        // Returns null until a row with this document number has loaded, so waitFor keeps polling
        // until it appears.
        int row = waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (soHieu.equals(((VanBan) list.getAdapter().getItem(i)).soHieu)) return i;
            }
            return null;
        });
        list.performItemClick(null, row, 0);
        return top(main, VBDenDetailFragment.class);
    }

    /**
     * Returns the server's own row for one person's copy of a document, or null if there is none,
     * so a put on the result changes the server's data.
     */
    private JSONObject copy(String doc, String person) {
        for (int i = 0; i < server.list("vanBanDenNhan").length(); i++) {
            JSONObject row = server.list("vanBanDenNhan").optJSONObject(i);
            if (doc.equals(row.optString("MA_CONG_VAN")) && person.equals(row.optString("MA_CAN_BO"))) return row;
        }
        return null;
    }

    @Test
    public void theMenuOpensTheTabsOfTheUsersIncomingDocumentsAndAPullReloads() throws Exception {
        MainActivity main = login("chuyenvien");
        tap(main, R.id.header_btnVanBan);
        ListView menu = waitFor(() -> screen(main).findViewById(R.id.listview_menu));
        menu.performItemClick(null, 0, 0);
        VBDenFragment screen = top(main, VBDenFragment.class);
        // Tabs 1 to 3 each hold this user's copies in one state; the tab 1 row reads Chưa xử lý.
        shows(screen, 1, "[15/QĐ-UBND, 88/CV-STC]");
        shows(screen, 2, "[64/CV-SGD]");
        shows(screen, 3, "[31/TB-SYT]");
        assertEquals("Chưa xử lý", ((TextView) tab(screen, 1).getAdapter().getView(0, null, null).findViewById(R.id.status_id)).getText());
        // The counters match the tabs: two documents in tab 1 and one in tab 2.
        counter(main, R.id.chua_xl_index, 2);
        counter(main, R.id.dang_xl_index, 1);

        // The toString round-trip clones the copy of document 504, so renaming the clone to 508
        // leaves the original row unchanged.
        server.list("vanBanDenNhan").put(new JSONObject(copy("504", "1003").toString()).put("MA_CONG_VAN", "508"));
        SwipeRefreshLayout pull = screen.fragments.get(1).getView().findViewById(R.id.swipe_refresh_layout);
        // Calling the layout's own refresh listener through reflection runs the same reload a pull
        // gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The added copy appears after the reload, sorted between the two existing documents.
        shows(screen, 1, "[15/QĐ-UBND, 09/CV-BHXH, 88/CV-STC]");

        MainActivity clerk = login("vanthu");
        // The clerk's drawer opens the same screen, with the new document in tab 1 and one
        // document counted as waiting to be issued.
        shows(drawer(clerk, R.id.chuaxl_vbd), 1, "[09/CV-BHXH]");
        counter(clerk, R.id.choPhatHanh_vb_index, 1);
    }

    @Test
    public void theDetailShowsTheDocumentAndItsAttachment() throws Exception {
        MainActivity main = login("chuyenvien");
        drawer(main, R.id.chuaxl_vbd);
        View detail = open(main, 1, "88/CV-STC").getView();
        assertEquals("Về việc rà soát dự toán ngân sách năm 2027", text(detail, R.id.trich_yeu_index));
        assertEquals("121", text(detail, R.id.so_den_index));
        assertEquals("Sở Tài chính", text(detail, R.id.co_quan_bh_index));
        assertEquals("Hồ Văn Phúc", text(detail, R.id.nguoi_ky_index));
        assertEquals("Nguyễn Văn An", text(detail, R.id.lanh_dao_phe_index));
        assertEquals("Kinh tế", text(detail, R.id.linh_vuc_index));
        assertEquals("Công văn", text(detail, R.id.loai_index));
        assertEquals("Khẩn", text(detail, R.id.cap_do_index));
        assertEquals("25/12/2026", text(detail, R.id.han_xl_index));
        assertTrue(text(detail, R.id.butphe_index).contains("Giao Phòng Tổng hợp chủ trì rà soát"));

        // The view button downloads the attachment and starts a viewer, checked by the started
        // intent and the saved file.
        detail.findViewById(R.id.bt_xem_id).performClick();
        Intent view = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download/Cong van 88-STC.txt").isFile());
        assertEquals("without MA_TINH STG nothing is marked", 0, copy("504", "1003").optInt("XEM"));
    }

    @Test
    public void anAttachmentOpenedWithMaTinhStgMarksTheDocumentViewed() throws Exception {
        MainActivity main = login("giamdocso");
        drawer(main, R.id.chuaxl_vbd);
        View detail = open(main, 1, "77/CV-VP").getView();
        // Waiting for the summary makes sure the detail has loaded before the attachment button is
        // pressed.
        text(detail, R.id.trich_yeu_index);
        detail.findViewById(R.id.bt_xem_id).performClick();
        // For this account the view is written back, so the copy's XEM goes to 1 while the viewer
        // still opens.
        waitFor(() -> copy("510", "2001").optInt("XEM") == 1);
        assertEquals(Intent.ACTION_VIEW, waitFor(() -> shadowOf(main).getNextStartedActivity()).getAction());
    }

    @Test
    public void aLeaderApprovesToPeopleFlowsAndUnitsAndTheyGetItInChuaXuLy() throws Exception {
        MainActivity main = login("lanhdao");
        shows(drawer(main, R.id.choDuyet_vbd), 0, "[112/KH-SNV, 45/UBND-VX]");
        View detail = open(main, 0, "45/UBND-VX").getView();
        assertEquals("Văn bản đến duyệt -> Chi tiết", text(detail, R.id.VBTitle));
        assertEquals("Trần Văn Hùng", text(detail, R.id.nguoi_ky_index));
        tap(main, R.id.bt_duyet_id);
        // page waits for the approval tree fragment, whose department spinner, people list and
        // unit list are filled in turn below.
        View tree = page(main, TreeDuyetFragment.class);
        choose(tree, R.id.ddProvinceLever1, "Phòng Tổng hợp");
        tick(tree, R.id.listAssign, "Lê Văn Cường");
        tick(tree, R.id.listCBNgoai, "Sở Nội vụ");
        tick(tree, R.id.listCBNgoai, "UBND tỉnh Bạn");
        // The flow tab is a separate page fragment, ticked after the main tree.
        tick(page(main, TreeDuyetLuongFragment.class), R.id.listAssignNgoai, "Phan Văn Minh");
        ((EditText) screen(main).findViewById(R.id.ykien_id)).setText("Giao phòng Tổng hợp");
        ((EditText) screen(main).findViewById(R.id.time_xl_index)).setText("31/12/2026");
        screen(main).findViewById(R.id.bt_duyet_id_vbden).performClick();
        waitFor(() -> "Gửi thành công".equals(ShadowToast.getTextOfLatestToast()));
        // The approved document leaves this leader's waiting tab, and the counter falls from two
        // to one.
        shows(top(main, VBDenFragment.class), 0, "[112/KH-SNV]");
        counter(main, R.id.choDuyet_index, 1);
        // Each ticked person gets a new copy with XU_LY 0, which puts it in their unprocessed tab.
        assertEquals(0, copy("501", "2003").optInt("XU_LY"));
        assertEquals(0, copy("501", "2002").optInt("XU_LY"));
        JSONObject doc = server.find("vanBanDen", "MA_CONG_VAN", "501");
        // Ticking the outside units records a single code in GUI_LIEN_THONG, and the typed
        // deadline is stored as HAN_XU_LY.
        assertEquals("[\"000.00.00.H88\"]", doc.getJSONArray("GUI_LIEN_THONG").toString());
        assertEquals("31/12/2026", doc.getString("HAN_XU_LY"));

        MainActivity specialist = login("chuyenvien");
        // The specialist now has three unprocessed documents, the approved one first, and the
        // counter rises from two to three.
        shows(drawer(specialist, R.id.chuaxl_vbd), 1, "[45/UBND-VX, 15/QĐ-UBND, 88/CV-STC]");
        counter(specialist, R.id.chua_xl_index, 3);
        View approved = open(specialist, 1, "45/UBND-VX").getView();
        // The approving leader and the typed opinion appear on the specialist's detail.
        assertEquals("Nguyễn Văn An", text(approved, R.id.lanh_dao_phe_index));
        assertTrue(text(approved, R.id.butphe_index).contains("Giao phòng Tổng hợp"));
    }

    @Test
    public void approvingWithDuyetXlcPicksTheMainHandlerAndTheRoleTabs() throws Exception {
        // DUYET_XLC 1: the ticked people fill the spinner, the one chosen there handles the document.
        MainActivity deputy = login("pholanhdao");
        drawer(deputy, R.id.choDuyet_vbd);
        open(deputy, 0, "27/TB-UBND");
        tap(deputy, R.id.bt_duyet_id);
        View tree = page(deputy, TreeDuyetFragment.class);
        choose(tree, R.id.ddProvinceLever1, "Phòng Tổng hợp");
        tick(tree, R.id.listAssign, "Lê Văn Cường");
        choose(tree, R.id.ddProvinceLever1, "Phòng Hành chính - Tổ chức");
        tick(tree, R.id.listAssign, "Phạm Thị Dung");
        // The main-handler spinner shows only once people from two departments have been ticked.
        assertTrue(screen(deputy).findViewById(R.id.spnXLC).isShown());
        choose(screen(deputy), R.id.spnXLC, "Lê Văn Cường");
        screen(deputy).findViewById(R.id.bt_duyet_id_vbden).performClick();
        waitFor(() -> "Gửi thành công".equals(ShadowToast.getTextOfLatestToast()));
        // The person chosen in the spinner gets VAI_TRO 2; the other ticked person gets 1.
        assertEquals(2, copy("503", "1003").optInt("VAI_TRO"));
        assertEquals(1, copy("503", "1004").optInt("VAI_TRO"));

        // DUYET_XLC 2: the lists ask by role, and approving has a tab per role.
        server.list("canBo").put(new JSONObject().put("MA_CAN_BO", "12002").put("HO_TEN", "Trương Văn Nam")
                .put("MA_TO", "22").put("MA_DON_VI", "2").put("TRANG_THAI", "1")); // "12002,2" holds "2002,2"
        MainActivity director = login("giamdocso");
        // This director's unprocessed tab is filtered by role, so switching the filter to Phối hợp
        // swaps the listed document.
        VBDenFragment screen = drawer(director, R.id.chuaxl_vbd);
        shows(screen, 1, "[77/CV-VP]");
        choose(screen.fragments.get(1).getView(), R.id.input_domain, "Phối hợp");
        shows(screen, 1, "[05/KH-SKHĐT]");
        drawer(director, R.id.choDuyet_vbd);
        open(director, 0, "102/UBND-NC");
        tap(director, R.id.bt_duyet_id);
        View main = page(director, TreeDuyetFragment.class);
        choose(main, R.id.ddProvinceLever1, "Phòng Công chức - Viên chức");
        tick(main, R.id.listAssign, "Phan Văn Minh");
        tick(main, R.id.listAssign, "Trương Văn Nam");
        // Under this setting approving has separate tabs for cooperating and informed people, each
        // with its own tree.
        View cooperate = page(director, TreeDuyetFragmentPH.class);
        choose(cooperate, R.id.ddProvinceLever1, "Phòng Công chức - Viên chức");
        tick(cooperate, R.id.listAssign, "Ngô Thị Lan");
        tick(page(director, TreeDuyetFragmentXDB.class), R.id.listAssign, "Đỗ Văn Hải");
        choose(screen(director), R.id.spnXLC, "Phan Văn Minh");
        // Clearing the earlier success toast makes the wait below see only the toast from this
        // second approval.
        ShadowToast.reset();
        screen(director).findViewById(R.id.bt_duyet_id_vbden).performClick();
        waitFor(() -> "Gửi thành công".equals(ShadowToast.getTextOfLatestToast()));
        // Roles are stored per copy: 2 for one person, 1 for two, and 0 for 2001, the director
        // whose copy of 510 was marked viewed above.
        assertEquals(2, copy("509", "2003").optInt("VAI_TRO"));
        assertEquals(1, copy("509", "2002").optInt("VAI_TRO"));
        assertEquals(0, copy("509", "2001").optInt("VAI_TRO"));
        assertEquals(1, copy("509", "12002").optInt("VAI_TRO"));
        // The director's own copy, with role 0, lists the new document under the Xem để biết
        // filter.
        choose(top(director, VBDenFragment.class).fragments.get(1).getView(), R.id.input_domain, "Xem để biết");
        shows(top(director, VBDenFragment.class), 1, "[102/UBND-NC]");
    }

    @Test
    public void aLeaderForwardsToAnotherLeadersChoDuyet() throws Exception {
        MainActivity main = login("lanhdao");
        drawer(main, R.id.choDuyet_vbd);
        open(main, 0, "112/KH-SNV");
        tap(main, R.id.button3);
        // The forward dialog's spinner fills after the dialog opens, so it is polled until it has
        // entries.
        Spinner leaders = waitFor(() -> {
            Spinner s = screen(main).findViewById(R.id.spinner);
            return s.getCount() > 0 ? s : null;
        });
        // Exactly one other leader is offered, and that leader is preselected.
        assertEquals(1, leaders.getCount());
        assertEquals("Bùi Văn Khoa", leaders.getSelectedItem().toString());
        ((EditText) screen(main).findViewById(R.id.ykien_id)).setText("Nhờ đồng chí cho ý kiến");
        screen(main).findViewById(R.id.button1).performClick();
        waitFor(() -> "Gửi thành công".equals(ShadowToast.getTextOfLatestToast()));
        // The forwarded document leaves this leader's waiting tab, and the counter falls to one.
        shows(top(main, VBDenFragment.class), 0, "[45/UBND-VX]");
        counter(main, R.id.choDuyet_index, 1);

        MainActivity deputy = login("pholanhdao");
        ListView waiting = tab(drawer(deputy, R.id.choDuyet_vbd), 0);
        // The deputy's waiting tab grows to two, one of them the forwarded document.
        waitFor(() -> waiting.getAdapter().getCount() == 2);
        assertTrue(numbers(waiting).contains("112/KH-SNV"));
        counter(deputy, R.id.choDuyet_index, 2);
    }

    @Test
    public void processingMovesTheUsersCopyAndSendsItOn() throws Exception {
        MainActivity main = login("chuyenvien");
        drawer(main, R.id.chuaxl_vbd);
        open(main, 1, "88/CV-STC");
        tap(main, R.id.bt_duyet_id);
        // The new state chosen here moves the user's own copy from tab 1 to tab 2.
        choose(screen(main), R.id.status_index, "Đang xử lý");
        View tree = page(main, TreeXuLyFragment.class);
        choose(tree, R.id.ddProvinceLever1, "Phòng Hành chính - Tổ chức");
        tick(tree, R.id.listAssign_xuly, "Phạm Thị Dung");
        // Switching the unit spinner reloads the department list, so people from another unit can
        // be ticked in the same tree.
        choose(tree, R.id.ddProvince, "Sở Nội vụ");
        choose(tree, R.id.ddProvinceLever1, "Phòng Công chức - Viên chức");
        tick(tree, R.id.listAssign_xuly, "Phan Văn Minh");
        tick(page(main, TreeXuLyLuongFragment.class), R.id.listAssign, "Hoàng Văn Em");
        ((EditText) screen(main).findViewById(R.id.ykien_id)).setText("Đã rà soát phần kinh phí");
        screen(main).findViewById(R.id.bt_xuly).performClick();
        waitFor(() -> "Gửi thành công".equals(ShadowToast.getTextOfLatestToast()));
        // The processed document leaves the unprocessed tab, and the counters shift from two and
        // one to one and two.
        shows(top(main, VBDenFragment.class), 1, "[15/QĐ-UBND]");
        counter(main, R.id.chua_xl_index, 1);
        counter(main, R.id.dang_xl_index, 2);
        // Every person sent the document gets a fresh copy with XU_LY 0, in the same order they
        // were ticked.
        for (String person : new String[]{"1004", "2003", "1005"}) assertEquals(person, 0, copy("504", person).optInt("XU_LY"));
        // The typed opinion is appended to the document's BUT_PHE on the server.
        assertTrue(server.find("vanBanDen", "MA_CONG_VAN", "504").getJSONArray("BUT_PHE").toString().contains("Đã rà soát phần kinh phí"));
    }

    @Test
    public void writesTheServerRefusesShowSendError() throws Exception {
        MainActivity main = login("lanhdao");
        drawer(main, R.id.choDuyet_vbd);
        open(main, 0, "45/UBND-VX");
        tap(main, R.id.bt_duyet_id);
        page(main, TreeDuyetFragment.class);
        // Approving with no one ticked is refused, the failure toast shows, and the waiting
        // counter stays at two.
        screen(main).findViewById(R.id.bt_duyet_id_vbden).performClick();
        waitFor(() -> "Gửi không thành công".equals(ShadowToast.getTextOfLatestToast()));
        counter(main, R.id.choDuyet_index, 2);

        // Reset so the second failure is recognised by its own toast, not by the earlier one with
        // the same text.
        ShadowToast.reset();
        drawer(main, R.id.choDuyet_vbd);
        open(main, 0, "112/KH-SNV");
        tap(main, R.id.button3);
        waitFor(() -> ((Spinner) screen(main).findViewById(R.id.spinner)).getCount() > 0);
        server.list("vanBanDenChoDuyet").remove(1); // 112/KH-SNV no longer waits for this leader
        screen(main).findViewById(R.id.button1).performClick();
        waitFor(() -> "Gửi không thành công".equals(ShadowToast.getTextOfLatestToast()));

        MainActivity specialist = login("chuyenvien");
        drawer(specialist, R.id.chuaxl_vbd);
        open(specialist, 1, "88/CV-STC");
        tap(specialist, R.id.bt_duyet_id);
        page(specialist, TreeXuLyFragment.class);
        copy("504", "1003").put("MA_CAN_BO", "1006"); // the copy went to someone else meanwhile
        screen(specialist).findViewById(R.id.bt_xuly).performClick();
        // This refusal is shown as a dialog rather than a toast.
        assertEquals("Gửi không thành công", dialogMessage());
    }
}
