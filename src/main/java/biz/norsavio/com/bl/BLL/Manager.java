package biz.norsavio.com.bl.BLL;

import android.content.Context;
import android.content.SharedPreferences;

import biz.norsavio.com.bl.Models.User;
import biz.norsavio.com.bl.R;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generalized Manager class that contains common functionalities for all object.
 */

public class Manager {

    protected final Context mContext;

    private static RequestQueue requestQueue;

    public Manager(Context context) {
        mContext = context;
    }

    /**
     * @return The app's one request queue, started at the first request and kept for the app's life.
     */
    protected RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Save user details to SharePeferences.
     * @param user User whose details are saved.
     */
    public void saveSharedPrefs(User user){

        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(mContext.getString(R.string.access_token), user.getAccess_token());
        editor.putString(mContext.getString(R.string.user_id), user.getUserID());
        editor.putString(mContext.getString(R.string.full_name), user.getFullName());
        editor.putString(mContext.getString(R.string.designation), user.getDesignation());
        editor.putString(mContext.getString(R.string.user_name), user.getUserName());
        editor.putString(mContext.getString(R.string.company_code), user.getCompanyCode());
        editor.commit();

    }

    /**
     * Get the user details from SharePreference.
     * @return Saved user, or null if no user name is saved.
     */
    public User getSharedPrefs(){
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
        String access_token = sharedPref.getString(mContext.getString(R.string.access_token), null);
        String userID = sharedPref.getString(mContext.getString(R.string.user_id), null);
        String FullName = sharedPref.getString(mContext.getString(R.string.full_name), null);
        String Designation = sharedPref.getString(mContext.getString(R.string.designation), null);
        String userName = sharedPref.getString(mContext.getString(R.string.user_name), null);
        String CompanyCode = sharedPref.getString(mContext.getString(R.string.company_code), null);
        User user = null;
        if (userName != null) {
            user = new User(access_token, userID, FullName, Designation, CompanyCode, userName);
        }
        return user;
    }

    public void clearSharedPrefs(){
        SharedPreferences preferences = mContext.getSharedPreferences((mContext.getString(R.string.shared_pref_name)), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.clear();
        prefEditor.commit();

    }

    /**
     * @return HashMap containing the bearer token under the "Authorization" key; empty when no user is saved.
     */

    protected Map<String, String> getAuthorizationTokenHashMap() {

        User user = getSharedPrefs();

        Map<String, String> headers = new HashMap<String, String>();
        if (user != null) {
            headers.put("Authorization", String.format("bearer %s", user.getAccess_token()));
        }

        return headers;
    }


    /**
     * Parse Volley Error for common error.
     * give implicit callback for error handler.
     * @param listener OnErrorListener to get callback for error handling.
     * @param error The the Volley error.
     */
    public void parseError(OnErrorListener listener, VolleyError error){
        NetworkResponse response = error.networkResponse;
        if (error instanceof ServerError && response != null) {

            try {
                String res = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                JSONObject obj = new JSONObject(res);
                if(obj.getString("error").equals("invalid_grant")){
                    listener.didError(obj.getString("error_description"));
                }
                else {
                    listener.didError(obj.toString());
                }
            } catch (final UnsupportedEncodingException e1) {
                listener.didError("Unsupported Encoding.");
                e1.printStackTrace();
            } catch (final JSONException e2) {
                listener.didError("Data Paring error.");
                e2.printStackTrace();
            }
        }
        else if (error instanceof AuthFailureError && response != null) { // User UnAuthorized.so Clear the user session.
            clearSharedPrefs();
            listener.didError("User authentication failed.");
        }
        else if (error instanceof TimeoutError) {
            listener.didError("Request Timeout.");
        } else {
            error.printStackTrace();
            listener.didError("Network error.");
        }
    }
}
