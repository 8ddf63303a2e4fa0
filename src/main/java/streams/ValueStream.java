package streams;

/**
 * A stream of values, as ParsingState hands out its events; no member of it is called.
 */
public interface ValueStream<T> {
}
