/*
 * Builds a Swing form where attributes dropped into Columns, Rows, Color, Size and Movie lists
 * drive one shared HighlightTrack. Every list change goes through dragDropChanged, which turns the
 * dropped attributes into IdSupplier arrays for grouping, coloring and sizing. Movie attributes
 * become animation frames: each frame is one value combination together with the instance ids that
 * have it. The movie panel and frame combo box pick a frame, and that frame's ids go to the track.
 * Filter changes rebuild the frames, and settings are saved as XML files in a folder under the
 * application directory and offered in a combo box.
 */
package org.tornenex.genee.cmap.rankedlist;

import com.google.common.io.Files;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.filter.RankedListFilterableAttribute;
import org.tornenex.genee.gui.Combination;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.MovieControlPanel;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.matrix.rankedlist.RankedList;

public class RankedListDropComponent {
	/**
	 * Each drop list reports changes by these owner names, and dragDropChanged matches the source
	 * and destination names against them to decide which lists to reread.
	 */
	private static final String ANIMATE_DRAG_DROP_NAME = "Animate";
	private static final String COLUMNS_DRAG_DROP_NAME = "Columns";
	private static final String ROWS_DRAG_DROP_NAME = "Rows";
	private static final String SIZE_DRAG_DROP_NAME = "Size";
	private static final String COLOR_DRAG_DROP_NAME = "Color";
	
	private RankedListFilterDropPanel filterPanel;
	
	private HighlightTrack highlightTrack;
	
	/**
	 * One supplier per attribute on the Movie list, in list order, or null when that list is
	 * empty; createAnimationFrames reads it to build frames.
	 */
	private IdSupplier[] animationFrameIdSupplier;
	/**
	 * Frames in combo box order, so an index from the movie panel or the combo box maps straight
	 * into this list; null when no Movie attribute is set.
	 */
	private List<AnimationFrame> animationFrames;
	private JComboBox animateOverComboBox;
	/**
	 * Kept in a field so it can be detached whenever the combo box is changed in code, which stops
	 * those changes from halting playback or re-entering setFrame.
	 */
	private ActionListener animationComboBoxActionListener;
	private MovieControlPanel moviePanel;
	
	private RankedListDropListPanel columnsDropPanel;
	private RankedListDropListPanel rowsDropPanel;
	private RankedListDropListPanel colorDropPanel;
	private RankedListDropListPanel sizeDropPanel;
	private RankedListDropListPanel animateDropPanel;

	private RankedListFilterableAttribute[] attributes;
	
	private JComboBox savedSettingsComboBox;
	private JPanel savedSettingsPanel;
	
	private JPanel mainPanel;

	private JComboBox labelRankedListsByComboBox;
	
