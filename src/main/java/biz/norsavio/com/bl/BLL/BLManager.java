/*
 * Loads and submits brand-loyalty applications against the BL server, and reports every result
 * through listener interfaces. The list path is cache-first: a per-user, per-status JSON file is
 * read when it exists. Only when that file is absent does it go to the network, and a successful
 * fetch overwrites the file and feeds the same parser the cached path uses. Detail loading and
 * submission always go to the network and are never cached. A single blocking progress dialog
 * spans each request and is dismissed before any listener callback runs.
 */
package biz.norsavio.com.bl.BLL;

import android.app.ProgressDialog;
import android.content.Context;

import biz.norsavio.com.bl.AppConfigs;
import biz.norsavio.com.bl.Models.BLApplication;
import biz.norsavio.com.bl.Models.BLApplicationDetail;
import biz.norsavio.com.bl.Models.BLRequestModel;
import biz.norsavio.com.bl.Models.Product;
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

public class BLManager extends Manager{

    /**
     * One dialog per manager instance, shared by all its requests. It is non-cancelable, so only
     * hidepDialog closes it. Overlapping requests on the same manager share it, so the first one
     * to finish hides it while the other is still running.
     */
    ProgressDialog pDialog ;
    public BLManager(Context context){
        super(context);

        // The dialog is built from the given context, so that context must be able to display a
        // dialog when showpDialog later calls show.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    /**
     * Returns the cached file whenever it exists and otherwise fetches from the server; there is
     * no age check. Only loadBLListFromInternet writes the file, so a stale list keeps coming back
     * until that method is called directly. Both branches end in parseBLApplicationList, so the
     * listener gets the same callbacks either way.
     */
    public void loadBLList(final BLListListener listener, final String territoryCode, ApplicationStatus applicationStatus, String companyCode){

      ReadWriteFile readWriteFile = getBLListFile(applicationStatus);

        if(readWriteFile.isExist()){
            String listOfBLApplications = readWriteFile.readFromFile();
            parseBLApplicationList(listener,listOfBLApplications, applicationStatus);
        }else{
            loadBLListFromInternet(listener, territoryCode, applicationStatus, companyCode);
        }
    }

    /**
     * The cache file name is built from the logged-in user and the status. For example, user name
     * "u1" with a status that prints as "APPROVED" gives "u1_APPROVED.json", so users and statuses
     * on one device keep separate lists.
     */
    private ReadWriteFile getBLListFile(ApplicationStatus applicationStatus){
        User user = getSharedPrefs();
        String fileName = String.format("%s_%s.json", user.getUserName(), applicationStatus.toString());
        return new ReadWriteFile(mContext, fileName);
    }

    public void loadBLListFromInternet(final BLListListener listener, String territoryCode, final ApplicationStatus applicationStatus, String companyCode){

        // Nothing is sent and no dialog is shown unless IsInternetConnected returns true for this
        // context and listener.
        if(AppConfigs.IsInternetConnected(mContext, listener)){

            String urlLink = AppConfigs.BL_SERVER_URL + "/brandLoyality/GetBrandLoyaltyList?";

            // The territory code is sent as the userCode parameter. With territory "T01", status
            // code 2 and company "C1", the URL ends in
            // "?userCode=T01&status=2&companyCode=C1&pDateFrom=&pDateTo=", with both date bounds
            // left empty.
            String userCode = String.format("userCode=%s", territoryCode);
            String status = String.format("&status=%s", applicationStatus.getStatusCode());
            String paramCompanyCode = String.format("&companyCode=%s", companyCode) ;
            String date = "&pDateFrom=&pDateTo=";

            urlLink += userCode + status + paramCompanyCode + date;

            // Shown before the request is queued. Every response path below hides it; on success
            // that happens inside parseBLApplicationList.
            showpDialog();


            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    urlLink,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject rootJSONObject = new JSONObject(response);
                                String status = rootJSONObject.getString("Status");

                                // The body's own Status field decides success. An HTTP success
                                // carrying any other Status is reported through didError with the
                                // server's Message.
                                if (status.equals("OK")) {


                                    JSONArray BLListResult = rootJSONObject.getJSONArray("Result");
                                    ReadWriteFile readWriteFile = getBLListFile(applicationStatus);
                                    // Only the Result array is cached, not the whole envelope.
                                    // That is why the cached branch of loadBLList can parse the
                                    // file directly as a JSON array.
                                    readWriteFile.overwriteToFile(BLListResult.toString());

                                    parseBLApplicationList(listener, BLListResult.toString(), applicationStatus);

                                } else {
                                    hidepDialog();
                                    listener.didError(rootJSONObject.getString("Message"));
                                }

                            } catch (JSONException e) {
                                // Reached when the body is not JSON, when Status or Result is
                                // missing, or when Message is missing in the non-OK branch; the
                                // listener gets the exception's text.
                                e.printStackTrace();
                                hidepDialog();

                                listener.didError(e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hidepDialog();
                    // Volley-level failures, such as timeouts after the retries are used up or
                    // HTTP error codes, are handed to parseError with this listener.
                    parseError(listener, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return getAuthorizationTokenHashMap();
                }
            };
            // Timeout and retry count come from AppConfigs, and the backoff multiplier is Volley's
            // default.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfigs.REQUEST_TIME_OUT, AppConfigs.MaxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Accepts a JSON array string from either the cache or a fresh response, and both ends the
     * dialog and notifies the listener. A missing key or wrong type in any one entry aborts the
     * whole parse, so the listener gets "JSON Parse Error" and no partial list. An empty array
     * delivers an empty list.
     */
    private List<BLApplication> parseBLApplicationList(final BLListListener listener, String listOfBLApplications , ApplicationStatus applicationStatus){
        List<BLApplication> BLApplicationList = new ArrayList<>();
        try {
            JSONArray BLListResult = new JSONArray(listOfBLApplications);

            for(int i = 0 ; i < BLListResult.length() ; i ++){

                JSONObject BLJson = (JSONObject) BLListResult.get(i);
                BLApplication b = new BLApplication();

                b.blCode_PK = BLJson.getString("BLCode_PK");
                b.doctorName = BLJson.getString("DoctorName");
                // org.json's getInt accepts numbers or numeric strings and truncates fractions, so
                // an amount of 1500.75 is stored as 1500.
                b.blAmount = BLJson.getInt("BLAmount");
                b.blNo = BLJson.getString("BLNo");
                b.blDate = BLJson.getString("BLDate");
                // JSON keys must match what the server sends exactly, including this spelling.
                b.blPurposCode_FK = BLJson.getString("BLPuposeCode_FK");
                b.loyality = BLJson.getString("Loyality");

                BLApplicationList.add(b);

            }
            // The dialog is dismissed before the callback, so the listener may open its own UI.
            hidepDialog();
            listener.didBLLoad(BLApplicationList, applicationStatus.getStatusCode());

        } catch (JSONException e) {
            hidepDialog();
            listener.didError("JSON Parse Error");
        }

        return BLApplicationList;
    }

    /**
     * Detail is fetched on every call and never cached. For BL code "BL9" and company "C1", the
     * query is "?BLCode=BL9&CompanyCode=C1".
     */
    public void loadBLDetail(final BLDetailListener listener, String blCode_PK , String companyCode){

        if(AppConfigs.IsInternetConnected(mContext, listener)){

            String urlLink = AppConfigs.BL_SERVER_URL + "/BrandLoyality/GetBrandLoyalityByBLCode?";

            String paramBLCode = String.format("BLCode=%s", blCode_PK);
            String paramCompanyCode = String.format("&CompanyCode=%s", companyCode) ;

            urlLink += paramBLCode + paramCompanyCode;

            showpDialog();


            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    urlLink,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject rootJSONObject = new JSONObject(response);
                                String status = rootJSONObject.getString("Status");

                                if (status.equals("OK")) {

                                    // Here Result is a single object, not an array as in the list
                                    // response.
                                    JSONObject BLDetailResult = rootJSONObject.getJSONObject("Result");


                                    BLApplicationDetail blApplicationDetail = new BLApplicationDetail();



                                    blApplicationDetail.BLCode_PK = BLDetailResult.getString("BLCode_PK");
                                    blApplicationDetail.BLYear = BLDetailResult.getInt("BLYear");
                                    blApplicationDetail.TerritoryCode = BLDetailResult.getString("TerritoryCode");
                                    blApplicationDetail.ChamberCode = BLDetailResult.getString("ChamberCode");
                                    blApplicationDetail.DoctorCode = BLDetailResult.getString("DoctorCode");
                                    blApplicationDetail.DoctorName = BLDetailResult.getString("DoctorName");

                                    // get throws when the key is absent. When the key holds JSON
                                    // null, org.json's NULL sentinel returns true for
                                    // equals(null), so a null code becomes 0 instead of making
                                    // getInt throw.
                                    if(BLDetailResult.get("DoctorSpecCode").equals(null)){
                                        blApplicationDetail.DoctorSpecCode = 0 ;
                                    }
                                    else {
                                        blApplicationDetail.DoctorSpecCode = BLDetailResult.getInt("DoctorSpecCode");
                                    }

                                    if(BLDetailResult.get("DoctorDesigCode").equals(null)){
                                        blApplicationDetail.DoctorDesigCode = 0;
                                    }else{
                                        blApplicationDetail.DoctorDesigCode = BLDetailResult.getInt("DoctorDesigCode");
                                    }


                                    // On Android, getString on a JSON null value returns the text
                                    // "null" rather than throwing, so these string fields can hold
                                    // "null".
                                    blApplicationDetail.SpecialityName = BLDetailResult.getString("SpecialityName");
                                    blApplicationDetail.chamber_nme = BLDetailResult.getString("chamber_nme");
                                    blApplicationDetail.Territory_name = BLDetailResult.getString("Territory_name");
                                    blApplicationDetail.DesignationName = BLDetailResult.getString("DesignationName");
                                    blApplicationDetail.BLPeriodFrom = BLDetailResult.getString("BLPeriodFrom");
                                    blApplicationDetail.BLPeriodTo = BLDetailResult.getString("BLPeriodTo");
                                    blApplicationDetail.BLAmount = BLDetailResult.getInt("BLAmount");
                                    blApplicationDetail.BLAmountFeq = BLDetailResult.getInt("BLAmountFeq");
                                    blApplicationDetail.BLPuposeCode = BLDetailResult.getInt("BLPuposeCode");
                                    blApplicationDetail.BLPuposeName = BLDetailResult.getString("BLPuposeName");
                                    blApplicationDetail.BLNo = BLDetailResult.getString("BLNo");
                                    blApplicationDetail.BLDate = BLDetailResult.getString("BLDate");
                                    blApplicationDetail.ExpectedSalesFormDoctor = BLDetailResult.getInt("ExpectedSalesFormDoctor");
                                    blApplicationDetail.ExpectedSalesFromMPO = BLDetailResult.getInt("ExpectedSalesFromMPO");
                                    blApplicationDetail.NoOfPrescription = BLDetailResult.getInt("NoOfPrescription");

                                    blApplicationDetail.CompanyCode = BLDetailResult.getInt("CompanyCode");
                                    blApplicationDetail.Remarks = BLDetailResult.getString("Remarks");

                                    // Each commitment entry becomes a Product. A bad entry fails
                                    // the whole detail through the JSONException handler, and the
                                    // listener gets no partial detail.
                                    JSONArray BLCommitment = BLDetailResult.getJSONArray("BLCommitment");
                                    List<Product> listBlCommitment = new ArrayList<>();

                                    for(int i = 0 ; i < BLCommitment.length() ; i ++){

                                        Product blCommitment = new Product();

                                        JSONObject product = (JSONObject) BLCommitment.get(i);

                                        blCommitment.productName = product.getString("ProductName");
                                        blCommitment.quantity = product.getInt("Quantity");
                                        blCommitment.CommitmentCode_PK = product.getString("CommitmentCode_PK");
                                        blCommitment.productCode = product.getString("ProductCode");
                                        blCommitment.tP = product.getInt("TP");
                                        blCommitment.rxVolume = product.getInt("RxVolume");
                                        blCommitment.convertionRatio = product.getInt("ConvertionRatio");

                                        listBlCommitment.add(blCommitment);
                                    }

                                    // Appends to the detail object's existing BLCommitment list
                                    // rather than assigning a new one.
                                    blApplicationDetail.BLCommitment.addAll(listBlCommitment);

                                    hidepDialog();
                                    listener.didBLDetailLoad(blApplicationDetail);


                                } else {
                                    hidepDialog();
                                    listener.didError(rootJSONObject.getString("Message"));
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
                    hidepDialog();
                    parseError(listener, error);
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
        }
    }



    /**
     * Callback for loadBLDetail; failures arrive through the inherited didError.
     */
    public interface BLDetailListener extends OnErrorListener {
        void didBLDetailLoad(BLApplicationDetail blApplicationDetail);
    }

    public interface BLListListener extends  OnErrorListener {
        /**
         * statusCode is the numeric code of the requested status, so one listener can tell which
         * status's list has arrived.
         */
        void  didBLLoad(List<BLApplication> BLApplications, int statusCode);
    }


    //save bl
    public void submitBL(final OnSubmitBLListener listener , final List<Product> listCommitment , final BLRequestModel blRequestModel){

        // Builds a JSON body from blRequestModel and listCommitment and posts it, but only if
        // IsInternetConnected returns true. BlCode and BlNo must be non-null, since both are
        // compared with equals.
        if(AppConfigs.IsInternetConnected(mContext, listener)) {
            // The endpoint is chosen below. Code "BL9" with an empty number still goes to Save,
            // and Update is used only when both code and number are non-empty.
            String urlLink = AppConfigs.BL_SERVER_URL;

            // an application with both code and number already exists and is updated
            if(blRequestModel.BlCode.equals("") || blRequestModel.BlNo.equals("")){
                urlLink += "/BrandLoyality/SaveBrandLoyaility";
            }
            else{
                urlLink += "/BrandLoyality/UpdateBrandLoyaility";
            }


            showpDialog();

            JSONObject params = new JSONObject();
            try {

                // Uses the same both-set test as the endpoint choice, so these identifying keys
                // are sent only to the update endpoint.
                if(!blRequestModel.BlCode.equals("") && !blRequestModel.BlNo.equals("")){
                    params.put("BLCode_PK", blRequestModel.BlCode);
                    params.put("BLNo", blRequestModel.BlNo);
                }

                params.put("TerritoryCode", blRequestModel.TerritoryCode);
                params.put("ChamberCode", blRequestModel.ChamberCode);
                params.put("DoctorCode", blRequestModel.DoctorCode);
                params.put("DoctorSpecCode", blRequestModel.DoctorSpecCode);
                params.put("DoctorDesigCode", blRequestModel.DoctorDesigCode);
                params.put("BLPeriodFrom", blRequestModel.BLPeriodFrom);
                params.put("BLPeriodTo", blRequestModel.BLPeriodTo);
                params.put("BLAmount", blRequestModel.BLAmount);
                params.put("BLAmountFeq", blRequestModel.BLAmountFeq);
                params.put("BLPuposeCode", blRequestModel.BLPuposeCode);
                params.put("CompanyCode", blRequestModel.CompanyCode);
                params.put("UserCode", blRequestModel.UserCode);
                params.put("ExpectedSalesFormDoctor", blRequestModel.ExpectedSalesFormDoctor);
                params.put("ExpectedSalesFromMPO", blRequestModel.ExpectedSalesFromMPO);
                params.put("NoOfPrescription", blRequestModel.NoOfPrescription);

                JSONArray blCommitmentJsonList = new JSONArray();

                // Each Product becomes one entry in the BLCommitment array; an empty list sends an
                // empty array.
                for(int i = 0 ; i < listCommitment.size() ; i ++){

                    JSONObject jObjectInput = new JSONObject();

                    // The commitment key is sent only on update, and only for a product that
                    // already has one. Products added during an update omit it.
                    if(!blRequestModel.BlCode.equals("") && !blRequestModel.BlNo.equals("") && !listCommitment.get(i).CommitmentCode_PK.equals("")){
                        jObjectInput.put("CommitmentCode_PK", listCommitment.get(i).CommitmentCode_PK);
                    }

                    jObjectInput.put("ProductCode", listCommitment.get(i).productCode);
                    jObjectInput.put("RxVolume", listCommitment.get(i).rxVolume );
                    jObjectInput.put("TP", listCommitment.get(i).tP);
                    jObjectInput.put("ConvertionRatio", listCommitment.get(i).convertionRatio);
                    jObjectInput.put("Quantity", listCommitment.get(i).quantity);

                    blCommitmentJsonList.put(jObjectInput);
                }

                params.put("BLCommitment", blCommitmentJsonList);

            }catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, urlLink, params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {

                                String Status = response.getString("Status");

                                // Success reports a fixed message and ignores the server's text. A
                                // non-OK Status passes the server's Message to didFailBLSubmit.
                                if(Status.equals("OK")){
                                    hidepDialog();
                                    listener.didBLSubmit("BL Application Submitted");
                                }
                                else {
                                    hidepDialog();
                                    listener.didFailBLSubmit(response.getString("Message"));
                                }
                            } catch (JSONException e) {
                                // Response parse problems go to didFailBLSubmit, unlike the load
                                // methods, which use didError.
                                e.printStackTrace();
                                hidepDialog();
                                listener.didFailBLSubmit(e.getMessage());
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

            jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfigs.REQUEST_TIME_OUT, AppConfigs.MaxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = getRequestQueue();
            requestQueue.add(jsonObjRequest);
        }

    }

    /**
     * The guard makes repeated calls harmless while the dialog is already up.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The guard lets every completion path call this without first checking whether the dialog is
     * open.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    public  interface OnSubmitBLListener extends OnErrorListener{
        /**
         * didBLSubmit fires on an OK Status. didFailBLSubmit covers a server-side rejection or an
         * unreadable response, and transport failures go through parseError.
         */
        void didBLSubmit(String message);
        void didFailBLSubmit(String error);
    }
}
