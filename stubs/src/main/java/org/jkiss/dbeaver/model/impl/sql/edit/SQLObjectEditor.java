// Host stand-in: an object manager that records edits as commands and turns them into SQL.
package org.jkiss.dbeaver.model.impl.sql.edit;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPNamedObject2;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public abstract class SQLObjectEditor<OBJECT_TYPE extends DBSObject, CONTAINER_TYPE extends DBSObject> {
    protected static final Log log = Log.getLog(SQLObjectEditor.class);

    public boolean canCreateObject(Object container) {
        return true;
    }

    public boolean canDeleteObject(OBJECT_TYPE object) {
        return true;
    }

    public long getMakerOptions(DBPDataSource dataSource) {
        return 0;
    }

    public DBSObjectCache<? extends DBSObject, OBJECT_TYPE> getObjectsCache(OBJECT_TYPE object) {
        return null;
    }

    protected String getBaseObjectName() {
        return "NEW_OBJECT";
    }

    // What the host calls

    public OBJECT_TYPE createNewObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException {
        if (!canCreateObject(container)) {
            throw new DBException("This object can't be created here");
        }
        OBJECT_TYPE object = createDatabaseObject(monitor, context, container, copyFrom, options);
        // Only the command is queued here, while the host's editor also puts the new object into
        // the cache that getObjectsCache returns.
        context.getCommands().add(new ObjectCreateCommand(object));
        return object;
    }

    public void deleteObject(DBECommandContext context, OBJECT_TYPE object, Map<String, Object> options) throws DBException {
        if (!canDeleteObject(object)) {
            throw new DBException("This object can't be deleted");
        }
        // Only the command is queued here, while the host's editor also takes the object out of
        // the cache that getObjectsCache returns.
        context.getCommands().add(new ObjectDeleteCommand(object));
    }

    /**
     * Sets the value through the object's setter and records the property in the object's create
     * command, or else in its change command.
     */
    public void setObjectProperty(DBECommandContext context, OBJECT_TYPE object, String propertyId, Object value) throws DBException {
        Method setter = Arrays.stream(object.getClass().getMethods())
            .filter(method -> method.getName().equals("set" + CommonUtils.capitalize(propertyId)) && method.getParameterCount() == 1)
            .findFirst().orElseThrow(() -> new DBException("Property " + propertyId + " is not editable"));
        try {
            setter.invoke(object, value);
        } catch (ReflectiveOperationException e) {
            throw new DBException("Can't set " + propertyId, e);
        }
        SQLObjectEditor<?, ?>.NestedObjectCommand<?, ?> command = context.getCommands().stream()
            .filter(c -> c.getObject() == object && (c instanceof SQLObjectEditor<?, ?>.ObjectCreateCommand || c instanceof SQLObjectEditor<?, ?>.ObjectChangeCommand))
            .findFirst().orElse(null);
        if (command == null) {
            command = new ObjectChangeCommand(object);
            context.getCommands().add(command);
        }
        command.getProperties().put(propertyId, value);
    }

    protected void processObjectRename(DBECommandContext commandContext, OBJECT_TYPE object, Map<String, Object> options, String newName) throws DBException {
        commandContext.getCommands().add(new ObjectRenameCommand(object, newName));
    }

    protected void setNewObjectName(DBRProgressMonitor monitor, CONTAINER_TYPE container, OBJECT_TYPE object) {
        ((DBPNamedObject2) object).setName(getNewChildName(monitor, container, getBaseObjectName()));
    }

    /**
     * The base name, or the base name with the first free number: NAME, NAME_2, NAME_3...
     */
    protected String getNewChildName(DBRProgressMonitor monitor, CONTAINER_TYPE container, String baseName) {
        String name = baseName;
        try {
            for (int i = 2; ((DBSObjectContainer) container).getChild(monitor, name) != null; i++) {
                name = baseName + "_" + i;
            }
        } catch (DBException e) {
            log.debug("Can't read the children of " + container.getName(), e);
        }
        return name;
    }

    // Hooks of the object managers

    protected abstract OBJECT_TYPE createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException;

    protected abstract void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) throws DBException;

    protected void addObjectModifyActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actionList, ObjectChangeCommand command, Map<String, Object> options) throws DBException {
    }

    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) throws DBException {
    }

    protected void addObjectRenameActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectRenameCommand command, Map<String, Object> options) throws DBException {
    }

    /**
     * Actions for the properties of a create or change command.
     */
    protected void addObjectExtraActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, NestedObjectCommand<OBJECT_TYPE, PropertyHandler> command, Map<String, Object> options) throws DBException {
    }

    /**
     * The type of a property change in a command.
     */
    public static class PropertyHandler {
    }

    public abstract class NestedObjectCommand<OBJECT, HANDLER> {
        private final OBJECT object;
        private final Map<Object, Object> properties = new LinkedHashMap<>();

        protected NestedObjectCommand(OBJECT object) {
            this.object = object;
        }

        public OBJECT getObject() {
            return object;
        }

        public Map<Object, Object> getProperties() {
            return properties;
        }

        public boolean hasProperty(String id) {
            return properties.containsKey(id);
        }

        public abstract void addPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, Map<String, Object> options) throws DBException;
    }

    public class ObjectCreateCommand extends NestedObjectCommand<OBJECT_TYPE, PropertyHandler> {
        ObjectCreateCommand(OBJECT_TYPE object) {
            super(object);
        }

        @Override
        public void addPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, Map<String, Object> options) throws DBException {
            addObjectCreateActions(monitor, executionContext, actions, this, options);
            addObjectExtraActions(monitor, executionContext, actions, this, options);
        }
    }

    public class ObjectChangeCommand extends NestedObjectCommand<OBJECT_TYPE, PropertyHandler> {
        ObjectChangeCommand(OBJECT_TYPE object) {
            super(object);
        }

        @Override
        public void addPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, Map<String, Object> options) throws DBException {
            addObjectModifyActions(monitor, executionContext, actions, this, options);
            addObjectExtraActions(monitor, executionContext, actions, this, options);
        }
    }

    public class ObjectDeleteCommand extends NestedObjectCommand<OBJECT_TYPE, PropertyHandler> {
        ObjectDeleteCommand(OBJECT_TYPE object) {
            super(object);
        }

        @Override
        public void addPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, Map<String, Object> options) throws DBException {
            addObjectDeleteActions(monitor, executionContext, actions, this, options);
        }
    }

    public class ObjectRenameCommand extends NestedObjectCommand<OBJECT_TYPE, PropertyHandler> {
        private final String oldName;
        private final String newName;

        ObjectRenameCommand(OBJECT_TYPE object, String newName) {
            super(object);
            this.oldName = object.getName();
            this.newName = newName;
        }

        public String getOldName() {
            return oldName;
        }

        public String getNewName() {
            return newName;
        }

        @Override
        public void addPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, Map<String, Object> options) throws DBException {
            addObjectRenameActions(monitor, executionContext, actions, this, options);
        }
    }
}
