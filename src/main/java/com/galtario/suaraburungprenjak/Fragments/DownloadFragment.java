/*
 * Lists the bird items recorded as downloads in the local database, in reverse query order, with
 * search filtering from the options menu. showDownload reloads the list from the database, builds
 * a new adapter and toggles the empty-state panel. onCreateView sets it up, and the retry button
 * calls it again.
 */
package com.galtario.suaraburungprenjak.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtario.suaraburungprenjak.R;

import java.util.ArrayList;
import java.util.List;

import adapter.DownloadAdapter;

import model.BirdItem;

import util.DatabaseHandler;

public class DownloadFragment extends Fragment {

    public RecyclerView recyclerView;
    public DownloadAdapter mAdapter;
    public List<BirdItem> mItemList = new ArrayList<>();
    public LinearLayout dialog_no_no_no;
    public LinearLayoutManager linearLayoutManager;
    public LinearLayout ll_button_click;
    public DownloadFragment() {}


    /**
     * Each call runs a new database query and replaces both the list and the adapter, so the old
     * filter state is lost.
     */
    public void showDownload(Context context){
        mItemList.clear();
        mItemList = new DatabaseHandler(context).getAllDataDownload();
        if(mItemList.size() == 0){
            dialog_no_no_no.setVisibility(View.VISIBLE);
        }else {
            dialog_no_no_no.setVisibility(View.INVISIBLE);
        }
        mAdapter = new DownloadAdapter(context, mItemList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering goes through the adapter built by the most recent showDownload.
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_download, container, false);
        setHasOptionsMenu(true);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        dialog_no_no_no = rootView.findViewById(R.id.dialog_no_no_no);
        ll_button_click = rootView.findViewById(R.id.ll_button_click);
        linearLayoutManager = new LinearLayoutManager(getContext());
        // Reverse layout together with stackFromEnd places the last item returned by
        // getAllDataDownload at the top, and the list starts from the top edge.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        showDownload(getContext());
        // Retry hides the empty panel and reloads; showDownload shows the panel again if there are
        // still no downloads.
        ll_button_click.setOnClickListener(view -> {
            dialog_no_no_no.setVisibility(View.INVISIBLE);
            showDownload(getContext());
            Toast.makeText(getContext(),getResources().getString(R.string.notif_retry),Toast.LENGTH_LONG).show();
        });
        return rootView;
    }
}
