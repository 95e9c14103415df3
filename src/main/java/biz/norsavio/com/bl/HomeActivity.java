package biz.norsavio.com.bl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import biz.norsavio.com.bl.BLL.Manager;

/**
 * The home screen: the way to every screen of the app, and sign out.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    public void clickNewApplication(View view) {
        startActivity(new Intent(this, BLApplicationFormActivity.class));
    }

    public void clickMyApplications(View view) {
        startActivity(new Intent(this, BLListActivity.class));
    }

    public void clickApprovals(View view) {
        startActivity(new Intent(this, ApprovalListActivity.class));
    }

    public void clickDoctorMapping(View view) {
        startActivity(new Intent(this, Doctor4PListActivity.class));
    }

    public void clickChangePassword(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    public void clickSignOut(View view) {
        new Manager(this).clearSharedPrefs();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
