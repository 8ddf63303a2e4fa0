/*
 * Declares no members, so every interface method it has comes from defaults.
 */
package parsing.metrics;

import com.yandex.div.histogram.DivParsingHistogramReporter;

public final class ParsingHistogramReporter implements DivParsingHistogramReporter {
}
