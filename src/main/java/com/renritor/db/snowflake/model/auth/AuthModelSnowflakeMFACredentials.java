/*
 * Snowflake credentials extended with a one-time TOTP code, which SnowflakeAuthModelPRO fills from
 * a prompt when it is empty.
 */
package com.renritor.db.snowflake.model.auth;

import org.jkiss.dbeaver.ext.snowflake.model.auth.AuthModelSnowflakeCredentials;

public class AuthModelSnowflakeMFACredentials extends AuthModelSnowflakeCredentials {

    private String totpToken;

    public String getTotpToken() {
        return totpToken;
    }

    public void setTotpToken(String totpToken) {
        this.totpToken = totpToken;
    }
}
