// Host stand-in: a cache that lists all objects with a null name and finds one by name.
package org.jkiss.dbeaver.model.impl.jdbc.cache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public abstract class JDBCObjectLookupCache<OWNER extends DBSObject, OBJECT extends DBSObject> implements DBSObjectCache<OWNER, OBJECT> {
    private List<OBJECT> objects;

    public abstract JDBCStatement prepareLookupStatement(JDBCSession session, OWNER owner, OBJECT object, String objectName) throws SQLException;

    protected abstract OBJECT fetchObject(JDBCSession session, OWNER owner, JDBCResultSet resultSet) throws SQLException, DBException;

    @Override
    public synchronized List<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException {
        if (objects == null) {
            objects = load(monitor, owner, null);
        }
        return objects;
    }

    @Override
    public synchronized OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        // With nothing cached yet, this stub runs the lookup query by name on every call and keeps
        // no result, whereas the host's lookup cache stores the object it finds so later calls
        // need no query.
        List<OBJECT> found = objects != null ? objects : load(monitor, owner, name);
        return found.stream().filter(object -> object.getName().equals(name)).findFirst().orElse(null);
    }

    public <T> List<T> getTypedObjects(DBRProgressMonitor monitor, OWNER owner, Class<T> type) throws DBException {
        return getAllObjects(monitor, owner).stream().filter(type::isInstance).map(type::cast).toList();
    }

    public <T> T getObject(DBRProgressMonitor monitor, OWNER owner, String name, Class<T> type) throws DBException {
        OBJECT object = getObject(monitor, owner, name);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    @Override
    public synchronized void clearCache() {
        objects = null;
    }

    private List<OBJECT> load(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        List<OBJECT> result = new ArrayList<>();
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, owner, "Load " + owner.getName() + " children");
             JDBCStatement statement = prepareLookupStatement(session, owner, null, name);
             JDBCResultSet resultSet = ((JDBCPreparedStatement) statement).executeQuery()) {
            while (resultSet.next()) {
                OBJECT object = fetchObject(session, owner, resultSet);
                if (object != null) {
                    result.add(object);
                }
            }
        } catch (SQLException e) {
            throw new DBDatabaseException(e, owner.getDataSource());
        }
        return result;
    }
}
