/*
 * Shows categories as rows that each carry an image loaded by Picasso, the category name and a
 * colour strip tinted from a bitmap fetched separately in a background task. Lookups by position,
 * the row count and binding all read the shown list, which the filter from getFilter replaces with
 * the case-insensitive name matches taken from the full list. Each row's tint runs in two steps:
 * CategoryImageTask fetches a bitmap off the main thread, then Palette picks its dominant colour
 * asynchronously. The tint is applied only if the strip is still tagged with that same task.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Category;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private CategoryFilter categoryFilter;
    /**
     * categories is what the rows show and may be a filtered subset; allCategories is the full
     * list that every search scans.
     */
    private ArrayList<Category> categories, allCategories;
    private ApiClient utils;
    public Context context;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.categories = categories;
        this.context = context;
        // Both fields start as the same list. The filter always searches allCategories, and
        // publishResults replaces only categories, so a narrowed result never becomes the source
        // of the next search.
        allCategories = categories;
        // ApiClient builds the tint image URL, downloads the bitmap and makes the gradient
        // drawable used below.
        utils = new ApiClient(context);
    }

    /**
     * Reads the shown list, so after a search for "ne", position 0 is the first matching category,
     * not the first one overall.
     */
    public String getCategoryName(int position) {
        return categories.get(position).getName();
    }

    public String getCategoryId(int position) {
        return categories.get(position).getId();
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        try {
            // fit and centerCrop scale the image to the row's view, and the placeholder stays
            // until the download lands; any exception while binding is printed and the row stays
            // partly bound.
            RequestCreator request = Picasso.get().load(categories.get(position).getImageUrl());
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.placeholder);
            request.into(holder.image);
            holder.title.setText(categories.get(position).getName());
            // Each bind starts a new task, and its constructor re-tags the strip, so only the
            // newest task for this row may tint it.
            new CategoryImageTask(holder.colorView).execute(utils.getImageUrl(categories.get(position).getImageName(), context.getString(R.string.categories)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so the same category gets a different id once the list is
        // filtered.
        return position;
    }

    public Filter getFilter() {
        // Built once and reused, so every search goes through the same filter instance.
        if (categoryFilter == null)
            categoryFilter = new CategoryFilter();
        return categoryFilter;
    }

    class CategoryHolder extends RecyclerView.ViewHolder {

        TextView title;
        RoundedImageView image;
        View colorView;

        CategoryHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.textView);
            image = (RoundedImageView) view.findViewById(R.id.imageView_cat);
            colorView = view.findViewById(R.id.view_cat);
        }
    }

    private class CategoryFilter extends Filter{

        protected FilterResults performFiltering(CharSequence constraint) {

            // Both the query and each name are lowercased, so "LOVE" becomes "love" and matches a
            // category named "True Love".
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // An empty query returns the full list object itself, not a copy, which restores every
            // row.
            if (constraint.toString().length() > 0){

                ArrayList<Category> found = new ArrayList<>();
                int total = allCategories.size();

                for (int i = 0; i < total; i++){

                    if (allCategories.get(i).getName().toLowerCase().contains(constraint))
                        found.add(allCategories.get(i));
                }
                results.count = found.size();
                results.values = found;

            } else {

                synchronized (this) {
                    results.values = allCategories;
                    results.count = allCategories.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Filter delivers this on the main thread; swapping the shown list and redrawing every
            // row keeps positions in step with the new list.
            categories = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }
    }

    public class CategoryImageTask extends AsyncTask<String, String, String> {

        View view;
        /**
         * Written in doInBackground and read in onPostExecute, which hands the bitmap from the
         * worker thread to the main thread.
         */
        Bitmap bitmap;

        CategoryImageTask(View view){
            this.view = view;
            // The view remembers its latest task, so a task that ends after the row was rebound
            // leaves the tint alone.
            view.setTag(this);
        }

        protected String doInBackground(String... args) {

            // The network fetch runs off the main thread; the returned string is not used.
            bitmap = utils.getBitmapFromUrl(args[0]);
            return null;
        }

        protected void onPostExecute(String result) {

            try {
                // generate works asynchronously and calls onGenerated on the main thread later, so
                // the tag check runs only once the colour is known.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {

                        // Black is used when Palette finds no dominant swatch.
                        int defaultColor = 0x000000;
                        // keep only the RGB part; the alpha is replaced by half opacity below
                        int rgbColor = palette.getDominantColor(defaultColor) & 0xffffff;
                        // Example: a dominant 0xFF3366CC masks to 0x3366CC and becomes 0x803366CC;
                        // both gradient ends get that colour, so the strip is a flat
                        // half-transparent tint.
                        if (view.getTag() == CategoryImageTask.this)
                            view.setBackground(utils.getGradientDrawable(rgbColor | 0x80000000, rgbColor | 0x80000000));
                    }
                });
                super.onPostExecute(result);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
