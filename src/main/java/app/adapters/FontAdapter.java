/*
 * Lists font file names and draws each name in its own typeface, loaded from the app's assets
 * under fonts/. The label drops the .otf or .ttf extension. The file name with its extension is
 * what builds the asset path. The context is kept only for reaching the assets.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mobileindia.R;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

    private ArrayList<String> fonts;
    public Context context;

    public FontAdapter(Context context, ArrayList<String> fonts) {
        this.fonts = fonts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        // Every ".otf" and ".ttf" in the name is removed, so "Roboto-Bold.ttf" is shown as
        // "Roboto-Bold".
        holder.label.setText(fonts.get(position).replace(".otf", "").replace(".ttf", ""));
        // The full file name is joined to the folder, giving "fonts/Roboto-Bold.ttf"; the typeface
        // is created again on every bind.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts.get(position));
        holder.label.setTypeface(typeface);
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bottom_font, parent, false);
        return new FontHolder(view);
    }

    class FontHolder extends RecyclerView.ViewHolder {

        TextView label;

        FontHolder(View view){
            super(view);
            label = view.findViewById(R.id.tv_bottom_font);
        }
    }
}
