/*
 * Lets a user request a password reset for an email address. The send button checks connectivity
 * first and then that the field is not blank before starting an ApiRequestTask with the
 * forgot_pass action. The task's callback shows a progress dialog while the request runs and
 * reports the outcome in a dialog or a toast.
 */
package com.dalratro.mobileindia;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalratro.utils.ApiClient;

import app.interfaces.ActionCallback;
import app.asynctask.ApiRequestTask;

public class ForgotPasswordActivity extends AppCompatActivity {
    Button forgotButton;
    EditText emailField;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    ApiClient apiClient;

    private void requestPasswordReset(String email) {
        // The email is the only non-empty string argument passed to getApiRequest, placed by
        // position among the empty ones, and the last argument is null.
        new ApiRequestTask(new ActionCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String status, String code, String message) {
                progressDialog.dismiss();
                // With status "1" the server's message is shown whatever it says, so success and
                // rejection both reach the user through the same dialog; any other status gets a
                // generic server-error toast.
                if (status.equals("1")) {
                    apiClient.showErrorDialog(message);
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, apiClient.getApiRequest("forgot_pass", 0, "", "", "", "", "", "", "", "", "", email, "", "", "", "", "", null)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        toolbar = (Toolbar) findViewById(R.id.toolbar_forgostpass);
        apiClient = new ApiClient(this);
        apiClient.styleSystemBars(getWindow());
        apiClient.setWindow(getWindow());
        toolbar.setTitle(getString(R.string.forgot_pass));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Left cancellable by default, so the back key can dismiss it while the request is still
        // running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        TextView emailHeading = (TextView) findViewById(R.id.tv);
        TextView instructions = (TextView) findViewById(R.id.tv1);
        forgotButton = (Button) findViewById(R.id.button_forgot_send);
        emailField = (EditText) findViewById(R.id.et_forgot_email);
        emailHeading.setTypeface(emailHeading.getTypeface(), Typeface.BOLD);
        instructions.setTypeface(instructions.getTypeface(), Typeface.BOLD);
        forgotButton.setTypeface(forgotButton.getTypeface(), Typeface.BOLD);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String message;
                if (apiClient.isNetworkAvailable()) {
                    if (!emailField.getText().toString().trim().isEmpty()) {
                        requestPasswordReset(emailField.getText().toString());
                        return;
                    }
                    message = getString(R.string.enter_email);
                } else {
                    message = getString(R.string.err_internet_not_conn);
                }
                Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The up arrow behaves like back; other items fall through to the default handler.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
