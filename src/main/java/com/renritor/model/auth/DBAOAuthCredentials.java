package com.renritor.model.auth;

/**
 * Credentials of an OAuth client, as the authorization-code flow needs them.
 */
public interface DBAOAuthCredentials {

    String getClientId();

    /**
     * May be empty for a public client.
     */
    String getClientSecret();

    String getScope();
}
