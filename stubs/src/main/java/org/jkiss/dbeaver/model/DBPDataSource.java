// Host stand-in: an open connection to a database.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public interface DBPDataSource {

    DBPDataSourceContainer getContainer();

    DBCExecutionContext getDefaultContext();
}
