// Host stand-in: an object with a name.
package org.jkiss.dbeaver.model;

public interface DBPNamedObject {

    String getName();
}
