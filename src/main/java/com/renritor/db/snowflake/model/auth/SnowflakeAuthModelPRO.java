/*
 * Snowflake authentication model that adds a TOTP passcode when the connection's authenticator
 * auth property equals username_password_mfa. initAuthentication first runs the base Snowflake
 * setup. If MFA is active, it then takes the code from the credentials or prompts for it and
 * stores it there, and finally puts the code into the driver properties under passcode.
 */
package com.renritor.db.snowflake.model.auth;

import com.renritor.db.snowflake.model.internal.SnowflakeMessages;

import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.snowflake.model.auth.SnowflakeAuthModelSnowflake;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

public class SnowflakeAuthModelPRO extends SnowflakeAuthModelSnowflake<AuthModelSnowflakeMFACredentials> {

    public static final String MFA_AUTHENTICATOR = "username_password_mfa";
    public static final String TOTP_PROPERTY = "passcode";

    public static final int MFA_ERROR_CODE = 394508;
    public static final int MFA_TOTP_INVALID_CODE = 394507;

    public static final String ID = "snowflake_pro";


    /**
     * Overwrites any existing authenticator value with the MFA one. isAuthenticatorPresent below
     * treats a null or empty value as absent.
     */
    public static void enableMFAInConnection(DBPConnectionConfiguration configuration) {
        configuration.setAuthProperty("authenticator", MFA_AUTHENTICATOR);
    }

    public static boolean isAuthenticatorPresent(DBPConnectionConfiguration configuration) {
        return !CommonUtils.isEmpty(configuration.getAuthProperty("authenticator"));
    }

    @Override
    public AuthModelSnowflakeMFACredentials createCredentials() {
        return new AuthModelSnowflakeMFACredentials();
    }

    @Override
    public Object initAuthentication(
        DBRProgressMonitor monitor,
        DBPDataSource dataSource,
        AuthModelSnowflakeMFACredentials credentials,
        DBPConnectionConfiguration configuration,
        Properties connProperties
    ) throws DBException {
        // The base setup runs first so its properties are in place before passcode is added. Its
        // result is returned unchanged.
        Object result = super.initAuthentication(monitor, dataSource, credentials, configuration, connProperties);
        // The && short-circuits, so the user is prompted only when MFA is active. If the prompt
        // yields an empty value, no passcode property is set.
        if (isMFAActive(configuration) && !CommonUtils.isEmpty(getTotpToken(credentials))) {
            connProperties.setProperty(TOTP_PROPERTY, credentials.getTotpToken());
        }
        return result;
    }

    private boolean isMFAActive(DBPConnectionConfiguration configuration) {
        return MFA_AUTHENTICATOR.equals(configuration.getAuthProperty("authenticator"));
    }

    /**
     * The prompted value is stored on the credentials, so later calls with the same object reuse
     * it without prompting. An empty stored value triggers the prompt again.
     */
    private String getTotpToken(AuthModelSnowflakeMFACredentials credentials) {
        if (CommonUtils.isEmpty(credentials.getTotpToken())) {
            String totp = DBWorkbench.getPlatformUI().promptProperty(
                SnowflakeMessages.mfa_totp_title,
                SnowflakeMessages.mfa_totp_prompt,
                null
            );
            credentials.setTotpToken(totp);
        }
        return credentials.getTotpToken();
    }
}
