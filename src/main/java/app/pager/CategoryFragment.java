/*
 * Decodes the JSON array of pictures from the arguments into a two-column grid whose cells each
 * load a thumbnail with a progress bar. A tap passes the picture and its position to the hosting
 * activity, which must implement CategorySelectListener.
 */
package app.pager;

import numbergame.app.R;

import app.image2.ImageLoader;

import category.CategoryItem;
import category.CategorySelectListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A category page: a grid of its pictures' thumbnails; a tap hands the picture to the activity,
 * which is a CategorySelectListener.
 */
public class CategoryFragment extends Fragment {

    /**
     * The pictures argument is a JSON array string, such as the one CategoryPagerAdapter passes.
     */
    public static CategoryFragment newInstance(String pictures) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("pictures", pictures);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Parsed again each time the view is created, so the grid always shows the arguments'
        // pictures.
        final ArrayList<CategoryItem> items = new Gson().fromJson(getArguments().getString("pictures"),
                new TypeToken<ArrayList<CategoryItem>>() { }.getType());
        GridView grid = new GridView(getContext());
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<CategoryItem>(getContext(), R.layout.number_category_item, items) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Recycled cells are reused; a fresh one is inflated only when none is given.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.number_category_item, parent, false);
                }
                // The bar is shown before every load and hidden by either callback, so a recycled
                // cell starts with it visible.
                final ProgressBar progress = view.findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
                new ImageLoader(getContext(), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onReady() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed() {
                        progress.setVisibility(View.GONE);
                    }
                }).load(getItem(position), (ImageView) view.findViewById(R.id.thumbnail), progress);
                return view;
            }
        });
        // The position is handed on as a string; an activity that isn't a CategorySelectListener
        // throws ClassCastException here.
        grid.setOnItemClickListener((parent, view, position, id) ->
                ((CategorySelectListener) getActivity()).onCategorySelected(items.get(position), String.valueOf(position)));
        return grid;
    }
}
