// Host stand-in: a table column.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Name only here; the host's column also holds its data type.
 */
public class GenericTableColumn implements DBSObject {
    private final GenericTableBase table;
    private final String name;

    public GenericTableColumn(GenericTableBase table, String name) {
        this.table = table;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public GenericTableBase getParentObject() {
        return table;
    }

    @Override
    public DBPDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
