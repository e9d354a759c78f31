// Host stand-in: the routine manager of the generic model.
package org.jkiss.dbeaver.ext.generic.edit;

import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;

public abstract class GenericProcedureManager extends SQLObjectEditor<GenericProcedure, GenericStructContainer> {
}
