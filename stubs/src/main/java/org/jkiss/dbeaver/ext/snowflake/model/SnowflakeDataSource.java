// Host stand-in: the host's Snowflake data source.
package org.jkiss.dbeaver.ext.snowflake.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class SnowflakeDataSource extends GenericDataSource {
    private final SnowflakeSQLDialect dialect;

    public SnowflakeDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        this(monitor, container, metaModel, new SnowflakeSQLDialect());
    }

    public SnowflakeDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel, SnowflakeSQLDialect dialect) throws DBException {
        super(monitor, container, metaModel);
        this.dialect = dialect;
    }

    public SnowflakeSQLDialect getSQLDialect() {
        return dialect;
    }

    /**
     * No authenticator, or one of the password authenticators.
     */
    protected boolean hasPasswordAuthenticator(DBPConnectionConfiguration connectionInfo) {
        String authenticator = connectionInfo.getAuthProperty("authenticator");
        return CommonUtils.isEmpty(authenticator)
            || authenticator.equalsIgnoreCase("snowflake")
            || authenticator.equalsIgnoreCase("username_password_mfa");
    }
}
