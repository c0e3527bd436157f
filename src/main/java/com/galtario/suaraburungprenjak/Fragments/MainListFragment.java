/*
 * Loads the bundled sound list from a JSON asset into a shared static list and shows it.
 * onCreateView stores the views and calls loadJSON. loadJSON parses the asset's items array into
 * BirdItems and, if a view is attached, installs a new adapter and toggles the empty message.
 * onDestroyView clears the static views only when they belong to this instance, so the list stays
 * loaded for the next view.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import adapter.DownloadAdapter;

import model.BirdItem;

import util.NetworkUtils;

/**
 * First tab: the sounds bundled in assets, as listed by assets/birds.json. The list and views are
 * static so PlayerActivity can queue the list and refresh the tab through loadJSON.
 */
public class MainListFragment extends Fragment {

    private static final String ASSET_JSON = "birds.json";
    private static final String TYPE_ASSET = "ASSET";

    /**
     * Cleared and refilled in place, never replaced, so every holder of this object sees the same
     * rows.
     */
    public static List<BirdItem> mItemList = new ArrayList<>();
    public static RecyclerView recyclerView;
    public static DownloadAdapter mAdapter;
    public static TextView txt_empty;

    public MainListFragment() {}

    /**
     * Re-reads the bundled JSON into mItemList, keeping the same list object so a player queue
     * that holds it sees the new rows. Each entry becomes a BirdItem of type "ASSET". When the
     * tab's view exists its list is rebuilt; otherwise only the data is reloaded.
     */
    public static void loadJSON(Context context) {
        // Cleared before parsing, so a failed read leaves the list empty rather than stale. If
        // parsing fails partway, the entries added before the failure stay.
        mItemList.clear();
        try {
            // The asset must be a JSON object with an "items" array. Each element needs file,
            // title and description, and a missing one throws JSONException and stops the loop at
            // that element.
            JSONArray items = new JSONObject(readAsset(context, ASSET_JSON)).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                mItemList.add(new BirdItem(
                        item.getString("file"),
                        item.getString("title"),
                        item.getString("description"),
                        TYPE_ASSET));
            }
        } catch (IOException | JSONException e) {
            // Failures are only logged. The tab then shows whatever was added before the failure,
            // or the empty message.
            e.printStackTrace();
        }

        if (recyclerView != null) {
            // The adapter copies mItemList at this point, so later changes reach the screen only
            // through another loadJSON.
            mAdapter = new DownloadAdapter(recyclerView.getContext(), mItemList);
            recyclerView.setAdapter(mAdapter);
            txt_empty.setVisibility(mItemList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private static String readAsset(Context context, String name) throws IOException {
        // try-with-resources closes the asset stream, because readText leaves closing to its
        // caller.
        try (InputStream in = context.getAssets().open(name)) {
            return NetworkUtils.readText(in);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview_list);
        txt_empty = rootView.findViewById(R.id.txt_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadJSON(requireContext());
        return rootView;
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
        super.onDestroyView();
    }
}
