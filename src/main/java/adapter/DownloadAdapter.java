/*
 * Binds BirdItem rows to a list and filters them by title. mItemListFull is fixed at construction
 * and searched by every filter pass, while mItemList is what the rows show and what publishResults
 * replaces. Taps resolve the row by its current adapter position and go through the static
 * openPlayer. CategoryAdapter also uses openPlayer to start PlayerActivity, with the item's file,
 * title, description and type passed as extras.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtario.suaraburungprenjak.Activity.PlayerActivity;
import com.galtario.suaraburungprenjak.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.BirdItem;

/**
 * Rows of BirdItem (title, description, image). A tap opens PlayerActivity on that row. The
 * adapter keeps its own copies of the list, so filtering never changes the caller's list.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> implements Filterable {

    public Context context;
    /**
     * Replaced, not changed in place, on each published filter result. Its indices are the
     * positions the rows show.
     */
    public List<BirdItem> mItemList;
    /**
     * Never changed after construction. Every search starts from it, so successive queries do not
     * narrow each other.
     */
    public List<BirdItem> mItemListFull;

    public DownloadAdapter(Context context, List<BirdItem> itemList) {
        this.context = context;
        this.mItemList = new ArrayList<>(itemList);
        this.mItemListFull = new ArrayList<>(itemList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bird, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BirdItem item = mItemList.get(position);
        holder.txt_title.setText(item.title);
        holder.txt_description.setText(item.description);
        // type is used as the image address here, just as it travels in the ID_IMAGE extra. The
        // launcher icon shows while the image loads.
        Picasso.get().load(item.type).placeholder(R.mipmap.ic_launcher_round).into(holder.img);
        holder.itemView.setOnClickListener(v -> {
            // The position in the list shown now, which is the filtered one while searching.
            int index = holder.getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the row is being removed or before a
            // layout pass follows a data change. The tap is dropped rather than indexing mItemList
            // with -1.
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            // The item is read again by index so the tap follows the list shown at tap time, not
            // the one current when this row was bound.
            openPlayer(context, index, mItemList.get(index));
        });
    }

    /** Opens the player on item, given as the row at position of the list it was picked from. */
    public static void openPlayer(Context context, int position, BirdItem item) {
        // context must be able to start an activity. A non-activity context would need
        // FLAG_ACTIVITY_NEW_TASK, which is not set here.
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("POSITION", position);
        intent.putExtra("ID_AUDIO", item.file);
        intent.putExtra("ID_NAME", item.title);
        intent.putExtra("ID_DESCRIPTION", item.description);
        intent.putExtra("ID_IMAGE", item.type);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Keeps the rows whose title contains the query, ignoring case, searched over the full list.
     * An empty query shows every row again.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread and only reads mItemListFull, which never
                // changes after construction.
                List<BirdItem> filtered = new ArrayList<>();
                // Example: constraint " Prenjak " becomes "prenjak" and matches the title "Suara
                // Prenjak". A blank constraint trims to "" and lists every row. Locale.ROOT keeps
                // lowercasing the same under every device language.
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                if (query.isEmpty()) {
                    filtered.addAll(mItemListFull);
                } else {
                    for (BirdItem item : mItemListFull) {
                        // A row with a null title never matches a non-empty query.
                        if (item.title != null && item.title.toLowerCase(Locale.ROOT).contains(query)) {
                            filtered.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. The result is copied into a new list, and
                // notifyDataSetChanged rebinds every row, which also refreshes the positions the
                // tap listener reads.
                mItemList = new ArrayList<>((List<BirdItem>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title;
        public TextView txt_description;
        public RoundedImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_bird_title);
            txt_description = itemView.findViewById(R.id.txt_bird_description);
            img = itemView.findViewById(R.id.img_bird);
        }
    }
}
