// Host stand-in: a table or view; its columns come from the driver's metadata.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class GenericTableBase implements DBSObject, DBPQualifiedObject {
    private final GenericStructContainer container;
    private final String name;
    private final String description;
    private final boolean persisted;
    private List<GenericTableColumn> columns;

    /**
     * A null result set makes a new, not yet saved object.
     */
    protected GenericTableBase(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult) {
        this.container = container;
        this.name = tableName;
        this.description = dbResult == null ? null : JDBCUtils.safeGetString(dbResult, "REMARKS");
        this.persisted = dbResult != null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public GenericStructContainer getParentObject() {
        return container;
    }

    @Override
    public GenericDataSource getDataSource() {
        return container.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return DBUtils.getFullQualifiedName(getDataSource(), container.getCatalog(), container.getSchema(), this);
    }

    /**
     * The stub reads columns once, straight from JDBC metadata, and keeps only their names; the
     * host loads columns through the container's table cache, with types and other details.
     */
    public synchronized List<GenericTableColumn> getAttributes(DBRProgressMonitor monitor) throws DBException {
        if (columns == null) {
            List<GenericTableColumn> result = new ArrayList<>();
            GenericCatalog catalog = container.getCatalog();
            try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, this, "Load columns");
                 ResultSet resultSet = session.getOriginal().getMetaData().getColumns(
                     catalog == null ? null : catalog.getName(), container.getSchema().getName(), name, null)) {
                while (resultSet.next()) {
                    result.add(new GenericTableColumn(this, resultSet.getString("COLUMN_NAME")));
                }
            } catch (SQLException e) {
                throw new DBCException(e, getDataSource().getDefaultContext());
            }
            columns = result;
        }
        return columns;
    }

    public GenericTableColumn getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException {
        return getAttributes(monitor).stream().filter(column -> column.getName().equals(attributeName)).findFirst().orElse(null);
    }
}
