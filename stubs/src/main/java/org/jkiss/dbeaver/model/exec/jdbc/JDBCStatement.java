// Host stand-in: a JDBC statement of a host session.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

import org.jkiss.dbeaver.model.exec.DBCStatement;

public interface JDBCStatement extends Statement, DBCStatement {

    @Override
    JDBCResultSet executeQuery(String sql) throws SQLException;
}
