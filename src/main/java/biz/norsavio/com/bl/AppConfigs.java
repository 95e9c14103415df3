/*
 * Holds app-wide settings: the server address, a request timeout, a retry count and a stored file
 * name. It also offers one network check that reports failure through an error listener instead of
 * throwing.
 */
package biz.norsavio.com.bl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import biz.norsavio.com.bl.BLL.OnErrorListener;

public class AppConfigs {
    public static final boolean DEBUG = false;
    public static final boolean DATA_MOC = false;
    // The server's address; the system property bl.server.url points it elsewhere, as at this machine.
    public static final String BL_SERVER_URL = System.getProperty("bl.server.url", "https://203.0.113.50/CP_APPI");
    /**
     * The timeout is in milliseconds: 30 * 1000 = 30000 ms, or 30 seconds.
     */
    public static final int REQUEST_TIME_OUT = 30 * 1000;
    /**
     * This field is neither final nor constant, so any code can change the retry count at run
     * time.
     */
    public static int MaxNumRetries = 1;
    public static final String territoryListFileName = "territoryList";

    /**
     * Returns true only when an active network exists and reports itself connected. Otherwise it
     * calls listener.didError with a fixed message and returns false. On the failure path the
     * listener must not be null.
     */
    public static boolean IsInternetConnected(Context context, OnErrorListener listener) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, so the null check
        // comes first.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // connected to the internet
            connected = true;
        } else {
            listener.didError("Please check your Internet connection.");
        }
        return connected;
    }
}
