/*
 * Keys used by SnowflakeOAuthAuthModel: the AUTH_PROP_ names are the connection auth-property keys
 * it loads and saves, and the DRIVER_PROP_ names are the driver property keys it sets.
 */
package com.renritor.db.snowflake.model.auth.oauth;

public interface SnowflakeOAuthConstants {
    String AUTH_PROP_CLIENT_ID = "client-id";
    String AUTH_PROP_CLIENT_SECRET = "client-secret";
    String AUTH_PROP_ROLE = "role";

    String AUTH_PROP_AUTH_URL = "auth-url";
    String AUTH_PROP_TOKEN_URL = "token-url";
    String AUTH_PROP_OAUTH_SCOPES = "oauth-scopes";

    String DRIVER_PROP_AUTHENTICATOR = "authenticator";
    String DRIVER_PROP_TOKEN = "token";
}
