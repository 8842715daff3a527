/*
 * Checks the login screen: its initial form, how it treats the storage permission result, the
 * empty-field prompt, the server's refusal messages, a successful login and a remembered login on
 * the next start. Activities are built with Robolectric. The base class's login and signIn helpers
 * and its fake server provide the accounts.
 */
package vn.lanleno.vasc.qlvbdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.lanleno.vasc.AppTest;

public class LoginActivityTest extends AppTest {

    @Test
    public void startsWithItsFormShown() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
        // The storage prompt dismissed (no results) or denied reads as denied.
        String denied = activity.getString(R.string.permission_denied);
        // Request code 1 with empty arrays stands for a dismissed prompt, and it must give the
        // same toast as an explicit denial.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(denied, ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, new String[]{"x"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(denied, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyFieldAsksForInput() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtUserName)).setText("vanthu");
        // Only the user name is filled, so the empty password alone triggers the prompt.
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals("Vui lòng nhập dữ liệu đầu vào", dialogMessage());
    }

    @Test
    public void aGoodAccountOpensTheMainScreen() throws Exception {
        MainActivity main = login("lanhdao");
        // A successful login fills the User singleton with the server's full name.
        assertEquals("Nguyễn Văn An", vn.lanleno.vasc.bean.User.getInstance().hoTen);
        // The header shows only the last word of the full name.
        assertEquals("An", ((TextView) main.findViewById(R.id.user_name_id)).getText().toString());
    }

    @Test
    public void theServersRefusalIsShown() throws Exception {
        // Each case holds a user name, a password and the exact message the server's refusal
        // should show.
        String[][] cases = {{"khongco", "123456", "Tài khoản không tồn tại"},
                {"vanthu", "sai-mat-khau", "Mật khẩu không đúng"},
                {"khoa", "123456", "Tài khoản đã bị khóa"}};
        for (String[] c : cases) {
            LoginActivity login = signIn(c[0], c[1]);
            // Waits until the form is visible again and at least two dialogs have been shown, one
            // of which should carry the message.
            waitFor(() -> login.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE
                    && ShadowDialog.getShownDialogs().size() >= 2);
            boolean shown = false;
            // All shown dialogs are searched, because the message dialog need not be the latest
            // one.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(android.R.id.message);
                shown |= message != null && c[2].equals(message.getText().toString());
            }
            assertTrue(c[2], shown);
            // A refusal must not start any activity.
            assertEquals(null, shadowOf(login).getNextStartedActivity());
            // Clears the shown dialogs, or the next case's two-dialog wait would pass on this
            // case's dialogs.
            ShadowDialog.reset();
        }
    }

    @Test
    public void rememberedLoginSignsInAgainOnTheNextStart() throws Exception {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.txtUserName)).setText("chuyenvien");
        ((EditText) first.findViewById(R.id.txtPassword)).setText("123456");
        ((CheckBox) first.findViewById(R.id.checkboxRememberLogin)).setChecked(true);
        first.findViewById(R.id.btnLogin).performClick();
        // A started activity means the login succeeded while the remember box was ticked.
        waitFor(() -> shadowOf(first).getNextStartedActivity());

        // A fresh login activity must start MainActivity by itself and hide its form, with nothing
        // typed.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent started = waitFor(() -> shadowOf(next).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(View.GONE, next.findViewById(R.id.layout_login).getVisibility());
    }
}
