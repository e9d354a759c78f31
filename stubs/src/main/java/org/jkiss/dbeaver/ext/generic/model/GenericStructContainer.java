// Host stand-in: a catalog or schema that holds tables and other objects.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface GenericStructContainer extends DBSObject {

    @Override
    GenericDataSource getDataSource();

    GenericCatalog getCatalog();

    GenericSchema getSchema();
}
