/*
 * Plain data holder for one selectable list item: an id, image and colour resource ids, a text
 * label, and a selected flag that starts false.
 */
package app.image;

public class ItemInfo {
    public int id;
    public int colorRes;
    public int imageRes;
    public String label;
    public boolean selected = false;

    public ItemInfo(int id, int imageRes, String label, int colorRes) {
        this.id = id;
        this.label = label;
        this.imageRes = imageRes;
        this.colorRes = colorRes;
    }

    public String getLabel() {
        return this.label;
    }
}
