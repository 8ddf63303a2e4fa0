package com.common.tools;

import java.util.HashMap;

/**
 * The keys and value types of the map are set by whoever invokes it.
 */
public interface DataCallback {
    /**
     * 回调
     * @param map 返回的数据
     */
    void onResult(HashMap map);
}
