/*
 * View that also reads creation and last-alter timestamps from its result-set row into a
 * SnowflakeTableStatistics and shows them as properties at orders 6 and 7.
 */
package com.renritor.db.snowflake.model;

import java.util.Date;

import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericView;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.meta.Property;

public class SnowflakeView extends GenericView {

    private final SnowflakeTableStatistics tableStatistics;

    SnowflakeView(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult) {
        super(container, tableName, tableType, dbResult);
        // Built after the super call from the same dbResult, which must still be on the view's
        // row. The final field is captured once and nothing here reloads it.
        tableStatistics = new SnowflakeTableStatistics(dbResult);
    }


    @Property(viewable = true, order = 6)
    public Date getCreateTime() {
        return this.tableStatistics.getCreateTime();
    }

    @Property(viewable = true, order = 7)
    public Date getLastAlter() {
        return this.tableStatistics.getLastAlter();
    }
}
