// Host stand-in: an object whose children can be found by name.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSObjectContainer {

    DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException;
}
