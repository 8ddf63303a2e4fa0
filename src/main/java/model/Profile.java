/*
 * Base for named, titled items that can be selected, locked and hidden; only the tag list is
 * stored here, and all other state is left to subclasses.
 */
package model;

import java.util.ArrayList;

public abstract class Profile {

    /**
     * Null until setTags runs; the list is stored and returned by reference, so edits made through
     * getTags change this profile's tags.
     */
    public ArrayList<String> tags;

    public ArrayList<String> getTags() {
        return this.tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public abstract String getDescription();

    public abstract String getName();

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract void setSelected(boolean selected);

    public abstract boolean isLocked();

    public abstract boolean isHidden();

    public abstract void setHidden(boolean hidden);

    public abstract void setName(String name);

    public abstract void setTitle(String title);

    public abstract void setSubtitle(String subtitle);

    public abstract void setDescription(String description);
}
