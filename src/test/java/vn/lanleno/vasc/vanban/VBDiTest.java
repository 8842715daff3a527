/*
 * Robolectric tests drive the outgoing-document (văn bản đi) screens as different users: the lists
 * per role, the detail with its history and file, forwarding to a leader, a specialist or the
 * clerk, and digital signing. Each test logs in, reaches a VBDiFragment from the home menu or the
 * drawer, opens a row into VBDiDetailFragment and, for forwarding, fills a VBDiChuyenFragment and
 * sends. Results are then checked on the inherited fake server's lists (vanBanDi, vanBanDiXuLy)
 * and on other users' screens. Several tests change server records first, such as a user's
 * TRANG_THAI or DI_DONG, to steer a case.
 */
package vn.lanleno.vasc.vanban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

public class VBDiTest extends VanBanTest {

    /**
     * Returns whatever fragment now fills the fragment container, of any type. Unlike the typed
     * lookup, it does no check, so it also works for comparing screens before and after a
     * navigation.
     */
    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Home's "Văn bản" menu, row "Văn bản đi". */
    private static VBDiFragment fromHome(MainActivity main) throws Exception {
        tap(main, R.id.header_btnVanBan);
        ListView menu = waitFor(() -> screen(main).findViewById(R.id.listview_menu));
        // Position 1 of the menu list is the outgoing row. VBNBTest uses 0, 1 and 2 for incoming,
        // outgoing and internal.
        menu.performItemClick(null, 1, 0);
        return top(main, VBDiFragment.class);
    }

    /** The drawer's "Văn bản đi" row, which opens a new outgoing screen. */
    private static VBDiFragment fromDrawer(MainActivity main) throws Exception {
        // Kept so the wait below can tell a newly pushed screen from a VBDiFragment already on
        // top. Without it, the wait could return the old screen at once.
        Fragment before = top(main);
        tap(main, R.id.menu_id);
        tap(main, R.id.vbdi);
        // The view must also exist, because callers read the title and tabs straight away.
        return waitFor(() -> top(main) != before && top(main) instanceof VBDiFragment && top(main).getView() != null
                ? (VBDiFragment) top(main) : null);
    }

    /**
     * Each tab is a page fragment in screen.fragments. Its list exists only once the page has
     * created its view, so the lookup is retried until then. Tab indexes mean different lists for
     * different roles.
     */
    private static ListView tab(VBDiFragment screen, int index) throws Exception {
        return waitFor(() -> {
            View page = screen.fragments.get(index).getView();
            return page == null ? null : (ListView) page.findViewById(R.id.listview);
        });
    }

    /** Waits for a tab to list these numbers (số hiệu), in this order. */
    private static void shows(VBDiFragment screen, int index, String expected) throws Exception {
        ListView list = tab(screen, index);
        try {
            // numbers renders the list as a bracketed string, so "[]" means an empty tab and order
            // matters: "[245/VP-HC, 240/VP-TH]" is not the same as the reverse.
            waitFor(() -> expected.equals(numbers(list)));
        } catch (AssertionError e) {
            // Reached only when the wait gives up. Repeating the comparison as assertEquals makes
            // the failure report both the expected and the actual numbers.
            assertEquals(expected, numbers(list));
        }
    }

