/*
 * Sends a password change to the server as a JSON POST and reports the outcome through a
 * PasswordListener. changePassword checks connectivity, shows the blocking dialog, builds the body
 * and queues the request on the app-wide Volley queue, with the bearer token header from Manager.
 * A body whose Status is OK goes to didChangePassword, any other Status to didFailChangePassword,
 * and Volley errors to parseError. Each response path hides the dialog.
 */
package biz.norsavio.com.bl.BLL;

import android.app.ProgressDialog;
import android.content.Context;

import biz.norsavio.com.bl.AppConfigs;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordManager extends Manager {
    /**
     * Non-cancelable dialog, so the back key cannot close it while the request is in flight; it is
     * shown and hidden only through the guard methods below.
     */
    ProgressDialog pDialog;

    public PasswordManager(Context context) {
        super(context);
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    public void changePassword(final PasswordListener listener, String username, String oldPassword, String newPassword) {
        // When this check fails the method returns without showing the dialog or sending anything.
        if (AppConfigs.IsInternetConnected(mContext, listener)) {

            showpDialog();

            StringBuilder url = new StringBuilder(AppConfigs.BL_SERVER_URL);
            url.append("/ChangePassword/UpdatePassword");

            // Keys are sent exactly as written, so the mixed casing of oldPassword beside
            // NewPassword reaches the server unchanged.
            JSONObject params = new JSONObject();
            try {
                params.put("UserName", username);
                params.put("oldPassword", oldPassword);
                params.put("NewPassword", newPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                    url.toString(),
                    params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A body without Status or Message throws JSONException and is
                                // reported through didError.
                                if (response.getString("Status").equals("OK")) {
                                    hidepDialog();
                                    listener.didChangePassword(response.getString("Message"));
                                } else {
                                    hidepDialog();
                                    listener.didFailChangePassword(response.getString("Message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                hidepDialog();
                                listener.didError(e.getMessage());

                            } catch (Exception e) {
                                // Any other exception, including one thrown by a listener
                                // callback, only hides the dialog and prints the trace; the
                                // listener hears nothing more.
                                hidepDialog();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hide first so the dialog is already gone when parseError calls back into the
                    // listener.
                    hidepDialog();
                    parseError(listener, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Adds the saved bearer token; with no saved user the map is empty and the
                    // request goes out without Authorization.
                    return getAuthorizationTokenHashMap();
                }
            };


            // Timeout and retry count come from AppConfigs; on each retry Volley grows the timeout
            // by the default backoff multiplier.
            jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfigs.REQUEST_TIME_OUT, AppConfigs.MaxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = getRequestQueue();
            requestQueue.add(jsonObjRequest);
        }
    }

    /**
     * The isShowing guard makes a repeated show a no-op.
     */
    private void showpDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hidepDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Both callbacks carry the server's Message text; parse and network failures arrive through
     * the inherited didError.
     */
    public interface PasswordListener extends OnErrorListener {
        public void didChangePassword(String message);

        public void didFailChangePassword(String message);
    }
}
