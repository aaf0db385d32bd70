/*
 * Panel pairing a path text field with a Browse button. The mode chooses the dialog, the
 * completion hints and what a drop accepts. Drops, the button and setValueFromString all write
 * into the text field. getFiles reads it back, splitting on commas.
 */
package org.tornenex.genee.gui.parameters;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.hints.FileIntelliHints;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tornenex.genee.gui.ActionListenerHelper;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.dnd.FileDrop;
import org.tornenex.genee.io.util.IOUtil;

public class FileInputParameter extends JPanel implements InputParameter<File[]> {
    /**
     * The four modes are plain ints compared with ==. The handlers below treat any other value as
     * unsupported.
     */
    public static int OPEN_FILE = 0;
    public static int OPEN_DIRECTORY = 1;
    public static int SAVE = 2;
    public static int OPEN_FILES = 3;

    private JButton browseBtn;
    private int mode;

    private final JTextField textField;

    public FileInputParameter(int mode) {
        this("", mode, 20);
    }

    public FileInputParameter(String defaultText, int mode) {
        this(defaultText, mode, 20);
    }

    public FileInputParameter(String defaultText, int mode, int columns) {
        this.mode = mode;
        // Two preferred-width columns, field and button, separated by a 4-dialog-unit gap.
        FormLayout formLayout = new FormLayout("pref, 4dlu, pref", "pref");
        formLayout.setRowGroups(new int[][]{{1}});
        setLayout(formLayout);
        CellConstraints cc = new CellConstraints();

        // Width in columns as passed by the caller.
        textField = new JTextField(columns);
        if (defaultText != null) {
            textField.setText(defaultText);
        }

        // In SAVE mode there are no path hints and no drop target.
        if (mode != SAVE) {
            FileIntelliHints hints = new FileIntelliHints(textField);
            hints.setFilter(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Names starting with a dot are left out of the hints.
                    return name.charAt(0) != '.';
                }
            });
            hints.setFolderOnly(mode == OPEN_DIRECTORY);
            // Drop support is skipped in headless environments.
            if (!GraphicsEnvironment.isHeadless()) {
                new FileDrop(textField, new FileDrop.Listener() {
                    public void filesDropped(File[] files) {
                        // When several files are dropped, their paths are joined with ", ". For a
                        // single-file or directory mode, only the first dropped entry is used, and
                        // only if it has the right kind.
                        if (mode == OPEN_FILES) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0, length = files.length; i < length; i++) {
                                if (sb.length() > 0) {
                                    sb.append(", ");
                                }
                                if (files[i].isFile()) {
                                    sb.append(IOUtil.getPath(files[i]));
                                }
                            }
                            textField.setText(sb.toString());
                        } else if (mode == OPEN_FILE) {
                            if (files[0].isFile()) {
                                textField.setText(IOUtil.getPath(files[0]));
                            }
                        } else if (mode == OPEN_DIRECTORY) {
                            if (files[0].isDirectory()) {
                                textField.setText(IOUtil.getPath(files[0]));
                            }
                        }
                    }
                });
            }
        }

        browseBtn = createBrowseButton();
        browseBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each branch uses the mode captured from the constructor argument. An unknown
                // mode throws IllegalArgumentException when the button is pressed.
                File[] selectedFiles;
                if (mode == SAVE) {
                    selectedFiles = new File[]{FileChooserUtil.showSaveDialog(getTopLevelAncestor())};
                } else if (mode == OPEN_FILE) {
                    selectedFiles = new File[]{FileChooserUtil.showOpenDialog(getTopLevelAncestor())};
                } else if (mode == OPEN_DIRECTORY) {
                    selectedFiles = new File[]{FileChooserUtil.showSelectDirectoryDialog(getTopLevelAncestor(), null)};
                } else if (mode == OPEN_FILES) {
                    selectedFiles = FileChooserUtil.showMultiSelectOpenDialog(getTopLevelAncestor(), null);
                } else {
                    throw new IllegalArgumentException();
                }
                // Null entries, for example from a cancelled dialog, are skipped. The text changes
                // and panel listeners fire only if at least one path was chosen.
                if (selectedFiles != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0, length = selectedFiles.length; i < length; i++) {
                        if (selectedFiles[i] != null) {
                            if (sb.length() > 0) {
                                sb.append(", ");
                            }
                            sb.append(IOUtil.getPath(selectedFiles[i]));
                        }
                    }
                    if (sb.length() > 0) {
                        textField.setText(sb.toString());
                        ActionListenerHelper.fireActionPerformed(listenerList, e);
                    }
                }
            }
        });
        add(textField, cc.xy(1, 1));
        add(browseBtn, cc.xy(3, 1));
    }

    /**
     * Registers the listener twice: on the panel, where it fires after a browse choice, and on the
     * text field, where it fires when the user presses Enter.
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
        textField.addActionListener(l);
    }

    public void addBrowseButtonActionListener(ActionListener l) {
        browseBtn.addActionListener(l);
    }

    public File getFile() {
        return new File(getText().trim());
    }

    /**
     * Empty pieces are dropped after trimming. For example, "a.txt, , b.txt" gives two files.
     */
    public File[] getFiles() {
        String[] files = getText().split(",");
        List<File> list = new ArrayList<File>();
        for (String file : files) {
            file = file.trim();
            if (!file.equals("")) {
                list.add(new File(file));
            }
        }
        return list.toArray(new File[0]);
    }

    @Override
    public JComponent getJComponent() {
        return this;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public File[] getParameterValue() {
        return getFiles();
    }

    public String getText() {
        return textField.getText().trim();
    }

    public JTextField getTextField() {
        return textField;
    }

    @Override
    public Class<?> getValueClass() {
        return File[].class;
    }

    /**
     * Does nothing. The value comes only from the text.
     */
    @Override
    public void init(Object value) {

    }

    public void setEditable(boolean b) {
        textField.setEditable(b);
    }

    /**
     * The drop and browse handlers captured the constructor's mode, so this only changes what
     * getMode returns.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setValueFromString(String s) {
        textField.setText(s);
    }

    protected JButton createBrowseButton() {
        return new JButton("Browse\u2026");
    }
}
