/*
 * The index reaches the listener as a String, not an int.
 */
package category;

import model.Profile;

/**
 * Told which picture of a category page was picked, and at which index of its page.
 */
public interface CategorySelectListener {

    void onCategorySelected(Profile category, String index);
}
