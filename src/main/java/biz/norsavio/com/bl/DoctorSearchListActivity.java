package biz.norsavio.com.bl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import biz.norsavio.com.bl.Adapter.DoctorSearchListAdapter;
import biz.norsavio.com.bl.BLL.DoctorManager;
import biz.norsavio.com.bl.Models.Doctor;
import biz.norsavio.com.bl.Models.Territory;
import biz.norsavio.com.bl.fragments.BundleKeys;
import biz.norsavio.com.bl.utlis.ListFilter;
import biz.norsavio.com.bl.utlis.SnackMessage;

import java.util.List;

/**
 * Lists the doctors of the territory passed under BundleKeys.Territory, and returns the tapped one
 * under BundleKeys.Doctor.
 */
public class DoctorSearchListActivity extends AppCompatActivity implements DoctorManager.OnFetchDoctorListener {

    private ListView listView;
    private DoctorManager doctorManager;
    private Territory territory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);

        listView = findViewById(R.id.listView);
        ((EditText) findViewById(R.id.searchEditText)).addTextChangedListener(new ListFilter(listView));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(BundleKeys.Doctor.name(), (Doctor) parent.getItemAtPosition(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        doctorManager = new DoctorManager(this);
        territory = (Territory) getIntent().getSerializableExtra(BundleKeys.Territory.name());
        if (territory == null) {
            SnackMessage.show(this, "Please select territory", false);
        } else {
            doctorManager.loadDoctorByTerritoryCode(this, territory.TerritoryCode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh && territory != null) {
            doctorManager.loadDoctorListByTerritoryCodeFromInternet(this, territory.TerritoryCode);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void didFetchDoctorLoad(List<Doctor> doctorList) {
        listView.setAdapter(new DoctorSearchListAdapter(this, doctorList));
    }

    @Override
    public void didFailDoctorLoad(String message) {
        SnackMessage.show(this, message, false);
    }

    @Override
    public void didError(String message) {
        LoginActivity.showError(this, message);
    }

    public interface OnSelectedDoctorListener {
        void didSelectDoctor(Doctor doctor);
    }
}
