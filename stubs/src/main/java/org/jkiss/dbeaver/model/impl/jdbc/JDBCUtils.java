// Host stand-in: result set readers that give null (or 0) for a missing column.
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class JDBCUtils {

    /**
     * A failed read gives null without logging, unlike DBeaver, which also logs it in debug.
     */
    public static String safeGetString(ResultSet resultSet, String columnName) {
        try {
            return resultSet.getString(columnName);
        } catch (SQLException e) {
            return null;
        }
    }

    public static long safeGetLong(ResultSet resultSet, String columnName) {
        try {
            return resultSet.getLong(columnName);
        } catch (SQLException e) {
            return 0;
        }
    }

    public static int safeGetInt(ResultSet resultSet, String columnName) {
        try {
            return resultSet.getInt(columnName);
        } catch (SQLException e) {
            return 0;
        }
    }

    public static Timestamp safeGetTimestamp(ResultSet resultSet, String columnName) {
        try {
            return resultSet.getTimestamp(columnName);
        } catch (SQLException e) {
            return null;
        }
    }
}
