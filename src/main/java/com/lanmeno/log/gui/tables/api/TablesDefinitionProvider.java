package com.lanmeno.log.gui.tables.api;

import com.lanmeno.log.gui.tables.api.annotations.TableDescription;
import com.lanmeno.log.gui.tables.api.annotations.TablesDescription;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Tables Definition Provider.
 * <p>
 * This is Service Provider abstract class. 
 * It is expected that each Log Part (log gz/out) will have single implementation 
 * and that and only that one will provide tables for that part
 * </p>
 * To reduce burden of checking types and casting all-over all subclasses are expected to provide
 * {@link java.lang.annotation.Annotation} that is used to create {@link TableDefinition}s.
 */
abstract public class TablesDefinitionProvider
{
    public TablesDefinitionProvider() {}
    
    /**
     * Provides collection of {@link TableDefinition}s to use to GUI.
     * 
     * @return tables definition
     */
    public Collection<? extends TableDefinition> getTablesDefinition(LogModel logModel) {
        // subclasses defines appropriate Description annotation.
        // but wait description alone does not tell all. we need
        // to ensure it describes specific models/log types.
        // so additional step is to check 'model' and if it
        // corresponds to logModel description is extended to tables.
        // it also creates 'filter' method based on methodNames.
        List<TableDefinition> result = new LinkedList<>();
        // Every TablesDescription annotation returned for the class contributes its tables.
        for(Annotation descriptions : getClass().getAnnotations()) {
            if (descriptions instanceof TablesDescription) {
                result.addAll(createDefinitions(logModel, (TablesDescription)descriptions));
            }
        }
        return result;
    }
    
    
    private List<TableDefinition> createDefinitions(LogModel logModel,
                                                    TablesDescription description)
    {
        // Only descriptions whose model equals the log model's ID apply; otherwise this gives no
        // tables. logModel must be non-null.
        return description.model().equals(logModel.getModelID()) ? 
            Arrays.stream(description.tables())
                .map((d) -> createDefinition(logModel, d))
                .filter(Objects::nonNull)
                .collect(Collectors.toList()) :
            Collections.emptyList();
    }
    
    // creates definition based on 'description' for specific 'logModel' instance 
    private TableDefinition createDefinition(LogModel logModel, TableDescription descr) {
        try {
            Class<? extends LogRecord> klass = descr.source();
            String filterMethodName = descr.filter();
            // An empty name means no filter. Otherwise the name must be a public method with no
            // parameters on the source class, found by getMethod.
            Method filterMethod = filterMethodName.isEmpty() ? null :
                                                               klass.getMethod(filterMethodName);
            LogRecordsList<? extends LogRecord> data =
                logModel.getRecordsMap().getRecords(klass,
                                      null,
                                      null,
                                      filterMethod,
                                      null
                );
            return new TableDefinition(logModel, descr, data);
        } catch (NoSuchMethodException | SecurityException ex) {
            Logger.getLogger(TablesDefinitionProvider.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
