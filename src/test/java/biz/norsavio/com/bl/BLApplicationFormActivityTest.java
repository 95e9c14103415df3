/*
 * Drives the application form the way a field user does: it picks a doctor and products through
 * the search screens, sets dates and amounts, submits, and checks what the server then holds. Each
 * search screen is started by hand from the intent the form asked for, and its result is passed
 * back to the form, both times through a parcel. Further tests cover the submit checks, products
 * already picked, clearing the form, refreshing territories past the cache, and the doctor search
 * with no territory or no connection.
 */
package biz.norsavio.com.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import biz.norsavio.com.bl.BLL.ApplicationStatus;
import biz.norsavio.com.bl.Models.BLApplication;
import biz.norsavio.com.bl.Models.BLApplicationDetail;
import biz.norsavio.com.bl.Models.Territory;
import biz.norsavio.com.bl.fragments.BundleKeys;
import biz.norsavio.com.bl.readwrite.ReadWriteFile;

public class BLApplicationFormActivityTest extends AppTest {

    static BLApplicationFormActivity openForm(Intent intent) {
        BLApplicationFormActivity form = Robolectric.buildActivity(BLApplicationFormActivity.class, intent).setup().get();
        Spinner territories = form.findViewById(R.id.spinner_territory);
        // The test expects two territories; reaching that count marks them as loaded, whether from
        // the cache or from the server.
        waitFor("territories", () -> territories.getCount() == 2);
        return form;
    }

    /** Picks a doctor found by the search text, through the doctor search as the form starts it. */
    static void pickDoctor(BLApplicationFormActivity form, String search) {
        form.findViewById(R.id.selectDoctorButton).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        DoctorSearchListActivity doctorSearch = start(DoctorSearchListActivity.class, request);
        ListView doctors = doctorSearch.findViewById(R.id.listView);
        // Both doctors must be loaded before typing, so the filter runs over the full list; the
        // search text must then leave exactly one.
        waitFor("doctors", () -> doctors.getAdapter() != null && doctors.getCount() == 2);
        type(doctorSearch, R.id.searchEditText, search);
        waitFor("doctor search", () -> doctors.getCount() == 1);
        // Clicking row 0 of the filtered list picks the doctor, after which returnResult waits for
        // the search screen to finish.
        doctors.performItemClick(null, 0, 0);
        returnResult(form, request, doctorSearch);
    }

    /** Picks the product at that place of the product search and gives its quantity. */
    static void pickProduct(BLApplicationFormActivity form, int position, String quantity) {
        form.findViewById(R.id.button_add_product).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        ProductSearchListActivity productSearch = start(ProductSearchListActivity.class, request);
        ListView products = productSearch.findViewById(R.id.listView);
        waitFor("products", () -> products.getAdapter() != null);
        // Clicking a product opens a dialog for its quantity, and its positive button confirms the
        // pick.
        products.performItemClick(null, position, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_quantity)).setText(quantity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(form, request, productSearch);
    }

    private static void returnResult(Activity form, Intent request, Activity search) {
        // Robolectric does not return results on its own, so once the search is finishing, its
        // result code and intent are copied to the form.
        waitFor("a pick", search::isFinishing);
        ShadowActivity result = shadowOf(search);
        shadowOf(form).receiveResult(request, result.getResultCode(), overIpc(result.getResultIntent()));
    }

    static void pickDate(Activity form, int view, int year, int month, int day) {
        form.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, as in java.util.Calendar, so (2027, 0, 1) shows as 1-Jan-2027
        // and (2027, 5, 30) as 30-Jun-2027.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closing marks the date as taken.
        waitFor("the date", () -> !picker.isShowing());
    }

    static void fillAmounts(Activity form) {
        type(form, R.id.edittext_loyalty_amount, "5000");
        type(form, R.id.edittext_nop_per_day, "4");
        type(form, R.id.edittext_sale_by_doctor, "20000");
        type(form, R.id.edittext_sale_by_mpo, "15000");
    }

    static void submit(Activity form) {
        form.findViewById(R.id.button_submit).performClick();
    }

