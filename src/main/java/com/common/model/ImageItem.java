package com.common.model;

import java.util.HashMap;

/**
 * One picture of a grid: its path or url and its options; it travels as JSON in the "data" extra.
 */
public class ImageItem {

    public String pic;
    public HashMap<String, Object> option;

    public HashMap<String, Object> getOption() {
        return option;
    }

    public String getPic() {
        return pic;
    }

    public void setOption(HashMap<String, Object> option) {
        this.option = option;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
