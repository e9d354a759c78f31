package com.renritor.db.snowflake.model;

import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public class SnowflakeUtils {

    /**
     * Reads an object's DDL with GET_DDL, the type and the qualified name bound as parameters. A
     * server error or an empty answer is a DBException. A description is added as a COMMENT
     * statement after the DDL.
     */
    public static String getObjectDDL(DBRProgressMonitor monitor, DBSObject object, String objectType, String description) throws DBException {
        final String name = DBUtils.getObjectFullName(object, DBPEvaluationContext.DDL);
        String ddl = null;
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, object, "Read " + objectType + " DDL");
             JDBCPreparedStatement ps = session.prepareStatement("SELECT GET_DDL(?, ?) AS DDL")) {
            ps.setString(1, objectType);
            ps.setString(2, name);
            try (JDBCResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    ddl = rs.getString("DDL");
                }
            }
        } catch (SQLException e) {
            throw new DBException("Can't read the DDL of " + objectType + " " + name, e);
        }
        if (CommonUtils.isEmpty(ddl)) {
            throw new DBException("No DDL for " + objectType + " " + name);
        }
        if (CommonUtils.isNotEmpty(description)) {
            ddl += "\n\nCOMMENT ON " + objectType + " " + name + " IS " + SQLUtils.quoteString(object, description) + ";";
        }
        return ddl;
    }
}
