/*
 * A marker type with no methods, passed to the token events of GameListener.
 */
package listener;

public interface Token {
}
