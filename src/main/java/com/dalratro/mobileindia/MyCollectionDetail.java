/*
 * Reads a list of file paths from the intent and closes at once if it is null or empty. Otherwise
 * it pages through the paths, with Picasso loading each file into an inflated page. The share and
 * upload buttons both read the pager's current item, so they act on whichever image is on screen
 * when tapped. Upload hands that path to UploadQuotes under "image".
 */
package com.dalratro.mobileindia;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.dalratro.utils.ApiClient;
import com.dalratro.utils.ExtendedViewPager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Swipes through the saved images of "array" from "pos"; the one shown can be shared or uploaded.
 */
public class MyCollectionDetail extends AppCompatActivity {

    ExtendedViewPager viewPager;
    ArrayList<String> paths;
    ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_detail);

        Toolbar toolbar = findViewById(R.id.toolbar_my_collection_detail);
        toolbar.setTitle(getString(R.string.my_collection));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiClient = new ApiClient(this);
        apiClient.setWindow(getWindow());
        apiClient.styleSystemBars(getWindow());
        // The sender must put an ArrayList of String paths under "array"; any other Serializable
        // fails this cast.
        paths = (ArrayList<String>) getIntent().getSerializableExtra("array");
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }

        viewPager = findViewById(R.id.vp_my_collection_detail);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own key object, since instantiateItem returns the inflated
                // view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(MyCollectionDetail.this).inflate(R.layout.layout_pager_quote_image, container, false);
                // Loads from local storage; the placeholder shows until the file is decoded.
                Picasso.get().load(new File(paths.get(position)))
                        .placeholder(R.drawable.placeholder)
                        .into((ImageView) page.findViewById(R.id.iv_pager_quote));
                // The page has to be added to the container here, because ViewPager does not add
                // it by itself.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page ViewPager no longer keeps, which was added in instantiateItem.
                container.removeView((View) object);
            }
        });
        // A missing "pos" opens the first image; ViewPager clamps an index past the end to the
        // last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));

        findViewById(R.id.iv_my_detail_share).setOnClickListener(view -> apiClient.shareImage(paths.get(viewPager.getCurrentItem())));
        findViewById(R.id.iv_my_detail_upload).setOnClickListener(view -> {
            Intent intent = new Intent(this, UploadQuotes.class);
            intent.putExtra("image", paths.get(viewPager.getCurrentItem()));
            startActivity(intent);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
