// Host stand-in: an auth model, which turns saved credentials into the driver's sign-in properties.
package org.jkiss.dbeaver.model.access;

import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBAAuthModel<CREDENTIALS> {

    CREDENTIALS createCredentials();

    CREDENTIALS loadCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration) throws DBException;

    default void saveCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, CREDENTIALS credentials) {
    }

    Object initAuthentication(
        DBRProgressMonitor monitor,
        DBPDataSource dataSource,
        CREDENTIALS credentials,
        DBPConnectionConfiguration configuration,
        Properties connProperties
    ) throws DBException;
}
