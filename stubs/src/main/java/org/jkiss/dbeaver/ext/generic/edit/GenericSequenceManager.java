// Host stand-in: the sequence manager of the generic model.
package org.jkiss.dbeaver.ext.generic.edit;

import org.jkiss.dbeaver.ext.generic.model.GenericSequence;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;

public abstract class GenericSequenceManager extends SQLObjectEditor<GenericSequence, GenericStructContainer> {

    @Override
    protected String getBaseObjectName() {
        return "NEW_SEQUENCE";
    }
}
