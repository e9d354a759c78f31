// Host stand-in: a query result.
package org.jkiss.dbeaver.model.exec;

public interface DBCResultSet {
}
