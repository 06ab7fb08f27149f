/*
 * Write-only body holding the old and the new password; it has setters and no getters.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Password change of the signed-in user.
 */
public class ChangePassword {
    @Expose private String oldPassword;
    @Expose private String newPassword;

    public void setOldPassword(String oldPassword) { this.oldPassword = oldPassword; }
    public void setNewPassword(String newPassword) { this.newPassword = newPassword; }
}
