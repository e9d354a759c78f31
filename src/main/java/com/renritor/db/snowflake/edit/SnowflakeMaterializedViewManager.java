/*
 * Supplies creation of materialized views inside the generic view editor. A new object gets its
 * name from getNewChildName with the base "NewMView", is built by the data source's meta model as
 * type "MATERIALIZED VIEW", and receives starter CREATE MATERIALIZED VIEW text when the meta model
 * returns a SnowflakeMaterializedView. getViewType reports the same type string that creation
 * uses.
 */
package com.renritor.db.snowflake.edit;

import com.renritor.db.snowflake.model.SnowflakeMaterializedView;

import java.util.Map;

import org.jkiss.dbeaver.ext.generic.edit.GenericViewManager;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class SnowflakeMaterializedViewManager extends GenericViewManager {

    @Override
    protected GenericTableBase createDatabaseObject(
        DBRProgressMonitor monitor,
        DBECommandContext context,
        Object container,
        Object copyFrom,
        Map<String, Object> options
    ) {
        // The container must be a GenericStructContainer; any other object fails here with
        // ClassCastException.
        GenericStructContainer structContainer = (GenericStructContainer) container;
        final String tableName = getNewChildName(monitor, structContainer, "NewMView");

        // The meta model decides the concrete class from the type string, so the check below can
        // fail when it returns a plain table or view.
        GenericTableBase viewImpl = structContainer.getDataSource().getMetaModel().createTableOrViewImpl(
            structContainer,
            tableName,
            "MATERIALIZED VIEW",
            null
        );


        // Only a SnowflakeMaterializedView receives definition text; any other implementation is
        // returned without it.
        if (viewImpl instanceof SnowflakeMaterializedView) {
            ((SnowflakeMaterializedView) viewImpl).setObjectDefinitionText(
                "CREATE MATERIALIZED VIEW " +
                    viewImpl.getFullyQualifiedName(DBPEvaluationContext.DDL) +
                    " AS SELECT <>"
            );
        }
        return viewImpl;
    }

    protected String getViewType(GenericTableBase object) {
        return "MATERIALIZED VIEW";
    }
}
