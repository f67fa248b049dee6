/*
 * Checks the typed email and password and the network, then runs a UserLoginTask with a user_login
 * request. The task's callback shows and hides a progress dialog that cannot be cancelled, then
 * branches on status and code. On success it fills AppConfig.userInfo and isLoggedIn and stores
 * the login through ThemeSettings. It then opens MainActivity or finishes back to the caller,
 * depending on "from". The forgot and register links open their screens, and skip opens
 * MainActivity without signing in.
 */
package com.dalratro.mobileindia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import com.dalratro.utils.ThemeSettings;

import app.asynctask.UserLoginTask;
import app.interfaces.UserLoginCallback;
import app.model.UserInfo;

/**
 * Signs in with email and password. Opened with the extra "from": "" (first run, then
 * MainActivity opens) or "app" (a screen that needs a signed-in user, which it returns to).
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailInput, passwordInput;
    Button loginButton;
    TextView forgotLink, registerLink, skipLink;
    ApiClient apiClient;
    ThemeSettings userPrefs;
    ProgressDialog progressDialog;
    String from;
    /**
     * Kept in a field because the callback reads getPhone and getMessage from this same task once
     * it answers.
     */
    UserLoginTask loginTask;

    private void loginUser(final String email, final String password) {
        // Only the action name, the login type "normal", the email and the password are filled in
        // the request; every other slot is "" and the last is null.
        loginTask = new UserLoginTask(new UserLoginCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String status, String code, String id, String name, String dp) {
                progressDialog.dismiss();
                // A status other than "1" is reported as a server error before code is looked at.
                if (!status.equals("1")) {
                    apiClient.showToast(getString(R.string.err_server));
                } else if (code.equals("1")) {
                    // Email comes from this method's argument and phone from the task, as the
                    // callback does not pass them; device id is left "".
                    AppConfig.userInfo = new UserInfo(id, name, email, loginTask.getPhone(), dp, "", "normal");
                    AppConfig.isLoggedIn = true;
                    // The flag is stored as well as set in AppConfig, together with the login
                    // details saved next.
                    userPrefs.setLoggedIn(true);
                    userPrefs.saveLogin("normal", email, password, "");
                    apiClient.showToast(getString(R.string.login_success));
                    // from is never null here, because onCreate turns a missing extra into "".
                    if (from.equals("")) {
                        openMain();
                    } else {
                        finish();
                    }
                } else if (code.equals("-1")) {
                    // Codes -1 and -2 both show the server message in a dialog; only -1 gets the
                    // unauthorised-access title.
                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), loginTask.getMessage());
                } else if (code.equals("-2")) {
                    apiClient.showErrorDialog(loginTask.getMessage());
                } else {
                    // A refused login (wrong password, unknown email) shows the server's message
                    // and stays here.
                    apiClient.showErrorDialog(getString(R.string.login), loginTask.getMessage());
                }
            }
        }, apiClient.getApiRequest("user_login", 0, "", "", "", "", "normal", "", "", "", "", email, password, "", "", "", "", null));
        loginTask.execute();
    }

    private void openMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes the
        // screens above it instead of stacking a second one; finish then drops this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A missing extra becomes "", so a plain launch behaves as first run and the equals check
        // after login never sees null.
        from = getIntent().getStringExtra("from");
        if (from == null) from = "";

        apiClient = new ApiClient(this);
        apiClient.setWindow(getWindow());
        apiClient.styleSystemBars(getWindow());
        userPrefs = new ThemeSettings(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Cannot be cancelled, so the user cannot dismiss it while the request is running.
        progressDialog.setCancelable(false);

        emailInput = findViewById(R.id.et_login_email);
        passwordInput = findViewById(R.id.et_login_password);
        loginButton = findViewById(R.id.button_login);
        forgotLink = findViewById(R.id.tv_login_forgot);
        registerLink = findViewById(R.id.tv_login_register);
        skipLink = findViewById(R.id.tv_login_skip);

        TextView login_txt = findViewById(R.id.tv);
        login_txt.setTypeface(login_txt.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is trimmed but the password is kept as typed, so leading or trailing
                // spaces in a password still count.
                String email = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                if (email.isEmpty()) {
                    emailInput.setError(getString(R.string.enter_email));
                    emailInput.requestFocus();
                } else if (password.isEmpty()) {
                    passwordInput.setError(getString(R.string.enter_password));
                    passwordInput.requestFocus();
                } else if (!apiClient.isNetworkAvailable()) {
                    apiClient.showToast(getString(R.string.err_internet_not_conn));
                } else {
                    loginUser(email, password);
                }
            }
        });

        forgotLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        skipLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves AppConfig.isLoggedIn unchanged, so screens that need a user still send
                // the guest back here.
                openMain();
            }
        });
    }
}
