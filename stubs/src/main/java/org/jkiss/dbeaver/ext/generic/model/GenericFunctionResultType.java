// Host stand-in: what a function returns.
package org.jkiss.dbeaver.ext.generic.model;

public enum GenericFunctionResultType {
    UNKNOWN
}
