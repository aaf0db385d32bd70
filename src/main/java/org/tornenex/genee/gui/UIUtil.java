package org.tornenex.genee.gui;

import com.google.common.base.Function;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.RowSpec;
import com.jidesoft.plaf.LookAndFeelFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.tornenex.genee.application.GENEEWindow;
import org.jdesktop.swingx.util.OS;

/**
 * Static helpers shared by the user interface: dialogs, the main frame, form layout spec strings,
 * button bars, selection helpers and common colours.
 */
public class UIUtil {
    public static final int DEFAULT_FONT_SIZE = 11;

    /** Antialiased shapes and text, for custom painting. */
    public static final RenderingHints RENDERING_HINTS = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

    static {
        RENDERING_HINTS.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public static final Color HIGHLIGHT_COLOR = new Color(255, 140, 0);
    public static final Color SELECTION_COLOR = new Color(181, 213, 255);
    public static final Color LIGHT_BLUE = new Color(217, 229, 242);
    public static final Color DRAG_OVER_COLOR = new Color(153, 204, 255);

    private static Frame frame;
    private static boolean initted;

    private UIUtil() {
    }

    /**
     * Sets up the look and feel once. When headless, only the JIDE defaults are installed.
     */
    public static synchronized void standaloneInit() {
        if (initted) {
            return;
        }
        initted = true;
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
        LookAndFeelFactory.installJideExtension();
    }

    public static void invokeLater(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /**
     * Runs r on the event dispatch thread and waits for it; on that thread r runs directly.
     */
    public static void invokeAndWait(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }

    /**
     * The main frame once set, before that Swing's shared invisible owner frame, and null when
     * headless.
     */
    public static Frame getCurrentFrame() {
        if (frame != null) {
            return frame;
        }
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        return JOptionPane.getRootFrame();
    }

    public static void setFrame(Frame f) {
        frame = f;
    }

    /**
     * The window containing c (following popup menus to their invoker), or null if c is in none.
     */
    public static Window getTopLevelAncestor(Component c) {
        while (c != null) {
            if (c instanceof Window) {
                return (Window) c;
            }
            c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : c.getParent();
        }
        return null;
    }

    /**
     * Like getTopLevelAncestor, but falls back to the current frame.
     */
    public static Window getWindowForComponent(Component c) {
        Window w = getTopLevelAncestor(c);
        return w != null ? w : getCurrentFrame();
    }

    /**
     * The screen area usable by windows; when headless, a 1280x1024 screen is assumed.
     */
    public static Dimension getMaximumWindowSize() {
        if (GraphicsEnvironment.isHeadless()) {
            return new Dimension(1280, 1024);
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize();
    }

    public static Insets getScreenInsets() {
        if (GraphicsEnvironment.isHeadless()) {
            return new Insets(0, 0, 0, 0);
        }
        return Toolkit.getDefaultToolkit().getScreenInsets(GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration());
    }

    /**
     * Makes the window at least as large as its packed size (keeping a larger size it was given),
     * then shrinks it to fit on the screen.
     */
    public static void sizeToScreen(GENEEWindow window) {
        int width = window.getWidth();
        int height = window.getHeight();
        window.pack();
        Dimension max = getMaximumWindowSize();
        window.setSize(Math.min(Math.max(width, window.getWidth()), max.width), Math.min(Math.max(height, window.getHeight()), max.height));
    }

    /**
     * Lays the window out, then gives it the given size.
     */
    public static void pack(GENEEWindow window, int width, int height) {
        window.pack();
        window.setSize(width, height);
    }

    public static void setDialogBorder(JComponent c) {
        c.setBorder(Borders.DIALOG_BORDER);
    }

    public static int getMenuShortcutKeyMask() {
        if (GraphicsEnvironment.isHeadless()) {
            return OS.isMacOSX() ? ActionEvent.META_MASK : ActionEvent.CTRL_MASK;
        }
        return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    }

    /**
     * Binds the action's accelerator key in the whole window of the given root component; does
     * nothing without a root (a view not yet placed in a window).
     */
    public static void addKeyboardShortcut(JComponent root, Action action) {
        if (root == null) {
            return;
        }
        KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, action);
        root.getActionMap().put(action, action);
    }

    public static void showErrorDialog(Component parent, String message) {
        showErrorDialog(parent, message, "Error", null);
    }

    /**
     * Shows the message, with the stack trace of error below it when error is not null. When
     * headless, both are printed instead.
     */
    public static void showErrorDialog(Component parent, String message, String title, Throwable error) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(message);
            if (error != null) {
                error.printStackTrace();
            }
            return;
        }
        Object content = message;
        if (error != null) {
            StringWriter sw = new StringWriter();
            error.printStackTrace(new PrintWriter(sw));
            JTextArea textArea = new JTextArea(sw.toString(), 10, 50);
            textArea.setEditable(false);
            textArea.setCaretPosition(0);
            content = new Object[]{message, createScrollPane(textArea)};
        }
        JOptionPane.showMessageDialog(parent, content, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showMessageDialog(Component parent, String message) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(message);
            return;
        }
        JOptionPane.showMessageDialog(parent, message);
    }

