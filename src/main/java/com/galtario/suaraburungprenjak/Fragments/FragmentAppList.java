/*
 * Shows a list of apps read from the "appdata" database node through a FirebaseUI recycler
 * adapter. Each row shows a title, a 150×150 image loaded with Picasso and a fixed five-star
 * rating, and tapping it opens the app's URL. The adapter listens for changes only between onStart
 * and onStop, and the loading panel is hidden once data has arrived.
 */
package com.galtario.suaraburungprenjak.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtario.suaraburungprenjak.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import model.AppItem;

import com.firebase.ui.database.FirebaseRecyclerOptions;

import com.squareup.picasso.Picasso;

import database.Database;
import database.DatabaseRef;

public class FragmentAppList extends Fragment {

    public RecyclerView recyclerView;
    public DatabaseRef databaseReference;
    public FirebaseRecyclerAdapter<AppItem, FragmentAppList.AppViewHolder> adapter;
    private LinearLayout loadingProsesMoreApp;
    public LinearLayoutManager linearLayoutManager;
    public FirebaseRecyclerOptions<AppItem> options;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_applist, container, false);

        recyclerView = view.findViewById(R.id.recyclerview_app);
        loadingProsesMoreApp = view.findViewById(R.id.loadingProsesMoreApp);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false);
        // Reverse layout with stackFromEnd shows the last child of "appdata" first.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        databaseReference = Database.getInstance().getReference().child("appdata");
        // keep this path synced locally; not allowed on .info paths
        databaseReference.keepSynced(true);

        // The query covers the whole "appdata" node, and each child is mapped to an AppItem.
        options = new FirebaseRecyclerOptions.Builder<AppItem>()
                .setQuery(databaseReference, AppItem.class).build();

        adapter = new FirebaseRecyclerAdapter<AppItem, AppViewHolder>(options) {
            @NonNull
            @Override
            public FragmentAppList.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new FragmentAppList.AppViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.customapp, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull AppViewHolder holder, int position, @NonNull final AppItem model) {
                holder.txt_title.setText(model.getTitle());
                // The tap opens the item's URL with ACTION_VIEW, so whichever installed app
                // handles that URL (for example a browser or a store) receives it.
                holder.relativeLayout.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUrl()))));
                // The placeholder shows until the image has loaded. The image is resized to
                // 150×150 px, and no completion callback is given.
                Picasso.get().load(model.getImg())
                        .placeholder(R.drawable.ic_account_circle_black_24dp)
                        .resize(150, 150)
                        .into(holder.imageView, null);
                // The rating is always 5; it does not come from the data.
                holder.ratingBar.setRating(5);
            }

            @Override
            public void onDataChanged(){
                loadingProsesMoreApp.setVisibility(View.GONE);
            }
        };
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening begins with onStart and stops in onStop, so rows update only while the
        // fragment is started.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    /**
     * Holds the row views from the customapp layout, looked up once per row so binding does not
     * repeat findViewById.
     */
    public static final class AppViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txt_title;
        public RatingBar ratingBar;
        public RoundedImageView imageView;
        public LinearLayout relativeLayout;

        public AppViewHolder(View itemView) {
            super(itemView);
            txt_title= itemView.findViewById(R.id.txtTitle);
            relativeLayout= itemView.findViewById(R.id.relativCategory);
            imageView = itemView.findViewById(R.id.imgAppCat);
            ratingBar = itemView.findViewById(R.id.rb_app);
        }
    }

}
