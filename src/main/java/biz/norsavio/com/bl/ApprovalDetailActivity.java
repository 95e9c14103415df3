/*
 * Shows one application's details to an approver and sends the approver's decision. onCreate reads
 * the item passed in the "Approval" intent extra and the signed-in user from shared preferences.
 * It then asks BLManager to load the detail, with this activity as the listener, and
 * didBLDetailLoad copies the returned fields into the form. The approver picks one of three radio
 * buttons and submits, which builds an ApprovalSubmitModel and hands it to ApprovalManager.
 * didApprovalSubmit then shows the reply and makes the decision controls unclickable. Errors from
 * either path arrive in didError, which sends the user back to login when authentication failed.
 */
package biz.norsavio.com.bl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import biz.norsavio.com.bl.Adapter.ProductListAdapter;
import biz.norsavio.com.bl.BLL.ApplicationStatus;
import biz.norsavio.com.bl.BLL.ApprovalManager;
import biz.norsavio.com.bl.BLL.BLManager;
import biz.norsavio.com.bl.BLL.Manager;
import biz.norsavio.com.bl.Models.ApprovalSubmitModel;
import biz.norsavio.com.bl.Models.BLApplicationDetail;
import biz.norsavio.com.bl.Models.BLApprovalApplication;
import biz.norsavio.com.bl.Models.User;
import biz.norsavio.com.bl.utlis.SnackMessage;

/**
 * Implements both listener interfaces so each manager can call back into this activity with
 * results or errors.
 */
public class ApprovalDetailActivity extends AppCompatActivity implements BLManager.BLDetailListener, ApprovalManager.ApprovalSubmitListener {

    private EditText territoryEditText, doctorNameEditText, specialityEditText, contactnoEditText, chamberAddressEditText, chamberEditText;
    private EditText fromDateEditText, toDateEditText, periodEditText, loyaltyAmountEditText, nopPerDayEditText;
    private EditText saleByDoctorEditText, saleByMpoEditText, remarksEditText;
    private CheckBox bTCheckBox, oTCheckBox;
    /**
     * Comes from the intent extra and supplies BLCode_PK, ApproverLevel and MaxLevel to both the
     * detail load and the submit.
     */
    private BLApprovalApplication blApprovalApplication;
    private String blCode;

