// Host stand-in: something with a data type.
package org.jkiss.dbeaver.model.struct;

public interface DBSTypedObject {

    String getTypeName();

    int getTypeID();
}
