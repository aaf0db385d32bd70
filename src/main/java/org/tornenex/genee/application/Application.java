/*
 * Acts as the static entry point and hub for the desktop app. main or startup parses the
 * command-line arguments, and init then builds the window manager, tree navigator and file-open
 * listeners before either the license dialog or session loading runs. A static initializer runs
 * first: it fixes the app name, build status and cache folder and, on macOS, links the application
 * menu to quit, open, showPreferences and showAbout by reflection. Later, add places result
 * folders in the navigator and auto-opens their windows on the Swing event thread, while quit
 * confirms exit, may save sessions and runs the shutdown task. Window bounds, the recent-files
 * list, registration details and the license flag are all kept in the per-package Preferences
 * node.
 */
package org.tornenex.genee.application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.io.FileUtils;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.BreadthFirstEnumeration;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.GENEEToolTipManager;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.XIcon;
import org.tornenex.genee.heatmap.ExampleDatasetsMenu;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.OpenDatasetFile;
import org.tornenex.genee.heatmap.OpenFile;
import org.tornenex.genee.heatmap.OpenPlateFiles;
import org.tornenex.genee.heatmap.OpenRecentMenu;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.menu.AboutAction;
import org.tornenex.genee.io.persistence.SessionSaver;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.luminex.LuminexImporter;
import org.tornenex.genee.server.GeneeServer;
import org.jdesktop.swingx.util.OS;

/**
 * Holds only static state, and the private constructor blocks instances; init must run before any
 * method that uses windowManager or navigator.
 */
public final class Application {
	/**
	 * Building an instance shows a modal dialog with a Register tab and an Activate tab. The
	 * constructor returns only after the dialog is disposed, so startup waits here until
	 * activation succeeds or the user ends the process.
	 */
	private static class LicenseKey {
		private JButton activateButton;
		private TimerTextField activateEmailField;
		private JTextField emailTextField;
		private JTextField hearAbout;
		private TimerTextField licenseKeyField;
		private JTextField nameTextField;
		private JButton okButton;
		private JTextField organizationTextField;

		private LicenseKey() {
			JPanel registerPanel = new JPanel(new BorderLayout());
			okButton = new JButton("I Agree");
			// Stays disabled until enableOkButton1 sees a non-empty organization and an email that
			// passes isValidEmail.
			okButton.setEnabled(false);
			JButton cancelButton = new JButton("I Do Not Agree");
			FormBuilder formBuilder = new FormBuilder();
			formBuilder.nextRow();
			formBuilder.addLabel("Name");
			nameTextField = new JTextField(40);
			nameTextField.setColumns(40);
			formBuilder.add(nameTextField);
			formBuilder.nextRow();
			formBuilder.addLabel("Email");
			// Declared as JTextField but built as a TimerTextField, so its update callback can
			// recheck the I Agree button as the user types.
			emailTextField = new TimerTextField() {
				public void update() {
					enableOkButton1();
				}
			};
			emailTextField.setColumns(40);
			formBuilder.add(emailTextField);
			formBuilder.nextRowNoSpace();
			formBuilder.add(UIUtil.createSmallLabel("academic or nonprofit email address"));
			formBuilder.nextRow();
			organizationTextField = new TimerTextField() {
				public void update() {
					enableOkButton1();
				}
			};
			organizationTextField.setColumns(40);
			formBuilder.addLabel("Organization");
			formBuilder.add(organizationTextField);
			formBuilder.nextRow();
			formBuilder.addLabel("How did you hear about GENE-E?");
			hearAbout = new JTextField(40);
			formBuilder.add(hearAbout);
			formBuilder.nextRow();
			formBuilder.nextRow();
			JEditorPane licensePane = new JEditorPane();
			licensePane.setContentType("text/html");
	
			licensePane.setPreferredSize(new Dimension(400, 400));
			licensePane.setEditable(false);
			try {
				// A failed load is only printed; the license pane stays empty while the form still
				// works.
				licensePane.setPage(getClass().getResource(
						"/org/tornenex/genee/resources/License.html"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	
			registerPanel.add(formBuilder.getPanel(), BorderLayout.NORTH);
			registerPanel.add(UIUtil.createNoBorderScrollPane(licensePane));
			registerPanel.add(UIUtil.buildOKCancelBar(okButton, cancelButton), BorderLayout.SOUTH);
	
			JPanel activatePanel = new JPanel(new BorderLayout());
			FormBuilder activateForm = new FormBuilder();
			activateForm.nextRow();
			activateForm.addLabel("Email");
			activateButton = new JButton("Activate");
			activateEmailField = new TimerTextField() {
				public void update() {
					enableActivateButton();
				}
			};
			activateEmailField.setColumns(40);
			activateForm.add(activateEmailField);
			activateForm.nextRow();
			activateForm.addLabel("License Key");
			licenseKeyField = new TimerTextField() {
	
				public void update() {
					enableActivateButton();
				}
			};
			licenseKeyField.setColumns(40);
			activateForm.add(licenseKeyField);
	
			activatePanel.add(activateForm.getPanel());
			// Enabled only by enableActivateButton, once the email and key pass isValidLicense.
			activateButton.setEnabled(false);
			JButton exitButton = new JButton("Exit");
			activatePanel.add(UIUtil.buildOKCancelBar(activateButton, exitButton),
					BorderLayout.SOUTH);
			exitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Ends the whole process with status 1 instead of returning to startup.
					System.exit(1);
				}
			});
	
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.addTab("Register", registerPanel);
			tabbedPane.addTab("Activate GENE-E", activatePanel);
			final JDialog dialog = new JDialog(UIUtil.getCurrentFrame(), "GENE-E License");
	
			activateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String email = activateEmailField.getText().trim();
					String key = licenseKeyField.getText().trim();
					// Rechecks the fields at click time because the button state is refreshed only
					// when the timer fields fire update.
					if (isValidLicense(email, key)) {
						Preferences p = Preferences.userNodeForPackage(Application.class);
						// hasProvidedLicenseKey needs this flag and also the email that a
						// successful registration stores; the email typed in the Activate tab is
						// not stored here.
						p.putBoolean(APP_NAME + ".license.key", true);
						p.put(APP_NAME + ".license", key);
						try {
							p.sync();
							// The dialog closes only after the preferences reach the backing
							// store; if sync fails, the dialog stays open.
							dialog.dispose();
						} catch (BackingStoreException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
	
			UIUtil.setDialogBorder((JComponent) dialog.getContentPane());
			dialog.getContentPane().add(tabbedPane);
			dialog.setModal(true);
			// The window frame's close control does nothing, so the only ways out are a successful
			// activation or the two exit buttons.
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.pack();
			dialog.setLocationRelativeTo(dialog.getParent());
	
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.exit(1);
				}
			});
	
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The email is trimmed and lower-cased and the name trimmed, while the
					// organization and hear-about text are sent as typed.
					String email = emailTextField.getText().trim().toLowerCase();
					String hear = hearAbout.getText();
					String name = nameTextField.getText().trim();
					String organization = organizationTextField.getText();
	
