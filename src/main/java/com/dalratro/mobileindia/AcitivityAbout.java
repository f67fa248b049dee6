/*
 * Shows an About screen built from AppConfig.adSettings: name, logo, version, contact cards and an
 * HTML description. onCreate binds every view first. It then fetches app details when the network
 * is up, or, when offline, fills the page from data already saved through DatabaseHelper. The
 * fetch runs in an AppDetailsTask whose callback shows a blocking progress dialog and reports
 * rejection codes through ApiClient dialogs; on any other code it fills the page and saves it.
 * populateAboutInfo needs the view fields, so it may run only after onCreate has looked them up.
 */
package com.dalratro.mobileindia;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.ApiClient;
import com.dalratro.utils.DatabaseHelper;
import com.squareup.picasso.Picasso;

import app.interfaces.AppDetailsCallback;
import app.asynctask.AppDetailsTask;

public class AcitivityAbout extends AppCompatActivity {
    ApiClient apiClient;
    String appName;
    TextView appNameView;
    String appVersion;
    String aboutHtml;
    String company;
    TextView companyView;
    String contact;
    TextView contactView;
    String email;
    TextView emailView;
    ProgressDialog progressDialog;
    String website;
    TextView websiteView;
    String logoUrl;
    ImageView logoView;
    WebView webView;
    TextView versionView;
    CardView emailCard;
    CardView websiteCard;
    CardView companyCard;
    CardView contactCard;

    DatabaseHelper databaseHelper;
    Toolbar toolbar;

    private void loadAppDetails() {
        new AppDetailsTask(new AppDetailsCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String status, String code, String message) {
                progressDialog.dismiss();
                // A status other than "1" only dismisses the dialog and leaves the page as the
                // layout defines it.
                if (status.equals("1")) {
                    // "-1" and "-2" mark a rejected request
                    if (code.equals("-1") || code.equals("-2")) {
                        if (code.equals("-2")) {
                            apiClient.showErrorDialog(message);
                        } else {
                            apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        // The page is filled before databaseHelper.saveAbout(). When offline, onCreate
                        // shows the page only if databaseHelper.hasAbout() is true.
                        populateAboutInfo();
                        databaseHelper.saveAbout();
                    }
                }
            }
        }, apiClient.getApiRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "",  "", null)).execute();
    }

    /**
     * Every getter used here must return a non-null string, because each value is trimmed. A blank
     * email, website, company or contact leaves its card as the layout defines it, a blank version
     * leaves versionView unchanged, and a blank logo hides the logo view entirely.
     */
    public void populateAboutInfo() {
        appName = AppConfig.adSettings.getAppName();
        logoUrl = AppConfig.adSettings.getAppLogo();
        aboutHtml = AppConfig.adSettings.getAppDescription();
        appVersion = AppConfig.adSettings.getAppVersion();
        company = AppConfig.adSettings.getCompany();
        contact = AppConfig.adSettings.getContact();
        website = AppConfig.adSettings.getWebsite();
        email = AppConfig.adSettings.getEmail();

        AppConfig.adSettings.getExtraInfo();
        AppConfig.adSettings.getMoreInfo();

        appNameView.setText(appName);
        if (!email.trim().isEmpty()) {
            emailCard.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }
        if (!website.trim().isEmpty()) {
            websiteCard.setVisibility(View.VISIBLE);
            websiteView.setText(website);
        }
        if (!company.trim().isEmpty()) {
            companyCard.setVisibility(View.VISIBLE);
            companyView.setText(company);
        }
        if (!contact.trim().isEmpty()) {
            contactCard.setVisibility(View.VISIBLE);
            contactView.setText(contact);
        }
        if (!appVersion.trim().isEmpty()) {
            versionView.setText(appVersion);
        }
        if (logoUrl.trim().isEmpty()) {
            logoView.setVisibility(View.GONE);
        } else {
            // A bare file name is looked up under AppConfig.imagesUrl; a full URL is used as it is.
            Picasso.get().load(apiClient.getImageUrl(logoUrl, "about")).into(logoView);
        }

        String mimeType = "text/html;charset=UTF-8";
        String encoding = "utf-8";

        String html;
        // The description is inserted as raw HTML inside a minimal page whose body text is white
        // in dark mode and black otherwise. The WebView background is made transparent so the
        // activity background shows behind the text.
        if (apiClient.isDarkMode()) {
            html = "<html><head><style> body{color:#fff !important;text-align:left}</style></head><body>" + aboutHtml + "</body></html>";
        } else {
            html = "<html><head><style> body{color:#000 !important;text-align:left}</style></head><body>" + aboutHtml + "</body></html>";
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The UTF-8 mime type and encoding keep non-ASCII text intact, and the empty last argument
        // gives the page no history URL.
        webView.loadDataWithBaseURL("blarg://ignored", html, mimeType, encoding, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        databaseHelper = new DatabaseHelper(this);
        apiClient = new ApiClient(this);
        apiClient.setWindow(getWindow());
        apiClient.styleSystemBars(getWindow());
        toolbar = (Toolbar) findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.menu_about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Not cancellable, so the user cannot dismiss it while the request runs; only onEnd
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        webView = (WebView) findViewById(R.id.webView);
        appNameView = (TextView) findViewById(R.id.textView_about_appname);
        emailView = (TextView) findViewById(R.id.textView_about_email);
        websiteView = (TextView) findViewById(R.id.textView_about_site);
        companyView = (TextView) findViewById(R.id.textView_about_company);
        contactView = (TextView) findViewById(R.id.textView_about_contact);
        versionView = (TextView) findViewById(R.id.textView_about_appversion);
        logoView = (ImageView) findViewById(R.id.iv_about_logo);
        emailCard = (CardView) findViewById(R.id.ll_email);
        websiteCard = (CardView) findViewById(R.id.ll_website);
        contactCard = (CardView) findViewById(R.id.ll_contact);
        companyCard = (CardView) findViewById(R.id.ll_company);

        // With no network and nothing saved, the page keeps the layout's defaults and no request
        // is made.
        if (apiClient.isNetworkAvailable()) {
            loadAppDetails();
        } else if (databaseHelper.hasAbout()) {
            populateAboutInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, acts like back; other items go to the
        // default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
