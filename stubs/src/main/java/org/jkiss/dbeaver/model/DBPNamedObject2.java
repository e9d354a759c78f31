// Host stand-in: an object whose name can be changed.
package org.jkiss.dbeaver.model;

public interface DBPNamedObject2 extends DBPNamedObject {

    void setName(String name);
}