    /** Files an application for Dr. Ayesha Rahman with one product, through the form. */
    static void fileApplication() {
        BLApplicationFormActivity form = openForm(new Intent());
        pickDoctor(form, "ayesha");
        pickProduct(form, 0, "10");
        // Typing the dates skips the date picker; the form takes text in the same shape as
        // 1-Jan-2027.
        type(form, R.id.txtFromDate, "1-Jan-2027");
        type(form, R.id.txtToDate, "31-Mar-2027");
        fillAmounts(form);
        submit(form);
        // This snackbar is the sign that the server took the application.
        waitForSnack(form, "BL Application Submitted");
    }

    @Test
    public void submitsANewApplicationThatTheServerHoldsInProgress() {
        signIn("field1", "field1pass");
        BLApplicationFormActivity form = openForm(new Intent());

        pickDoctor(form, "ayesha");
        // These four fields come from the picked doctor's record.
        assertEquals("Dr. Ayesha Rahman", text(form, R.id.doctorNameTextView));
        assertEquals("Green Life Chamber", text(form, R.id.edittext_chamber));
        assertEquals("Cardiology", text(form, R.id.editext_speciality));
        assertEquals("Road 7, Dhanmondi", text(form, R.id.edittext_chamber_address));

        pickProduct(form, 0, "10");
        pickProduct(form, 1, "5");
        ListView commitments = form.findViewById(R.id.productListView);
        assertEquals(2, commitments.getAdapter().getCount());
        // The rows keep the order of picking, so the first row holds the quantity 10 given above.
        assertEquals("10", text(commitments.getAdapter().getView(0, null, commitments), R.id.txtQuantity));

        pickDate(form, R.id.txtFromDate, 2027, 0, 1);
        // The to date is set through its button rather than by tapping its text field.
        pickDate(form, R.id.btnChangeToDate, 2027, 5, 30);
        assertEquals("1-Jan-2027", text(form, R.id.txtFromDate));
        assertEquals("30-Jun-2027", text(form, R.id.txtToDate));
        fillAmounts(form);
        ((Spinner) form.findViewById(R.id.spinner_period)).setSelection(2);
        // Ticking BT leaves OT unticked, as the assert checks, so the two are exclusive here.
        form.findViewById(R.id.checkbox_BT).performClick();
        assertFalse(((CheckBox) form.findViewById(R.id.checkbox_OT)).isChecked());
        submit(form);

        waitForSnack(form, "BL Application Submitted");
        List<BLApplication> inProgress = applications(form, ApplicationStatus.InProgress);
        assertEquals(1, inProgress.size());
        // The detail read back from the server confirms each field as sent; the frequency and
        // purpose codes are the values the server stores for the period chosen and the BT tick.
        BLApplicationDetail saved = detail(form, inProgress.get(0).blCode_PK);
        assertEquals("DR1", saved.DoctorCode);
        assertEquals("T01", saved.TerritoryCode);
        assertEquals("1-Jan-2027", saved.BLPeriodFrom);
        assertEquals("30-Jun-2027", saved.BLPeriodTo);
        assertEquals(5000, saved.BLAmount);
        assertEquals(5, saved.BLAmountFeq);
        assertEquals(1055, saved.BLPuposeCode);
        assertEquals(2, saved.BLCommitment.size());
        assertEquals("PC01", saved.BLCommitment.get(0).productCode);
        assertEquals(10, saved.BLCommitment.get(0).quantity);
        assertEquals(5, saved.BLCommitment.get(1).quantity);
    }

