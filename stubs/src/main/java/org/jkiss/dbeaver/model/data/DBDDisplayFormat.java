// Host stand-in: how a value is shown.
package org.jkiss.dbeaver.model.data;

public enum DBDDisplayFormat {
    UI,
    EDIT,
    NATIVE
}
