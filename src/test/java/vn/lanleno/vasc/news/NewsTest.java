/*
 * Drives the news workflow through the real screens as each role would: log in, tap the Tin bài
 * row on Home, open an article from a tab, press a detail button to reach the process form,
 * submit, then check the toast, the tab the news screen comes back on and the fake server's stored
 * record. The helpers chain in that order: openNews yields the NewsFragment, open yields its
 * loaded detail view, form yields the process view, and backOn checks the return. Each step that
 * waits on loading goes through waitFor, with a lambda that returns null or false until the screen
 * reaches the wanted state. The fake server from the base class supplies users and articles, and
 * tests edit or inspect it directly.
 */
package vn.lanleno.vasc.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.AppTest;
import vn.lanleno.vasc.bean.MenuItem;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Progress;

public class NewsTest extends AppTest {

    /**
     * The fragment in the main container. Helpers test its type to learn which screen is showing.
     */
    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the Home row Tin bài and returns the news screen. */
    private static NewsFragment openNews(MainActivity main) throws Exception {
        ListView home = screen(main).findViewById(R.id.listview);
        // Every row is scanned and the loop does not stop at the first match. If no row has the
        // title, nothing is clicked and the wait below never gets a NewsFragment.
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            if ("Tin bài".equals(((MenuItem) home.getAdapter().getItem(i)).title)) home.performItemClick(null, i, 0);
        }
        // Yields null until the top fragment is a NewsFragment whose view exists, so callers can
        // use its pager and tab fragments at once.
        return waitFor(() -> top(main) instanceof NewsFragment && top(main).getView() != null ? (NewsFragment) top(main) : null);
    }

    /** The titles the list of a tab shows. */
    private static List<String> titles(NewsFragment news, int tab) {
        View page = news.fragments.get(tab).getView();
        List<String> titles = new ArrayList<>();
        // A tab page may have no view yet. Then an empty list comes back instead of an exception,
        // which lets callers poll until rows appear.
        ListView list = page == null ? null : page.findViewById(R.id.listview);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) titles.add(((News) list.getAdapter().getItem(i)).tieuDe);
        return titles;
    }

    /** Shows the tab, taps the article and returns the detail screen once it has loaded. */
    private static View open(MainActivity main, NewsFragment news, int tab, String title) throws Exception {
        // The tab is selected first, so the wait on its titles has a page to fill. The title's
        // index then picks the row to click.
        news.pager.setCurrentItem(tab);
        waitFor(() -> titles(news, tab).contains(title));
        ((ListView) news.fragments.get(tab).getView().findViewById(R.id.listview)).performItemClick(null, titles(news, tab).indexOf(title), 0);
        // The detail view is returned only once NewsDetailFragment is on top.
        View detail = waitFor(() -> top(main) instanceof NewsDetailFragment ? top(main).getView() : null);
        // A filled text4 is taken as the sign that the article's data has arrived. Callers read
        // the other fields and buttons only after it.
        waitFor(() -> ((TextView) detail.findViewById(R.id.text4)).getText().length() > 0);
        return detail;
    }

    /** Taps the detail's button and returns the form it opens. */
    private static View form(MainActivity main, View detail, int button) throws Exception {
        detail.findViewById(button).performClick();
        // The detail's buttons lead to ProcessNewsFragment, so the wait ends only when that form
        // is on top.
        return waitFor(() -> top(main) instanceof ProcessNewsFragment ? top(main).getView() : null);
    }

    private static void toast(String text) throws Exception {
        // Polls until the latest toast has exactly this text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Back on the news screen at this tab, whose list now holds the article. */
    private static void backOn(MainActivity main, NewsFragment news, int tab, String title) throws Exception {
        // The top fragment must be the same NewsFragment instance the test opened, which shows the
        // app went back to the existing screen rather than building a new one.
        assertEquals(news, waitFor(() -> top(main)));
        assertEquals(tab, news.pager.getCurrentItem());
        // The tab's list is reloaded, so the wait lasts until the moved article appears there.
        waitFor(() -> titles(news, tab).contains(title));
    }

    @Test
    public void eachRoleSeesItsListsAndTheDrawerCountsThem() throws Exception {
        // Each row holds a login name, the expected tab titles as List.toString prints them, the
        // expected row count per tab in tab order, and the drawer counter texts. For bientap there
        // are five tabs, the second holds 2 articles, and the three counters read [1], [2], [1].
        Object[][] roles = {
                {"bientap", "[Chờ sửa, Chờ duyệt, Chờ đăng, Đã đăng, Đã hủy]", new int[]{1, 2, 1, 1, 1}, new String[]{" [1]", " [2]", " [1]"}},
                {"thuky", "[Chờ chuyển, Chờ kiểm duyệt, Chờ duyệt, Chờ đăng, Đã đăng, Đã hủy]", new int[]{1, 1, 2, 1, 1, 1}, new String[]{" [1]", " [1]"}},
                {"dangtin", "[Chờ đăng, Đã đăng, Đã hủy]", new int[]{1, 1, 1}, new String[]{" [1]"}}};
        // Entry i of a role's drawer array is compared with counters[i]. A role with fewer
        // entries, such as dangtin with one, checks only the first counters.
        int[] counters = {R.id.txt_news_cho_sua, R.id.txt_news_cho_duyet, R.id.txt_news_cho_dang};
        for (Object[] role : roles) {
            MainActivity main = login((String) role[0]);
            NewsFragment news = openNews(main);
            List<String> tabs = new ArrayList<>();
            for (int i = 0; i < news.pager.getAdapter().getCount(); i++) tabs.add(news.pager.getAdapter().getPageTitle(i).toString());
            assertEquals(role[1], tabs.toString());
            int[] sizes = (int[]) role[2];
            for (int i = 0; i < sizes.length; i++) {
                // The index is copied into an effectively final local so the lambda can capture
                // it.
                int tab = i;
                news.pager.setCurrentItem(tab);
                // Each tab is shown in turn, and the wait holds until its list has exactly the
                // expected count, so a tab with too many rows fails too.
                waitFor(() -> titles(news, tab).size() == sizes[tab]);
            }
            String[] drawer = (String[]) role[3];
            for (int i = 0; i < drawer.length; i++) {
                TextView counter = main.findViewById(counters[i]);
                // Counters start empty and fill later, so the wait comes before the comparison.
                waitFor(() -> counter.getText().length() > 0);
                // The message names the role and the counter index, so a failure shows which one
                // differs.
                assertEquals(role[0] + " " + i, drawer[i], counter.getText().toString());
            }
        }
        // An editor who is also a secretary gets an editor's tabs, titles and drawer rows.
        server.user("1004").put("BO_PHAN_THU_KY", 1);
        MainActivity main = login("bientap");
        // Both the first tab and the first drawer row keep the editor's title, so the editor
        // layout wins when both roles are set.
        assertEquals("Chờ sửa", openNews(main).pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Chờ sửa", ((TextView) main.findViewById(R.id.txt_news_1)).getText().toString());
    }

    @Test
    public void anArticleShowsItsFileDateContentAndLogAndItsFileDownloads() throws Exception {
        MainActivity main = login("bientap");
        // Index 1 is the editor's second tab, Chờ duyệt.
        View detail = open(main, openNews(main), 1, "Tập huấn chuyển đổi số cho cán bộ, công chức");
        // text2 holds the attachment's file name and text3 its date and time.
        assertEquals("Kế hoạch tập huấn.txt", ((TextView) detail.findViewById(R.id.text2)).getText().toString());
        assertEquals("12/12/2026 14:00", ((TextView) detail.findViewById(R.id.text3)).getText().toString());
        ListView log = detail.findViewById(R.id.listview);
        // Waits until the process log has exactly one row, then takes that row.
        ProcessNews row = waitFor(() -> log.getAdapter().getCount() == 1 ? (ProcessNews) log.getAdapter().getItem(0) : null);
        assertEquals("Chuyển ban biên tập Hoàng Văn Em Phạm Thị Dung Tin kèm kế hoạch",
                row.thaoTac + " " + row.nguoiThaoTac + " " + row.nguoiNhan + " " + row.ghiChu);

        // btn_xem downloads the attachment. The next started activity is the sign the download
        // ended.
        detail.findViewById(R.id.btn_xem).performClick();
        waitFor(() -> shadowOf(main).getNextStartedActivity());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Kế hoạch tập huấn.txt");
        // The saved file is read from the Download folder of external storage and decoded as
        // UTF-8, so the Vietnamese file name and text must survive the round trip.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("Kế hoạch tập huấn"));
    }

    @Test
    public void approvingHandsTheArticleToThePickedPosterWithALogRow() throws Exception {
        MainActivity main = login("bientap");
        // Reaches the news screen through the drawer's Chờ duyệt row instead of Home.
        tap(main, R.id.menu_id);
        tap(main, R.id.layout_news_cho_duyet);
        // Any NewsFragment is accepted here without waiting for its view, because open then waits
        // on the tab's list.
        NewsFragment news = waitFor(() -> top(main) instanceof NewsFragment ? (NewsFragment) top(main) : null);
        String title = "Hội nghị tổng kết công tác năm 2026";
        // btn1 on the editor's detail opens the approve form, whose title is checked next.
        View form = form(main, open(main, news, 1, title), R.id.btn1);
        assertEquals("Chuyển người đăng tin", ((TextView) form.findViewById(R.id.text_title)).getText().toString());
        Spinner poster = form.findViewById(R.id.spinner2);
        // Exactly one poster is offered, and it comes selected.
        waitFor(() -> poster.getCount() == 1);
        assertEquals("Vũ Thị Giang", poster.getSelectedItem().toString());
        ((EditText) form.findViewById(R.id.edittext)).setText("Đăng trong ngày");
        form.findViewById(R.id.btn).performClick();
        toast("Duyệt thành công");
        // After approval the article moves to tab 2, the editor's Chờ đăng.
        backOn(main, news, 2, title);

        ListView log = open(main, news, 2, title).findViewById(R.id.listview);
        // Reopened from tab 2, the log now has two rows. The new approval is the last one, at
        // index 1, and names the actor, the picked poster and the typed note.
        ProcessNews row = waitFor(() -> log.getAdapter().getCount() == 2 ? (ProcessNews) log.getAdapter().getItem(1) : null);
        assertEquals("Duyệt tin bài Phạm Thị Dung Vũ Thị Giang Đăng trong ngày",
                row.thaoTac + " " + row.nguoiThaoTac + " " + row.nguoiNhan + " " + row.ghiChu);
    }

    @Test
    public void rejectingReturnsTheArticleToThePersonPickedInAGroup() throws Exception {
        MainActivity main = login("bientap");
        NewsFragment news = openNews(main);
        String title = "Tập huấn chuyển đổi số cho cán bộ, công chức";
        // btn2 opens the return form, which has a group spinner and a person spinner.
        View form = form(main, open(main, news, 1, title), R.id.btn2);
        Spinner group = form.findViewById(R.id.spinner1);
        Spinner person = form.findViewById(R.id.spinner2);
        // Three groups and one person must load before the defaults are read.
        waitFor(() -> group.getCount() == 3 && person.getCount() == 1);
        assertEquals("Bộ phận thư ký", group.getSelectedItem().toString());
        assertEquals("Hoàng Văn Em", person.getSelectedItem().toString());
        form.findViewById(R.id.btn).performClick();
        toast("Đã trả lại tin bài");
        // The news screen comes back on tab 1, which still lists the other pending article.
        backOn(main, news, 1, "Hội nghị tổng kết công tác năm 2026");
        // The returned article must leave tab 1, and tab 1 is polled until it does.
        waitFor(() -> !titles(news, 1).contains(title));
        tap(main, R.id.menu_id);
        // The drawer's Chờ sửa row switches the same news screen to tab 0, where the returned
        // article now sits.
        tap(main, R.id.layout_news_cho_sua);
        backOn(main, news, 0, title);
        // The server record now names user 1005 as the receiver.
        assertEquals("1005", server.find("tinBai", "TIEU_DE", title).getString("MA_NGUOI_NHAN"));
    }

    @Test
    public void theSecretaryForwardsAnArticleToTheEditorialBoard() throws Exception {
        MainActivity main = login("thuky");
        NewsFragment news = openNews(main);
        String title = "Kế hoạch tổ chức Tết Nguyên đán Đinh Mùi 2027";
        // The article body is captured before forwarding, so it can be checked as unchanged
        // afterwards.
        String content = server.find("tinBai", "TIEU_DE", title).getString("NOI_DUNG");
        View form = form(main, open(main, news, 1, title), R.id.btn1);
        assertEquals("Chuyển ban biên tập", ((TextView) form.findViewById(R.id.text_title)).getText().toString());
        Spinner editor = form.findViewById(R.id.spinner2);
        waitFor(() -> editor.getCount() == 1);
        assertEquals("Phạm Thị Dung", editor.getSelectedItem().toString());
        form.findViewById(R.id.btn).performClick();
        toast("Gửi thành công");
        // For the secretary, tab 2 is Chờ duyệt.
        backOn(main, news, 2, title);
        // Forwarding must leave the stored article body exactly as it was.
        assertEquals(content, server.find("tinBai", "TIEU_DE", title).getString("NOI_DUNG"));
    }

    @Test
    public void theSecretarySendsAnArticleBackToTheReviewer() throws Exception {
        MainActivity main = login("thuky");
        NewsFragment news = openNews(main);
        String title = "Thông báo lịch tiếp công dân tháng 12/2026";
        String content = server.find("tinBai", "TIEU_DE", title).getString("NOI_DUNG");
        // Tab 0 is the secretary's Chờ chuyển. Its btn1 opens a form titled for return to the
        // reviewer.
        View form = form(main, open(main, news, 0, title), R.id.btn1);
        assertEquals("Chuyển lại người kiểm duyệt", ((TextView) form.findViewById(R.id.text_title)).getText().toString());
        // This form hides the recipient section (layout2); only the note is filled in.
        assertEquals(View.GONE, form.findViewById(R.id.layout2).getVisibility());
        ((EditText) form.findViewById(R.id.edittext)).setText("Đã bổ sung địa điểm");
        form.findViewById(R.id.btn).performClick();
        toast("Gửi thành công");
        // The article lands on tab 1, Chờ kiểm duyệt, with its body unchanged.
        backOn(main, news, 1, title);
        assertEquals(content, server.find("tinBai", "TIEU_DE", title).getString("NOI_DUNG"));
    }

    @Test
    public void thePosterPublishesAnArticle() throws Exception {
        MainActivity main = login("dangtin");
        NewsFragment news = openNews(main);
        String title = "Ra mắt Cổng thông tin điện tử tỉnh phiên bản mới";
        View detail = open(main, news, 0, title);
        // The poster's detail hides btn2. btn1 is relabelled as the publish button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn2).getVisibility());
        TextView post = detail.findViewById(R.id.btn1);
        assertEquals("Đăng tin", post.getText().toString());
        post.performClick();
        // Publishing asks for confirmation first. The positive button of the latest AlertDialog
        // confirms it.
        assertEquals("Bạn có chắc chắn muốn đăng tin bài này?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("Đăng tin thành công");
        // A published article moves to tab 1, Đã đăng.
        backOn(main, news, 1, title);
        // Waits until no Progress dialog is still showing, so the drawer counter is read after the
        // app's requests have finished.
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof Progress && dialog.isShowing()) return false;
            return true;
        });
        TextView waiting = main.findViewById(R.id.txt_news_cho_sua);
        tap(main, R.id.menu_id);
        // For the poster this first counter showed [1] before publishing. With the one waiting
        // article published it drops to [0] once the drawer is opened.
        waitFor(() -> waiting.getText().toString().equals(" [0]"));
    }
}
