/*
 * Reads quotes from "arr" and shows them in a pager whose pages come from createPage. createPage,
 * layoutId, quoteType and share are the hooks a subclass overrides. showLikes keeps the like row
 * in step with the current page. A like tap either starts LoginActivity with from "app" or sends a
 * like request. onLikeChanged then updates the Quote and QuoteRepository and posts a sticky
 * DeleteEvent or LikeChangeEvent with the position in openedQuotes. The save button, wired only
 * when the layout has one, downloads the image in a background task into the app folder.
 */
package com.dalratro.mobileindia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import com.dalratro.utils.DampedSineInterpolator;
import com.dalratro.utils.ExtendedViewPager;
import com.dalratro.utils.QuoteRepository;
import com.squareup.picasso.Picasso;

import app.asynctask.ApiRequestTask;
import app.interfaces.ActionCallback;
import app.model.BusProvider;
import app.model.DeleteEvent;
import app.model.LikeChangeEvent;
import app.model.Quote;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Swipes through the quotes of "arr" from "pos". Like, share and save act on the page shown.
 * QuoteDetailsText reuses this screen for text quotes.
 */
public class QuoteDetailsImage extends AppCompatActivity {

    /**
     * Protected so subclasses can build pages and share through the same client and pager.
     */
    protected ApiClient apiClient;
    protected ExtendedViewPager viewPager;
    /**
     * quotes shrinks when a quote is dropped, while openedQuotes keeps the order the screen opened
     * with, for event positions.
     */
    protected ArrayList<Quote> quotes, openedQuotes;
    private ImageView likeIcon;
    private TextView likeText;
    /**
     * True when opened from Favourites: unliking there drops the quote from that list.
     */
    private boolean fromUser;

    /**
     * The layout must contain every view id looked up in onCreate, except iv_details_save, which
     * may be absent.
     */
    protected int layoutId() {
        return R.layout.activity_quote_details_image;
    }

    protected String quoteType() {
        return "image";
    }

    protected View createPage(ViewGroup container, Quote quote) {
        View page = LayoutInflater.from(this).inflate(R.layout.layout_pager_quote_image, container, false);
        // Uses the same URL SaveImageTask downloads from, so a saved file matches the page shown.
        Picasso.get().load(apiClient.getImageUrl(quote.getImage(), getString(R.string.latest)))
                .placeholder(R.drawable.placeholder)
                .into((ImageView) page.findViewById(R.id.iv_pager_quote));
        return page;
    }

