/*
 * Opens a PRISM dialog with compound and RNAi input panels, both built from the current project.
 * On OK it runs the process method of the panel on the selected tab and then disposes the dialog.
 * The dialog is built on first use and reused afterwards, so the panels keep the project from that
 * first call, along with any input entered in them.
 */
package org.tornenex.genee.luminex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.luminex.ui.compound.method2.PRISMCompoundInputGUI;
import org.tornenex.genee.luminex.ui.rnai.PRISMRNAiInputGUI;

// shows a dialog with two tabs, one for compound and one for RNAi,
// and runs the processing of the selected tab on OK

public class PrismPreprocessAction extends AbstractAction {

    private GENEEWindow dialog = null;
    private PRISMCompoundInputGUI preprocessCompoundInputGUI;
    private PRISMRNAiInputGUI rnaiInputGUI;

    public PrismPreprocessAction() {
        super( "PRISM…" );
    }

    public void actionPerformed(ActionEvent e) {
    	// Later calls only show the existing dialog again.
    	if ( dialog == null ) {
    		
	   		Project project = Application.getProject(); 
	    	preprocessCompoundInputGUI = new PRISMCompoundInputGUI( project );
	    	rnaiInputGUI = new PRISMRNAiInputGUI( project );
	    	
	    	final JTabbedPane tabbedPane = new JTabbedPane();
	    	tabbedPane.addTab("Compound", new JScrollPane( preprocessCompoundInputGUI.getPanel() ));
	    	tabbedPane.addTab("RNAi", new JScrollPane( rnaiInputGUI.getPanel()) );
    	
	        ActionListener okListener = new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	            	TrackerUtil.trackPageView("PRISM");
	            	
	            	
	            	// Tab index 1 is RNAi because it was added second; any other index runs the
	            	// compound panel.
	            	if (tabbedPane.getSelectedIndex() == 1) {
	            		rnaiInputGUI.process();
	            	} else {
	            		preprocessCompoundInputGUI.process();
	            	}
	            	// Disposed only after process returns; the same dialog object is shown again
	            	// on the next call.
	            	dialog.dispose();
	            }
	        };
	
	        dialog = Application.createDialog("PRISM" ); 
	        dialog.getContentPane().add(tabbedPane);
	        
	        dialog.getContentPane().add(UIUtil.buildOKCancelBar(dialog, okListener), BorderLayout.SOUTH);
	        dialog.setSize( 700, 600 );
    	}
        dialog.setVisible(true);
    }

}
