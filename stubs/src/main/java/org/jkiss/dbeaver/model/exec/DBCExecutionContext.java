// Host stand-in: a connection of a data source, on which sessions are opened.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {

    DBPDataSource getDataSource();

    DBCSession openSession(DBRProgressMonitor monitor, String purpose);
}
