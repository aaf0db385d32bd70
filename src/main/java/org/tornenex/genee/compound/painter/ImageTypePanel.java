/*
 * Collects the settings for one type of image and turns them into a file list grouped by metadata
 * read from file names. The form describes that metadata in one of two ways: a list of field names
 * joined by a separator character, or a regular expression with named groups. updateValues copies
 * the widgets into fields, checks the image location and builds a pattern whose capture group i +
 * 1 holds the metadata named at index i. findFiles, getValue, containsGroup and listFiles read
 * that state, so updateValues must run first. findFiles then fills the map from metadata name to
 * value to files, which the getters and getThumbSize expose.
 */
package org.tornenex.genee.compound.painter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.tornenex.genee.gui.ButtonGroupHelper;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.FileInputParameter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ImageUtil;
import org.tornenex.genee.io.util.ParserHelper;

public class ImageTypePanel extends JPanel
{
    /**
     * Initial text of the regular expression field. Its groups are named Plate, ExtraText, Well
     * and WellNumber, and getWell reads Well, here one letter A to P followed by two digits.
     */
    private static final String   DEFAULT_PATTERN      =
            "^(?<Plate>.*)_(?<ExtraText>.*)(?<Well>[A-P][0-9][0-9])_(?<WellNumber>[0-9]+)";

    public static final String[] IMAGE_EXTENSIONS =
            new String[] { "jpg", "jpeg", "tiff", "tif", "gif", "png", "bmp" };

    /**
     * Matches the opening "(?<name>" of a named group and captures the name. getGroupNames uses it
     * to list the names, and updateValues replaces each opening with a plain "(", so
     * "(?<Well>[A-P]...)" becomes an ordinary numbered group.
     */
    private static final Pattern  NAMED_GROUP_PATTERN  = Pattern.compile("\\(\\?<(\\w+)>");
    private static final int      TEXT_FIELD_SIZE      = 40;

    private AddMetadataPanel addMetadataPanel;
    private FileInputParameter fileInputPanel;
    private JComboBox fileNameMetadataSeparatorCharComboBox;
    private File imageDirectory;
    private File[] imageFiles;
    private String imageTypeName;
    private JTextField imageTypeNameTextField;
    /**
     * updateValues builds this with one empty inner map per metadata name, with names compared
     * case-insensitively, and findFiles fills it. Inner keys are the matched strings, or Floats
     * after conversion.
     */
    private Map<String, Map<Comparable, List<File>>> metadataNameToValueToFiles;
    private char metadataSeparatorChar;
    private Pattern pattern;
    /**
     * The name at index i is read from capture group i + 1 of pattern.
     */
    private List<String> patternGroupNames;
    /**
     * Inverse of patternGroupNames, from name to list index; only updateValues sets it.
     */
    private HashMap<String, Integer> patternGroupNameToIndex;
    private String regex;
    private boolean searchRecursively;
    private JLabel regularExpressionLabel;
    private JTextField regularExpressionTextField;
    private JCheckBox searchSubdirectoriesCheckBox;
    private String textImagesHaveInCommon;
    private JTextField textImagesHaveInCommonTextField;
    private Dimension thumbSize;
    /**
     * Mirrors the radio buttons: false is separator mode, true uses the regular expression field.
     */
    private boolean userSuppliedRegex = false;
    private JLabel characterSeparatorLabel;
    private JRadioButton useRegularExpressionButton;
    private JRadioButton useSeparatorButton;

    ImageTypePanel()
    {
        this(null);
    }

