// Host stand-in: the host's Snowflake credentials: user, password, role.
package org.jkiss.dbeaver.ext.snowflake.model.auth;

import org.jkiss.dbeaver.model.access.DBAAuthCredentials;

public class AuthModelSnowflakeCredentials implements DBAAuthCredentials {
    private String userName;
    private String userPassword;
    private String role;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public boolean isComplete() {
        return true;
    }
}
