/*
 * Represents a pipe inside a Snowflake schema as a browsable object. It is filled once from a
 * single metadata row and shown through annotated getters in property order. Its qualified name
 * includes the catalog only when the schema has one. DDL is fetched lazily through SnowflakeUtils
 * and cached until refreshObject clears it. If the server call fails, the text is rebuilt from the
 * stored definition or replaced by a placeholder.
 */
package com.renritor.db.snowflake.model;

import java.util.Date;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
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
import org.jkiss.utils.CommonUtils;

public class SnowflakePipe implements DBSObject, DBPQualifiedObject, GenericScriptObject, DBPRefreshableObject {
    private static final Log log = Log.getLog(SnowflakePipe.class);

    private SnowflakeSchema schema;
    private String name;
    private String pipeOwner;
    private boolean isAutoIngestEnabled;
    private String channelName;
    private String pattern;
    private String pipeDefinition;
    private String description;
    private Date created;
    private Date lastAltered;

    /**
     * Cached DDL text; null means it has not been loaded since construction or the last refresh.
     */
    private String source;

    SnowflakePipe(SnowflakeSchema schema, String name, JDBCResultSet resultSet) {
        this.schema = schema;
        this.name = name;
        this.pipeOwner = JDBCUtils.safeGetString(resultSet, "PIPE_OWNER");
        // Only the exact string "YES" sets the flag; "NO", null or a lower-case "yes" all give
        // false.
        this.isAutoIngestEnabled = "YES".equals(JDBCUtils.safeGetString(resultSet, "IS_AUTOINGEST_ENABLED"));
        this.channelName = JDBCUtils.safeGetString(resultSet, "NOTIFICATION_CHANNEL_NAME");
        this.pattern = JDBCUtils.safeGetString(resultSet, "PATTERN");
        this.pipeDefinition = JDBCUtils.safeGetString(resultSet, "DEFINITION");
        this.description = JDBCUtils.safeGetString(resultSet, "COMMENT");
        this.created = JDBCUtils.safeGetTimestamp(resultSet, "CREATED");
        this.lastAltered = JDBCUtils.safeGetTimestamp(resultSet, "LAST_ALTERED");
    }

    @Override
    public DBSObject getParentObject() {
        return schema;
    }

    @Override
    public DBPDataSource getDataSource() {
        return schema.getDataSource();
    }

    @Property(viewable = true, order = 1)
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 2)
    public String getPipeOwner() {
        return pipeOwner;
    }

    @Property(viewable = true, order = 3)
    public String getChannelName() {
        return channelName;
    }

    @Property(viewable = true, order = 4)
    public String getPattern() {
        return pattern;
    }

    @Property(viewable = true, order = 5)
    public boolean isAutoIngestEnabled() {
        return isAutoIngestEnabled;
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
     * Description is the only property marked editable, backed by the setter below.
     */
    @Property(viewable = true, editable = true, updatable = true, length = PropertyLength.MULTILINE, order = 30)
    public String getDescription() {
        return description;
    }

    public void setDescription(String comment) {
        this.description = comment;
    }

    @Override
    public boolean isPersisted() {
        // Always reports true, since every instance is built from an existing metadata row.
        return true;
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // With catalog DB1 and schema S1, pipe P1 is named DB1.S1.P1; without a catalog it becomes
        // S1.P1.
        return schema.getCatalog() != null ?
            DBUtils.getFullQualifiedName(getDataSource(), schema.getCatalog(), schema, this) :
            DBUtils.getFullQualifiedName(getDataSource(), schema, this);
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) {
        if (source == null) {
            try {
                // A failure is logged at debug level and not rethrown, so callers always receive
                // some text.
                source = SnowflakeUtils.getObjectDDL(monitor, this, "PIPE", null);
            } catch (DBException e) {
                log.debug("Can't read the pipe DDL from the server-side", e);
                if (CommonUtils.isNotEmpty(pipeDefinition)) {
                    // The rebuilt text is CREATE OR REPLACE PIPE, then the DDL-qualified name, a
                    // newline, AS, and the stored definition.
                    source = "CREATE OR REPLACE PIPE " + this.getFullyQualifiedName(DBPEvaluationContext.DDL) + "\n" +
                        "AS " + this.pipeDefinition;
                } else {
                    // The placeholder is cached too, so later calls do not retry the server until
                    // refreshObject runs.
                    source = "<Pipe definition is not available>";
                }
            }
        }
        return source;
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) {
        // Only the cached DDL is dropped; the other fields keep the values read at construction.
        source = null;
        return this;
    }
}
