package vn.lanleno.vasc.qlvbdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import vn.lanleno.vasc.AppTest;
import vn.lanleno.vasc.bean.Status;

public class ProfileTest extends AppTest {

    /** The gallery: hands out the path of one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider instance that
         * reads it.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row with a single _data column holding path, whatever the uri or arguments.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Insert, delete and update do nothing; only query and getType are used by the picker
         * flow.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Waits until the current screen has this view with non-empty text, then returns that text.
     */
    private static String label(MainActivity main, int id) throws Exception {
        TextView text = waitFor(() -> {
            TextView t = screen(main).findViewById(id);
            return t != null && t.getText().length() > 0 ? t : null;
        });
        return text.getText().toString();
    }

    @Test
    public void theProfileShowsTheUsersDataAndPhoto() throws Exception {
        MainActivity main = login("lanhdao");
        tap(main, R.id.menu_id);
        tap(main, R.id.rlProfile);
        // Profile labels are prefixed with " : ".
        assertEquals(" : Nguyễn Văn An", label(main, R.id.txtFullName));
        assertEquals(" : Chánh Văn phòng", label(main, R.id.txtChucVu));
        assertEquals(" : Văn phòng UBND tỉnh", label(main, R.id.txtDonVi));
        assertEquals(" : Có", label(main, R.id.txtDangVien));
        ImageView photo = main.findViewById(R.id.imgUserInfor);
        // The drawable present at first is kept, and the wait lasts until another one replaces it,
        // which shows the photo loaded.
        Drawable placeholder = photo.getDrawable();
        waitFor(() -> photo.getDrawable() != placeholder);
    }

    @Test
    public void theUpdateFormSavesAndTheProfileShowsTheSavedValues() throws Exception {
        // A real 20 by 20 JPEG at quality 90 is written, so the picked file can be read as an
        // image.
        File picture = File.createTempFile("anh", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        MainActivity main = login("chuyenvien");
        tap(main, R.id.menu_id);
        tap(main, R.id.rlProfile);
        // Waits for the profile to load before opening the update form.
        label(main, R.id.txtFullName);
        tap(main, R.id.btnUpdateUserInfor);
        // All four lookup spinners must have items before the form is used; the post spinner is
        // returned.
        Spinner post = waitFor(() -> {
            Spinner s = main.findViewById(R.id.ddChucVu);
            return s != null && s.getCount() > 0 && ((Spinner) main.findViewById(R.id.ddTrinhDo)).getCount() > 0
                    && ((Spinner) main.findViewById(R.id.ddDanToc)).getCount() > 0
                    && ((Spinner) main.findViewById(R.id.ddTonGiao)).getCount() > 0 ? s : null;
        });
        // The post spinner starts on the user's current post.
        assertEquals("Chuyên viên", post.getSelectedItem().toString());
        for (int i = 0; i < post.getCount(); i++) {
            // Items are Status objects, matched by their ten field to pick the new post.
            if ("Trưởng phòng".equals(((Status) post.getItemAtPosition(i)).ten)) post.setSelection(i);
        }
        ((EditText) main.findViewById(R.id.txtFullName_update)).setText("Lê Văn Cường Anh");
        ((EditText) main.findViewById(R.id.txtDiaChi_update)).setText("Số 5 đường Lê Lợi");

        main.findViewById(R.id.imgUser_Update).performClick();
        // Tapping the photo starts an ACTION_PICK for a result, and the test answers it with the
        // gallery uri.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));

        // On the form, btnUpdateUserInfor is the save button, and the saved dialog is checked
        // right after.
        screen(main).findViewById(R.id.btnUpdateUserInfor).performClick();
        assertEquals("Lưu thành công", dialogMessage());
        main.onBackPressed();
        // Reopening the form after Back must show the saved address.
        tap(main, R.id.btnUpdateUserInfor);
        assertEquals("Số 5 đường Lê Lợi", ((EditText) waitFor(() -> main.findViewById(R.id.txtDiaChi_update))).getText().toString());

        tap(main, R.id.menu_id);
        tap(main, R.id.rlProfile);
        waitFor(() -> label(main, R.id.txtFullName).equals(" : Lê Văn Cường Anh"));
        assertEquals(" : Trưởng phòng", label(main, R.id.txtChucVu));
        assertEquals(" : Số 5 đường Lê Lợi", label(main, R.id.txtDiaChi));
        // The server record stores only the file name of the picked picture, and the upload is
        // kept under the key 1003/ plus that name.
        assertEquals(picture.getName(), server.user("1003").getString("HINH_ANH"));
        assertNotSame("", server.data().getJSONObject("uploads").optString("1003/" + picture.getName()));

        // A lookup list that comes back empty leaves its spinner without a selection: Cập nhật sends nothing.
        server.data().getJSONObject("danhMuc").put("tongiao", new org.json.JSONArray());
        // The religion list is emptied on the fake server before the form is opened again.
        screen(main).findViewById(R.id.btnUpdateUserInfor).performClick();
        Spinner religion = waitFor(() -> screen(main).findViewById(R.id.ddTonGiao));
        settle();
        // With an empty list the religion spinner has no items.
        assertEquals(0, religion.getCount());
        // Saving is pressed with nothing selected in that spinner, and settle lets the result run
        // out.
        screen(main).findViewById(R.id.btnUpdateUserInfor).performClick();
        settle();
    }
}
