/*
 * Adds a server id string to BaseUser; Sender extends this class.
 */
package by.soldalio.quadmaps.models.net;

public class Receiver extends BaseUser {

    protected String serverId;

    public Receiver () {
        // empty
    }

    // ------------------------------------------------------------------------------------------

    public String getServerId(){
        return serverId;
    }

    public void setServerId( String serverId ){
        this.serverId = serverId;
    }

    // ------------------------------------------------------------------------------------------
}
