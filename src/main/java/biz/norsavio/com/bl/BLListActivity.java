package biz.norsavio.com.bl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import biz.norsavio.com.bl.Adapter.BLListAdapter;
import biz.norsavio.com.bl.BLL.ApplicationStatus;
import biz.norsavio.com.bl.BLL.BLManager;
import biz.norsavio.com.bl.Models.BLApplication;
import biz.norsavio.com.bl.Models.BLApplicationDetail;
import biz.norsavio.com.bl.Models.User;

import java.util.List;

/**
 * The user's own BL applications in the chosen status; a declined one opens in the form to be
 * changed and sent again.
 */
public class BLListActivity extends AppCompatActivity implements BLManager.BLListListener, BLManager.BLDetailListener {

    private ListView listView;
    private BLManager blManager;
    private User user;
    private ApplicationStatus status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spinner_list);

        blManager = new BLManager(this);
        user = blManager.getSharedPrefs();
        listView = findViewById(R.id.listView);

        Spinner statusSpinner = findViewById(R.id.spinner);
        statusSpinner.setAdapter(new ArrayAdapter<ApplicationStatus>(this,
                android.R.layout.simple_list_item_1, ApplicationStatus.values()));
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                status = (ApplicationStatus) parent.getItemAtPosition(position);
                blManager.loadBLList(BLListActivity.this, user.getUserID(), status, user.getCompanyCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (status == ApplicationStatus.Decline) {
                    BLApplication blApplication = (BLApplication) parent.getItemAtPosition(position);
                    blManager.loadBLDetail(BLListActivity.this, blApplication.blCode_PK, user.getCompanyCode());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            blManager.loadBLListFromInternet(this, user.getUserID(), status, user.getCompanyCode());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void didBLLoad(List<BLApplication> BLApplications, int statusCode) {
        listView.setAdapter(new BLListAdapter(this, BLApplications));
    }

    @Override
    public void didBLDetailLoad(BLApplicationDetail blApplicationDetail) {
        Intent intent = new Intent(this, BLApplicationFormActivity.class);
        intent.putExtra("declinedetail", blApplicationDetail);
        startActivity(intent);
    }

    @Override
    public void didError(String message) {
        LoginActivity.showError(this, message);
    }
}
