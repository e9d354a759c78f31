// Host stand-in: an SQL statement of a save script.
package org.jkiss.dbeaver.model.impl.edit;

import org.jkiss.dbeaver.model.edit.DBEPersistAction;

public class SQLDatabasePersistAction implements DBEPersistAction {
    private final String script;

    public SQLDatabasePersistAction(String title, String script) {
        this(title, script, false);
    }

    public SQLDatabasePersistAction(String title, String script, boolean complex) {
        // Title and complex are dropped here, while the host's class keeps both and returns them
        // from getTitle and isComplex.
        this.script = script;
    }

    @Override
    public String getScript() {
        return script;
    }
}
