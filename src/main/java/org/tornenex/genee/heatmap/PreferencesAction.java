/*
 * A Preferences menu action bound to the menu shortcut key plus comma that opens the options
 * dialog of the current Zoomable. It stays disabled until setZoomable supplies a target.
 */
package org.tornenex.genee.heatmap;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.Zoomable;
import org.tornenex.genee.io.util.TrackerUtil;

public class PreferencesAction extends AbstractAction
{
	private Zoomable zoomable;

	public PreferencesAction()
	{
		super("Preferences\u2026");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_COMMA,
			 UIUtil.getMenuShortcutKeyMask()));
		setEnabled(false);
		putValue(Action.SHORT_DESCRIPTION, "Preferences");
		putValue(Action.SMALL_ICON, IconManager.loadIcon("16x16/options.png"));
	}

	public void actionPerformed(ActionEvent e)
	{
		// Records a page view under the action's name before opening the dialog.
		TrackerUtil.trackPageView((String)getValue(Action.NAME));
		zoomable.showOptionsDialog();
	}

	public void setZoomable(Zoomable zoomable)
	{
		this.zoomable = zoomable;
		// The enabled state follows the target, so a null target turns the action off.
		setEnabled(zoomable != null);
	}
}
