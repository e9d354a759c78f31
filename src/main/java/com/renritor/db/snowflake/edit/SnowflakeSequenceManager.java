/*
 * Extends the generic sequence editor for Snowflake sequences. Creation is offered only when the
 * workspace grants the "metadata-editor" realm permission. The create statement is the sequence's
 * own definition text. An increment change becomes ALTER SEQUENCE ... SET INCREMENT BY and a
 * description change becomes ALTER SEQUENCE ... SET COMMENT. Renames qualify both the old and the
 * new name with the sequence's schema and catalog through getFullSequenceName.
 */
package com.renritor.db.snowflake.edit;

import com.renritor.db.snowflake.model.SnowflakeSequence;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.edit.GenericSequenceManager;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSequence;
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
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

public class SnowflakeSequenceManager
    extends GenericSequenceManager
    implements DBEObjectRenamer<GenericSequence> {

    public SnowflakeSequenceManager() {
        super();
    }

    @Override
    public boolean canCreateObject(Object container) {
        // Checked on every call against the current workspace, so the answer can change during a
        // session.
        return DBWorkbench.getPlatform().getWorkspace().hasRealmPermission("metadata-editor");
    }

    @Override
    protected GenericSequence createDatabaseObject(
        DBRProgressMonitor monitor,
        DBECommandContext context,
        Object container,
        Object from,
        Map<String, Object> options
    ) {
        // The container must be a GenericStructContainer. The base name is lower-cased with
        // Locale.ROOT so the result does not depend on the default locale, for example the Turkish
        // dotless i.
        return new SnowflakeSequence(
            (GenericStructContainer) container,
            getBaseObjectName().toLowerCase(Locale.ROOT)
        );
    }

    @Override
    protected void addObjectCreateActions(
        DBRProgressMonitor monitor,
        DBCExecutionContext executionContext,
        List<DBEPersistAction> actions,
        ObjectCreateCommand command,
        Map<String, Object> options
    ) throws DBException {
        // The cast holds for sequences made by createDatabaseObject above, which always returns a
        // SnowflakeSequence; the statement text is whatever that object's definition produces for
        // these options.
        actions.add(
            new SQLDatabasePersistAction(
                "Create sequence",
                ((SnowflakeSequence) command.getObject()).getObjectDefinitionText(monitor, options)
            )
        );
    }

    @Override
    protected void addObjectModifyActions(
        DBRProgressMonitor monitor,
        DBCExecutionContext executionContext,
        List<DBEPersistAction> actionList,
        ObjectChangeCommand command,
        Map<String, Object> options
    ) {
        final GenericSequence sequence = command.getObject();

        // Only incrementBy produces SQL here; other changed properties add nothing in this method,
        // and description is handled in addObjectExtraActions. Example: an increment of 5 gives
        // "ALTER SEQUENCE <name> SET INCREMENT BY = 5".
        if (command.hasProperty("incrementBy")) {
            actionList.add(
                new SQLDatabasePersistAction(
                    "Alter sequence",
                    "ALTER SEQUENCE " + sequence.getFullyQualifiedName(DBPEvaluationContext.DDL) +
                        " SET INCREMENT BY = " + sequence.getIncrementBy()
                )
            );
        }
    }

    @Override
    protected void addObjectExtraActions(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBCExecutionContext executionContext,
        @NotNull List<DBEPersistAction> actions,
        @NotNull NestedObjectCommand<GenericSequence, PropertyHandler> command,
        Map<String, Object> options
    ) {
        final GenericSequence sequence = command.getObject();

        // A null description becomes "" through CommonUtils.notEmpty, so clearing it writes an
        // empty quoted comment.
        if (command.hasProperty("description")) {
            actions.add(new SQLDatabasePersistAction(
                "Comment sequence",
                "ALTER SEQUENCE " + sequence.getFullyQualifiedName(DBPEvaluationContext.DDL) +
                " SET COMMENT = " + SQLUtils.quoteString(sequence, CommonUtils.notEmpty(sequence.getDescription())))
            );
        }
    }

    @Override
    public void renameObject(
        DBECommandContext commandContext,
        GenericSequence object,
        Map<String, Object> options,
        String newName
    ) throws DBException {
        // Delegates to the inherited processObjectRename; the statement is built in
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
        final GenericSequence sequence = command.getObject();
        final GenericDataSource dataSource = sequence.getDataSource();

        // The old name is taken from the command, not from the sequence. Both names get the same
        // parent prefixes from the sequence's current parents, so only the last part differs.
        actions.add(
            new SQLDatabasePersistAction(
                "Rename sequence",
                "ALTER SEQUENCE " +
                    getFullSequenceName(sequence, DBUtils.getQuotedIdentifier(dataSource, command.getOldName())) +
                    " RENAME TO " +
                    getFullSequenceName(sequence, DBUtils.getQuotedIdentifier(dataSource, command.getNewName()))
            )
        );
    }

    private String getFullSequenceName(GenericSequence sequence, String sequenceName) {
        // The name is built by prepending. Starting from N, the quoted schema S and a dot are
        // inserted at the front, then the quoted catalog C, giving C.S.N. With no schema only N
        // remains, and the catalog is looked up only through an existing schema.
        StringBuilder fullName = new StringBuilder(sequenceName);
        final DBSObject schema = sequence.getParentObject();
        if (schema != null) {
            fullName.insert(0, DBUtils.getQuotedIdentifier(schema) + '.');
            final DBSObject catalog = schema.getParentObject();
            if (catalog != null) {
                fullName.insert(0, DBUtils.getQuotedIdentifier(catalog) + '.');
            }
        }
        return fullName.toString();
    }
}
