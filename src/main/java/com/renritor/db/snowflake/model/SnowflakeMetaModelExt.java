/*
 * Plugs Snowflake-specific metadata loading into the generic driver model. Each override either
 * builds a query and binds its parameters for the generic loader to run, or turns a result row
 * into a Snowflake model object such as a schema, table, view, sequence, routine or unique key.
 * Schema loading runs its own query. On any SQL error other than a lost connection, it falls back
 * to the inherited loader. Routine loading opens its own metadata session and adds each row
 * straight to the container, reading procedures and functions with one UNION ALL query. Sequence
 * and unique-key support are switched on unconditionally.
 */
package com.renritor.db.snowflake.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericFunctionResultType;
import org.jkiss.dbeaver.ext.generic.model.GenericObjectContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericSequence;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.ext.snowflake.model.SnowflakeDataSource;
import org.jkiss.dbeaver.ext.snowflake.model.SnowflakeMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPErrorAssistant;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureType;
import org.jkiss.utils.CommonUtils;

/**
 * Extends the Snowflake meta model. It reads schemas, tables, sequences and routines straight from
 * the INFORMATION_SCHEMA views, qualified by the catalog or parent object when there is one.
 */
public class SnowflakeMetaModelExt extends SnowflakeMetaModel {
    private static final Log log = Log.getLog(SnowflakeMetaModelExt.class);


    @Override
    public GenericDataSource createDataSourceImpl(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        // Hands this meta model instance to the Snowflake data source it creates.
        return new SnowflakeDataSource(monitor, container, this);
    }

    @Override
    public boolean isSystemSchema(GenericSchema schema) {
        // The match is exact and case-sensitive, so only INFORMATION_SCHEMA in upper case counts
        // as a system schema; information_schema in lower case is treated as a user schema.
        return schema.getName().equals("INFORMATION_SCHEMA");
    }

    @Override
    public List<GenericSchema> loadSchemas(JDBCSession session, GenericDataSource dataSource, GenericCatalog catalog) throws DBException {
        // With catalog DB1 the query reads DB1.INFORMATION_SCHEMA.SCHEMATA, with DB1 quoted as the
        // dialect requires; with no catalog the view is left unqualified.
        String sql = "SELECT * FROM " +
            (catalog != null ? DBUtils.getQuotedIdentifier(catalog) + "." : "") +
            "INFORMATION_SCHEMA.SCHEMATA ORDER BY SCHEMA_NAME";
        // Set only in the catch block, so the fallback runs after the statement and result set
        // have been closed by try-with-resources.
        boolean schemaReadFailed = false;
        List<GenericSchema> result = new ArrayList<>();
        try (JDBCStatement dbStat = session.createStatement()) {
            try (JDBCResultSet dbResult = dbStat.executeQuery(sql)) {
                while (dbResult != null && dbResult.next()) {
                    String name = JDBCUtils.safeGetString(dbResult, "SCHEMA_NAME");
                    // Rows with a null or empty SCHEMA_NAME are skipped rather than turned into
                    // nameless schemas.
                    if (CommonUtils.isEmpty(name)) {
                        continue;
                    }
                    // The whole row goes to the schema so it can read further SCHEMATA columns
                    // itself.
                    result.add(new SnowflakeSchema(dataSource, catalog, name, dbResult));
                }
            }
        } catch (SQLException e) {
            // A lost connection is rethrown because the fallback would reuse the same session; any
            // other SQL error switches to the inherited loader.
            if (dataSource.discoverErrorType(e) == DBPErrorAssistant.ErrorType.CONNECTION_LOST) {
                // Connection lost - rethrow
                throw new DBDatabaseException(e, dataSource);
            }
            // Fall back to the standard way of reading schemas
            schemaReadFailed = true;
        }
        if (schemaReadFailed) {
            // Rows collected before the error are discarded, and the inherited loader's list is
            // returned in their place.
            return super.loadSchemas(session, dataSource, catalog);
        }
        return result;
    }

