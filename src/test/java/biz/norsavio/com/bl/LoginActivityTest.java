package biz.norsavio.com.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import biz.norsavio.com.bl.BLL.Manager;
import biz.norsavio.com.bl.Models.User;

public class LoginActivityTest extends AppTest {

    /** Starts the activity that the manifest names as the launcher. */
    private Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcherClass, launcher).setup().get();
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signsInFromTheLauncherAndOpensHome() throws Exception {
        Activity login = launch();
        submitSignIn(login, "field1", "field1pass");

        waitFor("home screen", login::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted(login));
        User user = savedUser();
        assertEquals("U100", user.getUserID());
        assertEquals("1", user.getCompanyCode());
        assertFalse(user.getAccess_token().isEmpty());
    }

    @Test
    public void aBadPairShowsTheServersErrorAndStays() throws Exception {
        Activity login = launch();
        submitSignIn(login, "field1", "wrong");

        waitForSnack(login, "The user name or password is incorrect.");
        assertFalse(login.isFinishing());
        assertNull(savedUser());
    }

    @Test
    public void aServerThatCannotBeReachedIsTold() throws Exception {
        stopServer();
        Activity login = launch();
        submitSignIn(login, "field1", "field1pass");

        waitForSnack(login, "Network error.");
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyFieldIsToldWithNoRequest() throws Exception {
        stopServer();
        Activity login = launch();
        type(login, R.id.edittext_user_name, "field1");
        login.findViewById(R.id.button_login).performClick();

        waitForSnack(login, "Please give password");
        assertNull(savedUser());
    }

    @Test
    public void aSavedUserOpensHomeAtStart() throws Exception {
        signIn("field1", "field1pass");
        Activity restarted = launch();

        assertEquals(HomeActivity.class.getName(), nextStarted(restarted));
        assertEquals("U100", savedUser().getUserID());
    }

    @Test
    public void aTokenTheServerDoesNotKnowEndsOnSignInWithTheUserCleared() {
        new Manager(RuntimeEnvironment.getApplication()).saveSharedPrefs(
                new User("unknown-token", "U100", "Karim Field", "MPO", "1", "field1"));
        BLApplicationFormActivity form = Robolectric.buildActivity(BLApplicationFormActivity.class).setup().get();

        waitFor("sign-in screen", () -> LoginActivity.class.getName().equals(nextStarted(form)));
        assertNull(savedUser());
    }

    @Test
    public void homeReachesEveryScreenAndSignsOut() {
        signIn("field1", "field1pass");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] buttons = {R.id.button_new_application, R.id.button_my_applications, R.id.button_approvals,
                R.id.button_doctor_mapping, R.id.button_change_password};
        Class<?>[] screens = {BLApplicationFormActivity.class, BLListActivity.class, ApprovalListActivity.class,
                Doctor4PListActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(home));
        }

        home.findViewById(R.id.button_sign_out).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home));
        assertNull(savedUser());
    }
}
