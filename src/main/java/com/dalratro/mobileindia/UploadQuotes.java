package com.dalratro.mobileindia;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.e_2;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;
import androidx.fragment.app.o;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.utils.ApiClient;

import app.home.TextQuoteFragment;
import app.home.UploadFragment;

public class UploadQuotes extends e_2 {

    Toolbar toolbar;
    private ApiClient windowStyler;
    ViewPager viewPager;
    TextView imageTab, textTab;
    TabPagerAdapter pagerAdapter;
    private String imageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_quotes);
        toolbar = findViewById(R.id.toolbar_upload);
        toolbar.setTitle(getResources().getString(R.string.upload));
        R(toolbar);
        K().r(true);
        windowStyler = new ApiClient(this);
        windowStyler.styleWindow(getWindow());
        windowStyler.styleSystemBars(getWindow());

        viewPager = findViewById(R.id.viewpager_uploads);
        imageTab = findViewById(R.id.tv_tab_image);
        textTab = findViewById(R.id.tv_tab_text);

        pagerAdapter = new TabPagerAdapter(z());
        viewPager.setAdapter(pagerAdapter);

        viewPager.c(new ViewPager.j() {
            @Override
            public void b(int position) {
            }

            @Override
            public void c(int position) {
                selectTab(position);
            }

            @Override
            public void a(int arg0, float arg1, int arg2) {
            }
        });
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            imageName = getIntent().getStringExtra("image");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    class TabPagerAdapter extends o {

        TabPagerAdapter(i_2 fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment t(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new UploadFragment().newInstance(imageName);
                    break;
                case 1:
                    fragment = new TextQuoteFragment().newInstance();
                    break;
                default:
                    fragment = new TextQuoteFragment().newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int d() {
            return 2;
        }

        @Override
        public CharSequence f(int position) {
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

    private void selectTab(int pos) {
        int white = d.h.e.a.d(this, R.color.white);
        int violet = d.h.e.a.d(this, R.color.gradient_color_1);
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
