// Host stand-in: the execution context of a generic data source, with its default catalog.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.Connection;
import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class GenericExecutionContext extends JDBCExecutionContext {
    private GenericCatalog defaultCatalog;

    public GenericExecutionContext(GenericDataSource dataSource, Connection connection) {
        super(dataSource, connection);
    }

    /**
     * The catalog chosen by the user, else the one the connection is in.
     */
    public GenericCatalog getDefaultCatalog() {
        if (defaultCatalog == null) {
            try {
                String current = getConnection().getCatalog();
                for (GenericCatalog catalog : ((GenericDataSource) getDataSource()).getCatalogs(new DBRProgressMonitor())) {
                    if (catalog.getName().equals(current)) {
                        defaultCatalog = catalog;
                    }
                }
            } catch (SQLException | DBException e) {
                return null;
            }
        }
        return defaultCatalog;
    }

    public void setDefaultCatalog(GenericCatalog defaultCatalog) {
        this.defaultCatalog = defaultCatalog;
    }
}
