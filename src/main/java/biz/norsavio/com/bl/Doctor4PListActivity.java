package biz.norsavio.com.bl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import biz.norsavio.com.bl.Adapter.DoctorListAdapter;
import biz.norsavio.com.bl.BLL.Doctor4PManager;
import biz.norsavio.com.bl.BLL.TerritoryManager;
import biz.norsavio.com.bl.Models.Doctor4P;
import biz.norsavio.com.bl.Models.Territory;
import biz.norsavio.com.bl.Models.User;
import biz.norsavio.com.bl.utlis.SnackMessage;

import java.util.List;

/**
 * The doctors of the chosen territory with their 4P codes; DoctorListAdapter opens each one to
 * change its code.
 */
public class Doctor4PListActivity extends AppCompatActivity
        implements TerritoryManager.OnFetchTerritoryListener, Doctor4PManager.DoctorListener {

    private Spinner territorySpinner;
    private ListView listView;
    private Doctor4PManager doctor4PManager;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spinner_list);

        doctor4PManager = new Doctor4PManager(this);
        user = doctor4PManager.getSharedPrefs();
        listView = findViewById(R.id.listView);
        territorySpinner = findViewById(R.id.spinner);
        territorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Territory territory = (Territory) parent.getItemAtPosition(position);
                doctor4PManager.loadDoctorByTerritoryCode(Doctor4PListActivity.this, territory.TerritoryCode, user.getCompanyCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        new TerritoryManager(this).loadTerritory(this, user.getUserID());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Territory territory = (Territory) territorySpinner.getSelectedItem();
            doctor4PManager.loadDoctorListByTerritoryCodeFromInternet(this, territory.TerritoryCode, user.getCompanyCode());
        }
    }

    @Override
    public void didTerritoryLoad(List<Territory> territories) {
        territorySpinner.setAdapter(new ArrayAdapter<Territory>(this, android.R.layout.simple_list_item_1, territories));
    }

    @Override
    public void didFailTerritoryLoad(String message) {
        SnackMessage.show(this, message, false);
    }

    @Override
    public void didDoctorLoad(List<Doctor4P> doctors) {
        listView.setAdapter(new DoctorListAdapter(this, doctors));
    }

    @Override
    public void didFailDoctorLoad(String message) {
        SnackMessage.show(this, message, false);
    }

    @Override
    public void didError(String message) {
        LoginActivity.showError(this, message);
    }
}
