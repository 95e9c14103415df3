/*
 * Supplies the product list, read from an on-device cache file when that file exists and otherwise
 * fetched from the server and then cached. loadProductList chooses the source, and both paths end
 * in parseProductListFromJsonArray, which builds Product objects, hides the dialog and calls
 * didProductLoad. The dialog is shown only on the network path. Once the file exists,
 * loadProductList keeps reading it; only a direct call to loadProductListFromInternet overwrites
 * it with fresh data.
 */
package biz.norsavio.com.bl.BLL;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;

import biz.norsavio.com.bl.AppConfigs;
import biz.norsavio.com.bl.Models.Product;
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

public class ProductManager extends Manager {

    /**
     * A fixed name with no user name or other key in it, unlike the doctor and territory cache
     * names, so one cached list serves whoever is signed in.
     */
    private final String productListFileName = "productListFileName";

    ProgressDialog pDialog;

    public ProductManager(Context context) {
        super(context);
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    @NonNull
    private ReadWriteFile getProductListFile() {
        return new ReadWriteFile(mContext, productListFileName);
    }

    public void loadProductList(final OnProductListener listener) {
        ReadWriteFile readWriteFile = getProductListFile();
        // On a cache hit, a parse failure of the stored text is reported through didError; there
        // is no fallback to the network.
        if (readWriteFile.isExist()) {

            try {
                String productList = readWriteFile.readFromFile();
                parseProductListFromJsonArray(listener, productList);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.didError("Json parse error.");
            } catch (Exception e) {
                // Any non-JSON exception from reading or parsing becomes the generic Unknown error
                // message.
                listener.didError("Unknown error.");
            }

        } else {
            loadProductListFromInternet(listener);
        }
    }

    public void loadProductListFromInternet(final OnProductListener listener) {
        if (AppConfigs.IsInternetConnected(mContext, listener)) {

            StringBuilder url = new StringBuilder(AppConfigs.BL_SERVER_URL);
            url.append("/product/GetProduct");

            // The dialog is shown only after the connectivity check passes, so an offline call
            // leaves no dialog to hide.
            showpDialog();

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A non-JSON body, or a missing Status, Result or Message key,
                                // throws JSONException and lands in the catch below.
                                if (jsonObject.getString("Status").equals("OK")) {
                                    JSONArray productListResult = jsonObject.getJSONArray("Result");

                                    // Parsing runs before the cache write. If any item is missing
                                    // a field, the exception skips the write and the old file
                                    // stays. On success the listener already has the list when the
                                    // file is overwritten.
                                    parseProductListFromJsonArray(listener, productListResult.toString());

                                    ReadWriteFile writeFile = getProductListFile();
                                    writeFile.overwriteToFile(productListResult.toString());
                                } else {
                                    hidepDialog();
                                    listener.didFailProductLoad(jsonObject.getString("Message"));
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

            // Same timeout and retry policy as the other managers, taken from AppConfigs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfigs.REQUEST_TIME_OUT, AppConfigs.MaxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Fails with JSONException at the first item missing ID, ProductCode_PK, Name, TP or
     * ConvertionRatio, so one bad entry fails the whole list. getDouble also accepts numeric
     * strings, so "12.5" and 12.5 both give 12.5. An empty array yields an empty list, which is
     * still delivered through didProductLoad.
     */
    private void parseProductListFromJsonArray(OnProductListener listener, String productListJson) throws JSONException {
        JSONArray productListResult = new JSONArray(productListJson);

        List<Product> productList = new ArrayList<Product>();
        for (int i = 0; i < productListResult.length(); i++) {
            // An element that is not a JSON object throws ClassCastException rather than
            // JSONException; on the cache path that becomes Unknown error.
            JSONObject productJson = (JSONObject) productListResult.get(i);

            Product p = new Product();

            p.productId = productJson.getString("ID");
            p.productCode = productJson.getString("ProductCode_PK");
            p.productName = productJson.getString("Name");
            p.tP = productJson.getDouble("TP");
            p.convertionRatio = productJson.getDouble("ConvertionRatio");

            productList.add(p);
        }
        // On the cache path the dialog was never shown, so this guarded hide does nothing there.
        hidepDialog();
        listener.didProductLoad(productList);
    }

    /**
     * The guard keeps a second show from stacking.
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
     * didFailProductLoad receives the server's Message when Status is not OK.
     */
    public interface OnProductListener extends OnErrorListener {
        public void didProductLoad(List<Product> productList);

        public void didFailProductLoad(String message);
    }
}
