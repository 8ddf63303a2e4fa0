/*
 * Reads assets/categories.json once when built, into two lists with one entry per page: the key as
 * title and the value as JSON text for a CategoryFragment. Page count and titles come from those
 * lists.
 */
package app.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Map;

/**
 * One page per category of assets/categories.json ({"title": [pictures], ...}), titled by its key.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {

    /**
     * Parallel lists: index i holds one category's title and its pictures.
     */
    public ArrayList<String> titles = new ArrayList<>();
    public ArrayList<String> pictures = new ArrayList<>();

    public CategoryPagerAdapter(Context context, FragmentManager fragmentManager) {
        // Only the page on screen is resumed; the others stay in the started state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        try (Reader reader = new InputStreamReader(context.getAssets().open("categories.json"))) {
            JsonObject categories = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> category : categories.entrySet()) {
                titles.add(category.getKey());
                // The value is written back out as JSON text, which CategoryFragment parses again.
                pictures.add(category.getValue().toString());
            }
        } catch (IOException e) {
            // A read failure leaves the lists empty, so the pager shows no pages.
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when no fragment exists yet for the position.
        return CategoryFragment.newInstance(pictures.get(position));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
