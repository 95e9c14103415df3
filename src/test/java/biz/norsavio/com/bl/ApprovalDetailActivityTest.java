/*
 * Tests the approver's side of the app. A field user files applications through the form,
 * approvers sign in and decide on them in the approval list and detail screens, and the outcome is
 * checked through the server's lists. The helpers chain together: tapFirst waits for the list
 * through openApprovals and returns the intent of the detail screen it asked for, openDetail
 * starts that screen and waits for its content, and decide runs the whole sequence for the first
 * waiting application.
 */
package biz.norsavio.com.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import biz.norsavio.com.bl.BLL.ApplicationStatus;
import biz.norsavio.com.bl.Models.BLApplication;

public class ApprovalDetailActivityTest extends AppTest {

    static ListView openApprovals(ApprovalListActivity approvals) {
        ListView list = approvals.findViewById(R.id.listView);
        // The test treats a non-null adapter as the list having loaded.
        waitFor("the approvals", () -> list.getAdapter() != null);
        return list;
    }

    /** Taps the first application of the approver's list; returns what its row starts. */
    static Intent tapFirst(ApprovalListActivity approvals) {
        ListView list = openApprovals(approvals);
        // Building row 0's view and clicking it starts the detail screen for a result, which
        // Robolectric records instead of launching.
        list.getAdapter().getView(0, null, list).performClick();
        return shadowOf(approvals).getNextStartedActivityForResult().intent;
    }

    static ApprovalDetailActivity openDetail(Intent request) {
        ApprovalDetailActivity detail = start(ApprovalDetailActivity.class, request);
        // An empty doctor name means the application has not been filled in yet.
        waitFor("the application", () -> !text(detail, R.id.editext_doctor_name_detail).isEmpty());
        return detail;
    }

    /** The signed-in approver decides on the first application waiting. */
    static void decide(int decision, String remarks, String message) {
        ApprovalDetailActivity detail = openDetail(tapFirst(Robolectric.buildActivity(ApprovalListActivity.class).setup().get()));
        detail.findViewById(decision).performClick();
        type(detail, R.id.edittext_remarks, remarks);
        detail.findViewById(R.id.buttonApprovalSubmit).performClick();
        waitForSnack(detail, message);
    }

    @Test
    public void approvalMovesAnApplicationThroughTheLevelsToApproved() {
        signIn("field1", "field1pass");
        BLApplicationFormActivityTest.fileApplication();

        signIn("approver1", "approver1pass");
        ApprovalListActivity approvals = Robolectric.buildActivity(ApprovalListActivity.class).setup().get();
        ListView list = openApprovals(approvals);
        // Only the one application filed above waits in the first approver's list.
        assertEquals(1, list.getCount());
        assertEquals("Dr. Ayesha Rahman", text(list.getAdapter().getView(0, null, list), R.id.doctorNameTextView));
        Intent request = tapFirst(approvals);
        ApprovalDetailActivity detail = openDetail(request);
        assertEquals("Dhanmondi", text(detail, R.id.editext_territory_detail));
        assertEquals("Dr. Ayesha Rahman", text(detail, R.id.editext_doctor_name_detail));
        assertEquals("1-Jan-2027", text(detail, R.id.txtFromDate_detail));
        assertEquals("Monthly", text(detail, R.id.txt_period_detail));
        assertEquals("5000", text(detail, R.id.edittext_loyalty_amount_detail));
        assertTrue(((CheckBox) detail.findViewById(R.id.checkbox_OT_approval_detail)).isChecked());
        assertEquals(1, ((ListView) detail.findViewById(R.id.productListView_detail_approval)).getAdapter().getCount());

        // Submitting with no decision chosen gets only a prompt; the decision is chosen next.
        detail.findViewById(R.id.buttonApprovalSubmit).performClick();
        waitForSnack(detail, "Please choose approve, reject or decline.");
        detail.findViewById(R.id.approveRadioButton).performClick();
        detail.findViewById(R.id.buttonApprovalSubmit).performClick();
        waitForSnack(detail, "BL Application Approved");
        // The detail screen's result is handed back to the list by hand, since Robolectric does
        // not deliver it; the list then reloads and loses the approved application.
        detail.onBackPressed();
        shadowOf(approvals).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor("the approver's list emptied", () -> list.getCount() == 0);

        signIn("approver2", "approver2pass");
        // Once the first approver approves, the application waits for approver2; after that
        // approval goes through too, approver2's list is empty and the field user sees the
        // application as approved.
        decide(R.id.approveRadioButton, "", "BL Application Approved");
        assertEquals(0, openApprovals(Robolectric.buildActivity(ApprovalListActivity.class).setup().get()).getCount());

        signIn("field1", "field1pass");
        assertEquals(1, applications(approvals, ApplicationStatus.Approved).size());
        assertTrue(applications(approvals, ApplicationStatus.InProgress).isEmpty());
    }

    @Test
    public void rejectAndDeclineEndInTheirStatusWithTheRemarks() {
        signIn("field1", "field1pass");
        BLApplicationFormActivityTest.fileApplication();
        // Two applications are filed, one for each decision, and each decide call takes whichever
        // one is first in the list.
        BLApplicationFormActivityTest.fileApplication();

        signIn("approver1", "approver1pass");
        decide(R.id.rejectRadioButton, "Amount too high", "BL Application Rejected");
        decide(R.id.declineRadioButton, "Please shorten the period", "BL Application Declined");

        signIn("field1", "field1pass");
        // A plain activity is enough to serve as the context for the server helpers.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        List<BLApplication> rejected = applications(any, ApplicationStatus.Reject);
        List<BLApplication> declined = applications(any, ApplicationStatus.Decline);
        assertEquals(1, rejected.size());
        assertEquals(1, declined.size());
        assertEquals("Amount too high", detail(any, rejected.get(0).blCode_PK).Remarks);
        assertEquals("Please shorten the period", detail(any, declined.get(0).blCode_PK).Remarks);
    }
}
