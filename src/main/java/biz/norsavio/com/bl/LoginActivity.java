package biz.norsavio.com.bl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import biz.norsavio.com.bl.BLL.LoginManager;
import biz.norsavio.com.bl.Models.User;
import biz.norsavio.com.bl.utlis.SnackMessage;

/**
 * The launcher: signs the user in, or goes straight to the home screen when a user is saved.
 */
public class LoginActivity extends AppCompatActivity implements LoginManager.LoginListener {

    private EditText userNameEditText, passwordEditText;
    private LoginManager loginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginManager = new LoginManager(this);
        if (loginManager.getSharedPrefs() != null) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        userNameEditText = findViewById(R.id.edittext_user_name);
        passwordEditText = findViewById(R.id.edittext_password);
    }

    public void clickLogin(View view) {
        String userName = userNameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (userName.equals("")) {
            SnackMessage.show(this, "Please give user name", false);
            return;
        }
        if (password.equals("")) {
            SnackMessage.show(this, "Please give password", false);
            return;
        }
        loginManager.login(this, userName, password);
    }

    @Override
    public void didLogin(User user) {
        openHome();
    }

    @Override
    public void didError(String message) {
        SnackMessage.show(this, message, false);
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Shows a call's error; where the server refused the saved user, whom parseError has cleared,
     * the user signs in anew, and back cannot return to the screen.
     */
    @SuppressLint("WrongConstant")
    public static void showError(AppCompatActivity activity, String message) {
        SnackMessage.show(activity, message, false);
        if (message.equals("User authentication failed.")) {
            Intent i = new Intent(activity, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(i);
        }
    }
}
