/*
 * Subclass of the library's HistogramCallTypeChecker that adds no members of its own.
 */
package parsing.metrics;

import com.yandex.div.histogram.HistogramCallTypeChecker;

public final class HistogramCallChecker extends HistogramCallTypeChecker {
}
