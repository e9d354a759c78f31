// Host stand-in: a procedure or function.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureType;

public class GenericProcedure implements DBSObject, DBPQualifiedObject, DBPRefreshableObject {
    private static final Log log = Log.getLog(GenericProcedure.class);

    private final GenericStructContainer container;
    private String name;
    private String description;
    private final DBSProcedureType procedureType;
    private final GenericFunctionResultType functionResultType;
    private boolean persisted = true;

    public GenericProcedure(GenericStructContainer container, String procedureName, String specificName, String description, DBSProcedureType procedureType, GenericFunctionResultType functionResultType) {
        this.container = container;
        this.name = procedureName;
        this.description = description;
        this.procedureType = procedureType;
        this.functionResultType = functionResultType;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    public GenericCatalog getCatalog() {
        return container.getCatalog();
    }

    @Override
    public GenericDataSource getDataSource() {
        return container.getDataSource();
    }

    public GenericPackage getPackage() {
        return null;
    }

    public GenericFunctionResultType getFunctionResultType() {
        return functionResultType;
    }

    public DBSProcedureType getProcedureType() {
        return procedureType;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return DBUtils.getFullQualifiedName(getDataSource(), container.getCatalog(), container.getSchema(), this);
    }

    /**
     * The qualified name and the parameters' types (with their names when asked), as the driver's metadata lists them.
     */
    public String getProcedureSignature(DBRProgressMonitor monitor, boolean showParamNames) throws DBException {
        GenericCatalog catalog = getCatalog();
        String catalogName = catalog == null ? null : catalog.getName();
        String schemaName = container.getSchema().getName();
        List<String> parameters = new ArrayList<>();
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, this, "Load parameters");
             ResultSet resultSet = getProcedureType() == DBSProcedureType.FUNCTION
                 ? session.getOriginal().getMetaData().getFunctionColumns(catalogName, schemaName, name, null)
                 : session.getOriginal().getMetaData().getProcedureColumns(catalogName, schemaName, name, null)) {
            while (resultSet.next()) {
                parameters.add((showParamNames ? resultSet.getString("COLUMN_NAME") + " " : "") + resultSet.getString("TYPE_NAME"));
            }
        } catch (SQLException e) {
            throw new DBCException(e, getDataSource().getDefaultContext());
        }
        return getFullyQualifiedName(DBPEvaluationContext.DDL) + "(" + String.join(", ", parameters) + ")";
    }

    /**
     * This stub always returns null, so getSource below also gives null. In the host's generic
     * model, a procedure's definition text is read from the database through the data source's
     * meta model.
     */
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        return null;
    }

    /**
     * The definition text, as the editor holds it.
     */
    public String getSource() {
        try {
            return getObjectDefinitionText(new DBRProgressMonitor(), Map.of());
        } catch (DBException e) {
            log.error("Can't read the source of " + name, e);
            return null;
        }
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        return this;
    }
}
