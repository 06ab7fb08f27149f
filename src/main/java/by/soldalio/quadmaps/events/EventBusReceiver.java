/*
 * Marker annotation with no elements. Without @Retention, it cannot be seen through runtime
 * reflection.
 */
package by.soldalio.quadmaps.events;

public @interface EventBusReceiver {
}
