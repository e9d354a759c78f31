// Host stand-in: kinds of routine.
package org.jkiss.dbeaver.model.struct.rdb;

public enum DBSProcedureType {
    PROCEDURE,
    FUNCTION
}
