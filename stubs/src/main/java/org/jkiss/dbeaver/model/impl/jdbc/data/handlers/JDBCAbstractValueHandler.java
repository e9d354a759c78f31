// Host stand-in: a value handler on JDBC; the host's zero-based index becomes JDBC's one-based one.
package org.jkiss.dbeaver.model.impl.jdbc.data.handlers;

import java.sql.SQLException;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public abstract class JDBCAbstractValueHandler implements DBDValueHandler {
    protected static final Log log = Log.getLog(JDBCAbstractValueHandler.class);

    @Override
    public Object fetchValueObject(DBCSession session, DBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException {
        try {
            return fetchColumnValue(session, (JDBCResultSet) resultSet, type, index + 1);
        } catch (SQLException e) {
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    @Override
    public void bindValueObject(DBCSession session, DBCStatement statement, DBSTypedObject type, int index, Object value) throws DBCException {
        try {
            bindParameter((JDBCSession) session, (JDBCPreparedStatement) statement, type, index + 1, value);
        } catch (SQLException e) {
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        return value == null ? "[NULL]" : value.toString();
    }

    protected abstract Object fetchColumnValue(DBCSession session, JDBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException, SQLException;

    protected abstract void bindParameter(JDBCSession session, JDBCPreparedStatement statement, DBSTypedObject type, int index, Object value) throws DBCException, SQLException;
}
