/*
 * Shows a vertical, searchable list of values, each a label with a subclass-made icon, and turns
 * presses and arrow keys on them into changes to a Highlighter. setVector or setValues store the
 * values, clear the search text and call createLegend, which rebuilds every row; the nested search
 * component narrows filteredValues and rebuilds too. Presses only restyle existing labels through
 * updateLegend. The panel stays hidden while no values are set or keepHidden is on.
 */
package org.tornenex.genee.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import org.tornenex.genee.category.VectorVisualMapper;
import org.tornenex.genee.heatmap.AbstractIndexedQuickSearch;
import org.tornenex.genee.heatmap.LuceneSearchParser;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public abstract class AbstractLegend extends JPanel {
	/**
	 * Client-property key under which each label keeps its value for later presses and restyling.
	 */
	private static final String GENEE_VALUE = "genee.value";
	
	protected Highlighter highlighter;
	protected Vector vector;
	protected VectorVisualMapper visualMapper;
	
    private Collection<Object> allValues;
    private CellConstraints cc;
    /**
     * The shown subset: the same collection as allValues after setValues or an empty search, else
     * a list built by the search component; null allValues means no legend.
     */
    private Collection<Object> filteredValues; 
    private FormLayout formLayout;
    private boolean keepHidden;
    /**
     * Arrow-key anchor; after a rebuild it may no longer be among the components.
     */
    private JLabel lastSelectedLabel;
    private SearchComponent searchComponent;
    
    public AbstractLegend(Highlighter highlighter) {
    	this.highlighter = highlighter;
		
		setFont(new Font(UIUtil.getFontName(), Font.PLAIN, UIUtil.DEFAULT_FONT_SIZE));
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		cc = new CellConstraints();
		
        AbstractAction moveUp = new AbstractAction("moveUp") {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeSelection(true);
			}
        };
        AbstractAction moveDn = new AbstractAction("moveDn") {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeSelection(false);
			}
        };

        // Bound in both the ancestor and focused maps so arrows work whether the panel or a child
        // such as the search field has focus.
        KeyStroke up = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(up, "moveUp");
        getInputMap().put(up, "moveUp");
        getActionMap().put("moveUp", moveUp);

        KeyStroke dn = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(dn, "moveDn");
        getInputMap().put(dn, "moveDn");
        getActionMap().put("moveDn", moveDn);
		
		// Labels have their own mouse listeners, so clicks on them don't reach here; clicks that
		// do reach here clear all highlighting.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (AbstractLegend.this.highlighter != null) {
					AbstractLegend.this.highlighter.clearHighlighted();
				}
				createLegend();
			}
		});
		
		searchComponent = new SearchComponent();
		
        setVisible(false);
    }
    
    /**
     * Builds a fresh one-column layout: search row, 2px gap row, then one label row per filtered
     * value. Visibility follows allValues, so a search with no matches still shows the search
     * field.
     */
    public void createLegend() {
    	removeAll();
		
		formLayout = new FormLayout("p", "");
		setLayout(formLayout);    	
		
		if (filteredValues != null) {
			formLayout.appendRow(UIUtil.decodeRowSpec("p"));
			add(searchComponent, cc.xy(1, formLayout.getRowCount()));
			
			formLayout.appendRow(UIUtil.decodeRowSpec("2px"));
			
			// With A highlighted among A and B, A is bold and B faded; with nothing highlighted
			// both stay plain.
			boolean highlightedColorsEmpty = (highlighter == null) ? true : highlighter.isHighlightedEmpty();
			
			for (final Object value : filteredValues) {
				boolean faded =
					highlighter == null ? false : (!highlightedColorsEmpty && !highlighter.isHighlighted(value));
				boolean highlighted =
					highlighter == null ? false : (!highlightedColorsEmpty &&  highlighter.isHighlighted(value));
				
				final JLabel label = createLabel(faded, highlighted, value);
				label.setIcon(createIcon(value));

				if (value != null) {
					label.setText(Formatter.toString(value));
				}
				
				formLayout.appendRow(UIUtil.decodeRowSpec("p"));
				add(label, cc.xy(1, formLayout.getRowCount()));				
			}
		}
		
		setVisible(allValues != null);
		
		revalidate();
		repaint();
    }
    
    @Override
    public Dimension getMinimumSize() {
    	return new Dimension();
    }
    
    @Override
    public void print(Graphics g) {
    	// The search field is left out of printed output.
    	searchComponent.setVisible(false);
    	super.print(g);
    	searchComponent.setVisible(true);
    }
    
    public void setKeepHidden(boolean hidden) {
    	this.keepHidden = hidden;
    	
    	setVisible(allValues != null);
    }
    
    public void setValues(Collection<Object> values) {
		allValues = values;
		filteredValues = values;
		
		searchComponent.getTextField().setText("");
		
		createLegend();
	}
    
    public void setVector(Vector vector) {
    	this.vector = vector;
    	
    	setValues(vector == null ? null : VectorUtil.getValues(vector));
    }
    
    public void setVectorVisualMapper(VectorVisualMapper visualMapper) {
    	this.visualMapper = visualMapper;
    }
    
    @Override
    public void setVisible(boolean visible) {
    	visible = visible && !keepHidden;
    	
    	super.setVisible(visible);
    }
    
    protected abstract Icon createIcon(Object value);
    protected abstract void showEditDialog(Object value);
    
    /**
     * Component 0 is the search field and 1 to length-1 are labels, so moves wrap there: with
     * three labels, up from 1 goes to 3 and down from 3 to 1. Without a present anchor index 1 is
     * chosen, then handled as a plain press.
     */
    private void changeSelection(boolean up) {
		synchronized (getTreeLock()) {
			int index = -1;
			Component[] components = getComponents();
			
			// the first component is the search field; nothing to select without labels
			if (components.length <= 1) {
				return;
			}
			
			if (lastSelectedLabel != null) {
				for (int i=0, length=components.length; i<length; i++) {
					if (lastSelectedLabel == components[i]) {
						index = i;
						break;
					}
				}
			}

			if (index == -1) {
				index = 1;
			} else {
				if (up) {
					index--;
				} else {
					index++;
				}
				if (index < 1) {
					index = components.length - 1;
				}
				if (index == components.length) {
					index = 1;
				}
			}
			
			labelMousePressed((JLabel)components[index], false);
		}
    }
	
	/**
	 * The first press of a double click already selects; a later unconsumed press in the series
	 * opens the edit dialog, and shift marks the press as additional.
	 */
	private JLabel createLabel(boolean faded, boolean bolded, final Object value) {
		final JLabel label = new JLabelFaded(faded);
		
		label.putClientProperty(GENEE_VALUE, value);
		
        if (bolded) {
        	label.setFont(label.getFont().deriveFont(Font.BOLD));
        }
		
        label.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mousePressed(MouseEvent e) {
        		if (e.getClickCount() > 1 && !e.isConsumed()) {
        			showEditDialog(value);
        		} else {
        			boolean additional = e.isShiftDown();
        			labelMousePressed(label, additional);
        		}
        	}
        });

        return label;
	}
	
	/**
	 * Bold marks an already highlighted value: a plain label is added, with !additional as the
	 * second argument, a bold one on plain press clears all highlights, and on shift removes only
	 * its value. Without a highlighter only the anchor changes.
	 */
	private void labelMousePressed(JLabel label, boolean additional) {
		this.lastSelectedLabel = label;
		
		if (highlighter != null) {
			Object value = label.getClientProperty(GENEE_VALUE);
			boolean bolded  = label.getFont().isBold();
			
			if (!bolded) {
				highlighter.addHighlighted(value, !additional);
			} else {
				if (!additional) {
					highlighter.clearHighlighted();
				} else {
					highlighter.removeHighlighted(value);
				}
			}
			
			updateLegend();
		}
	}

	/**
	 * Same bold and fade rules as createLegend, applied in place; the labels are made by
	 * createLabel as JLabelFaded, which the cast relies on.
	 */
	private void updateLegend() {
        boolean highlightedColorsEmpty = (highlighter == null) ? true : highlighter.isHighlightedEmpty();

        synchronized (getTreeLock()) {
            for (Component c : getComponents()) {
                if (c instanceof JLabel) {
                    JLabelFaded label = (JLabelFaded)c;
                    Object value = label.getClientProperty(GENEE_VALUE);
                    boolean faded =
                        highlighter == null ? false : (!highlightedColorsEmpty && !highlighter.isHighlighted(value));
                    boolean highlighted =
                        highlighter == null ? false : (!highlightedColorsEmpty &&  highlighter.isHighlighted(value));
                    label.setFaded(faded);
                    label.setFont(highlighted ? label.getFont().deriveFont(Font.BOLD) : label.getFont().deriveFont(Font.PLAIN));
                }
			}
		}
	}
	
    private class SearchComponent extends AbstractIndexedQuickSearch {
		@Override
		protected LuceneSearchParser.SearchPredicateAdapterCreator createSearchPredicateAdapterCreator() {
			return new LuceneSearchParser.SearchPredicateAdapterCreator() {
				public LuceneSearchParser.IndexedSearchPredicate create(LuceneSearchParser.InternalSearchPredicate internalSearchPredicate) {
					return new LuceneSearchParser.ListModelSearchPredicateAdapter(internalSearchPredicate);
				}
			};
		}
	
		@Override
		protected Collection<String> getAvailableFieldNames() {
			return null;
		}
	
		@Override
		protected String getSavedSearchKey() {
			return null;
		}
	
		/**
		 * With a predicate, values are tested by position in allValues and the kept ones go to a
		 * new list, with kept and total counts passed to the label; without one, all values show
		 * again. Either way the legend is rebuilt.
		 */
		@Override
		protected void notifyFilterChanged() {
			if (searchPredicate != null) {
				int i = 0;
				filteredValues = new ArrayList<>();
				
				final Iterator<Object> it = allValues.iterator();
				
				// getElementAt ignores its index and returns the next element, so it is right only
				// when elements are read once each in ascending order.
				searchPredicate.setData(new ListModel() {
					public void addListDataListener(ListDataListener l) {
					}
					public Object getElementAt(int index) {
						return it.next();
					}
					public int getSize() {
						return allValues.size();
					}
					public void removeListDataListener(ListDataListener l) {
					}
				});
				
				for (Object value : allValues) {
					if (searchPredicate.accept(i)) {
						filteredValues.add(value);
					}
					
					i++;
				}
				
				setLabelText(filteredValues.size(), allValues.size());
			} else {
				filteredValues = allValues;
				clearLabelText();
			}

			createLegend();
		}
	}
}
