/*
 * Decides where the app goes at startup. onCreate opens the local database, records whether the
 * launch came from a push notification, and after a 500 ms delay branches three ways. On first run
 * it fetches app details and then opens the login screen. With a saved login it re-validates the
 * session through loginUser. Otherwise it opens the main or category screen after a further 2 s.
 * The fields assigned in onCreate are read by the delayed runnable and the task callbacks, so they
 * must be set before the first post.
 */
package com.dalratro.mobileindia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.ApiClient;
import com.dalratro.utils.DatabaseHelper;
import com.dalratro.utils.ThemeSettings;
import com.google.firebase.auth.FirebaseAuth;
import app.asynctask.AppDetailsTask;
import app.asynctask.UserLoginTask;
import app.interfaces.AppDetailsCallback;
import app.interfaces.UserLoginCallback;
import app.model.UserInfo;

public class SplashActivity extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    ThemeSettings userPrefs;
    ApiClient apiClient;
    ProgressBar progressBar;

    /**
     * Builds a dialog that cannot be dismissed, so the user must pick a button. Whether "Try
     * again" appears depends only on the title text: callers must pass exactly the internet or
     * server error string as the title to offer a retry. Exit finishes the activity.
     */
    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this,R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // Connection and server errors can be retried
        if (title.equals(getString(R.string.err_internet_not_conn)) || title.equals(getString(R.string.err_server))) {
            builder.setNegativeButton(getString(R.string.try_again),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The retry re-runs the whole check, including the network test, so
                            // repeated failures reopen this dialog.
                            loadAppDetails();
                        }
                    });
        }
        builder.setPositiveButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Runs only when the network is available, and sends a "get_app_details" request that fills no
     * optional fields. In the callback, status "1" with a status_code other than -1 or -2 updates
     * the database and moves on. A status_code of -2 shows the server's message through ApiClient,
     * and -1 shows an unauthorized dialog with no retry. Any other status gets the server error
     * dialog, which offers a retry.
     */
    private void loadAppDetails(){
        if (apiClient.isNetworkAvailable()) {

            AppDetailsTask mAppDetailsTask = new AppDetailsTask(new AppDetailsCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String status, String status_code, String message) {
                    if (status.equals("1")) {
                        if (!status_code.equals("-1") && !status_code.equals("-2")) {
                            // The database update runs before navigation, so it happens before
                            // this activity finishes.
                            databaseHelper.updateDatabase();
                            openLoginOrMain();
                        } else {
                            if (status_code.equals("-2"))
                                apiClient.showErrorDialog(message);
                            else
                                showErrorDialog(getString(R.string.error_unauth_access),message);
                        }
                    } else {
                        // Passing err_server as the title is what enables the Try again button.
                        showErrorDialog(getString(R.string.err_server),getString(R.string.err_server));
                    }
                }
            },apiClient.getApiRequest("get_app_details", 0, "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", null));
            mAppDetailsTask.execute();
        } else {
            showErrorDialog(getString(R.string.err_internet_not_conn),getString(R.string.err_connect_net_try));
        }
    }

    /**
     * Sends "user_login" with the saved email, the saved password, the login type and the token.
     * Status "1" always continues to the main or category screen, but only status_code "1" fills
     * AppConfig.userInfo and marks the user logged in. Any other status falls back to
     * openLoginOrMain.
     */
    private void loginUser(final String loginType, final String token) {
        UserLoginTask mLoginUserTask = new UserLoginTask(new UserLoginCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String status, String status_code, String id, String name, String dp) {
                if (status.equals("1")) {
                    if (status_code.equals("1")) {
                        // The two empty strings and the email taken from preferences rather than
                        // the response are passed as-is.
                        AppConfig.userInfo = new UserInfo(id, name, "", "", dp, userPrefs.getLoginEmail(), loginType);
                        AppConfig.isLoggedIn = true;
                        apiClient.showToast(getString(R.string.login_success));
                    }
                    openMainOrQuotes();
                } else {
                    openLoginOrMain();
                }
            }
        },apiClient.getApiRequest("user_login", 0, "", "", "", "", loginType, "",
                "", "", "", userPrefs.getLoginEmail(), userPrefs.getLoginPassword(),
                "", "", token, "", null));
        mLoginUserTask.execute();
    }

    private void openLoginOrMain() {
        Intent intent;
        // The first-run flag is cleared here, so the login screen is shown only on the first
        // launch that reaches this point. Later launches go straight to MainActivity.
        if (userPrefs.isFirstRun()) {
            userPrefs.setFirstRun(false);
            intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from","");
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void openMainOrQuotes() {
        Intent intent;
        // When the category is "0", MainActivity opens. Otherwise QuotesByCategory receives the
        // stored category id and name, starting at position 0.
        if (AppConfig.selectedCategory.equals("0")) {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, QuotesByCategory.class);
            intent.putExtra("cid", AppConfig.selectedCategory);
            intent.putExtra("cname", AppConfig.selectedCategoryName);
            intent.putExtra("pos", 0);
        }
        startActivity(intent);
        finish();
    }

    void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // Sets only the fullscreen flag, which hides the status bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        databaseHelper = new DatabaseHelper(this);
        // The database must be open before the delayed callbacks run, because loadAppDetails calls
        // updateDatabase.
        databaseHelper.openDatabase();
        // A null extras bundle throws inside the try, so a launch without extras ends up with the
        // flag set to false.
        try {
            // getExtras() is null when the activity is launched without extras, so the catch also
            // covers a plain launcher start, which is not from a push notification.
            AppConfig.fromPushNotification = getIntent().getExtras().getBoolean("ispushnoti", false);
        }catch (Exception e){
            AppConfig.fromPushNotification = false;
        }
        userPrefs = new ThemeSettings(this);
        apiClient = new ApiClient(this);
        apiClient.setWindow(this.getWindow());
        hideSystemUi();
        progressBar = (ProgressBar) findViewById(R.id.progressbar_login);

        // The 500 ms delay keeps the splash layout on screen before any navigation or network work
        // starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userPrefs.isFirstRun()) {
                    loadAppDetails();
                } else {
                    if (!userPrefs.isLoggedIn()) {
                        // Users who are not logged in wait another 2000 ms, about 2.5 s after
                        // onCreate in total.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openMainOrQuotes();
                            }
                        }, 2000);

                    } else {
                        // Re-validates the saved login before continuing
                        String loginType = "";
                        String loginToken = "";
                        // When offline, no validation happens and control reaches openMainOrQuotes
                        // with the saved state unchanged.
                        if (apiClient.isNetworkAvailable()) {
                            if (userPrefs.getLoginType().equals("facebook")) {
                                if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
                                    loginType = "facebook";
                                    loginToken = userPrefs.getToken();
                                    loginUser(loginType, loginToken);
                                    // Returning here stops control from also reaching
                                    // openMainOrQuotes, which would start a second activity.
                                    return;
                                } else {
                                    // The social session is gone, so the saved login is cleared
                                    // and the flow continues as a logged-out user.
                                    userPrefs.setLoggedIn(false);
                                }
                            } else if (userPrefs.getLoginType().equals("google")) {
                                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    loginType = "google";
                                    loginToken = userPrefs.getToken();
                                    loginUser(loginType, loginToken);
                                    return;
                                } else {
                                    userPrefs.setLoggedIn(false);
                                }
                            } else {
                                // Any login type other than facebook or google is sent as "normal"
                                // with an empty token, relying on the saved email and password.
                                loginType = "normal";
                                loginToken = "";
                                loginUser(loginType, loginToken);
                                return;
                            }
                        }
                        openMainOrQuotes();
                    }
                }
            }
        }, 500);

    }
}
