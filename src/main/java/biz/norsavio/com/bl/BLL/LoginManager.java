package biz.norsavio.com.bl.BLL;

import android.app.ProgressDialog;
import android.content.Context;

import biz.norsavio.com.bl.AppConfigs;
import biz.norsavio.com.bl.Models.User;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in with the server's OAuth password grant and saves the user it gives.
 */
public class LoginManager extends Manager {
    ProgressDialog pDialog;

    public LoginManager(Context context) {
        super(context);
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    public void login(final LoginListener listener, final String username, final String password) {
        if (AppConfigs.IsInternetConnected(mContext, listener)) {

            showpDialog();

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    AppConfigs.BL_SERVER_URL + "/token",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                User user = new User(jsonObject.getString("access_token"),
                                        jsonObject.getString("UserID"),
                                        jsonObject.getString("FullName"),
                                        jsonObject.getString("Designation"),
                                        jsonObject.getString("CompanyCode"),
                                        jsonObject.getString("userName"));
                                saveSharedPrefs(user);
                                hidepDialog();
                                listener.didLogin(user);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hidepDialog();
                                listener.didError(e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hidepDialog();
                    parseError(listener, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("grant_type", "password");
                    params.put("username", username);
                    params.put("password", password);
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfigs.REQUEST_TIME_OUT, AppConfigs.MaxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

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

    public interface LoginListener extends OnErrorListener {
        public void didLogin(User user);
    }
}
