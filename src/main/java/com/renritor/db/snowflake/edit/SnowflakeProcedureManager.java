/*
 * Extends the generic procedure editor for Snowflake procedures and functions. Create, and any
 * change other than a lone description edit, runs the procedure's whole source text. When the
 * procedure's catalog differs from the session's default catalog, that source is wrapped in USE
 * DATABASE statements. A description change becomes ALTER ... SET COMMENT, and a rename becomes
 * ALTER ... RENAME TO. Both of these address the object by its parameter signature and fall back
 * to the qualified name when the signature cannot be read.
 */
package com.renritor.db.snowflake.edit;

import com.renritor.db.snowflake.model.SnowflakeProcedure;

import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.edit.GenericProcedureManager;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericExecutionContext;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectRenamer;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public class SnowflakeProcedureManager
    extends GenericProcedureManager
    implements DBEObjectRenamer<GenericProcedure> {

    public SnowflakeProcedureManager() {
        super();
    }

    @Override
    public boolean canCreateObject(Object container) {
        // True for any container, but createDatabaseObject below still throws unless the container
        // is a GenericStructContainer.
        return true;
    }

    @Override
    protected GenericProcedure createDatabaseObject(
        DBRProgressMonitor monitor,
        DBECommandContext context,
        Object container,
        Object from,
        Map<String, Object> options
    ) {
        if (container instanceof GenericStructContainer) {
            // Every new procedure starts with the fixed name "NEW_PROCEDURE"; no unique name is
            // worked out here.
            return new SnowflakeProcedure((GenericStructContainer) container, "NEW_PROCEDURE");
        }

        throw new IllegalStateException("Not implemented");
    }

    @Override
    protected void addObjectCreateActions(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBCExecutionContext executionContext,
        @NotNull List<DBEPersistAction> actions,
        @NotNull ObjectCreateCommand command,
        @NotNull Map<String, Object> options
    ) {
        // Creation and modification share the same source-running path.
        createOrReplaceProcedureQuery(actions, command.getObject(), executionContext);
    }

    @Override
    protected void addObjectModifyActions(
        DBRProgressMonitor monitor,
        DBCExecutionContext executionContext,
        List<DBEPersistAction> actionList,
        ObjectChangeCommand command,
        Map<String, Object> options
    ) {
        // Example: properties {description} gives size 1 with description present, so nothing runs
        // here and addObjectExtraActions handles it. {description, source} gives size 2 and the
        // source runs again. {source} has no description, so it runs again. An empty property set
        // also runs the source again, because description is absent.
        if (command.getProperties().size() > 1 || !command.hasProperty("description")) {
            createOrReplaceProcedureQuery(actionList, command.getObject(), executionContext);
        }
    }

    private void createOrReplaceProcedureQuery(
        List<DBEPersistAction> actions,
        GenericProcedure procedure,
        DBCExecutionContext executionContext
    ) {
        // The default catalog stays null unless the context is a GenericExecutionContext, and then
        // no database switch is emitted.
        GenericCatalog defaultCatalog = null;
        if (executionContext instanceof GenericExecutionContext) {
            defaultCatalog = ((GenericExecutionContext) executionContext).getDefaultCatalog();
        }
        GenericCatalog procedureCatalog = procedure.getCatalog();
        boolean changeCatalog = defaultCatalog != null && procedureCatalog != null;

        // Catalogs are compared by reference. When they differ, the session moves to the
        // procedure's database so that the source, which may name the object without its database,
        // is created there.
        if (changeCatalog && defaultCatalog != procedureCatalog) {
            actions.add(new SQLDatabasePersistAction(
                "Set current database",
                "USE DATABASE " + DBUtils.getQuotedIdentifier(procedureCatalog), false
            ));
        }

        // The stored source is executed as the statement itself; nothing is prepended to it.
        actions.add(new SQLDatabasePersistAction("Create procedure", procedure.getSource(), true));

        // The same condition as above restores the default database, so later statements in the
        // session run where they did before the switch.
        if (changeCatalog && defaultCatalog != procedureCatalog) {
            actions.add(new SQLDatabasePersistAction(
                "Return default database",
                "USE DATABASE " + DBUtils.getQuotedIdentifier(defaultCatalog), false
            ));
        }
    }


    @Override
    protected void addObjectExtraActions(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBCExecutionContext executionContext,
        @NotNull List<DBEPersistAction> actions,
        @NotNull NestedObjectCommand<GenericProcedure, PropertyHandler> command,
        Map<String, Object> options
    ) {
        GenericProcedure procedure = command.getObject();

        // The signature is read even when the description did not change, so this call can hit the
        // database for every nested command.
        String procedureFullName = getProcedureFullNameWithParameters(monitor, procedure);
        String description = procedure.getDescription();

        if (command.hasProperty("description")) {
            // The keyword comes from the procedure type enum name. For type PROCEDURE this gives
            // "ALTER PROCEDURE <signature> SET COMMENT = '<text>'", with a null description
            // written as ''.
            actions.add(new SQLDatabasePersistAction(
                "Comment sequence",
                "ALTER " + procedure.getProcedureType().name() + " "+ procedureFullName +
                    " SET COMMENT = " + SQLUtils.quoteString(procedure, CommonUtils.notEmpty(description)))
            );
        }
    }

    @Override
    public void renameObject(
        DBECommandContext commandContext,
        GenericProcedure object,
        Map<String, Object> options,
        String newName
    ) throws DBException {
        // Delegates to the inherited processObjectRename; the statement itself is built in
        // addObjectRenameActions.
        processObjectRename(commandContext, object, options, newName);
    }

    @Override
    protected void addObjectRenameActions(
        DBRProgressMonitor monitor,
        DBCExecutionContext executionContext,
        List<DBEPersistAction> actions,
        ObjectRenameCommand command,
        Map<String, Object> options
    ) {
        GenericProcedure procedure = command.getObject();

        // The target name is built from the inside out: first the quoted new name, then the quoted
        // schema in front when there is a parent, then the quoted catalog when the schema has a
        // parent. Example: catalog DB, schema S and new name P2 give DB.S.P2, with each part
        // passed through getQuotedIdentifier.
        String fullName = DBUtils.getQuotedIdentifier(procedure.getDataSource(), command.getNewName());
        DBSObject schema = procedure.getParentObject();
        if (schema != null) {
            fullName = DBUtils.getQuotedIdentifier(schema) + "." + fullName;
            DBSObject catalog = schema.getParentObject();
            if (catalog != null) {
                fullName = DBUtils.getQuotedIdentifier(catalog) + "." + fullName;
            }
        }
        // The source name carries the parameter signature, while the target name has none.
        String procedureFullName = getProcedureFullNameWithParameters(monitor, procedure);

        actions.add(
            new SQLDatabasePersistAction(
                "Rename procedure",
                "ALTER " + procedure.getProcedureType().name() + " " + procedureFullName + " RENAME TO " + fullName
            )
        );
    }

    private String getProcedureFullNameWithParameters(DBRProgressMonitor monitor, GenericProcedure procedure) {
        String procedureFullName;
        try {
            // The false argument is passed as-is to getProcedureSignature. If reading parameters
            // throws DBException, the error goes to the debug log and the fully qualified DDL name
            // without parameters is used instead.
            procedureFullName = procedure.getProcedureSignature(monitor, false);
        } catch (DBException e) {
            log.debug("Can't read procedure/function parameters", e);
            procedureFullName = procedure.getFullyQualifiedName(DBPEvaluationContext.DDL);
        }
        return procedureFullName;
    }

}
