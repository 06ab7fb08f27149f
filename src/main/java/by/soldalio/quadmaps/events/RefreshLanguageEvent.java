/*
 * Enum with a single constant, so UPDATE is the only value this signal can take.
 */
package by.soldalio.quadmaps.events;

public enum RefreshLanguageEvent {
    UPDATE,
}
