/*
 * Renders a list of text quotes with native ad slots mixed in, plus one trailing progress row. The
 * displayed list, quotes, holds quote objects and null entries that mark ad slots. allQuotes is a
 * second list, and a tapped position is translated into it by matching quote ids before the quote
 * is shared or QuoteDetailsText is opened. getItemViewType gives every position its own code,
 * which onCreateViewHolder turns into a progress, ad or quote holder and onBindViewHolder fills
 * according to the holder class. Ads come either from AdMob ads pushed in through addAdmobAd or
 * from a Facebook NativeAdsManager, with AppConfig.nativeAdNetwork choosing between them. Likes go
 * through ApiRequestTask and change local state only on a successful reply.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mobileindia.LoginActivity;
import com.dalratro.mobileindia.QuoteDetailsText;
import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import com.dalratro.utils.QuoteRepository;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.asynctask.ApiRequestTask;
import app.interfaces.ActionCallback;
import app.interfaces.ItemClickListener;
import app.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The adapter uses the raw type because rows use three unrelated holder classes. onBindViewHolder
 * tells them apart with instanceof.
 */
public class TextQuotesAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Read only in the Facebook branch of ad binding, when a slot is empty and fewer than five
     * Facebook ads are cached. Unless it was set through setFacebookAdsManager, nextNativeAd on it
     * throws NullPointerException.
     */
    private NativeAdsManager nativeAdsManager;
    /**
     * user is unboxed in onBindViewHolder, so it must not be null. hasAds starts false and turns true only once
     * an ad or an ad manager is supplied.
     */
    private Boolean user, hasAds = false;
    /**
     * Filled by addAdmobAd. A slot picks one of these at random, so the same ad can fill several
     * slots, and no AdMob ad is shown until five are held.
     */
    private List<UnifiedNativeAd> admobAds = new ArrayList<>();
    /**
     * quotes is what the rows show, null ad slots included. allQuotes is the list handed to the
     * detail screen, and positions in quotes are mapped into it by id. Both are the caller's
     * lists, stored by reference.
     */
    private ArrayList<Quote> quotes, allQuotes;
    /**
     * Facebook ads already taken from the manager. The list grows by one per filled slot only
     * while it holds fewer than five, so it never exceeds five.
     */
    private ArrayList<com.facebook.ads.NativeAd> facebookAds = new ArrayList<>();
    private ApiClient utils;
    // The footer's bar, kept by this adapter only, so no list hides another's and no closed
    // screen's view stays reachable.
    private CircularProgressBar progressBar;

    // Variable for action on clicking an itemView
    ItemClickListener actionListener = (int position, String action) -> {
        // The position is translated first, so both actions index allQuotes. A position whose id
        // is not found falls back to index 0.
        int index = findIndexInAllQuotes(position);
        switch (action) {
            case "share":
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources()
                        .getString(R.string.share_via));
                // The shared text is the quote, a blank line, the app name and a store link built
                // from this app's package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, allQuotes.get(index)
                        .getQuote() + "\n\n" + context.getResources()
                        .getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" +
                        context.getPackageName());
                context.startActivity(Intent.createChooser(shareIntent, context.getResources()
                        .getString(R.string.share_via)));
                break;

            case "list":
                // The repository's saved list is replaced with the displayed quotes, null ad slots
                // included, before the detail screen opens. The intent itself carries allQuotes
                // and the translated index.
                QuoteRepository.getInstance()
                        .getSavedQuotes()
                        .clear();
                QuoteRepository.getInstance()
                        .getSavedQuotes()
                        .addAll(quotes);
                Intent intent = new Intent(context, QuoteDetailsText.class);
                intent.putExtra("pos", index);
                intent.putExtra("arr", allQuotes);
                intent.putExtra("user", user);
                context.startActivity(intent);
                break;
        }
    };

    public TextQuotesAdapter(Context context, Boolean user, ArrayList<Quote> quotes, ArrayList<Quote> allQuotes) {
        this.quotes = quotes;
        this.allQuotes = allQuotes;
        this.context = context;
        this.user = user;
        // Field initializers run before the constructor body, so actionListener is set by the time
        // it reaches ApiClient. Its lambda reads utils and the lists only when a click arrives.
        this.utils = new ApiClient(context, actionListener);
    }

    private boolean isLastItem(int position) {
        // This position exists only because getItemCount() adds one row past the last quote.
        return position == quotes.size();
    }

    /**
     * Sends the opposite of the current like state for the quote at pos: "1" when it is not liked,
     * "0" when it is. The count and the flag change only in onEnd, from the server's reply, so a
     * failed request leaves the row untouched. Without a network, only a toast is shown.
     */
    private void updateLike(String id, int pos) {
        String like;
        if (utils.isNetworkAvailable()) {

            if (!quotes.get(pos)
                    .isLiked()) {
                like = "1";
            } else {
                like = "0";
            }

            // The request carries the action name, the quote id, the like value and
            // AppConfig.userInfo's id. pos was captured at tap time and is used again when the
            // reply arrives.
            ApiRequestTask task = new ApiRequestTask(new ActionCallback() {
                @Override
                public void onEnd(String status, String code, String message) {
                    // Local state changes only when the status is "1". The echoed code then
                    // decides the direction, e.g. "12" likes become "13" and the quote is marked
                    // liked.
                    if (status.equals("1")) {
                        String newTotalLikes;
                        if (code.equals("1")) {
                            newTotalLikes = String.valueOf(Integer.parseInt(quotes.get(pos)
                                    .getTotalLikes()) + 1);
                            quotes.get(pos)
                                    .setLiked(true);
                        } else {
                            // Any code other than "1" counts as an unlike and takes one away, so
                            // 13 becomes 12.
                            newTotalLikes = String.valueOf(Integer.parseInt(quotes.get(pos)
                                    .getTotalLikes()) - 1);
                            quotes.get(pos)
                                    .setLiked(false);
                        }
                        quotes.get(pos)
                                .setTotalLikes(newTotalLikes);
                        // Rebinding the row redraws the count text and swaps the like icon to
                        // match the new flag.
                        notifyItemChanged(pos);
                        utils.showToast(message);
                    }
                }

                @Override
                public void onStart() {
                }
            }, utils.getApiRequest("get_text_like", 0, id, "",
                    like, "", "", "", "", "", "", "", "", "", "", AppConfig.userInfo.getId(), "", null));
            task.execute();
        } else {
            utils.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Registers each asset view with the AdMob view, fills the assets the ad provides, hides those
     * it lacks, and only then attaches the ad. A missing text, button or rating becomes INVISIBLE
     * and keeps its space, while a missing icon becomes GONE and frees its space. The headline is
     * set without a null check.
     */
    private void bindAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets may be missing, so check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView()
                    .setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView()
                    .setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView()
                    .setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView()
                    .setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView()
                    .setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView()
                    .setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView()
                    .setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView()
                    .setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView()
                    .setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView()
                    .setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView()
                    .setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating()
                    .floatValue());
            adView.getStarRatingView()
                    .setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView()
                    .setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView()
                    .setVisibility(View.VISIBLE);
        }

        // Hand the populated view over to the native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Each call appends one ad and enables ad binding. Slots using AdMob stay empty until five ads
     * have been added.
     */
    public void addAdmobAd(UnifiedNativeAd nativeAd) {
        admobAds.add(nativeAd);
        hasAds = true;
    }

    /**
     * Destroys every held ad but leaves them in the list. An exception from one ad ends the loop
     * at that ad and is only printed, so the ads after it are not destroyed.
     */
    public void destroyAdmobAds() {
        try {
            for (int i = 0; i < admobAds.size(); i++) {
                admobAds.get(i)
                        .destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search for the allQuotes entry whose id equals the id of quotes at position. For
     * example, quotes [A, null, B] with allQuotes [A, B] maps position 2 to 1. Returns 0 when
     * nothing matches, which looks the same as a match at index 0.
     */
    public int findIndexInAllQuotes(int position) {
        for (int index = 0; index < allQuotes.size(); index++) {
            if (allQuotes.get(index)
                    .getId()
                    .equals(quotes.get(position)
                            .getId())) {
                return index;
            }
        }
        return 0;
    }

    public void hideProgress() {
        // This hides the bar of the most recently created ProgressHolder of this adapter. Before
        // any exists it throws NullPointerException.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Enables ad binding backed by Facebook ads. The manager is asked for a new ad only while
     * fewer than five are cached.
     */
    public void setFacebookAdsManager(NativeAdsManager nativeAdsManager) {
        this.nativeAdsManager = nativeAdsManager;
        hasAds = true;
    }

    @Override
    public int getItemCount() {
        // The extra row is the progress footer, so an empty quotes list still gives a count of 1.
        return quotes.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a given row's id moves with inserts and removals.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are -1 for the progress row, 1000 + position for a null ad slot, and
        // -2 - position for a quote. For example, a null at 7 gives 1007 and a quote at 7 gives
        // -9, so a quote never reaches the ad range however long the list grows.
        // onCreateViewHolder relies on these ranges.
        if (isLastItem(position)) {
            return -1;
        } else {
            // null entries are ad slots
            return quotes.get(position) == null ? 1000 + position : -2 - position;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder class, set in onCreateViewHolder from the view type, decides which branch
        // runs. The background color is parsed with Color.parseColor, which throws on a string it
        // cannot read.
        if (holder instanceof TextQuoteHolder) {

            ((TextQuoteHolder) holder).textContainer.setBackgroundColor(Color.parseColor(quotes.get(position)
                    .getBgColor()));
            ((TextQuoteHolder) holder).viewsIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));

            // The approved badge needs both the user flag from the constructor and an approved
            // quote.
            if (user && quotes.get(position)
                    .isApproved()) {
                ((TextQuoteHolder) holder).statusIcon.setVisibility(View.VISIBLE);
            } else {
                ((TextQuoteHolder) holder).statusIcon.setVisibility(View.GONE);
            }

            // A blank text color leaves the view's current color, which for a reused holder is the
            // one from its previous bind.
            if (!quotes.get(position)
                    .getTextColor()
                    .trim()
                    .equals("")) {
                ((TextQuoteHolder) holder).quoteText.setTextColor(Color.parseColor(quotes.get(position)
                        .getTextColor()));
            }

            if (!quotes.get(position)
                    .getFont()
                    .trim()
                    .equals("")) {
                // A font name that fails to load from fonts/quotes/ falls back to Roboto.ttf in
                // the same folder. A blank font name keeps the holder's current typeface.
                try {
                    ((TextQuoteHolder) holder).font = Typeface.createFromAsset(context.getAssets(), "fonts/quotes/" + quotes.get(position)
                            .getFont());
                } catch (Exception e) {
                    ((TextQuoteHolder) holder).font = Typeface.createFromAsset(context.getAssets(), "fonts/quotes/" + "Roboto.ttf");
                }
                ((TextQuoteHolder) holder).quoteText.setTypeface(((TextQuoteHolder) holder).font);
            }

            ((TextQuoteHolder) holder).likeText.setText(utils.formatNumber(Double.parseDouble(quotes.get(position)
                    .getTotalLikes())));
            ((TextQuoteHolder) holder).viewsText.setText(utils.formatNumber(Double.parseDouble(quotes.get(position)
                    .getTotalViews())));
            ((TextQuoteHolder) holder).quoteText.setText(quotes.get(position)
                    .getQuote());

            // The icon follows the quote's liked flag, which only a successful like reply changes.
            if (quotes.get(holder.getAdapterPosition())
                    .isLiked()) {
                ((TextQuoteHolder) holder).likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
            } else {
                ((TextQuoteHolder) holder).likeIcon.setImageResource(R.mipmap.ic_like_grey);
            }

            ((TextQuoteHolder) holder).textContainer.setOnClickListener(view -> utils.handleClick(holder.getAdapterPosition(), "list"));

            ((TextQuoteHolder) holder).shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, and actionListener maps it to the
                    // allQuotes entry whose text is shared.
                    utils.handleClick(holder.getAdapterPosition(), "share");
                }
            });

            ((TextQuoteHolder) holder).likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With isLoggedIn false, tapping like opens LoginActivity with from=app
                    // instead of sending a like.
                    if (AppConfig.isLoggedIn) {
                        updateLike(quotes.get(holder.getAdapterPosition())
                                .getId(), holder.getAdapterPosition());
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("from", "app");
                        context.startActivity(intent);
                    }
                }
            });

        } else if (holder instanceof AdHolder) {

            // A slot is filled only once: later binds of the same holder find a child in the
            // container and leave it as it is.
            if (hasAds) { // if has ad
                if (((AdHolder) holder).adContainer.getChildCount() == 0) { // if the container is empty
                    if (AppConfig.nativeAdNetwork.equals("admob")) { // if admob

                        // With fewer than five AdMob ads held, the slot stays empty and its
                        // visibility is not set, so a later bind can fill it.
                        if (admobAds.size() < 5) return;

                        Random random = new Random();
                        // A uniform pick over all held ads, from 0 to 6 when seven are held, so
                        // one ad can show in several slots.
                        int randomAd = random.nextInt(admobAds.size());

                        // The context must be an Activity, since its inflater is used. Inflating
                        // with a null parent ignores the layout root's own layout params.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) ((Activity) context).getLayoutInflater()
                                .inflate(R.layout.layout_native_ad_admob, null);

                        // The ad is bound into the new view before the view enters the container.
                        bindAdmobAd(admobAds.get(randomAd), adView);
                        ((AdHolder) holder).adContainer.removeAllViews();
                        ((AdHolder) holder).adContainer.addView(adView);

                    } else { // if facebook
                        NativeAdLayout adView = (NativeAdLayout) ((Activity) context).getLayoutInflater()
                                .inflate(R.layout.layout_native_ad_fb, null);

                        com.facebook.ads.NativeAd nativeAd;
                        // Below five cached ads, each slot pulls a new ad from the manager and
                        // keeps it. From five on, a slot reuses one of the five at random; a draw
                        // of 3 reuses the fourth.
                        if (facebookAds.size() >= 5) {
                            Random random = new Random();
                            int randomAd = random.nextInt(5);

                            nativeAd = facebookAds.get(randomAd);
                        } else {
                            nativeAd = nativeAdsManager.nextNativeAd();
                            facebookAds.add(nativeAd);
                        }

                        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                        // The AdChoices view is put at the front of its container after the
                        // container is cleared.
                        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, adView);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        // Create native UI using the ad metadata.
                        com.facebook.ads.MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                        com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                        // Set the Text.
                        nativeAdTitle.setText(nativeAd.getAdvertiserName());
                        nativeAdBody.setText(nativeAd.getAdBodyText());
                        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                        // When the ad has no call to action, the button is INVISIBLE and keeps its
                        // space. Its text is still set either way.
                        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                        // Create a list of clickable views
                        List<View> clickableViews = new ArrayList<>();
                        // Only the title and the call-to-action button take clicks. The media and
                        // icon views are passed to registerViewForInteraction separately.
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdCallToAction);

                        // Register the Title and CTA button to listen for clicks.
                        nativeAd.registerViewForInteraction(
                                adView,
                                nativeAdMedia,
                                nativeAdIcon,
                                clickableViews);

                        ((AdHolder) holder).adContainer.addView(adView);

                    }
                    ((AdHolder) holder).adContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The footer is the only row when quotes is empty, so the spinner is hidden. Otherwise
            // it keeps its visibility until hideProgress is called.
            if (getItemCount() == 1) {
                ((ProgressHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Maps the codes from getItemViewType back to holder types. Anything at 1000 or above is an ad slot.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            holder = new ProgressHolder(view);
            progressBar = ((ProgressHolder) holder).progressBar;
        } else if (viewType >= 1000) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_ads, parent, false);
            holder = new AdHolder(view);
        } else {
            // Every quote code is -2 or lower, so quote rows fall through to this branch.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_quotes_text, parent, false);
            holder = new TextQuoteHolder(view);
        }
        return holder;
    }

    /**
     * Static, since it needs nothing from the adapter. Its bar is copied into the adapter's field
     * when the holder is created.
     */
    private static class ProgressHolder extends RecyclerView.ViewHolder {
        private CircularProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = (CircularProgressBar) v.findViewById(R.id.pb);
        }
    }

    private static class AdHolder extends RecyclerView.ViewHolder {
        /**
         * Receives the inflated ad view. An empty container marks a slot that has not been filled
         * yet.
         */
        private RelativeLayout adContainer;

        private AdHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.rl_native_ad);
        }
    }

    /**
     * Inner rather than static, because its constructor reads the adapter's context for the
     * approved tooltip.
     */
    class TextQuoteHolder extends RecyclerView.ViewHolder {
        TextView quoteText, likeText, viewsText;
        ImageView statusIcon, likeIcon, viewsIcon;
        RelativeLayout textContainer;
        LinearLayout shareLayout, likeLayout;
        /**
         * The typeface last applied to quoteText, replaced only when a quote names a font.
         */
        Typeface font;

        TextQuoteHolder(View view) {
            super(view);
            textContainer = view.findViewById(R.id.ll_text);
            shareLayout = view.findViewById(R.id.ll_text_share);
            likeLayout = view.findViewById(R.id.ll_text_like);

            likeIcon = view.findViewById(R.id.iv_like_text);
            viewsIcon = view.findViewById(R.id.iv_views_text);
            statusIcon = view.findViewById(R.id.iv_img_status);

            quoteText = view.findViewById(R.id.tv_quote);
            likeText = view.findViewById(R.id.tv_like_text);
            viewsText = view.findViewById(R.id.tv_views_text);

            // The tooltip is set once here, while the icon's visibility is decided again on each
            // bind.
            TooltipCompat.setTooltipText(statusIcon, context.getString(R.string.approved));
        }
    }
}
