/*
 * Represents one Snowflake task built from a single result-set row, exposing its columns as
 * read-only viewable properties (orders 1 to 11) under a parent schema. The constructor copies
 * each column once, and of those values only the description has a setter. The DDL text is fetched
 * through SnowflakeUtils.getObjectDDL on the first getObjectDefinitionText call and cached in
 * source. refreshObject clears that cache, so the next request fetches the DDL again.
 */
package com.renritor.db.snowflake.model;

import java.util.Date;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericScriptObject;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.PropertyLength;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class SnowflakeTask implements DBSObject, DBPQualifiedObject, GenericScriptObject, DBPRefreshableObject {

    /**
     * Parent schema; getParentObject, getDataSource and getFullyQualifiedName all go through it,
     * so it must be set for those calls to work.
     */
    private SnowflakeSchema schema;
    private String name;
    private String id;
    private String taskOwner;
    private String warehouse;
    private String schedule;
    private String state;
    private String condition;
    private String allowOverlappingExecution;
    private Date created;
    private Date lastCommittedOn;
    private Date lastSuspendedOn;
    private String description;

    /**
     * Cached DDL text; null means it has not been loaded yet or was cleared by refreshObject.
     */
    private String source;

    /**
     * The name is passed in by the caller rather than read from resultSet. Every other field is
     * read from the current row by column label, so resultSet must already be positioned on this
     * task's row.
     */
    SnowflakeTask(SnowflakeSchema schema, String name, JDBCResultSet resultSet) {
        this.schema = schema;
        this.name = name;

        this.id = JDBCUtils.safeGetString(resultSet, "id");
        this.taskOwner = JDBCUtils.safeGetString(resultSet, "owner");
        this.warehouse = JDBCUtils.safeGetString(resultSet, "warehouse");
        this.schedule = JDBCUtils.safeGetString(resultSet, "schedule");
        this.state = JDBCUtils.safeGetString(resultSet, "state");
        this.condition = JDBCUtils.safeGetString(resultSet, "condition");
        this.allowOverlappingExecution = JDBCUtils.safeGetString(resultSet, "allow_overlapping_execution");
        this.created = JDBCUtils.safeGetTimestamp(resultSet, "created_on");
        this.lastCommittedOn = JDBCUtils.safeGetTimestamp(resultSet, "last_committed_on");
        this.lastSuspendedOn = JDBCUtils.safeGetTimestamp(resultSet, "last_suspended_on");
        this.description = JDBCUtils.safeGetString(resultSet, "comment");
    }

    @Override
    public DBSObject getParentObject() {
        return this.schema;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this.schema.getDataSource();
    }

    @Property(viewable = true, order = 1)
    public String getName() {
        return this.name;
    }

    @Property(viewable = true, order = 2)
    public String getId() {
        return this.id;
    }

    @Property(viewable = true, order = 3)
    public String getTaskOwner() {
        return this.taskOwner;
    }

    @Property(viewable = true, order = 4)
    public String getWarehouse() {
        return this.warehouse;
    }

    @Property(viewable = true, order = 5)
    public String getSchedule() {
        return this.schedule;
    }

    @Property(viewable = true, order = 6)
    public String getState() {
        return this.state;
    }

    @Property(viewable = true, order = 7)
    public String getCondition() {
        return this.condition;
    }

    @Property(viewable = true, order = 8)
    public String getAllowOverlappingExecution() {
        return this.allowOverlappingExecution;
    }

    @Property(viewable = true, order = 9)
    public Date getCreated() {
        return this.created;
    }

    @Property(viewable = true, order = 10)
    public Date getLastCommittedOn() {
        return this.lastCommittedOn;
    }

    @Property(viewable = true, order = 11)
    public Date getLastSuspendedOn() {
        return this.lastSuspendedOn;
    }

    /**
     * Description is the only property marked editable and updatable, and it uses a multiline
     * editor. Order 30 places it after the read-only properties 1 to 11.
     */
    @Property(viewable = true, editable = true, updatable = true, length = PropertyLength.MULTILINE, order = 30)
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String comment) {
        this.description = comment;
    }

    /**
     * Always returns true, so every instance is treated as an object that already exists in the
     * database.
     */
    @Override
    public boolean isPersisted() {
        return true;
    }

    /**
     * With a catalog the name has three parts (catalog, schema, task), for example
     * DB.PUBLIC.MY_TASK. Without one it has two (schema, task), for example PUBLIC.MY_TASK.
     */
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return this.schema.getCatalog() != null ?
            DBUtils.getFullQualifiedName(this.getDataSource(), this.schema.getCatalog(), this.schema, this) :
            DBUtils.getFullQualifiedName(this.getDataSource(), this.schema, this);
    }

    /**
     * Only the cached DDL is dropped; fields read in the constructor keep their values, and the
     * same instance is returned.
     */
    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor){
        this.source = null;
        return this;
    }

    /**
     * The options map is not used. If getObjectDDL throws, source stays null and the next call
     * tries again, and a null result is likewise fetched again on each call.
     */
    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        if (source == null) {
            source = SnowflakeUtils.getObjectDDL(monitor, this, "TASK", null);
        }
        return source;
    }
}
