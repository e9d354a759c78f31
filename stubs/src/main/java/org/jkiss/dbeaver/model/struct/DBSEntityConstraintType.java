// Host stand-in: kinds of table constraint.
package org.jkiss.dbeaver.model.struct;

public enum DBSEntityConstraintType {
    PRIMARY_KEY,
    UNIQUE_KEY
}
