// Host stand-in: a JDBC prepared statement of a host session.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface JDBCPreparedStatement extends PreparedStatement, JDBCStatement {

    @Override
    JDBCResultSet executeQuery() throws SQLException;
}
