// Host stand-in: formats a value for display.
package org.jkiss.dbeaver.model.data;

public interface DBDDataFormatter {

    String formatValue(Object value);
}
