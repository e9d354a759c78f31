// Host stand-in: an object in the navigator.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPNamedObject;

public interface DBSObject extends DBPNamedObject {

    default String getDescription() {
        return null;
    }

    DBSObject getParentObject();

    DBPDataSource getDataSource();

    boolean isPersisted();
}