	@SuppressWarnings("serial")
	RankedListDropComponent(RankedList rankedList, RankedListFilterableAttribute[] attributes, VectorColorModel colorModel) {
		this.attributes = attributes;
		
		filterPanel = new RankedListFilterDropPanel(rankedList);
		
		highlightTrack = new HighlightTrack(filterPanel.getRankedListFilterCollection(), colorModel);
		
		// A filter change alters the set of instances, so the frames are rebuilt from the current
		// ids.
		filterPanel.getRankedListFilterCollection().addRankedListFilterListener(new RankedListFilterCollectionListener() {
			@Override
			public void filterChanged(RankedListFilterCollectionEvent e) {
				createAnimationFrames();
			}
		});

		JLabel instancesLabel = new JLabel("Instances:");
		JLabel columnsLabel = new JLabel("Columns:");
		JLabel rowsLabel = new JLabel("Rows:");
		JLabel colorLabel = new JLabel("Color:");
		JLabel sizeLabel = new JLabel("Size:");
		JLabel animateLabel = new JLabel("Movie:");
		
		moviePanel = new MovieControlPanel() {
			@Override
			protected void goToFrame(int frame) {
				// The listener is detached while the selection is synced, so a frame reached
				// during playback does not trigger stop and setFrame again.
				highlightTrack.setAnimationFrameInstanceIds(animationFrames.get(frame).ids);
				animateOverComboBox.removeActionListener(animationComboBoxActionListener);
				animateOverComboBox.setSelectedIndex(frame);
				animateOverComboBox.addActionListener(animationComboBoxActionListener);
			}
			@Override public void begin() {}
			@Override public void end() {}
			@Override public void timingEvent(float fraction) {}
		};
		animateOverComboBox = moviePanel.getAvailableFramesComboBox();
		animateOverComboBox.setEnabled(false);

		animationComboBoxActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = animateOverComboBox.getSelectedIndex();
				// An index of -1 means no selection, for example after the items were cleared, and
				// is ignored.
				if (selectedIndex != -1) {
					moviePanel.stop();
					moviePanel.setFrame(selectedIndex);
				}
			}
		};
		
		FormBuilder formBuilder = new FormBuilder();
		formBuilder.nextRow();
		formBuilder.addFirstColumn(instancesLabel);
		formBuilder.add(filterPanel.getComponent());
		
		formBuilder.nextRowNoSpace();
		formBuilder.add(filterPanel.getFilterLabel());

		formBuilder.nextRow();
		formBuilder.addFirstColumn(columnsLabel);
		// Columns, Rows and Movie accept several attributes (true), while Color and Size accept
		// one (false), matching how only the first is used for them.
		columnsDropPanel = new RankedListDropListPanel(null, true, COLUMNS_DRAG_DROP_NAME) {
			public void notifyChanged(String sourceOwnerName, String destOwnerName) {
				RankedListDropComponent.this.dragDropChanged(sourceOwnerName, destOwnerName);
			}
		};
		formBuilder.add(columnsDropPanel.getComponent());
		formBuilder.nextSmallRow();
		formBuilder.addFirstColumn(rowsLabel);
		rowsDropPanel = new RankedListDropListPanel(null, true, ROWS_DRAG_DROP_NAME) {
			public void notifyChanged(String sourceOwnerName, String destOwnerName) {
				RankedListDropComponent.this.dragDropChanged(sourceOwnerName, destOwnerName);
			}
		};
		formBuilder.add(rowsDropPanel.getComponent());

		formBuilder.nextRow();
		formBuilder.addFirstColumn(colorLabel);
		colorDropPanel = new RankedListDropListPanel(null, false, COLOR_DRAG_DROP_NAME) {
			public void notifyChanged(String sourceOwnerName, String destOwnerName) {
				RankedListDropComponent.this.dragDropChanged(sourceOwnerName, destOwnerName);
			}
		};
		formBuilder.add(colorDropPanel.getComponent());

		formBuilder.nextSmallRow();
		formBuilder.addFirstColumn(sizeLabel);
		sizeDropPanel = new RankedListDropListPanel(null, false, SIZE_DRAG_DROP_NAME) {
			public void notifyChanged(String sourceOwnerName, String destOwnerName) {
				RankedListDropComponent.this.dragDropChanged(sourceOwnerName, destOwnerName);
			}
		};
		formBuilder.add(sizeDropPanel.getComponent());
		
		formBuilder.nextRow();
		formBuilder.addFirstColumn(animateLabel);
		animateDropPanel = new RankedListDropListPanel(null, true, ANIMATE_DRAG_DROP_NAME) {
			public void notifyChanged(String sourceOwnerName, String destOwnerName) {
				RankedListDropComponent.this.dragDropChanged(sourceOwnerName, destOwnerName);
			}
		};
		formBuilder.add(animateDropPanel.getComponent());
		formBuilder.nextSmallRow();
		// Hidden until Movie attributes exist; createAnimationFrames switches its visibility.
		moviePanel.setVisible(false);
		formBuilder.add(moviePanel);
		formBuilder.nextSmallRow();

		formBuilder.addLabel("List Name:");
		labelRankedListsByComboBox = new JComboBox();
		formBuilder.add(labelRankedListsByComboBox);

		JButton saveSettingsButton = new JButton("Save Settings\u2026");
		saveSettingsButton.setToolTipText("Save current settings");
		saveSettingsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = UIUtil.showInputDialog(getComponent(), "Saved setting name", "");
				// A cancelled dialog (null) or an empty name saves nothing; the file is the name
				// plus ".xml" in the settings folder, and a file with the same name is
				// overwritten.
				if (name != null && name.length() > 0) {
					SavedRankedListSettings setting = new SavedRankedListSettings(name, filterPanel, highlightTrack);
					String xml = setting.toXML();
					File dir = getSavedSettingsDir();
					try {
						com.google.common.io.Files.write(xml, new File(dir, name + ".xml"), Charset.defaultCharset());
					} catch (IOException e1) {
						// A write failure is printed and reported to the user; the list is refreshed from disk.
						e1.printStackTrace();
						UIUtil.showErrorDialog(getComponent(), "Unable to save setting \"" + name + "\".");
					}
					// Reruns after success or failure so the list matches what is on disk.
					updateSavedSettings();
				}
			}
		});
		JButton loadButton = new JButton("Load");
		loadButton.setToolTipText("Load settings");
		loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				File dir = getSavedSettingsDir();
				// With nothing selected the name becomes "null.xml"; the exists check skips any
				// file that is absent.
				File f = new File(dir, savedSettingsComboBox.getSelectedItem() + ".xml");
				if (f.exists()) {
					try {
						String xml = com.google.common.io.Files.toString(f, Charset.defaultCharset());
						SavedRankedListSettings setting = SavedRankedListSettings.fromXML(xml);
						// Saved attribute names are resolved against this component's attribute
						// array while the lists and filter are refilled.
						setting.load(rowsDropPanel, columnsDropPanel, sizeDropPanel, colorDropPanel, filterPanel,
								attributes);
					} catch (IOException e) {
						// Read or parse failures are only printed; the current settings stay as
						// they are.
						e.printStackTrace();
					}
				}
			}
		});
		JButton removeSettings = new JButton("Remove");
		removeSettings.setToolTipText("Remove setting");
		removeSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				File dir = getSavedSettingsDir();
				File f = new File(dir, savedSettingsComboBox.getSelectedItem() + ".xml");
				// The list is rebuilt from the folder whatever the delete returned.
				f.delete();
				updateSavedSettings();
			}
		});
		formBuilder.nextRow();
		formBuilder.addSpanned(UIUtil.buildLeftRightAlignedBar(new JButton[] { saveSettingsButton }, new JButton[0]));
		savedSettingsComboBox = UIUtil.createComboBox();
		formBuilder.nextSmallRow();
		savedSettingsPanel = UIUtil.buildLeftRightAlignedBar(new JComponent[] { savedSettingsComboBox, removeSettings,
				loadButton }, new JButton[0]);
		// Must come after savedSettingsPanel is created, because updateSavedSettings sets that
		// panel's visibility.
		updateSavedSettings();
		formBuilder.addSpanned(savedSettingsPanel);

		// A zero minimum size lets the layout shrink the form below its preferred size.
		formBuilder.getPanel().setMinimumSize(new Dimension());
		mainPanel = formBuilder.getPanel();
	}

	public RankedListFilterableAttribute[] getAttributes() {
		return attributes;
	}
	
	public JComponent getComponent() {
		return mainPanel;
	}
	
	public HighlightTrack getHighlightTrack() {
		return highlightTrack;
	}
	
	public RankedListFilterDropPanel getInstancesPanel() {
		return filterPanel;
	}
	
	public JComboBox getLabelRankedListsByComboBox() {
		return labelRankedListsByComboBox;
	}
	/**
	 * A move between two lists reports both owners, so every list named on either side is reread,
	 * and empty lists become null. Example: dragging from Rows to Columns matches both names, so
	 * setGroupBy gets rows and columns together. The track is notified once after all updates.
	 */
	protected void dragDropChanged(String sourceOwnerName, String destOwnerName) {
		boolean updateAnimationFrames = false;

		if (COLUMNS_DRAG_DROP_NAME.equals(destOwnerName) || COLUMNS_DRAG_DROP_NAME.equals(sourceOwnerName)) {
			List<Object> columnAttributes = columnsDropPanel.getDroppedData();
			if (ROWS_DRAG_DROP_NAME.equals(destOwnerName) || ROWS_DRAG_DROP_NAME.equals(sourceOwnerName)) {
				List<Object> rowAttributes = rowsDropPanel.getDroppedData();
				highlightTrack.setGroupBy((rowAttributes.size() == 0) ? null : createIdSupplierArray(rowAttributes),
						(columnAttributes.size() == 0) ? null : createIdSupplierArray(columnAttributes), false);
			} else {
				highlightTrack.setGroupColumnsBy(
						(columnAttributes.size() == 0) ? null : createIdSupplierArray(columnAttributes), false);
			}
			updateAnimationFrames = true;
		} else if (ROWS_DRAG_DROP_NAME.equals(destOwnerName) || ROWS_DRAG_DROP_NAME.equals(sourceOwnerName)) {
			List<Object> rowAttributes = rowsDropPanel.getDroppedData();
			highlightTrack.setGroupRowsBy((rowAttributes.size() == 0) ? null : createIdSupplierArray(rowAttributes),
					false);
			updateAnimationFrames = true;
		}
		if (SIZE_DRAG_DROP_NAME.equals(destOwnerName) || SIZE_DRAG_DROP_NAME.equals(sourceOwnerName)) {
			List<Object> attributes = sizeDropPanel.getDroppedData();
			setSizeBy(attributes);
			updateAnimationFrames = true;
		}
		if (COLOR_DRAG_DROP_NAME.equals(destOwnerName) || COLOR_DRAG_DROP_NAME.equals(sourceOwnerName)) {
			List<Object> attributes = colorDropPanel.getDroppedData();
			setColorBy(attributes);
			updateAnimationFrames = true;
		}
		if (ANIMATE_DRAG_DROP_NAME.equals(destOwnerName) || ANIMATE_DRAG_DROP_NAME.equals(sourceOwnerName)) {
			List<Object> attributes = animateDropPanel.getDroppedData();
			setAnimateOver(attributes);
			// setAnimateOver has already rebuilt the frames after the grouping, size and color
			// changes above, so this skips a second rebuild.
			updateAnimationFrames = false;
		}
		if (updateAnimationFrames) {
			createAnimationFrames();
		}
		highlightTrack.notifyListeners();
	}
	
	protected void setColorByContinuous(boolean b) {
		// true means continuous, stored in the property as "Discrete Key" = false.
		highlightTrack.getColorBy().setProperty("Discrete Key", !b);
	}

	/**
	 * Keeps the earlier selection by name, and hides the whole saved-settings row when the folder
	 * holds no settings.
	 */
	protected void updateSavedSettings() {
		String[] names = getSavedSettings();
		Object selection = savedSettingsComboBox.getSelectedItem();
		savedSettingsComboBox.removeAllItems();
		for (String s : names) {
			savedSettingsComboBox.addItem(s);
		}
		savedSettingsComboBox.setSelectedItem(selection);
		savedSettingsPanel.setVisible(savedSettingsComboBox.getItemCount() > 0);
	}
	
	private void createAnimationFrames() {
		// Detached first so clearing and refilling the combo box fires no frame changes; it is
		// added back only once frames have been built.
		animateOverComboBox.removeActionListener(animationComboBoxActionListener);
		animateOverComboBox.removeAllItems();
		animateOverComboBox.setEnabled(animationFrameIdSupplier != null);
		moviePanel.setEnabled(animationFrameIdSupplier != null);
		moviePanel.setVisible(animationFrameIdSupplier != null);
		// Any highlighted frame is cleared before the frames are rebuilt.
		highlightTrack.setAnimationFrameInstanceIds(null);
		if (animationFrameIdSupplier == null) {
			animationFrames = null;
		} else {
			@SuppressWarnings("unchecked")
			List<Combination> product = VectorUtil.getCombinations(animationFrameIdSupplier);
			if (product.size() > 0) {
				String[] names = new String[product.size()];
				// names, groups and product share one index; groupToIndex maps each value
				// collection back to that index.
				Collection<Object>[] groups = new List[product.size()];
				int index = 0;
				Map<Collection<Object>, Integer> groupToIndex = new HashMap<Collection<Object>, Integer>();
				for (Combination group : product) {
					groups[index] = group.getValues();
					groupToIndex.put(group.getValues(), index);
					index++;
				}
				// A frame name is its values formatted by Formatter and joined with ", ", e.g.
				// values "x" and 1 give "x, 1".
				for (int n = groups.length, i = 0; i < n; i++) {
					StringBuilder name = new StringBuilder();
					Collection<Object> group = groups[i];
					for (Object attr : group) {
						if (name.length() > 0) {
							name.append(", ");
						}
						name.append(Formatter.toString(attr));
					}
					names[i] = name.toString();
				}
				Collection<Object> ids = highlightTrack.getAllInstanceIds();
				List<Object> valuesList = new ArrayList<Object>();
				animationFrames = new ArrayList<AnimationFrame>();
				for (String name : names) {
					animationFrames.add(new AnimationFrame(name));
				}
				for (Object id : ids) {
					// valuesList is reused for every id; the map only compares it and does not
					// keep it, so clearing it is enough.
					valuesList.clear();
					for (IdSupplier animate : animationFrameIdSupplier) {
						Object value = animate.get(id);
						valuesList.add(value);
					}
					// Every instance's value combination must be one of the keys, since a missing
					// key unboxes null and throws NullPointerException.
					int frameIndex = groupToIndex.get(valuesList);
					animationFrames.get(frameIndex).add(id);
				}
				// Frames with no instances are dropped, and i-- rechecks the element that shifted
				// into slot i. Example: sizes [2,0,0,3] become [2,3].
				for (int i = 0; i < animationFrames.size(); i++) {
					if (animationFrames.get(i).ids.size() == 0) {
						animationFrames.remove(i);
						i--;
					}
				}
				for (AnimationFrame frame : animationFrames) {
					animateOverComboBox.addItem(frame.name);
				}
				// Starts with no frame selected; the listener is added back after this so the
				// reset does not fire it.
				animateOverComboBox.setSelectedIndex(-1);
				animateOverComboBox.addActionListener(animationComboBoxActionListener);
				// Set after empty frames are removed so movie indices match the list indices.
				moviePanel.setNumberOfFrame(animationFrames.size());
			}
		}
	}
	
	/**
	 * An empty Movie list clears the suppliers, which hides the movie panel when frames are
	 * rebuilt.
	 */
	private void setAnimateOver(List<Object> attributes) {
		if (attributes.size() == 0) {
			animationFrameIdSupplier = null;
		} else {
			animationFrameIdSupplier = new IdSupplier[attributes.size()];
			for (int i = 0, n = attributes.size(); i < n; i++) {
				animationFrameIdSupplier[i] = getIdSupplier(attributes.get(i));
			}
		}
		createAnimationFrames();
	}
	
	private void setColorBy(List<Object> attributes) {
		// Only the first dropped attribute is used; an empty list clears coloring.
		highlightTrack.setColorBy(attributes.size() == 0 ? null : getIdSupplier(attributes.get(0)), false);
	}
	
	private void setSizeBy(List<Object> attributes) {
		if (attributes.size() == 0) {
			highlightTrack.setSizeBy(null, false);
		} else {
			highlightTrack.setSizeBy(getIdSupplier(attributes.get(0)), false);
		}
	}

	/**
	 * Linear search by supplier name that returns the first match, or null when nothing matches.
	 */
	public static RankedListFilterableAttribute getFilterAttributeByName(RankedListFilterableAttribute[] attributes, String name) {
		for (RankedListFilterableAttribute attr : attributes) {
			if (attr.getFilterValuesSupplier().getName().equals(name)) {
				return attr;
			}
		}
		return null;
	}

	private static IdSupplier[] createIdSupplierArray(List<Object> attributes) {
		IdSupplier[] array = new IdSupplier[attributes.size()];
		for (int n = attributes.size(), i = 0; i < n; i++) {
			array[i] = getIdSupplier(attributes.get(i));
		}
		return array;
	}

	/**
	 * Metadata attributes provide their supplier directly; any other object must be
	 * RankedListFilterData or the cast throws ClassCastException.
	 */
	private static IdSupplier getIdSupplier(Object obj) {
		if (obj instanceof RankedListMetadataDragComponent.RankedListAttribute) {
			return ((RankedListMetadataDragComponent.RankedListAttribute) obj).getFilterValuesSupplier();
		}
		return ((RankedListFilterData) obj).getIdSupplier();
	}

	/**
	 * listFiles returns null if the folder is missing or unreadable, and an empty array is
	 * returned then; names have their extension removed, in whatever order listFiles gives.
	 */
	private static String[] getSavedSettings() {
		File dir = getSavedSettingsDir();
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.getName().endsWith(".xml");
			}
		});
		if (files == null) {
			return new String[] {};
		}
		String[] names = new String[files.length];
		for (int n = files.length, i = 0; i < n; i++) {
			names[i] = IOUtil.getBaseFileName(files[i].getName());
		}
		return names;
	}

	/**
	 * Created on demand; a failure is only printed, so the folder may not exist, listing then
	 * yields nothing and a save fails with an IOException.
	 */
	private static File getSavedSettingsDir() {
		File rootDir = Application.getGENEEDir();
		File dir = new File(rootDir, "Ranked List Settings");
		if (!dir.isDirectory()) {
			if (!dir.mkdirs()) {
				System.err.println("Unable to create directory " + dir);
			}
		}
		return dir;
	}

	/**
	 * A frame's display name plus its instance ids, held in a set so an id added twice counts
	 * once.
	 */
	private static class AnimationFrame {
		private String name;
		private Set<Object> ids;
		public AnimationFrame(String name) {
			this.name = name;
			this.ids = new HashSet<Object>();
		}
		public void add(Object id) {
			ids.add(id);
		}
	}


}
