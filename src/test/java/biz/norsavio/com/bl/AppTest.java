/*
 * Shared base for the Robolectric tests: it chooses the server URL once per test JVM, starts an
 * embedded server for each test when no URL was given, and offers helpers that drive screens and
 * read the server through the app's own managers. Network replies arrive only while the main
 * looper runs inside waitFor, so every helper that waits for a reply goes through it. Sign-in
 * stores the user in the app's shared preferences, and savedUser, applications and detail read
 * that stored user back.
 */
package biz.norsavio.com.bl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biz.norsavio.com.bl.BLL.ApplicationStatus;
import biz.norsavio.com.bl.BLL.BLManager;
import biz.norsavio.com.bl.BLL.Manager;
import biz.norsavio.com.bl.Models.BLApplication;
import biz.norsavio.com.bl.Models.BLApplicationDetail;
import biz.norsavio.com.bl.Models.User;
import blserver.BLServer;

/**
 * Runs the app in Robolectric against the server replacement in stubs/, started afresh from its
 * seed for every test on 127.0.0.1. With -Dbl.server.url given, the tests use that server instead.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // Binding port 0 lets the system pick a free port; the socket closes again at once, so the
        // embedded server can bind the same port in startServer.
        if (System.getProperty("bl.server.url") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("bl.server.url", "http://127.0.0.1:" + socket.getLocalPort() + "/CP_APPI");
                System.setProperty("bl.server.embedded", "true");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private BLServer server;

    @Before
    public void startServer() throws Exception {
        if (Boolean.getBoolean("bl.server.embedded")) {
            int port = Integer.parseInt(AppConfigs.BL_SERVER_URL.replaceAll(".*:(\\d+)/.*", "$1"));
            // A fresh server starts from the seed file for each test, so data filed in one test
            // does not reach the next.
            server = new BLServer(port, "stubs/seed.json");
            server.start();
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The wait allows fifteen seconds in all; fail throws, which ends the loop with the
        // description in its message.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            // Idling the looper delivers the replies already posted; the sleep gives Volley's
            // background threads time to post the next ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The text of the snackbar shown last in the activity, or null. */
    static String snackText(Activity activity) {
        TextView snack = findSnack(activity.getWindow().getDecorView());
        return snack == null ? null : snack.getText().toString();
    }

    /**
     * Searches the view tree depth-first; a match found later in child order replaces an earlier
     * one, so the last snackbar text view in the tree wins, and null means there is none.
     */
    private static TextView findSnack(View view) {
        TextView found = null;
        if (view.getId() == R.id.snackbar_text) {
            found = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView child = findSnack(((ViewGroup) view).getChildAt(i));
                found = child != null ? child : found;
            }
        }
        return found;
    }

    static void waitForSnack(Activity activity, String message) {
        waitFor("snackbar \"" + message + "\"", () -> message.equals(snackText(activity)));
    }

    /** Signs in through the launcher screen, as a person does. */
    static User signIn(String userName, String password) {
        // Clearing the saved user first means the user returned at the end is the one this sign-in
        // saved.
        new Manager(RuntimeEnvironment.getApplication()).clearSharedPrefs();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitSignIn(login, userName, password);
        // The test takes the login screen finishing as the sign-in having succeeded.
        waitFor("sign-in of " + userName, login::isFinishing);
        // Drops the activity the login screen asked to start, which the tests do not open.
        shadowOf(login).clearNextStartedActivities();
        return savedUser();
    }

    static void submitSignIn(Activity login, String userName, String password) {
        type(login, R.id.edittext_user_name, userName);
        type(login, R.id.edittext_password, password);
        login.findViewById(R.id.button_login).performClick();
    }

    static User savedUser() {
        return new Manager(RuntimeEnvironment.getApplication()).getSharedPrefs();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The intent as another activity gets it: written to a parcel and read back. */
    static Intent overIpc(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel must be rewound before it can read back what was just written; it goes back
        // to the pool once the copy exists.
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    /** The user's applications in that status, as the server holds them now. */
    static List<BLApplication> applications(Activity activity, ApplicationStatus status) {
        // A list holds the result because the anonymous callback can fill it; it becomes non-empty
        // once the reply comes. The status code is ignored.
        List<List<BLApplication>> loaded = new ArrayList<>();
        User user = savedUser();
        new BLManager(activity).loadBLListFromInternet(new BLManager.BLListListener() {
            @Override
            public void didBLLoad(List<BLApplication> blApplications, int statusCode) {
                loaded.add(blApplications);
            }

            @Override
            public void didError(String message) {
                fail(message);
            }
        }, user.getUserID(), status, user.getCompanyCode());
        waitFor(status + " applications", () -> !loaded.isEmpty());
        return loaded.get(0);
    }

    /** One application whole, as the server holds it now. */
    static BLApplicationDetail detail(Activity activity, String blCode) {
        List<BLApplicationDetail> loaded = new ArrayList<>();
        new BLManager(activity).loadBLDetail(new BLManager.BLDetailListener() {
            @Override
            public void didBLDetailLoad(BLApplicationDetail blApplicationDetail) {
                loaded.add(blApplicationDetail);
            }

            @Override
            public void didError(String message) {
                fail(message);
            }
        }, blCode, savedUser().getCompanyCode());
        waitFor("application " + blCode, () -> !loaded.isEmpty());
        return loaded.get(0);
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // The intent goes through a parcel first, so the activity gets only what survives
        // marshalling.
        return Robolectric.buildActivity(activityClass, overIpc(intent)).setup().get();
    }
}
