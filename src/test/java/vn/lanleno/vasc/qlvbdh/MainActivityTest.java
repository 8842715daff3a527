/*
 * Checks the main screen's navigation: header tabs and their highlight, drawer rows per role,
 * drawer counters, the Home list per role, logout, and an intent's flagAction extra. Each test
 * logs in through the base class, taps views, then reads the fragment in the container through
 * shown. Roles differ by login name, and a row list is paired with the views that must stay hidden
 * for that role.
 */
package vn.lanleno.vasc.qlvbdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.AppTest;
import vn.lanleno.vasc.bean.MenuItem;
import vn.lanleno.vasc.cddh.CDDHFragment;
import vn.lanleno.vasc.lichct.LichCTFragment;
import vn.lanleno.vasc.news.NewsFragment;
import vn.lanleno.vasc.ttdh.TTDHFragment;
import vn.lanleno.vasc.util.Util;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.vanban.VBDenFragment;
import vn.lanleno.vasc.vanban.VBDiFragment;
import vn.lanleno.vasc.vanban.VBFragment;
import vn.lanleno.vasc.vanban.VBNBFragment;
import vn.lanleno.vasc.work.WorkFragment;
import vn.lanleno.vasc.work.WorkListFragment;

public class MainActivityTest extends AppTest {

    private static Fragment shown(MainActivity main) throws Exception {
        // The always-true wait is used only to let queued work run before the container is read.
        waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void headerTabsOpenTheirScreensAndKeepTheHighlight() throws Exception {
        MainActivity main = login("chuyenvien");
        // tabs, bars and screens are parallel arrays, so entry i of each belongs to the same
        // header button.
        int[] tabs = {R.id.header_btnVanBan, R.id.header_btnDieuHanh, R.id.header_btnCongViec, R.id.header_btnLich, R.id.header_btnHome};
        int[] bars = {R.id.header_btnVanBan_background, R.id.header_btnDieuHanh_background,
                R.id.header_btnCongViec_background, R.id.header_btnLich_background, R.id.header_btnHome_background};
        Class<?>[] screens = {VBFragment.class, TTDHFragment.class, WorkFragment.class, LichCTFragment.class, HomeFragment.class};
        int highlight = main.getResources().getColor(R.color.blue_light);
        // The loop ends on Home, so each tab is tapped while another one was last selected.
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            assertEquals(screens[i], shown(main).getClass());
            // Exactly one back stack entry after each tab means switching tabs replaces the screen
            // instead of stacking it.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
            for (int bar : bars) {
                // Only the tapped tab's bar may carry the highlight colour; every other bar must
                // not.
                boolean lit = ((ColorDrawable) main.findViewById(bar).getBackground()).getColor() == highlight;
                assertEquals(bar == bars[i], lit);
            }
        }
    }

    @Test
    public void drawerRowsOpenTheirScreensByRole() throws Exception {
        // Each row holds a drawer view id, the expected fragment class and the expected tabIndex,
        // or null when the screen has no tab to check. Two ids lead to VBDiFragment with tabs 0
        // and 4.
        Object[][] leader = {{R.id.choDuyet_vbd, VBDenFragment.class, 0}, {R.id.chuaxl_vbd, VBDenFragment.class, 1},
                {R.id.dangxl_vbd, VBDenFragment.class, 2}, {R.id.vbdi, VBDiFragment.class, 0},
                {R.id.daph_vbdi, VBDiFragment.class, 4}, {R.id.chuaxem_vbnb, VBNBFragment.class, null},
                {R.id.ttdd_id, TTDHFragment.class, null}, {R.id.work, WorkFragment.class, null},
                {R.id.follow_work, WorkListFragment.class, null}, {R.id.rlProfile, ProfileFragment.class, null}};
        // For the editor the Đã phát hành row gives tab 3 instead of the leader's 4, and the Chờ
        // duyệt news row opens NewsFragment.
        Object[][] other = {{R.id.vbden, VBDenFragment.class, 0}, {R.id.choxl_vbdi, VBDiFragment.class, 0},
                {R.id.daph_vbdi, VBDiFragment.class, 3}, {R.id.layout_news_cho_duyet, NewsFragment.class, null}};
        // The leader must not see these four rows, and the editor must not see the two listed for
        // it.
        checkRows(login("lanhdao"), leader, new int[]{R.id.choph_vbdi, R.id.chocapso_vbnb, R.id.choPhatHanh_vbd, R.id.layout_news});
        checkRows(login("bientap"), other, new int[]{R.id.choDuyet_vbd, R.id.choph_vbdi});

        MainActivity clerk = login("vanthu");
        // The clerk has no Chờ duyệt row.
        assertEquals(View.GONE, clerk.findViewById(R.id.choDuyet_vbd).getVisibility());
        tap(clerk, R.id.menu_id);
        tap(clerk, R.id.vbdi);
        // The Văn bản đi row shows a refusal toast and leaves Home in place.
        assertEquals("Không hỗ trợ cho Văn Thư", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeFragment.class, shown(clerk).getClass());
    }

