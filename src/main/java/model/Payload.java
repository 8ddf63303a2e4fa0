package model;

/**
 * The result that ResultCallback receives in its Holder; no member of it is called.
 */
public interface Payload {
}
