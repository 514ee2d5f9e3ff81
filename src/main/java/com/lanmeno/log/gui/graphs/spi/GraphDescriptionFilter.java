package com.lanmeno.log.gui.graphs.spi;

import com.lanmeno.log.model.api.LogModel;

/**
 * Decides whether something is applicable to a given {@link LogModel}.
 */
public interface GraphDescriptionFilter {

    /**
     * Returns true when whatever carries this filter applies to logModel.
     */
    public boolean isApplicable(LogModel logModel);
    
}
