// Host stand-in: an object with a qualified name.
package org.jkiss.dbeaver.model;

public interface DBPQualifiedObject {

    String getFullyQualifiedName(DBPEvaluationContext context);
}
