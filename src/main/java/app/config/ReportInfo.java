/*
 * Describes the data a report carries: tags, extras, counters, version, package name, device id
 * and custom data.
 */
package app.config;

import java.util.List;
import java.util.Map;

public interface ReportInfo {

    List<String> getTags();

    Map<String, Object> getExtras();

    Map<String, Integer> getCounters();

    String getVersion();

    String getPackageName();

    String getDeviceId();

    Map<String, Object> getCustomData();
}
