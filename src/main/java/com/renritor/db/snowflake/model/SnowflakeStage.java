/*
 * Holds one stage read from a row of INFORMATION_SCHEMA.STAGES by the schema's stage cache. All
 * values are copied in the constructor and shown as properties, and only the description can be
 * edited. The owning schema acts as the parent and supplies the data source and the parts of the
 * qualified name.
 */
package com.renritor.db.snowflake.model;

import java.util.Date;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.PropertyLength;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class SnowflakeStage implements DBSObject, DBPQualifiedObject {
    private SnowflakeSchema schema;
    private String name;
    private String stageUrl;
    private String stageRegion;
    private String stageType;
    private String stageOwner;
    private String description;
    private Date created;
    private Date lastAltered;

    /**
     * Package-private, so stages are created only inside this package, such as in the stage
     * cache's fetchObject. No column is read again after construction.
     */
    SnowflakeStage(SnowflakeSchema schema, String name, JDBCResultSet resultSet) {
        this.schema = schema;
        this.name = name;
        this.stageUrl = JDBCUtils.safeGetString(resultSet, "STAGE_URL");
        this.stageRegion = JDBCUtils.safeGetString(resultSet, "STAGE_REGION");
        this.stageType = JDBCUtils.safeGetString(resultSet, "STAGE_TYPE");
        this.stageOwner = JDBCUtils.safeGetString(resultSet, "STAGE_OWNER");
        this.description = JDBCUtils.safeGetString(resultSet, "COMMENT");
        this.created = JDBCUtils.safeGetTimestamp(resultSet, "CREATED");
        this.lastAltered = JDBCUtils.safeGetTimestamp(resultSet, "LAST_ALTERED");
    }


    @Override
    public DBSObject getParentObject() {
        return schema;
    }

    public DBPDataSource getDataSource() {
        return schema.getDataSource();
    }

    @Property(viewable = true, order = 1)
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 2)
    public String getStageUrl() {
        return stageUrl;
    }

    @Property(viewable = true, order = 3)
    public String getStageRegion() {
        return stageRegion;
    }

    @Property(viewable = true, order = 4)
    public String getStageType() {
        return stageType;
    }

    @Property(viewable = true, order = 5)
    public String getStageOwner() {
        return stageOwner;
    }

    @Property(viewable = true, order = 6)
    public Date getCreated() {
        return created;
    }

    @Property(viewable = true, order = 7)
    public Date getLastAltered() {
        return lastAltered;
    }

    /**
     * Marked editable and updatable. The setter only changes the value held in memory.
     */
    @Property(viewable = true, editable = true, updatable = true, length = PropertyLength.MULTILINE, order = 30)
    public String getDescription() {
        return description;
    }

    public void setDescription(String comment) {
        this.description = comment;
    }

    /**
     * Every instance is built from a database row, so it always reports itself as persisted.
     */
    public boolean isPersisted() {
        return true;
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return schema.getCatalog() != null ?
            DBUtils.getFullQualifiedName(getDataSource(), schema.getCatalog(), schema, this) :
            DBUtils.getFullQualifiedName(getDataSource(), schema, this);
    }

}
