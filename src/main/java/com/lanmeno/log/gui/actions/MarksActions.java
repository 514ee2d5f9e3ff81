/*
 * Provides the add, edit and delete actions for marks, and the dialog form used to label them.
 * Each action works out its own enabled state from a global switch and the shared selection. It
 * pushes that state into its enabled property on every selection change, so menu items, key
 * bindings and the toolbar button follow the selection. Create and edit show an EditMarkPanel in a
 * confirm dialog. While that dialog is open, category colors are read and overridden through the
 * preferredColors cache, which is cleared when a dialog opens and handed to Markline only after
 * OK. The renderer and editor classes draw a color swatch beside each category name.
 */
package com.lanmeno.log.gui.actions;

import com.lanmeno.log.gui.marks.Mark;
import com.lanmeno.log.gui.marks.MarksModel;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.ui.MainFrame;
import com.lanmeno.log.gui.ui.Markline;
import com.lanmeno.log.gui.ui.ToolbarButton;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.model.api.RelativeTimestamp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public final class MarksActions {

    /**
     * Every action takes both its enabled state and its target element from this one selection.
     * Marks can themselves be selected, which is how edit and delete find the mark they act on.
     */
    private static final UIElementSelectionModel selectionModel = UIElementSelectionModel.getInstance();
    /**
     * Category colors for the dialog that is currently open. getCategoryColor fills it lazily from
     * Markline's line colors and the color button overrides entries. It is cleared when create or
     * edit opens a dialog and passed to Markline only when the user presses OK.
     */
    private static final ConcurrentHashMap<String, Color> preferredColors = new ConcurrentHashMap<>();
    /**
     * Global switch that every isEnabled below checks first. While it is false all three actions
     * are disabled, whatever is selected.
     */
    private static boolean enabled = true;

    private MarksActions() {
    }

    /**
     * Can return null when no MarksModel is registered. Each isEnabled checks for that case, so
     * the actions stay disabled instead of failing.
     */
    private static MarksModel getModel() {
        return Context.lookup(MarksModel.class);
    }

    private final static MarkAction DELETE = new MarkAction("Delete Mark", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "mark-delete") {

        @Override
        public void actionPerformed(ActionEvent e) {
            final MarksModel model = getModel();
            // Swing key bindings and menu items fire an action only while its isEnabled is true,
            // so here the selection is a user Mark.
            final Mark mark = (Mark) selectionModel.getSelectedElement();
            model.removeMark(mark);
            // The removed mark must not stay selected, so the selection is cleared afterwards.
            selectionModel.clearSelection();
        }

        @Override
        public boolean isEnabled() {
            if (MarksActions.enabled && MarksActions.getModel() != null) {
                UIElement selectedElement = selectionModel.getSelectedElement();
                if (!(selectedElement instanceof Mark)) {
                    return false;
                }
                Mark mark = (Mark) selectedElement;
                // Only user-created marks can be deleted. Other marks can still be selected, but
                // the action is disabled for them.
                return mark.isUserMark();
            }
            return false;
        }

    };

    /**
     * Category offered by the next create dialog. It is null at start, and EditMarkPanel replaces
     * null with "user".
     */
    private static String lastCategory = null;
    private final static MarkAction CREATE = new MarkAction("Add Mark", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.SHIFT_DOWN_MASK), "mark-create") {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Each dialog starts with an empty color cache, so overrides chosen in an earlier
            // cancelled dialog are dropped.
            preferredColors.clear();
            // A null label enables the category combo box, so a new mark can choose its category.
            EditMarkPanel panel = new EditMarkPanel(null, lastCategory);
            // The anchor element is read before the modal dialog opens. The new mark takes that
            // element's timestamp, log line and log model.
            UIElement selection = selectionModel.getSelectedElement();
            final int response = JOptionPane.showConfirmDialog(MainFrame.get(), panel, "Create New Mark",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, icon);
            // Cancelling or closing the dialog leaves marks, colors and lastCategory unchanged.
            if (response != JOptionPane.OK_OPTION) {
                return;
            }

            // Color changes are applied on OK even when the label turns out empty and no mark is
            // created.
            Markline.AttributesProvider.updatePreferredColors(preferredColors);

            final String label = panel.getLabel();
            // getLabel trims its text, so a label made only of spaces also creates nothing.
            if (!label.isEmpty()) {
                lastCategory = panel.getCategory();
                final RelativeTimestamp timestamp = selection.getRawTimestamp();
                int logLineNumber = selection.getLogLineNumber();
                // The true flag makes this a user mark, which is what lets EDIT and DELETE act on
                // it.
                final Mark mark = Mark.create(timestamp, logLineNumber, lastCategory, label, true, selection.getLogModel());
                getModel().addMark(mark);
                // Selecting the new mark switches the toolbar button to delete, and enables EDIT
                // in place of CREATE.
                selectionModel.setSelectedElement(mark);
            }
        }

        @Override
        public boolean isEnabled() {
            if (MarksActions.enabled && MarksActions.getModel() != null) {
                UIElement selection = selectionModel.getSelectedElement();
                // Any selected element other than a mark can anchor a new mark. With nothing
                // selected, the action is disabled.
                return selection != null && !(selection instanceof Mark);
            }
            return false;
        }
    };

    /**
     * Must be initialized after DELETE and CREATE. initToolbarPresenter runs its listener at once,
     * and that listener reads those two fields.
     */
    private final static AbstractButton toolbarPresenter = initToolbarPresenter();

    /**
     * Uses the same keystroke as CREATE. registerActions binds that key to one action that runs
     * whichever of the two is enabled.
     */
    private final static MarkAction EDIT = new MarkAction("Edit Mark", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.SHIFT_DOWN_MASK), "mark-edit") {

        @Override
        public void actionPerformed(ActionEvent e) {
            final Mark mark = (Mark) selectionModel.getSelectedElement();
            preferredColors.clear();

            // A non-null label disables the category combo box. An existing mark's category is
            // therefore shown but cannot be changed here.
            EditMarkPanel panel = new EditMarkPanel(mark.getLabel(), mark.getCategory());
            final int response = JOptionPane.showConfirmDialog(MainFrame.get(), panel, "Modify Mark",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, icon);
            // The label is read before the response is checked, but it is used only on OK.
            String label = panel.getLabel();
            if (response != JOptionPane.OK_OPTION) {
                return;
            }

            // Only the label is written back to the mark. The category read here just becomes the
            // default for the next create dialog.
            lastCategory = panel.getCategory();
            Markline.AttributesProvider.updatePreferredColors(preferredColors);

            // An empty label keeps the mark's old label instead of clearing it.
            if (!label.isEmpty()) {
                mark.setLabel(label, true);
            }

            selectionModel.setSelectedElement(mark);
        }

        @Override
        public boolean isEnabled() {
            if (MarksActions.enabled && MarksActions.getModel() != null) {
                UIElement selection = selectionModel.getSelectedElement();
                // Same rule as DELETE: only user marks can be edited.
                return (selection instanceof Mark) && ((Mark) selection).isUserMark();
            }
            return false;
        }
    };

    public static void createMarkFromSelection() {
        // actionPerformed expects a non-mark selection, so the call is skipped while the action is
        // disabled. CREATE never reads the null event.
        if (CREATE.isEnabled()) {
            CREATE.actionPerformed(null);
        }
    }

    /**
     * Each item is bound to its action for its enabled state. Text and accelerator are then set
     * explicitly, because MarkAction keeps them in its own fields rather than as action
     * properties.
     */
    public static JMenu getMenuPresenter() {
        final JMenu menu = new JMenu("Marks");

        final JMenuItem create = new JMenuItem();
        create.setAction(CREATE);
        create.setText(CREATE.descr);
        create.setAccelerator(CREATE.keyStroke);
        menu.add(create);

        final JMenuItem edit = new JMenuItem();
        edit.setAction(EDIT);
        edit.setText(EDIT.descr);
        edit.setAccelerator(EDIT.keyStroke);
        menu.add(edit);

        final JMenuItem delete = new JMenuItem();
        delete.setAction(DELETE);
        delete.setText(DELETE.descr);
        delete.setAccelerator(DELETE.keyStroke);
        menu.add(delete);

        return menu;
    }

    /**
     * Refreshes only the toolbar button directly. The actions' enabled properties, and so the menu
     * items, are refreshed at the next selection change by the listener added in MarkAction.
     */
    public static void enable(boolean enabled) {
        MarksActions.enabled = enabled;
        // With nothing selected the button has no action, so it stays disabled.
        Action action = toolbarPresenter.getAction();
        toolbarPresenter.setEnabled(action != null && action.isEnabled());
    }

    /**
     * CREATE and EDIT share one keystroke. With InputMap, a later put for the same key replaces
     * the earlier binding, so the key is bound to an action that runs whichever one is enabled.
     */
    public static void registerActions(ActionMap actionMap, InputMap inputMap) {
        actionMap.put(CREATE.name, CREATE);
        actionMap.put(DELETE.name, DELETE);
        actionMap.put(EDIT.name, EDIT);
        actionMap.put("mark-create-or-edit", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // EDIT needs a user mark selected and CREATE needs a non-mark selection, so at
                // most one branch applies. EDIT is checked first.
                if (EDIT.isEnabled()) {
                    EDIT.actionPerformed(e);
                } else if (CREATE.isEnabled()) {
                    CREATE.actionPerformed(e);
                }
            }

            @Override
            public boolean isEnabled() {
                // Swing fires the binding only while this returns true, so the key does nothing
                // when neither action applies.
                return CREATE.isEnabled() || EDIT.isEnabled();
            }
        });

        inputMap.put(getKeystroke(CREATE), "mark-create-or-edit");
        inputMap.put(getKeystroke(DELETE), DELETE.name);
        inputMap.put(getKeystroke(EDIT), "mark-create-or-edit");
    }

    /**
     * Builds the single toolbar button. Its action follows the selection: DELETE for a selected
     * mark, CREATE for any other element, and none when the selection is empty.
     */
    private static AbstractButton initToolbarPresenter() {
        ToolbarButton button = new ToolbarButton(null, "Manage Marklines", "markline");
        // The button's own icon and tooltip are saved before any action is set. setAction replaces
        // them from the action's properties, which MarkAction leaves empty, and they are restored
        // here when the selection is cleared.
        Icon icon = button.getIcon();
        String tooltip = button.getToolTipText();
        ChangeListener listener = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                UIElement selection = selectionModel.getSelectedElement();
                if (selection instanceof Mark) {
                    setAction(button, DELETE);
                } else if (selection != null) {
                    setAction(button, CREATE);
                } else {
                    button.setAction(null);
                    button.setIcon(icon);
                    button.setToolTipText(tooltip);
                    button.setEnabled(false);
                }
            }

            private void setAction(AbstractButton button, MarkAction markAction) {
                button.setAction(markAction);
                // Set after setAction for the same reason. EDIT has no icon, but this listener
                // never installs EDIT.
                button.setIcon(markAction.icon);
                String modifiers = KeyEvent.getModifiersExText(markAction.keyStroke.getModifiers());
                // For CREATE this gives a tooltip such as "Add Mark (Shift+M)". DELETE has no
                // modifiers, which gives "Delete Mark (Delete)". The key names come from the
                // platform's key text.
                String keyText = (modifiers.isEmpty() ? "" : modifiers + "+") + KeyEvent.getKeyText(markAction.keyStroke.getKeyCode());
                button.setToolTipText(markAction.descr + " (" + keyText + ")");
            }
        };
        selectionModel.addChangeListener(listener);
        // No change event arrives until the selection next changes, so the listener runs once here
        // to set the starting state. The null event is never read.
        listener.stateChanged(null);
        return button;
    }

    public static AbstractButton getToolbarPresenter() {
        return toolbarPresenter;
    }

    /**
     * Only a MarkAction carries a keystroke. Any other action is rejected with
     * IllegalArgumentException.
     */
    private static KeyStroke getKeystroke(AbstractAction a) throws IllegalArgumentException {
        if (a instanceof MarkAction) {
            MarkAction markAction = (MarkAction) a;
            return markAction.keyStroke;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Lazy per-category cache. The first lookup of a category copies Markline's line color into
     * preferredColors, so later lookups and any override in the same dialog share one value.
     * Typing "err" in the editor, for example, caches entries for "e", "er" and "err".
     */
    private static Color getCategoryColor(String category) {
        Color color = preferredColors.get(category);
        if (color == null) {
            color = Markline.AttributesProvider.getLineColor(category);
            preferredColors.put(category, color);
        }
        return color;
    }

    /**
     * Overrides only the dialog's cache. Markline receives the new color once the dialog is
     * confirmed.
     */
    private static void setCategoryColor(String category, Color color) {
        preferredColors.put(category, color);
    }

    /**
     * Base class for the three mark actions. name is the ActionMap key and the icon file stem, and
     * descr is the menu and tooltip text.
     */
    private abstract static class MarkAction extends AbstractAction {

        private final String name;
        private final String descr;
        protected final Icon icon;
        private final KeyStroke keyStroke;

        public MarkAction(String descr, KeyStroke keyStroke, String name) {
            this.name = name;
            this.keyStroke = keyStroke;
            this.descr = descr;
            // Pushes the overridden isEnabled into the enabled property now and on every selection
            // change, so bound menu items and buttons update.
            selectionModel.addChangeListener(e -> setEnabled(isEnabled()));
            setEnabled(isEnabled());
            // The icon path is built from the action name. EDIT gets no icon.
            this.icon = "mark-edit".equals(name) ? null : UIUtils.loadIcon("/mark/" + name + ".png");
        }

    }

    /**
     * Form shown inside the create and edit confirm dialogs. It holds a label field, an editable
     * category combo box, and a button that shows and chooses the category color.
     */
    private final static class EditMarkPanel extends JPanel {

        private final JTextField fldLabel = UIUtils.fixCopyPasteActionHotKeys(new JTextField());
        private final JComboBox<String> cbCategory = new JComboBox<>();
        private final JButton btnColor = new JButton();

        public EditMarkPanel(String label, String selectedCategory) {

            final JLabel lblLabel = new JLabel();
            final JLabel lblCategory = new JLabel();

            //====== begin UI init ========
            lblLabel.setLabelFor(fldLabel);
            lblLabel.setText("Label");
            lblLabel.setDisplayedMnemonic('L');

            lblCategory.setLabelFor(cbCategory);
            lblCategory.setText("Category");
            lblCategory.setDisplayedMnemonic('C');

            fldLabel.setText(label);
            // Only create passes a null label, so a category can be chosen only for a new mark.
            cbCategory.setEnabled(label == null);
            DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();

            boolean selectedCategoryExists = false;
            // Every known category is listed. A requested category missing from the list,
            // including the null passed on the first create, is replaced by "user".
            for (String category : getModel().getCategoriesModel().getAllCategories()) {
                model.addElement(category);
                selectedCategoryExists |= category.equals(selectedCategory);
            }
            if (!selectedCategoryExists) {
                selectedCategory = "user";
            }

            // Selected in the model before the model is installed, so the combo box opens on that
            // category.
            model.setSelectedItem(selectedCategory);
            cbCategory.setModel(model);
            cbCategory.setEditable(true);
            cbCategory.setRenderer(new CategoryRenderer());

            // The custom editor paints a swatch for the typed text. This listener keeps btnColor's
            // background in step with each edit, so a typed category that is not in the list also
            // gets a color.
            final CategoryEditor editor = new CategoryEditor();
            editor.addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateColor();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateColor();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    updateColor();
                }

                private void updateColor() {
                    String category = editor.getText();
                    btnColor.setBackground(getCategoryColor(category));
                }
            });

            // invokeLater shows the modal chooser after the click handling has returned. A
            // cancelled chooser returns null and changes nothing.
            btnColor.addActionListener(
                    e -> {
                        SwingUtilities.invokeLater(() -> {
                            Color c = JColorChooser.showDialog(MainFrame.get(), "Select Custom Color",
                                    getCategoryColor(editor.getText()));
                            if (c != null) {
                                // The color is keyed by the editor's trimmed text, the same key
                                // that the editor border and the document listener use.
                                setCategoryColor(editor.getText(), c);
                                btnColor.setBackground(c);
                                // Repainting lets the list swatches and the editor swatch pick up
                                // the newly cached color.
                                cbCategory.invalidate();
                                cbCategory.repaint();
                            }
                        });
                    }
            );

            // Installed after the listeners above have been attached to this editor instance.
            cbCategory.setEditor(editor);
            //====== end init ========

            GroupLayout layout = new GroupLayout(this);
            setLayout(layout);

            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(lblCategory, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(lblLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(fldLabel)
                                    .addComponent(cbCategory, 0, 255, Short.MAX_VALUE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(btnColor, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                            .addContainerGap())
            );

            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                    .addComponent(fldLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(lblLabel))
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                    .addComponent(cbCategory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(lblCategory)))
                                    .addComponent(btnColor, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                            .addContainerGap())
            );

            // JOptionPane places the panel inside a JDialog. When that happens, two listeners move
            // focus to the label field, one on the dialog's first focus gain and one when it
            // opens. Each removes itself after firing once.
            addAncestorListener(new AncestorListener() {

                @Override
                public void ancestorAdded(AncestorEvent event) {
                    if (event.getAncestor() instanceof JDialog) {
                        Window dialog = (Window) event.getAncestor();
                        dialog.addWindowFocusListener(new WindowFocusListener() {

                            @Override
                            public void windowGainedFocus(WindowEvent e) {
                                fldLabel.requestFocusInWindow();
                                dialog.removeWindowFocusListener(this);
                            }

                            @Override
                            public void windowLostFocus(WindowEvent e) {
                            }
                        });

                        dialog.addWindowListener(new WindowAdapter() {
                            @Override
                            public void windowOpened(WindowEvent e) {
                                fldLabel.requestFocusInWindow();
                                dialog.removeWindowListener(this);
                            }

                        });
                    }
                }

                @Override
                public void ancestorRemoved(AncestorEvent event) {
                }

                @Override
                public void ancestorMoved(AncestorEvent event) {
                }

            });
            setFocusTraversalPolicyProvider(true);
            // Tab order is label field, then category editor, then color button. The only other
            // JTextField reached here is the combo box's editor, so it stands in for the category
            // box. Returning null ends traversal at either end of the panel.
            setFocusTraversalPolicy(new FocusTraversalPolicy() {
                @Override
                public Component getComponentAfter(Container container, Component comp) {
                    if (comp == fldLabel) {
                        return cbCategory;
                    } else if (comp instanceof JTextField) {
                        return btnColor;
                    }
                    return null;
                }

                @Override
                public Component getComponentBefore(Container container, Component comp) {
                    if (comp == btnColor) {
                        return cbCategory;
                    } else if (comp == fldLabel) {
                        return null;
                    } else if (comp instanceof JTextField) {
                        return fldLabel;
                    }
                    return null;
                }

                @Override
                public Component getFirstComponent(Container aContainer) {
                    return fldLabel;
                }

                @Override
                public Component getLastComponent(Container aContainer) {
                    return btnColor;
                }

                @Override
                public Component getDefaultComponent(Container aContainer) {
                    return fldLabel;
                }
            });
        }

        /**
         * Trimmed, so callers test for emptiness on the trimmed text.
         */
        public String getLabel() {
            return fldLabel.getText().trim();
        }

        /**
         * The combo box is editable, so this can be typed text that names a category not in the
         * list.
         */
        private String getCategory() {
            return (String) cbCategory.getSelectedItem();
        }
    }

    /**
     * One reused label paints every list row. Each row gets the category name, a swatch from
     * getCategoryColor, and the system text or highlight colors.
     */
    private static final class CategoryRenderer extends JLabel implements
            ListCellRenderer<String> {

        private final ColorIcon icon = new ColorIcon();

        public CategoryRenderer() {
            setIcon(icon);
            JPanel tmp = new JPanel();
            tmp.add(new JLabel("[]"));
            // The left inset is the preferred height of a panel holding a short label, minus 24,
            // and never negative.
            setBorder(new EmptyBorder(0, Math.max(0, tmp.getPreferredSize().height - 24), 0, 0));
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends String> list, String category, int index,
                boolean isSelected, boolean cellHasFocus) {

            setText(category);
            icon.setColor(getCategoryColor(category));

            setBackground(isSelected ? SystemColor.textHighlight : SystemColor.text);
            setForeground(isSelected ? SystemColor.textHighlightText : SystemColor.textText);
            return this;
        }
    }

    /**
     * Text editor for the category box. Its border leaves room on the left and paints the swatch
     * for the current trimmed text.
     */
    private static class CategoryEditor extends BasicComboBoxEditor {

        @Override
        protected JTextField createEditorComponent() {
            JPanel tmp = new JPanel();
            tmp.add(new JLabel("[]"));
            JTextField fld = super.createEditorComponent();
            // The left inset is the preferred height of a panel holding a short label. This leaves
            // room for the swatch painted below.
            fld.setBorder(new EmptyBorder(0, Math.max(0, tmp.getPreferredSize().height), 0, 0) {

                @Override
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    super.paintBorder(c, g, x, y, width, height);
                    // The swatch square is inset by a fifth of the height on each side. A field 20
                    // pixels high gives shift 4 and a 12-pixel square drawn at (4, 4).
                    final int shift = height / 5;
                    final int size = height - shift - shift;
                    g.translate(shift, shift);
                    // getText here resolves to CategoryEditor's trimmed text, since EmptyBorder
                    // has no such method.
                    g.setColor(getCategoryColor(getText()));
                    g.fillRect(0, 0, size, size);
                    g.setColor(Color.black);
                    g.drawRect(0, 0, size, size);
                }
            });
            return fld;
        }

        private void addDocumentListener(DocumentListener listener) {
            // editor is the text field that BasicComboBoxEditor created through
            // createEditorComponent.
            editor.getDocument().addDocumentListener(listener);
        }

        private String getText() {
            return editor.getText().trim();
        }
    }

    /**
     * Square color swatch for the category renderer. The renderer sets its color for each row
     * before painting.
     */
    private final static class ColorIcon implements Icon {

        private final Rectangle bounds = new Rectangle();
        private Color color;

        @Override
        public int getIconHeight() {
            return 12;
        }

        @Override
        public int getIconWidth() {
            return 12;
        }

        /**
         * The reported size is 12 by 12, but the square is sized from the clip height. A clip 18
         * pixels high gives shift 3 and a 12-pixel square. Drawing goes to a copy of the graphics
         * that is disposed at the end, so the translate and color do not carry over to the caller.
         */
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            final Graphics g2 = g.create();
            g.getClipBounds(bounds);
            int shift = bounds.height / 6;
            int size = bounds.height - shift - shift;
            g2.translate(shift, shift);
            g2.setColor(color);
            g2.fillRect(0, 0, size, size);
            g2.setColor(Color.black);
            g2.drawRect(0, 0, size, size);
            g2.dispose();
        }

        public void setColor(Color color) {
            this.color = color;
        }
    }
}
