/*
 * Extends the Snowflake data source with three behaviors. It reads the driver's TIMESTAMP_NTZ
 * settings through reflection, caching the getter lookups per connection class. It hands out
 * password-change and bulk-load adapters. It retries a failed connection open once after an MFA
 * error, first enabling MFA in the stored and actual configurations and persisting them when the
 * connection is saved. It also counts the SnowflakeAuthModelPRO model with a password
 * authenticator as user/password authentication.
 */
package com.renritor.db.snowflake.model;

import com.renritor.db.snowflake.model.auth.SnowflakeAuthModelPRO;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.ZoneId;
import java.util.Map;
import java.util.Objects;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.snowflake.model.SnowflakeDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAUserPasswordManager;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataBulkLoader;
import org.jkiss.utils.BeanUtils;

public class SnowflakeDataSourceExt extends SnowflakeDataSource {
    private static final Log log = Log.getLog(SnowflakeDataSourceExt.class);

    /**
     * Snapshot of how TIMESTAMP_NTZ values are mapped, built by getNtzOptions from the live driver
     * session or from fixed defaults.
     */
    public record NtzOptions(
        boolean treatAsUtc,
        boolean useSessionTimezone,
        boolean honorClientTimezone,
        @NotNull ZoneId clientZone
    ) {
        public boolean isClientAdjusted() {
            // && binds tighter than ||, so the session-timezone flag alone is enough. The defaults
            // (false, true, true) give true, while treatAsUtc=true, useSessionTimezone=false and
            // honorClientTimezone=true give false.
            return useSessionTimezone || !treatAsUtc && honorClientTimezone;
        }
    }

    private static final class NtzDriverAccess {
        /**
         * ClassValue keeps one Methods per connection class, so the reflective lookups run once
         * per driver class rather than on every call.
         */
        private static final ClassValue<Methods> METHODS = new ClassValue<>() {
            @Override
            protected Methods computeValue(@NotNull Class<?> connectionClass) {
                // The session class comes from the getter's declared return type, and the
                // remaining three getters are looked up on it. A missing getter throws
                // NullPointerException, which getNtzOptions turns into defaults.
                Method getSession = Objects.requireNonNull(BeanUtils.getGetMethod(connectionClass, "SFBaseSession"));
                var sessionClass = getSession.getReturnType();
                return new Methods(
                        getSession,
                        Objects.requireNonNull(BeanUtils.getGetMethod(sessionClass, "treatNTZAsUTC")),
                        Objects.requireNonNull(BeanUtils.getGetMethod(sessionClass, "useSessionTimezone")),
                        Objects.requireNonNull(BeanUtils.getGetMethod(sessionClass, "commonParameters")));
            }
        };

        private record Methods(
            @NotNull Method session,
            @NotNull Method treatAsUtc,
            @NotNull Method useSessionTimezone,
            @NotNull Method parameters
        ) {}
    }

    /**
     * Never throws. Non-JDBC sessions and any failure while reading the driver yield the defaults,
     * and clientZone is always the JVM default zone.
     */
    public static NtzOptions getNtzOptions(@NotNull DBCSession session) {
        var clientZone = ZoneId.systemDefault();
        // Defaults assume the values are not UTC and that both the session and client timezones
        // apply, so isClientAdjusted() is true.
        var defaults = new NtzOptions(false, true, true, clientZone);
        if (!(session instanceof JDBCSession jdbcSession)) {
            return defaults;
        }

        try {
            // The unwrapped driver connection is used because its class, not the wrapper's,
            // declares the session getter that is cached.
            var connection = jdbcSession.getOriginal();
            var methods = NtzDriverAccess.METHODS.get(connection.getClass());
            var driverSession = methods.session().invoke(connection);
            @SuppressWarnings("unchecked")
            var parameters = (Map<String, Object>) methods.parameters().invoke(driverSession);

            // Missing parameters are treated as honoring the client timezone.
            var honorClientTimezone = parameters == null
                    || !Boolean.FALSE.equals(parameters.get("CLIENT_HONOR_CLIENT_TZ_FOR_TIMESTAMP_NTZ"));
            // The reflective results are cast to Boolean and then unboxed into the record. A null
            // result therefore raises NullPointerException, which the catch below turns into
            // defaults.
            var treatAsUtc = (Boolean) methods.treatAsUtc().invoke(driverSession);
            var useSessionTimezone = (Boolean) methods.useSessionTimezone().invoke(driverSession);
            return new NtzOptions(treatAsUtc, useSessionTimezone, honorClientTimezone, clientZone);
        } catch (ReflectiveOperationException | SQLException | RuntimeException e) {
            log.error("Cannot read Snowflake JDBC TIMESTAMP_NTZ settings; using defaults", e);
            return defaults;
        }
    }

