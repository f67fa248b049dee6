/*
 * Covers banner and native ad placement together with the consent flow. Tests sign in through
 * AppTestBase.signIn, launch MainActivity or QuotesByCategory, and poll with waitFor until an ad
 * container holds an AdView or a native row is filled. ConsentInformation and ConsentForm expose
 * static switches, namely EEA location, a forced update error and the last shown form. resetAds
 * clears these switches together with the two AppConfig native-ad settings that tests change.
 * ConsentManager is also driven directly with a counting callback to see how often it asks for a
 * refresh.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.ConsentManager;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdsTest extends AppTestBase {

    @After
    public void resetAds() {
        ConsentInformation.reset();
        AppConfig.nativeAdNetwork = "admob";
        // The tests lower the interval to 2; restoring 8 keeps other tests' row expectations, such
        // as the ad-slot positions checked in BrowseCategoryTest, from depending on test order.
        AppConfig.nativeAdInterval = 8;
    }

    private static boolean hasBanner(LinearLayout container) {
        // A container counts as showing a banner only when its sole child is an AdView; an empty
        // container, or one holding extra views, fails.
        return container.getChildCount() == 1 && container.getChildAt(0) instanceof AdView;
    }

    /** MainActivity's own banner row, below the fragments' frame (HomeFragment has its own). */
    private static LinearLayout mainContainer(MainActivity main) {
        // Index 2 of the frame layout's parent is taken as the banner row, so reordering the main
        // layout's children breaks this lookup.
        return (LinearLayout) ((ViewGroup) main.findViewById(R.id.frame_layout).getParent()).getChildAt(2);
    }

    private static QuotesByCategory openCategory(int pos, String cid) {
        Intent intent = new Intent().putExtra("pos", pos).putExtra("cid", cid).putExtra("cname", "C");
        return launch(QuotesByCategory.class, intent);
    }

    @Test
    public void bannerGoesIntoMainHomeAndCategoryContainersOnceSignedIn() {
        signIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        LinearLayout mainContainer = mainContainer(main);
        // The banner arrives asynchronously, after the consent check, so the test polls for it
        // instead of asserting right after launch.
        waitFor(() -> hasBanner(mainContainer));
        View home = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.home)).getView();
        assertTrue(hasBanner(home.findViewById(R.id.ll_adView)));
        AdView banner = (AdView) mainContainer.getChildAt(0);
        assertEquals(AppConfig.adSettings.getBannerAdId(), banner.getAdUnitId());

        assertTrue(hasBanner(openCategory(1, "4").findViewById(R.id.ll_adView)));
        // Clearing only the flag, without replacing userInfo, is enough for a newly opened
        // category screen to leave its ad row empty.
        AppConfig.isLoggedIn = false;
        assertEquals(0, ((LinearLayout) openCategory(1, "4").findViewById(R.id.ll_adView)).getChildCount());
    }

    @Test
    public void inTheEeaMainShowsTheBannerOnlyOnceTheConsentFormIsAnswered() {
        ConsentInformation.setLocationInEea(true);
        signIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor(() -> ConsentForm.getShownForm() != null && ConsentForm.getShownForm().isShowing());
        // Another 100 ms on the looper shows that the banner is withheld while the form is up, not
        // merely not yet added.
        idleFor(100);
        LinearLayout container = mainContainer(main);
        assertEquals(0, container.getChildCount());

        // Answering the form with non-personalized consent stores that status and releases the
        // banner.
        ConsentForm.getShownForm().close(ConsentStatus.NON_PERSONALIZED, false);
        waitFor(() -> hasBanner(container));
        assertFalse(ConsentForm.getShownForm().isShowing());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
    }

    @Test
    public void knownConsentOrUnknownOutsideTheEeaRefreshesAtOnce() {
        // A one-element array lets the lambda increment a counter that it captures as effectively
        // final.
        int[] refreshed = new int[1];
        ConsentManager manager = new ConsentManager(RuntimeEnvironment.getApplication(), () -> refreshed[0]++);
        ConsentInformation info = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
        ConsentInformation.setLocationInEea(true);
        for (ConsentStatus status : new ConsentStatus[]{ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED}) {
            info.setConsentStatus(status);
            manager.checkConsentStatus();
            idleFor(10);
        }
        ConsentInformation.setLocationInEea(false);
        info.setConsentStatus(ConsentStatus.UNKNOWN);
        manager.checkConsentStatus();
        idleFor(10);
        // Three checks give three refreshes: personalized and non-personalized inside the EEA
        // count once each, and unknown status outside the EEA counts once, all without a consent
        // form being shown.
        assertEquals(3, refreshed[0]);
        assertNull(ConsentForm.getShownForm());
    }

    @Test
    public void inTheEeaAFailedConsentUpdateStillShowsTheBanner() {
        ConsentInformation.setLocationInEea(true);
        // The consent update fails, yet the user is still marked as in the EEA and the banner
        // appears without any form.
        ConsentInformation.setUpdateError("No network");
        signIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor(() -> hasBanner(mainContainer(main)));
        assertNull(ConsentForm.getShownForm());
        assertTrue(main.consentManager.isEeaUser());
    }

    /** A filled ad row of the category list, once its quotes and ads have loaded. */
    private static View filledAdRow(QuotesByCategory activity) {
        RecyclerView list = activity.findViewById(R.id.rv_quote_by_cat);
        View[] row = new View[1];
        // Rows bound before the ads arrive stay empty (as on a device): scroll to the last slot.
        waitFor(() -> activity.items.contains(null));
        // A null entry in items marks an ad slot; the extra second lets the ads finish loading
        // before the list scrolls to the last such slot, so that its row binds after the ads are
        // there.
        idleFor(1000);
        list.scrollToPosition(activity.items.lastIndexOf(null));
        // A row qualifies only when its rl_native_ad view is visible and populated; the assignment
        // inside the return records the row and always yields true.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View ad = list.getChildAt(i).findViewById(R.id.rl_native_ad);
                if (ad != null && ad.getVisibility() == View.VISIBLE && ((ViewGroup) ad).getChildCount() > 0)
                    return (row[0] = ad) != null;
            }
            return false;
        });
        return row[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void admobFillsTheTextListsAdSlots() {
        // With an interval of 2, an ad slot follows every two quotes, so even a short category
        // gets a slot among its first rows.
        AppConfig.nativeAdInterval = 2;
        View ad = filledAdRow(openCategory(1, "4"));
        // Only prefixes are checked because the numbered suffix depends on which ad fills this
        // slot.
        assertTrue(text(ad, R.id.ad_headline).startsWith("Stand-in ad "));
        assertTrue(text(ad, R.id.ad_body).startsWith("Body text of stand-in ad "));
        assertEquals("Install", text(ad, R.id.ad_call_to_action));
    }

    @Test
    public void audienceNetworkFillsTheImageListsAdSlots() {
        // Category 1 at position 0 is an image list, which uses the other native layout with its
        // own view ids.
        AppConfig.nativeAdNetwork = "facebook";
        AppConfig.nativeAdInterval = 2;
        View ad = filledAdRow(openCategory(0, "1"));
        assertEquals("Stand-in advertiser 1", text(ad, R.id.native_ad_title));
        assertEquals("Body text of stand-in ad 1", text(ad, R.id.native_ad_body));
        assertEquals("Install", text(ad, R.id.native_ad_call_to_action));
        assertNotNull(ad.findViewById(R.id.ad_choices_container));
    }
}
