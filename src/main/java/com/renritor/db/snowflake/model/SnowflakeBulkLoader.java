package com.renritor.db.snowflake.model;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.struct.DBSDataBulkLoader;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class SnowflakeBulkLoader implements DBSDataBulkLoader {

    /**
     * All rows go in one batch of a single parameterised INSERT.
     */
    @Override
    public void loadRows(DBCSession session, DBSObject table, List<String> columnNames, List<Object[]> rows) throws DBException {
        String sql = "INSERT INTO " + DBUtils.getObjectFullName(table, DBPEvaluationContext.DML) +
            " (" + columnNames.stream().map(name -> DBUtils.getQuotedIdentifier(table.getDataSource(), name)).collect(Collectors.joining(", ")) + ")" +
            " VALUES (" + String.join(", ", Collections.nCopies(columnNames.size(), "?")) + ")";
        try (JDBCPreparedStatement dbStat = ((JDBCSession) session).prepareStatement(sql)) {
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    dbStat.setObject(i + 1, row[i]);
                }
                dbStat.addBatch();
            }
            dbStat.executeBatch();
        } catch (SQLException e) {
            throw new DBCException(e, session.getExecutionContext());
        }
    }
}
