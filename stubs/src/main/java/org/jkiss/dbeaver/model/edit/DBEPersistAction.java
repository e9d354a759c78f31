// Host stand-in: one statement of the script the host runs when it saves.
package org.jkiss.dbeaver.model.edit;

public interface DBEPersistAction {

    String getScript();
}
