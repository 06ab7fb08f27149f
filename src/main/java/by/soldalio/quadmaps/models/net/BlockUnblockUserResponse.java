/*
 * Holds a Gson-mapped reply naming a user id, a numeric time value and a status flag, each with a
 * plain getter and setter.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

public class BlockUnblockUserResponse {
    @Expose
    private String blockedUserId;

    @Expose
    private Long   blockedOn;

    @Expose
    private Boolean  status;

    public String getBlockedUserId(){
        return blockedUserId;
    }

    public void setBlockedUserId(String blockedUserId){
        this.blockedUserId = blockedUserId;
    }

    public Long getBlockedOn(){
        return blockedOn;
    }

    public void setBlockedOn(Long blockedOn){
        this.blockedOn = blockedOn;
    }

    public Boolean getStatus(){
        return status;
    }

    public void setStatus(Boolean status){
        this.status = status;
    }
}
