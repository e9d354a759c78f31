// Host stand-in: a catalog (database) and its schemas.
package org.jkiss.dbeaver.ext.generic.model;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public class GenericCatalog implements DBSObject, DBSObjectContainer {
    private final GenericDataSource dataSource;
    private final String name;
    private List<GenericSchema> schemas;

    public GenericCatalog(GenericDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    /**
     * getParentObject below always returns null in this stub. In the host's generic model, a
     * catalog's parent is the object above it on the data source side, not null.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public GenericDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    public synchronized List<GenericSchema> getSchemas(DBRProgressMonitor monitor) throws DBException {
        if (schemas == null) {
            try (JDBCSession session = dataSource.getDefaultContext().openSession(monitor, "Load schemas")) {
                schemas = dataSource.getMetaModel().loadSchemas(session, dataSource, this);
            }
        }
        return schemas;
    }

    @Override
    public GenericSchema getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        return getSchemas(monitor).stream().filter(schema -> schema.getName().equals(childName)).findFirst().orElse(null);
    }
}
