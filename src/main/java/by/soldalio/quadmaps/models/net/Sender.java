/*
 * A Receiver with no additions, inheriting serverId and its accessors.
 */
package by.soldalio.quadmaps.models.net;

public class Sender extends Receiver {

    public Sender () {
        // empty
    }

}
