/*
 * Sends brand-loyalty approval requests to the server with Volley and reports results through
 * listener callbacks. ApproveBL posts a decision as JSON, and loadApproveList fetches applications
 * within a date range. Both first check connectivity, show one shared progress dialog, and queue a
 * request carrying authorization headers; their response and error handlers hide the dialog before
 * calling the listener. The server answers with a JSON object whose "Status" is "OK" on success,
 * with data under "Result" or error text under "Message".
 */
package biz.norsavio.com.bl.BLL;

import android.app.ProgressDialog;
import android.content.Context;

import biz.norsavio.com.bl.AppConfigs;
import biz.norsavio.com.bl.Models.ApprovalSubmitModel;
import biz.norsavio.com.bl.Models.BLApprovalApplication;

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

public class ApprovalManager extends Manager {

    /**
     * There is one dialog per manager, shared by both requests, so overlapping calls show it once
     * and the first request to finish hides it.
     */
    ProgressDialog pDialog;

    public ApprovalManager(Context context) {
        super(context);
        pDialog = new ProgressDialog(context);
        // Progress dialog shown while http requests run
        pDialog.setMessage("Please wait...");
        // The dialog is not cancelable, so the user cannot dismiss it with the back key or an
        // outside tap while a request runs.
        pDialog.setCancelable(false);
    }

    /**
     * Receives the parsed list on success; errors arrive through the inherited didError callback.
     */
    public interface ApprovalListListener extends OnErrorListener {
        void didApprovalLoad(List<BLApprovalApplication> approvalList);
    }


    /**
     * Gets a status-specific confirmation text once the server accepts a decision.
     */
    public interface ApprovalSubmitListener extends OnErrorListener {
        void didApprovalSubmit(String message);
    }

    public void ApproveBL(final ApprovalSubmitListener listener , final ApprovalSubmitModel approvalModel) {
        // Without a connection the method returns before the dialog is shown or any request is
        // queued.
        if (!AppConfigs.IsInternetConnected(mContext, listener)) {
            return;
        }

        StringBuilder url = new StringBuilder(AppConfigs.BL_SERVER_URL);
        url.append("/BrandLoyality/SaveBrandLoyailityApproval");
        showpDialog();
        // JSON body for the POST. A failure while filling it is only printed, and the request is
        // still sent with whatever fields were added.
        JSONObject params = new JSONObject();
        try {
            params.put("UserCode", approvalModel.UserCode);
            params.put("CompanyCode", approvalModel.CompanyCode);
            params.put("BLCode_PK", approvalModel.BLCode_PK);
            params.put("ApplicationStatus", approvalModel.ApplicationStatus);
            params.put("ApproverLevel", approvalModel.ApproverLevel);
            params.put("MaxLevel", approvalModel.MaxLevel);
            params.put("Remarks", approvalModel.Remarks);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url.toString() ,params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            // The confirmation text follows the status code that was sent, not
                            // anything in the response: code 1 gives "Approved", 2 gives
                            // "Rejected" and 3 gives "Declined".
                            if (response.getString("Status").equals("OK")) {
                                hidepDialog();


                                if (approvalModel.ApplicationStatus == ApplicationStatus.Approved.getStatusCode()){
                                    listener.didApprovalSubmit("BL Application Approved");
                                }
                                else if (approvalModel.ApplicationStatus == ApplicationStatus.Reject.getStatusCode()){
                                    listener.didApprovalSubmit("BL Application Rejected");
                                }
                                else if(approvalModel.ApplicationStatus == ApplicationStatus.Decline.getStatusCode()){
                                    listener.didApprovalSubmit("BL Application Declined");
                                }

                            }
                            else {
                                // Any answer other than "OK" is passed on as the server's
                                // "Message" text.
                                hidepDialog();
                                listener.didError(response.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hidepDialog();
                            listener.didError(e.getMessage());
                        } catch (Exception e) {
                            hidepDialog();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts and HTTP error codes arrive here; the dialog is
                // hidden first, then the error is handed to parseError together with the listener.
                hidepDialog();
                parseError(listener, error);
            }
        }) {

            // The request is sent with the headers returned by getAuthorizationTokenHashMap.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizationTokenHashMap();
            }

        };

        // Volley waits REQUEST_TIME_OUT milliseconds per try and retries up to MaxNumRetries
        // times, growing the timeout by the default backoff multiplier on each retry.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfigs.REQUEST_TIME_OUT, AppConfigs.MaxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(jsonObjRequest);
    }

    public void loadApproveList(final ApprovalListListener listener, final String userCode, final String companyCode, final String dateFrom, final String dateTo)
    {
        if(!AppConfigs.IsInternetConnected(mContext, listener)){
            return;
        }
        // Parameters are joined into the query string as given; for userCode A, companyCode B and
        // dates D1 and D2, the URL ends "?userCode=A&companyCode=B&pDateFrom=D1&pDateTo=D2".
        String tempUserCode = String.format("userCode=%s", userCode);
        String tempCompanyCode = String.format( "&companyCode=%s",companyCode);
        String tempFromDate = String.format( "&pDateFrom=%s",dateFrom);
        String tempToDate = String.format( "&pDateTo=%s",dateTo);


        String url = AppConfigs.BL_SERVER_URL + "/brandLoyality/GetBrandLoyaltyApproval?"+
                tempUserCode +tempCompanyCode + tempFromDate + tempToDate ;

        showpDialog();
        // A StringRequest is used so the body is parsed here, which lets a malformed body surface
        // as a JSONException through didError.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("Status").equals("OK")) {
                                JSONArray approvalListResult = jsonObject.getJSONArray("Result");

                                List<BLApprovalApplication> blApprovalApplicationList = new ArrayList<>();

                                // Each element of "Result" becomes one BLApprovalApplication; a
                                // missing key, or a non-numeric value in an int field, throws
                                // JSONException and drops the whole list.
                                for (int i = 0; i < approvalListResult.length(); i++) {
                                    JSONObject approvalAppJson = (JSONObject) approvalListResult.get(i);
                                    BLApprovalApplication b = new BLApprovalApplication();
                                    b.BLCode_PK = approvalAppJson.getString("BLCode_PK");
                                    b.DoctorName = approvalAppJson.getString("DoctorName");
                                    b.BLAmount =  approvalAppJson.getInt("BLAmount");
                                    b.BLNo = approvalAppJson.getString("BLNo");
                                    b.BLDate = approvalAppJson.getString("BLDate");
                                    b.BLPuposeCode_FK = approvalAppJson.getInt("BLPuposeCode_FK");
                                    b.Loyality = approvalAppJson.getString("Loyality");
                                    b.ApplicationStatus = approvalAppJson.getInt("ApplicationStatus");
                                    b.ApproverLevel = approvalAppJson.getInt("ApproverLevel");
                                    b.MaxLevel = approvalAppJson.getInt("MaxLevel");
                                    blApprovalApplicationList.add(b);
                                }

                                hidepDialog();
                                listener.didApprovalLoad(blApprovalApplicationList);
                            }
                            else
                            {
                                hidepDialog();
                                listener.didError(jsonObject.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hidepDialog();
                            listener.didError(e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                parseError(listener, error);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizationTokenHashMap();
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfigs.REQUEST_TIME_OUT, AppConfigs.MaxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * The isShowing checks turn repeated show or hide calls into no-ops, as happens when both
     * requests run at once.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
