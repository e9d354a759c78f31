// Host stand-in: a JDBC connection of a data source.
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.Connection;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class JDBCExecutionContext implements DBCExecutionContext {
    private final DBPDataSource dataSource;
    private final Connection connection;

    public JDBCExecutionContext(DBPDataSource dataSource, Connection connection) {
        this.dataSource = dataSource;
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public JDBCSession openSession(DBRProgressMonitor monitor, String purpose) {
        return new JDBCSession(this, monitor);
    }
}
