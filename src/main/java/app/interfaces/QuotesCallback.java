package app.interfaces;

import java.util.ArrayList;

import app.model.Quote;

/**
 * The home sections of get_home. code is the server's code ("1" ok, "-2" a message to show) when
 * the server answered, and "0" when it did not.
 */
public interface QuotesCallback {
    void onStart();

    /**
     * Each list is empty, never null, when its section is missing or the request failed.
     */
    void onEnd(String code, String message,
               ArrayList<Quote> featured,
               ArrayList<Quote> latest,
               ArrayList<Quote> popular,
               ArrayList<Quote> topLiked,
               ArrayList<Quote> quoteOfDay,
               ArrayList<Quote> textQuotes);
}
