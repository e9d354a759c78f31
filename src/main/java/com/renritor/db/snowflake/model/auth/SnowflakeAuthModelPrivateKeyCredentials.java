/*
 * Snowflake credentials for key-pair login. The inherited password is hidden from the property
 * editor, and an encoded private key (with the file feature) and its passphrase are shown as
 * masked properties at orders 2 and 3.
 */
package com.renritor.db.snowflake.model.auth;

import org.jkiss.dbeaver.ext.snowflake.model.auth.AuthModelSnowflakeCredentials;
import org.jkiss.dbeaver.model.meta.Property;

public class SnowflakeAuthModelPrivateKeyCredentials extends AuthModelSnowflakeCredentials {

    private String encodedPrivateKey;
    private String passphrase;

    /**
     * Only hidden from the editor; the value still comes from the base class.
     */
    @Property(hidden = true)
    @Override
    public String getUserPassword() {
        return super.getUserPassword();
    }

    @Property(order = 2, features = "file", password = true)
    public String getEncodedPrivateKey() {
        return encodedPrivateKey;
    }

    public void setEncodedPrivateKey(String encodedPrivateKey) {
        this.encodedPrivateKey = encodedPrivateKey;
    }


    @Property(order = 3, password = true)
    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }
}
