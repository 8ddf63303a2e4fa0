/*
 * Carries one grid picture as Gson fills it from the config JSON. Its fields are read through
 * getters, and only pic and option can be replaced afterwards.
 */
package com.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * One picture of a grid, built by Gson from the config: pic is its image, option its flags
 * (isReward, isAppRcmd, pkg, tag, ...), data further image paths and glass the screen it opens.
 */
public class ImageItem implements Serializable {
    private String pic;
    private String glass;
    private List<String> data;
    /**
     * Values are whatever Gson makes of the JSON, so a flag may arrive as a Boolean, a Double or a
     * String, and readers must not assume one type.
     */
    private HashMap<String, Object> option;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getGlass() {
        return glass;
    }

    public List<String> getData() {
        return data;
    }

    public HashMap<String, Object> getOption() {
        return option;
    }

    public void setOption(HashMap<String, Object> option) {
        this.option = option;
    }
}
