/*
 * Shows the bird categories stored in the local database as a grid whose column count depends on
 * the screen width. The list is shuffled and can be filtered from the search menu. The views,
 * adapter and list are static, so the static showDataCategory works on whatever views onCreateView
 * assigned last; it has to run after them. When there is no connection, an error panel with a
 * retry button appears instead of the grid.
 */
package com.galtario.suaraburungprenjak.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtario.suaraburungprenjak.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapter.CategoryAdapter;

import model.CategoryItem;

import util.DatabaseHandler;
import util.NetworkUtils;
import util.PreferenceManager;

public class CategoryFragment extends Fragment {

    public static RecyclerView recyclerView;
    public static CategoryAdapter mAdapter;
    public static List<CategoryItem> mItemList = new ArrayList<>();
    /**
     * Grid column count, computed in onCreateView before the first call to showDataCategory.
     */
    public static int columns;
    public static LinearLayoutManager linearLayoutManager;
    public static LinearLayout dialog_error_con;
    public static LinearLayout dialog_no_category;
    public static LinearLayout ll_button_click;

    public CategoryFragment() {}

    public static void showDataCategory(Context context){
        if(NetworkUtils.isNetworkAvailable(context)){
            // Clearing empties the previous list only; the next assignment replaces it with a
            // fresh query result.
            mItemList.clear();
            recyclerView.setHasFixedSize(true);
            linearLayoutManager = new GridLayoutManager(context, columns);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            mItemList = new DatabaseHandler(context).getAllDataCategory();
            // An empty table shows the no-category panel and stores jsVersion 1. The next splash
            // then compares the server version with 1 and downloads again whenever the server
            // version is higher.
            if(mItemList.size() == 0){
                dialog_no_category.setVisibility(View.VISIBLE);
                PreferenceManager.saveInteger("jsVersion",1,context);
            }
            // The order is random on every refresh, and the adapter (and its filter) sees the
            // shuffled list.
            Collections.shuffle(mItemList);
            mAdapter = new CategoryAdapter(context, mItemList);
            recyclerView.setAdapter(mAdapter);
        }else {
            // Offline, the RecyclerView is left as it was and only the error panel is shown.
            dialog_error_con.setVisibility(View.VISIBLE);
        }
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
                // mAdapter is only set by an online showDataCategory, so search does nothing until
                // categories have loaded.
                if (mAdapter == null) return false;
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        setHasOptionsMenu(true);
        recyclerView = rootView.findViewById(R.id.recyclerviewOnline);
        dialog_error_con = rootView.findViewById(R.id.dialog_error_con);
        dialog_error_con.setVisibility(View.INVISIBLE);
        dialog_no_category = rootView.findViewById(R.id.dialog_no_category);
        dialog_no_category.setVisibility(View.INVISIBLE);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;
        // Each column is about 130 dp wide. Example: 1080 px at density 2.625 is 411.4 dp, and
        // 411.4 / 130 rounds to 3 columns.
        columns = Math.round(dpWidth / 130);
        showDataCategory(getContext());
        ll_button_click = rootView.findViewById(R.id.ll_button_click);
        // Retry hides the error panel and reloads; if the device is still offline,
        // showDataCategory shows the panel again.
        ll_button_click.setOnClickListener(view -> {
            dialog_error_con.setVisibility(View.INVISIBLE);
            showDataCategory(getContext());
            Toast.makeText(getContext(),getResources().getString(R.string.notif_retry),Toast.LENGTH_LONG).show();
        });
        return rootView;
    }
}
