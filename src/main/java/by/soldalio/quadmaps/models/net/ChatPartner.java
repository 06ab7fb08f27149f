/*
 * A UserBase with nothing added, giving chat partners a distinct type.
 */
package by.soldalio.quadmaps.models.net;

public class ChatPartner extends UserBase {


    public ChatPartner() {
        super();
    }

    // ------------------------------------------------------------------------------------------
}
