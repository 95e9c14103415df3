package biz.norsavio.com.bl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import biz.norsavio.com.bl.BLL.Doctor4PManager;
import biz.norsavio.com.bl.Models.Doctor4P;
import biz.norsavio.com.bl.utlis.SnackMessage;

/**
 * Sends a new 4P code for the doctor passed under "Doctor4P".
 */
public class DoctorMappingActivity extends AppCompatActivity implements Doctor4PManager.Doctor4PListener {

    private Doctor4P doctor;
    private EditText doctor4PCodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_mapping);

        doctor = (Doctor4P) getIntent().getSerializableExtra("Doctor4P");
        ((TextView) findViewById(R.id.txtDoctorName)).setText(doctor.DoctorName);
        ((TextView) findViewById(R.id.txtDoctorId)).setText(doctor.DoctorId);
        doctor4PCodeEditText = findViewById(R.id.edittext_4p_code);
        doctor4PCodeEditText.setText(doctor.Doctor4PCode);
    }

    public void clickMapDoctor(View view) {
        doctor.Doctor4PCode = doctor4PCodeEditText.getText().toString();
        new Doctor4PManager(this).map4PDoctor(this, doctor);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void didMapDoctor(String message) {
        SnackMessage.show(this, message, true);
    }

    @Override
    public void didFailMapDoctor(String message) {
        SnackMessage.show(this, message, false);
    }

    @Override
    public void didError(String message) {
        LoginActivity.showError(this, message);
    }
}
