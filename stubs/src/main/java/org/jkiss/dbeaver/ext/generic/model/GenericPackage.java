// Host stand-in: a package of routines (Snowflake has none).
package org.jkiss.dbeaver.ext.generic.model;

public class GenericPackage {
}
