// Host stand-in: the key manager: adds a primary or unique key over the key's columns.
package org.jkiss.dbeaver.ext.generic.edit;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableConstraintColumn;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;

public abstract class GenericPrimaryKeyManager extends SQLObjectEditor<GenericUniqueKey, GenericTableBase> {

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        GenericUniqueKey key = command.getObject();
        String columns = key.getAttributeReferences().stream()
            .sorted(Comparator.comparingInt(GenericTableConstraintColumn::getOrdinalPosition))
            .map(column -> DBUtils.getQuotedIdentifier(column.getAttribute()))
            .collect(Collectors.joining(", "));
        actions.add(new SQLDatabasePersistAction("Create key",
            "ALTER TABLE " + key.getTable().getFullyQualifiedName(DBPEvaluationContext.DDL) +
                " ADD CONSTRAINT " + DBUtils.getQuotedIdentifier(key) +
                (key.getConstraintType() == DBSEntityConstraintType.PRIMARY_KEY ? " PRIMARY KEY" : " UNIQUE") +
                " (" + columns + ")"));
    }
}
