// Host stand-in: a unit of work on an execution context.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCSession extends AutoCloseable {

    DBCExecutionContext getExecutionContext();

    DBRProgressMonitor getProgressMonitor();

    @Override
    void close();
}