    @Override
    public JDBCStatement prepareTableLoadStatement(JDBCSession session, GenericStructContainer owner, GenericTableBase table, String objectName) throws SQLException {
        GenericCatalog catalog = owner.getCatalog();
        // Aliases give the rows the JDBC metadata column names TABLE_CAT, TABLE_SCHEM and REMARKS
        // that DatabaseMetaData.getTables uses; t.* keeps every other column of the view.
        String sql = "SELECT TABLE_CATALOG AS TABLE_CAT, TABLE_SCHEMA AS TABLE_SCHEM, COMMENT AS REMARKS, t.* FROM " +
            (catalog != null ? DBUtils.getQuotedIdentifier(catalog) + "." : "") +
            "INFORMATION_SCHEMA.\"TABLES\" t\n" +
            "WHERE TABLE_CATALOG LIKE ?\n" +
            "AND TABLE_SCHEMA  = ?" +
            (table == null && objectName == null ? "" : " AND TABLE_NAME=?");

        JDBCPreparedStatement dbStat = session.prepareStatement(sql);
        // With no catalog, LIKE '%' matches any catalog name, so only the schema filter narrows
        // the rows.
        if (catalog != null) {
            dbStat.setString(1, catalog.getName());
        } else {
            dbStat.setString(1, "%");
        }
        dbStat.setString(2, owner.getName());
        if (table != null || objectName != null) {
            // When both are set, the table's name wins over objectName.
            dbStat.setString(3, table != null ? table.getName() : objectName);
        }
        // Returned without being executed; the caller runs it and closes it.
        return dbStat;
    }

    @Override
    public GenericTableBase createTableOrViewImpl(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult) {
        // The type comparison ignores case; any other type, including null, falls through to a
        // plain SnowflakeTable.
        if ("MATERIALIZED VIEW".equalsIgnoreCase(tableType)) {
            return new SnowflakeMaterializedView(container, tableName, tableType, dbResult);
        } else if ("VIEW".equalsIgnoreCase(tableType)) {
            return new SnowflakeView(container, tableName, tableType, dbResult);
        } else {
            return new SnowflakeTable(container, tableName, tableType, dbResult);
        }
    }

    @Override
    public boolean supportsSequences(GenericDataSource dataSource) {
        return true;
    }

    @Override
    public JDBCStatement prepareSequencesLoadStatement(JDBCSession session, GenericStructContainer container) throws SQLException {
        // The parent prefixes the view name, while the schema's own name is bound as the filter
        // value.
        DBSObject parentObject = container.getParentObject();
        JDBCPreparedStatement dbStat = session.prepareStatement("SELECT * FROM " +
            (parentObject != null ? DBUtils.getQuotedIdentifier(parentObject) + "." : "") +
            "INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA =?");
        dbStat.setString(1, container.getSchema().getName());
        return dbStat;
    }

    @Override
    public GenericSequence createSequenceImpl(JDBCSession session, GenericStructContainer container, JDBCResultSet dbResult) {
        // Rows with a null or empty SEQUENCE_NAME produce null instead of a sequence.
        String name = JDBCUtils.safeGetString(dbResult, "SEQUENCE_NAME");
        if (CommonUtils.isEmpty(name)) {
            return null;
        }
        // Surrounding spaces are trimmed, so " SEQ1 " becomes "SEQ1".
        name = name.trim();

        // Numeric columns are read as longs through safeGetLong, and COMMENT becomes the
        // description.
        return new SnowflakeSequence(
            container,
            name,
            JDBCUtils.safeGetString(dbResult, "COMMENT"),
            JDBCUtils.safeGetLong(dbResult, "LAST_VALUE"),
            JDBCUtils.safeGetLong(dbResult, "MINIMUM_VALUE"),
            JDBCUtils.safeGetLong(dbResult, "MAXIMUM_VALUE"),
            JDBCUtils.safeGetLong(dbResult, "INCREMENT"),
            dbResult);
    }

