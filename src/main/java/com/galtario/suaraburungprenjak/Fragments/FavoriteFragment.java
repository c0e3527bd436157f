/*
 * Lists the user's favorites through static fields, so the list can be refreshed from outside the
 * fragment. onCreateView stores the views, and showdataFavorite then rereads the favorite table,
 * toggles the empty message and installs a fresh adapter. onResume repeats that reload.
 * onDestroyView clears the statics only while they still point at this instance's views.
 */
package com.galtario.suaraburungprenjak.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtario.suaraburungprenjak.R;

import java.util.ArrayList;
import java.util.List;

import adapter.DownloadAdapter;

import model.BirdItem;

import util.DatabaseHandler;

/**
 * The user's favorites in the order they were added. The views are static so PlayerActivity can
 * refresh the list through showdataFavorite after toggling a favorite.
 */
public class FavoriteFragment extends Fragment {

    public static RecyclerView recyclerView;
    public static DownloadAdapter mAdapter;
    /**
     * Replaced by a new list on every refresh, so a reference taken earlier keeps the old rows.
     */
    public static List<BirdItem> mItemList = new ArrayList<>();
    public static TextView txt_empty;

    public FavoriteFragment() {}

    /**
     * Re-reads the favorites into the shown list. Does nothing while no favorites view exists.
     */
    public static void showdataFavorite(Context context) {
        // Both views are null before the first onCreateView and after this fragment's views are
        // destroyed, so a call from outside is then a no-op.
        if (recyclerView == null || txt_empty == null) {
            return;
        }
        mItemList = new DatabaseHandler(context).getAllDataFavorite();
        // The empty message and the list are set from the same read, so they always agree.
        txt_empty.setVisibility(mItemList.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter uses the context the list was inflated with, whatever context the caller
        // passed. A new adapter also drops any search filter that was active.
        mAdapter = new DownloadAdapter(recyclerView.getContext(), mItemList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview_list);
        txt_empty = rootView.findViewById(R.id.txt_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        showdataFavorite(requireContext());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here lets favorites toggled on another screen show up as soon as this tab is
        // visible again.
        showdataFavorite(requireContext());
    }

    @Override
    public void onDestroyView() {
        // Only this fragment's own views are dropped; a newer instance may already hold the statics.
        View rootView = getView();
        if (rootView != null && recyclerView != null
                && rootView.findViewById(R.id.recyclerview_list) == recyclerView) {
            recyclerView = null;
            txt_empty = null;
            mAdapter = null;
        }
        // The statics are checked before super.onDestroyView, while getView still returns this
        // fragment's view.
        super.onDestroyView();
    }
}
