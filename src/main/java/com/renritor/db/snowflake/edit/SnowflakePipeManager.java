/*
 * Edits Snowflake pipes as SQL objects owned by a SnowflakeSchema. Creation is switched off:
 * canCreateObject returns false, createDatabaseObject throws and create actions are empty. The
 * editor therefore emits SQL only for deletion (DROP PIPE) and for a changed description (COMMENT
 * ON PIPE). Pipes are located through the owning schema's pipe cache.
 */
package com.renritor.db.snowflake.edit;

import com.renritor.db.snowflake.model.SnowflakePipe;
import com.renritor.db.snowflake.model.SnowflakeSchema;

import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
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

public class SnowflakePipeManager extends SQLObjectEditor<SnowflakePipe, SnowflakeSchema> {

    public SnowflakePipeManager() {
        super();
    }

    @Override
    public boolean canCreateObject(Object container) {
        // False for every container, which keeps this path away from createDatabaseObject below,
        // since that method throws for any input.
        return false;
    }

    @Override
    protected SnowflakePipe createDatabaseObject(
        DBRProgressMonitor monitor,
        DBECommandContext context,
        Object container,
        Object copyFrom,
        Map<String, Object> options
    ) {
        throw new IllegalStateException("Not implemented");
    }

    /**
     * No statements are added, because no pipe is created through this editor.
     */
    @Override
    protected void addObjectCreateActions(
        DBRProgressMonitor monitor,
        DBCExecutionContext executionContext,
        List<DBEPersistAction> actions,
        ObjectCreateCommand command,
        Map<String, Object> options
    ) {
    }

    @Override
    protected void addObjectDeleteActions(
        DBRProgressMonitor monitor,
        DBCExecutionContext executionContext,
        List<DBEPersistAction> actions,
        ObjectDeleteCommand command,
        Map<String, Object> options
    ) {
        // The name comes from getObjectFullName in DDL context, so it is the qualified form used
        // in statements rather than the display name.
        actions.add(new SQLDatabasePersistAction(
            "Drop pipe",
            "DROP PIPE " + DBUtils.getObjectFullName(command.getObject(), DBPEvaluationContext.DDL)
        ));
    }

    @Override
    protected void addObjectExtraActions(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBCExecutionContext executionContext,
        @NotNull List<DBEPersistAction> actions,
        @NotNull NestedObjectCommand<SnowflakePipe, PropertyHandler> command,
        @NotNull Map<String, Object> options
    ) {
        // SQL is emitted only when the command carries the description property. A null
        // description becomes "" through CommonUtils.notEmpty, so clearing it writes an empty
        // quoted string instead of the word null.
        if (command.hasProperty("description")) {
            final SnowflakePipe pipe = command.getObject();

            actions.add(new SQLDatabasePersistAction(
                "Comment pipe",
                "COMMENT ON PIPE " + pipe.getFullyQualifiedName(DBPEvaluationContext.DDL) + " IS " +
                    SQLUtils.quoteString(pipe, CommonUtils.notEmpty(pipe.getDescription())))
            );
        }
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 1L;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, SnowflakePipe> getObjectsCache(SnowflakePipe object) {
        // Only a SnowflakeSchema parent supplies a cache; a pipe with any other parent, or none,
        // gets null.
        final DBSObject parentObject = object.getParentObject();

        if (parentObject instanceof SnowflakeSchema) {
            return ((SnowflakeSchema) parentObject).getPipeCache();
        }
        return null;
    }

}
