// Host stand-in: the data source adapter that loads rows into a table.
package org.jkiss.dbeaver.model.struct;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBSDataBulkLoader {

    void loadRows(DBCSession session, DBSObject table, List<String> columnNames, List<Object[]> rows) throws DBException;
}
