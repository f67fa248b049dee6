package com.dalratro.mobileindia;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.Quote;

/**
 * The details screen for text quotes: each page shows the quote in its own colours and font, and
 * share sends the quote's text. Like and the events work as in QuoteDetailsImage.
 */
public class QuoteDetailsText extends QuoteDetailsImage {

    @Override
    protected int layoutId() {
        return R.layout.activity_quote_details_text;
    }

    @Override
    protected String quoteType() {
        return "text";
    }

    @Override
    protected View createPage(ViewGroup container, Quote quote) {
        View page = LayoutInflater.from(this).inflate(R.layout.layout_pager_quote_text, container, false);
        TextView quoteText = page.findViewById(R.id.tv_pager_quote);
        quoteText.setText(quote.getQuote());
        // Blank or unreadable colours and fonts keep the layout's own.
        try {
            // All three settings share one try, so a background colour that Color.parseColor
            // cannot read also leaves the text colour and the font at the layout's own.
            page.setBackgroundColor(Color.parseColor(quote.getBgColor()));
            quoteText.setTextColor(Color.parseColor(quote.getTextColor()));
            // The font is a file name under assets/fonts/quotes; a blank name keeps the layout's
            // typeface.
            if (!quote.getFont().trim().isEmpty())
                quoteText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/quotes/" + quote.getFont()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    @Override
    protected void share(Quote quote) {
        // The type "text" makes ApiClient share the quote's words and the app link, with no image
        // download.
        apiClient.shareQuote("text", quote.getQuote(), quote.getId());
    }
}
