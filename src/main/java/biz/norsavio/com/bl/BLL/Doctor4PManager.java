/*
 * Loads the doctor list used for 4P mapping for one territory, and posts a doctor's 4P code back
 * to the server. Loading is cache-first: a per-user, per-territory file is read when present.
 * Otherwise the list is fetched, written to that file, and parsed by the same routine, which
 * stamps the territory and company onto each doctor. Mapping is a single POST that leaves the
 * cache untouched, and a non-cancelable progress dialog spans each request until just before the
 * listener callback.
 */
package biz.norsavio.com.bl.BLL;

import android.app.ProgressDialog;
import android.content.Context;

import biz.norsavio.com.bl.AppConfigs;
import biz.norsavio.com.bl.Models.Doctor4P;
import biz.norsavio.com.bl.Models.User;
import biz.norsavio.com.bl.readwrite.ReadWriteFile;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctor4PManager extends Manager {

    /**
     * This is the middle part of the cache file name. User "u1" and territory "T01" give
     * "u1_doctor4PList_T01", which has no extension.
     */
    public static final String doctor4PListFileName = "doctor4PList";

    ProgressDialog pDialog ;

    public Doctor4PManager(Context context) {
        super(context);

        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    /**
     * didFailDoctorLoad is for a non-OK server Status. Parse and other failures use didError.
     */
    public interface DoctorListener extends OnErrorListener {
        void didDoctorLoad(List<Doctor4P> doctors);
        void didFailDoctorLoad(String message);
    }

    ///////////////////////////////////// CACHING PART
    public void loadDoctorByTerritoryCode(final DoctorListener listener, final String territoryCode, String companyCode){
        // The cache is keyed by user and territory only, and the companyCode of this call is
        // stamped onto the cached doctors. So a list fetched with company C1 comes back labelled
        // C2 when later requested with C2. There is no expiry; only the fetch method rewrites the
        // file.
        ReadWriteFile readWriteFile = getDoctorListFile(territoryCode);

        if(readWriteFile.isExist()){
            String doctorList = readWriteFile.readFromFile();

            parseDoctorJSONtoList(listener, doctorList, territoryCode, companyCode);
        } else {
            loadDoctorListByTerritoryCodeFromInternet(listener,territoryCode,companyCode);
        }
    }

    private ReadWriteFile getDoctorListFile(String territoryCode){
        User loggedIn = getSharedPrefs();

        String doctorFileName = String.format("%s_%s_%s", loggedIn.getUserName(), doctor4PListFileName, territoryCode);
        return new ReadWriteFile(mContext, doctorFileName);
    }

    /////////////////////////////////////// END CACHING PART


    public void loadDoctorListByTerritoryCodeFromInternet(final DoctorListener listener, final String territoryCode, String companyCode){

        // The request is sent only when IsInternetConnected returns true. Territory "T01" and
        // company "C1" give "?pDoctorCode=&pDoctorName=&pTerritoryCode=T01&pCompanyCode=C1", with
        // the code and name filters left empty.
        if(AppConfigs.IsInternetConnected(mContext, listener)){

            String apiDoctorMappingFetchUrl = "/Doctor4PMapping/GetDoctorListFor4PMapping?pDoctorCode=&" +
                    "pDoctorName=&" + "pTerritoryCode=" + territoryCode + "&pCompanyCode=" + companyCode;

            showpDialog();

            StringRequest stringRequest = new StringRequest(Request.Method.GET,

                    AppConfigs.BL_SERVER_URL + apiDoctorMappingFetchUrl,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                String status =jsonObject.getString("Status");
                                if(status.equals("OK")) {

                                    JSONArray doctorListResult = jsonObject.getJSONArray("Result");

                                    ReadWriteFile readWriteFile = getDoctorListFile(territoryCode);
                                    // Only the Result array is stored, so the cached branch can
                                    // parse the file directly as an array.
                                    readWriteFile.overwriteToFile( doctorListResult.toString() );

                                    parseDoctorJSONtoList(listener, doctorListResult.toString(), territoryCode, companyCode);
                                } else {
                                    hidepDialog();

                                    listener.didFailDoctorLoad(jsonObject.getString("Message"));
                                }
                            }catch (Exception ex){
                                // This catches any Exception from the block, not only JSON errors.
                                // A runtime exception thrown from the listener's didDoctorLoad
                                // also lands here as didError.
                                hidepDialog();
                                listener.didError(ex.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hidepDialog();
                    parseError(listener, error);
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return getAuthorizationTokenHashMap();
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfigs.REQUEST_TIME_OUT, AppConfigs.MaxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Parses the array from either the cache or a fresh response. A missing key in any entry fails
     * the whole list through didError, and an empty array delivers an empty list.
     */
    private void parseDoctorJSONtoList(final DoctorListener listener, String doctorListJson, String territoryCode, String companyCode){

        try {
            JSONArray doctorListResult = new JSONArray(doctorListJson);

            List<Doctor4P> doctorList = new ArrayList<>();

            for(int i = 0 ; i < doctorListResult.length() ; i ++) {

                JSONObject doctorJson = (JSONObject) doctorListResult.get(i);
                Doctor4P d = new Doctor4P();
                d.DoctorCode = doctorJson.getString("DoctorCode");
                // The server key "DoctorID" maps to DoctorId, and map4PDoctor posts it back under
                // the same key, so both places must stay in step.
                d.DoctorId = doctorJson.getString("DoctorID");
                d.DoctorName = doctorJson.getString("DoctorName");
                d.Doctor4PCode = doctorJson.getString("Doctor4PCode");

                // Territory and company come from the caller, not the JSON, so cached and fetched
                // lists are labelled the same way.
                d.territoryCode = territoryCode;
                d.companyCode = companyCode;


                doctorList.add(d);
            }

            hidepDialog();
            listener.didDoctorLoad(doctorList);

        } catch (JSONException e) {
            e.printStackTrace();
            hidepDialog();

            listener.didError(e.getMessage());
        }
    }


    /**
     * The guard avoids calling show on a dialog that is already showing.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The guard lets every completion path call this unconditionally.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    public  interface Doctor4PListener extends OnErrorListener{
        void  didMapDoctor(String message);
        void didFailMapDoctor(String message);
    }

    /**
     * Posts the doctor's code, ID, name and 4P code to the update endpoint. The cached doctor list
     * is not modified, so loadDoctorByTerritoryCode keeps returning the old Doctor4PCode until the
     * list is fetched again.
     */
    public void map4PDoctor(final Doctor4PListener listener , final Doctor4P doctordetail){

        if(AppConfigs.IsInternetConnected(mContext, listener)) {
            String urlLink = AppConfigs.BL_SERVER_URL;
            urlLink += "/Doctor4PMapping/Update4PDoctorCode";

            showpDialog();

            JSONObject params = new JSONObject();
            try {

                params.put("DoctorCode", doctordetail.DoctorCode);
                params.put("DoctorID", doctordetail.DoctorId);
                params.put("DoctorName", doctordetail.DoctorName);
                params.put("Doctor4PCode", doctordetail.Doctor4PCode);

            }  catch (JSONException e) {
                hidepDialog();
                e.printStackTrace();
                listener.didError(e.getMessage());
            }

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, urlLink, params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {

                                String Status = response.getString("Status");

                                if(Status.equals("OK")){
                                    hidepDialog();
                                    // On success, the server's own Message is passed on, unlike
                                    // submitBL in the BL manager, which reports a fixed text.
                                    listener.didMapDoctor(response.getString("Message"));
                                }
                                else {
                                    hidepDialog();
                                    listener.didFailMapDoctor(response.getString("Message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hidepDialog();
                                listener.didError(e.getMessage());
                            }
                        }
                    }
                    , new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hidepDialog();
                    parseError(listener, volleyError);
                }


            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return getAuthorizationTokenHashMap();
                }
            };

            // Retries are fixed at 5 here, rather than AppConfigs.MaxNumRetries as used by the
            // other requests.
            jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfigs.REQUEST_TIME_OUT, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = getRequestQueue();
            requestQueue.add(jsonObjRequest);
        }

    }
}
