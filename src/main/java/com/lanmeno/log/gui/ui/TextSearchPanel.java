/*
 * Implements a search bar made of an editable combo box that keeps recent search texts, find
 * previous and find next buttons wired to SearchTextActions, a case-sensitivity toggle, a progress
 * bar and a close button. Enter and Shift+Enter in the combo editor share one listener, which
 * moves the text to the top of the history and then runs the matching button's action. Escape
 * cancels a running search, and a second Escape in a row closes the bar. Registered
 * ChangeListeners are notified through ChangeSupport on typing, on show or hide and on case
 * toggling. Progress callbacks show the bar only if a search is still running 500 ms after it
 * started.
 */
package com.lanmeno.log.gui.ui;

import com.lanmeno.log.gui.actions.SearchTextActions;
import com.lanmeno.log.gui.model.Model;
import com.lanmeno.log.gui.search.SearchProgressListener;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.utils.ChangeSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

public final class TextSearchPanel extends JPanel implements Model, SearchProgressListener {
    private static final String FIND_NEXT = "searchForward";
    private static final String FIND_PREVIOUS = "searchBackward";
    private static final String CANCEL = "cancel";

    private final ChangeSupport cs = new ChangeSupport(this);

    /**
     * Incremented by each stopProgress call. A timer made by startProgress compares it with the
     * value captured at its start, so a timer left over from a finished search cannot show the
     * bar.
     */
    private final AtomicInteger progressBarDisplayCount = new AtomicInteger(0);

    private final JComponent focusOwner;
    private final JToggleButton btnCase;
    private final JButton btnNext;
    private final JButton btnPrev;
    private final JProgressBar progressBar;
    private final JComboBox<String> textBox = UIUtils.fixCopyPasteActionHotKeys(new JComboBox<>());

    /**
     * Defaults to false and is passed through setCaseSensitive in the constructor, so the toggle
     * state and its tooltip start out matching this field.
     */
    private Boolean isCaseSensitive = false;

    /**
     * Replaced on every startProgress call, so stopProgress stops only the most recent timer.
     */
    private Timer progressBarDisplayTimer;

    public TextSearchPanel(JComponent focusOwner) {
        btnPrev = new JButton();
        btnNext = new JButton();
        btnCase = new JToggleButton();
        progressBar = new JProgressBar();

        this.focusOwner = focusOwner;

        // Shared by the key bindings and the key listener. It is true only when the last Escape
        // cancelled a search and no other key release or find has happened since.
        AtomicBoolean searchCancelled = new AtomicBoolean(false);

        ActionListener listener = e -> {
            String command = e.getActionCommand();
            if (CANCEL.equals(command)) {
                // The cancel action runs on every Escape, including the second one that closes the
                // bar.
                SearchTextActions.CANCEL.actionPerformed(e);
                // Example: the first Escape cancels the search, sets the flag and selects the
                // text. The second Escape clears the flag, hides the bar and returns focus to
                // focusOwner. Any non-Escape key release or any find resets the flag, so the two
                // presses must follow each other directly.
                if (searchCancelled.get()) { // 2x cancel
                    searchCancelled.set(false);
                    btnCancelActionPerformed(e);
                } else {
                    searchCancelled.set(true);
                    textBox.getEditor().selectAll();
                    textBox.requestFocusInWindow();
                }
                return;
            }

            searchCancelled.set(false);

            textBox.setPopupVisible(false);

            String text = getSearchText();
            // Removing the text before inserting it at index 0 keeps one history entry per text
            // and puts the latest at the top. Empty text is not recorded, but the find action
            // below still runs.
            if (!text.isEmpty()) {
                textBox.removeItem(text);
                textBox.insertItemAt(text, 0);
                textBox.setSelectedItem(text);
            }

            switch (command) {
                case FIND_NEXT:
                    btnNext.getAction().actionPerformed(e);
                    break;
                case FIND_PREVIOUS:
                    btnPrev.getAction().actionPerformed(e);
                    break;
                default:
                    // Only FIND_NEXT, FIND_PREVIOUS and CANCEL are registered with this listener,
                    // and CANCEL returned earlier.
                    throw new InternalError();
            }
        };

        // Sets the buttons' actions, which the listener later reads through getAction().
        initComponents();

        // Starts with an empty model, so the history exists only for the life of this panel.
        textBox.setModel(new DefaultComboBoxModel<>());

        setCaseSensitive(isCaseSensitive);

        JTextComponent editor = (JTextComponent) textBox.getEditor().getEditorComponent();

        // Bound WHEN_FOCUSED on the editor, so Enter and Shift+Enter act only while typing in the
        // box. Escape, by contrast, is bound on the panel with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
        // so it works from any child, including the buttons.
        editor.registerKeyboardAction(listener, FIND_NEXT,
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);

        editor.registerKeyboardAction(listener, FIND_PREVIOUS,
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK), JComponent.WHEN_FOCUSED);

