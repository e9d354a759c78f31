// Host stand-in: how long a property's editor is.
package org.jkiss.dbeaver.model.meta;

public enum PropertyLength {
    SHORT,
    MULTILINE
}
