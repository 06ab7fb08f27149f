/*
 * Lists signals that carry no data; each constant stands for one distinct action.
 */
package by.soldalio.quadmaps.events;

public enum SimpleActionEvent {
    ON_PROFILE_UPDATE,
    ON_AUTH_FAIL,
    NOT_NETWORK,
    ON_ADVERTISEMENT_DISABLED,
}
