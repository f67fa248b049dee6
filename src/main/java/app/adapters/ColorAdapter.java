/*
 * Shows a row of colour swatches, one per ARGB int in the given list, by tinting each row's image
 * with that colour. The context argument is not kept, and item ids are plain positions.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mobileindia.R;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    /**
     * Each entry is a packed ARGB colour int, used as is.
     */
    private ArrayList<Integer> colors;

    public ColorAdapter(Context context, ArrayList<Integer> colors) {
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        try {
            // setColorFilter(int) tints with SRC_ATOP, so the swatch's opaque pixels take the
            // colour while its shape is kept.
            holder.swatch.setColorFilter((colors.get(position)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_color_text, parent, false);
        return new ColorHolder(view);
    }

    class ColorHolder extends RecyclerView.ViewHolder {

        ImageView swatch;

        ColorHolder(View view){
            super(view);
            swatch = view.findViewById(R.id.iv_edit_text_color);
        }
    }
}