					InputStream is = null;
					try {
						// Sends the registration as a GET query with each field URL-encoded in
						// UTF-8, so spaces or ampersands in a field cannot break the query.
						URL url = new URL(
								"http://register.example/register.php?email="
										+ URLEncoder.encode(email, "UTF-8") + "&name="
										+ URLEncoder.encode(name, "UTF-8") + "&organization="
										+ URLEncoder.encode(organization, "UTF-8") + "&hear="
										+ URLEncoder.encode(hear, "UTF-8"));
						URLConnection con = url.openConnection();
						is = con.getInputStream();
						// Reads the reply in 100-byte chunks until end of stream; a trimmed body
						// of 1 counts as success and anything else as a refusal.
						byte[] response = new byte[100];
						int bytesRead;
						StringBuilder sb = new StringBuilder();
						while ((bytesRead = is.read(response)) != -1) {
							sb.append(new String(response, 0, bytesRead));
						}
	
						if ("1".equals(sb.toString().trim())) {
							// On success the email, name and organization are saved, the Activate
							// tab is selected with its email filled in, and the user is told to
							// wait for the key.
							Preferences p = Preferences.userNodeForPackage(Application.class);
							p.put(APP_NAME + ".email", email);
							p.put(APP_NAME + ".name", name);
							p.put(APP_NAME + ".organization", organization);
							p.sync();
							activateEmailField.setText(email);
							tabbedPane.setSelectedIndex(1);
							UIUtil.showMessageDialog(dialog,
											"Please check your email for your license key. This make take a minute.");
						} else {
							UIUtil.showErrorDialog(dialog, "Unable to register. Please try again.");
						}
					} catch (Exception x) {
						x.printStackTrace();
						UIUtil.showErrorDialog(dialog, "Unable to register. Please try again.");
					} finally {
						// The stream is closed whatever happened, and a failure while closing is
						// ignored.
						if (is != null) {
							try {
								is.close();
							} catch (IOException x) {
							}
						}
					}
				}
			});
	
			// setVisible blocks because the dialog is modal, so the next line runs only after an
			// activation has disposed it.
			dialog.setVisible(true);
			dialog.dispose();
		}

		/**
		 * Recomputes the Activate button from the current text, trimmed the same way as in the
		 * click handler.
		 */
		private void enableActivateButton() {
			activateButton.setEnabled(isValidLicense(activateEmailField.getText().trim(),
					licenseKeyField.getText().trim()));
		}

		/**
		 * The email is lower-cased before checking and the organization must be non-empty; the
		 * name and hear-about fields are optional.
		 */
		private void enableOkButton1() {
			String email = emailTextField.getText().trim().toLowerCase();
			okButton.setEnabled(email.length() > 0 && organizationTextField.getText().length() > 0
					&& isValidEmail(email));
		}
	}

	/**
	 * Construction asks which saved sessions to reload and loads the chosen ones in the
	 * background. The picker appears only in development builds that have at least one session
	 * folder.
	 */
	private static class OpenSessions {
		private JPanel checkBoxPanel = new JPanel();

		private JPanel panel;

		private OpenSessions() {
			File[] sessionDirs = SessionSaver.getSessionDirs();
			final Set<String> sessions = new HashSet<String>();
			// In production builds the set stays empty, so nothing is loaded.
			if (isDevVersion() && sessionDirs.length > 0) {
				panel = new JPanel(new BorderLayout());
				panel.add(new JLabel("Select sessions to load"), BorderLayout.NORTH);
				createForm(sessionDirs);
				panel.add(checkBoxPanel);
	
				if (UIUtil.showOkCancelDialog(UIUtil.getCurrentFrame(), panel, "Load Session")) {
					int nc = checkBoxPanel.getComponentCount();
					for (int i = 0; i < nc; i++) {
						Component c = checkBoxPanel.getComponent(i);
						if (c instanceof JCheckBox && ((JCheckBox) c).isSelected()) {
							// Checkbox labels are session folder names, so the label text is what
							// SessionSaver.open receives.
							sessions.add(((JCheckBox) c).getText());
						}
					}
				}
			}
	
			if (sessions.size() > 0) {
				// Loading runs off the event thread, and succeeded receives one root node for each
				// opened session.
				new BackgroundTask<GENEEFolderNode[]>("Loading session") {
					@Override
					protected GENEEFolderNode[] doInBackground() throws Exception {
						TrackerUtil.logEvent("Open Session");
						return SessionSaver.open(sessions);
					}
	
					@Override
					protected void succeeded(GENEEFolderNode[] sessionRootDirs) {
						try {
							for (GENEEFolderNode rootNode : sessionRootDirs) {
								for (@SuppressWarnings("unchecked")
								Enumeration<GENEEFolderNode> children = rootNode.children(); children.hasMoreElements();) {
									GENEEFolderNode folder = children.nextElement();
									// Each child folder is tagged with its session name and
									// detached from the session root, because add attaches a node
									// to the navigator root only when it has no parent.
									folder.setSessionName(rootNode.getSessionName());
									folder.setParent(null);
									add(folder);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
	
				}.execute();
			}
		}

		/**
		 * Rebuilds the checkbox panel from scratch, with one row per session holding a checkbox
		 * and a delete button.
		 */
		private void createForm(final File[] sessionDirs) {
			checkBoxPanel.removeAll();
	
			final FormBuilder formBuilder = new FormBuilder(checkBoxPanel);
			for (final File session : sessionDirs) {
				formBuilder.nextRow();
				JCheckBox cb = new JCheckBox(session.getName());
				formBuilder.addFirstColumn(cb);
	
				JButton deleteBtn = new JButton(new XIcon());
				deleteBtn.addActionListener(new ActionListener() {
	
					public void actionPerformed(ActionEvent e) {
						if (UIUtil.showOkCancelDialog(formBuilder.getPanel(), "Really delete "
								+ session.getName() + "?", "")) {
							try {
								// A failed delete is printed. The form is still rebuilt from a
								// fresh folder list, which also clears every earlier checkbox
								// selection.
								FileUtils.deleteDirectory(session);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							createForm(SessionSaver.getSessionDirs());
							checkBoxPanel.revalidate();
							checkBoxPanel.repaint();
						}
					}
				});
	
				formBuilder.add(deleteBtn);
			}
		}
	}

	/**
	 * Parses launcher arguments into named fields; a getter returns null, and its isX method
	 * false, when the matching flag was absent.
	 */
	public static class BasicApplicationArgs implements ApplicationArgs {
		private String archive;
		private String atr;
		private String ca;
		private String cc;
		private String data;
		private boolean delete;
		private String gtr;
		private String ra;
		private String rc;
		private Map<String, List<String>> unparsed = new HashMap<String, List<String>>();

		public BasicApplicationArgs(String[] args) {
			// A single argument naming an existing file is taken as the data file without any
			// flag.
			if (args.length == 1 && new File(args[0]).exists()) {
				data = args[0];
			} else {
				// Each recognized flag takes the next argument as its value, so it must be
				// followed by one; e.g. --data a.txt --col-dend a.atr sets data to a.txt and atr
				// to a.atr.
				for (int i = 0; i < args.length; i++) {
					String arg = args[i];
					if (arg.equals("--archive")) {
						archive = args[++i];
					} else if (arg.equals("--col-dend")) {
						atr = args[++i];
					} else if (arg.equals("--row-dend")) {
						gtr = args[++i];
					} else if (arg.equals("--data") || arg.equals("-open")) {
						data = args[++i];
					} else if (arg.equals("--col-text")) {
						ca = args[++i];
					} else if (arg.equals("--col-color-bar")) {
						cc = args[++i];
					} else if (arg.equals("--row-text")) {
						ra = args[++i];
					} else if (arg.equals("--row-color-bar")) {
						rc = args[++i];
					} else if (arg.equals("--deleteJnlp")) {
						// Boolean.valueOf gives true only for the text true, in any case; any
						// other value leaves delete false.
						delete = Boolean.valueOf(args[++i]);
					} else {
						// Unknown flags collect their values in a list, so a repeated flag keeps
						// each value in order. The next token is taken even if it looks like a
						// flag: --x --data f stores --data under --x and leaves f as a key with an
						// empty list.
						List<String> list = unparsed.get(arg);
						if (list == null) {
							list = new ArrayList<String>();
							unparsed.put(arg, list);
						}
						if (i + 1 < args.length) {
							list.add(args[++i]);
						}
					}
				}
			}
		}

		/**
		 * Called by init after the data or archive has been started. When --deleteJnlp true was
		 * given, it removes the file named by the jnlpx.origFilenameArg system property, if that
		 * file exists.
		 */
		public void after() {
			if (delete) {
				String file = System.getProperty("jnlpx.origFilenameArg");
				if (file != null && new File(file).exists()) {
					new File(file).delete();
				}
			}
		}

		public String getArchive() {
			return archive;
		}

		public String getAtr() {
			return atr;
		}

		public String getColumnColorBarColumns() {
			return cc;
		}

		public String getColumnTextColumns() {
			return ca;
		}

		public String getData() {
			return data;
		}

		public String getGtr() {
			return gtr;
		}

		public String getRowColorBarColumns() {
			return rc;
		}

		public String getRowTextColumns() {
			return ra;
		}

		public Map<String, List<String>> getUnparsed() {
			return unparsed;
		}

		/**
		 * Each isX method reports only whether the flag was given, not whether its value is
		 * usable.
		 */
		public boolean isAtr() {
			return atr != null;
		}

		public boolean isColumnColorBarColumns() {
			return cc != null;
		}

		public boolean isColumnTextColumns() {
			return ca != null;
		}

		public boolean isData() {
			return data != null;
		}

		public boolean isGtr() {
			return gtr != null;
		}

		public boolean isRowColorBarColumns() {
			return rc != null;
		}

		public boolean isRowTextColumns() {
			return ra != null;
		}
	}

	/**
	 * The view of launch arguments that init and OpenFile read; init calls after once the
	 * requested data has been opened or queued.
	 */
	public static interface ApplicationArgs {
		void after();

		String getArchive();

		String getAtr();

		String getColumnColorBarColumns();

		String getColumnTextColumns();

		String getData();

		String getGtr();

		String getRowColorBarColumns();

		String getRowTextColumns();

		Map<String, List<String>> getUnparsed();

		boolean isAtr();

		boolean isColumnColorBarColumns();

		boolean isColumnTextColumns();

		boolean isData();

		boolean isGtr();

		boolean isRowColorBarColumns();

		boolean isRowTextColumns();

	}

	/**
	 * Pairs a dotted version number with a build date, both read from build.properties.
	 */
	public static class Version {
		public String date;
		public String versionString;

		public Version(String versionValue, String dateValue) {
			versionString = versionValue;
			date = dateValue;
		}

		/**
		 * True only for the fallback Version that getVersion builds when build.properties cannot
		 * be read.
		 */
		public boolean isLatest() {
			return "Latest version".equals(versionString);
		}
	}

	private static class DefaultOpenFileListener implements OpenFileListener {
		/** {@inheritDoc} */
		public void open(String[] files, String fileType) {
			// The file type picks the importer: LMNX goes to the Luminex import UI, any other
			// non-null type to plate file import, and null to the general dataset loader.
			if ("LMNX".equals(fileType)) {
				LuminexImporter.showLuminexImportUI(files);
			} else if (fileType != null) {
				new OpenPlateFiles(files, fileType);
			} else {
				try {
					OpenDatasetFile.load(files);
				} catch (Exception e) {
					// A dataset load failure shows its exception message in an error dialog.
					UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), e.getMessage());
					System.gc();
				}
			}

			// Only a single-file open is added to the recent-files list; opening several files
			// leaves the list unchanged.
			if (files.length == 1) {
				try {
					updateRecentFilesList(new File(files[0]));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * buildStatus holds one of these two codes, set once by getBuildStatus from build.properties.
	 */
	public static final int BUILD_STATUS_DEV = 0;

	public static final int BUILD_STATUS_PROD = 1;

	/**
	 * Set once in the static block and used in titles, preference keys and the default cache
	 * folder name.
	 */
	private static String APP_NAME;

	private static int buildStatus;

	/**
	 * Root folder for cached data, created when the class loads; setGENEEDir can move it and
	 * record the new path in preferences.
	 */
	private static File CACHE_DIR;

	private static final String CACHE_DIR_PROP = "application.cache.dir";

	private static DefaultOpenFileListener DEFAULT_OPEN_FILE_ACTION_LISTENER;

	/**
	 * True unless the system property org.tornenex.genee.application.exit is false. It decides
	 * whether closing the main window goes through quit and whether the macOS menu handlers are
	 * installed.
	 */
	private static boolean exitOnClose = true;

	/**
	 * Lets add place the tooltip window only on its first run.
	 */
	private static boolean firstTime = true;

	/**
	 * Makes init run its body once; later calls return at once.
	 */
	private static boolean initted = false;

	/**
	 * Null until init runs, and stays null in headless mode.
	 */
	private static TreeNavigator navigator;

	private static List<OpenFileListener> openFileActionListenerList = new ArrayList<OpenFileListener>();

	/**
	 * Null in headless mode, so quit checks it before each use.
	 */
	private static Shutdown shutdownThread = !GraphicsEnvironment.isHeadless() ? new Shutdown() : null;

	/**
	 * Kept so getSingleInstanceListener can return the Web Start listener from main; stays null
	 * when that service is unavailable.
	 */
	private static Object singleInstanceListener;

	private static Version version;

	private static WindowManager windowManager;

	static {
		// The application.name system property overrides the default name.
		APP_NAME = System.getProperty("application.name");
		if (APP_NAME == null) {
			APP_NAME = "GENE-E";
		}
		// Runs before anything else reads buildStatus, since isDevVersion depends on it.
		getBuildStatus();

		// The default cache folder is the user's home plus the app name. A path saved in
		// preferences takes precedence, and any preference error keeps the default.
		String cacheDir = System.getProperty("user.home") + File.separator + getName();
		try {
    		Preferences p = Preferences.userNodeForPackage(Application.class);
	    	String tmp = p.get(CACHE_DIR_PROP, cacheDir);
	    	if (tmp != null) {
				cacheDir = tmp;
	    	}
		} catch (Throwable x) {
		}

		CACHE_DIR = new File(cacheDir);
		if (!CACHE_DIR.exists()) {
			CACHE_DIR.mkdirs();
		}

		exitOnClose = !"false".equalsIgnoreCase(System
				.getProperty("org.tornenex.genee.application.exit"));

		// On macOS with a display, the screen menu bar is enabled. Standalone runs also set the
		// dock icon and link the application menu to this class's methods.
		if (OS.isMacOSX() && !GraphicsEnvironment.isHeadless()) {
			// Generic registration with the Mac OS X application menu
			System.setProperty("apple.laf.useScreenMenuBar", "true");

			if (exitOnClose) {
				System.setProperty("com.apple.mrj.application.apple.menu.about.name", APP_NAME);
				OSXAdapter.setDockIconImage(IconManager.loadIcon("heatmap-64.gif").getImage());

				try {
					// Handlers are looked up by method name through reflection. Renaming quit,
					// open, showPreferences or showAbout, or changing their parameters, breaks
					// menu registration, and the failure only prints a stack trace.
					OSXAdapter.setQuitHandler(Application.class, Application.class.getMethod("quit"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					OSXAdapter.setFileHandler(Application.class, Application.class.getMethod("open",
							new Class[] { String.class }));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					OSXAdapter.setPreferencesHandler(Application.class, Application.class.getMethod(
							"showPreferences", (Class[]) null));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					OSXAdapter.setAboutHandler(Application.class, Application.class.getDeclaredMethod("showAbout",
							(Class[]) null));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		UIUtil.standaloneInit();
	}

	/**
	 * Adds the specified folder node to the TreeNavigator. If any of the
	 * descendant nodes is a ViewableGENEETreeNode with auto open set to
	 * true, then the window associated with that node is opened.
	 *
	 * @param node
	 *           the node that is the root of the added subtree.
	 *
	 * @see ViewableGENEETreeNode#isAutoOpen()
	 */
	public static void add(GENEEFolderNode node) {
		add(node, false);
	}

	/**
	 * The work is queued on the event thread, so the node appears and windows open later, not
	 * before this returns. A node without a parent joins the navigator root. The subtree is then
	 * walked breadth first, and every ViewableGENEETreeNode marked auto open is opened, or only
	 * the first one when openFirstNodeOnly is true.
	 */
	public static void add(GENEEFolderNode node, boolean openFirstNodeOnly) {
		final GENEEFolderNode _node = node;
		UIUtil.invokeLater(new Runnable() {
			public void run() {
				// Once per run, the tooltip window gets its saved bounds or, failing that, a spot
				// 300 pixels left of the screen's right edge and 310 below the top inset.
				if (firstTime) {
					if (!GraphicsEnvironment.isHeadless()
							&& GENEEToolTipManager.sharedInstance().getWindow() != null
							&& !Application.restoreWindowState("info", (Component) GENEEToolTipManager.sharedInstance()
									.getWindow())) {
						((Component) GENEEToolTipManager.sharedInstance()
								.getWindow())
								.setLocation(
										UIUtil.getMaximumWindowSize().width - 300,
										UIUtil.getScreenInsets().top + 310);
					}

					firstTime = false;
				}

				// A node already inside a tree keeps its place; in headless mode navigator is null
				// and nothing is attached.
				if (_node.getParent() == null && navigator != null) {
					DefaultMutableTreeNode root = navigator.getRoot();
					root.add(_node);
				}

				if (_node.getChildCount() > 0) {

					Enumeration<?> children = new BreadthFirstEnumeration(_node);
					boolean opened = false;
					while (children.hasMoreElements()) {
						Object child = children.nextElement();
						if (child instanceof ViewableGENEETreeNode) {
							if (((ViewableGENEETreeNode) child).isAutoOpen()) {
								// Needs windowManager to be set already, which init ensures.
								windowManager.open((ViewableGENEETreeNode) child);
								opened = true;
							}
							// This check runs only after a viewable node, so with
							// openFirstNodeOnly the walk stops at the first auto-open node.
							if (openFirstNodeOnly && opened) {
								break;
							}
						}
					}
				}

				if (navigator != null) {
					navigator.nodeStructureChanged();
				}
			}
		});
	}

	/**
	 * These need init or setWindowManager to have set a window manager first.
	 */
	public static GENEEWindow createDialog(Component c, String title) {
		return windowManager.createInputWindow(c, title);
	}

	public static GENEEWindow createDialog(String title) {
		return windowManager.createInputWindow(title, null);
	}

	public static GENEEWindow createDialog(String title, GENEEWindowNotifier notifier) {
		return windowManager.createInputWindow(title, notifier);
	}

	public static GENEEWindow createViewWindow(String title) {
		return windowManager.createViewWindow(title, null);
	}

	public static GENEEWindow createViewWindow(String title, GENEEWindowNotifier notifier) {
		return windowManager.createViewWindow(title, notifier);
	}

	/**
	 * Development builds add Dev after the version; production builds add nothing, which leaves a
	 * trailing space.
	 */
	public static String getAbout() {
		Version v = getVersion();
		String buildString;
		if (buildStatus == Application.BUILD_STATUS_PROD) {
			buildString = "";
		} else {
			buildString = "Dev";
		}

		return getName() + " version " + v.versionString + " " + buildString + "\n\n" + "Built "
				+ v.date + "\n\n"
				+ "Copyright 2013 Example Org.\n"
				+ "GENE-E was made available through the generosity of " +
						"Example Org.";
	}

	public static File getGENEEDir() {
		return CACHE_DIR;
	}

	public static String getName() {
		return APP_NAME;
	}

	public static TreeNavigator getNavigator() {
		return navigator;
	}

	/**
	 * Returns a copy of the listener list, so a listener added during a pass does not change that
	 * pass.
	 */
	public static OpenFileListener[] getOpenFileActionListeners() {
		return openFileActionListenerList.toArray(new OpenFileListener[0]);
	}

	/**
	 * Null unless the window manager's current node is a project result node.
	 */
	public static Project getProject() {
		GENEETreeNode node = windowManager.getNode();
		return node instanceof ProjectGENEEResultTreeNode ? ((ProjectGENEEResultTreeNode) node).getProject()
				: null;
	}

	/**
	 * Reads build.properties once and caches the result. On any failure, including a missing
	 * resource, the version becomes Latest version dated now, so after this runs version is never
	 * null.
	 */
	public static Version getVersion() {
		if (version == null) {
			URL r = Application.class
					.getResource("/org/tornenex/genee/resources/build.properties");

			Properties props = new Properties();
			InputStream is = null;
			try {
				is = r.openStream();
				props.load(is);
				// Joins the major, minor and minor2 revisions, e.g. 1, 5 and 2 give 1.5.2; a
				// missing key appears as null in the string.
				String versionString = props.get("major.rev") + "."
						+ props.get("minor.rev") + "." + props.get("minor2.rev");
				String date = props.getProperty("date");
				version = new Version(versionString, date);
			} catch (Exception x) {
				version = new Version("Latest version", new Date().toString());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return version;
	}

	public static WindowManager getWindowManager() {
		return windowManager;
	}

	/**
	 * Initializes the GENE-E window manager and tree navigator. If the
	 * specified args pass a data file, then that is opened.
	 */
	public static void init(ApplicationArgs args) {
		// A second call does nothing, even with different args.
		if (initted) {
			return;
		}

		initted = true;
		// A window manager installed earlier through setWindowManager is kept; otherwise the
		// default one is built.
		if (windowManager == null) {
			windowManager = new DefaultWindowManager();
		}
		windowManager.init();

		final Window frame = windowManager.getWindow();
		if (frame instanceof Frame) {
			UIUtil.setFrame((Frame) frame);
		}

		// The default listener goes into the shared list that open walks.
		DEFAULT_OPEN_FILE_ACTION_LISTENER = new DefaultOpenFileListener();
		openFileActionListenerList.add(DEFAULT_OPEN_FILE_ACTION_LISTENER);

		if (!GraphicsEnvironment.isHeadless()) {
			navigator = new TreeNavigator();
		}

		// With exitOnClose the frame ignores its close control and leaves the choice to quit,
		// where the user may cancel; otherwise closing just disposes the frame.
		if (frame instanceof JFrame) {
			if (exitOnClose) {
				((JFrame) frame).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			} else {
				((JFrame) frame).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			}
		}

		if (exitOnClose && frame != null) {
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					quit();
				}
			});
		}

		// Development builds show the build date in the window title.
		String title = getName();
		if (isDevVersion()) {
			title += " " + getVersion().date;
		}

		if (frame instanceof Frame) {
			((Frame) frame).setTitle(title);
		} else if (frame instanceof Dialog) {
			((Dialog) frame).setTitle(title);
		}

		// The navigator takes its saved bounds or moves near the right edge. It is shown unless
		// the navigator.visible preference is false.
		if (!GraphicsEnvironment.isHeadless()) {
			if (navigator != null && navigator.getWindow() != null
					&& !restoreWindowState("navigator", navigator.getWindow())) {
				// Move to right
				navigator.getWindow().setLocation(
						UIUtil.getMaximumWindowSize().width - 300,
						UIUtil.getScreenInsets().top);
			}

			Preferences p = Preferences.userNodeForPackage(Application.class);
			if (p.getBoolean("navigator.visible", true) && navigator.getWindow() != null) {
				navigator.getWindow().show();
			}
		}
		
		GeneeExtensionManager.getInstance();

		// A data file is opened directly and recorded as recent; otherwise an archive path is
		// loaded in the background into an Open File folder.
		if (args != null) {
			OpenFile openFile = new OpenFile(args);
			if (openFile.containsData()) {
				openFile.open();
				try {
					updateRecentFilesList(new File(args.getData()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (args.getArchive() != null) {
				final String name = IOUtil.getBaseFileName(args.getArchive());
				new BackgroundTask<GENEEFolderNode>("Loading " + name) {
					@Override
					protected GENEEFolderNode doInBackground() throws Exception {
						History history = new History("Opened " + name);
						ProjectGENEEResultTreeNode node = ExampleDatasetsMenu.createNodeFromArchive(IOUtil
								.getBaseFileName(args.getArchive()), args.getArchive());
						return new GENEEFolderNode("Open File", history, node);
					}

					@Override
					protected void succeeded(GENEEFolderNode node) {
						Application.add(node);
					}
				}.execute();
			}
			// after runs even when neither data nor an archive was given.
			args.after();
		}

		// The server starts on its own thread, so its setup does not hold up init.
		new Thread() {
			public void run() {
				GeneeServer.getInstance();
			}
		}.start();
	}

	/**
	 * @return true if this is a build marked for development.
	 */
	public static boolean isDevVersion() {
		return buildStatus == BUILD_STATUS_DEV;
	}

	/**
	 * @return true if the application exits when its main window is closed,
	 *         i.e. it runs as a standalone desktop app.
	 */
	public static boolean isStandalone() {
		return exitOnClose;
	}

	/**
	 * The key must equal the MD5 digest of the lower-cased, trimmed email followed by a fixed
	 * salt, written as lower-case hex by BigInteger. That hex has no leading zeros, so a valid key
	 * can be shorter than 32 characters. An email that fails isValidEmail is rejected before
	 * hashing.
	 */
	public static boolean isValidLicense(String email, String key) {
		try {
			email = email.trim().toLowerCase();
			key = key.trim();
			String salt = "LICENSE_SALT_PLACEHOLDER";
			MessageDigest digest = MessageDigest.getInstance("MD5");
			if (!isValidEmail(email)) {
				return false;
			}
			String input = email + salt;
			digest.update(input.getBytes(), 0, input.length());
			byte[] bytes = digest.digest();
			String val = new BigInteger(1, bytes).toString(16);
			return key.equals(val);
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	/**
	 * Launches the application.
	 *
	 * @param args
	 *           the arguments
	 */
	public static void main(String[] args) {
		// Have jnlp SingleInstanceListener in order to be able to open files
		try {
			// Outside Java Web Start the lookup throws and the catch ignores it, so no
			// single-instance listener is set.
			SingleInstanceService singleInstanceService = (SingleInstanceService) ServiceManager
					.lookup("javax.jnlp.SingleInstanceService");

			singleInstanceListener = new SingleInstanceListener() {

				// Arguments from a second launch are parsed like startup arguments, but only a
				// data file is opened; archives are ignored here and after is not called.
				public void newActivation(String[] args) {
					if (args.length > 0) {
						BasicApplicationArgs argsp = new BasicApplicationArgs(args);
						OpenFile openFile = new OpenFile(argsp);
						if (openFile.containsData()) {
							openFile.open();
							try {
								updateRecentFilesList(new File(argsp.getData()));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			};

			singleInstanceService.addSingleInstanceListener((SingleInstanceListener) singleInstanceListener);
		} catch (Throwable x) {
		}

		// On macOS a splash image shows while SplashWindow.startup receives this class name and
		// the arguments; elsewhere startup runs directly.
		if (OS.isMacOSX()) {
			if (!GraphicsEnvironment.isHeadless()) {
				SplashWindow.splash(Application.class
						.getResource("/org/tornenex/genee/resources/GENE-E-splash.gif"));
			}
			SplashWindow.startup(Application.class.getName(), args);
			SplashWindow.disposeSplash();
		} else {
			Application.startup(args);
		}
	}

	/**
	 * Needs a navigator, which init creates only when a display is present.
	 */
	public static void nodeStructureChanged() {
		UIUtil.invokeLater(new Runnable() {
			public void run() {
				navigator.nodeStructureChanged();
			}
		});
	}

	/**
	 * Paths that do not exist are ignored. Every listener gets the file with a null type, so the
	 * default listener loads it as a dataset.
	 */
	public static void open(String path) {
		File f = new File(path);
		if (f.exists()) {
			path = IOUtil.getPath(f);
			String[] files = { path };
			OpenFileListener[] listenerList = getOpenFileActionListeners();
			for (OpenFileListener l : listenerList) {
				l.open(files, null);
			}
		}
	}

	/**
	 * Headless runs exit at once. Otherwise the user is asked to confirm; the method returns false
	 * only on cancel, since confirming ends in System.exit.
	 */
	public static boolean quit() {
		if (GraphicsEnvironment.isHeadless()) {
			System.exit(0);
			return true;
		}

		FormBuilder fb = new FormBuilder();
		fb.nextRow();
		fb.addSpanned(new JLabel("Are you sure you want to exit?"));

		List<GENEEFolderNode> newSessions = SessionSaver.getNewSessions();
		Preferences p = Preferences.userNodeForPackage(Application.class);
		final JCheckBox saveSessionCheckBox = new JCheckBox("Save session", p.getBoolean("save.session", true));

		// The save-session checkbox appears only in development builds that have unsaved new
		// sessions.
		if (isDevVersion() && newSessions.size() > 0) {
			fb.nextRow();
			fb.addSpanned(saveSessionCheckBox);
		}

		if (UIUtil.showOkCancelDialog(UIUtil.getCurrentFrame(), fb.getPanel(), APP_NAME)) {
			if (isDevVersion() && newSessions.size() > 0) {
				if (saveSessionCheckBox.isSelected()) {
					Map<GENEEFolderNode, String> nodeToSessionName = SessionSaver.showGui();
					if (nodeToSessionName != null) {
						if (shutdownThread != null) {
							shutdownThread.setNewSessionName(nodeToSessionName);
						}
					}
				}
			}
			// The checkbox state is saved even when it was hidden, which keeps the earlier
			// preference value.
			p.putBoolean("save.session", saveSessionCheckBox.isSelected());

			try {
				p.sync();
			} catch (BackingStoreException x) {
				x.printStackTrace();
			}
			// The shutdown task runs before exit and carries any session names chosen in the save
			// dialog.
			if (shutdownThread != null) {
				shutdownThread.execute();
			}

			System.exit(0);
		}
		return false;
	}

	/**
	 * Keys include the current screen size, so bounds saved at one resolution are not reused at
	 * another; e.g. on a 1920 by 1080 screen with key navigator, the width key is
	 * 1920.1080.navigator.width. Returns true only when width and height are positive and neither
	 * x nor y is -1.
	 */
	public static boolean restoreWindowState(String key, Component window) {
		if (window == null) {
			return false;
		}

		Preferences p = Preferences.userNodeForPackage(Application.class);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		String widthKey = screenSize.width + "." + screenSize.height + "." + key + ".width";
		String heighKey = screenSize.width + "." + screenSize.height + "." + key + ".height";
		String xKey = screenSize.width + "." + screenSize.height + "." + key + ".x";
		String yKey = screenSize.width + "." + screenSize.height + "." + key + ".y";

		int w = p.getInt(widthKey, -1);
		int h = p.getInt(heighKey, -1);
		int x = p.getInt(xKey, -1);
		int y = p.getInt(yKey, -1);

		if (w > 0 && h > 0 && x != -1 && y != -1) {
			window.setSize(w, h);
			window.setLocation(x, y);
			return true;
		}

		return false;
	}

	/**
	 * Tries a rename first and copies the folder if the rename fails. If the copy throws, the
	 * method returns with CACHE_DIR and the saved path unchanged. After a copy, the old folder is
	 * left in place.
	 */
	public static void setGENEEDir(File dir) {
		Preferences p = Preferences.userNodeForPackage(Application.class);
		if (!CACHE_DIR.renameTo(dir)) {
			try {
				FileUtils.copyDirectory(CACHE_DIR, dir);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		p.put(CACHE_DIR_PROP, IOUtil.getPath(dir));
		CACHE_DIR = dir;

		try {
			p.sync();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Setting this before init makes init use this manager instead of building the default one.
	 */
	public static void setWindowManager(WindowManager wm) {
		windowManager = wm;
	}

	public static void showAbout() {
		AboutAction.showAbout();
	}

	/**
	 * Assumes a viewable node's component is a HeatMapPanel; other node types do nothing.
	 */
	public static void showPreferences() {
		GENEETreeNode node = getWindowManager().getNode();
		if (node instanceof ViewableGENEETreeNode) {
			((HeatMapPanel) ((ViewableGENEETreeNode) node).getDisplayInfo().getComponent())
					.getHeatMapEditorKit().getPreferencesAction().actionPerformed(null);
		}
	}

	/**
	 * init runs before the license check, so the main window exists as the dialog's parent.
	 * Sessions are offered only when a license was already present, not right after activation.
	 */
	public static void startup(String[] args) {
		init(new BasicApplicationArgs(args));
		if (!hasProvidedLicenseKey()) {
			new LicenseKey();
		} else {
			openSessions();
		}
	}
	
	static Object getSingleInstanceListener() {
		return singleInstanceListener;
	}

	/**
	 * A missing or unreadable build.properties counts as a development build; only a status of
	 * prod, in any case, marks production.
	 */
	private static void getBuildStatus() {
		URL r = Application.class
				.getResource("/org/tornenex/genee/resources/build.properties");

		Properties props = new Properties();
		InputStream is = null;
		try {
			is = r.openStream();
			props.load(is);
		} catch (Exception x) {
			buildStatus = BUILD_STATUS_DEV;
			return;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		String status = props.getProperty("status");
		if ("prod".equalsIgnoreCase(status)) {
			buildStatus = BUILD_STATUS_PROD;
		} else {
			buildStatus = BUILD_STATUS_DEV;
		}
	}

	/**
	 * Returns true when the stored license flag is set and a registration email is saved, and logs
	 * a startup event for that email. Failing that, the genee.email and genee.license system
	 * properties, when both are set, are checked with isValidLicense.
	 */
	private static boolean hasProvidedLicenseKey() {
		Preferences p = Preferences.userNodeForPackage(Application.class);
		String email = p.get(APP_NAME + ".email", "");
		if (p.getBoolean(APP_NAME + ".license.key", false) == true && !"".equals(email)) {
			TrackerUtil.trackEvent(email, "startup");
			return true;
		} else if (System.getProperty("genee.email") != null
				&& System.getProperty("genee.license") != null) {
			return isValidLicense(System.getProperty("genee.email").trim(), System.getProperty(
					"genee.license").trim());
		}
		return false;
	}

	/**
	 * Requires an at sign and rejects any address containing one of eight listed provider names.
	 * The names are matched as substrings anywhere, local part included.
	 */
	private static boolean isValidEmail(String email) {
		email = email.toLowerCase();
		return email.indexOf('@') != -1 && !email.contains("gmail") && !email.contains("yahoo")
				&& !email.contains("hotmail") && !email.contains("aol.com")
				&& !email.contains("msn.com") && !email.contains("live.com")
				&& !email.contains("zoho.com") && !email.contains("outlook.com");
	}

	/**
	 * OpenSessions builds Swing components, so it is created on the event thread.
	 */
	private static void openSessions() {
		UIUtil.invokeLater(new Runnable() {
			public void run() {
				new OpenSessions();
			}
		});
	}

	/**
	 * Puts the new file's canonical path first, then keeps earlier entries in order, skipping
	 * blanks and duplicates, until 11 paths are held. The stored string starts with a semicolon,
	 * which yields an empty first piece that the blank check skips; e.g. ;/a;/b plus /b becomes
	 * ;/b;/a.
	 */
	private static void updateRecentFilesList(File file) throws IOException {
		if (!file.exists()) {
			return;
		}

		Preferences prefs = Preferences.userNodeForPackage(OpenRecentMenu.class);
		String currentValue = prefs.get("open.recent", null);

		StringBuilder sb = new StringBuilder();

		Set<String> uniqueFiles = new LinkedHashSet<String>();
		uniqueFiles.add(file.getCanonicalPath());

		if (currentValue != null) {
			String[] filesArray = currentValue.split(";");
			for (int i = 0, max = filesArray.length; i < max && uniqueFiles.size() < 11; i++) {
				if (!filesArray[i].trim().equals("")) {
					uniqueFiles.add(filesArray[i]);
				}
			}
		}

		for (String uniqueFile : uniqueFiles) {
			sb.append(";");
			sb.append(uniqueFile);
		}

		prefs.put("open.recent", sb.toString());
		try {
			prefs.sync();
		} catch (BackingStoreException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Prevent creation of Application since all methods are static.
	 */
	private Application() {
	}

}
