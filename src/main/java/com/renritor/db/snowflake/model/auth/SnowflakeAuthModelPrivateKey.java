package com.renritor.db.snowflake.model.auth;

import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.snowflake.model.auth.SnowflakeAuthModelSnowflake;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

/**
 * Key pair authentication: the driver signs in with the user's encoded private key instead of a
 * password.
 */
public class SnowflakeAuthModelPrivateKey extends SnowflakeAuthModelSnowflake<SnowflakeAuthModelPrivateKeyCredentials> {

    public static final String JWT_AUTHENTICATOR = "snowflake_jwt";
    public static final String PRIVATE_KEY_PROPERTY = "private_key_base64";
    public static final String PASSPHRASE_PROPERTY = "private_key_pwd";

    @Override
    public SnowflakeAuthModelPrivateKeyCredentials createCredentials() {
        return new SnowflakeAuthModelPrivateKeyCredentials();
    }

    @Override
    public Object initAuthentication(
        DBRProgressMonitor monitor,
        DBPDataSource dataSource,
        SnowflakeAuthModelPrivateKeyCredentials credentials,
        DBPConnectionConfiguration configuration,
        Properties connProperties
    ) throws DBException {
        Object result = super.initAuthentication(monitor, dataSource, credentials, configuration, connProperties);
        connProperties.setProperty("authenticator", JWT_AUTHENTICATOR);
        if (!CommonUtils.isEmpty(credentials.getEncodedPrivateKey())) {
            connProperties.setProperty(PRIVATE_KEY_PROPERTY, credentials.getEncodedPrivateKey());
        }
        // The passphrase is sent only for an encrypted key.
        if (!CommonUtils.isEmpty(credentials.getPassphrase())) {
            connProperties.setProperty(PASSPHRASE_PROPERTY, credentials.getPassphrase());
        }
        return result;
    }
}