    @Override
    public void loadProcedures(DBRProgressMonitor monitor, GenericObjectContainer container) throws DBException {
        DBSObject parentObject = container.getParentObject();
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, container, "Read procedures/functions")) {
            // Both UNION ALL branches return the same eight columns in the same order. Column
            // names come from the first branch, so FUNCTION_NAME values also appear under
            // PROC_NAME.
            try (JDBCPreparedStatement dbStat = session.prepareStatement("SELECT 'PROCEDURE' AS PROC_TYPE, p.PROCEDURE_NAME AS PROC_NAME, p.ARGUMENT_SIGNATURE, p.DATA_TYPE,\n" +
                "p.PROCEDURE_LANGUAGE AS P_LANGUAGE, p.CREATED, p.LAST_ALTERED, p.\"COMMENT\"\n" +
                " FROM " +
                (parentObject != null ? DBUtils.getQuotedIdentifier(parentObject) + "." : "") +
                "INFORMATION_SCHEMA.PROCEDURES p\n" +
                "WHERE p.PROCEDURE_SCHEMA = ?\n" +
                "UNION ALL\n" +
                "SELECT 'FUNCTION' AS PROC_TYPE, f.FUNCTION_NAME, f.ARGUMENT_SIGNATURE, f.DATA_TYPE,\n" +
                "f.FUNCTION_LANGUAGE AS P_LANGUAGE, f.CREATED, f.LAST_ALTERED, f.\"COMMENT\"\n" +
                " FROM " +
                (parentObject != null ? DBUtils.getQuotedIdentifier(parentObject) + "." : "") +
                "INFORMATION_SCHEMA.\"FUNCTIONS\" f\n" +
                "WHERE f.FUNCTION_SCHEMA = ?"
            )) {
                String containerName = container.getName();
                // The same schema name is bound twice, once for each branch of the union.
                dbStat.setString(1, containerName);
                dbStat.setString(2, containerName);
                try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                    while (dbResult.nextRow()) {
                        String procName = JDBCUtils.safeGetString(dbResult, "PROC_NAME");
                        String description = JDBCUtils.safeGetString(dbResult,"COMMENT");
                        String procType = JDBCUtils.safeGetString(dbResult, "PROC_TYPE");
                        // Rows default to PROCEDURE with a null result type; only rows tagged
                        // FUNCTION become functions with an UNKNOWN result type.
                        DBSProcedureType type = DBSProcedureType.PROCEDURE;
                        GenericFunctionResultType resultType = null;
                        if ("FUNCTION".equals(procType)) {
                            type = DBSProcedureType.FUNCTION;
                            resultType = GenericFunctionResultType.UNKNOWN;
                        }
                        SnowflakeProcedure procedure = new SnowflakeProcedure(
                            container,
                            procName,
                            description,
                            type,
                            resultType,
                            dbResult
                        );
                        // Each overload comes back as its own row with its own ARGUMENT_SIGNATURE
                        // and is added as a separate procedure.
                        container.addProcedure(procedure);
                    }
                }
            }
        } catch (SQLException e) {
            // SQL failures are wrapped in DBException; the session and statement are closed by
            // try-with-resources in both cases.
            throw new DBException("Can't read procedures/functions from database", e);
        }
    }

    @Override
    public GenericUniqueKey createConstraintImpl(GenericTableBase table, String constraintName, DBSEntityConstraintType constraintType, JDBCResultSet dbResult, boolean persisted) {
        // When no row is supplied, the description stays null.
        String description = null;
        if (dbResult != null) {
            description = JDBCUtils.safeGetString(dbResult,"comment");
        }
        // Every key built here is a SnowflakeUniqueKey, whatever constraintType holds, and the
        // second argument is fixed at true.
        return new SnowflakeUniqueKey(table, true, constraintName, description, persisted);
    }

    @Override
    public boolean supportsUniqueKeys() {
        return true;
    }

}
