/*
 * Models a Snowflake materialized view as a distinct type whose construction and behavior are
 * entirely those of GenericView.
 */
package com.renritor.db.snowflake.model;

import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericView;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;

public class SnowflakeMaterializedView extends GenericView {
    SnowflakeMaterializedView(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult) {
        super(container, tableName, tableType, dbResult);
    }
}
