/*
 * Plain data behind Profile: every Profile getter and setter here reads or writes a public field
 * of the same name, with no checks or conversion. Instances come from JSON, so the field names
 * must match the keys in the file.
 */
package category;

import model.Profile;

/**
 * One picture of a category page, read from assets/categories.json: name is its file in pic_b/,
 * title its colour map in pic_col/, description its zone map in zones/, subtitle its thumbnail in
 * pic_m/.
 */
public class CategoryItem extends Profile {

    public String name;
    public String title;
    public String subtitle;
    public String description;
    /**
     * Written only by setSelected; this class has no getter for it.
     */
    public boolean selected;
    /**
     * Read through isLocked; this class has no setter for it.
     */
    public boolean locked;
    /**
     * hidden has both a getter and a setter.
     */
    public boolean hidden;

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }
}
