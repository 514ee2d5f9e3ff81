/*
 * Holds one process-wide implementation of record field operations, registered once through
 * setInstance. When none is set yet, getInstance loads and initializes the LogRecord class, then
 * checks again and throws IllegalStateException if the accessor is still missing.
 */
package com.lanmeno.log.parser.support;

import com.lanmeno.log.model.api.LogRecord;

import java.lang.reflect.Field;

public abstract class LogDataFieldsAccessor {

    private volatile static LogDataFieldsAccessor INSTANCE;

    public static LogDataFieldsAccessor getInstance() {
        if (INSTANCE == null) {
            try {
                // Class.forName runs LogRecord's static initialization. A ClassNotFoundException
                // is ignored, and the check below reports the missing accessor.
                Class.forName(LogRecord.class.getName());
            } catch (ClassNotFoundException ex) {
            }
            if (INSTANCE == null) {
                throw new IllegalStateException("Accessor not set");
            }
        }
        return INSTANCE;
    }

    /**
     * A null argument throws IllegalArgumentException and a second registration throws
     * IllegalStateException, so the first accessor set cannot be replaced.
     */
    public static void setInstance(LogDataFieldsAccessor instance) {
        if (instance == null) {
            throw new IllegalArgumentException();
        } else if (INSTANCE != null) {
            throw new IllegalStateException("Accessor already set");
        } else {
            INSTANCE = instance;
        }
    }
    
    public abstract void setFieldValue(LogRecord record, Field field, Object value) throws IllegalArgumentException;

    public abstract void setFieldValueFromString(LogRecord record, Field field, CharSequence value) throws IllegalArgumentException;

    public abstract void resolveDefinedFields(LogRecord record);
    
}
