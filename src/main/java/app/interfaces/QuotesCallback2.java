package app.interfaces;

import java.util.ArrayList;

import app.model.Quote;

/**
 * One page of a quote list; total is the number of all matching quotes on the server.
 */
public interface QuotesCallback2 {
    void onStart();

    /**
     * total falls back to the page size when omitted, and is 0 on failure.
     */
    void onEnd(String status, String code, String message, ArrayList<Quote> quotes, int total);
}
