/*
 * Base Swing panel whose lookup merges the instances a subclass puts into ic with the lookup
 * passed in by its creator, so callers of getLookup see both.
 */
package com.lanmeno.log.gui.ui;

import javax.swing.JPanel;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

public abstract class ContentPanel extends JPanel implements Lookup.Provider
{
    
    private final Lookup lookup ;
    
    protected final InstanceContent ic = new InstanceContent();
    
    protected ContentPanel(final Lookup compLookup) {
        this.lookup = new ProxyLookup( 
            new AbstractLookup(ic),
            compLookup
        );
    }

    @Override
    public final Lookup getLookup() {
        return lookup;
    }

}
