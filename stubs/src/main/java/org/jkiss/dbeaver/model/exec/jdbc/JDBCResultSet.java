// Host stand-in: a JDBC result set of a host session.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.DBCResultSet;

public interface JDBCResultSet extends ResultSet, DBCResultSet {

    boolean nextRow() throws SQLException;
}
