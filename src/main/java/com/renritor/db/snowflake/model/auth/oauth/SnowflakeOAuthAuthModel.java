/*
 * OAuth model for Snowflake that keeps its client settings as auth properties of the connection
 * configuration and passes the access token to the driver. loadCredentials builds a new
 * credentials object from those properties, and saveCredentials writes them back trimmed, both
 * using the keys in SnowflakeOAuthConstants. getAuthUrl and getTokenUrl take the endpoints from
 * the credentials. setConnectionProperties turns the obtained tokens into driver properties.
 */
package com.renritor.db.snowflake.model.auth.oauth;

import com.renritor.db.oauth.DBOAuthAuthModel;

import java.util.Properties;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.oauth.OAuthTokens;

public class SnowflakeOAuthAuthModel extends DBOAuthAuthModel<SnowflakeOAuthCredentials> {
    private static final Log log = Log.getLog(SnowflakeOAuthAuthModel.class);

    @Override
    public SnowflakeOAuthCredentials createCredentials() {
        return new SnowflakeOAuthCredentials();
    }

    /**
     * Returns a new object on every call and does not use dataSource. The role is stored through
     * the base setRole even though the credentials class hides it in the editor.
     */
    @Override
    public SnowflakeOAuthCredentials loadCredentials(
        DBPDataSourceContainer dataSource,
        DBPConnectionConfiguration configuration
    ) {
        SnowflakeOAuthCredentials credentials = new SnowflakeOAuthCredentials();
        credentials.setClientId(configuration.getAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_CLIENT_ID));
        credentials.setClientSecret(configuration.getAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_CLIENT_SECRET));
        credentials.setRole(configuration.getAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_ROLE));

        credentials.setAuthUrl(configuration.getAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_AUTH_URL));
        credentials.setTokenUrl(configuration.getAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_TOKEN_URL));
        credentials.setScope(configuration.getAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_OAUTH_SCOPES));

        return credentials;
    }

    /**
     * Each value is trimmed before storing, so a client id entered as " abc " is saved as "abc".
     */
    @Override
    public void saveCredentials(
        DBPDataSourceContainer dataSource,
        DBPConnectionConfiguration configuration,
        SnowflakeOAuthCredentials credentials
    ) {
        configuration.setAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_CLIENT_ID, CommonUtils.trim(credentials.getClientId()));
        configuration.setAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_CLIENT_SECRET, CommonUtils.trim(credentials.getClientSecret()));
        configuration.setAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_ROLE, CommonUtils.trim(credentials.getRole()));

        configuration.setAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_AUTH_URL, CommonUtils.trim(credentials.getAuthUrl()));
        configuration.setAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_TOKEN_URL, CommonUtils.trim(credentials.getTokenUrl()));
        configuration.setAuthProperty(SnowflakeOAuthConstants.AUTH_PROP_OAUTH_SCOPES, CommonUtils.trim(credentials.getScope()));
    }

    @Override
    protected Properties setConnectionProperties(
        DBPConnectionConfiguration configuration,
        SnowflakeOAuthCredentials credentials,
        Properties connProperties,
        OAuthTokens tokens
    ) {
        // Sets authenticator to oauth and token to the access token, replacing any earlier values
        // under those keys. The same Properties object that was passed in is returned.
        connProperties.put(SnowflakeOAuthConstants.DRIVER_PROP_AUTHENTICATOR, "oauth");
        connProperties.put(SnowflakeOAuthConstants.DRIVER_PROP_TOKEN, tokens.accessToken());
        return connProperties;
    }

    /**
     * The endpoint comes only from the credentials; configuration is not consulted.
     */
    @Override
    protected String getAuthUrl(DBPConnectionConfiguration configuration, SnowflakeOAuthCredentials credentials) {
        return credentials.getAuthUrl();
    }

    /**
     * As with getAuthUrl, the token endpoint comes only from the credentials.
     */
    @Override
    protected String getTokenUrl(DBPConnectionConfiguration configuration, SnowflakeOAuthCredentials credentials) {
        return credentials.getTokenUrl();
    }
}
