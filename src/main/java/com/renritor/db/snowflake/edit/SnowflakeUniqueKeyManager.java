/*
 * Creates new unique keys for Snowflake tables in the editor. It keeps all inherited generic
 * primary-key editing and only overrides object creation, so a new key is a SnowflakeUniqueKey
 * bound to its table.
 */
package com.renritor.db.snowflake.edit;

import com.renritor.db.snowflake.model.SnowflakeUniqueKey;

import java.util.Map;

import org.jkiss.dbeaver.ext.generic.edit.GenericPrimaryKeyManager;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class SnowflakeUniqueKeyManager extends GenericPrimaryKeyManager {

    @Override
    protected GenericUniqueKey createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object from, Map<String, Object> options) {
        // The container is cast without a check, so callers must pass a GenericTableBase; any
        // other type raises ClassCastException.
        GenericTableBase table = (GenericTableBase) container;
        return new SnowflakeUniqueKey(table, true, "new_key", null, false);
    }
}
