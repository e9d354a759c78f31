/*
 * Creates, alters and drops Snowflake schemas inside a GenericCatalog. A new schema starts as
 * "NEW_SCHEMA" and is then named by setNewObjectName against its catalog. Create and drop each
 * emit one statement using the schema's full DDL name. Modify emits one statement per changed
 * property (retention time, managed access, description) in that fixed order, then lets the
 * superclass add its own. getObjectsCache returns null for every schema.
 */
package com.renritor.db.snowflake.edit;

import com.renritor.db.snowflake.model.SnowflakeSchema;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public class SnowflakeSchemaManager extends SQLObjectEditor<SnowflakeSchema, GenericCatalog> {

    public SnowflakeSchemaManager() {
        super();
    }

    @Override
    public boolean canCreateObject(Object container) {
        return true;
    }

    @Override
    public boolean canDeleteObject(SnowflakeSchema object) {
        return true;
    }

    @Override
    protected String getBaseObjectName() {
        return "NEW_SCHEMA";
    }

    @Override
    protected SnowflakeSchema createDatabaseObject(
        DBRProgressMonitor monitor,
        DBECommandContext context,
        Object container,
        Object copyFrom,
        Map<String, Object> options
    ) throws DBException {
        // Any container other than a GenericCatalog yields null rather than an exception.
        if (container instanceof GenericCatalog) {
            final SnowflakeSchema schema = new SnowflakeSchema(
                ((GenericCatalog) container).getDataSource(),
                (GenericCatalog) container,
                "NEW_SCHEMA",
                null
            );
            // The placeholder name given to the constructor is replaced here against the catalog,
            // so the final name can differ from "NEW_SCHEMA".
            setNewObjectName(monitor, (GenericCatalog) container, schema);
            return schema;
        }
        return null;
    }

    @Override
    protected void addObjectCreateActions(
        DBRProgressMonitor monitor,
        DBCExecutionContext executionContext,
        List<DBEPersistAction> actions,
        ObjectCreateCommand command,
        Map<String, Object> options
    ) throws DBException {
        actions.add(new SQLDatabasePersistAction(
            "Create schema",
            "CREATE SCHEMA " + DBUtils.getObjectFullName(command.getObject(), DBPEvaluationContext.DDL)
        ));
    }

    @Override
    protected void addObjectModifyActions(
        DBRProgressMonitor monitor,
        DBCExecutionContext executionContext,
        List<DBEPersistAction> actionList,
        ObjectChangeCommand command,
        Map<String, Object> options
    ) throws DBException {

        final SnowflakeSchema schema = command.getObject();

        // Each property is checked on its own. Example: a command changing retentionTime to 7 and
        // managedAccess to true yields two statements, "ALTER SCHEMA <name> SET
        // DATA_RETENTION_TIME_IN_DAYS = 7" and then "ALTER SCHEMA <name> ENABLE MANAGED ACCESS".
        if (command.getProperties().containsKey("retentionTime")) {
            actionList.add(new SQLDatabasePersistAction(
                "Alter schema retention time",
                "ALTER SCHEMA " + DBUtils.getObjectFullName(schema, DBPEvaluationContext.DDL) +
                    " SET DATA_RETENTION_TIME_IN_DAYS = " + schema.getRetentionTime()
            ));
        }

        if (command.getProperties().containsKey("managedAccess")) {
            // The current flag picks ENABLE or DISABLE, so the statement always reflects the
            // object's value at save time, not the previous one.
            actionList.add(new SQLDatabasePersistAction(
                "Alter schema access",
                "ALTER SCHEMA " + DBUtils.getObjectFullName(schema, DBPEvaluationContext.DDL) +
                    (schema.isManagedAccess() ? " ENABLE" : " DISABLE") + " MANAGED ACCESS"
            ));
        }

        if (command.getProperties().containsKey("description")) {
            // A null description is written as an empty quoted string.
            actionList.add(new SQLDatabasePersistAction(
                "Alter schema description",
                "COMMENT ON SCHEMA " + DBUtils.getObjectFullName(schema, DBPEvaluationContext.DDL) +
                    " IS " + SQLUtils.quoteString(schema, CommonUtils.notEmpty(schema.getDescription())))
            );
        }

        // The superclass runs last, so anything it adds follows the Snowflake-specific statements.
        super.addObjectModifyActions(monitor, executionContext, actionList, command, options);
    }

    @Override
    protected void addObjectDeleteActions(
        DBRProgressMonitor monitor,
        DBCExecutionContext executionContext,
        List<DBEPersistAction> actions,
        ObjectDeleteCommand command,
        Map<String, Object> options
    ) throws DBException {
        actions.add(new SQLDatabasePersistAction(
            "Drop schema",
            "DROP SCHEMA " + DBUtils.getObjectFullName(command.getObject(), DBPEvaluationContext.DDL)
        ));
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 1L;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, SnowflakeSchema> getObjectsCache(SnowflakeSchema object) {
        // Null for every schema, so this editor supplies no cache for schemas.
        return null;
    }

}
