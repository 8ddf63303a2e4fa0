/*
 * Single-method string test plus a nested singleton holding two constant predicates, one accepting
 * and one rejecting every string.
 */
package parsing.metrics;

public interface StringPredicate {
    /**
     * Shared handle to the singleton, so callers can write
     * StringPredicate.Factory.getAlwaysTrue().
     */
    StringPredicates Factory = StringPredicates.INSTANCE;

    boolean test(String value);

    final class StringPredicates {
        private StringPredicates() {
        }

        public static final boolean alwaysFalse(String arg) {
            return false;
        }

        public static final boolean alwaysTrue(String arg) {
            return true;
        }

        public final StringPredicate getAlwaysTrue() {
            return StringPredicate.StringPredicates.ALWAYS_TRUE;
        }

        public final StringPredicate getAlwaysFalse() {
            return StringPredicate.StringPredicates.ALWAYS_FALSE;
        }

        public static final StringPredicates INSTANCE = new StringPredicates();
        /**
         * Each lambda forwards to the matching static method, and the getters return these same
         * shared instances on every call.
         */
        public static final StringPredicate ALWAYS_TRUE = arg -> alwaysTrue(arg);
        public static final StringPredicate ALWAYS_FALSE = arg -> alwaysFalse(arg);
    }
}
