/*
 * Holds the creation and last-altered timestamps read from the "CREATED" and "LAST_ALTERED"
 * columns of a result set. A null result set leaves both values null, and nothing can change them
 * after construction.
 */
package com.renritor.db.snowflake.model;

import java.util.Date;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;

class SnowflakeTableStatistics {
    private Date createTime;
    private Date lastAlter;

    SnowflakeTableStatistics(JDBCResultSet resultSet) {
        if (resultSet != null) {
            createTime = JDBCUtils.safeGetTimestamp(resultSet, "CREATED");
            lastAlter = JDBCUtils.safeGetTimestamp(resultSet, "LAST_ALTERED");
        }
    }

    Date getLastAlter() {
        return lastAlter;
    }

    Date getCreateTime() {
        return createTime;
    }
}