    /** Taps the row of a tab with this number and returns the detail once it shows the document. */
    private static View open(MainActivity main, int index, String soHieu) throws Exception {
        ListView list = tab(top(main, VBDiFragment.class), index);
        // Returning null keeps the wait polling, because the adapter may still be filling. The
        // loop casts every item to VanBan.
        int row = waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (soHieu.equals(((VanBan) list.getAdapter().getItem(i)).soHieu)) return i;
            }
            return null;
        });
        // Item clicks pass a null view, so the screen's click handler must work from the position
        // alone.
        list.performItemClick(null, row, 0);
        View detail = top(main, VBDiDetailFragment.class).getView();
        // The detail counts as opened only when it shows the same number that was tapped. This
        // guards against reading a detail that is still empty.
        assertEquals(soHieu, text(detail, R.id.so_kh_index));
        return detail;
    }

    private static String items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // String.valueOf gives the same bracketed format that callers write in offered, e.g.
        // "[Nguyễn Văn An, Bùi Văn Khoa]".
        for (int i = 0; i < spinner.getCount(); i++) items.add(String.valueOf(spinner.getItemAtPosition(i)));
        return items.toString();
    }

    /** Waits for the spinner to offer these items, then picks one. */
    private static void choose(View parent, int spinnerId, String offered, String label) throws Exception {
        Spinner spinner = parent.findViewById(spinnerId);
        try {
            // The whole offered list must match, not just contain the label. Otherwise a pick
            // could land in a recipient list that is still stale from a previously selected
            // department.
            waitFor(() -> offered.equals(items(spinner)));
        } catch (AssertionError e) {
            assertEquals(offered, items(spinner));
        }
        // The index is searched only after the offered list matched. The wait still guards against
        // the adapter being replaced in between.
        spinner.setSelection(waitFor(() -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) return i;
            }
            return null;
        }));
    }

    /** Picks the recipient on the forwarding form, types the opinion and sends. */
    private static void send(MainActivity main, String recipient, String opinion) throws Exception {
        VBDiChuyenFragment form = top(main, VBDiChuyenFragment.class);
        // Sending is only meaningful once the form has copied the spinner selection into its
        // person field. Waiting on the name confirms that the pick from choose took effect.
        waitFor(() -> form.person != null && recipient.equals(form.person.name));
        // A null opinion leaves the field untouched. This is used where the form fixes the opinion
        // itself.
        if (opinion != null) ((EditText) form.getView().findViewById(R.id.y_kien_index)).setText(opinion);
        // Cleared so the wait below can only be satisfied by the toast from this send, not one
        // left by an earlier step.
        ShadowToast.reset();
        form.getView().findViewById(R.id.bt_chuyen_dialog).performClick();
        waitFor(() -> "Đã chuyển xong!".equals(ShadowToast.getTextOfLatestToast()));
        settle();
    }

    /** The last history row of the document. */
    private JSONObject lastMove(String doc) {
        JSONObject last = null;
        // The loop scans every history row and keeps overwriting last, so it returns the latest
        // matching row and null when the document has none.
        for (int i = 0; i < server.list("vanBanDiXuLy").length(); i++) {
            JSONObject move = server.list("vanBanDiXuLy").optJSONObject(i);
            if (doc.equals(move.optString("MA_CONG_VAN"))) last = move;
        }
        return last;
    }

    @Test
    public void theTabsListTheUsersDocumentsByRole() throws Exception {
        // The specialist sees four tabs, indexes 0 to 3.
        MainActivity specialist = login("chuyenvien");
        VBDiFragment screen = fromHome(specialist);
        assertEquals("Xử lý văn bản đi", ((TextView) screen.getView().findViewById(R.id.VBDiTitle)).getText());
        shows(screen, 0, "[120/KH-VP]");
        shows(screen, 1, "[245/VP-HC]");
        shows(screen, 2, "[241/VP-TH]");
        shows(screen, 3, "[15/QĐ-VP]");
        // The waiting badge equals the size of tab 0, one document. The same holds for the leader
        // below, while the clerk's issue badge matches its tab 3.
        counter(specialist, R.id.choxl_vbdi_index, 1);

        MainActivity leader = login("lanhdao");
        // The leader's screen has five tabs and a different title for the same fragment class, so
        // the role decides both.
        screen = fromDrawer(leader);
        assertEquals("Duyệt văn bản đi", ((TextView) screen.getView().findViewById(R.id.VBDiTitle)).getText());
        shows(screen, 0, "[245/VP-HC]");
        shows(screen, 1, "[240/VP-TH]");
        shows(screen, 2, "[16/TB-VP]");
        shows(screen, 3, "[241/VP-TH]");
        shows(screen, 4, "[15/QĐ-VP]");
        counter(leader, R.id.choxl_vbdi_index, 1);

        MainActivity clerk = login("vanthu");
        screen = fromHome(clerk);
        // The clerk's first tab is empty, while tab 3 holds the document waiting to be issued.
        shows(screen, 0, "[]");
        shows(screen, 3, "[241/VP-TH]");
        counter(clerk, R.id.choph_vbdi_index, 1);
    }

    @Test
    public void theDetailShowsTheDocumentItsHistoryAndItsFile() throws Exception {
        MainActivity main = login("chuyenvien");
        fromHome(main);
        // Tab 3 of the specialist holds issued documents, which the two assertions on hidden
        // buttons below rely on.
        View detail = open(main, 3, "15/QĐ-VP");
        assertEquals("Quyết định thành lập tổ chuyển đổi số của Văn phòng", text(detail, R.id.trich_yeu_index));
        assertEquals("Văn phòng UBND tỉnh", text(detail, R.id.cq_ban_hanh_index));
        assertEquals("Như Điều 3", text(detail, R.id.noi_nhan_index));
        assertEquals("Thường", text(detail, R.id.cap_do_index));
        assertEquals("Tổ chức cán bộ", text(detail, R.id.linh_vuc_index));
        assertEquals("Quyết định", text(detail, R.id.loai_index));
        assertEquals("Lê Văn Cường", text(detail, R.id.nhan_vien_tao_index));
        assertEquals("01/12/2026", text(detail, R.id.ngay_luu_index));
        assertFalse("an issued document is only viewed", detail.findViewById(R.id.bt_chuyen_VT_id).isShown());
        assertFalse("no KY_SO, no signing", detail.findViewById(R.id.btnKySo).isShown());

        ListView history = detail.findViewById(R.id.listview_process);
        // The history loads separately from the detail fields, so the test waits for both rows and
        // reads the second one, index 1.
        waitFor(() -> history.getAdapter().getCount() == 2);
        // getView with a null convertView builds a fresh row, so the test can read it without the
        // list laying it out.
        View move = history.getAdapter().getView(1, null, history);
        assertEquals("Nguyễn Văn An", ((TextView) move.findViewById(R.id.sender_index)).getText().toString());
        assertEquals("Trần Thị Bình", ((TextView) move.findViewById(R.id.reciver_index)).getText().toString());
        assertEquals("Đã duyệt", ((TextView) move.findViewById(R.id.content_index)).getText().toString());

        detail.findViewById(R.id.bt_xem_vbdi).performClick();
        // getNextStartedActivity yields null until the download finishes and the viewer is
        // started, so it is polled.
        Intent view = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue("saved under the name the XML gives",
                new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download/Quyet dinh 15-VP.txt").isFile());
    }

    @Test
    public void aSpecialistForwardsToALeaderWhoGetsItInChoDuyet() throws Exception {
        MainActivity main = login("chuyenvien");
        fromHome(main);
        // 120/KH-VP sits in the specialist's waiting tab, 0. After the send it moves to tab 1,
        // ahead of 245/VP-HC, and the badge drops from 1 to 0.
        open(main, 0, "120/KH-VP");
        tap(main, R.id.bt_chuyen_LD_id);
        choose(screen(main), R.id.nguoi_nhan_index, "[Nguyễn Văn An, Bùi Văn Khoa]", "Bùi Văn Khoa");
        send(main, "Bùi Văn Khoa", "Kính trình đồng chí duyệt & ký");
        shows(top(main, VBDiFragment.class), 0, "[]");
        shows(fromDrawer(main), 1, "[120/KH-VP, 245/VP-HC]");
        counter(main, R.id.choxl_vbdi_index, 0);
        // 601 is the server's document code for 120/KH-VP, so the newest history row for it
        // carries the typed opinion.
        assertEquals("Kính trình đồng chí duyệt & ký", lastMove("601").getString("NOI_DUNG_XU_LY"));

        MainActivity deputy = login("pholanhdao");
        // A second leader account now finds the forwarded document first in its own waiting tab.
        shows(fromDrawer(deputy), 0, "[120/KH-VP, 16/TB-VP]");
    }

    @Test
    public void aLeaderSendsItBackToASpecialistOfTheChosenDepartment() throws Exception {
        MainActivity main = login("lanhdao");
        fromDrawer(main);
        open(main, 0, "245/VP-HC");
        tap(main, R.id.bt_chuyen_cv_id);
        View form = screen(main);
        // The recipient spinner depends on the department picked here. Choosing Phòng Tổng hợp
        // yields that department's two officers.
        choose(form, R.id.phong_index, "[Lãnh đạo Văn phòng, Phòng Hành chính - Tổ chức, Phòng Tổng hợp]", "Phòng Tổng hợp");
        choose(form, R.id.nguoi_nhan_index, "[Lê Văn Cường, Vũ Thị Giang]", "Lê Văn Cường");
        send(main, "Lê Văn Cường", "Đề nghị sửa lại phần kinh phí");
        shows(top(main, VBDiFragment.class), 0, "[]");
        shows(fromDrawer(main), 1, "[245/VP-HC, 240/VP-TH]");

        MainActivity specialist = login("chuyenvien");
        // The returned document now heads the specialist's waiting tab, ahead of 120/KH-VP.
        shows(fromHome(specialist), 0, "[245/VP-HC, 120/KH-VP]");
        View detail = open(specialist, 0, "245/VP-HC");
        ListView history = detail.findViewById(R.id.listview_process);
        waitFor(() -> history.getAdapter().getCount() == 2);
        // Index 1 is the newest of the two history rows and carries the leader's opinion.
        assertEquals("Đề nghị sửa lại phần kinh phí",
                ((TextView) history.getAdapter().getView(1, null, history).findViewById(R.id.content_index)).getText().toString());
    }

    @Test
    public void acceptSendsNothingWithoutARecipient() throws Exception {
        server.user("1007").put("TRANG_THAI", "0"); // Lãnh đạo Văn phòng has no one but the user
        MainActivity main = login("lanhdao");
        fromDrawer(main);
        open(main, 0, "245/VP-HC");
        tap(main, R.id.bt_chuyen_cv_id);
        View form = screen(main);
        // History size before any tap. Unchanged at the end, it proves no send reached the server.
        int moves = server.list("vanBanDiXuLy").length();
        String departments = "[Lãnh đạo Văn phòng, Phòng Hành chính - Tổ chức, Phòng Tổng hợp]";
        // A tap before any recipient has loaded must not send.
        form.findViewById(R.id.bt_chuyen_dialog).performClick();
        choose(form, R.id.phong_index, departments, "Phòng Tổng hợp");
        choose(form, R.id.nguoi_nhan_index, "[Lê Văn Cường, Vũ Thị Giang]", "Lê Văn Cường");
        choose(form, R.id.phong_index, departments, "Lãnh đạo Văn phòng");
        // With user 1007 made inactive, this department offers nobody, so the recipient spinner
        // becomes empty before the second tap.
        waitFor(() -> ((Spinner) form.findViewById(R.id.nguoi_nhan_index)).getCount() == 0);
        form.findViewById(R.id.bt_chuyen_dialog).performClick();
        // A load runs after any send the tap started, so once it shows, a send would have ended.
        choose(form, R.id.phong_index, departments, "Phòng Tổng hợp");
        choose(form, R.id.nguoi_nhan_index, "[Lê Văn Cường, Vũ Thị Giang]", "Lê Văn Cường");
        // Still on the form, with no success toast and no new history row: neither tap sent
        // anything.
        assertTrue(top(main) instanceof VBDiChuyenFragment);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(moves, server.list("vanBanDiXuLy").length());
    }

    @Test
    public void aLeaderSendsItToTheClerkToIssueAndEveryoneSeesItWaiting() throws Exception {
        MainActivity main = login("lanhdao");
        fromDrawer(main);
        open(main, 0, "245/VP-HC");
        tap(main, R.id.bt_chuyen_VT_id);
        // When forwarding to the clerk, the opinion row is hidden and the server later records the
        // fixed text instead.
        assertFalse("the opinion is the fixed Đã duyệt", screen(main).findViewById(R.id.ln3).isShown());
        choose(screen(main), R.id.nguoi_nhan_index, "[Trần Thị Bình]", "Trần Thị Bình");
        // Null keeps the opinion field as it is, since the form fills it.
        send(main, "Trần Thị Bình", null);
        shows(fromDrawer(main), 3, "[245/VP-HC, 241/VP-TH]");
        // 602 is the server's code for 245/VP-HC.
        assertEquals("Đã duyệt", lastMove("602").getString("NOI_DUNG_XU_LY"));

        MainActivity clerk = login("vanthu");
        shows(fromHome(clerk), 3, "[245/VP-HC, 241/VP-TH]");
        // The clerk's issue badge counts both documents in tab 3.
        counter(clerk, R.id.choph_vbdi_index, 2);
        MainActivity specialist = login("chuyenvien");
        VBDiFragment screen = fromHome(specialist);
        // For the specialist, the document leaves tab 1 and joins tab 2 next to 241/VP-TH.
        shows(screen, 1, "[]");
        shows(screen, 2, "[245/VP-HC, 241/VP-TH]");
    }

    @Test
    public void aSpecialistUpdatesAForwardingWithAnotherOfficerAndAnotherLeader() throws Exception {
        MainActivity main = login("chuyenvien");
        fromHome(main);
        View detail = open(main, 1, "245/VP-HC");
        // A document already in the specialist's tab 1 turns the button into an update of the
        // forwarding rather than a first forwarding.
        assertEquals("Cập nhât chuyển CV", ((TextView) detail.findViewById(R.id.bt_chuyen_cv_id)).getText());
        tap(main, R.id.bt_chuyen_cv_id);
        View form = screen(main);
        choose(form, R.id.phong_index, "[Lãnh đạo Văn phòng, Phòng Hành chính - Tổ chức, Phòng Tổng hợp]", "Phòng Hành chính - Tổ chức");
        choose(form, R.id.nguoi_nhan_index, "[Trần Thị Bình, Phạm Thị Dung, Hoàng Văn Em]", "Phạm Thị Dung");
        send(main, "Phạm Thị Dung", "Nhờ chị góp ý phần kinh phí");
        // After an update the document stays in tab 1 instead of moving, unlike a first
        // forwarding.
        shows(top(main, VBDiFragment.class), 1, "[245/VP-HC]");
        assertEquals("Nhờ chị góp ý phần kinh phí", lastMove("602").getString("NOI_DUNG_XU_LY"));

        open(main, 1, "245/VP-HC");
        tap(main, R.id.bt_chuyen_LD_id);
        choose(screen(main), R.id.nguoi_nhan_index, "[Nguyễn Văn An, Bùi Văn Khoa]", "Bùi Văn Khoa");
        send(main, "Bùi Văn Khoa", "Xin ý kiến đồng chí Khoa");
        shows(top(main, VBDiFragment.class), 1, "[245/VP-HC]");

        // Both new recipients, the officer and the second leader, now list the document in tab 0.
        shows(fromHome(login("bientap")), 0, "[245/VP-HC]");
        shows(fromDrawer(login("pholanhdao")), 0, "[245/VP-HC, 16/TB-VP]");
    }

    @Test
    public void aLeaderWithKySoSignsTheDocumentOnHisPhone() throws Exception {
        MainActivity main = login("lanhdao");
        fromDrawer(main);
        open(main, 0, "245/VP-HC");
        tap(main, R.id.btnKySo);
        waitFor(() -> "Ký số thành công!!!".equals(ShadowToast.getTextOfLatestToast()));
        // The first KY_SO entry records the signer's code 1001 and the file that was signed.
        JSONObject signed = server.find("vanBanDi", "MA_CONG_VAN", "602").getJSONArray("KY_SO").getJSONObject(0);
        assertEquals("1001", signed.getString("MA_CAN_BO"));
        assertEquals("vb-di-602.txt", signed.getString("FILE"));
    }

    @Test
    public void signingRefusesAPhoneOrDocumentTheServiceDoesNotKnow() throws Exception {
        MainActivity main = login("lanhdao");
        fromDrawer(main);
        open(main, 0, "245/VP-HC");
        // The number is changed after the detail has loaded, so only the signing request sees the
        // new value.
        server.user("1001").put("DI_DONG", "0988 111 222"); // the number registered for signing changed
        tap(main, R.id.btnKySo);
        waitFor(() -> "Ký số không thành công!!!".equals(ShadowToast.getTextOfLatestToast()));

        // Reset so the second failure toast is not matched by the one the first attempt left.
        ShadowToast.reset();
        server.user("1001").put("DI_DONG", "0912 345 001");
        // Renaming the code makes the service unable to find document 602. The check below
        // confirms the renamed record got no signature.
        server.find("vanBanDi", "MA_CONG_VAN", "602").put("MA_CONG_VAN", "699"); // the document is gone
        tap(main, R.id.btnKySo);
        waitFor(() -> "Ký số không thành công!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.find("vanBanDi", "MA_CONG_VAN", "699").optJSONArray("KY_SO"));
    }

    @Test
    public void signingWithoutAMobileNumberOrAReadableReplyFails() throws Exception {
        // An empty mobile number is set before login, so the session starts without one.
        server.user("1001").put("DI_DONG", "");
        MainActivity main = login("lanhdao");
        fromDrawer(main);
        open(main, 0, "245/VP-HC");
        tap(main, R.id.btnKySo);
        waitFor(() -> "Ký số không thành công!!!".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        // The handler answers with plain text, so the signing reply cannot be parsed as JSON.
        server.on("busy.ashx", request -> "Service Unavailable"); // a page that is no JSON
        // The detail's signing address is pointed at that handler for the second attempt only.
        top(main, VBDiDetailFragment.class).urlKySoNew = server.url() + "busy.ashx";
        tap(main, R.id.btnKySo);
        waitFor(() -> "Ký số không thành công!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.find("vanBanDi", "MA_CONG_VAN", "602").optJSONArray("KY_SO"));
    }
}
