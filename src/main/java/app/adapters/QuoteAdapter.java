package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.t;
import com.squareup.picasso.x;

import app.quotes.items.Quote;

import java.util.ArrayList;

/**
 * Adapter listing image quotes with their like, view and download counts.
 */
public class QuoteAdapter extends RecyclerView.g<QuoteAdapter.HomeQuoteHolder> {

    public Context context;
    private ArrayList<Quote> quotes;
    private ApiClient utils;

    public QuoteAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        this.utils = new ApiClient(context);
    }

    @Override
    public int c() {
        return quotes.size();
    }

    @Override
    public long d(int position) {
        // The item id is the position, so ids stay matched to quotes only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public void l(HomeQuoteHolder holder, int position) {
        // The counts arrive as strings and are parsed as doubles. A non-numeric value throws
        // NumberFormatException, and null throws NullPointerException.
        holder.likeCount.setText(utils.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(holder.j())
                .getTotalLikes()))));
        holder.viewCount.setText(utils.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(holder.j())
                .getTotalViews()))));
        holder.downloadCount.setText(utils.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(holder.j())
                .getTotalDownloads()))));

        x requestCreator = t.g()
                .j(utils.getImageUrl(quotes.get(position).getImage(), context.getString(R.string.home)));
        requestCreator.d();
        requestCreator.a();
        requestCreator.h(R.drawable.placeholder);
        requestCreator.f(holder.quoteImage);
    }

    @Override
    public HomeQuoteHolder n(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_qutoes_home, parent, false);
        return new HomeQuoteHolder(view);
    }

    class HomeQuoteHolder extends RecyclerView.d0 {
        RoundedImageView quoteImage;
        TextView likeCount, viewCount, downloadCount;

        HomeQuoteHolder(View view) {
            super(view);
            quoteImage = view.findViewById(R.id.iv_quotes_home);
            likeCount = view.findViewById(R.id.tv_home_like);
            viewCount = view.findViewById(R.id.tv_home_views);
            downloadCount = view.findViewById(R.id.tv_home_download);

        }
    }
}
