/*
 * Holds one process-wide pair of quote lists, created eagerly with the class. The getters hand out
 * the live lists, so every caller reads and changes the same two objects.
 */
package com.dalratro.utils;

import java.util.ArrayList;

import app.model.Quote;

public class QuoteRepository {

    private static final QuoteRepository instance = new QuoteRepository();
    private ArrayList<Quote> quotes = new ArrayList();
    private ArrayList<Quote> savedQuotes = new ArrayList();

    private QuoteRepository() {

    }

    public static QuoteRepository getInstance() {
        return instance;
    }

    public ArrayList<Quote> getSavedQuotes() {
        return savedQuotes;
    }

    public ArrayList<Quote> getQuotes() {
        return quotes;
    }
}
