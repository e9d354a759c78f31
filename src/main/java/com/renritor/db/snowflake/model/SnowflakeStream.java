/*
 * Holds one stream read from a row of SHOW STREAMS output, using that output's lower-case column
 * names. Its DDL is fetched lazily through SnowflakeUtils and kept in a field. refreshObject
 * clears only that field, and the next getObjectDefinitionText call fetches the DDL again. The
 * owning schema supplies the parent, the data source and the qualified name.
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

public class SnowflakeStream implements DBSObject, DBPQualifiedObject, GenericScriptObject, DBPRefreshableObject {
    private SnowflakeSchema schema;
    private String name;
    private String streamOwner;
    private String sourceType;
    private String tableName;
    private String baseTables;
    private String type;
    /**
     * Kept as the raw column text, not turned into a boolean.
     */
    private String stale;
    private String mode;
    private Date created;
    private Date staleAfter;
    private String description;

	/**
	 * Null until the first call to getObjectDefinitionText, and set back to null by refreshObject.
	 */
	private String source;

    /**
     * Package-private and used by the schema's stream cache. The timestamps are read from
     * "created_on" and "stale_after".
     */
    SnowflakeStream(SnowflakeSchema schema, String name, JDBCResultSet resultSet) {
        this.schema = schema;
        this.name = name;
        this.streamOwner = JDBCUtils.safeGetString(resultSet, "owner");
        this.sourceType = JDBCUtils.safeGetString(resultSet, "source_type");
        this.tableName = JDBCUtils.safeGetString(resultSet, "table_name");
		this.baseTables = JDBCUtils.safeGetString(resultSet, "base_tables");
		this.type = JDBCUtils.safeGetString(resultSet, "type");
		this.stale = JDBCUtils.safeGetString(resultSet, "stale");
		this.mode = JDBCUtils.safeGetString(resultSet, "mode");
		this.created = JDBCUtils.safeGetTimestamp(resultSet, "created_on");
		this.staleAfter = JDBCUtils.safeGetTimestamp(resultSet, "stale_after");
		this.description = JDBCUtils.safeGetString(resultSet, "comment");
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
    public String getStreamOwner() {
        return streamOwner;
    }

    @Property(viewable = true, order = 3)
    public String getSourceType() {
        return sourceType;
    }

    @Property(viewable = true, order = 4)
    public String getTableName() {
        return tableName;
    }

	@Property(viewable = true, order = 5)
    public String getBaseTables() {
        return baseTables;
    }

	@Property(viewable = true, order = 6)
    public String getType() {
        return type;
    }

	@Property(viewable = true, order = 7)
    public String getStale() {
        return stale;
    }

	@Property(viewable = true, order = 8)
    public String getMode() {
        return mode;
    }

	@Property(viewable = true, order = 9)
    public Date getCreated() {
        return created;
    }

	@Property(viewable = true, order = 10)
    public Date getStaleAfter() {
        return staleAfter;
    }

    @Property(viewable = true, editable = true, updatable = true, length = PropertyLength.MULTILINE, order = 30)
    public String getDescription() {
        return description;
    }

    public void setDescription(String comment) {
        this.description = comment;
    }

    /**
     * Every instance comes from a database row, so this always returns true.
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

    /**
     * Drops only the cached DDL and returns this same instance. Values such as stale or staleAfter
     * keep what was read at construction until the schema's stream cache is reloaded.
     */
    public DBSObject refreshObject(DBRProgressMonitor monitor) {
        this.source = null;
        return this;
    }
	
    /**
     * The options are ignored. The first call fetches the DDL with type "STREAM" and the current
     * description, and later calls return the stored text. If the fetch returns null, the next
     * call tries again.
     */
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        if (this.source == null) {
            this.source = SnowflakeUtils.getObjectDDL(monitor, this, "STREAM", this.description);
        }
        return this.source;
    }

}
