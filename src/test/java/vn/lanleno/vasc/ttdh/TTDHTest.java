/*
 * Drives the received and sent message screens of MainActivity under Robolectric, using the login,
 * tap, screen and waitFor helpers inherited from AppTest. The tests log in as seeded accounts and
 * open a list. They check the rows, the search filters, the detail screen, the recipients' read
 * states, the attachment downloads and recreating the activity. The private helpers wrap the view
 * lookups. Almost every check goes through waitFor, because lists, spinners and texts fill after
 * the screen is shown. Downloaded files are read back from the Download folder of external storage
 * by saved.
 */
package vn.lanleno.vasc.ttdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.lanleno.vasc.AppTest;
import vn.lanleno.vasc.qlvbdh.LoginActivity;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

/**
 * Each test logs in itself, so tests share no screen, though the two-account tests run one login
 * after another within the same test.
 */
public class TTDHTest extends AppTest {

    /** Opens Thông tin điều hành from the header, then its row (0 received, 1 sent); returns the filled list. */
    private static ListView open(MainActivity main, int row) throws Exception {
        // The header button opens the menu list, and the menu row then opens the message list on
        // the same screen, so each step waits for its own view.
        tap(main, R.id.header_btnDieuHanh);
        waitFor(() -> (ListView) screen(main).findViewById(R.id.listview_menu)).performItemClick(null, row, row);
        ListView list = waitFor(() -> (ListView) screen(main).findViewById(R.id.ttdh_listreceive));
        // Returning only after at least one row has loaded means open cannot reach an empty list;
        // the empty case in the search test is reached by searching after open.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Builds each row's view afresh through the adapter, with no recycled view, and reads the
     * TextView with this id; a row layout without that id fails with a NullPointerException.
     */
    public static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The titles must match exactly and in order, so passing no titles waits for an empty list;
     * the "n - " prefix is the position, so after a filter the single hit reads "1 - ", whatever
     * its place was before.
     */
    private static void showsTitles(ListView list, String... titles) throws Exception {
        waitFor(() -> rows(list, R.id.ttdh_receive_tieude).equals(Arrays.asList(titles)));
    }

    /**
     * An empty text yields null, which makes waitFor keep polling, so this helper can only return
     * non-empty text and cannot check that a field is blank.
     */
    public static String text(View view, int id) throws Exception {
        return waitFor(() -> {
            TextView text = view.findViewById(id);
            return text.getText().length() > 0 ? text.getText().toString() : null;
        });
    }

    /**
     * Only the given field is set before find is pressed; every other filter keeps its current
     * value, so a call with an empty title searches by the spinners and dates alone.
     */
    private static void search(View form, int tieuDe, String title) {
        ((TextView) form.findViewById(tieuDe)).setText(title);
        form.findViewById(R.id.ttdh_btnFind).performClick();
    }

    /** Picks the entry of a filter spinner once its list has come. */
    private static void pick(View form, int id, int position) throws Exception {
        Spinner spinner = form.findViewById(id);
        // The filter lists arrive after the form, so the adapter must hold more than position
        // entries first; picking entry 1, for example, needs a count of at least 2.
        waitFor(() -> spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
    }

    @Test
    public void receivedMessagesListWithSenderDateStateAndType() throws Exception {
        MainActivity main = login("chuyenvien");
        ListView list = open(main, 0);
        showsTitles(list, "1 - Triển khai kế hoạch cải cách hành chính năm 2027", "2 - Báo cáo tình hình tiếp công dân tháng 12",
                "3 - Quy chế văn hóa công sở sửa đổi", "4 - Tổng kết công tác năm 2025");
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Người gửi : Nguyễn Văn An", text(first, R.id.ttdh_receive_nguoigui));
        assertEquals("Ngày nhận : 15-12-2026", text(first, R.id.ttdh_receive_ngaynhan));
        assertEquals("Loại : Chỉ đạo - Điều hành", text(first, R.id.ttdh_receive_loai));
        // States come in the same row order as the titles checked above; only the first row is
        // unprocessed.
        assertEquals(Arrays.asList("Trạng thái: Chưa xử lý", "Trạng thái: Đã xử lý", "Trạng thái: Đã xử lý", "Trạng thái: Đã xóa"),
                rows(list, R.id.ttdh_receive_trangthai));
        // The header counter is read from the activity's content root rather than from a row,
        // since it lives outside the list.
        assertEquals(" [1]", text(main.findViewById(android.R.id.content), R.id.ttdd_id_index));
    }

    @Test
    public void receivedMessagesSearchByEveryFieldAndShowNoMatchAsEmpty() throws Exception {
        MainActivity main = login("chuyenvien");
        ListView list = open(main, 0);
        View form = screen(main);
        // The mixed-case query still matches the lower-case title, so the expected result requires
        // the title search to ignore case.
        search(form, R.id.ttdh_txtTieude, "cải CÁCH");
        showsTitles(list, "1 - Triển khai kế hoạch cải cách hành chính năm 2027");
        // Reset clears the previous case's filters, so the sender, year and content filters that
        // follow do not stack on the title query.
        form.findViewById(R.id.ttdh_btnReset).performClick();
        ((TextView) form.findViewById(R.id.ttdh_txtNguoiGui)).setText("Nguyễn Văn An");
        pick(form, R.id.ttdh_ddNam, 1);
        search(form, R.id.ttdh_txtNoiDung, "báo cáo tổng kết");
        showsTitles(list, "1 - Tổng kết công tác năm 2025");
        form.findViewById(R.id.ttdh_btnReset).performClick();
        // With the title emptied, type entry 3 alone selects the message.
        pick(form, R.id.ttdh_ddLoai, 3);
        search(form, R.id.ttdh_txtTieude, "");
        showsTitles(list, "1 - Quy chế văn hóa công sở sửa đổi");
        form.findViewById(R.id.ttdh_btnReset).performClick();
        ((TextView) form.findViewById(R.id.ttdh_txtTuNgay)).setText("01-12-2026");
        ((TextView) form.findViewById(R.id.ttdh_txtDenNgay)).setText("14-12-2026");
        // The first row was received on 15-12-2026, one day past the 14-12-2026 upper bound, so it
        // is excluded and only one message falls in the range.
        search(form, R.id.ttdh_txtTieude, "");
        showsTitles(list, "1 - Báo cáo tình hình tiếp công dân tháng 12");
        // No reset before this search, so the date range still applies along with a title that
        // matches nothing, and the list must become empty.
        search(form, R.id.ttdh_txtTieude, "không có thông điệp này");
        showsTitles(list);
    }

    @Test
    public void sentMessagesListAndSearchWithoutASenderField() throws Exception {
        MainActivity main = login("lanhdao");
        ListView list = open(main, 1);
        showsTitles(list, "1 - Triển khai kế hoạch cải cách hành chính năm 2027", "2 - Tổng kết công tác năm 2025");
        View form = screen(main);
        // The sent screen hides the whole sender row and relabels the date range, so the same form
        // serves both lists.
        assertEquals(View.GONE, form.findViewById(R.id.layout_sender).getVisibility());
        assertEquals("Ngày gửi", text(form, R.id.text_date_from));
        // Year entry 2 on the sent list keeps only the older of the two sent messages.
        pick(form, R.id.ttdh_ddNam, 2);
        search(form, R.id.ttdh_txtTieude, "");
        showsTitles(list, "1 - Triển khai kế hoạch cải cách hành chính năm 2027");
    }

    @Test
    public void aReceivedMessageShowsItsDetailAndCountsAsRead() throws Exception {
        MainActivity main = login("chuyenvien");
        open(main, 0).performItemClick(null, 0, 0);
        View detail = screen(main);
        // The content keeps its line break, so the detail text is not flattened into one line.
        assertTrue(text(detail, R.id.ttdh_detail_noidung).contains("kế hoạch chi tiết.\nGửi về Văn phòng"));
        // The title is trimmed before comparison because the view's text carries surrounding
        // whitespace.
        assertEquals("Triển khai kế hoạch cải cách hành chính năm 2027", text(detail, R.id.ttdh_detail_tieude).trim());
        assertEquals("Người gửi: Nguyễn Văn An", text(detail, R.id.ttdh_detail_nguoigui));
        assertEquals("Loại thông điệp: Chỉ đạo - Điều hành", text(detail, R.id.ttdh_detail_loaithongdiep));
        ListView people = detail.findViewById(R.id.ttdh_detail_danhsachnguoinhan);
        // The recipients list fills separately from the header fields, so it is polled on its own.
        waitFor(() -> rows(people, R.id.item_title).equals(Arrays.asList("1 - Lê Văn Cường", "2 - Bùi Văn Khoa", "3 - Trần Thị Bình")));
        assertEquals(Arrays.asList("Ke hoach CCHC 2027.txt"), rows(detail.findViewById(R.id.listDocument), R.id.item_title));
        assertEquals(Arrays.asList("Thong bao hop giao ban.txt"), rows(detail.findViewById(R.id.listRelativeDocument), R.id.item_title));
        // Leaving the detail through the menu brings the header counter back; it drops from one to
        // zero because the message was opened.
        tap(main, R.id.menu_id);
        waitFor(() -> ((TextView) main.findViewById(R.id.ttdd_id_index)).getText().toString().equals(" [0]"));
    }

    @Test
    public void theSenderSeesEachRecipientsViewStateAndCopy() throws Exception {
        MainActivity reader = login("chuyenvien");
        open(reader, 0).performItemClick(null, 0, 0);
        // Waiting for the content means the recipient's opening of the message has happened before
        // the sender logs in to look at the read states.
        text(screen(reader), R.id.ttdh_detail_noidung);

        MainActivity main = login("lanhdao");
        open(main, 1).performItemClick(null, 0, 0);
        View detail = screen(main);
        ListView people = detail.findViewById(R.id.ttdh_detail_danhsachnguoinhan);
        waitFor(() -> people.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("1 - Lê Văn Cường", "2 - Bùi Văn Khoa", "3 - Trần Thị Bình"), rows(people, R.id.item_text1));
        // The read states follow the recipients' order in the list above, one state per recipient.
        assertEquals(Arrays.asList("Trạng thái xem : Đã xem", "Trạng thái xem : Đã xem", "Trạng thái xem : Chưa xem"),
                rows(people, R.id.item_text2));
        assertTrue(text(detail, R.id.ttdh_detail_noidung).contains("kế hoạch chi tiết"));
        TextView title = detail.findViewById(R.id.ttdh_detail_tieude);
        // Clearing the title first proves that tapping a recipient loads the message again rather
        // than leaving the old text in place.
        title.setText("");
        people.performItemClick(null, 2, 2);
        assertEquals("Triển khai kế hoạch cải cách hành chính năm 2027", text(detail, R.id.ttdh_detail_tieude).trim());
        // After that reload the attachment list still holds exactly one entry, so reloading does
        // not duplicate attachments.
        assertEquals(1, ((ListView) detail.findViewById(R.id.listDocument)).getAdapter().getCount());
    }

    @Test
    public void anAttachmentAndARelatedDocumentDownload() throws Exception {
        MainActivity main = login("chuyenvien");
        open(main, 0).performItemClick(null, 0, 0);
        View detail = screen(main);
        ListView files = detail.findViewById(R.id.listDocument);
        waitFor(() -> files.getAdapter().getCount() == 1);
        files.performItemClick(null, 0, 0);
        // A viewer being started marks the end of the download, so the file is read only after it.
        waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertTrue(saved("Ke hoach CCHC 2027.txt").startsWith("Ke hoach cai cach hanh chinh"));
        ((ListView) detail.findViewById(R.id.listRelativeDocument)).performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertTrue(saved("Thong bao hop giao ban.txt").startsWith("Thông báo lịch họp"));
    }

    @Test
    public void aFindBeforeTheFiltersComeOrADetailLeftBeforeItLoadsChangesNothing() throws Exception {
        MainActivity main = login("lanhdao");
        tap(main, R.id.header_btnDieuHanh);
        waitFor(() -> (ListView) screen(main).findViewById(R.id.listview_menu)).performItemClick(null, 0, 0);
        // The form is taken as soon as it shows, before its filter spinners have loaded, so find
        // is pressed with no filter values at all.
        View form = shownAtOnce(main);
        form.findViewById(R.id.ttdh_btnFind).performClick();
        ListView list = form.findViewById(R.id.ttdh_listreceive);
        // That early find still lists this account's received messages unfiltered.
        showsTitles(list, "1 - Đề xuất lịch trực Tết Đinh Mùi", "2 - Quy chế văn hóa công sở sửa đổi");
        // Opening a message and leaving before the detail has loaded must not replace the list, so
        // the sent list can still be opened next.
        leftBeforeItLoads(main, () -> list.performItemClick(null, 0, 0));
        ListView sent = open(main, 1);
        sent.performItemClick(null, 0, 0);
        ListView people = waitFor(() -> screen(main).findViewById(R.id.ttdh_detail_danhsachnguoinhan));
        waitFor(() -> people.getAdapter().getCount() == 3);
        // settle lets the loaded recipients list finish before the second early leave is made from
        // it.
        settle();
        leftBeforeItLoads(main, () -> people.performItemClick(null, 2, 2));
        // ListView does not override equals, so this checks that the very same sent-list view is
        // still shown after leaving a recipient's detail early.
        assertEquals(sent, screen(main).findViewById(R.id.ttdh_listreceive));
    }

    @Test
    public void theMainScreenRecreatedOverAMessageComesBack() throws Exception {
        ActivityController<MainActivity> app = started(signIn("lanhdao", "123456"));
        for (int row = 0; row < 2; row++) {
            open(app.get(), row).performItemClick(null, 0, 0);
            // Waiting for the content makes each recreate happen over a fully loaded message,
            // first a received one (row 0) and then a sent one (row 1).
            text(screen(app.get()), R.id.ttdh_detail_noidung);
            // The system rebuilds the list and the message through their empty constructors.
            app.recreate();
            settle();
        }
    }

    /**
     * Reads a file saved under Download on external storage as UTF-8; a missing file throws, so a
     * failed download fails the test.
     */
    public static String saved(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
