/*
 * Static helpers for the Swing GUI: startup setup (look and feel, macOS dock icon, font adjuster,
 * tooltips), loading images from the /images classpath folder, clipboard hotkeys, geometry for
 * placing tooltips, statistics over the visible part of a time series, and a message dialog with a
 * clickable link. setupFontAdjuster installs a FontSizeAdjuster, which calls isAutoScale when a
 * component is added. A component therefore has to pass through autoScale before it joins a
 * container, or it gets no size or icon scaling.
 */
package com.lanmeno.log.gui.utils;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.model.DataSeriesStatistics;
import com.lanmeno.log.gui.model.TimeRange;
import com.lanmeno.log.gui.ui.MainFrame;
import com.lanmeno.log.utils.CommonUtils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.DefaultEditorKit;

import org.jfree.data.statistics.BoxAndWhiskerCalculator;
import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * Generic UI utilities.
 */
public final class UIUtils {

    /**
     * In headless mode the toolkit is not queried and the mask is 0, so the hotkeys registered
     * below then carry no modifier key.
     */
    public static final int  MENU_SHORTCUT_KEY_MASK = Boolean.getBoolean("java.awt.headless") ? 0 : Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(); // NOI18N

    /**
     * Client property key written by autoScale and read by isAutoScale.
     */
    public static final String AUTO_SCALE_PROPERTY = "autoscale"; // NOI18N

    /**
     * Gap in pixels between the item and each candidate tooltip position in placeTooltip.
     */
    private static final int toolTipOffset = 5;

    private UIUtils() { }

    public static NumberFormat getNumberFormat() {
        // Uses ROOT locale digits with a '.' decimal separator and a hair space (U+200A) as the
        // grouping separator, so 1234.5 renders as 1, hair space, 234.5.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ROOT);
        assert nf != null : "Unexpected to have null here";
        if (nf instanceof DecimalFormat) {
            DecimalFormatSymbols custom = new DecimalFormatSymbols();
            custom.setDecimalSeparator('.');
            custom.setGroupingSeparator('\u200A');
            ((DecimalFormat)nf).setDecimalFormatSymbols(custom);
        }
        return (NumberFormat) nf.clone();
    }

