/*
 * Generic unique key fixed to constraint type PRIMARY_KEY; the name, remarks and persisted flag
 * pass straight to the parent class.
 */
package com.renritor.db.snowflake.model;

import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;

public class SnowflakePrimaryKey extends GenericUniqueKey {

    public SnowflakePrimaryKey(GenericTableBase table, String name, String remarks, boolean persisted) {
        super(table, name, remarks, DBSEntityConstraintType.PRIMARY_KEY, persisted);
    }

}