    @Test
    public void submitTellsTheFirstEmptyFieldOrDatesOutOfOrderAndSendsNothing() {
        signIn("field1", "field1pass");
        BLApplicationFormActivity form = openForm(new Intent());

        // Each submit reports only the first problem it finds, in the order doctor, from date,
        // date order, expected sales from the MPO; fixing one problem reveals the next.
        submit(form);
        waitForSnack(form, "Please select doctor");
        pickDoctor(form, "hasan");
        submit(form);
        waitForSnack(form, "Please select from date");
        // 10-Feb after 1-Feb is out of order; the other fields are filled so that only the date
        // check can fail.
        type(form, R.id.txtFromDate, "10-Feb-2027");
        type(form, R.id.txtToDate, "1-Feb-2027");
        fillAmounts(form);
        pickProduct(form, 0, "3");
        submit(form);
        waitForSnack(form, "From date is greater than to date");
        // Equal from and to dates pass the date check.
        type(form, R.id.txtToDate, "10-Feb-2027");
        type(form, R.id.edittext_sale_by_mpo, "");
        submit(form);
        waitForSnack(form, "Please give ExpectedSalesFromMPO");

        // None of the refused submits reached the server.
        assertTrue(applications(form, ApplicationStatus.InProgress).isEmpty());
    }

    @Test
    public void aPickedProductCannotBePickedAgain() {
        signIn("field1", "field1pass");
        BLApplicationFormActivity form = openForm(new Intent());
        // The product at place 2 is picked first so the second search can show it disabled.
        pickProduct(form, 2, "1");

        form.findViewById(R.id.button_add_product).performClick();
        ProductSearchListActivity productSearch = start(ProductSearchListActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent);
        ListView products = productSearch.findViewById(R.id.listView);
        waitFor("products", () -> products.getAdapter() != null);
        // A picked product's row is disabled in later searches, while an unpicked one stays
        // enabled.
        assertFalse(products.getAdapter().isEnabled(2));
        assertTrue(products.getAdapter().isEnabled(0));
    }

    @Test
    public void clearEmptiesTheForm() {
        signIn("field1", "field1pass");
        BLApplicationFormActivity form = openForm(new Intent());
        pickDoctor(form, "ayesha");
        pickProduct(form, 0, "10");
        fillAmounts(form);

        // Clearing also empties the product list and shows the empty-list message, and a submit
        // after it fails at the first check again.
        shadowOf(form).clickMenuItem(R.id.action_clear);
        assertEquals("", text(form, R.id.doctorNameTextView));
        assertEquals("", text(form, R.id.edittext_loyalty_amount));
        assertEquals(0, ((ListView) form.findViewById(R.id.productListView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, form.findViewById(R.id.txtProductMessage).getVisibility());
        submit(form);
        waitForSnack(form, "Please select doctor");
    }

    @Test
    public void refreshAsksTheServerForTheTerritoriesNotTheCache() {
        signIn("field1", "field1pass");
        // Writes an empty cached list under the name the form reads for this user; the empty
        // spinner then shows that the form read the cache, not the server.
        new ReadWriteFile(RuntimeEnvironment.getApplication(), "field1_territoryList_U100").overwriteToFile("[]");
        BLApplicationFormActivity form = Robolectric.buildActivity(BLApplicationFormActivity.class).setup().get();
        Spinner territories = form.findViewById(R.id.spinner_territory);
        assertEquals(0, territories.getCount());

        // Refresh bypasses the cache and loads the two territories from the server.
        shadowOf(form).clickMenuItem(R.id.action_refresh_territory);
        waitFor("territories from the server", () -> territories.getCount() == 2);
    }

    @Test
    public void theDoctorSearchWithNoTerritoryOrNoConnectionSaysSoAndLoadsNothing() {
        signIn("field1", "field1pass");
        // With no territory in the intent, the search warns and never sets an adapter.
        DoctorSearchListActivity doctorSearch = start(DoctorSearchListActivity.class, new Intent());

        waitForSnack(doctorSearch, "Please select territory");
        assertNull(((ListView) doctorSearch.findViewById(R.id.listView)).getAdapter());

        // No active network makes the app see itself as offline; the territory is given this time,
        // so only the connection check can fail.
        shadowOf((ConnectivityManager) doctorSearch.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Territory territory = new Territory();
        territory.TerritoryCode = "T01";
        doctorSearch = start(DoctorSearchListActivity.class, new Intent().putExtra(BundleKeys.Territory.name(), territory));
        waitForSnack(doctorSearch, "Please check your Internet connection.");
        // No dialog is left showing after the connection check fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ListView) doctorSearch.findViewById(R.id.listView)).getAdapter());
    }
}