    public SnowflakeDataSourceExt(DBRProgressMonitor monitor,
                                  DBPDataSourceContainer container,
                                  SnowflakeMetaModelExt metaModel) throws DBException {
        super(monitor, container, metaModel, new SnowflakeSQLDialectExt());
    }

    @Override
    public <T> T getAdapter(@NotNull Class<T> adapter) {
        if (adapter == DBAUserPasswordManager.class) {
            // Each request builds a new adapter instance, and none is cached on the data source.
            return adapter.cast(new SnowflakeChangeUserPasswordManager(this));
        }
        if (adapter == DBSDataBulkLoader.class) {
            return adapter.cast(new SnowflakeBulkLoader());
        }
        return super.getAdapter(adapter);
    }

    @Override
    protected Connection openConnection(@NotNull DBRProgressMonitor monitor, @Nullable JDBCExecutionContext context, @NotNull String purpose) throws DBCException {
        try {
            return super.openConnection(monitor, context, purpose);
        } catch (DBCException e) {
            // The retry applies only when shouldRetryWithMFA accepts both the configuration and
            // the error. Any other failure falls through and is rethrown unchanged.
            DBPConnectionConfiguration connectionConfiguration = container.getConnectionConfiguration();
            if (shouldRetryWithMFA(connectionConfiguration, e)) {
                log.debug("MFA related error [%s]. Trying to recover".formatted(e.getMessage()));

                // MFA is injected only when no authenticator is configured yet. The single retry
                // still happens when an authenticator is already present.
                if (!SnowflakeAuthModelPRO.isAuthenticatorPresent(connectionConfiguration)) {
                    // Enable MFA in both the stored and the actual connection configuration
                    SnowflakeAuthModelPRO.enableMFAInConnection(connectionConfiguration);
                    SnowflakeAuthModelPRO.enableMFAInConnection(container.getActualConnectionConfiguration());

                    if (!container.isTemporary()) {
                        container.persistConfiguration();
                    }
                }

                // The second attempt is outside the try, so its failure propagates and there is no
                // further retry.
                return super.openConnection(monitor, context, purpose);
            }

            throw e;
        }
    }

    @Override
    protected boolean isUserPasswordAuthentication(DBPConnectionConfiguration connectionInfo) {
        // A SnowflakeAuthModelPRO connection whose authenticator is the password kind counts as
        // user/password authentication even when the parent check says no.
        return super.isUserPasswordAuthentication(connectionInfo) || (SnowflakeAuthModelPRO.ID.equals(connectionInfo.getAuthModelId()) && hasPasswordAuthenticator(connectionInfo));
    }

    private boolean shouldRetryWithMFA(DBPConnectionConfiguration connectionConfiguration, Throwable e) {
        // The connection is not temporary (i.e. it is saved on disk)
        // and
        // Snowflake model is enabled
        // and
        // an error was encountered, indicating incorrect mfa processing
        boolean isCorrectOrDefaultModelChosen = connectionConfiguration.getAuthModelId() == null || SnowflakeAuthModelPRO.ID.equals(connectionConfiguration.getAuthModelId());
        // Temporary connections are never retried, and a null auth model ID counts as the default
        // Snowflake model.
        return !container.isTemporary() && isCorrectOrDefaultModelChosen && isMFAError(e);
    }

    private boolean isMFAError(Throwable e) {
        if (e instanceof SQLException sqlException && isMFAError(sqlException.getErrorCode())) {
            return true; // Got a specific snowflake error
        }
        // The cause chain is walked until an SQLException with an MFA code is found or the chain
        // ends at a null cause.
        return e.getCause() != null && isMFAError(e.getCause()); // Checking recursively
    }

    private boolean isMFAError(int errorCode) {
        // Either the general MFA error code or the invalid-TOTP code triggers the retry.
        return  errorCode == SnowflakeAuthModelPRO.MFA_ERROR_CODE || errorCode == SnowflakeAuthModelPRO.MFA_TOTP_INVALID_CODE ;
    }
}
