/*
 * Settings screen with a theme choice and an About link. Its three radio buttons are first checked
 * from the mode stored in ThemeSettings. Each later change maps the checked button to "on", "off"
 * or "system", stores that string and passes it to MyApplication.applyThemeMode, in that order, so
 * the stored value and the applied theme always match.
 */
package com.dalratro.mobileindia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalratro.utils.ApiClient;
import com.dalratro.utils.ThemeSettings;

/**
 * Theme mode ("system", "on", "off"), stored in ThemeSettings for MyApplication to apply at the
 * next start and applied here at once; and the About entry.
 */
public class SettingActivity extends AppCompatActivity {

    ThemeSettings themeSettings;
    RadioGroup themeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.lbl_settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ApiClient apiClient = new ApiClient(this);
        apiClient.setWindow(getWindow());
        apiClient.styleSystemBars(getWindow());
        themeSettings = new ThemeSettings(this);

        themeGroup = findViewById(R.id.rg_setting_theme);
        // The stored mode is checked before the listener is set, so opening the screen stores
        // nothing.
        switch (themeSettings.getThemeMode()) {
            case "on":
                themeGroup.check(R.id.rb_theme_on);
                break;
            case "off":
                themeGroup.check(R.id.rb_theme_off);
                break;
            // Any stored value other than "on" or "off", including "system", checks the system
            // button.
            default:
                themeGroup.check(R.id.rb_theme_system);
        }
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id that is not the on or off button maps to "system".
                String mode = checkedId == R.id.rb_theme_on ? "on" : checkedId == R.id.rb_theme_off ? "off" : "system";
                themeSettings.setThemeMode(mode);
                MyApplication.applyThemeMode(mode);
            }
        });

        TextView about = findViewById(R.id.tv_setting_about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, AcitivityAbout.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
