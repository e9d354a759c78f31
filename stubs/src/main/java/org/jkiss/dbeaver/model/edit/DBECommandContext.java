// Host stand-in: the edits made before a save, and the script they give.
package org.jkiss.dbeaver.model.edit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DBECommandContext {
    private final DBCExecutionContext executionContext;
    private final List<SQLObjectEditor<?, ?>.NestedObjectCommand<?, ?>> commands = new ArrayList<>();

    public DBECommandContext(DBCExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    public DBCExecutionContext getExecutionContext() {
        return executionContext;
    }

    public List<SQLObjectEditor<?, ?>.NestedObjectCommand<?, ?>> getCommands() {
        return commands;
    }

    public List<DBEPersistAction> getPersistActions(DBRProgressMonitor monitor) throws DBException {
        List<DBEPersistAction> actions = new ArrayList<>();
        for (SQLObjectEditor<?, ?>.NestedObjectCommand<?, ?> command : commands) {
            command.addPersistActions(monitor, executionContext, actions, new HashMap<>());
        }
        return actions;
    }

    /**
     * The script the host shows before it saves.
     */
    public String getScript(DBRProgressMonitor monitor) throws DBException {
        return getPersistActions(monitor).stream().map(DBEPersistAction::getScript).collect(Collectors.joining(";\n"));
    }
}
