// Host stand-in: a cache of objects made of several rows, such as a key and its columns.
package org.jkiss.dbeaver.model.impl.jdbc.cache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

/**
 * Rows are grouped by their parent column (an object of the parent cache) and their object column;
 * each object's rows go to cacheChildren in the order they came.
 */
public abstract class JDBCCompositeCache<OWNER extends DBSObject, PARENT extends DBSObject, OBJECT extends DBSObject, ROW_REF>
    implements DBSObjectCache<OWNER, OBJECT> {
    protected static final Log log = Log.getLog(JDBCCompositeCache.class);

    private final DBSObjectCache<OWNER, ?> parentCache;
    private final Class<PARENT> parentType;
    private final String parentColumnName;
    private final String objectColumnName;
    private List<OBJECT> objects;

    protected JDBCCompositeCache(DBSObjectCache<OWNER, ?> parentCache, Class<PARENT> parentType, String parentColumnName, String objectColumnName) {
        this.parentCache = parentCache;
        this.parentType = parentType;
        this.parentColumnName = parentColumnName;
        this.objectColumnName = objectColumnName;
    }

    protected abstract JDBCStatement prepareObjectsStatement(JDBCSession session, OWNER owner, PARENT forParent) throws SQLException;

    protected abstract OBJECT fetchObject(JDBCSession session, OWNER owner, PARENT parent, String childName, JDBCResultSet resultSet) throws SQLException, DBException;

    protected abstract ROW_REF[] fetchObjectRow(JDBCSession session, PARENT parent, OBJECT forObject, JDBCResultSet resultSet) throws SQLException, DBException;

    protected abstract void cacheChildren(DBRProgressMonitor monitor, OBJECT object, List<ROW_REF> children);

    @Override
    public synchronized List<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException {
        if (objects != null) {
            return objects;
        }
        Map<List<String>, OBJECT> byName = new LinkedHashMap<>();
        Map<OBJECT, List<ROW_REF>> rows = new LinkedHashMap<>();
        // The query here always runs with a null parent, so every parent's objects load in one
        // pass and nothing is kept per parent, while the host's composite cache can also load and
        // return just one parent's objects through getObjects with that parent.
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, owner, "Load " + owner.getName() + " children");
             JDBCStatement statement = prepareObjectsStatement(session, owner, null);
             JDBCResultSet resultSet = ((JDBCPreparedStatement) statement).executeQuery()) {
            while (resultSet.next()) {
                Object parent = parentCache.getObject(monitor, owner, JDBCUtils.safeGetString(resultSet, parentColumnName));
                if (!parentType.isInstance(parent)) {
                    continue;
                }
                String objectName = JDBCUtils.safeGetString(resultSet, objectColumnName);
                List<String> key = List.of(((DBSObject) parent).getName(), String.valueOf(objectName));
                OBJECT object = byName.get(key);
                if (object == null) {
                    object = fetchObject(session, owner, parentType.cast(parent), objectName, resultSet);
                    if (object == null) {
                        continue;
                    }
                    byName.put(key, object);
                    rows.put(object, new ArrayList<>());
                }
                ROW_REF[] refs = fetchObjectRow(session, parentType.cast(parent), object, resultSet);
                if (refs != null) {
                    rows.get(object).addAll(Arrays.asList(refs));
                }
            }
        } catch (SQLException e) {
            throw new DBDatabaseException(e, owner.getDataSource());
        }
        rows.forEach((object, children) -> cacheChildren(monitor, object, children));
        objects = new ArrayList<>(rows.keySet());
        return objects;
    }

    @Override
    public OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        return getAllObjects(monitor, owner).stream().filter(object -> object.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public synchronized void clearCache() {
        objects = null;
    }
}