    public static void setupLookAndFeel() {
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            // Switches to Nimbus only if it is installed; otherwise the current look and feel
            // stays. The loop stops at the first match even if switching fails.
            if ("Nimbus".equals(info.getName())) { // NOI18N
                try {
                    UIManager.setLookAndFeel(info.getClassName());
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
                    Logger.getLogger(UIUtils.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            }
        }
    }

    /**
     * Be aware that this function uses reflection to access API from the com.apple package.
     *
     * @param icon dock icon image
     */
    public static void setupApplicationDockIcon(Image icon) {
        try {
            // The Apple class is looked up at run time, so this compiles everywhere; any failure,
            // including the class being absent, is swallowed.
            MethodHandles.Lookup lookup = MethodHandles.lookup();

            Class<?> klass = Class.forName("com.apple.eawt.Application");
            MethodType methodType = MethodType.methodType(klass);
            MethodHandle mh = lookup.findStatic(klass, "getApplication", methodType);
            Object app = (Object)mh.invoke();

            methodType = MethodType.methodType(void.class, Image.class);
            mh = lookup.findVirtual(klass, "setDockIconImage", methodType);
            mh.invoke(app, icon);
        } catch (Throwable ex) {
            // We may not do anything important here
        }
    }

    public static void setupFontAdjuster(Integer fontSize) {
        // A null size falls back to 12.
        int size = fontSize == null ? 12 : fontSize;
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dim = toolkit.getScreenSize();
        // If the hidpi system property is set, it decides, and only a value of "true" in any case
        // enables scaling; otherwise scaling is on only on Linux.
        boolean do_scale = System.getProperty("hidpi") != null ? Boolean.getBoolean("hidpi") : CommonUtils.isLinux();
        // Uses the larger ratio against 1920×1080, e.g. 3840×2160 gives 2.0 and 2560×1080 gives
        // about 1.333; smaller screens give a factor below 1, e.g. 1366×768 gives about 0.711.
        float scale = do_scale ? Math.max(dim.width / 1920.0f, dim.height / 1080.0f) : 1;
        // Listens to container events across the whole application, so every component added
        // afterwards is adjusted.
        Toolkit.getDefaultToolkit().addAWTEventListener(new FontSizeAdjuster(size, scale), AWTEvent.CONTAINER_EVENT_MASK);
    }

    public static void setupTooltips() {
        ToolTipManager ttm = ToolTipManager.sharedInstance();
        // 40 seconds converted to 40000 ms; zero delays make tooltips appear and reappear at once.
        ttm.setDismissDelay((int) TimeUnit.MILLISECONDS.convert(40, TimeUnit.SECONDS));
        ttm.setReshowDelay(0);
        ttm.setInitialDelay(0);

        // Uses the configured tooltip color if set, else the fallback given here.
        Color color = Config.getColorProperty("ToolTip.background", Color.decode("#f2f2bd"));
        UIManager.put("ToolTip.background", color);
    }

    public static Image loadImage(String res) {
        return loadIcon(res).getImage();
    }

    public static ImageIcon loadIcon(String res) {
        // res is appended directly, so it must start with "/", e.g. "/run.png" resolves to
        // "/images/run.png". A missing image logs a warning and uses unknown.png; if that is
        // missing too, requireNonNull throws.
        URL url = UIUtils.class.getResource("/images" + res); // NOI18N
        if (url == null) {
            url = UIUtils.class.getResource("/images/unknown.png"); // NOI18N
            Logger.getLogger(UIUtils.class.getName()).log(Level.WARNING, "Cannot load icon {0}", res);
        }
        return new ImageIcon(Objects.requireNonNull(url));
    }

    public static List<Image> loadImages(String... resources) {
        return Arrays.stream(resources).map(UIUtils::loadImage).collect(Collectors.toList());
    }

    public static ImageIcon scaledImage(String resource, int w, int h) {
        ImageIcon img = UIUtils.loadIcon(resource);
        // A zero width or height is derived from the other so the aspect ratio is kept, e.g. a
        // 32×16 image with h=8 gives w=16; integer division truncates. If both or neither are
        // zero, they are used as given.
        if (w == 0 && h != 0) {
            w = img.getIconWidth() * h / img.getIconHeight();
        } else if (h == 0 && w != 0) {
            h = img.getIconHeight() * w / img.getIconWidth();
        }
        return new ImageIcon(img.getImage().getScaledInstance(w, h, Image.SCALE_AREA_AVERAGING));
    }

    /**
     * Reassign proper cut, copy and paste actions to the standard hotkeys (menu shortcut key with X, C, V)
     */
    public static <T extends JComponent> T fixCopyPasteActionHotKeys(T component) {
        // Null is passed through so callers can chain this on a possibly null component.
        if (component == null) {
            return null;
        }
        ActionListener cut, copy, paste;
        // Tables use the TransferHandler actions; other components get the text editor kit
        // actions, which act on the focused text component.
        if (component instanceof JTable) {
            cut = TransferHandler.getCutAction();
            copy = TransferHandler.getCopyAction();
            paste = TransferHandler.getPasteAction();
        } else {
            cut = new DefaultEditorKit.CutAction();
            copy = new DefaultEditorKit.CopyAction();
            paste = new DefaultEditorKit.PasteAction();
        }
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the hotkeys work while any descendant has
        // focus, not only the component itself.
        component.registerKeyboardAction(cut, KeyStroke.getKeyStroke(KeyEvent.VK_X, MENU_SHORTCUT_KEY_MASK, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        component.registerKeyboardAction(copy, KeyStroke.getKeyStroke(KeyEvent.VK_C, MENU_SHORTCUT_KEY_MASK, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        component.registerKeyboardAction(paste, KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU_SHORTCUT_KEY_MASK, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        return component;
    }

    public static void copyTextToClipboard(String text) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(new StringSelection(text), null);
    }

    public static String toHTMLColor(Color color) {
        // Alpha is dropped; e.g. Color(255, 128, 0) gives "#ff8000".
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()); // NOI18N
    }

    public static double getDistance(Point p, Rectangle r) {
        // Returns the Euclidean distance from p to the nearest point of r, with edges counted as
        // inside; e.g. p at (0,0) and r at (3,4) of size 10×10 gives 5, the distance to the
        // corner.
        if (p.x < r.x) {
            //left
            if (p.y < r.y) {
                //top
                return p.distance(r.getLocation());
            } else if (p.y > r.y + r.height) {
                //bottom
                return p.distance(r.x, r.y + r.height);
            } else {
                //center
                return (r.x - p.x);
            }
        } else if (p.x > r.x + r.width) {
            //right
            if (p.y < r.y) {
                //top
                return p.distance(r.x + r.width, r.y);
            } else if (p.y > r.y + r.height) {
                //bottom
                return p.distance(r.x + r.width, r.y + r.height);
            } else {
                //center
                return p.x - r.x - r.width;
            }
        } else {
            //center
            if (p.y < r.y) {
                return r.y - p.y;
            } else if (p.y > r.y + r.height) {
                return p.y - r.y - r.height;
            } else {
                // The point lies within or on the rectangle.
                return 0;
            }
        }
    }

    public static Rectangle shrinkRect(Rectangle bounds, Insets insets) {
        // Insets are removed from each side, e.g. bounds (0,0,100,50) with insets of 5 on all
        // sides gives (5,5,90,40).
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top, bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
    }

    /**
     * Tries to place tooltip in the best way. Either above or below, right or left.
     *
     * @param bounds  range to display
     * @param item    the item which to place tooltip over
     * @param tipSize tooltip size
     * @return tooltip location
     */
    public static Point placeTooltip(Rectangle bounds, Rectangle item, Dimension tipSize) {
        // Each candidate is pulled back inside the right and bottom edges and accepted if it does
        // not overlap the item; the last candidate is returned even if it overlaps.
        Rectangle tip = new Rectangle(tipSize.width, tipSize.height); // We might as well start at 0, 0 since then calculations will be global anyways

        // First try top left
        tip.setLocation(item.x + toolTipOffset, item.y - tipSize.height - toolTipOffset);
        adjustToBounds(bounds, tip);
        if (!tip.intersects(item)) {
            return tip.getLocation();
        }

        // and try bottom right
        tip.setLocation(item.x + item.width + toolTipOffset, bounds.y + bounds.height - tipSize.height);
        adjustToBounds(bounds, tip);
        if (!tip.intersects(item)) {
            return tip.getLocation();
        }

        // then bottom-left
        tip.setLocation(item.x - tipSize.width - toolTipOffset, bounds.y + bounds.height - tipSize.height);
        adjustToBounds(bounds, tip);
        if (!tip.intersects(item)) {
            return tip.getLocation();
        }

        // Finally try the default guy which even may be outside our range
        tip.setLocation(item.x + toolTipOffset, item.y + item.height + toolTipOffset);
        adjustToBounds(bounds, tip);
        return tip.getLocation();
    }

    private static void adjustToBounds(Rectangle bounds, Rectangle tip) {
        // Shifts left or up only by the overflow past the right or bottom edge, e.g. bounds x=0
        // width 100 and tip x=90 width 30 overflow by 20, giving x=70. A tip past the left or top
        // edge is never moved.
        int x = tip.x - Math.max(0, (tip.x + tip.width - (bounds.x + bounds.width)));
        int y = tip.y - Math.max(0, (tip.y + tip.height - (bounds.y + bounds.height)));
        tip.setLocation(x, y);
    }

    public static void convertRectToScreen(Rectangle rect, Component c) {
        Point loc = rect.getLocation();
        // Changes rect in place; only its location is converted, and the size stays the same.
        SwingUtilities.convertPointToScreen(loc, c);
        rect.setLocation(loc);
    }

    public static JMenuItem createGCLAPropertyActivationMenuItem(String label, String propertyName) {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(label);
        // Starts from the stored setting, and each click writes the new selection back to Config.
        item.setSelected(Config.isActive(propertyName));
        item.addActionListener(e -> Config.setActive(propertyName, item.isSelected()));
        return item;
    }

    public static DataSeriesStatistics calculateStatistics(TimeSeries ds, TimeRange visibleTimeRange) {
        // Returns null for an empty series and also when no item falls in the visible range.
        if (ds.isEmpty()) {
            return null;
        }
        // These start at the extremes so the first value in range replaces both.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        List<Double> values = new ArrayList<>(ds.getItemCount());
        for (Object item : ds.getItems()) {
            TimeSeriesDataItem dataItem = (TimeSeriesDataItem) item;
            RegularTimePeriod period = dataItem.getPeriod();
            long from = visibleTimeRange.getStart().getInUnits(TimeUnit.NANOSECONDS);
            long to = visibleTimeRange.getEnd().getInUnits(TimeUnit.NANOSECONDS);
            // Items before the range are skipped, and the loop stops at the first item past it,
            // which relies on the series being in time order.
            if (period.getMiddleMillisecond() < from) {
                continue;
            }
            if (period.getMiddleMillisecond() > to) {
                break;
            }
            double v = dataItem.getValue().doubleValue();
            values.add(v);
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (values.isEmpty()) {
            return null;
        }
        // Mean, median, quartiles, regular range and outliers come from JFreeChart; min and max
        // passed on are the raw extremes tracked above.
        BoxAndWhiskerItem s = BoxAndWhiskerCalculator.calculateBoxAndWhiskerStatistics(values);
        return new DataSeriesStatistics(
                values.size(),
                s.getMean().doubleValue(),
                max,
                min,
                s.getMedian().doubleValue(),
                s.getQ1().doubleValue(),
                s.getQ3().doubleValue(),
                s.getMinRegularValue().doubleValue(),
                s.getMaxRegularValue().doubleValue(),
                s.getMinOutlier().doubleValue(),
                s.getMaxOutlier().doubleValue(),
                s.getOutliers().size());
    }

    public static void showMessageWithURL(String title, String message, String link, final String url, int type, Icon icon) {
        JPanel panel = new JPanel(new GridBagLayout());
        Color bg = panel.getBackground();

        // Registered on the panel so the hotkeys act on the read-only message text while it has
        // focus.
        fixCopyPasteActionHotKeys(panel);

        JTextArea msg = new JTextArea(message);
        msg.setEditable(false);
        msg.setBorder(null);
        msg.setCaretPosition(0);
        msg.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue() + 1));

        JLabel downloadURL = new JLabel(link);
        downloadURL.setForeground(Color.blue);
        downloadURL.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        Font font = downloadURL.getFont();
        // Copies the label's font attributes and adds an underline, so it looks like a hyperlink.
        Map<TextAttribute, Object> attributes = new HashMap<>(font.getAttributes());
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        downloadURL.setFont(font.deriveFont(attributes));
        downloadURL.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // If desktop browsing is unsupported, the user is offered a copy of the URL
                    // instead; a malformed URL or an I/O error is only logged.
                    Desktop.getDesktop().browse(new URL(url).toURI());
                } catch (UnsupportedOperationException ex) {
                    int answer = JOptionPane.showConfirmDialog(MainFrame.get(), ex.getMessage() + "\nCopy URL to the system clipboard?", "Unable to open external Browser", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                    if (answer == JOptionPane.YES_OPTION) {
                        copyTextToClipboard(url);
                    }
                } catch (IOException | URISyntaxException ex) {
                    Logger.getLogger(UIUtils.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        panel.add(msg, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        panel.add(downloadURL, gridBagConstraints);

        // An empty options array gives a pane with no buttons.
        JOptionPane pane = new JOptionPane(panel, type, JOptionPane.YES_NO_OPTION, icon, new String [] {}, null);
        JDialog dialog = pane.createDialog(MainFrame.get(), title);
        // The dialog from createDialog is modal, so this blocks until it is closed, and then
        // dispose frees it.
        dialog.setVisible(true);
        dialog.dispose();
    }

    public static <T extends JComponent> T autoScale(T component) {
        // Has to be set before the component is added to a container, since FontSizeAdjuster
        // checks it only on that event.
        component.putClientProperty(AUTO_SCALE_PROPERTY, Boolean.TRUE);
        return component;
    }

    public static boolean isAutoScale(JComponent component) {
        // Only Boolean.TRUE counts; a missing or any other value gives false.
        return Boolean.TRUE.equals(component.getClientProperty(AUTO_SCALE_PROPERTY));
    }
}
