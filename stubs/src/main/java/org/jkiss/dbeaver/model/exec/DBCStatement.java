// Host stand-in: a statement.
package org.jkiss.dbeaver.model.exec;

public interface DBCStatement {
}
