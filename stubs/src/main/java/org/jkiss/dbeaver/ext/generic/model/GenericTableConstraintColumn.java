// Host stand-in: a column of a key, with its position in the key.
package org.jkiss.dbeaver.ext.generic.model;

public class GenericTableConstraintColumn {
    private final GenericUniqueKey constraint;
    private final GenericTableColumn tableColumn;
    private final int ordinalPosition;

    public GenericTableConstraintColumn(GenericUniqueKey constraint, GenericTableColumn tableColumn, int ordinalPosition) {
        this.constraint = constraint;
        this.tableColumn = tableColumn;
        this.ordinalPosition = ordinalPosition;
    }

    public GenericTableColumn getAttribute() {
        return tableColumn;
    }

    public int getOrdinalPosition() {
        return ordinalPosition;
    }
}
