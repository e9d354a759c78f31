package com.renritor.db.snowflake.model;

import java.util.Date;

import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTable;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.meta.Property;

public class SnowflakeTable extends GenericTable {

    private final SnowflakeTableStatistics tableStatistics;

    /**
     * Statistics are read from the same row after the base constructor, as for SnowflakeView.
     */
    SnowflakeTable(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult) {
        super(container, tableName, tableType, dbResult);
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
