/*
 * Carries a single open flag, fixed at construction, with no setter.
 */
package by.soldalio.quadmaps.events;

public class OpenCameraEvent {

    private boolean isOpen;

    public OpenCameraEvent(boolean isOpen){
        this.isOpen =isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }
}
