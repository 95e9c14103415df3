/*
 * Supplies the territory list for a given pUser value and caches it per signed-in user and per
 * pUser. loadTerritory reads the cache file when it is present and otherwise calls
 * loadTerritoryListFromInternet. That method fetches GetTerritory, writes the Result array to the
 * cache, then parses it. Both paths converge on parseTerritoriesFromJson, which builds Territory
 * objects, hides the dialog and calls didTerritoryLoad. The file name is built from the saved
 * user, so a user must be in shared preferences before either load runs.
 */
package biz.norsavio.com.bl.BLL;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;

import biz.norsavio.com.bl.AppConfigs;
import biz.norsavio.com.bl.Models.Territory;
import biz.norsavio.com.bl.Models.User;
import biz.norsavio.com.bl.readwrite.ReadWriteFile;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerritoryManager extends Manager {

    ProgressDialog pDialog;

    public TerritoryManager(Context context) {
        super(context);
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    /**
     * The dialog is not shown here, so a cache hit delivers the list without any progress UI.
     */
    public void loadTerritory(final OnFetchTerritoryListener listener, final String pUser) {

        ReadWriteFile readWriteFile = getTerritoryListFile(pUser);

        // On a cache hit, a stored text that fails to parse is reported as Json parse error; the
        // network is not tried.
        if (readWriteFile.isExist()) {
            try {
                String territoryList = readWriteFile.readFromFile();
                parseTerritoriesFromJson(listener, territoryList);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.didError("Json parse error.");
            } catch (Exception e) {
                // Any other exception from reading or parsing becomes the generic Unknown error
                // message.
                listener.didError("Unknown error.");
            }

        } else {
            loadTerritoryListFromInternet(listener, pUser);
        }
    }

    @NonNull
    private ReadWriteFile getTerritoryListFile(String pUser) {
        // getSharedPrefs returns null when no user name is saved, so the next line throws
        // NullPointerException when nobody is signed in.
        User user = getSharedPrefs();
        // For user name u and pUser p the name is u, the configured territory list name and p,
        // joined by underscores. Different users or pUser values never share a file.
        String territoryFileName = String.format("%s_%s_%s", user.getUserName(), AppConfigs.territoryListFileName, pUser);
        return new ReadWriteFile(mContext, territoryFileName);
    }

    /**
     * Every item must carry all eight keys or the whole parse fails with JSONException. getBoolean
     * also accepts the strings "true" and "false" for IsActive. An empty array gives an empty list
     * that is still passed to didTerritoryLoad.
     */
    private void parseTerritoriesFromJson(OnFetchTerritoryListener listener, String json) throws JSONException {
        JSONArray territoryListResult = new JSONArray(json);
        List<Territory> territoryList = new ArrayList<Territory>();
        for (int i = 0; i < territoryListResult.length(); i++) {
            JSONObject territoryJson = (JSONObject) territoryListResult.get(i);

            Territory t = new Territory();
            t.TerritoryCode = territoryJson.getString("TerritoryCode");
            t.TerritoryID = territoryJson.getString("TerritoryID");
            t.TerritoryName = territoryJson.getString("TerritoryName");
            t.FieldForceCode = territoryJson.getString("FieldForceCode");
            t.MarketHierarchyLevel = territoryJson.getString("MarketHierarchyLevel");
            t.ParentSegmentId = territoryJson.getString("ParentSegmentId");
            t.IsActive = territoryJson.getBoolean("IsActive");
            t.DepotCode = territoryJson.getString("DepotCode");

            territoryList.add(t);
        }
        // On the cache path the dialog was never shown, so this guarded hide does nothing.
        hidepDialog();
        listener.didTerritoryLoad(territoryList);
    }

    public void loadTerritoryListFromInternet(final OnFetchTerritoryListener listener, final String pUser) {

        // When offline the method returns without showing the dialog or queueing a request.
        if (AppConfigs.IsInternetConnected(mContext, listener)) {
            // pUser is appended as given, so callers pass a value already fit for a query string.
            String endpoint = "/Territory/GetTerritory?pUser=" + pUser;
            showpDialog();
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    AppConfigs.BL_SERVER_URL + endpoint,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("Status").equals("OK")) {
                                    JSONArray territoryListResult = jsonObject.getJSONArray("Result");
                                    // The cache is written before parsing, so the stored text is
                                    // whatever Result held, even when the parse below then fails.
                                    // A later loadTerritory reads that same text.
                                    ReadWriteFile writeFile = getTerritoryListFile(pUser);
                                    writeFile.overwriteToFile(territoryListResult.toString());

                                    parseTerritoriesFromJson(listener, territoryListResult.toString());

                                } else {
                                    hidepDialog();
                                    listener.didFailTerritoryLoad(jsonObject.getString("Message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hidepDialog();
                                listener.didError(e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On an authentication failure parseError clears shared preferences. After
                    // that, any load here throws when it builds the file name, until a user is
                    // saved again.
                    hidepDialog();
                    parseError(listener, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Bearer token from the saved user, or no Authorization header when none is
                    // saved.
                    return getAuthorizationTokenHashMap();
                }
            };

            // Timeout and retry count come from AppConfigs, with Volley's default backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfigs.REQUEST_TIME_OUT, AppConfigs.MaxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * The guard makes a repeated show a no-op.
     */
    private void showpDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * The guard makes a repeated hide a no-op, which both response paths rely on.
     */
    private void hidepDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * didFailTerritoryLoad carries the server's Message when Status is not OK; other failures go
     * to the inherited didError.
     */
    public interface OnFetchTerritoryListener extends OnErrorListener {

        public void didTerritoryLoad(List<Territory> territories);

        public void didFailTerritoryLoad(String message);
    }
}
