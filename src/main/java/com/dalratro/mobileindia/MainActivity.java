/*
 * Hosts the app's main screen: a toolbar whose custom button opens a navigation drawer, a frame
 * where drawer picks swap section fragments, and a banner ad area that is refilled from a
 * ConsentManager callback. onCreate builds the helpers and loads app details. Online, it fetches
 * them through AppDetailsTask and saves them. Offline, it restores them from DatabaseHelper.
 * replaceFragment keeps the home fragment as the base and stacks other sections above it on the
 * back stack. onBackPressed unwinds that stack before offering an exit dialog.
 * AppConfig.isLoggedIn drives the drawer's login and profile items on create and on every resume.
 */
package com.dalratro.mobileindia;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.home.CategoriesFragment;
import app.home.FavouritesFragment;
import app.home.HomeFragment;
import app.home.LatestFragment;
import app.home.MyQuotesCategoryFragment;
import app.home.TopLikedFragment;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.ApiClient;
import com.dalratro.utils.ConsentManager;
import com.dalratro.utils.DatabaseHelper;
import com.google.android.material.navigation.NavigationView;

import app.asynctask.AppDetailsTask;
import app.interfaces.AdRefreshListener;
import app.interfaces.AppDetailsCallback;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    ApiClient apiClient;
    DatabaseHelper databaseHelper;
    /**
     * Shared with fetchAppDetails: the task's onStart shows it and onEnd dismisses it.
     */
    ProgressDialog progressDialog;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    MenuItem loginItem,profileItem;
    FragmentManager fragmentManager;
    ConsentManager consentManager;
    /**
     * Banner ads are loaded into this view whenever ConsentManager fires onRefreshAds.
     */
    private LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        databaseHelper = new DatabaseHelper(this);
        apiClient = new ApiClient(this);
        apiClient.styleSystemBars(getWindow());
        apiClient.setWindow(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot back out of the loading state; it closes through the
        // dismiss in fetchAppDetails' onEnd.
        progressDialog.setCancelable(false);

        fragmentManager = getSupportFragmentManager();

        adContainer = findViewById(R.id.ll_adView);
        consentManager = new ConsentManager(this, new AdRefreshListener() {
            @Override
            public void onRefreshAds() {
                apiClient.showBannerAd(adContainer);
            }
        });

        // Toolbar setup with Drawer and Navigation item selection handler
        drawerLayout = findViewById(R.id.drawer_layout);

        // The built-in hamburger indicator is disabled and replaced by R.mipmap.ic_nav. With the
        // indicator off, toolbar navigation clicks go to the listener below, which opens the
        // drawer from the start edge.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        toggle.setHomeAsUpIndicator(R.mipmap.ic_nav);
        drawerLayout.setDrawerListener(toggle);
        // Aligns the toggle's icon with the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        loginItem = menu.findItem(R.id.nav_login);
        profileItem = menu.findItem(R.id.nav_profile);
        updateMenuItems();

        // Any exception from the network check, the fetch or the offline load is printed and
        // swallowed, so the home fragment below is still shown.
        try {
            if (apiClient.isNetworkAvailable()) {
                fetchAppDetails();
            } else {
                // The offline path restores what an earlier online run stored with saveAppDetails.
                // It runs the consent check unconditionally, whereas the online path runs it only
                // on a success code.
                databaseHelper.loadAppDetails();
                consentManager.checkConsentStatus();
                Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initializing HomeFragment by default
        replaceFragment(new HomeFragment(), getString(R.string.home));
        navigationView.setCheckedItem(R.id.nav_home);
        checkStoragePermission();
    }

    /**
     * Returns true when write access is already held, or on devices below API 23, which have no
     * runtime requests. Otherwise it fires request 102 and returns false, and the answer arrives
     * later in onRequestPermissionsResult.
     */
    public Boolean checkStoragePermission() {
        int WriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (WriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102:
                // An interrupted request delivers an empty grantResults, which counts as a denial
                // here.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    Toast.makeText(this, getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void fetchAppDetails() {
        new AppDetailsTask(new AppDetailsCallback() {
            @Override
            public void onEnd(String status, String code, final String message) {
                progressDialog.dismiss();
                // Codes "-1" and "-2" mark failures. "-2" shows the server message alone, and "-1"
                // shows it under an unauthorized-access title. Any other code is treated as
                // success, which triggers the consent check and caches the details.
                if (!code.equals("-1") && !code.equals("-2")) {
                    consentManager.checkConsentStatus();
                    databaseHelper.saveAppDetails();
                } else if (code.equals("-2")) {
                    apiClient.showErrorDialog(message);
                } else {
                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, apiClient.getApiRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * Adds a non-home section above the base fragment and records it on the back stack under its
     * tag, so back returns to the base. For example, on Home with an empty stack, choosing Latest
     * hides fragment 0 and adds Latest. Choosing Categories next first pops Latest, then hides
     * fragment 0 again and adds Categories.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStackImmediate();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(!tag.equals(getString(R.string.home))){
            // Hiding rather than replacing keeps the base fragment's view and state alive
            // underneath the new section.
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.frame_layout,fragment,tag);
            transaction.addToBackStack(tag);
        } else {
            // Replace removes whatever fills the frame and adds no back stack entry. Back from
            // home therefore reaches the exit dialog.
            transaction.replace(R.id.frame_layout,fragment,tag);
        }
        transaction.commit();
        getSupportActionBar().setTitle(tag);
    }

    @Override
    protected void onResume() {
        // Refreshes the drawer so a change to AppConfig.isLoggedIn made while another activity was
        // in front shows on return.
        updateMenuItems();
        super.onResume();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.nav_home){
            replaceFragment(new HomeFragment(), getString(R.string.home));
        } else if (id == R.id.nav_category) {
            replaceFragment(new CategoriesFragment(), getString(R.string.categories));
        } else if (id == R.id.nav_latest) {
            replaceFragment(new LatestFragment(), getString(R.string.latest));
        } else if (id == R.id.nav_topLiked) {
            replaceFragment(new TopLikedFragment(), getString(R.string.topliked));
        } else if (id == R.id.nav_fav) {
            replaceFragment(new FavouritesFragment(), getString(R.string.favourites));
        } else if (id == R.id.nav_myCollection) {
            // The first tap without permission only starts the request and leaves the current
            // screen. The user must tap again after granting.
            if (checkStoragePermission()) {
                replaceFragment(new MyQuotesCategoryFragment(), getString(R.string.my_collection));
            }
        } else if (id == R.id.nav_uploads) {
            Intent uploadQuotes = new Intent(this, UploadQuotes.class);
            startActivity(uploadQuotes);
        } else if (id == R.id.nav_profile) {
            Intent myProfile = new Intent(this, ProfileActivity.class);
            startActivity(myProfile);
        } else if (id == R.id.nav_login) {
            apiClient.handleLoginClick();
        } else if (id == R.id.nav_settings) {
            Intent settings = new Intent(this, SettingActivity.class);
            startActivity(settings);
        }  else if (id == R.id.nav_quotemaker) {
            Intent quoteMaker = new Intent(this, MakeQuotesActivity.class);
            startActivity(quoteMaker);
        }
        // The drawer closes after every selection, including those that start another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        // Returning true shows the tapped item as selected.
        return true;
    }

    private void showExitDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));

        String positiveText = getString(R.string.exit);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        String negativeText = getString(R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    // The body is empty because AlertDialog buttons dismiss the dialog on their
                    // own.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back handling runs in this order: close an open drawer, then pop a stacked section, then
        // ask before exiting.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (fragmentManager.getBackStackEntryCount() != 0) {
            // With one stacked section the index is 0, the base fragment added first. If its tag
            // is home, Home is re-checked in the drawer, and the title is set before the pop.
            String currentTag = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag();
            if (currentTag.equals(getString(R.string.home))) {
                currentTag = getString(R.string.home);
                navigationView.setCheckedItem(R.id.nav_home);
            }
            getSupportActionBar().setTitle(currentTag);
            // Pops the back stack entry, which reverses the hide-and-add and shows the base
            // fragment again.
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    /**
     * The drawer state follows AppConfig.isLoggedIn. When it is true, the profile item is shown
     * and the login item reads as logout. profileItem is assumed to be found whenever loginItem
     * is.
     */
    public void updateMenuItems(){
        if(loginItem != null) {
            if (AppConfig.isLoggedIn) {
                profileItem.setVisible(true);
                loginItem.setTitle(getResources().getString(R.string.logout));
                loginItem.setIcon( getResources().getDrawable(R.mipmap.logout));
            } else {
                profileItem.setVisible(false);
                loginItem.setTitle(getResources().getString(R.string.login));
                loginItem.setIcon( getResources().getDrawable(R.mipmap.login));
            }
        }
    }
}
