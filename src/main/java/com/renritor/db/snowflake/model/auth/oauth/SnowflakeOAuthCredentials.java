/*
 * Credentials for Snowflake OAuth that hide the inherited user name, password and role from the
 * property editor and add client id, secret, endpoint URLs and scope as ordered properties.
 * isComplete requires base completeness plus a non-empty client id, auth URL and token URL, while
 * the secret and scope may be empty.
 */
package com.renritor.db.snowflake.model.auth.oauth;

import com.renritor.model.auth.DBAOAuthCredentials;

import org.jkiss.dbeaver.ext.snowflake.model.auth.AuthModelSnowflakeCredentials;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.utils.CommonUtils;

public class SnowflakeOAuthCredentials
    extends AuthModelSnowflakeCredentials
    implements DBAOAuthCredentials
{
    private String clientId;

    private String clientSecret;

    private String authUrl;

    private String tokenUrl;

    private String scope;

    /**
     * User name and password always return null, whatever was set through the base class.
     */
    @Override
    @Property(hidden = true)
    public String getUserPassword() {
        return null;
    }

    @Override
    @Property(hidden = true)
    public String getUserName() {
        return null;
    }

    @Property(order = 2, required = true)
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Property(order = 3, password = true)
    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    @Property(order = 4, required = true)
    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    @Property(order = 5, required = true)
    public String getTokenUrl() {
        return tokenUrl;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    @Property(order = 6)
    public String getScope() {
        return scope;
    }

    public void setScope(String oauthScopes) {
        this.scope = oauthScopes;
    }

    /**
     * Hidden from the editor, but still returns the stored role, so the value set in
     * loadCredentials stays readable.
     */
    @Override
    @Property(hidden = true)
    public String getRole() {
        return super.getRole();
    }

    /**
     * For example, with the base check passing and client id and auth URL filled but tokenUrl
     * empty, the result is false.
     */
    @Override
    public boolean isComplete() {
        return super.isComplete() &&
            CommonUtils.isNotEmpty(clientId) &&
            CommonUtils.isNotEmpty(authUrl) &&
            CommonUtils.isNotEmpty(tokenUrl);
    }
}
