package com.renritor.db.snowflake.model;

import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.access.DBAUserPasswordManager;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class SnowflakeChangeUserPasswordManager implements DBAUserPasswordManager {

    private final SnowflakeDataSourceExt dataSource;

    public SnowflakeChangeUserPasswordManager(SnowflakeDataSourceExt dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The new password is bound as a parameter, never spliced into the SQL. The old one is not
     * needed by the server.
     */
    @Override
    public void changeUserPassword(DBRProgressMonitor monitor, String userName, String newPassword, String oldPassword) throws DBException {
        try (JDBCSession session = dataSource.getDefaultContext().openSession(monitor, "Change user password");
             JDBCPreparedStatement dbStat = session.prepareStatement(
                 "ALTER USER " + DBUtils.getQuotedIdentifier(dataSource, userName) + " SET PASSWORD = ?")) {
            dbStat.setString(1, newPassword);
            dbStat.execute();
        } catch (SQLException e) {
            throw new DBCException(e, dataSource.getDefaultContext());
        }
    }
}