    private LinearLayout doctorInfoLayout, loyaltyInfoLayout, commitmentLayout,
            salesCommitmentLayout;
    private ImageView arrowDoctorInfo, arrowLoyaltyInfo, arrowCommitment, arrowSalesCommitment;
    private TextView productMessageTextView;
    private ProductListAdapter listAdapter;
    private ListView listProductDetail;
    private Button submitApproval;
    private Manager manager;
    /**
     * Read once in onCreate; its user ID and company code are used for loading and submitting.
     */
    private User user;
    private RadioButton approveRadioButton, rejectRadioButton, declineRadioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_detail);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // If the extra is absent, reading BLCode_PK below throws. The catch only logs it, so
            // no views are bound and no detail is loaded.
            blApprovalApplication = (BLApprovalApplication) getIntent().getSerializableExtra("Approval");
            manager = new Manager(this);
            user = manager.getSharedPrefs();

            blCode = blApprovalApplication.BLCode_PK;

            approveRadioButton = findViewById(R.id.approveRadioButton);
            rejectRadioButton = findViewById(R.id.rejectRadioButton);
            declineRadioButton = findViewById(R.id.declineRadioButton);

            doctorInfoLayout = findViewById(R.id.layout_doctor_info_detail);
            loyaltyInfoLayout = findViewById(R.id.layout_loyalty_info_detail);
            commitmentLayout = findViewById(R.id.layout_commitment_detail);
            salesCommitmentLayout = findViewById(R.id.layout_sales_commitment_detail);
            arrowDoctorInfo = findViewById(R.id.img_arrow_doctor_info_detail);
            arrowLoyaltyInfo = findViewById(R.id.img_arrow_loyalty_info_detail);
            arrowCommitment = findViewById(R.id.img_arrow_commitment_detail);
            arrowSalesCommitment = findViewById(R.id.img_arrow_sales_commitment_detail);
            oTCheckBox = findViewById(R.id.checkbox_OT_approval_detail);
            bTCheckBox = findViewById(R.id.checkbox_BT__approval_detail);

            territoryEditText = findViewById(R.id.editext_territory_detail);
            doctorNameEditText = findViewById(R.id.editext_doctor_name_detail);
            specialityEditText = findViewById(R.id.editext_speciality_detail);
            contactnoEditText = findViewById(R.id.edittext_contactno_detail);
            chamberAddressEditText = findViewById(R.id.edittext_chamber_address_detail);
            chamberEditText = findViewById(R.id.edittext_chamber_detail);
            toDateEditText = findViewById(R.id.txtToDate_detail);
            fromDateEditText = findViewById(R.id.txtFromDate_detail);
            periodEditText = findViewById(R.id.txt_period_detail);
            loyaltyAmountEditText = findViewById(R.id.edittext_loyalty_amount_detail);
            nopPerDayEditText = findViewById(R.id.edittext_nop_per_day_detail);
            saleByDoctorEditText = findViewById(R.id.edittext_sale_by_doctor_detail);
            saleByMpoEditText = findViewById(R.id.edittext_sale_by_mpo_detail);
            remarksEditText = findViewById(R.id.edittext_remarks);
            listProductDetail = findViewById(R.id.productListView_detail_approval);
            productMessageTextView = findViewById(R.id.txtProductMessagedetailApproval);
            submitApproval = findViewById(R.id.buttonApprovalSubmit);

            // Controls start clickable; didApprovalSubmit turns all four off after a reply so they
            // stop responding.
            approveRadioButton.setClickable(true);
            rejectRadioButton.setClickable(true);
            declineRadioButton.setClickable(true);
            submitApproval.setClickable(true);


            BLManager blManager = new BLManager(this);
            // Passing this as the listener means the form is filled later in didBLDetailLoad, not
            // here.
            blManager.loadBLDetail(this, blCode, user.getCompanyCode());

        } catch (Exception e) {
            // Any setup failure is only printed, and the activity stays open with whatever was
            // bound so far.
            e.printStackTrace();
        }
    }

    /**
     * Each of the three handlers checks its own button and clears the other two, so after any of
     * these clicks exactly one decision is selected.
     */
    public void onApproveRadioButtonClicked(View v) {
        approveRadioButton.setChecked(true);
        declineRadioButton.setChecked(false);
        rejectRadioButton.setChecked(false);
    }
    public void onDeclineRadioButtonClicked(View v) {
        approveRadioButton.setChecked(false);
        declineRadioButton.setChecked(true);
        rejectRadioButton.setChecked(false);
    }
    public void onRejectRadioButtonClicked(View v) {
        approveRadioButton.setChecked(false);
        declineRadioButton.setChecked(false);
        rejectRadioButton.setChecked(true);
    }

    /**
     * The action bar's up arrow is treated the same as the back key; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Toggles the section: GONE becomes VISIBLE with a down arrow, and any other state (VISIBLE or
     * INVISIBLE) becomes GONE with a right arrow.
     */
    public void onButtonClickDoctorInfoDetail(View view) {
        if (doctorInfoLayout.getVisibility() == View.GONE) {
            doctorInfoLayout.setVisibility(View.VISIBLE);
            arrowDoctorInfo.setImageResource(R.drawable.arrow_down);
        } else {
            doctorInfoLayout.setVisibility(View.GONE);
            arrowDoctorInfo.setImageResource(R.drawable.arrow_right_fill);
        }
    }

    /**
     * Same toggle as the doctor section, for the loyalty block.
     */
    public void onButtonClickLoyaltyInfoDetail(View view) {
        if (loyaltyInfoLayout.getVisibility() == View.GONE) {
            loyaltyInfoLayout.setVisibility(View.VISIBLE);
            arrowLoyaltyInfo.setImageResource(R.drawable.arrow_down);
        } else {
            loyaltyInfoLayout.setVisibility(View.GONE);
            arrowLoyaltyInfo.setImageResource(R.drawable.arrow_right_fill);
        }
    }

    /**
     * Same toggle, for the commitment block.
     */
    public void onButtonClickCommitmentDetail(View view) {
        if (commitmentLayout.getVisibility() == View.GONE) {
            commitmentLayout.setVisibility(View.VISIBLE);
            arrowCommitment.setImageResource(R.drawable.arrow_down);
        } else {
            commitmentLayout.setVisibility(View.GONE);
            arrowCommitment.setImageResource(R.drawable.arrow_right_fill);
        }
    }

    /**
     * Same toggle, for the sales commitment block.
     */
    public void onButtonClickSalesCommitmentDetail(View view) {
        if (salesCommitmentLayout.getVisibility() == View.GONE) {
            salesCommitmentLayout.setVisibility(View.VISIBLE);
            arrowSalesCommitment.setImageResource(R.drawable.arrow_down);
        } else {
            salesCommitmentLayout.setVisibility(View.GONE);
            arrowSalesCommitment.setImageResource(R.drawable.arrow_right_fill);
        }
    }

    @Override
    public void didBLDetailLoad(BLApplicationDetail blApplicationDetail) {

        try {

            territoryEditText.setText(blApplicationDetail.Territory_name);
            doctorNameEditText.setText(blApplicationDetail.DoctorName);

            specialityEditText.setText(blApplicationDetail.SpecialityName);
            contactnoEditText.setText("");
            chamberAddressEditText.setText(blApplicationDetail.chamber_nme);
            chamberEditText.setText("");
            toDateEditText.setText(blApplicationDetail.BLPeriodTo);
            fromDateEditText.setText(blApplicationDetail.BLPeriodFrom);

            // Maps the frequency code to a label: 0 gives Monthly, 4 Daily, 5 Weekly and 6
            // Fortnightly. For example, BLAmountFeq 5 leaves "Weekly" in the period field. Any
            // other code leaves the field as it was.
            if (blApplicationDetail.BLAmountFeq == 0) {
                periodEditText.setText("Monthly");
            }
            if (blApplicationDetail.BLAmountFeq == 4) {
                periodEditText.setText("Daily");
            }
            if (blApplicationDetail.BLAmountFeq == 5) {
                periodEditText.setText("Weekly");
            }
            if (blApplicationDetail.BLAmountFeq == 6) {
                periodEditText.setText("Fortnightly");
            }
            loyaltyAmountEditText.setText(String.valueOf(blApplicationDetail.BLAmount));
            nopPerDayEditText.setText(String.valueOf(blApplicationDetail.NoOfPrescription));
            saleByDoctorEditText.setText(String.valueOf(blApplicationDetail.ExpectedSalesFormDoctor));
            saleByMpoEditText.setText(String.valueOf(blApplicationDetail.ExpectedSalesFromMPO));

            // Purpose code 738 checks OT and clears BT, 1055 does the reverse, and any other code
            // leaves both boxes unchanged.
            if (blApplicationDetail.BLPuposeCode == 738) {
                oTCheckBox.setChecked(true);
                bTCheckBox.setChecked(false);
            }
            if (blApplicationDetail.BLPuposeCode == 1055) {
                bTCheckBox.setChecked(true);
                oTCheckBox.setChecked(false);
            }


            // A null BLCommitment throws here and lands in the catch below. An empty list hides
            // the list view and shows the message view instead.
            if (blApplicationDetail.BLCommitment.size() != 0) {
                listAdapter = new ProductListAdapter(this, blApplicationDetail.BLCommitment);
                listProductDetail.setAdapter(listAdapter);

                BLApplicationFormActivity.justifyListViewHeightBasedOnChildren(listProductDetail);

                listProductDetail.setVisibility(View.VISIBLE);
                productMessageTextView.setVisibility(View.GONE);

            } else {
                listProductDetail.setVisibility(View.GONE);
                productMessageTextView.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            // Fields set before a failure keep their new values; the rest keep their old ones.
            e.printStackTrace();
        }

    }

    @Override
    @SuppressLint("WrongConstant")
    public void didError(String message) {

        SnackMessage.show(this, message, false);

        // Only this exact message sends the user to login. NEW_TASK with CLEAR_TASK clears the
        // current task, so back does not return to this screen.
        if (message.equals("User authentication failed.")) {
            Intent i = new Intent(ApprovalDetailActivity.this, LoginActivity.class);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    /**
     * Builds the submit model from the intent item, the user and the selected radio button.
     */
    public void clickApprovalSubmit(View view) {
        ApprovalSubmitModel approvalSubmitModel = new ApprovalSubmitModel();
        approvalSubmitModel.UserCode = user.getUserID();
        approvalSubmitModel.BLCode_PK = blApprovalApplication.BLCode_PK;
        approvalSubmitModel.ApproverLevel = blApprovalApplication.ApproverLevel;

        // The three checks run in order, so if several were checked the last one wins. If none is
        // checked, ApplicationStatus keeps the model's initial value.
        if(approveRadioButton.isChecked()){
            approvalSubmitModel.ApplicationStatus = ApplicationStatus.Approved.getStatusCode();
        }
        if(rejectRadioButton.isChecked()){
            approvalSubmitModel.ApplicationStatus = ApplicationStatus.Reject.getStatusCode();
        }
        if(declineRadioButton.isChecked()){
            approvalSubmitModel.ApplicationStatus = ApplicationStatus.Decline.getStatusCode();
        }

        approvalSubmitModel.MaxLevel = blApprovalApplication.MaxLevel;
        // Integer.parseInt throws NumberFormatException when the company code is not a plain
        // integer string, and nothing here catches it.
        approvalSubmitModel.CompanyCode = Integer.parseInt(user.getCompanyCode());
        approvalSubmitModel.Remarks = remarksEditText.getText().toString();


        ApprovalManager approvalManager = new ApprovalManager(this);
        // The reply comes back through didApprovalSubmit, or through didError on this activity.
        approvalManager.ApproveBL(this, approvalSubmitModel);
    }

    @Override
    public void didApprovalSubmit(String message) {
        SnackMessage.show(this, message, true);
        approveRadioButton.setClickable(false);
        rejectRadioButton.setClickable(false);
        declineRadioButton.setClickable(false);
        submitApproval.setClickable(false);
    }

}
