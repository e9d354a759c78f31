/*
 * Unique-key constraint whose type comes from a flag: isPrimary true gives PRIMARY_KEY and false
 * gives UNIQUE_KEY. All other arguments pass unchanged to GenericUniqueKey.
 */
package com.renritor.db.snowflake.model;

import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;

public class SnowflakeUniqueKey extends GenericUniqueKey {
    public SnowflakeUniqueKey(GenericTableBase table, boolean isPrimary, String name, String remarks, boolean persisted) {
        super(table, name, remarks, isPrimary ? DBSEntityConstraintType.PRIMARY_KEY : DBSEntityConstraintType.UNIQUE_KEY, persisted);
    }
}
