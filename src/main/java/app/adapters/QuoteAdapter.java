/*
 * Shows quotes whose content is an image, one row per quote, with the picture and its like, view
 * and download counts. Each count arrives as a string, is parsed to a double and shortened by
 * ApiClient.formatNumber. The image URL is built by ApiClient.getImageUrl from the quote's image
 * name and the home string resource. Rows set no click handlers here.
 */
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Quote;

import java.util.ArrayList;

public class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.HomeQuoteHolder> {

    public Context context;
    private ArrayList<Quote> quotes;
    private ApiClient utils;

    /**
     * ApiClient is built without a click listener, since no row in this adapter registers clicks.
     */
    public QuoteAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        this.utils = new ApiClient(context);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a given quote's id shifts whenever items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public void onBindViewHolder(HomeQuoteHolder holder, int position) {
        // Counts are strings parsed with Double.parseDouble, so a non-numeric count throws
        // NumberFormatException during binding. These three reads index by getAdapterPosition,
        // while the image below uses the bound position.
        holder.likeCount.setText(utils.formatNumber(Double.parseDouble(quotes.get(holder.getAdapterPosition())
                .getTotalLikes())));
        holder.viewCount.setText(utils.formatNumber(Double.parseDouble(quotes.get(holder.getAdapterPosition())
                .getTotalViews())));
        holder.downloadCount.setText(utils.formatNumber(Double.parseDouble(quotes.get(holder.getAdapterPosition())
                .getTotalDownloads())));

        // The URL comes from the quote's image name plus the home string. fit and centerCrop scale
        // the picture to the view's measured size, and the placeholder shows until it loads.
        RequestCreator requestCreator = Picasso.get()
                .load(utils.getImageUrl(quotes.get(position).getImage(), context.getString(R.string.home)));
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder(R.drawable.placeholder);
        requestCreator.into(holder.quoteImage);
    }

    @Override
    public HomeQuoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_qutoes_home, parent, false);
        return new HomeQuoteHolder(view);
    }

    class HomeQuoteHolder extends RecyclerView.ViewHolder {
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
