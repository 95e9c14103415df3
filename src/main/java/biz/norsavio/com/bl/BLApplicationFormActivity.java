/*
 * Collects and submits an application for a doctor: a territory, a doctor chosen on a search
 * screen, a from/to date range, an amount with a frequency, a purpose checkbox, expected sales, a
 * prescription count and a list of committed products. onCreate binds the views and starts the
 * territory load, whose result arrives in didTerritoryLoad. It also builds the fixed frequency
 * list and wires four date pickers. When the launching intent carries a "declinedetail" object, it
 * prefills the form from it. Doctor and product choices come back through onActivityResult and are
 * stored in mSelectedDoctor and commitmentProductList, which clickSubmit reads. clickSubmit checks
 * the fields in a fixed order, stops at the first gap with a snack message, and passes the request
 * to BLManager, whose outcome returns through didBLSubmit, didFailBLSubmit or didError.
 */
package biz.norsavio.com.bl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import biz.norsavio.com.bl.Adapter.ProductListAdapter;
import biz.norsavio.com.bl.BLL.BLManager;
import biz.norsavio.com.bl.BLL.Manager;
import biz.norsavio.com.bl.BLL.TerritoryManager;
import biz.norsavio.com.bl.Models.BLApplicationDetail;
import biz.norsavio.com.bl.Models.BLRequestModel;
import biz.norsavio.com.bl.Models.DateManager;
import biz.norsavio.com.bl.Models.Doctor;
import biz.norsavio.com.bl.Models.Period;
import biz.norsavio.com.bl.Models.Product;
import biz.norsavio.com.bl.Models.Territory;
import biz.norsavio.com.bl.Models.User;
import biz.norsavio.com.bl.fragments.BundleKeys;
import biz.norsavio.com.bl.utlis.SnackMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements the listeners for the territory load, the submit call and both search screens, so
 * every one of those callbacks updates this one activity's fields.
 */
