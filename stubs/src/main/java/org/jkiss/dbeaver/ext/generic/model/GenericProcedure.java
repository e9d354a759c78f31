// Host stand-in: a procedure or function.
package org.jkiss.dbeaver.ext.generic.model;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBUtils;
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
     * The host knows no parameters of its own, so the signature is the qualified name with "()".
     */
    public String getProcedureSignature(DBRProgressMonitor monitor, boolean showParamNames) throws DBException {
        return getFullyQualifiedName(DBPEvaluationContext.DDL) + "()";
    }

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
