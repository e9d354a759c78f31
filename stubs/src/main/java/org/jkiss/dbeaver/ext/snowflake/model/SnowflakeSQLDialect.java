// Host stand-in: the host's Snowflake SQL dialect; the host's naming rules live in DBUtils here.
package org.jkiss.dbeaver.ext.snowflake.model;

public class SnowflakeSQLDialect {
}
