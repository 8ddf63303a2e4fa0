package common;

/**
 * Holds a value for ResultCallback.onResult; no member of it is called.
 */
public interface Holder<T> {
}
