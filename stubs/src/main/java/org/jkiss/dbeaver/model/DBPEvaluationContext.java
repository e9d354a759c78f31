// Host stand-in: where a name is used.
package org.jkiss.dbeaver.model;

public enum DBPEvaluationContext {
    UI,
    DDL,
    DML
}
