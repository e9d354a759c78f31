// Host stand-in: a schema of the generic model.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.DBPNamedObject2;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class GenericSchema extends GenericObjectContainer implements DBPNamedObject2, DBPRefreshableObject {
    private final GenericCatalog catalog;
    private String name;

    public GenericSchema(GenericDataSource dataSource, GenericCatalog catalog, String schemaName) {
        super(dataSource);
        this.catalog = catalog;
        this.name = schemaName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public GenericCatalog getCatalog() {
        return catalog;
    }

    @Override
    public GenericSchema getSchema() {
        return this;
    }

    @Override
    public DBSObject getParentObject() {
        // A schema with no catalog has a null parent here, where the host's schema falls back to
        // its data source.
        return catalog;
    }
}