    /**
     * With a non-null panel, only the image location text and the metadata field list are copied
     * from it. Every other widget keeps its default, which is separator mode with '_' and
     * recursive search on.
     */
    ImageTypePanel(ImageTypePanel imageTypePanel)
    {
        FormBuilder formBuilder = new FormBuilder();

        formBuilder.nextRow();
        formBuilder.addLabel("Image type name:");
        imageTypeNameTextField = new JTextField(TEXT_FIELD_SIZE);
        imageTypeNameTextField.addFocusListener(new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                // ignored
            }

            @Override
            public void focusLost(FocusEvent e)
            {
                if (textImagesHaveInCommonTextField.getText().equals(""))
                    textImagesHaveInCommonTextField.setText(imageTypeNameTextField.getText());
            }
        });
        formBuilder.add(imageTypeNameTextField);

        formBuilder.nextRow();
        formBuilder.addLabel("Text that image file names have in common:");
        textImagesHaveInCommonTextField = new JTextField(TEXT_FIELD_SIZE);
        formBuilder.add(textImagesHaveInCommonTextField);

        // Metadata specification

        formBuilder.nextRow();
        formBuilder.addLabel("Specify metadata:");

        ButtonGroupHelper bg = new ButtonGroupHelper();

        useSeparatorButton = bg.createRadioButton("Using a separator", true);
        formBuilder.add(useSeparatorButton);

        useRegularExpressionButton = bg.createRadioButton("Using a regular expression", false);
        formBuilder.nextSmallRow();
        formBuilder.add(useRegularExpressionButton);

        formBuilder.nextRow();
        bg.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                userSuppliedRegex = useRegularExpressionButton.isSelected();
                setUserSuppliedRegexVisibility();
            }
        });

        fileNameMetadataSeparatorCharComboBox =
                UIUtil.createComboBox(new Character[] { '_', '-', ';', ',' });
        fileNameMetadataSeparatorCharComboBox.setSelectedIndex(0);

        characterSeparatorLabel = formBuilder
                .addLabel("Metadata in image file names is separated by:");
        formBuilder.add(fileNameMetadataSeparatorCharComboBox);

        formBuilder.nextRow();
        addMetadataPanel = new AddMetadataPanel();
        formBuilder.addSpanned(addMetadataPanel);

        formBuilder.nextRowNoSpace();
        regularExpressionLabel = formBuilder.addLabel("Regular expression to extract metadata:");
        // The regular expression widgets start hidden because separator mode is selected by
        // default.
        regularExpressionLabel.setVisible(false);

        regularExpressionTextField = new JTextField(TEXT_FIELD_SIZE);
        regularExpressionTextField.setVisible(false);
        regularExpressionTextField.setText(DEFAULT_PATTERN);
        formBuilder.add(regularExpressionTextField);

        formBuilder.nextRow();
        formBuilder.addLabel("Images location:");
        fileInputPanel = new FileInputParameter("", FileInputParameter.OPEN_DIRECTORY,
                TEXT_FIELD_SIZE);
        formBuilder.add(fileInputPanel);

        formBuilder.nextRow();
        searchSubdirectoriesCheckBox = new JCheckBox("Search image location sub-directories", true);
        formBuilder.addSpanned(searchSubdirectoriesCheckBox);

        // Add form to panel
        setLayout(new BorderLayout());
        add(formBuilder.getPanel());

        if (imageTypePanel != null)
        {
            fileInputPanel.getTextField().setText(imageTypePanel.fileInputPanel.getText());

            // Assumes the metadata list is backed by a DefaultListModel. Elements are copied one
            // by one into this panel's own model.
            DefaultListModel listModel = (DefaultListModel) addMetadataPanel.list.getModel();
            listModel.clear();
            int size = imageTypePanel.addMetadataPanel.list.getModel().getSize();
            for (int i = 0; i < size; i++)
                listModel.addElement(imageTypePanel.addMetadataPanel.list.getModel().getElementAt(i));
        }
    }

    public boolean containsGroup(String name)
    {
        return patternGroupNameToIndex.containsKey(name);
    }

    /**
     * Lists image files and throws a RuntimeException naming the type when none are found. It then
     * records each file under the value each group captured from its base name. A file the pattern
     * does not find stays in imageFiles but appears in no value list. Per-file progress is (j + 1)
     * / (n + 1), so three files report 0.25, 0.5 and 0.75.
     */
    public void findFiles(ProgressNotifier progressMonitor) throws InterruptedException
    {
        imageFiles = listFiles(progressMonitor);
        if (imageFiles.length == 0)
            throw new RuntimeException("No images found for " + getImageTypeName() + ".");
        progressMonitor.setPercentComplete(20);
        int nfiles = imageFiles.length;
        for (int j = 0; j < nfiles; j++)
        {
            File file = imageFiles[j];
            progressMonitor.setPercentComplete( (j + 1.0f) / (nfiles + 1));
            Matcher matcher = pattern.matcher(getFileName(file));
            // find rather than matches, so the pattern may hit any part of the name. In separator
            // mode the groups are greedy, so "A_B_C" with two fields gives "A_B" and "C".
            if (matcher.find())
            {
                int ngroups = patternGroupNames.size();
                for (int i = 0; i < ngroups; i++)
                {
                    String group = patternGroupNames.get(i);
                    Map<Comparable, List<File>> valueToFiles = metadataNameToValueToFiles.get(group);
                    String value = matcher.group(i + 1);
                    List<File> files = valueToFiles.get(value);
                    if (files == null)
                    {
                        files = new ArrayList<>();
                        valueToFiles.put(value, files);
                    }
                    files.add(file);
                }
            }
        }

        // convert keys to floats when appropriate
        for (String field : metadataNameToValueToFiles.keySet())
        {
            // For each metadata name, every non-null value is parsed as a float into a sorted map.
            // The new map replaces the string keys only if at least one value parsed to a number,
            // e.g. "1", "10", "2" become 1.0, 2.0, 10.0 in numeric order. Null keys are left out
            // of the new map, and any failure keeps the string keys for that name.
            try
            {
                Map<Comparable, List<File>> valueToFiles = metadataNameToValueToFiles.get(field);

                boolean nonNaN = false;
                Map<Comparable, List<File>> newValueToFiles = new TreeMap<>();
                for (Comparable stringValue : valueToFiles.keySet())
                {
                    if (stringValue != null)
                    {
                        float floatValue = ParserHelper.parseFloat((String) stringValue);
                        if (!Float.isNaN(floatValue))
                            nonNaN = true;
                        newValueToFiles.put(floatValue, valueToFiles.get(stringValue));
                    }
                }
                if (nonNaN)
                    metadataNameToValueToFiles.put(field, newValueToFiles);
            } catch (Throwable t)
            {
                // ignore
            }
        }
    }

    /**
     * Runs the pattern again on the file's base name and returns the group's raw string, never the
     * float key findFiles may have made. It returns null for an unknown name or when the pattern
     * finds nothing. This lookup is case-sensitive, unlike the metadata map.
     */
    public Comparable getValue(File file, String name)
    {
        Integer index = patternGroupNameToIndex.get(name);
        if (index == null)
            return null;
        Matcher matcher = pattern.matcher(getFileName(file));
        if (matcher.find())
        {
            return matcher.group(index + 1);
        }
        return null;
    }

    public File getImageDirectory()
    {
        return imageDirectory;
    }

    public File[] getImageFiles()
    {
        return imageFiles;
    }

    public String getImageTypeName()
    {
        return imageTypeName;
    }

    public Map<String, Map<Comparable, List<File>>> getMetadataNameToValueToFiles()
    {
        return metadataNameToValueToFiles;
    }

    public char getMetadataSeparatorChar()
    {
        return metadataSeparatorChar;
    }

    public List<String> getPatternGroupNames()
    {
        return patternGroupNames;
    }

    public String getTextImagesHaveInCommon()
    {
        return textImagesHaveInCommon;
    }

    /**
     * Reads the first image file once and caches the size derived from it. findFiles must already
     * have found at least one file.
     */
    public Dimension getThumbSize()
    {
        if (thumbSize == null)
        {
            BufferedImage image = ImageUtil.readImage(imageFiles[0]);
            thumbSize = DefaultImageSupplier.getThumbSize(image);
        }
        return thumbSize;
    }

    public String getUserRegularExpression()
    {
        return regularExpressionTextField.getText().trim();
    }

    /**
     * Null unless the active pattern has a group named exactly "Well", as the default expression
     * does.
     */
    public String getWell(File file)
    {
        return (String) getValue(file, "Well");
    }

    public boolean isRecursive()
    {
        return searchRecursively;
    }

    public boolean isUserSuppliedRegex()
    {
        return userSuppliedRegex;
    }

    /**
     * Uses the location, common text and recursion flag captured by updateValues, not the current
     * widget contents.
     */
    public File[] listFiles(ProgressNotifier progressMonitor) throws InterruptedException
    {
        return IOUtil.listFiles(imageDirectory, new ImageFileFilter(textImagesHaveInCommon), null,
                progressMonitor, searchRecursively);
    }

    /**
     * Setters from here down only change widgets. Their values reach the fields the next time
     * updateValues runs.
     */
    public void setImageDirectory(String imageDirectory)
    {
        fileInputPanel.getTextField().setText(imageDirectory);
    }

    public void setImageTypeName(String imageTypeName)
    {
        imageTypeNameTextField.setText(imageTypeName);
    }

    public void setMetadataSeparatorChar(char metadataSeparatorChar)
    {
        fileNameMetadataSeparatorCharComboBox.setSelectedItem(metadataSeparatorChar);
    }

    public void setPatternGroupNames(List<String> patternGroupNames)
    {
        DefaultListModel listModel = (DefaultListModel) addMetadataPanel.list.getModel();
        listModel.clear();
        int size = patternGroupNames.size();
        for (int i = 0; i < size; i++)
            listModel.addElement(patternGroupNames.get(i));
    }

    public void setSearchRecursively(boolean searchRecursively)
    {
        searchSubdirectoriesCheckBox.setSelected(searchRecursively);
    }

    public void setTextImagesHaveInCommon(String textImagesHaveInCommon)
    {
        textImagesHaveInCommonTextField.setText(textImagesHaveInCommon);
    }

    public void setUserRegularExpression(String regex)
    {
        regularExpressionTextField.setText(regex);
    }

    public void setUserSuppliedRegex(boolean userSuppliedRegex)
    {
        // setSelected on a radio button fires no ActionEvent, so the flag and widget visibility
        // are set here directly instead of through the group listener.
        this.userSuppliedRegex = userSuppliedRegex;
        if (userSuppliedRegex)
            useRegularExpressionButton.setSelected(true);
        else
            useSeparatorButton.setSelected(true);
        setUserSuppliedRegexVisibility();
    }

    /**
     * Reads the form into fields and rebuilds the pattern, the group names and an empty metadata
     * map. A missing or nonexistent location shows an error dialog and throws a RuntimeException
     * with no message. Only the first file the location field returns is used.
     */
    public void updateValues()
    {
        textImagesHaveInCommon = textImagesHaveInCommonTextField.getText().trim();
        File[] tmp = fileInputPanel.getFiles();
        searchRecursively = searchSubdirectoriesCheckBox.isSelected();

        if (tmp.length == 0)
        {
            UIUtil.showErrorDialog(this, "Please supply an image location");
            throw new RuntimeException();
        }
        imageDirectory = tmp[0];
        if (!imageDirectory.exists())
        {
            UIUtil.showErrorDialog(this, "Directory " + imageDirectory + " does not exist.");
            throw new RuntimeException();
        }
        imageTypeName = imageTypeNameTextField.getText().trim();

        metadataNameToValueToFiles = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        if (!userSuppliedRegex)
        {
            String[] fields = addMetadataPanel.getFields();
            metadataSeparatorChar = (Character) fileNameMetadataSeparatorCharComboBox
                    .getSelectedItem();
            // Joins one greedy "(.*)" per field with the separator, e.g. three fields with '_'
            // give "(.*)_(.*)_(.*)". None of the offered separators is special in a regex outside
            // a character class, so the separator is appended as is.
            StringBuilder regexBuf = new StringBuilder();
            int length = fields.length;
            for (int i = 0; i < length; i++)
            {
                if (i > 0)
                    regexBuf.append(metadataSeparatorChar);
                regexBuf.append("(.*)");
            }
            regex = regexBuf.toString();
            pattern = Pattern.compile(regex);
            patternGroupNames = new ArrayList<>(Arrays.asList(fields));
        }
        else
        {
            regex = regularExpressionTextField.getText().trim();
            // Named groups become plain groups so their numbering matches the name list. This
            // holds only when every capturing group in the expression is named.
            pattern = Pattern.compile(NAMED_GROUP_PATTERN.matcher(regex).replaceAll("("));
            patternGroupNames = getGroupNames(regex);
        }

        patternGroupNameToIndex = new HashMap<>();
        int size = patternGroupNames.size();
        for (int i = 0; i < size; i++)
        {
            String group = patternGroupNames.get(i);
            metadataNameToValueToFiles.put(group, new HashMap<Comparable, List<File>>());
            patternGroupNameToIndex.put(group, i);
        }
    }

    private String getFileName(File file)
    {
        return IOUtil.getBaseFileName(file);
    }

    private void setUserSuppliedRegexVisibility()
    {
        regularExpressionTextField.setVisible(userSuppliedRegex);
        regularExpressionLabel.setVisible(userSuppliedRegex);
        addMetadataPanel.setVisible(!userSuppliedRegex);
        characterSeparatorLabel.setVisible(!userSuppliedRegex);
        fileNameMetadataSeparatorCharComboBox.setVisible(!userSuppliedRegex);
    }

    /**
     * Returns names in the order they appear, e.g. the default expression gives Plate, ExtraText,
     * Well, WellNumber.
     */
    public static List<String> getGroupNames(String pattern)
    {
        List<String> groupNames = new ArrayList<>();
        Matcher matcher = NAMED_GROUP_PATTERN.matcher(pattern);
        while (matcher.find())
            groupNames.add(matcher.group(1));
        return groupNames;
    }

    /**
     * Rejects any name containing "-thumb" first. Otherwise it accepts a file whose lower-cased
     * name contains the given text and ends with one of IMAGE_EXTENSIONS.
     */
    public static class ImageFileFilter implements FileFilter
    {
        private String containsText;

        public ImageFileFilter(String text)
        {
            // Lower-cased here so accept compares it against the lower-cased file name, which
            // makes the test case-insensitive.
            text = text.toLowerCase();
            this.containsText = text;
        }

        public boolean accept(File pathname)
        {
            String name = pathname.getName();
            name = name.toLowerCase();
            // Ignore preview images
            if (name.contains("-thumb"))
                return false;
            if (name.contains(containsText))
                for (String imageExtension : IMAGE_EXTENSIONS)
                    if (name.endsWith(imageExtension))
                        return true;
            return false;
        }
    }
}
