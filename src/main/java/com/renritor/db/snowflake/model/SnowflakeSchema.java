/*
 * Models one schema: it holds the metadata read from its result-set row and owns the caches for
 * its unique keys, stages, pipes, streams and tasks. Each association getter hands a request to
 * one of these caches, which builds its SQL in a prepare method on first use and turns each result
 * row into a child in fetchObject. Views and materialized views are not cached separately; they
 * are picked out of the inherited table cache by class. refreshObject empties the own caches
 * before the inherited refresh, so the next getter queries the database again.
 */
package com.renritor.db.snowflake.model;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.ext.generic.model.GenericTableConstraintColumn;
import org.jkiss.dbeaver.ext.generic.model.GenericView;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCCompositeCache;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCObjectLookupCache;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.PropertyLength;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public class SnowflakeSchema extends GenericSchema implements DBPQualifiedObject
{

    /**
     * Assigned in the constructor. As an inner class, it is bound to this schema and uses this
     * schema's table cache as its parent cache, so unique keys are grouped under their tables.
     */
    private final UniqueConstraintCache uniqueConstraintCache;
    /**
     * These four lookup caches are static nested classes, so each call passes the owning schema in
     * explicitly.
     */
    private final StageCache stageCache = new StageCache();
    private final PipeCache pipeCache = new PipeCache();
	private final StreamCache streamCache = new StreamCache();
	private final TaskCache taskCache = new TaskCache();
    /**
     * This field is separate from the name passed to the superclass; getName returns it, and
     * setName changes only this copy.
     */
    private String name;
    private String owner;
    private long retentionTime;
    private Date createTime;
    private Date lastAltered;
    private boolean isTransient;
    private boolean isManagedAccess;
    private String description;

    /**
     * When dbResult is null, only the name is set and the metadata fields keep their defaults
     * (null dates and strings, zero retention, both flags false).
     */
    public SnowflakeSchema(GenericDataSource dataSource, GenericCatalog catalog, String schemaName, JDBCResultSet dbResult)
    {
        super(dataSource, catalog, schemaName);
        this.name = schemaName;
        if (dbResult != null) {
            this.owner = JDBCUtils.safeGetString(dbResult, "SCHEMA_OWNER");
            this.retentionTime = JDBCUtils.safeGetLong(dbResult, "RETENTION_TIME");
            this.createTime = JDBCUtils.safeGetTimestamp(dbResult, "CREATED");
            this.lastAltered = JDBCUtils.safeGetTimestamp(dbResult, "LAST_ALTERED");

            // notEmpty turns a null column into an empty string, so equals cannot throw; only the
            // exact text "YES" gives true, so "yes", "NO" or a missing value all give false.
            this.isTransient = CommonUtils.notEmpty(JDBCUtils.safeGetString(dbResult, "IS_TRANSIENT")).equals("YES");
            this.isManagedAccess = CommonUtils.notEmpty(JDBCUtils.safeGetString(dbResult, "IS_MANAGED_ACCESS")).equals("YES");

            this.description = JDBCUtils.safeGetString(dbResult, "COMMENT");
        }

        uniqueConstraintCache = new UniqueConstraintCache();
    }

    @Override
    @Property(viewable = true, order = 1)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Property(viewable = true, order = 3)
    public String getOwner() {
        return owner;
    }

    @Property(viewable = true, updatable = true, order = 4)
    public long getRetentionTime() {
        return retentionTime;
    }

    public void setRetentionTime(long retentionTime) {
        this.retentionTime = retentionTime;
    }

    @Property(viewable = true, order = 5)
    public Date getCreateTime() {
        return createTime;
    }

    @Property(viewable = true, order = 6)
    public Date getLastAltered() {
        return lastAltered;
    }

    @Property(viewable = true, order = 7)
    public boolean isTransient() {
        return isTransient;
    }

    @Property(viewable = true, updatable = true, order = 8)
    public boolean isManagedAccess() {
        return isManagedAccess;
    }

    public void setManagedAccess(boolean managedAccess) {
        isManagedAccess = managedAccess;
    }

    @Property(viewable = true, updatable = true, length = PropertyLength.MULTILINE, order = 100)
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Association
    public Collection<SnowflakeUniqueKey> getUniqueKeys(DBRProgressMonitor monitor) throws DBException
    {
        return uniqueConstraintCache.getAllObjects(monitor, this);
    }

    public UniqueConstraintCache getUniqueConstraintCache()
    {
        return uniqueConstraintCache;
    }

    public StageCache getStageCache() {
        return stageCache;
    }

    public PipeCache getPipeCache() {
        return pipeCache;
    }
	
		public StreamCache getStreamCache() {
        return streamCache;
    }

	public TaskCache getTaskCache() {
        return taskCache;
    }	

    /**
     * Reads the shared table cache and keeps only the entries of class SnowflakeView.
     */
    public List<? extends GenericView> getViews(DBRProgressMonitor monitor) throws DBException {
        return getTableCache().getTypedObjects(monitor, this, SnowflakeView.class);
    }

    @Association
    public SnowflakeView getView(DBRProgressMonitor monitor, String viewName) throws DBException {
        return getTableCache().getObject(monitor, this, viewName, SnowflakeView.class);
    }

    @Association
    public Collection<SnowflakeMaterializedView> getMaterializedViews(DBRProgressMonitor monitor) throws DBException {
        return getTableCache().getTypedObjects(monitor, this, SnowflakeMaterializedView.class);
    }

    @Association
    public SnowflakeMaterializedView getMaterializedView(DBRProgressMonitor monitor, String viewName) throws DBException {
        return getTableCache().getObject(monitor, this, viewName, SnowflakeMaterializedView.class);
    }

    @Association
    public Collection<SnowflakeStage> getStages(DBRProgressMonitor monitor) throws DBException {
        return stageCache.getAllObjects(monitor, this);
    }

    @Association
    public SnowflakeStage getStage(DBRProgressMonitor monitor, String stageName) throws DBException {
        return stageCache.getObject(monitor, this, stageName);
    }

    @Association
    public Collection<SnowflakePipe> getPipes(DBRProgressMonitor monitor) throws DBException {
        return pipeCache.getAllObjects(monitor, this);
    }

    @Association
    public SnowflakePipe getPipe(DBRProgressMonitor monitor, String pipeName) throws DBException {
        return pipeCache.getObject(monitor, this, pipeName);
    }

	@Association
    public Collection<SnowflakeStream> getStreams(DBRProgressMonitor monitor) throws DBException {
        return streamCache.getAllObjects(monitor, this);
    }

    @Association
    public SnowflakeStream getStream(DBRProgressMonitor monitor, String streamName) throws DBException {
        return streamCache.getObject(monitor, this, streamName);
    }

	@Association
    public Collection<SnowflakeTask> getTasks(DBRProgressMonitor monitor) throws DBException {
        return taskCache.getAllObjects(monitor, this);
    }

    @Association
    public SnowflakeTask getTask(DBRProgressMonitor monitor, String taskName) throws DBException {
        return taskCache.getObject(monitor, this, taskName);
    }

    @Override
    public synchronized DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        uniqueConstraintCache.clearCache();
        stageCache.clearCache();
        pipeCache.clearCache();
		streamCache.clearCache();
		taskCache.clearCache();
        return super.refreshObject(monitor);
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return DBUtils.getFullQualifiedName(getDataSource(),
            getCatalog(),
            this);
    }

    /**
     * Rows are matched to their parent table by the "table_name" column and to their key by
     * "constraint_name". Each row adds one column to a key, and cacheChildren attaches the
     * collected columns once that key's rows have been read.
     */
    public class UniqueConstraintCache extends JDBCCompositeCache<GenericStructContainer, SnowflakeTable, SnowflakeUniqueKey, GenericTableConstraintColumn> {
        UniqueConstraintCache()
        {
            super(getTableCache(), SnowflakeTable.class, "table_name", "constraint_name");
        }

        @Override
        protected JDBCStatement prepareObjectsStatement(JDBCSession session, GenericStructContainer snowflakeSchema, SnowflakeTable forParent) throws SQLException
        {
            // With a table, the statement becomes "SHOW UNIQUE KEYS IN TABLE " followed by the
            // table's DDL name; otherwise it covers the whole schema. The names are concatenated
            // into the text, so this statement has no bound parameters.
            String sql = "SHOW UNIQUE KEYS IN ";
            if(forParent != null) {
                sql += "TABLE " + forParent.getFullyQualifiedName(DBPEvaluationContext.DDL);
            } else {
                sql += "SCHEMA " + DBUtils.getObjectFullName(snowflakeSchema,  DBPEvaluationContext.DDL);
            }
            return session.prepareStatement(sql);
        }

        @Override
        protected SnowflakeUniqueKey fetchObject(JDBCSession session, GenericStructContainer snowflakeSchema, SnowflakeTable snowflakeTable, String childName, JDBCResultSet resultSet)
        {
            // The key's name comes from childName, which the cache reads from the
            // "constraint_name" column; only the comment is read here.
            String description = JDBCUtils.safeGetString(resultSet, "comment");
            return new SnowflakeUniqueKey(snowflakeTable, false, childName, description, true);
        }

        @Override
        protected GenericTableConstraintColumn[] fetchObjectRow(JDBCSession session, SnowflakeTable snowflakeTable, SnowflakeUniqueKey forObject, JDBCResultSet resultSet) throws DBException
        {
            // Returning null skips the row. This happens when the column name is empty or when the
            // table has no attribute with that name, and both cases are logged at debug level.
            String columnName = JDBCUtils.safeGetString(resultSet, "column_name");
            if (CommonUtils.isEmpty(columnName)) {
                log.debug("Can't find constraint table column name for " + forObject.getName());
                return null;
            }
            GenericTableColumn tableColumn = snowflakeTable.getAttribute(session.getProgressMonitor(), columnName);
            if (tableColumn == null) {
                log.debug("Can't find constraint table column for " + forObject.getName());
                return null;
            }
            // The column's position within the key comes from "key_sequence". For example, a key
            // on (A, B) yields two rows with sequences 1 and 2.
            int keySeq = JDBCUtils.safeGetInt(resultSet, "key_sequence");
            return new GenericTableConstraintColumn[] {
                new GenericTableConstraintColumn(forObject, tableColumn, keySeq)
            };
        }

        @Override
        protected void cacheChildren(DBRProgressMonitor monitor, SnowflakeUniqueKey object, List<GenericTableConstraintColumn> children)
        {
            object.setAttributeReferences(children);
        }
    }

    /**
     * A single statement serves both the full listing and a lookup by name. For schema PUBLIC and
     * name S1, it reads "...STAGES WHERE STAGE_SCHEMA = ? AND STAGE_NAME = ? ORDER BY STAGE_NAME"
     * with PUBLIC and S1 bound.
     */
    public static class StageCache extends JDBCObjectLookupCache<SnowflakeSchema, SnowflakeStage> {
        @Override
        public JDBCStatement prepareLookupStatement(JDBCSession session, SnowflakeSchema snowflakeSchema, SnowflakeStage object, String objectName) throws SQLException
        {
            GenericCatalog catalog = snowflakeSchema.getCatalog();
            // When a catalog exists, its quoted name is put in front of INFORMATION_SCHEMA;
            // otherwise the view is read without that prefix.
            final String sql = "SELECT * FROM " +
                (catalog != null ? DBUtils.getQuotedIdentifier(catalog) + "." : "") + "INFORMATION_SCHEMA.STAGES \n" +
                "WHERE STAGE_SCHEMA = ?" +
                ((object == null && objectName == null) ? "" : "\nAND STAGE_NAME = ?") +
                "\nORDER BY STAGE_NAME";
            final JDBCPreparedStatement stmt = session.prepareStatement(sql);
            // The schema name is bound as text, not quoted as an identifier. Parameter 2 is bound
            // under the same condition that added the STAGE_NAME clause, so the two conditions
            // must stay the same. When both object and objectName are given, the object's name is
            // used.
            stmt.setString(1, snowflakeSchema.getName());
            if (object != null || objectName != null) {
                stmt.setString(2, object != null ? object.getName() : objectName);
            }
            return stmt;
        }

        @Override
        protected SnowflakeStage fetchObject(JDBCSession session, SnowflakeSchema snowflakeSchema, JDBCResultSet resultSet) {
            // A row with an empty STAGE_NAME gives null and is skipped.
            String stageName = JDBCUtils.safeGetString(resultSet, "STAGE_NAME");
            if (CommonUtils.isNotEmpty(stageName)) {
                return new SnowflakeStage(snowflakeSchema, stageName, resultSet);
            }
            return null;
        }
    }

    /**
     * Has the same shape as StageCache, but reads INFORMATION_SCHEMA.PIPES and filters on
     * PIPE_SCHEMA and PIPE_NAME.
     */
    public static class PipeCache extends JDBCObjectLookupCache<SnowflakeSchema, SnowflakePipe> {
        @Override
        public JDBCStatement prepareLookupStatement(JDBCSession session, SnowflakeSchema snowflakeSchema, SnowflakePipe object, String objectName) throws SQLException
        {
            GenericCatalog catalog = snowflakeSchema.getCatalog();
            final String sql = "SELECT * FROM " +
                (catalog != null ? DBUtils.getQuotedIdentifier(catalog) + "." : "") + "INFORMATION_SCHEMA.PIPES \n" +
                "WHERE PIPE_SCHEMA = ?" +
                ((object == null && objectName == null) ? "" : "\nAND PIPE_NAME = ?") +
                "\nORDER BY PIPE_NAME";
            final JDBCPreparedStatement stmt = session.prepareStatement(sql);
            stmt.setString(1, snowflakeSchema.getName());
            if (object != null || objectName != null) {
                stmt.setString(2, object != null ? object.getName() : objectName);
            }
            return stmt;
        }

        @Override
        protected SnowflakePipe fetchObject(JDBCSession session, SnowflakeSchema snowflakeSchema, JDBCResultSet resultSet) {
            String pipeName = JDBCUtils.safeGetString(resultSet, "PIPE_NAME");
            if (CommonUtils.isNotEmpty(pipeName)) {
                return new SnowflakePipe(snowflakeSchema, pipeName, resultSet);
            }
            return null;
        }
    }

	/**
	 * Uses SHOW STREAMS rather than an INFORMATION_SCHEMA query. The scope is the catalog and
	 * schema, quoted as needed, for example "SHOW STREAMS LIKE ? IN C.S" for a lookup by name.
	 */
	public static class StreamCache extends JDBCObjectLookupCache<SnowflakeSchema, SnowflakeStream> {
        @Override
        public JDBCStatement prepareLookupStatement(JDBCSession session, SnowflakeSchema snowflakeSchema, SnowflakeStream object, String objectName) throws SQLException
        {
            GenericCatalog catalog = snowflakeSchema.getCatalog();
            final String sql = 
                "SHOW STREAMS " +
                (object == null && objectName == null ? "" : "LIKE ?") +
                " IN " + (catalog != null ? DBUtils.getQuotedIdentifier(catalog) + "." : "") + DBUtils.getQuotedIdentifier(snowflakeSchema);
            final JDBCPreparedStatement stmt = session.prepareStatement(sql);
            if (object != null || objectName != null) {
                // Parameter 1 is bound only when the LIKE clause was added. Without a name the
                // statement has no parameters, because the scope is written into the text.
                stmt.setString(1, object != null ? object.getName() : objectName);
            }
            return stmt;
        }

        @Override
        protected SnowflakeStream fetchObject(JDBCSession session, SnowflakeSchema snowflakeSchema, JDBCResultSet resultSet) {
            // SHOW output uses lower-case column names, so the stream name is read from "name".
            String name = JDBCUtils.safeGetString(resultSet, "name");
            if (CommonUtils.isNotEmpty(name)) {
                return new SnowflakeStream(snowflakeSchema, name, resultSet);
            }
            return null;
        }
    }
	
	/**
	 * Has the same shape as StreamCache, but runs SHOW TASKS. A name lookup again goes through
	 * LIKE, and the task name is read from the "name" column.
	 */
	public static class TaskCache extends JDBCObjectLookupCache<SnowflakeSchema, SnowflakeTask> {
        @Override
        public JDBCStatement prepareLookupStatement(JDBCSession session, SnowflakeSchema snowflakeSchema, SnowflakeTask object, String objectName) throws SQLException
        {
            GenericCatalog catalog = snowflakeSchema.getCatalog();
            final String sql = 
                "SHOW TASKS " +
                (object == null && objectName == null ? "" : "LIKE ?") +
                " IN " + (catalog != null ? DBUtils.getQuotedIdentifier(catalog) + "." : "") + DBUtils.getQuotedIdentifier(snowflakeSchema);
            final JDBCPreparedStatement stmt = session.prepareStatement(sql);
            if (object != null || objectName != null) {
                stmt.setString(1, object != null ? object.getName() : objectName);
            }
            return stmt;
        }

        @Override
        protected SnowflakeTask fetchObject(JDBCSession session, SnowflakeSchema snowflakeSchema, JDBCResultSet resultSet) {
            String name = JDBCUtils.safeGetString(resultSet, "name");
            if (CommonUtils.isNotEmpty(name)) {
                return new SnowflakeTask(snowflakeSchema, name, resultSet);
            }
            return null;
        }
    }
	

}
