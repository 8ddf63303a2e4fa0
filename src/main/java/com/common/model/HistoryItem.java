/*
 * HistoryItem is a plain bean of private fields with paired getters and setters and no logic. The
 * strings start null and type starts at 0 until set.
 */
package com.common.model;

/**
 * One saved drawing in the history: the saved picture, its source, the class name of the screen
 * that drew it and its type.
 */
public class HistoryItem {
    private String artFile;
    private String srcFile;
    private String sketch;
    /**
     * A bare int; this class defines no values for it.
     */
    private int type;

    public String getArtFile() {
        return artFile;
    }

    public void setArtFile(String artFile) {
        this.artFile = artFile;
    }

    public String getSrcFile() {
        return srcFile;
    }

    public void setSrcFile(String srcFile) {
        this.srcFile = srcFile;
    }

    public String getSketch() {
        return sketch;
    }

    public void setSketch(String sketch) {
        this.sketch = sketch;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