    protected void share(Quote quote) {
        apiClient.shareQuote("share", quote.getImage(), quote.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());

        Toolbar toolbar = findViewById(R.id.toolbar_quote_details);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiClient = new ApiClient(this);
        apiClient.setWindow(getWindow());
        apiClient.styleSystemBars(getWindow());
        apiClient.showBannerAd((LinearLayout) findViewById(R.id.ll_adView));

        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        fromUser = getIntent().getBooleanExtra("user", false);
        // With nothing to page through the screen closes; every later step assumes at least one
        // quote.
        if (quotes == null || quotes.isEmpty()) {
            finish();
            return;
        }
        // Positions sent with the events index the list as it was opened, which is the list the
        // screen behind still holds.
        openedQuotes = new ArrayList<>(quotes);

        likeIcon = findViewById(R.id.iv_details_like);
        likeText = findViewById(R.id.tv_details_likes);
        viewPager = findViewById(R.id.vp_quote_details);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Reads the live list, so after a drop the count falls and notifyDataSetChanged
                // rebuilds the pages.
                return quotes.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(container, quotes.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt after a quote is dropped from the list.
                return POSITION_NONE;
            }
        });
        // Set before the page listener is added, so the first page's likes are shown by the
        // explicit showLikes call below.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showLikes();
            }
        });
        showLikes();

        findViewById(R.id.ll_details_like).setOnClickListener(view -> {
            // Guests go to sign in with from "app", so LoginActivity finishes back to this screen.
            if (AppConfig.isLoggedIn) {
                toggleLike(quotes.get(viewPager.getCurrentItem()));
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("from", "app");
                startActivity(intent);
            }
        });
        findViewById(R.id.iv_details_share).setOnClickListener(view -> share(quotes.get(viewPager.getCurrentItem())));
        View saveButton = findViewById(R.id.iv_details_save);
        // Null-checked because a layout given by layoutId need not include a save view.
        if (saveButton != null) {
            saveButton.setOnClickListener(view -> {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The quote is taken at tap time, so the download saves the page that was
                    // shown even if the user swipes meanwhile.
                    new SaveImageTask(quotes.get(viewPager.getCurrentItem())).execute();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                }
            });
        }
    }

    private void showLikes() {
        Quote quote = quotes.get(viewPager.getCurrentItem());
        likeIcon.setImageResource(quote.isLiked() ? R.drawable.ic_like_hover : R.drawable.ic_like);
        // parseDouble accepts the integer string, for example "1200", and formatNumber turns it
        // into display text.
        likeText.setText(apiClient.formatNumber(Double.parseDouble(quote.getTotalLikes())));
    }

    /**
     * Sends "1" to like and "0" to unlike. As in the list adapters, an answered code "1" means the
     * quote is now liked and any other code that it is not.
     */
    private void toggleLike(Quote quote) {
        if (!apiClient.isNetworkAvailable()) {
            apiClient.showToast(getString(R.string.err_internet_not_conn));
            return;
        }
        new ApiRequestTask(new ActionCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String status, String code, String message) {
                // The answer can arrive after the screen has closed; nothing is touched in that
                // case.
                if (isFinishing()) return;
                if (!status.equals("1")) {
                    apiClient.showToast(getString(R.string.err_server));
                } else if (code.equals("-1")) {
                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (code.equals("-2")) {
                    apiClient.showErrorDialog(message);
                } else {
                    // For example, a quote with "11" likes that sends "1" and gets code "1"
                    // becomes liked with "12"; an unlike answered with "0" becomes unliked with
                    // "10".
                    boolean liked = code.equals("1");
                    quote.setLiked(liked);
                    quote.setTotalLikes(String.valueOf(Integer.parseInt(quote.getTotalLikes()) + (liked ? 1 : -1)));
                    onLikeChanged(quote, liked);
                    apiClient.showToast(message);
                }
            }
        }, apiClient.getApiRequest(quoteType().equals("image") ? "get_image_like" : "get_text_like", 0, quote.getId(), "",
                quote.isLiked() ? "0" : "1", "", "", "", "", "", "", "", "", "", "", AppConfig.userInfo.getId(), "", null)).execute();
    }

    /**
     * Updates QuoteRepository (getQuotes: the whole list, getSavedQuotes: the shown list with its
     * ad slots) and posts the sticky event the list behind reloads from.
     */
    private void onLikeChanged(Quote quote, boolean liked) {
        // openedQuotes holds the same objects as quotes, so the tapped quote is found there, and
        // it is looked up before any removal.
        int position = openedQuotes.indexOf(quote);
        // Only an unlike from Favourites drops the quote; any other change just updates it in
        // place.
        boolean dropped = fromUser && !liked;
        if (dropped) quotes.remove(quote);

        ArrayList<Quote> shown = QuoteRepository.getInstance().getSavedQuotes();
        for (int i = 0; i < shown.size(); i++) {
            // Null entries (ad slots) are skipped and matching is by id; the loop stops at the
            // first match.
            if (shown.get(i) != null && shown.get(i).getId().equals(quote.getId())) {
                if (dropped) shown.remove(i);
                else shown.set(i, quote);
                break;
            }
        }
        // The full list is replaced by this screen's list, which after a drop no longer holds the
        // quote.
        QuoteRepository.getInstance().getQuotes().clear();
        QuoteRepository.getInstance().getQuotes().addAll(quotes);

        if (dropped) {
            BusProvider.getBus().postSticky(new DeleteEvent(quote, position, quoteType()));
            // An emptied list would leave showLikes no page to read, so the screen closes before
            // reaching it.
            if (quotes.isEmpty()) {
                finish();
                return;
            }
            // Because getItemPosition answers POSITION_NONE, every page is rebuilt, and the same
            // index now shows the next quote, or the last one when the dropped quote was last.
            viewPager.getAdapter().notifyDataSetChanged();
        } else {
            BusProvider.getBus().postSticky(new LikeChangeEvent(liked, position, quote.getTotalLikes(), quote.getId(), quoteType()));
        }
        // Reads whichever page is now current, which after a drop is a different quote.
        showLikes();

        // Grows the icon from half to full size around its centre over 800 ms, eased by
        // DampedSineInterpolator.
        ScaleAnimation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        animation.setInterpolator(new DampedSineInterpolator(0.2, 20));
        likeIcon.startAnimation(animation);
    }

    /**
     * Saves the image into the app folder, which the "saved" tab of My collection lists.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, File> {

        private final Quote quote;

        SaveImageTask(Quote quote) {
            this.quote = quote;
        }

        @Override
        protected File doInBackground(Void... voids) {
            try {
                // Fetched inside doInBackground, off the main thread; a null bitmap reaches
                // onPostExecute as a failed save.
                Bitmap bitmap = apiClient.getBitmapFromUrl(apiClient.getImageUrl(quote.getImage(), getString(R.string.latest)));
                if (bitmap == null) return null;
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name));
                folder.mkdirs();
                // Named by quote id, so saving the same quote again overwrites one JPEG file.
                File file = new File(folder, "quote_" + quote.getId() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // Runs on the main thread, so the toast can be shown directly.
            apiClient.showToast(file != null ? getString(R.string.details_saved, file.getAbsolutePath()) : getString(R.string.details_save_failed));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
