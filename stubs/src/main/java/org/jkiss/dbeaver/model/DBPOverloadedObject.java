// Host stand-in: an object that can share its name with others of other signatures.
package org.jkiss.dbeaver.model;

public interface DBPOverloadedObject {

    String getOverloadedName();

    String getUniqueName();
}
