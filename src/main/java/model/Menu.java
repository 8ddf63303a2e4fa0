/*
 * Holds a menu title, a subtitle and a list of key and value items, each set through a plain
 * setter.
 */
package model;

import java.util.ArrayList;

public class Menu {

    /**
     * Item is an inner class, so each instance needs an enclosing Menu; createItem supplies this
     * one.
     */
    public class Item {
        public String key;
        public String value;

        public Item(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Null until setItems is called; setItems keeps the given list itself, so later changes to
     * that list show through here.
     */
    public ArrayList<Item> items;
    public String title;
    public String subtitle;

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Item createItem(String key, String value) {
        return new Item(key, value);
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
