package app.interfaces;

/**
 * Called by ConsentManager once ads may be (re)loaded.
 */
public interface AdRefreshListener {
    void onRefreshAds();
}