        registerKeyboardAction(listener, CANCEL,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Copy/paste/cut/select-all shortcuts for 'editor'
        final KeyStroke copyKs = KeyStroke.getKeyStroke(KeyEvent.VK_C, UIUtils.MENU_SHORTCUT_KEY_MASK, false);
        final KeyStroke pastKs = KeyStroke.getKeyStroke(KeyEvent.VK_V, UIUtils.MENU_SHORTCUT_KEY_MASK, false);
        final KeyStroke cutKs = KeyStroke.getKeyStroke(KeyEvent.VK_X, UIUtils.MENU_SHORTCUT_KEY_MASK, false);
        final KeyStroke selKs = KeyStroke.getKeyStroke(KeyEvent.VK_A, UIUtils.MENU_SHORTCUT_KEY_MASK, false);
        // Uses the platform's menu shortcut mask, so these bindings follow that platform's copy
        // and paste keys.
        InputMap im = editor.getInputMap(JComponent.WHEN_FOCUSED);

        im.put(copyKs, "copy-to-clipboard");
        im.put(pastKs, "paste-from-clipboard");
        im.put(cutKs, "cut-to-clipboard");
        im.put(selKs, "select-all");

        // Shift+M is swallowed by the editor
        KeyStroke shiftM = KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.SHIFT_DOWN_MASK, false);
        im.put(shiftM, "ignore");
        editor.getActionMap().put("ignore", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Do nothing!!!
            }
        });

        // Every released key except Escape fires a change, so listeners can follow the text as it
        // is typed. It also clears the double-Escape flag.
        textBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() != KeyEvent.VK_ESCAPE) {
                    searchCancelled.set(false);
                    cs.fireChange();
                }
            }
        });

        // Stays hidden until a timer started in startProgress reveals it.
        progressBar.setVisible(false);
    }

    @Override
    public void startProgress(int max) {
        // The Swing Timer repeats every 500 ms until stopProgress stops it. Each tick shows the
        // bar only while the count captured here is unchanged.
        progressBar.setValue(0);
        progressBar.setMaximum(max);

        final int currentCount = progressBarDisplayCount.get();
        progressBarDisplayTimer =
                new Timer(500, e -> {
                    if (currentCount == progressBarDisplayCount.get()) {
                        progressBar.setVisible(true);
                    }
                });
        progressBarDisplayTimer.start();
    }


    @Override
    public void setProgress(int value) {
        // Posted to the event thread with invokeLater, unlike startProgress and stopProgress,
        // which change the components directly.
        SwingUtilities.invokeLater(() -> progressBar.setValue(value));
    }

    @Override
    public void stopProgress() {
        // The count is raised first, so a tick that is already queued sees a changed count and
        // does not show the bar again after it is hidden.
        progressBarDisplayCount.incrementAndGet();
        progressBarDisplayTimer.stop();
        progressBar.setVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        // Showing the bar moves focus to the text box. Both showing and hiding fire a change.
        super.setVisible(visible);
        if (visible) {
            textBox.requestFocusInWindow();
        }
        cs.fireChange();
    }

    public String getSearchText() {
        // Reads the editor text rather than the selected item, so text that is typed but not yet
        // in the history is what gets searched.
        return ((JTextComponent) textBox.getEditor().getEditorComponent()).getText();
    }

    void setSearchText(String text) {
        textBox.setSelectedItem(text);
        // Selecting the whole text means the next keystroke replaces it.
        textBox.getEditor().selectAll();
    }

    public boolean isCaseSensitive() {
        return isCaseSensitive;
    }

    private void setCaseSensitive(Boolean caseSensitive) {
        this.isCaseSensitive = caseSensitive;
        btnCase.setSelected(this.isCaseSensitive);
        // The tooltip names the mode a click would switch to, not the current mode.
        btnCase.setToolTipText(this.isCaseSensitive ? "Switch to Case-Insensitive Search" : "Switch to Case-Sensitive Search");
        cs.fireChange();
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));

        JLabel label = new JLabel("Find Text:");

        label.setLabelFor(textBox);

        leftPanel.add(label);

        textBox.setEditable(true);
        textBox.setPreferredSize(new Dimension(450, 28));

        leftPanel.add(UIUtils.autoScale(textBox));

        btnPrev.setAction(SearchTextActions.FIND_PREV);
        btnPrev.setText("");
        btnPrev.setToolTipText("Find Previous Entry (Shift-ENTER)");
        btnPrev.setHideActionText(true);
        btnPrev.setIcon(UIUtils.loadIcon("/search/arrow_up.png"));
        leftPanel.add(UIUtils.autoScale(btnPrev));

        btnNext.setAction(SearchTextActions.FIND_NEXT);
        btnNext.setToolTipText("Find Next Entry (ENTER)");
        btnNext.setHideActionText(true);
        btnNext.setIcon(UIUtils.loadIcon("/search/arrow_down.png"));
        leftPanel.add(UIUtils.autoScale(btnNext));

        btnCase.setToolTipText("");
        btnCase.setHideActionText(true);
        btnCase.addActionListener(this::btnCaseActionPerformed);
        btnCase.setIcon(UIUtils.loadIcon("/search/case-sensitive.png"));
        leftPanel.add(UIUtils.autoScale(btnCase));

        leftPanel.add(progressBar);

        add(leftPanel, BorderLayout.WEST);

        JButton btnCancel = new JButton();

        btnCancel.setToolTipText("Close Search Bar (Esc)");
        btnCancel.setContentAreaFilled(false);
        btnCancel.setPreferredSize(new Dimension(36, 32));

        btnCancel.addActionListener(this::btnCancelActionPerformed);
        btnCancel.setIcon(UIUtils.loadIcon("/search/close.png"));

        add(UIUtils.autoScale(btnCancel), BorderLayout.EAST);
    }

    /**
     * Hiding fires a change through setVisible, and focus then goes back to the component given to
     * the constructor.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        setVisible(false);
        focusOwner.requestFocusInWindow();
    }

    private void btnCaseActionPerformed(ActionEvent evt) {
        // The toggle's own selected state is the source. setCaseSensitive stores it, writes the
        // same state back and notifies listeners.
        setCaseSensitive(btnCase.isSelected());
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        cs.addChangeListener(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        cs.removeChangeListener(listener);
    }
}
