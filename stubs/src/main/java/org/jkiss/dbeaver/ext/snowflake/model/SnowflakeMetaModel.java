// Host stand-in: the host's Snowflake meta model.
package org.jkiss.dbeaver.ext.snowflake.model;

import org.jkiss.dbeaver.ext.generic.model.GenericMetaModel;

public abstract class SnowflakeMetaModel extends GenericMetaModel {
}
