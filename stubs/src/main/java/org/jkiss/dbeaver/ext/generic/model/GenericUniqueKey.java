// Host stand-in: a primary or unique key and its columns.
package org.jkiss.dbeaver.ext.generic.model;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class GenericUniqueKey implements DBSObject {
    private final GenericTableBase table;
    private final String name;
    private final String description;
    private final DBSEntityConstraintType constraintType;
    private final boolean persisted;
    private List<GenericTableConstraintColumn> attributeReferences = new ArrayList<>();

    public GenericUniqueKey(GenericTableBase table, String name, String remarks, DBSEntityConstraintType constraintType, boolean persisted) {
        this.table = table;
        this.name = name;
        this.description = remarks;
        this.constraintType = constraintType;
        this.persisted = persisted;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public GenericTableBase getTable() {
        return table;
    }

    @Override
    public GenericTableBase getParentObject() {
        return table;
    }

    @Override
    public DBPDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    public DBSEntityConstraintType getConstraintType() {
        return constraintType;
    }

    public List<GenericTableConstraintColumn> getAttributeReferences() {
        return attributeReferences;
    }

    public void setAttributeReferences(List<GenericTableConstraintColumn> attributeReferences) {
        this.attributeReferences = attributeReferences;
    }
}