    private void checkRows(MainActivity main, Object[][] rows, int[] hidden) throws Exception {
        // isShown is false when the view or any of its parents is hidden, so a row inside a hidden
        // section also passes.
        for (int id : hidden) assertTrue(!main.findViewById(id).isShown());
        for (Object[] row : rows) {
            // The drawer is opened before each row, because a row tap closes it.
            tap(main, R.id.menu_id);
            tap(main, (Integer) row[0]);
            Fragment screen = shown(main);
            assertEquals(row[1], screen.getClass());
            if (row[2] != null) {
                // A row with a tab index must open VBDenFragment or VBDiFragment, or the cast
                // fails.
                int tab = screen instanceof VBDenFragment ? ((VBDenFragment) screen).tabIndex : ((VBDiFragment) screen).tabIndex;
                assertEquals(row[2], tab);
            }
            // A hidden logout button is taken to mean the drawer closed after the tap.
            assertTrue("drawer closes", !main.findViewById(R.id.logout).isShown());
            // Going Home resets the screen before the next row.
            tap(main, R.id.header_btnHome);
        }
    }

    @Test
    public void drawerCountersComeFromTheReminder() throws Exception {
        MainActivity main = login("lanhdao");
        // Reads the reminder counts for user 1001 straight from the same service, under Sections,
        // NHAC_VIEC, Table, to compare them with the drawer.
        JSONObject counts = new JSONObject(Util.httpGet(Constant.ALARM_WORK + "uid=1001&D=portal.example"))
                .getJSONObject("Sections").getJSONObject("NHAC_VIEC").getJSONObject("Table");
        TextView waiting = main.findViewById(R.id.choDuyet_index);
        // Counters are empty until the reminder arrives, so the wait comes first.
        waitFor(() -> waiting.getText().length() > 0);
        // Each counter shows its count as " [n]", with a leading space.
        assertEquals(" [" + counts.getString("DEN_CHO_DUYET") + "]", waiting.getText().toString());
        assertEquals(" [" + counts.getString("DEN_CHUA_XU_LY") + "]", ((TextView) main.findViewById(R.id.chua_xl_index)).getText().toString());
        assertEquals(" [" + counts.getString("THONG_DIEP_MOI") + "]", ((TextView) main.findViewById(R.id.ttdd_id_index)).getText().toString());
    }

    @Test
    public void homeListsWhatTheRolesAllow() throws Exception {
        // The list order is checked too, not just its members.
        assertEquals("[Chỉ đạo điều hành, Văn bản, Thông tin điều hành, Công việc, Quản lý họp, Lịch công tác]",
                homeTitles(login("lanhdao")).toString());
        assertEquals("[Văn bản, Thông tin điều hành, Công việc, Quản lý họp, Lịch công tác, Gửi tin nhắn]",
                homeTitles(login("chuyenvien")).toString());
        MainActivity editor = login("bientap");
        // The editor's list includes Tin bài, and its index in the title list is the position
        // clicked.
        assertTrue(homeTitles(editor).contains("Tin bài"));
        ListView list = editor.findViewById(R.id.listview);
        list.performItemClick(null, homeTitles(editor).indexOf("Tin bài"), 0);
        assertEquals(NewsFragment.class, shown(editor).getClass());
        MainActivity leader = login("lanhdao");
        ((ListView) leader.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        assertEquals(CDDHFragment.class, shown(leader).getClass());
    }

    private static List<String> homeTitles(MainActivity main) throws Exception {
        // Waits until the Home list view exists before reading its adapter.
        ListView list = waitFor(() -> main.findViewById(R.id.listview));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((MenuItem) list.getAdapter().getItem(i)).title);
        return titles;
    }

    @Test
    public void logoutReturnsToLoginWithTheSavedLoginCleared() throws Exception {
        MainActivity main = login("chuyenvien");
        // A remembered user name is stored first, so clearing it on logout can be seen.
        main.getSharedPreferences("rememberlogin", 0).edit().putString("username", "chuyenvien").commit();
        tap(main, R.id.menu_id);
        tap(main, R.id.logout);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout must empty both the rememberlogin and the user_infor preferences.
        assertTrue(main.getSharedPreferences("rememberlogin", 0).getAll().isEmpty());
        assertTrue(main.getSharedPreferences("user_infor", 0).getAll().isEmpty());
    }

    @Test
    public void aFlagActionOpensItsScreenOnce() throws Exception {
        login("chuyenvien");
        // The flagAction extra TTDH asks MainActivity to open the TTDH screen on start.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flagAction", "TTDH");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // A pause and resume comes after setup, so the action has two chances to run.
        controller.pause().resume();
        waitFor(() -> true);
        int opened = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof TTDHFragment) opened++;
        }
        // Exactly one TTDHFragment must exist, so the resume did not open it again.
        assertEquals(1, opened);
    }
}
