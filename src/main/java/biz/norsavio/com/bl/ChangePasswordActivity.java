package biz.norsavio.com.bl;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import biz.norsavio.com.bl.BLL.PasswordManager;
import biz.norsavio.com.bl.utlis.SnackMessage;

public class ChangePasswordActivity extends AppCompatActivity implements PasswordManager.PasswordListener {

    private EditText oldPasswordEditText, newPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        oldPasswordEditText = findViewById(R.id.edittext_old_password);
        newPasswordEditText = findViewById(R.id.edittext_new_password);
    }

    public void clickChangePassword(View view) {
        String oldPassword = oldPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        if (oldPassword.equals("")) {
            SnackMessage.show(this, "Please give old password", false);
            return;
        }
        if (newPassword.equals("")) {
            SnackMessage.show(this, "Please give new password", false);
            return;
        }
        PasswordManager passwordManager = new PasswordManager(this);
        passwordManager.changePassword(this, passwordManager.getSharedPrefs().getUserName(), oldPassword, newPassword);
    }

    @Override
    public void didChangePassword(String message) {
        SnackMessage.show(this, message, true);
    }

    @Override
    public void didFailChangePassword(String message) {
        SnackMessage.show(this, message, false);
    }

    @Override
    public void didError(String message) {
        LoginActivity.showError(this, message);
    }
}
