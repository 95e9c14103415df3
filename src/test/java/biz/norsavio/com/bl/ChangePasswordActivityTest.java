/*
 * Tests the change-password screen against the server: the right old password changes it for later
 * sign-ins, a wrong one changes nothing, and an empty field is refused before any request. Success
 * and refusal snackbars are told apart by their background colour.
 */
package biz.norsavio.com.bl;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import biz.norsavio.com.bl.BLL.Manager;

public class ChangePasswordActivityTest extends AppTest {

    private static ChangePasswordActivity change(String oldPassword, String newPassword) {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(screen, R.id.edittext_old_password, oldPassword);
        type(screen, R.id.edittext_new_password, newPassword);
        screen.findViewById(R.id.button_change_password).performClick();
        return screen;
    }

    private static int snackColor(ChangePasswordActivity screen) {
        View snackbar = screen.findViewById(R.id.snackbar_text);
        // The colour sits on an ancestor of the message view, and walking up stops at the first
        // ColorDrawable background.
        while (!(snackbar.getBackground() instanceof ColorDrawable)) {
            snackbar = (View) snackbar.getParent();
        }
        return ((ColorDrawable) snackbar.getBackground()).getColor();
    }

    private static void refusedSignIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitSignIn(login, "field1", password);
        waitForSnack(login, "The user name or password is incorrect.");
    }

    @Test
    public void theRightOldPasswordChangesItAndTheNextSignInTakesOnlyTheNew() {
        signIn("field1", "field1pass");
        ChangePasswordActivity screen = change("field1pass", "s3cret");
        waitForSnack(screen, "Password changed.");
        assertEquals(Color.parseColor("#0C7118"), snackColor(screen));

        // With the saved user cleared, the old password is refused and the new one signs field1 in
        // as user U100.
        new Manager(screen).clearSharedPrefs();
        refusedSignIn("field1pass");
        assertEquals("U100", signIn("field1", "s3cret").getUserID());
    }

    @Test
    public void aWrongOldPasswordShowsTheRefusalAndChangesNothing() {
        signIn("field1", "field1pass");
        ChangePasswordActivity screen = change("wrong", "s3cret");
        waitForSnack(screen, "The old password is incorrect.");
        assertEquals(Color.RED, snackColor(screen));

        new Manager(screen).clearSharedPrefs();
        // The attempted new password is refused, and the old one still works.
        refusedSignIn("s3cret");
        assertEquals("U100", signIn("field1", "field1pass").getUserID());
    }

    @Test
    public void anEmptyFieldIsToldWithNoRequest() {
        signIn("field1", "field1pass");
        // The server is stopped first, so the message can only come from the screen's own check.
        stopServer();
        waitForSnack(change("field1pass", ""), "Please give new password");
    }
}
