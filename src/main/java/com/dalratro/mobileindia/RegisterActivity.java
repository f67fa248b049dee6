/*
 * Collects sign-up details and an optional profile picture, checks them locally, and posts them to
 * the server as a "user_register" request. Tapping the picture asks for storage permission and
 * opens an image chooser; its result sets imagePath and the preview. Tapping register runs
 * validateInputs and then registerUser, which sends the fields together with the picked file when
 * there is one. On success the screen opens LoginActivity and closes. Server errors about the
 * email are shown on the email field, and other errors appear as toasts or dialogs.
 */
package com.dalratro.mobileindia;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalratro.utils.ApiClient;
import com.makeramen.roundedimageview.RoundedImageView;

import okhttp3.RequestBody;

import app.asynctask.RegisterTask;
import app.interfaces.RegisterCallback;

import java.io.File;
import java.io.IOException;

public class RegisterActivity extends AppCompatActivity {

    EditText nameInput, emailInput, passwordInput, confirmPasswordInput, phoneInput;
    Button registerButton;
    TextView signInLink;
    ApiClient apiClient;
    ProgressDialog progressDialog;
    /**
     * Filesystem path of the picked picture; it stays empty until a picture is chosen, and then
     * registration sends no file.
     */
    private String imagePath = "";
    /**
     * Request code that ties the chooser result back to onActivityResult.
     */
    private int imageRequestCode = 1;
    RoundedImageView profileImage;

    /**
     * Returns true when the permission is already granted, or on versions before M, where it is
     * granted at install. Otherwise it requests the permission with code 102 and returns false, so
     * the chooser does not open on this tap; a later tap after granting opens it.
     */
    private Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Only a loose check: "a@b" passes, while "a b@c" or a value with no "@" fails. Stricter
     * format errors come back from the server.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    private void registerUser() {
        if (apiClient.isNetworkAvailable()) {
            File file;
            if (!imagePath.equals(""))
                file = new File(imagePath);
            else
                file = null;

            // The email, password, name and phone values are sent exactly as typed; trimming is
            // used only for the emptiness checks in validateInputs.
            RequestBody registerRequest = apiClient.getApiRequest("user_register", 0, "", "", "", "", "normal", "", "", "", "", emailInput.getText().toString(), passwordInput.getText().toString(), nameInput.getText().toString(), phoneInput.getText().toString(), "", "", file);
            new RegisterTask(new RegisterCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String resStatus, String successStatus, String resMsg, String userId) {
                    // The dialog is dismissed before any branch so that it never stays over a
                    // result dialog or the next screen.
                    progressDialog.dismiss();
                    if (resStatus.equals("1")) {
                        switch (successStatus) {
                            case "1":
                                Toast.makeText(RegisterActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                // CLEAR_TOP reuses a LoginActivity already in the back stack and
                                // removes the screens above it; the empty "from" extra is passed
                                // along to it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("from", "");
                                startActivity(intent);
                                finish();
                                break;
                            case "-1":
                                apiClient.showErrorDialog(getString(R.string.error_unauth_access), resMsg);
                                break;
                            default:
                                // Recognises two server messages by their text and shows them on
                                // the email field; any other refusal becomes a toast with the
                                // server's wording.
                                if (resMsg.contains("already") || resMsg.contains("Invalid email format")) {
                                    emailInput.setError(getResources().getString(resMsg.contains("already") ? R.string.email_already_regis : R.string.error_invalid_email));
                                    emailInput.requestFocus();
                                } else {
                                    apiClient.showToast(resMsg);
                                }
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, registerRequest).execute();
        } else {
            apiClient.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * The chooser's result arrives in onActivityResult under imageRequestCode.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, setting the error and
     * focus on that field and returning false. Name, email and phone are trimmed for the emptiness
     * check, but the password is not, so a password of only spaces passes the empty check and then
     * fails the trailing-space check.
     */
    private Boolean validateInputs() {
        if (((nameInput.getText().toString().trim()).isEmpty())) {
            nameInput.setError(getResources().getString(R.string.enter_name));
            nameInput.requestFocus();
        } else if (emailInput.getText().toString().trim().isEmpty()) {
            emailInput.setError(getResources().getString(R.string.enter_email));
            emailInput.requestFocus();
        } else if (!isValidEmail(emailInput.getText().toString())) {
            emailInput.setError(getString(R.string.error_invalid_email));
            emailInput.requestFocus();
        } else if (passwordInput.getText().toString().isEmpty()) {
            passwordInput.setError(getResources().getString(R.string.enter_password));
            passwordInput.requestFocus();
        } else if (passwordInput.getText().toString().endsWith(" ")) {
            passwordInput.setError(getResources().getString(R.string.pass_end_space));
            passwordInput.requestFocus();
        } else if (confirmPasswordInput.getText().toString().isEmpty()) {
            confirmPasswordInput.setError(getResources().getString(R.string.enter_cpassword));
            confirmPasswordInput.requestFocus();
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            confirmPasswordInput.setError(getResources().getString(R.string.pass_nomatch));
            confirmPasswordInput.requestFocus();
        } else if (phoneInput.getText().toString().trim().isEmpty()) {
            phoneInput.setError(getResources().getString(R.string.enter_phone));
            phoneInput.requestFocus();
        } else {
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled chooser, or a result without a URI, leaves the earlier picture and path
        // unchanged.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                // The path is stored before the preview loads, so if decoding the bitmap fails the
                // file is still sent while the preview stays as it was.
                imagePath = apiClient.getPathFromUri(uri);
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    profileImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        apiClient = new ApiClient(this);
        apiClient.setWindow(getWindow());
        apiClient.styleSystemBars(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.registering));
        progressDialog.setCancelable(false);

        profileImage = findViewById(R.id.iv_regis_propic);
        signInLink = findViewById(R.id.tv_regis_signin);
        registerButton = findViewById(R.id.button_register);
        nameInput = findViewById(R.id.et_regis_name);
        emailInput = findViewById(R.id.et_regis_email);
        passwordInput = findViewById(R.id.et_regis_password);
        confirmPasswordInput = findViewById(R.id.et_regis_cpassword);
        phoneInput = findViewById(R.id.et_regis_phone);

        TextView register_txt = (TextView) findViewById(R.id.tv);
        register_txt.setTypeface(register_txt.getTypeface(), Typeface.BOLD);
        signInLink.setTypeface(signInLink.getTypeface(), Typeface.BOLD);
        registerButton.setTypeface(registerButton.getTypeface(), Typeface.BOLD);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    pickImage();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network is checked here and again inside registerUser; the first check decides
                // which message the user sees.
                if (validateInputs()) {
                    if (apiClient.isNetworkAvailable()) {
                        registerUser();
                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        signInLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to the one that opened it.
                finish();
            }
        });
    }
}
