/*
 * Shows category tiles and filters them by name. It keeps two lists: a fixed full list that every
 * search reads, and a shown list that each filter result replaces. A tap opens a new
 * DatabaseHandler and reads the playlist rows whose description equals the category name. It then
 * passes the first of those rows to DownloadAdapter.openPlayer with position 0, so the player
 * starts at the head of that category.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtario.suaraburungprenjak.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.BirdItem;
import model.CategoryItem;

import util.DatabaseHandler;

/**
 * Category tiles (image and name). A tap opens PlayerActivity on the first sound of that
 * category's playlist, or shows a toast when the category has none.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> implements Filterable {

    public Context context;
    /**
     * The list the rows are bound from. It is replaced as a whole each time publishResults runs,
     * so positions always refer to the current search result.
     */
    public List<CategoryItem> mItemList;
    /**
     * Set only in the constructor and never changed, so each search starts from every category and
     * one search never narrows the next.
     */
    public List<CategoryItem> mItemListFull;

    public CategoryAdapter(Context context, List<CategoryItem> itemList) {
        this.context = context;
        // Both lists are copies. Filtering never touches the caller's list, and later changes to
        // the caller's list do not show here.
        this.mItemList = new ArrayList<>(itemList);
        this.mItemListFull = new ArrayList<>(itemList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CategoryItem item = mItemList.get(position);
        holder.txt_name.setText(item.catname);
        // Picasso loads catimg in the background and shows the launcher icon until it arrives.
        // When a recycled holder is rebound, the new request replaces the earlier one for that
        // image view.
        Picasso.get().load(item.catimg).placeholder(R.mipmap.ic_launcher_round).into(holder.img);
        // The listener captures the item bound at this moment. Rebinding the holder installs a new
        // listener, so a tap always opens the category the tile currently shows.
        holder.itemView.setOnClickListener(v -> openCategory(item));
    }

    private void openCategory(CategoryItem item) {
        // The query runs on each tap, on the calling thread. It matches the whole description
        // exactly and, under SQLite's default collation, case-sensitively: a category "Prenjak"
        // does not find rows described "prenjak".
        List<BirdItem> playlist = new DatabaseHandler(context).getAllDataPlaylistType(item.catname);
        if (playlist.isEmpty()) {
            Toast.makeText(context, context.getResources().getString(R.string.notif_nodata), Toast.LENGTH_SHORT).show();
            return;
        }
        // Position 0 indexes the category's playlist, not this adapter's rows.
        DownloadAdapter.openPlayer(context, 0, playlist.get(0));
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Keeps the categories whose name contains the query, ignoring case, searched over the full
     * list. An empty query shows every category again.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread. It only reads mItemListFull, which nothing
                // changes after construction.
                List<CategoryItem> filtered = new ArrayList<>();
                // Locale.ROOT makes lowercasing the same on every device language. Example: "
                // Burung " trims and lowers to "burung", which matches the catname "Daftar
                // Burung". A null or all-blank constraint becomes "" and shows every category.
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                if (query.isEmpty()) {
                    filtered.addAll(mItemListFull);
                } else {
                    for (CategoryItem item : mItemListFull) {
                        // A category with a null name never matches a non-empty query.
                        if (item.catname != null && item.catname.toLowerCase(Locale.ROOT).contains(query)) {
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
                // Runs on the main thread. The result is copied so the shown list does not share
                // the result object, and notifyDataSetChanged rebinds every tile.
                mItemList = new ArrayList<>((List<CategoryItem>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_name;
        public RoundedImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_category_name);
            img = itemView.findViewById(R.id.img_category);
        }
    }
}
