/*
 * Tests the screen that lists a user's applications by status. The list shows the cached copy
 * until it is refreshed from the server, and a declined application reopens in the form, where
 * sending it again updates the same application. openList picks the status in the spinner and
 * waits for an adapter holding the expected count.
 */
package biz.norsavio.com.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;

import biz.norsavio.com.bl.BLL.ApplicationStatus;
import biz.norsavio.com.bl.Models.BLApplication;
import biz.norsavio.com.bl.Models.BLApplicationDetail;

public class BLListActivityTest extends AppTest {

    private static ListView openList(BLListActivity screen, ApplicationStatus status, int count) {
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(status.ordinal());
        ListView list = screen.findViewById(R.id.listView);
        waitFor(count + " " + status + " applications", () -> list.getAdapter() != null && list.getCount() == count);
        return list;
    }

    @Test
    public void listsTheUsersApplicationsFromTheCacheUntilRefreshed() {
        signIn("field1", "field1pass");
        // Opening the list once before filing leaves an empty cached list, which the next screen
        // shows in place of the new application.
        openList(Robolectric.buildActivity(BLListActivity.class).setup().get(), ApplicationStatus.InProgress, 0);
        BLApplicationFormActivityTest.fileApplication();

        BLListActivity screen = Robolectric.buildActivity(BLListActivity.class).setup().get();
        ListView list = openList(screen, ApplicationStatus.InProgress, 0);
        // Refresh asks the server, which now holds the application filed above.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        waitFor("the list from the server", () -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, R.id.applicationIdTextView).startsWith("BL-"));
        assertEquals("Dr. Ayesha Rahman", text(row, R.id.doctorNameTextView));
        assertEquals("OT", text(row, R.id.loyalityTypeTextView));
        assertTrue(!text(row, R.id.blDateTextView).isEmpty());
        // Volley starts four NetworkDispatcher threads per request queue by default, so exactly
        // four live threads means the screens shared one queue.
        assertEquals("network threads of the one request queue", 4, Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher).count());
    }

    @Test
    public void aDeclinedApplicationReopensInTheFormAndIsSentAgainAsAnUpdate() {
        signIn("field1", "field1pass");
        BLApplicationFormActivityTest.fileApplication();
        signIn("approver1", "approver1pass");
        ApprovalDetailActivityTest.decide(R.id.declineRadioButton, "Add a product", "BL Application Declined");

        signIn("field1", "field1pass");
        BLListActivity screen = Robolectric.buildActivity(BLListActivity.class).setup().get();
        ListView list = openList(screen, ApplicationStatus.Decline, 1);
        // Kept to compare its number and commitments with the update sent later.
        BLApplication declined = (BLApplication) list.getAdapter().getItem(0);
        BLApplicationDetail before = detail(screen, declined.blCode_PK);
        list.performItemClick(null, 0, 0);
        // Clicking the row starts the form without asking for a result, so the started intent is
        // read through peekNextStartedActivity.
        waitFor("the form", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent reopen = shadowOf(screen).getNextStartedActivity();
        assertEquals(BLApplicationFormActivity.class.getName(), reopen.getComponent().getClassName());

        // The reopen intent goes through a parcel, so the form sees the application as it would
        // across processes.
        BLApplicationFormActivity form = BLApplicationFormActivityTest.openForm(overIpc(reopen));
        assertEquals("Dr. Ayesha Rahman", text(form, R.id.doctorNameTextView));
        assertEquals("1-Jan-2027", text(form, R.id.txtFromDate));
        assertEquals("31-Mar-2027", text(form, R.id.txtToDate));
        assertEquals("5000", text(form, R.id.edittext_loyalty_amount));
        assertEquals("Monthly", ((Spinner) form.findViewById(R.id.spinner_period)).getSelectedItem());
        assertTrue(((CheckBox) form.findViewById(R.id.checkbox_OT)).isChecked());
        ListView commitments = form.findViewById(R.id.productListView);
        assertEquals(1, commitments.getAdapter().getCount());

        // A second product and a lower amount change the application before it is sent again.
        BLApplicationFormActivityTest.pickProduct(form, 1, "7");
        type(form, R.id.edittext_loyalty_amount, "4000");
        BLApplicationFormActivityTest.submit(form);
        waitForSnack(form, "BL Application Submitted");

        // Sending again moves the application from Decline to InProgress under the same number.
        assertTrue(applications(form, ApplicationStatus.Decline).isEmpty());
        List<BLApplication> inProgress = applications(form, ApplicationStatus.InProgress);
        assertEquals(1, inProgress.size());
        assertEquals(declined.blNo, inProgress.get(0).blNo);
        BLApplicationDetail after = detail(form, declined.blCode_PK);
        assertEquals(4000, after.BLAmount);
        assertEquals(2, after.BLCommitment.size());
        // The first commitment keeps its key, so the update changes the existing commitment rather
        // than adding a new one.
        assertEquals(before.BLCommitment.get(0).CommitmentCode_PK, after.BLCommitment.get(0).CommitmentCode_PK);
        assertEquals("Gastrin 20mg", after.BLCommitment.get(1).productName);
    }
}
