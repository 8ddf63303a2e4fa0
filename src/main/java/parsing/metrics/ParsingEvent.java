package parsing.metrics;

/**
 * One event of the parsing, the element type of ParsingState's stream; no member of it is called.
 */
public interface ParsingEvent {
}
