package app.image;

public class ItemInfo {
    public int id;
    public int count;
    public int index;
    public String label;
    public boolean selected = false;

    /**
     * The second argument is stored in index and the fourth in count.
     */
    public ItemInfo(int id, int count, String label, int type) {
        this.id = id;
        this.label = label;
        this.index = count;
        this.count = type;
    }

    public String getLabel() {
        return this.label;
    }
}
