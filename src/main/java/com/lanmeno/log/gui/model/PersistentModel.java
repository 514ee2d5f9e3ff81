package com.lanmeno.log.gui.model;

/**
 * Provides means to serialize/deserialize model data to/from strings so it can be persisted between application runs.
 */
public interface PersistentModel {

    /**
     * This is the key the external string is stored under. It must stay the same between runs, or
     * stored data is not found again.
     */
    public String getPersistentID();

    public void initFromExternalString(String externalForm);

    public String toExternalString();
}
