package biz.norsavio.com.bl.BLL;

import android.app.ProgressDialog;
import android.content.Context;

import biz.norsavio.com.bl.AppConfigs;
import biz.norsavio.com.bl.Models.Doctor;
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

/**
 * Functionalities related to Doctor List loading and getting from JSON.
 */
public class DoctorManager extends Manager {

    public static final String doctorListFileName = "doctorList";

    ProgressDialog pDialog;

    public DoctorManager(Context context) {
        super(context);
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    /**
     * Load the Doctor List by territory code either from existing file if exists or from Internet.
     * after success loading it will implicitly save in file for later use.
     * @param listener Callback for the result.
     * @param territoryCode Territory Code to get doctor list.
     */
    public void loadDoctorByTerritoryCode(final OnFetchDoctorListener listener, final String territoryCode) {
        showDialog();

        ReadWriteFile readWriteFile = getDoctorListFile(territoryCode);
        if (readWriteFile.isExist()) {
            String doctorList = readWriteFile.readFromFile();
            parseDoctorJSONtoList(listener, doctorList, territoryCode);
        } else {
            loadDoctorListByTerritoryCodeFromInternet(listener, territoryCode);
        }
    }

    /**
     * Return ReadWriteFile object that encapsulate getting doctor list from file and write to file.
     * @param territoryCode Doctor list by territory code.
     * @return Object that encapsulate getting doctor list and write to file.
     */
    private ReadWriteFile getDoctorListFile(String territoryCode) {
        User user = getSharedPrefs();
        String doctorFileName = String.format("%s_%s_%s", user.getUserName(), doctorListFileName, territoryCode);
        return new ReadWriteFile(mContext, doctorFileName);
    }

    /**
     * This method get doctor list by territory code from internet.
     * @param listener Implicit callback for response.
     * @param territoryCode Territory code for doctor list.
     */
    public void loadDoctorListByTerritoryCodeFromInternet(final OnFetchDoctorListener listener, final String territoryCode){

        if (AppConfigs.IsInternetConnected(mContext, listener)) {
            String endpoint = "/Doctor/GetDoctor?TerritoryCode=" + territoryCode;

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    AppConfigs.BL_SERVER_URL + endpoint,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("Status").equals("OK")) {
                                    JSONArray doctorListResult = jsonObject.getJSONArray("Result");

                                    ReadWriteFile writeFile = getDoctorListFile(territoryCode);
                                    writeFile.overwriteToFile(doctorListResult.toString());

                                    parseDoctorJSONtoList(listener, doctorListResult.toString(), territoryCode);
                                } else {
                                    hideDialog();
                                    listener.didFailDoctorLoad(jsonObject.getString("Message"));
                                }
                            } catch (Exception e) {
                                listener.didError(e.getMessage());
                                hideDialog();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    parseError(listener, error);
                    hideDialog();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return getAuthorizationTokenHashMap();
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfigs.REQUEST_TIME_OUT, AppConfigs.MaxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = getRequestQueue();
            requestQueue.add(stringRequest);
        } else {
            hideDialog();
        }
    }

    /**
     * Parse the Doctor list JSON string to doctor list.
     * @param listener  Implicit callback to success or error listener.
     * @param doctorListJson a valid json string
     * @param territoryCode Territory code of for parsing Doctor List.
     */
    private void parseDoctorJSONtoList(OnFetchDoctorListener listener, String doctorListJson, String territoryCode) {
        try {

            JSONArray doctorListResult = new JSONArray(doctorListJson);
            List<Doctor> doctorList = new ArrayList<Doctor>();
            for(int i=0;i<doctorListResult.length();i++){
                JSONObject doctorJson = (JSONObject)doctorListResult.get(i);

                Doctor d = new Doctor();
                d.DoctorCode =doctorJson.getString("DoctorCode");
                d.DoctorId = doctorJson.getString("DoctorId");
                d.Name = doctorJson.getString("Name");
                d.Mobile = doctorJson.getString("Mobile");
                d.Email = doctorJson.getString("Email");
                if (doctorJson.get("SpecializationCode") != JSONObject.NULL) {
                    d.SpecializationCode = doctorJson.getInt("SpecializationCode");
                }
                d.Speciality = doctorJson.getString("Speciality");
                if (doctorJson.get("DegreeCode") != JSONObject.NULL) {
                    d.DegreeCode = doctorJson.getInt("DegreeCode");
                }
                d.Degree = doctorJson.getString("Degree");
                if (doctorJson.get("DesignationCode") != JSONObject.NULL) {
                    d.DesignationCode = doctorJson.getInt("DesignationCode");
                }
                d.Designation = doctorJson.getString("Designation");
                d.ChamberCode_VW = doctorJson.getString("ChamberCode_VW");
                d.ChamberId_VW = doctorJson.getString("ChamberId_VW");
                d.Chamber = doctorJson.getString("Chamber");
                d.Address = doctorJson.getString("Address");
                d.TerritoryCode = territoryCode;
                d.IsActive = doctorJson.getBoolean("IsActive");
                d.DepotCode =doctorJson.getString("DepotCode");

                doctorList.add(d);
            }
            listener.didFetchDoctorLoad(doctorList);
            hideDialog();
        } catch (JSONException e) {
            e.printStackTrace();
            listener.didError(e.getMessage());
            hideDialog();
        }
    }

    /**
     * Show progress dialog if it's not showing.
     */
    private void showDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * Hide progress dialog if it's showing.
     */
    private void hideDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public interface OnFetchDoctorListener extends OnErrorListener{
        public void didFetchDoctorLoad(List<Doctor> doctorList);
        public void didFailDoctorLoad(String message);
    }

}
