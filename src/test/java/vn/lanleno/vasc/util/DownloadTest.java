/*
 * Calls Util.downloadDialog directly and checks its results. A file is saved under Download and
 * opened through an ACTION_VIEW intent with a content URI and its MIME type. A file whose type
 * nothing can view is still saved. Several attachments produce a pick list, and a failed or empty
 * download produces a message dialog. One test checks only the link Common.fileUrl builds from a
 * stored file path.
 */
package vn.lanleno.vasc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import vn.lanleno.vasc.AppTest;
import vn.lanleno.vasc.common.Common;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

public class DownloadTest extends AppTest {

    @Test
    public void anAttachmentIsSavedUnderDownloadAndOpensInAViewer() throws Exception {
        MainActivity main = login("chuyenvien");
        Util.downloadDialog(main, "thong-bao.txt", "Thong bao hop.txt");
        // The started intent is the sign that the download finished, so the file is checked only
        // after it.
        Intent view = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("text/plain", view.getType());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Thong bao hop.txt");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("Thông báo lịch họp"));

        // A type no app views: the file is saved and the app goes on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Util.downloadDialog(main, "thong-bao.txt", "Thong bao hop.zzz");
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // No viewer can start for this type, so the end of the download is seen as the progress
        // dialog closing instead.
        waitFor(() -> !progress.isShowing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/Thong bao hop.zzz").exists());
    }

    @Test
    public void aFileLinkKeepsItsHttpsServer() {
        String path = "a___httpsexample.com__10-30-am_bc.pdf";
        // The https host written inside the path becomes the link's server; the path itself stays
        // whole, followed by the mode, the token and the name after the last underscore.
        assertEquals("https://example.com/api/file-manage/read-file/" + path + "/view/tok/bc.pdf", Common.fileUrl(path, "view", "tok"));
    }

    @Test
    public void severalAttachmentsArePickedFromAList() throws Exception {
        MainActivity main = login("chuyenvien");
        // Names and paths are split on ';', so two entries give a two-row pick list instead of a
        // direct download.
        Util.downloadDialog(main, "thong-bao.txt;khong-co.txt", "a.txt;b.txt");
        ListView files = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listDownloadFile));
        assertEquals(2, files.getAdapter().getCount());
        // The second entry names a file the server does not have, so picking it shows the failure
        // message.
        files.performItemClick(null, 1, 1);
        assertEquals("Tải tệp không thành công", dialogMessage());
        // Resetting the dialog record makes dialogMessage read the dialog of the next call, not
        // this one.
        ShadowDialog.reset();
        // Empty path and name strings mean no attachment, and no download is attempted.
        Util.downloadDialog(main, "", "");
        assertEquals("Không có tệp đính kèm", dialogMessage());
    }
}
