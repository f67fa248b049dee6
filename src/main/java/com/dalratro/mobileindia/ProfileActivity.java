/*
 * On create it checks the network and, when connected, runs a UserLoginTask with a get_profile
 * request for AppConfig.userInfo's id. Without a network it only shows a toast, and the fields
 * stay empty. The callback sets the name from its arguments and the email and phone from the
 * task's getters. This works because profileTask is assigned before execute.
 */
package com.dalratro.mobileindia;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;

import app.asynctask.UserLoginTask;
import app.interfaces.UserLoginCallback;

/**
 * The signed-in user's name, email and phone, as get_profile answers them.
 */
public class ProfileActivity extends AppCompatActivity {

    TextView nameView, emailView, phoneView;
    ApiClient apiClient;
    ProgressDialog progressDialog;
    UserLoginTask profileTask;

    private void loadProfile() {
        // Only the action name and the user id are filled, the id in the same slot toggleLike
        // uses; the other slots are "" and the last is null.
        profileTask = new UserLoginTask(new UserLoginCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String status, String code, String id, String name, String dp) {
                progressDialog.dismiss();
                // A status other than "1" is reported as a server error before code is read.
                if (!status.equals("1")) {
                    apiClient.showToast(getString(R.string.err_server));
                } else if (code.equals("1")) {
                    nameView.setText(name);
                    emailView.setText(profileTask.getEmail());
                    phoneView.setText(profileTask.getPhone());
                } else if (code.equals("-2")) {
                    apiClient.showErrorDialog(profileTask.getMessage());
                } else if (code.equals("-1")) {
                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), profileTask.getMessage());
                } else {
                    // Any other code shows the server message as a toast rather than as an error
                    // dialog.
                    apiClient.showToast(profileTask.getMessage());
                }
            }
        }, apiClient.getApiRequest("get_profile", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.userInfo.getId(), "", null));
        profileTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitle(getString(R.string.lbl_profile));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiClient = new ApiClient(this);
        apiClient.setWindow(getWindow());
        apiClient.styleSystemBars(getWindow());

        progressDialog = new ProgressDialog(this);
        // Unlike the login screen, this dialog can still be cancelled.
        progressDialog.setMessage(getString(R.string.loading));

        nameView = findViewById(R.id.tv_profile_name);
        emailView = findViewById(R.id.tv_profile_email);
        phoneView = findViewById(R.id.tv_profile_phone);

        // Without a network the profile is never requested and the text views keep their layout
        // defaults.
        if (apiClient.isNetworkAvailable()) {
            loadProfile();
        } else {
            apiClient.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returns true so the home press is not passed on to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
