/*
 * Holds one menu entry from the config, read-only once Gson has filled it.
 */
package com.common.model;

import java.util.HashMap;
import java.util.List;

/**
 * One entry of a config menu ("main_menu", "sub_menu"), built by Gson. glass is the class name
 * of the screen it opens; data holds that screen's pictures as ImageItem maps.
 */
public class MenuItem {
    private String name;
    private String glass;
    /**
     * Elements are left untyped, so Gson gives each picture as a map that still has to become an
     * ImageItem.
     */
    private List<Object> data;
    private HashMap<String, Object> option;

    public String getName() {
        return name;
    }

    public String getGlass() {
        return glass;
    }

    public List<Object> getData() {
        return data;
    }

    public HashMap<String, Object> getOption() {
        return option;
    }
}
