/*
 * Supplies extra string pairs for a given ox_2 type, or null when it has none.
 */
package app.config;

import androidx.annotation.Nullable;

import com.bytedance.dq.d.ox_2;

import java.util.Map;

public interface ParamProvider {

    @Nullable
    Map<? extends String, ? extends String> getParams(ox_2 type);
}
