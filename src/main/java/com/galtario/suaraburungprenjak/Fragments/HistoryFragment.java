/*
 * Reuses the latest tab's layout and view setup, changing only the data source to the history
 * table.
 */
package com.galtario.suaraburungprenjak.Fragments;

import android.content.Context;

import java.util.List;

import model.BirdItem;

import util.DatabaseHandler;

/**
 * The played sounds, most recent first, in the same list as the latest tab. Reloaded on every
 * resume, so a return from the player shows the track just played.
 */
public class HistoryFragment extends LatestFragment {

    public HistoryFragment() {}

    @Override
    protected List<BirdItem> loadRows(Context context) {
        // showRows calls this from both onCreateView and onResume, so the history is reread each
        // time.
        return new DatabaseHandler(context).getAllDataHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // recyclerView is null until onCreateView has run, and showRows needs both views.
        if (recyclerView != null) {
            showRows(requireContext());
        }
    }
}