    /**
     * @param message a String or a component to show
     * @return true if OK was chosen
     */
    public static boolean showOkCancelDialog(Component parent, Object message, String title) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /**
     * @return true if the button labelled okText was chosen
     */
    public static boolean showOkCancelDialog(Component parent, String title, Object message, String okText,
                                             String cancelText) {
        Object[] options = {okText, cancelText};
        return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[0]) == 0;
    }

    /**
     * @return the text entered, or null if cancelled
     */
    public static String showInputDialog(Component parent, String message, String initialValue) {
        return JOptionPane.showInputDialog(parent, message, initialValue);
    }

    /**
     * @return the chosen colour, or null if cancelled
     */
    public static Color showColorDialog(Component parent, String title, Color initialColor) {
        return JColorChooser.showDialog(parent, title, initialColor);
    }

    public static JComboBox createComboBox() {
        return new JComboBox();
    }

    public static JComboBox createComboBox(Object[] items) {
        return new JComboBox(items);
    }

    public static JComboBox createComboBox(ComboBoxModel model) {
        return new JComboBox(model);
    }

    public static JScrollPane createNoBorderScrollPane(Component c) {
        JScrollPane sp = new JScrollPane(c);
        sp.setBorder(BorderFactory.createEmptyBorder());
        return sp;
    }

    public static JScrollPane createScrollPane(Component c) {
        return new JScrollPane(c);
    }

    public static JTabbedPane createTabbedPane() {
        return new JTabbedPane();
    }

    /**
     * A label 2 points smaller than the default label font.
     */
    public static JLabel createSmallLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(label.getFont().getSize2D() - 2));
        return label;
    }

    public static JLabel createBoldLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    /**
     * Makes a button or text component look like a plain label: no border, background or
     * focus painting, and the label font.
     */
    public static void setLabelProperties(JComponent c) {
        c.setFont(UIManager.getFont("Label.font"));
        c.setOpaque(false);
        c.setBorder(BorderFactory.createEmptyBorder());
        if (c instanceof AbstractButton) {
            AbstractButton b = (AbstractButton) c;
            b.setBorderPainted(false);
            b.setContentAreaFilled(false);
            b.setFocusPainted(false);
            b.setMargin(new Insets(0, 0, 0, 0));
        } else if (c instanceof JTextComponent) {
            JTextComponent tc = (JTextComponent) c;
            tc.setEditable(false);
            tc.setBackground(UIManager.getColor("Label.background"));
        }
    }

    public static JPanel buildOKBar(JButton okButton) {
        return ButtonBarFactory.buildOKBar(okButton);
    }

    public static JPanel buildOKCancelBar(JButton okButton, JButton cancelButton) {
        return ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
    }

    /**
     * OK runs okListener, which closes the window itself; Cancel disposes the window. OK becomes
     * the window's default button.
     */
    public static JPanel buildOKCancelBar(final GENEEWindow window, ActionListener okListener) {
        JButton okButton = new JButton("OK");
        okButton.addActionListener(okListener);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                window.dispose();
            }
        });
        window.getRootPane().setDefaultButton(okButton);
        return buildOKCancelBar(okButton, cancelButton);
    }

    public static JPanel buildOKCancelApplyBar(JButton okButton, JButton cancelButton, JButton applyButton) {
        return ButtonBarFactory.buildOKCancelApplyBar(okButton, cancelButton, applyButton);
    }

    public static JPanel buildHelpOKCancelBar(JButton helpButton, JButton okButton, JButton cancelButton) {
        return ButtonBarFactory.buildHelpOKCancelBar(helpButton, okButton, cancelButton);
    }

    /**
     * The left components sit at the left edge, the right buttons (gridded) at the right edge.
     */
    public static JPanel buildLeftRightAlignedBar(JComponent[] left, JButton[] right) {
        ButtonBarBuilder builder = new ButtonBarBuilder();
        for (int i = 0; i < left.length; i++) {
            if (i > 0) {
                builder.addRelatedGap();
            }
            builder.addFixed(left[i]);
        }
        builder.addGlue();
        builder.addGriddedButtons(right);
        return builder.getPanel();
    }

    public static RowSpec decodeRowSpec(String spec) {
        return RowSpec.decode(spec);
    }

    /**
     * n columns "p" separated by FormBuilder.COLUMN_SPACER gap columns, so components go in the
     * odd columns 1, 3, ..., 2n-1.
     */
    public static String createColumnStringForFormLayout(int n) {
        return createColumnStringForFormLayout("p", n);
    }

    public static String createColumnStringForFormLayout(String spec, int n) {
        return createStringForFormLayout(FormBuilder.COLUMN_SPACER, spec, n);
    }

    /**
     * n rows "p" separated by FormBuilder.SMALL_ROW_SPACER gap rows, so components go in the odd
     * rows 1, 3, ..., 2n-1.
     */
    public static String createRowStringForFormLayout(int n) {
        return createStringForFormLayout(FormBuilder.SMALL_ROW_SPACER, "p", n);
    }

    /**
     * n copies of spec with gap between them, e.g. ("2px", "p", 3) gives "p, 2px, p, 2px, p";
     * empty for n 0.
     */
    public static String createStringForFormLayout(String gap, String spec, int n) {
        return rep(spec, n, ", " + gap + ", ");
    }

    /**
     * One FormBuilder column group: a right-aligned label column, a gap and a field column that
     * fills its width if grow is true. The field column always takes extra width, so a component
     * spanning the group (FormBuilder.addSpanned) gets its preferred width.
     */
    public static String createColumnStringForTwoColumnFormLayout(boolean grow) {
        return "right:p, " + FormBuilder.COLUMN_SPACER + ", " + (grow ? "fill:p:g" : "left:p:g");
    }

    /**
     * s repeated n times, joined by separator.
     */
    public static String rep(String s, int n, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Enables or disables every descendant of c, but not c itself; menu items count as
     * descendants of their menu.
     */
    public static void setChildrenEnabledRecursively(Component c, boolean enabled) {
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            child.setEnabled(enabled);
            setChildrenEnabledRecursively(child, enabled);
        }
    }

    /**
     * Applies f to c and to all its descendants.
     */
    public static void applyRecursively(Component c, Function<Component, Void> f) {
        f.apply(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                applyRecursively(child, f);
            }
        }
    }

    /**
     * Replaces the items of the combo box, keeping the selected item if it is still there.
     */
    public static void setElements(JComboBox comboBox, List<?> elements) {
        Object selected = comboBox.getSelectedItem();
        comboBox.removeAllItems();
        for (Object element : elements) {
            comboBox.addItem(element);
        }
        if (selected != null && elements.contains(selected)) {
            comboBox.setSelectedItem(selected);
        }
    }

    /**
     * Selects the first item whose text equals text ignoring case; otherwise nothing changes.
     */
    public static void setSelectedItemIgnoreCase(JComboBox comboBox, String text) {
        for (int i = 0, n = comboBox.getItemCount(); i < n; i++) {
            if (String.valueOf(comboBox.getItemAt(i)).equalsIgnoreCase(text)) {
                comboBox.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * The scroll pane the scroll bar belongs to, or null.
     */
    public static JScrollPane getScrollPane(JScrollBar scrollBar) {
        Container parent = scrollBar.getParent();
        return parent instanceof JScrollPane ? (JScrollPane) parent : null;
    }

    public static void registerToolTip(JComponent c) {
        GENEEToolTipManager.sharedInstance().registerComponent(c);
    }

    public static void unregisterToolTip(JComponent c) {
        GENEEToolTipManager.sharedInstance().unregisterComponent(c);
    }

    /**
     * The selected indices from min to max inclusive, in ascending order.
     */
    public static int[] getSelection(ListSelectionModel selectionModel, int min, int max) {
        min = Math.max(min, selectionModel.getMinSelectionIndex());
        max = Math.min(max, selectionModel.getMaxSelectionIndex());
        if (min < 0 || max < min) {
            return new int[0];
        }
        int count = 0;
        for (int i = min; i <= max; i++) {
            if (selectionModel.isSelectedIndex(i)) {
                count++;
            }
        }
        int[] selection = new int[count];
        for (int i = min, j = 0; i <= max; i++) {
            if (selectionModel.isSelectedIndex(i)) {
                selection[j++] = i;
            }
        }
        return selection;
    }

    /**
     * All selected indices in ascending order.
     */
    public static int[] getSelectedIndices(ListSelectionModel selectionModel) {
        return getSelection(selectionModel, 0, Integer.MAX_VALUE - 1);
    }

    /**
     * The items of model whose indices are selected, in model order.
     */
    public static Set<Object> getSelectedValues(ListSelectionModel selectionModel, ListModel model) {
        return getValues(selectionModel, model, true);
    }

    /**
     * The items of model whose indices are not selected, in model order.
     */
    public static Set<Object> getUnselectedValues(ListSelectionModel selectionModel, ListModel model) {
        return getValues(selectionModel, model, false);
    }

    private static Set<Object> getValues(ListSelectionModel selectionModel, ListModel model, boolean selected) {
        Set<Object> values = new LinkedHashSet<Object>();
        for (int i = 0, size = model.getSize(); i < size; i++) {
            if (selectionModel.isSelectedIndex(i) == selected) {
                values.add(model.getElementAt(i));
            }
        }
        return values;
    }

    /**
     * The font family for custom drawn text.
     */
    public static String getFontName() {
        return Font.SANS_SERIF;
    }

    /**
     * Strings longer than max characters are cut to max - 1 characters plus an ellipsis.
     */
    public static String trim(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        return s.substring(0, Math.max(0, max - 1)) + '\u2026';
    }

    /**
     * n colours of full saturation with hues spread evenly around the colour wheel.
     */
    public static Color[] rainbow(int n) {
        Color[] colors = new Color[n];
        for (int i = 0; i < n; i++) {
            colors[i] = Color.getHSBColor(i / (float) n, 1f, 1f);
        }
        return colors;
    }
}
