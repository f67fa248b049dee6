/*
 * Hosts two swipeable upload pages, image first and text second, in a ViewPager fed by an inner
 * FragmentStatePagerAdapter, with two TextViews serving as tab headers. Swiping fires
 * onPageSelected, which recolours the headers through selectTab. Tapping a header recolours the
 * headers and moves the pager. The image path from the launching intent's "image" extra is kept in
 * a field and handed to the image page's fragment when the adapter builds it. The toolbar's home
 * arrow acts like the back button.
 */
package com.dalratro.mobileindia;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.utils.ApiClient;

import app.home.TextQuoteFragment;
import app.home.UploadFragment;

public class UploadQuotes extends AppCompatActivity {

    Toolbar toolbar;
    private ApiClient apiClient;
    ViewPager viewPager;
    TextView imageTab, textTab;
    TabPagerAdapter pagerAdapter;
    /**
     * The adapter reads this field each time it builds page 0, so that page gets whatever the
     * field holds at that moment, not at adapter construction.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_quotes);
        toolbar = findViewById(R.id.toolbar_upload);
        toolbar.setTitle(getResources().getString(R.string.upload));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        apiClient = new ApiClient(this);
        apiClient.setWindow(getWindow());
        apiClient.styleSystemBars(getWindow());

        viewPager = findViewById(R.id.viewpager_uploads);
        imageTab = findViewById(R.id.tv_tab_image);
        textTab = findViewById(R.id.tv_tab_text);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header colours in step with swipes as well as with setCurrentItem
                // calls that change the page.
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectTab runs before setCurrentItem because the pager reports onPageSelected
                // only when the page actually changes. Tapping the header of the page already
                // shown still restyles it, and a real change just restyles twice with the same
                // result.
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });
        try {
            // A missing extra gives null rather than an exception, and that null is what
            // newInstance receives for page 0.
            imagePath = getIntent().getStringExtra("image");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // setDisplayHomeAsUpEnabled makes the toolbar arrow arrive as android.R.id.home, which is
        // treated as back. The item is still passed to the superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fresh fragment whenever the pager asks for a page. As a state adapter, it may
     * destroy off-screen pages and rebuild them later through getItem.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new UploadFragment().newInstance(imagePath);
                    break;
                case 1:
                    fragment = new TextQuoteFragment().newInstance();
                    break;
                // getCount limits positions to 0 and 1; any other position falls back to the text
                // page.
                default:
                    fragment = new TextQuoteFragment().newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.image);
                case 1:
                    return getResources().getString(R.string.text);
                default:
                    return getResources().getString(R.string.image);
            }
        }
    }

    /**
     * Position 0 highlights the image header with violet text and the selected background. Any
     * other position highlights the text header instead, and the other header gets white text and
     * the unselected background.
     */
    private void selectTab(int pos) {
        int white = ContextCompat.getColor(this, R.color.white);
        int violet = ContextCompat.getColor(this, R.color.gradient_color_1);
        if (pos == 0) {
            imageTab.setTextColor(violet);
            textTab.setTextColor(white);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else {
            textTab.setTextColor(violet);
            imageTab.setTextColor(white);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }
}
