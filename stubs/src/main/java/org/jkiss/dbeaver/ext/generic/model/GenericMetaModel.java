// Host stand-in: how the generic model reads a database's metadata; plug-ins override the hooks.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;

/**
 * Abstract in this stub, so a subclass must supply every abstract hook itself; the host's own meta
 * model is a concrete class that gives each of these hooks a default body.
 */
public abstract class GenericMetaModel {

    public abstract GenericDataSource createDataSourceImpl(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException;

    public boolean isSystemSchema(GenericSchema schema) {
        return false;
    }

    /**
     * The generic way: the driver's schema list.
     */
    public List<GenericSchema> loadSchemas(JDBCSession session, GenericDataSource dataSource, GenericCatalog catalog) throws DBException {
        List<GenericSchema> schemas = new ArrayList<>();
        try (ResultSet resultSet = session.getOriginal().getMetaData().getSchemas(catalog == null ? null : catalog.getName(), null)) {
            while (resultSet.next()) {
                schemas.add(new GenericSchema(dataSource, catalog, resultSet.getString("TABLE_SCHEM")));
            }
        } catch (SQLException e) {
            throw new DBCException(e, session.getExecutionContext());
        }
        return schemas;
    }

    public abstract JDBCStatement prepareTableLoadStatement(JDBCSession session, GenericStructContainer owner, GenericTableBase table, String objectName) throws SQLException;

    public abstract GenericTableBase createTableOrViewImpl(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult);

    public boolean supportsSequences(GenericDataSource dataSource) {
        return false;
    }

    public abstract JDBCStatement prepareSequencesLoadStatement(JDBCSession session, GenericStructContainer container) throws SQLException;

    public abstract GenericSequence createSequenceImpl(JDBCSession session, GenericStructContainer container, JDBCResultSet dbResult);

    public abstract void loadProcedures(DBRProgressMonitor monitor, GenericObjectContainer container) throws DBException;

    public abstract GenericUniqueKey createConstraintImpl(GenericTableBase table, String constraintName, DBSEntityConstraintType constraintType, JDBCResultSet dbResult, boolean persisted);

    public boolean supportsUniqueKeys() {
        return false;
    }
}
