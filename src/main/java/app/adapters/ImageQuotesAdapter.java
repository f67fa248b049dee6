/*
 * Shows a grid of image quotes in which a null entry in the shown list becomes a native ad row,
 * and one footer row with a progress bar follows the last entry. A tap on an image goes through
 * ApiClient.handleClick to the listener held here. That listener maps the tapped page position to
 * an index in allQuotes by id, stores the shown list in QuoteRepository and opens
 * QuoteDetailsImage. Ad rows fill only after setNativeAdsManager (Facebook) or addAdmobAd has set
 * adsLoaded, and AppConfig.nativeAdNetwork picks which source a row uses. hideProgress needs the
 * footer holder to have been created first.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mobileindia.QuoteDetailsImage;
import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import com.dalratro.utils.QuoteRepository;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.interfaces.ItemClickListener;
import app.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImageQuotesAdapter extends RecyclerView.Adapter {

    /**
     * In quotes, a null entry stands for an ad row; allQuotes is the list the detail screen
     * receives, and click positions are mapped into it.
     */
    private ArrayList<Quote> quotes, allQuotes;
    public Context context;
    private ApiClient utils;
    /**
     * Decides whether approved quotes show their status badge, and is passed on to the detail
     * screen.
     */
    private Boolean user = false;
    private NativeAdsManager adsManager;
    /**
     * Set by either ad source; until then ad rows bind nothing and stay empty.
     */
    private Boolean adsLoaded = false;
    private List<UnifiedNativeAd> admobAds = new ArrayList<>();
    // The footer's bar, kept by this adapter only, so no list hides another's and no closed
    // screen's view stays reachable.
    private CircularProgressBar progressBar;
    /**
     * Facebook ads taken from the manager so far; once five are held, rows reuse them instead of
     * asking for more.
     */
    private ArrayList<com.facebook.ads.NativeAd> facebookAds = new ArrayList<>();

    private ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onClick(int position, String  action) {

            // The page position is mapped to an index in allQuotes before the shared list is
            // overwritten.
            int pos = getQuotePosition(position);
            QuoteRepository.getInstance().getSavedQuotes().clear();
            // The repository's saved list becomes a copy of the shown list, null ad slots
            // included.
            QuoteRepository.getInstance().getSavedQuotes().addAll(quotes);

            Intent intent = new Intent(context, QuoteDetailsImage.class);
            intent.putExtra("pos", pos);
            // pos indexes into this list, not into quotes.
            intent.putExtra("arr", allQuotes);
            intent.putExtra("user", user);
            context.startActivity(intent);
        }
    };

    public ImageQuotesAdapter(Context context, Boolean user, ArrayList<Quote> quotes, ArrayList<Quote> allQuotes) {

        this.quotes = quotes;
        this.allQuotes = allQuotes;
        this.context = context;
        this.user = user;
        // ApiClient is given the click listener; rows report image taps through utils.handleClick.
        utils = new ApiClient(context, itemClickListener);
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {

        private CircularProgressBar progressBar;

        private ProgressHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.pb);
        }
    }

    private static class AdHolder extends RecyclerView.ViewHolder {

        private RelativeLayout adContainer;

        private AdHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.rl_native_ad);
        }
    }

    class QuoteHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        ImageView status;
        ProgressBar loader;
        TextView likes, views, downloads;

        QuoteHolder(View view){
            super(view);
            image = view.findViewById(R.id.iv_by_cat);
            status = view.findViewById(R.id.iv_img_status);
            likes = view.findViewById(R.id.tv_img_likes);
            views = view.findViewById(R.id.tv_img_views);
            downloads = view.findViewById(R.id.tv_img_downloads);
            loader = view.findViewById(R.id.pb_image_by_cat);
            // The tooltip is set once per holder, because the badge text is the same for every
            // quote.
            TooltipCompat.setTooltipText(status, context.getString(R.string.approved));
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, so an empty quote list still has one row.
        return quotes.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Quote and ad rows take their type from their position: -2 - position for a quote and
     * 1000 + position for an ad, so the three ranges stay apart however long the list grows.
     */
    @Override
    public int getItemViewType(int position) {

        // -1 marks the trailing progress row, 1000 and above mark ad rows (null entries)
        if (isProgressPosition(position))
            return -1;
        else if (quotes.get(position) == null)
            return position + 1000;
        else
            return -2 - position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each quote or ad position has its own view type, so RecyclerView only hands a holder
        // back to the position it was made for.
        if (holder instanceof QuoteHolder) {

            QuoteHolder quoteHolder = (QuoteHolder) holder;
            // The totals arrive as strings and are parsed to double before ApiClient formats them
            // for display.
            quoteHolder.likes.setText(utils.formatNumber(Double.parseDouble(quotes.get(position).getTotalLikes())));
            quoteHolder.downloads.setText(utils.formatNumber(Double.parseDouble(quotes.get(position).getTotalDownloads())));
            quoteHolder.views.setText(utils.formatNumber(Double.parseDouble(quotes.get(position).getTotalViews())));

            // The status badge shows only in the user's own list, for an approved quote.
            if (user && quotes.get(position).isApproved())
                quoteHolder.status.setVisibility(View.VISIBLE);
            else
                quoteHolder.status.setVisibility(View.GONE);

            quoteHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, so it still points at the right
                    // quote if rows moved after binding.
                    utils.handleClick(holder.getAdapterPosition(), "");
                }
            });

            // The spinner stays until Picasso's callback hides it on either success or error.
            quoteHolder.loader.setVisibility(View.VISIBLE);

            RequestCreator request = Picasso.get().load(utils.getImageUrl(quotes.get(position).getImage(), context.getString(R.string.latest)));
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.placeholder);
            request.into(quoteHolder.image, new Callback() {

                @Override
                public void onError(Exception exception) {
                    quoteHolder.loader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    quoteHolder.loader.setVisibility(View.GONE);
                }
            });

        } else if(holder instanceof AdHolder) {

            if (adsLoaded){
                AdHolder adHolder = (AdHolder) holder;

                // A container that already holds an ad is left alone; since the holder only comes
                // back to this same position, the row keeps the ad it got the first time.
                if (adHolder.adContainer.getChildCount() == 0){

                    if (AppConfig.nativeAdNetwork.equals("admob")) {

                        if (admobAds.size() < 1)
                            return;

                        // A random pick, so one ad can appear in several rows.
                        int index = new Random().nextInt(admobAds.size());
                        UnifiedNativeAd ad = admobAds.get(index);
                        // The context must be an Activity here, because the ad layout is inflated
                        // through its inflater.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) ((Activity)
                                context).getLayoutInflater().inflate(R.layout.layout_native_ad_admob, null);

                        populateAdmobView(ad, adView);

                        adHolder.adContainer.removeAllViews();
                        adHolder.adContainer.addView(adView);

                    } else {

                        NativeAdLayout adView = (NativeAdLayout) ((Activity)
                                context).getLayoutInflater().inflate(R.layout.layout_native_ad_fb, null);

                        com.facebook.ads.NativeAd ad;

                        // The first five Facebook ad rows each pull a fresh ad from the manager;
                        // from the sixth on, a row reuses one of the first five at random.
                        if (facebookAds.size() >= 5) {

                            ad = facebookAds.get(new Random().nextInt(5));

                        } else {

                            ad = adsManager.nextNativeAd();
                            facebookAds.add(ad);
                        }

                        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                        // The AdOptionsView is put at index 0 of its container, after the
                        // container is emptied.
                        AdOptionsView adOptionsView = new AdOptionsView(context, ad, adView);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        com.facebook.ads.MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                        com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                        TextView sponsoredLabel =  adView.findViewById(R.id.native_ad_sponsored_label);
                        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                        nativeAdTitle.setText(ad.getAdvertiserName());
                        nativeAdBody.setText(ad.getAdBodyText());
                        nativeAdSocialContext.setText(ad.getAdSocialContext());
                        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        nativeAdCallToAction.setText(ad.getAdCallToAction());
                        sponsoredLabel.setText(ad.getSponsoredTranslation());

                        // Only the title and the call-to-action button respond to taps; the media
                        // and icon views go to registerViewForInteraction on their own.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdCallToAction);

                        ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
                        adHolder.adContainer.addView(adView);
                    }

                    // The container is shown only after an ad view has been added to it.
                    adHolder.adContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {

            // A count of 1 means quotes is empty, so the footer's spinner is hidden.
            if (getItemCount() == 1)
                ((ProgressHolder) holder).progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == -1) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            ProgressHolder holder = new ProgressHolder(view);
            // Each new footer holder replaces the stored bar, so hideProgress acts on the latest
            // one.
            progressBar = holder.progressBar;
            return holder;

        } else if (viewType >= 1000){

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            return new AdHolder(view);

        } else  {

            // Every other view type is negative and below -1, which marks a quote row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_image, parent, false);
            return new QuoteHolder(view);
        }
    }

    /**
     * Each asset view is registered with the UnifiedNativeAdView before it is filled. A missing
     * asset makes its view INVISIBLE so the layout keeps its space, except the icon, which goes
     * GONE and collapses.
     */
    private void populateAdmobView(UnifiedNativeAd admobAd, UnifiedNativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(admobAd.getHeadline());

        if (admobAd.getBody() == null)
            adView.getBodyView().setVisibility(View.INVISIBLE);
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(admobAd.getBody());
        }

        if (admobAd.getCallToAction() == null)
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(admobAd.getCallToAction());
        }

        if (admobAd.getIcon() == null)
            adView.getIconView().setVisibility(View.GONE);
        else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    admobAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (admobAd.getPrice() == null)
            adView.getPriceView().setVisibility(View.INVISIBLE);
        else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(admobAd.getPrice());
        }

        if (admobAd.getStore() == null)
            adView.getStoreView().setVisibility(View.INVISIBLE);
        else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(admobAd.getStore());
        }

        if (admobAd.getStarRating() == null)
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(admobAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (admobAd.getAdvertiser() == null)
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        else {
            ((TextView) adView.getAdvertiserView()).setText(admobAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // The ad is attached last, once every asset view has been assigned and filled.
        adView.setNativeAd(admobAd);
    }

    public void hideProgress() {
        // progressBar is null until onCreateViewHolder has made the footer row, so this must come
        // after the list has been laid out.
        progressBar.setVisibility(View.GONE);
    }

    public boolean isProgressPosition(int pos) {
        // The footer sits one past the last entry; with 10 entries it is at position 10.
        return pos == quotes.size();
    }

    public void setNativeAdsManager(NativeAdsManager adsManager) {
        // The manager is only stored here; rows bound later take their ads from it, and rows
        // already bound fill when they are rebound.
        this.adsManager = adsManager;
        this.adsLoaded = true;
    }

    public int getQuotePosition(int pagePos){

        // A linear search by id: if page position 3 holds id "42" and that id sits at index 17 of
        // allQuotes, 17 is returned; when no id matches, 0 is returned.
        for (int i = 0; i < allQuotes.size(); i++)
            if (allQuotes.get(i).getId().equals(quotes.get(pagePos).getId()))
                return  i;
        return 0;
    }

    public void addAdmobAd(UnifiedNativeAd nativeAd){
        // Each added ad joins the pool that AdMob rows pick from at random.
        admobAds.add(nativeAd);
        adsLoaded = true;
    }

    public void destroyAdmobAds(){
        try {
            // Each collected AdMob ad is destroyed in order; the first exception ends the loop and
            // is printed.
            for (int i = 0; i < admobAds.size(); i++)
                admobAds.get(i).destroy();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
