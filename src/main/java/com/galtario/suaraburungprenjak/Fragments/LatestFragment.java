/*
 * Builds a vertical list tab whose rows come from loadRows, which subclasses override to change
 * the source. onCreateView inflates the shared list layout and then calls showRows. showRows reads
 * the rows, toggles the empty message and installs a fresh DownloadAdapter. All state is per
 * instance, so two such tabs never share views or lists.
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
 * Fourth tab: the newest rows of the downloaded playlist, newest first. HistoryFragment shows
 * its own rows the same way.
 */
public class LatestFragment extends Fragment {

    public RecyclerView recyclerView;
    public DownloadAdapter mAdapter;
    public List<BirdItem> mItemList = new ArrayList<>();
    public TextView txt_empty;

    public LatestFragment() {}

    /** The rows this list shows. */
    protected List<BirdItem> loadRows(Context context) {
        // At most 20 rows, newest first, as ordered by the database query.
        return new DatabaseHandler(context).getLatestPlaylist();
    }

    /**
     * Needs onCreateView to have set recyclerView and txt_empty first. Each call builds a new
     * adapter, so any active search filter is dropped.
     */
    public void showRows(Context context) {
        mItemList = loadRows(context);
        txt_empty.setVisibility(mItemList.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter copies mItemList, so changing mItemList later has no effect until showRows
        // runs again.
        mAdapter = new DownloadAdapter(context, mItemList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview_list);
        txt_empty = rootView.findViewById(R.id.txt_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        showRows(requireContext());
        return rootView;
    }
}
