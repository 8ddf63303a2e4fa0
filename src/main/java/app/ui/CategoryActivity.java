/*
 * Shows categories in a tabbed pager and opens the coloring detail screen for the one chosen.
 * onCategorySelected plays a click, stores the category and calls openDetail, which reads it.
 * openDetail packs the category's asset URIs into an ImageItem and sends it to DetailActivity as
 * JSON.
 */
package app.ui;

import numbergame.app.R;

import coloring.detail.DetailActivity;

import app.pager.CategoryPagerAdapter;
import app.sound.SoundEffect;
import app.sound.SoundManager;

import model.Profile;

import category.CategorySelectListener;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.common.model.ImageItem;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class CategoryActivity extends AppCompatActivity implements CategorySelectListener {

    public ViewPager viewPager;
    public Profile selectedCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_category);
        setupViewPager();
        setupTabs();
    }

    public final void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new CategoryPagerAdapter(this, getSupportFragmentManager()));
        // With no connection the pager starts on the second page instead of the first.
        if (!isNetworkAvailable()) {
            viewPager.setCurrentItem(1);
        }
    }

    public final void setupTabs() {
        TabLayout tabs = findViewById(R.id.tabs);
        // The true argument makes the tabs refresh when the adapter's pages change.
        tabs.setupWithViewPager(viewPager, true);
    }

    @Override
    public void onCategorySelected(Profile category, String index) {
        SoundManager.getInstance(getApplicationContext()).playSound(SoundEffect.CLICK);
        selectedCategory = category;
        Map<String, String> dimensions = new HashMap<String, String>();
        // Example: index "3" and name "a.png" give "3_a.png".
        dimensions.put("category_picId", index + "_" + category.getName());
        openDetail();
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final void openDetail() {
        Intent intent = new Intent(this, DetailActivity.class);
        ImageItem item = new ImageItem();
        // Name picks the pic_b picture, the same path ImageLoader.load builds; title picks pic_col
        // and description picks zones.
        item.setPic("file:///android_asset/pic_b/" + selectedCategory.getName());
        HashMap map = new HashMap<>();
        map.put("col", "file:///android_asset/pic_col/" + selectedCategory.getTitle());
        map.put("zone", "file:///android_asset/zones/" + selectedCategory.getDescription());
        item.setOption(map);
        // The item travels as a JSON string under the "data" key, so the receiver must read that
        // key.
        intent.putExtra("data", new Gson().toJson(item));
        startActivity(intent);
    }


}