public class BLApplicationFormActivity extends AppCompatActivity
        implements TerritoryManager.OnFetchTerritoryListener,
        BLManager.OnSubmitBLListener,
        ProductSearchListActivity.OnProductSelectedListener,
        DoctorSearchListActivity.OnSelectedDoctorListener{

    // request codes for the search activities
    private static final int ACT_SEARCH_DOCTOR = 1;
    /**
     * onActivityResult picks the handler by request code alone, so this value must differ from
     * ACT_SEARCH_DOCTOR.
     */
    private static final int ACT_SEARCH_PRODUCT = 2;

    /**
     * Shows commitmentProductList; its height is set by justifyListViewHeightBasedOnChildren after
     * each change rather than by the layout.
     */
    private ListView productListView;
    /**
     * Built once in onCreate around commitmentProductList; after that, the list is only changed in
     * place and followed by notifyDataSetChanged.
     */
    private ProductListAdapter productListAdapter;
    /**
     * Shown instead of productListView whenever no product is committed; every code path that
     * shows one of the two hides the other.
     */
    private TextView productListMessage;
    private ImageButton btnChangeFromDate, btnChangeToDate;
    /**
     * Created in onCreate and reused by refreshList, so both loads report back to the same
     * callbacks.
     */
    private TerritoryManager tManager;
    /**
     * fromDate and toDate hold text as day, DateManager.getMonth(month + 1) and year joined by
     * hyphens; clickSubmit parses that text with the pattern dd-MMM-yyyy to check the order of the
     * dates.
     */
    private EditText specialityEditText, contactnoEditText, chamberAddressEditText,
            chamberNameEditText,doctorNameEditText,fromDate, toDate,
            loyaltyAmountEditText,nopPerDayEditText,saleByDoctorEditText,saleByMpoEditText;
    /**
     * periodSpinner positions 0 to 3 line up with the Period list built in onCreate and with the
     * mapping in blApplicationDetailSet.
     */
    private Spinner territorySpinner, periodSpinner;
    /**
     * Used as a pair: after any click at most one is checked, and clicking a box never leaves that
     * box unchecked.
     */
    private CheckBox oTCheckBox, bTCheckBox;
    /**
     * Frequency value (0, 4, 5 or 6) of the selected period, written by the period spinner's
     * listener; it stays 0 until a selection event arrives.
     */
    private int bLAmountFeqValue;
    /**
     * Collapsible form sections; the onButtonClick handlers keep at most one of them open.
     */
    private LinearLayout doctorInfoLayout, loyaltyInfoLayout, commitmentLayout, salesCommitmentLayout;
    /**
     * Arrow icons that match the sections: arrow_down when open, arrow_right_fill when closed.
     */
    private ImageView arrowDoctorInfo, arrowCommitment, arrowLoyaltyInfo, arrowSalesCommitment;

    // date values
    private int day;
    /**
     * day, month and year are shared by all four date pickers: opening a picker resets them to
     * today, and picking a date overwrites them before the text is built. month is 0-based, as
     * Calendar and DatePicker give it.
     */
    private int month;
    private int year;
    /**
     * The object passed in under "declinedetail", or null when there is none; clickSubmit takes
     * BlNo and BlCode from it.
     */
    private BLApplicationDetail blApplicationDetail;
    /**
     * A null value means no doctor is chosen. It is set by didSelectDoctor or the prefill and
     * cleared by clearTextAll; clickSubmit refuses to submit while it is null.
     */
    private Doctor mSelectedDoctor;

    /**
     * Replaced in onCreate by the user read from shared preferences; its ID drives the territory
     * loads and the submit.
     */
    User user = new User();

    /**
     * The committed products. They are added by didSelectProduct or the prefill, emptied by
     * clearTextAll, sent to the product search and submitted with the request.
     */
    private ArrayList<Product> commitmentProductList = new ArrayList<Product>();

    /**
     * Sets the list's height to the sum of all row heights plus the dividers between them, so
     * every row fits. For example, 3 rows of 60px with a 2px divider give 180 + 2 * 2 = 184px.
     */
    public static void justifyListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter adapter = listView.getAdapter();
        // onCreate calls this before the adapter is set, so that first call has nothing to measure
        // and returns here.
        if (adapter == null)
        {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Passing a null convertView builds a fresh row for each position. measure(0, 0)
            // passes UNSPECIFIED for both dimensions, so each row reports its natural height.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = listView.getLayoutParams();
        // The row count minus one equals the number of dividers between rows.
        par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(par);
        listView.requestLayout();
    }

    /**
     * Only RESULT_OK is handled, so a cancelled search leaves the form unchanged. Results are
     * routed into the same callbacks the search listener interfaces declare.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // With RESULT_OK, the returned intent is expected to carry extras under the BundleKeys
            // names that the search screens use.
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case ACT_SEARCH_DOCTOR:
                    Doctor doctor = (Doctor) bundle.getSerializable(BundleKeys.Doctor.name());
                    didSelectDoctor(doctor);
                    break;
                case ACT_SEARCH_PRODUCT:
                    Product product = (Product) bundle.getSerializable(BundleKeys.Product.name());
                    didSelectProduct(product);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Prefills the form from a received detail. It first builds a Doctor with display fields only
     * and shows it through setDoctorInfo. It then adds the codes, so mSelectedDoctor carries
     * everything clickSubmit sends.
     */
    private void blApplicationDetailSet(BLApplicationDetail blApplicationDetail){
        Doctor doctor = new Doctor();
        doctor.Name = blApplicationDetail.DoctorName;
        doctor.Chamber = blApplicationDetail.chamber_nme;
        doctor.Speciality = blApplicationDetail.SpecialityName;
        // An empty Address makes setDoctorInfo show the not_available text for the chamber
        // address; the contact field stays blank.
        doctor.Address = "";
        doctor.Mobile = "";
        setDoctorInfo(doctor);

        // These codes are not shown on screen; they only travel through mSelectedDoctor into the
        // request.
        doctor.DoctorCode = blApplicationDetail.DoctorCode;
        doctor.ChamberCode_VW = blApplicationDetail.ChamberCode;
        doctor.SpecializationCode = blApplicationDetail.DoctorSpecCode;
        doctor.DesignationCode = blApplicationDetail.DoctorDesigCode;

        mSelectedDoctor = doctor;

        // Maps the stored frequency to a spinner position following periodValueList: 0 to 0, 4 to
        // 1, 5 to 2, 6 to 3. Any other value leaves the selection unchanged. The spinner's
        // listener then stores the matching value in bLAmountFeqValue.
        if(blApplicationDetail.BLAmountFeq == 0){
            periodSpinner.setSelection(0); // monthly
        }
        else if(blApplicationDetail.BLAmountFeq == 4){
            periodSpinner.setSelection(1); // daily
        }else if(blApplicationDetail.BLAmountFeq == 5){
            periodSpinner.setSelection(2); // weekly
        }
        else if(blApplicationDetail.BLAmountFeq == 6){
            periodSpinner.setSelection(3); // fortnightly
        }

        // The date text is copied as stored, and clickSubmit later parses it with dd-MMM-yyyy.
        // Text in another form skips the order check there, because the ParseException is only
        // printed.
        toDate.setText(blApplicationDetail.BLPeriodTo);
        fromDate.setText(blApplicationDetail.BLPeriodFrom);
        // Numbers become text here, and clickSubmit turns them back into int values with
        // Integer.parseInt.
        loyaltyAmountEditText.setText(String.valueOf(blApplicationDetail.BLAmount));
        nopPerDayEditText.setText(String.valueOf(blApplicationDetail.NoOfPrescription));
        saleByDoctorEditText.setText(String.valueOf(blApplicationDetail.ExpectedSalesFormDoctor));
        saleByMpoEditText.setText(String.valueOf(blApplicationDetail.ExpectedSalesFromMPO));

        // Code 738 checks OT and 1055 checks BT. Any other code leaves both boxes as laid out, and
        // clickSubmit then sends 1055 unless OT is checked.
        if(blApplicationDetail.BLPuposeCode == 738){
            oTCheckBox.setChecked(true);
            bTCheckBox.setChecked(false);
        }
        if (blApplicationDetail.BLPuposeCode == 1055){
            bTCheckBox.setChecked(true);
            oTCheckBox.setChecked(false);
        }

        // BLCommitment must not be null. A null here throws, and the catch in onCreate swallows
        // it, leaving this part of the prefill undone. Items are appended to whatever the list
        // already holds.
        if(blApplicationDetail.BLCommitment.size()!=0) {
            commitmentProductList.addAll(blApplicationDetail.BLCommitment);
            productListAdapter.notifyDataSetChanged();
            // The height is recomputed after notifyDataSetChanged so that the new rows are
            // measured.
            BLApplicationFormActivity.justifyListViewHeightBasedOnChildren(productListView);
            productListMessage.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
        }else{
            productListMessage.setVisibility(View.VISIBLE);
            productListView.setVisibility(View.GONE);
        }
    }

    /**
     * The order here matters: every view and productListAdapter must exist before the prefill at
     * the end, because blApplicationDetailSet writes to the spinner, the date fields and the
     * adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blapplication_form);

        // The up arrow is handled as android.R.id.home in onOptionsItemSelected, which calls
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Manager manager = new Manager(this);
        user = manager.getSharedPrefs();

        doctorInfoLayout = findViewById(R.id.layout_doctor_info);
        loyaltyInfoLayout = findViewById(R.id.layout_loyalty_info);
        commitmentLayout = findViewById(R.id.layout_commitment);
        salesCommitmentLayout = findViewById(R.id.layout_sales_commitment);
        oTCheckBox = findViewById(R.id.checkbox_OT);
        bTCheckBox = findViewById(R.id.checkbox_BT);

        arrowDoctorInfo = findViewById(R.id.img_arrow_doctor_info);
        arrowCommitment = findViewById(R.id.img_arrow_commitment);
        arrowLoyaltyInfo = findViewById(R.id.img_arrow_loyalty_info);
        arrowSalesCommitment = findViewById(R.id.img_arrow_sales_commitment);

        productListView = findViewById(R.id.productListView);

        productListMessage = findViewById(R.id.txtProductMessage);
        specialityEditText = findViewById(R.id.editext_speciality);
        contactnoEditText = findViewById(R.id.edittext_contactno);
        chamberAddressEditText = findViewById(R.id.edittext_chamber_address);
        chamberNameEditText = findViewById(R.id.edittext_chamber);
        btnChangeToDate = findViewById(R.id.btnChangeToDate);
        btnChangeFromDate = findViewById(R.id.btnChangeFromDate);

        toDate = findViewById(R.id.txtToDate);
        fromDate = findViewById(R.id.txtFromDate);

        loyaltyAmountEditText = findViewById(R.id.edittext_loyalty_amount);
        nopPerDayEditText = findViewById(R.id.edittext_nop_per_day);
        saleByDoctorEditText = findViewById(R.id.edittext_sale_by_doctor);
        saleByMpoEditText = findViewById(R.id.edittext_sale_by_mpo);

        doctorNameEditText = findViewById(R.id.doctorNameTextView);

        // Tapping the doctor name field and tapping the select button both open the doctor search.
        doctorNameEditText.setOnClickListener(addDoctorButtonClickListener);
        findViewById(R.id.selectDoctorButton).setOnClickListener(addDoctorButtonClickListener);

        // No adapter is attached yet, so this call returns at once.
        justifyListViewHeightBasedOnChildren(productListView);

        // OT click
        oTCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the state after the click's own toggle.
                if (oTCheckBox.isChecked())
                {
                    bTCheckBox.setChecked(false);
                }
                else
                {
                    // A click on a checked OT box unchecks it, and this line checks it again, so
                    // OT cannot be cleared by clicking it.
                    oTCheckBox.setChecked(true);
                }
            }
        });

        //BT click
        bTCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bTCheckBox.isChecked())
                {
                    oTCheckBox.setChecked(false);
                }
                // This runs after every click, so clicking BT always ends with BT checked and OT
                // cleared.
                bTCheckBox.setChecked(true);
            }
        });

        territorySpinner = findViewById(R.id.spinner_territory);
        // The selection is not tracked here; clickSubmit and the doctor search read it through
        // getSelectedItem when needed.
        territorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        tManager = new TerritoryManager(this);
        // The result arrives in didTerritoryLoad or didFailTerritoryLoad. Until then the spinner
        // has no adapter, getSelectedItem returns null, and clickSubmit stops at "Please select
        // territory".
        tManager.loadTerritory(this,user.getUserID());

        periodSpinner = findViewById(R.id.spinner_period);
        // The order of this list defines the spinner positions and must stay in step with the
        // mapping in blApplicationDetailSet. It is final so the listener below can capture it.
        final List<Period>  periodValueList = new ArrayList<Period>();
        periodValueList.add(new Period(0,"Monthly"));
        periodValueList.add(new Period(4,"Daily"));
        periodValueList.add(new Period(5,"Weekly"));
        periodValueList.add(new Period(6,"Fortnightly"));

        ArrayList<String> periodItemList = new ArrayList<String>();

        for (int i=0;i<periodValueList.size();i++) {
            periodItemList.add(periodValueList.get(i).frequencyName);
        }

        // Creating adapter for spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, periodItemList);

        // Drop down layout style
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        // attaching data adapter to spinner
        periodSpinner.setAdapter(adapter);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // position indexes periodValueList directly: choosing Weekly (position 2) stores
                // 5.
                bLAmountFeqValue = periodValueList.get(position).frequencyValue;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The adapter shows commitmentProductList, which the other handlers change in place.
        productListAdapter = new ProductListAdapter(BLApplicationFormActivity.this, commitmentProductList);
        productListView.setAdapter(productListAdapter);


        //From date picker
        fromDate.setOnClickListener(new View.OnClickListener() {
            // Each of the four date listeners keeps its own mDateSetListener field, which is
            // created along with the listener; this one and btnChangeFromDate's both write
            // fromDate.
            @Override
            public void onClick(View v) {
                // Opens the picker at today's date and overwrites the shared day, month and year.
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpdFromDate = new DatePickerDialog(BLApplicationFormActivity.this, mDateSetListener , year, month, day);
                dpdFromDate.show();
                // The Cancel handler is empty. Only onDateSet writes the field, so cancelling
                // leaves the text unchanged.
                dpdFromDate.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }

            DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int selectedYear,
                                      int monthOfYear, int dayOfMonth) {
                    year = selectedYear;
                    month = monthOfYear;
                    day = dayOfMonth;

                    // The picker's month is 0-based, so month index 2 is passed to
                    // DateManager.getMonth as 3.
                    fromDate.setText(new StringBuilder()
                            .append(day).append("-")
                            .append(DateManager.getMonth(month + 1)).append("-")
                            .append(year));
                }
            };
        });
        //To date picker
        toDate.setOnClickListener(new View.OnClickListener() {
            // Same as the from-date listener, but writes toDate.
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                // The local variable toDate hides the EditText only inside this onClick; onDateSet
                // below still refers to the EditText field.
                DatePickerDialog toDate = new DatePickerDialog(BLApplicationFormActivity.this, mDateSetListener , year, month, day);
                toDate.show();
                toDate.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear,
                                      int monthOfYear, int dayOfMonth) {
                    year = selectedYear;
                    month = monthOfYear;
                    day = dayOfMonth;
                    toDate.setText(new StringBuilder()
                            .append(day).append("-")
                            .append(DateManager.getMonth(month + 1)).append("-")
                            .append(year));
                }
            };
        });

        // Opens the same picker as tapping fromDate and writes the same field.
        btnChangeFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpdFromDate = new DatePickerDialog(BLApplicationFormActivity.this, mDateSetListener , year, month, day);
                dpdFromDate.show();
                dpdFromDate.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }

            DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int selectedYear,
                                      int monthOfYear, int dayOfMonth) {
                    year = selectedYear;
                    month = monthOfYear;
                    day = dayOfMonth;

                    fromDate.setText(new StringBuilder()
                            .append(day).append("-")
                            .append(DateManager.getMonth(month + 1)).append("-")
                            .append(year));
                }
            };
        });

        // Opens the same picker as tapping toDate and writes the same field.
        btnChangeToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog toDate = new DatePickerDialog(BLApplicationFormActivity.this, mDateSetListener , year, month, day);
                toDate.show();
                toDate.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear,
                                      int monthOfYear, int dayOfMonth) {
                    year = selectedYear;
                    month = monthOfYear;
                    day = dayOfMonth;
                    toDate.setText(new StringBuilder()
                            .append(day).append("-")
                            .append(DateManager.getMonth(month + 1)).append("-")
                            .append(year));
                }
            };
        });

        // retrieve the decline object
        try {
            // Without the extra, getSerializableExtra returns null. blApplicationDetailSet then
            // throws when it reads the null, and the catch leaves a blank form.
            blApplicationDetail = (BLApplicationDetail) getIntent().getSerializableExtra("declinedetail");
            blApplicationDetailSet(blApplicationDetail);
        }catch (Exception e){

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_form_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Resets the doctor, the dates, the numbers and the product list. The spinners, the checkboxes
     * and blApplicationDetail are left as they are, so BlNo and BlCode from a prefill are still
     * sent with the next submit.
     */
    private void clearTextAll(){
        doctorNameEditText.setText("");
        // Putting the hint back shows the empty doctor field the same way it looks on a fresh
        // form.
        doctorNameEditText.setHint(getString(R.string.select_doctor));
        chamberNameEditText.setText("");
        contactnoEditText.setText("");
        specialityEditText.setText("");
        chamberAddressEditText.setText("");

        mSelectedDoctor = null;

        // setText(null) leaves empty text, so clickSubmit's empty-string checks treat these fields
        // as not filled in.
        toDate.setText(null);
        fromDate.setText(null);
        loyaltyAmountEditText.setText(null);
        nopPerDayEditText.setText(null);
        saleByDoctorEditText.setText(null);
        saleByMpoEditText.setText(null);

        commitmentProductList.clear();
        productListAdapter.notifyDataSetChanged();

        // Keeps the list and its empty message in step with the now empty product list.
        productListView.setVisibility(View.GONE);
        productListMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean ret;
        // Each handled item returns true; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            case R.id.action_clear:
                clearTextAll();
                ret = true;
                break;
            case R.id.action_refresh_territory:
                refreshList();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    // Refresh the drop down list on menu refresh item selection
    private void refreshList(){
        // Reloads the territories through tManager; the result comes back through
        // didTerritoryLoad, which replaces the spinner adapter.
        tManager.loadTerritoryListFromInternet(this, user.getUserID());
    }



    /**
     * Validates the form and submits the BL application.
     */
    public void clickSubmit(View view) {


        // Checks run in this order: territory, doctor, from date, to date and their order, amount,
        // sales by doctor, sales by MPO, prescriptions, then products. The first gap shows a
        // message and returns without submitting.
        BLRequestModel blRequestModel = new BLRequestModel();
        // Without a prefilled detail, blApplicationDetail is null and the catch sends BlNo and
        // BlCode as empty strings.
        try {
            blRequestModel.BlNo = blApplicationDetail.BLNo;
            blRequestModel.BlCode = blApplicationDetail.BLCode_PK;
        }catch (Exception e){
            blRequestModel.BlNo = "";
            blRequestModel.BlCode = "";
        }

        Territory territory = (Territory) territorySpinner.getSelectedItem();
        if(territory != null){
            blRequestModel.TerritoryCode = territory.TerritoryCode;
        }else
        {
            SnackMessage.show(this, "Please select territory", false);
            return;
        }

        if (mSelectedDoctor == null) {
            SnackMessage.show(this, "Please select doctor", false);
            return;
        }else {
            blRequestModel.DoctorCode = mSelectedDoctor.DoctorCode;
            blRequestModel.ChamberCode = mSelectedDoctor.ChamberCode_VW;
            blRequestModel.DoctorSpecCode = mSelectedDoctor.SpecializationCode;
            blRequestModel.DoctorDesigCode = mSelectedDoctor.DesignationCode;
        }

        // The from date is required; only an empty string counts as missing.
        if (!fromDate.getText().toString().equals("")) {
            blRequestModel.BLPeriodFrom = fromDate.getText().toString();
        }else
        {
            SnackMessage.show(this, "Please select from date", false);
            return;
        }

        if (!toDate.getText().toString().equals("")) {
            blRequestModel.BLPeriodTo = toDate.getText().toString();

            // SimpleDateFormat uses the default locale for month names. A from date equal to the
            // to date passes, since compareTo returns 0; a ParseException is printed and the
            // submit continues without the order check.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

            try {
                Date fromDate = formatter.parse(this.fromDate.getText().toString());
                Date toDate = formatter.parse(this.toDate.getText().toString());

                if(fromDate.compareTo(toDate) > 0){
                    SnackMessage.show(this, "From date is greater than to date", false);
                    return;
                }

            }catch (ParseException pe){
                pe.printStackTrace();
            }

        }else {
            SnackMessage.show(this, "Please select to date", false);
            return;
        }

        if (!loyaltyAmountEditText.getText().toString().equals("")) {
            // Integer.parseInt expects whole-number text within int range, and the same holds for
            // the three numeric fields below.
            blRequestModel.BLAmount = Integer.parseInt(loyaltyAmountEditText.getText().toString());
            // The frequency comes from bLAmountFeqValue, the value set by the period spinner.
            blRequestModel.BLAmountFeq = bLAmountFeqValue;
        }else {
            SnackMessage.show(this, "Please give BL Amount", false);
            return;
        }

        // 738 is sent when OT is checked, and 1055 otherwise, including when neither box is
        // checked.
        if (oTCheckBox.isChecked()) {
            blRequestModel.BLPuposeCode = 738;
        } else{
            blRequestModel.BLPuposeCode = 1055;
        }

        if (!saleByDoctorEditText.getText().toString().equals("")) {
            blRequestModel.ExpectedSalesFormDoctor = Integer.parseInt(saleByDoctorEditText.getText().toString());
        }else
        {
            SnackMessage.show(this, "Please give ExpectedSalesFormDoctor", false);
            return;
        }

        if (!saleByMpoEditText.getText().toString().equals("")) {
            blRequestModel.ExpectedSalesFromMPO = Integer.parseInt(saleByMpoEditText.getText().toString());
        }else
        {
            SnackMessage.show(this, "Please give ExpectedSalesFromMPO", false);
            return;
        }

        if (!nopPerDayEditText.getText().toString().equals("")) {
            blRequestModel.NoOfPrescription = Integer.parseInt(nopPerDayEditText.getText().toString());
        }else
        {
            SnackMessage.show(this, "Please give NoOfPrescription", false);
            return;
        }

        // At least one committed product is required.
        if (commitmentProductList.isEmpty()) {
            SnackMessage.show(this, "Please add product", false);
            return;
        }

        // The company code is stored as text in the user and must parse as an int.
        blRequestModel.CompanyCode = Integer.parseInt(user.getCompanyCode());
        blRequestModel.UserCode = user.getUserID();

        // This activity is passed as the listener, so the outcome returns through didBLSubmit or
        // didFailBLSubmit.
        BLManager blManager = new BLManager(this);
        blManager.submitBL(BLApplicationFormActivity.this, commitmentProductList, blRequestModel);
    }

    /**
     * The four onButtonClick handlers form an accordion: opening one section closes the other
     * three and resets their arrows. Tapping the open section closes it, leaving all four closed.
     */
    public void onButtonClickDoctorInfo(View view) {
        if (doctorInfoLayout.getVisibility() == View.GONE){
            doctorInfoLayout.setVisibility(View.VISIBLE);
            commitmentLayout.setVisibility(View.GONE);
            loyaltyInfoLayout.setVisibility(View.GONE);
            salesCommitmentLayout.setVisibility(View.GONE);
            arrowDoctorInfo.setImageResource(R.drawable.arrow_down);
            arrowLoyaltyInfo.setImageResource(R.drawable.arrow_right_fill);
            arrowCommitment.setImageResource(R.drawable.arrow_right_fill);
            arrowSalesCommitment.setImageResource(R.drawable.arrow_right_fill);
        }
        else{
            doctorInfoLayout.setVisibility(View.GONE);
            arrowDoctorInfo.setImageResource(R.drawable.arrow_right_fill);
        }
    }

    public void onButtonClickLoyaltyInfo(View view) {
        if (loyaltyInfoLayout.getVisibility() == View.GONE){
            loyaltyInfoLayout.setVisibility(View.VISIBLE);
            commitmentLayout.setVisibility(View.GONE);
            doctorInfoLayout.setVisibility(View.GONE);
            salesCommitmentLayout.setVisibility(View.GONE);
            arrowLoyaltyInfo.setImageResource(R.drawable.arrow_down);
            arrowDoctorInfo.setImageResource(R.drawable.arrow_right_fill);
            arrowCommitment.setImageResource(R.drawable.arrow_right_fill);
            arrowSalesCommitment.setImageResource(R.drawable.arrow_right_fill);
        }
        else{
            loyaltyInfoLayout.setVisibility(View.GONE);
            arrowLoyaltyInfo.setImageResource(R.drawable.arrow_right_fill);
        }

    }

    public void onButtonClickCommitment(View view) {
        if (commitmentLayout.getVisibility() == View.GONE){
            commitmentLayout.setVisibility(View.VISIBLE);
            doctorInfoLayout.setVisibility(View.GONE);
            loyaltyInfoLayout.setVisibility(View.GONE);
            salesCommitmentLayout.setVisibility(View.GONE);
            arrowCommitment.setImageResource(R.drawable.arrow_down);
            arrowDoctorInfo.setImageResource(R.drawable.arrow_right_fill);
            arrowLoyaltyInfo.setImageResource(R.drawable.arrow_right_fill);
            arrowSalesCommitment.setImageResource(R.drawable.arrow_right_fill);
        }
        else{
            commitmentLayout.setVisibility(View.GONE);
            arrowCommitment.setImageResource(R.drawable.arrow_right_fill);
        }

    }

    public void onButtonClickSalesCommitment(View view) {
        if (salesCommitmentLayout.getVisibility() == View.GONE){
            salesCommitmentLayout.setVisibility(View.VISIBLE);
            commitmentLayout.setVisibility(View.GONE);
            doctorInfoLayout.setVisibility(View.GONE);
            loyaltyInfoLayout.setVisibility(View.GONE);
            arrowSalesCommitment.setImageResource(R.drawable.arrow_down);
            arrowDoctorInfo.setImageResource(R.drawable.arrow_right_fill);
            arrowLoyaltyInfo.setImageResource(R.drawable.arrow_right_fill);
            arrowCommitment.setImageResource(R.drawable.arrow_right_fill);
        }
        else{
            salesCommitmentLayout.setVisibility(View.GONE);
            arrowSalesCommitment.setImageResource(R.drawable.arrow_right_fill);
        }

    }

    /**
     * Passes the current product list to the search screen; the chosen product returns under
     * ACT_SEARCH_PRODUCT.
     */
    public void onButtonClickProductAdd(View v){

        Intent intent = new Intent(BLApplicationFormActivity.this, ProductSearchListActivity.class);
        intent.putParcelableArrayListExtra(BundleKeys.ParcelableProductList.name(), commitmentProductList);
        startActivityForResult(intent, ACT_SEARCH_PRODUCT);
    }

    /**
     * Shows the message. Only an exact match on the authentication text opens LoginActivity, and
     * NEW_TASK with CLEAR_TASK clears the task, so this form is dropped.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void didError(String message) {
        SnackMessage.show(this,message,false);

        if(message.equals("User authentication failed.")){
            Intent i = new Intent(this,LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    @Override
    public void didTerritoryLoad(List<Territory> listTerritory) {
        // ArrayAdapter shows each Territory through toString. Setting a new adapter replaces the
        // previous list and its selection.
        ArrayAdapter<Territory> adapter = new ArrayAdapter<Territory>(this, android.R.layout.simple_list_item_1, listTerritory);
        territorySpinner.setAdapter(adapter);
    }

    @Override
    public void didFailTerritoryLoad(String message) {
        SnackMessage.show(this,message,false);
    }

    /**
     * A Speciality that is the text "null" or a null reference (whose exception is caught) shows
     * not_available. An Address that is empty or null does the same.
     */
    private void setDoctorInfo(final Doctor doctor) {
        doctorNameEditText.setText(doctor.Name);
        chamberNameEditText.setText(doctor.Chamber);
        contactnoEditText.setText(doctor.Mobile);

        try{
            if(doctor.Speciality.equals("null")){
                specialityEditText.setText(getString(R.string.not_available));
            }else{
                specialityEditText.setText(doctor.Speciality);
            }
        }catch (Exception e){
            specialityEditText.setText(getString(R.string.not_available));
        }

        try{
            if(doctor.Address.equals("")){
                chamberAddressEditText.setText(getString(R.string.not_available));
            }else{
                chamberAddressEditText.setText(doctor.Address);
            }
        }catch (Exception e){
            chamberAddressEditText.setText(getString(R.string.not_available));
        }
    }

    /**
     * Sends the selected territory to the doctor search. If the territories have not loaded yet,
     * the territory sent is null.
     */
    private View.OnClickListener addDoctorButtonClickListener = (new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            Territory territory = (Territory) territorySpinner.getSelectedItem();

            Intent intent = new Intent(BLApplicationFormActivity.this, DoctorSearchListActivity.class);
            Bundle bundle=new Bundle();
            bundle.putSerializable(BundleKeys.Territory.name(), territory);
            intent.putExtras(bundle);
            startActivityForResult(intent, ACT_SEARCH_DOCTOR);

        }
    });

    @Override
    public void didBLSubmit(String message) {
        // The true flag is used only for this success message; every failure path in this activity
        // passes false.
        SnackMessage.show(this,message,true);
    }

    @Override
    public void didFailBLSubmit(String message) {
        SnackMessage.show(this,message,false);
    }

    /**
     * Products picked here get an empty CommitmentCode_PK, while prefilled ones keep what
     * BLCommitment carried. No duplicate check is made before adding.
     */
    @Override
    public void didSelectProduct(Product product) {
        product.CommitmentCode_PK = "";
        commitmentProductList.add(product);
        productListAdapter.notifyDataSetChanged();
        BLApplicationFormActivity.justifyListViewHeightBasedOnChildren(productListView);

        productListView.setVisibility(View.VISIBLE);
        productListMessage.setVisibility(View.GONE);
    }

    /**
     * Replaces any earlier choice and refreshes the shown doctor fields.
     */
    @Override
    public void didSelectDoctor(Doctor doctor) {
        mSelectedDoctor = doctor;
        setDoctorInfo(doctor);
    }


}
