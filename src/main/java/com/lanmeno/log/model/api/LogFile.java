/*
 * Layers an InstanceContent in front of the given lookup, so anything added through
 * getInstanceContext is found before entries of the given lookup. Building a file links the
 * LogModel in the given lookup back to it, together with the digest.
 */
package com.lanmeno.log.model.api;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

public final class LogFile implements Lookup.Provider {

    private final Lookup lookup;
    private final InstanceContent ic = new InstanceContent();
    public LogFile(Lookup lookup, long logFileDigest) {

        this.lookup = new ProxyLookup(new AbstractLookup(ic), lookup);
        // link the model from the lookup back to this file
        LogModel logModel = lookup.lookup(LogModel.class);
        // The given lookup must hold a LogModel; otherwise this call throws NullPointerException.
        logModel.setLogFile(this, logFileDigest);
    }

    public InstanceContent getInstanceContext() {
        return ic;
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }
    
    public <T> T lookup(Class<T> klass){
        return lookup.lookup(klass);
    }

}
