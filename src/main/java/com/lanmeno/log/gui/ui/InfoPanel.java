/*
 * Shows, in a read-only HTML text pane, the content of the first InfoPanelContentProvider in
 * Context that returns non-null content, and clears the text when none does. Tooltips are per
 * word: for the mouse position the pane finds the space-delimited word under the cursor, requires
 * the point to lie inside that word's character box, and asks the current content for an HTML
 * tooltip at that character index. getToolTipLocation keeps the tip inside the main frame next to
 * the word's screen rectangle, which getToolTipText leaves in the shared bounds field, so the text
 * lookup must run before the location is computed.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.spi.InfoPanelContentProvider;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.model.api.LogRecord;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.accessibility.AccessibleText;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class InfoPanel extends JPanel {

    private final Lookup.Result<InfoPanelContentProvider> lookupResult;
    private final JTextPane pane;
    /**
     * Set only when a provider yields content; the empty case in resultChanged clears the pane's
     * text but keeps this value.
     */
    private InfoPanelContentProvider.InfoPanelContent current = null;

    public InfoPanel() {
        super(new BorderLayout());

        pane = new JTextPane() {
            // Screen rectangle of the hovered word, written by getToolTipText and read by
            // getToolTipLocation.
            final Rectangle bounds = new Rectangle();
            // The location computed for lastTooltip, reused while the same tooltip text comes
            // back.
            Point lastLocation;
            String lastTooltip;
            
            @Override
            public JToolTip createToolTip() {
                return CustomTooltipSupport.createTooltip(this);
            }

            public @Override String getToolTipText(MouseEvent event) {
                try {

                    if (current == null) {
                        return null;
                    }
                    LogRecord record = current.getRecord();
                    if (record == null) {
                        return null;
                    }

                    AccessibleText accessibleText = getAccessibleContext().getAccessibleText();

                    Document doc = getDocument();
                    // Word boundaries and the tooltip index are computed on the document's plain
                    // text, not on the HTML source.
                    String text = doc.getText(0, doc.getLength());

                    Point point = event.getPoint();
                    point.translate(-getInsets().left / 2, -getInsets().top / 2);

                    int char_index = accessibleText.getIndexAtPoint(point);

                    if (char_index < 0 || char_index >= text.length()) {
                        return null;
                    }

                    // The word spans from after the previous space to before the next one.
                    // Example: in "ab cd" at index 4, lastIndexOf gives 2, so the start is 3;
                    // indexOf gives -1, so the end becomes -2 and is reset to the last index, 4,
                    // giving "cd".
                    int start_idx = Math.max(0, text.lastIndexOf(' ', char_index) + 1);
                    int end_idx = text.indexOf(' ', char_index) - 1;

                    if (end_idx < 0) {
                        end_idx = text.length() - 1;
                    }

                    Rectangle first = accessibleText.getCharacterBounds(start_idx);
                    Rectangle last = accessibleText.getCharacterBounds(end_idx);

                    if (first == null || last == null) {
                        return null;
                    }

                    // The box covering the word's first and last characters must contain the
                    // point; otherwise no tooltip is shown.
                    Rectangle rect = first.union(last);
                    if (!rect.contains(point)) {
                        return null;
                    }

                    bounds.setBounds(rect);

                    // Converted to screen coordinates so it can be placed against the main frame's
                    // screen bounds.
                    UIUtils.convertRectToScreen(bounds, this);

                    return current.getHtmlTooltip(text, char_index);
                } catch (BadLocationException ex) {
                    // The text read uses the document's own length, and on failure the error is
                    // logged and no tooltip is shown.
                    Logger.getLogger(InfoPanel.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }
            }

            @Override
            public Point getToolTipLocation(MouseEvent e) {
                // Calling getToolTipText again refreshes bounds for this mouse position before
                // placement.
                String tipText = getToolTipText(e);
                if (tipText == null) {
                    return null;
                }
                // Placement is recomputed only when the tooltip text changes; the same text reuses
                // the earlier location.
                if (!tipText.equals(lastTooltip)) {
                    lastTooltip = tipText;

                    JToolTip tip = createToolTip();
                    tip.setTipText(tipText);
                    
                    // Laying out the tooltip in a throwaway panel sizes it for its actual HTML
                    // text, so its preferred size is known before it is shown; it is removed again
                    // afterwards.
                    JPanel tmp = new JPanel(new BorderLayout());
                    tmp.add(tip, BorderLayout.CENTER);
                    tmp.doLayout();
                    tmp.removeAll();

                    // The tooltip is kept inside the main frame, excluding its borders.
                    Rectangle limitingBounds = UIUtils.shrinkRect(MainFrame.get().getBounds(), MainFrame.get().getInsets());
                    Point screenLocation = UIUtils.placeTooltip(limitingBounds, bounds, tip.getPreferredSize());
                    // Swing expects the tooltip location in this component's coordinates, not in
                    // screen coordinates.
                    SwingUtilities.convertPointFromScreen(screenLocation, this);
                    lastLocation = screenLocation;
                }
                return lastLocation;
            }
        };

        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.setFont(new Font("Courier New", Font.PLAIN, 13));
        // A non-null tooltip text registers the pane with the tooltip manager, so the overridden
        // getToolTipText(MouseEvent) is consulted.
        pane.setToolTipText("");
        
        UIUtils.fixCopyPasteActionHotKeys(pane);
        
        JScrollPane scrollPane = new JScrollPane(pane);
        ScrollBarUIEx.setup(scrollPane,false);
        add(scrollPane, BorderLayout.CENTER);

        lookupResult = Context.lookupResult(InfoPanelContentProvider.class);

        LookupListenerImpl listener = new LookupListenerImpl();
        lookupResult.addLookupListener(listener);
        listener.resultChanged(null);
    }

    private class LookupListenerImpl implements LookupListener {

        @Override
        public void resultChanged(LookupEvent le) {
            // Providers are tried in lookup order, and the first one with non-null content wins.
            Collection<? extends InfoPanelContentProvider> providers = lookupResult.allInstances();
            for (InfoPanelContentProvider provider : providers) {

                InfoPanelContentProvider.InfoPanelContent content = provider.getInfoPanelContent();
                if (content != null) {
                    current = content;
                    pane.setText("<html>" + content.getAsHtml() + "</html>");
                    return;
                }
            }
            pane.setText("");
        }
    }
}
