// Host stand-in: what a schema holds: tables, views, sequences and routines, read through the meta model.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCObjectLookupCache;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public abstract class GenericObjectContainer implements GenericStructContainer, DBSObjectContainer {
    private final GenericDataSource dataSource;
    private final TableCache tableCache = new TableCache();
    private List<GenericSequence> sequences;
    private List<GenericProcedure> procedures;

    protected GenericObjectContainer(GenericDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public GenericDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    public TableCache getTableCache() {
        return tableCache;
    }

    public List<GenericTable> getTables(DBRProgressMonitor monitor) throws DBException {
        return tableCache.getTypedObjects(monitor, this, GenericTable.class);
    }

    public List<? extends GenericView> getViews(DBRProgressMonitor monitor) throws DBException {
        return tableCache.getTypedObjects(monitor, this, GenericView.class);
    }

    @Override
    public DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        return tableCache.getObject(monitor, this, childName);
    }

    public synchronized List<GenericSequence> getSequences(DBRProgressMonitor monitor) throws DBException {
        if (sequences == null) {
            List<GenericSequence> result = new ArrayList<>();
            if (dataSource.getMetaModel().supportsSequences(dataSource)) {
                try (JDBCSession session = dataSource.getDefaultContext().openSession(monitor, "Load sequences");
                     JDBCStatement statement = dataSource.getMetaModel().prepareSequencesLoadStatement(session, this);
                     JDBCResultSet resultSet = ((JDBCPreparedStatement) statement).executeQuery()) {
                    while (resultSet.next()) {
                        GenericSequence sequence = dataSource.getMetaModel().createSequenceImpl(session, this, resultSet);
                        if (sequence != null) {
                            result.add(sequence);
                        }
                    }
                } catch (SQLException e) {
                    throw new DBCException(e, dataSource.getDefaultContext());
                }
            }
            sequences = result;
        }
        return sequences;
    }

    /**
     * Read through the meta model once, until a refresh.
     */
    public synchronized List<GenericProcedure> getProcedures(DBRProgressMonitor monitor) throws DBException {
        if (procedures == null) {
            procedures = new ArrayList<>();
            dataSource.getMetaModel().loadProcedures(monitor, this);
        }
        return procedures;
    }

    public void addProcedure(GenericProcedure procedure) {
        procedures.add(procedure);
    }

    public synchronized DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        tableCache.clearCache();
        sequences = null;
        procedures = null;
        return this;
    }

    public class TableCache extends JDBCObjectLookupCache<GenericStructContainer, GenericTableBase> {
        @Override
        public JDBCStatement prepareLookupStatement(JDBCSession session, GenericStructContainer owner, GenericTableBase object, String objectName) throws SQLException {
            return dataSource.getMetaModel().prepareTableLoadStatement(session, owner, object, objectName);
        }

        @Override
        protected GenericTableBase fetchObject(JDBCSession session, GenericStructContainer owner, JDBCResultSet resultSet) {
            return dataSource.getMetaModel().createTableOrViewImpl(
                owner,
                JDBCUtils.safeGetString(resultSet, "TABLE_NAME"),
                JDBCUtils.safeGetString(resultSet, "TABLE_TYPE"),
                resultSet);
        }
    }
}
