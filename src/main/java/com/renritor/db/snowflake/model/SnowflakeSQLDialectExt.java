package com.renritor.db.snowflake.model;

import org.jkiss.dbeaver.ext.snowflake.model.SnowflakeSQLDialect;

/**
 * The dialect each SnowflakeDataSourceExt is opened with.
 */
public class SnowflakeSQLDialectExt extends SnowflakeSQLDialect {
}
