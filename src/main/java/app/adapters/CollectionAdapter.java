/*
 * Lists image files stored on the device, one row per file path, each with a thumbnail, a share
 * button and a delete button. Taps on the image or the share button go through
 * ApiClient.handleClick and reach actionListener. actionListener either shares the file or opens
 * MyCollectionDetail with the tapped position and the whole path list. Delete first asks for
 * confirmation in a dialog. It then removes the file and its entry from the path list the caller
 * passed in, which this adapter keeps and edits in place.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mobileindia.MyCollectionDetail;
import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.interfaces.ItemClickListener;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.MyQuoteHolder> {

    public Context context;
    public ApiClient utils;
    private ArrayList<String> paths;

    // Variable for action on clicking an itemView
    ItemClickListener actionListener = (int position, String action) -> {
        // The constructor hands this listener to ApiClient, so handleClick calls with
        // "share" or "list" arrive here. Any other action string is ignored.
        switch (action) {
            case "share" -> utils.shareImage(paths.get(position));
            case "list" -> {
                Intent intent = new Intent(context, MyCollectionDetail.class);
                intent.putExtra("pos", position);
                intent.putExtra("array", paths);
                context.startActivity(intent);
            }
        }
    };

    /**
     * paths is kept by reference, so deletions here also shrink the caller's list. Field
     * initializers run before the constructor body, so actionListener is already set when it is
     * handed to ApiClient.
     */
    public CollectionAdapter(Context context, ArrayList<String> paths) {
        this.paths = paths;
        this.context = context;
        this.utils = new ApiClient(context, actionListener);
    }

    /**
     * Deletes the file first, then removes its path, then notifies the removal, so getItemCount
     * already reflects the change when RecyclerView asks. deleteQuietly reports failure only
     * through its return value, so the row is removed even if the file stays on disk.
     */
    private void deleteQuote(int pos) {
        File file = new File(paths.get(pos));
        FileUtils.deleteQuietly(file);
        paths.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * The delete button only opens this dialog. deleteQuote runs on the positive button, and the
     * cancel button just closes the dialog.
     */
    private void confirmDelete(int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(context.getString(R.string.sure_delete));
        builder.setPositiveButton(context.getString(R.string.delete), (dialog, which) -> deleteQuote(pos));
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
        });
        builder.show();
    }

    @Override
    public void onBindViewHolder(MyQuoteHolder holder, int position) {
        // The click handlers read holder.getAdapterPosition() when they fire, not the position passed to onBindViewHolder.
        holder.quoteImage.setOnClickListener(view -> utils.handleClick(holder.getAdapterPosition(), "list"));

        RequestCreator requestCreator = Picasso.get()
                .load("file://" + paths.get(position));
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder(R.drawable.placeholder);
        requestCreator.into(holder.quoteImage);

        holder.shareButton.setOnClickListener(view -> utils.handleClick(holder.getAdapterPosition(), "share"));
        // The position is read when the button is tapped, so it matches the row even after earlier
        // rows were deleted.
        holder.deleteButton.setOnClickListener(view -> confirmDelete(holder.getAdapterPosition()));
    }

    @Override
    public MyQuoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_quote_my, parent, false);
        return new MyQuoteHolder(view);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class MyQuoteHolder extends RecyclerView.ViewHolder {
        RoundedImageView quoteImage;
        ImageView shareButton, deleteButton;

        MyQuoteHolder(View view) {
            super(view);
            deleteButton = view.findViewById(R.id.iv_my_delete);
            shareButton = view.findViewById(R.id.iv_my_share);
            quoteImage = view.findViewById(R.id.iv_my);
        }
    }
}
