/*
 * Declares the same three constants as UserMapDataCluster.UserStatus, separately.
 */
package by.soldalio.quadmaps.model;

public enum Status {
    OK,
    SEARCH_HITCHER,
    NEED_HELP
}
