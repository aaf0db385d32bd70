package org.tornenex.genee.application;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

import javax.swing.JFrame;

/**
 * A window that shows an image while the application starts.
 */
public class SplashWindow extends Window {

	private static final long serialVersionUID = 1L;

	private static SplashWindow instance;

	private final Image image;

	private SplashWindow(JFrame owner, Image image) {
		super(owner);
		this.image = image;
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}
		int width = image.getWidth(this);
		int height = image.getHeight(this);
		setSize(width, height);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screen.width - width) / 2, (screen.height - height) / 2);
	}

	@Override
	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, this);
	}

	/** Shows the image at the URL in the middle of the screen; nothing when the URL is null. */
	public static void splash(URL imageURL) {
		if (imageURL != null && instance == null) {
			instance = new SplashWindow(new JFrame(), Toolkit.getDefaultToolkit().createImage(imageURL));
			instance.setVisible(true);
		}
	}

	/** Calls the static startup(String[]) method of the named class. */
	public static void startup(String className, String[] args) {
		try {
			Class.forName(className).getMethod("startup", String[].class).invoke(null, (Object) args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void disposeSplash() {
		if (instance != null) {
			instance.getOwner().dispose();
			instance = null;
		}
	}
}
