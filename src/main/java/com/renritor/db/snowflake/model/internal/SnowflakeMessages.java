/*
 * Holds localized strings. The static block fills each public field from the bundle entry whose
 * key matches the field name.
 */
package com.renritor.db.snowflake.model.internal;

import org.eclipse.osgi.util.NLS;

public class SnowflakeMessages extends NLS {

    private static final String BUNDLE_NAME = "com.renritor.db.snowflake.model.internal.SnowflakeMessages"; //$NON-NLS-1$

    public static String mfa_totp_title;

    public static String mfa_totp_prompt;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, SnowflakeMessages.class);
    }
}
