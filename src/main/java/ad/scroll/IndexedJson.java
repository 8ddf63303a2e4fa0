/*
 * Pairs a JSONObject with an int index in a plain mutable holder; the no-arg constructor leaves
 * json null and index 0.
 */
package ad.scroll;

import org.json.JSONObject;

/**
 * 数据列表的目录索引
 */
public class IndexedJson {

    public int index;
    public JSONObject json;

    public IndexedJson() {
    }

    public IndexedJson(JSONObject js, int idx) {
        this.json = js;
        this.index = idx;
    }

    public int getIndex() {
        return index;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
