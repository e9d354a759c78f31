package com.renritor.db.snowflake.model;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericScriptObject;
import org.jkiss.dbeaver.ext.generic.model.GenericSequence;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.PropertyLength;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A sequence read from INFORMATION_SCHEMA.SEQUENCES, or a new one that the sequence manager
 * creates from its definition text.
 */
public class SnowflakeSequence extends GenericSequence implements GenericScriptObject {

    private final boolean persisted;

    public SnowflakeSequence(
        GenericStructContainer container,
        String name,
        String description,
        Number lastValue,
        Number minValue,
        Number maxValue,
        Number incrementBy,
        JDBCResultSet dbResult
    ) {
        super(container, name, description, lastValue, minValue, maxValue, incrementBy);
        this.persisted = true;
    }

    // Constructor for a new sequence
    public SnowflakeSequence(GenericStructContainer container, String name) {
        super(container, name, null, null, null, null, 1L);
        this.persisted = false;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    @Property(viewable = true, editable = true, updatable = true, order = 5)
    @Override
    public Number getIncrementBy() {
        return super.getIncrementBy();
    }

    @Property(viewable = true, editable = true, updatable = true, length = PropertyLength.MULTILINE, order = 100)
    @Override
    public String getDescription() {
        return super.getDescription();
    }

    /**
     * A persisted sequence's DDL comes from the server. A new one's is built from its qualified
     * name and increment.
     */
    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        if (persisted) {
            return SnowflakeUtils.getObjectDDL(monitor, this, "SEQUENCE", null);
        }
        return "CREATE SEQUENCE " + getFullyQualifiedName(DBPEvaluationContext.DDL) + " INCREMENT BY " + getIncrementBy();
    }
}
