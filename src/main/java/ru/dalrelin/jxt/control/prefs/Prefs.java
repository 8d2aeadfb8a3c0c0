/*
 * Static accessors that read and write settings in the per-OS-user java.util.prefs tree under
 * BASE. Some settings live in shared nodes: BASE itself, the print port node and the registration
 * window node. Others live in per-login nodes below BASE/users, named by the entry
 * JXT.getUserEntry returns at call time, so changing that entry changes which settings later calls
 * see. Every call reopens its node, creating it if absent, and nothing is cached. Getters fall
 * back to a default when the key is missing or cannot be parsed.
 */
package ru.dalrelin.jxt.control.prefs;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.control.PrintPort;
import ru.dalrelin.jxt.local.Identity;

public class Prefs {
	/**
	 * Key names may repeat across nodes: USER_NAME and PORT_NAME are both "name" but are only used
	 * in different nodes, so they do not collide.
	 */
	static public final String PRINT_PORT = "PrintPort";
	static public final String PRINTER_TYPE = "printerType";
	static public final String LAST_DIRECTORY_ENTRY = "lastDirectory";
	static public final String BASE = "ru/dalrelin/jxt";
	static public final String CONNECTION_LIST_URL = "connections";
	static public final String PULT = "pult";
	static public final String LOCALE = "locale";
	static public final String WINDOWS_PREFERENCES = "windows/preferences";
	static public final String WINDOWS_MAIN = "windows/main";
	static public final String X = "x";
	static public final String Y = "y";
	static public final String WIDTH = "width";
	static public final String HEIGHT = "height";
	static public final String LAST_CONNECTION = "lastConnection";
	static public final String SHOW_TASKBAR = "showTaskBar";
	static public final String BASE_WINDOWS_REGISTRATION = 
			BASE + "/windows/registration";
	static public final String LAST_USER = "lastUser";
	static public final String USER_NAME = "name";
	static public final String USER_PASSWORD = "password";
	static public final String WINDOW_STATE = "state";
	static public final String UNIT_INCREMENT = "unitIncrement";
	static public final String PORT_NAME = "name";
	static public final String SEND_TIMER_INTERVAL = "sendTimer";
	static public final String OPERATOR = "operator";
	
	static public String getLastDirectory() {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users" + JXT.getUserEntry());
		return base.get(LAST_DIRECTORY_ENTRY, "");
	}
	
	static public void saveLastDirectory(String path) {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users" + JXT.getUserEntry());
		base.put(LAST_DIRECTORY_ENTRY, path);
	}
		
	static public String getConnectionListUrl() {
		Preferences base = Preferences.userRoot().node(BASE);
		return base.get(CONNECTION_LIST_URL, 
				"http://203.0.113.105/jxt/connections.xml");
	}
	
	static public void saveConnectionListUrl(String url) {
		Preferences base = Preferences.userRoot().node(BASE);
		base.put(CONNECTION_LIST_URL, url);
	}
	
	static public String getPult() {
		Preferences base = Preferences.userRoot().node(BASE);
		// Returns null, not an empty string, when no pult has been saved; TerminalPanel checks for
		// null before filling its field.
		return base.get(PULT, null);
	}
		
	static public void savePult(String pult) {
		Preferences base = Preferences.userRoot().node(BASE);
		base.put(PULT, pult);
	}
	
	static public Locale getLocale() {
		Preferences base = Preferences.userRoot().node(BASE);
		// A stored tag such as ru builds a language-only Locale; with nothing stored, ru is used.
		return new Locale(base.get(LOCALE, "ru"));
	}
	
	static public void saveLocale(String locale) {
		Preferences base = Preferences.userRoot().node(BASE);
		base.put(LOCALE, locale);
	}
	
	static public boolean isExistsPreferencesBounds() {
		// nodeExists does not create the node, unlike node(), so this can be asked before any
		// bounds were saved; a backing store failure counts as absent.
		try {
			if (!Preferences.userRoot().nodeExists(BASE + "/users/" + 
					JXT.getUserEntry() + "/" + WINDOWS_PREFERENCES))
				return false;
		} catch (BackingStoreException e) {
			return false;
		}
		return true;
	}	

	/**
	 * Missing keys give 0, so without saved bounds this yields an empty rectangle at the origin;
	 * isExistsPreferencesBounds tells the two cases apart.
	 */
	static public Rectangle getPreferencesBounds() {
		Preferences base = Preferences.userRoot().node(BASE + "/users/" + 
				JXT.getUserEntry() + "/" + WINDOWS_PREFERENCES);
		int x = base.getInt(X, 0);
		int y = base.getInt(Y, 0);
		int width = base.getInt(WIDTH, 0);
		int height	= base.getInt(HEIGHT, 0);
		return new Rectangle(x, y, width, height);
	}
	
	/**
	 * Stored under the current login, so each login keeps its own dialog placement.
	 */
	static public void savePreferencesBounds(JDialog w) {
		Preferences base = Preferences.userRoot().node(BASE + "/users/" + 
				JXT.getUserEntry() + "/" + WINDOWS_PREFERENCES);
		Rectangle r = w.getBounds();
		base.putInt(X, r.x);
		base.putInt(Y, r.y);
		base.putInt(WIDTH, r.width);
		base.putInt(HEIGHT, r.height);
	}
	
	static public String getLastConnection() {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users/" + JXT.getUserEntry());
		return base.get(LAST_CONNECTION, null);
	}
	
	static public void saveLastConnection(String lastConnection) {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users/" + JXT.getUserEntry());
		base.put(LAST_CONNECTION, lastConnection);
	}
	
	static public boolean getShowTaskBar() {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users/" + JXT.getUserEntry());
		return base.getBoolean(SHOW_TASKBAR, false);
	}
	
	static public void saveShowTaskBar(boolean show) {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users/" + JXT.getUserEntry());
		base.putBoolean(SHOW_TASKBAR, show);
	}
	
	static public Rectangle getRegistrationBounds() {
		// Registration bounds are shared across logins, since this node path has no user entry.
		Preferences base = Preferences.userRoot()
				.node(BASE_WINDOWS_REGISTRATION);
		int x = base.getInt(X, 0);
		int y = base.getInt(Y, 0);
		int width = base.getInt(WIDTH, 0);
		int height	= base.getInt(HEIGHT, 0);
		return new Rectangle(x, y, width, height);
	}
	
	static public void saveRegistrationBounds(JDialog w) {
		Preferences base = Preferences.userRoot()
				.node(BASE_WINDOWS_REGISTRATION);
		Rectangle r = w.getBounds();
		base.putInt(X, r.x);
		base.putInt(Y, r.y);
		base.putInt(WIDTH, r.width);
		base.putInt(HEIGHT, r.height);
	}
	
	static public String getLastUser() {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users");	
		// LAST_USER holds the name of a child node under users, not a display name. The name key
		// of that child is returned, or an empty string if the child lacks it.
		String entry = base.get(LAST_USER, null);
		if (entry == null)
			return null;
		base = base.node(entry);
		return base.get(USER_NAME, "");
	}
	
	static public void saveLastUser(String user) {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users");	
		// The string is stored as is, and getLastUser later treats it as the name of a child node.
		base.put(LAST_USER, user);
	}
	
	static public String[] getAllUserNames() {
		String[] entries = null;
		Preferences base = Preferences.userRoot().node(
				BASE + "/users");	
		try {
			entries = base.childrenNames();
		} catch (BackingStoreException e) {
			System.err.println(e);
			// A backing store failure yields an empty array rather than null.
			return new String[0];
		}
		String[] ret = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			Preferences userNode = base.node(entries[i]);
			// Entries without a name key give empty strings, so the array length always equals the
			// child count.
			ret[i] = userNode.get(USER_NAME, "");
			System.out.println("node = " + ret[i]);
		}
		return ret;
	}
	
	static public String getUserName() {
		Preferences base = Preferences.userRoot()
				.node(BASE + "/users/" + JXT.getUserEntry());
		return base.get(USER_NAME, null);
	}
	
	static public void saveUserName(String value) {
		Preferences base = Preferences.userRoot()
				.node(BASE + "/users/" + JXT.getUserEntry());
		base.put(USER_NAME, value);
	}

	static public int getUserPassword() {
		Preferences base = Preferences.userRoot()
				.node(BASE + "/users/" + JXT.getUserEntry());
		// Stored as an int; 0 comes back when nothing is saved.
		return base.getInt(USER_PASSWORD, 0);
	}
	
	static public void saveUserPassword(int value) {
		Preferences base = Preferences.userRoot()
				.node(BASE + "/users/" + JXT.getUserEntry());
		base.putInt(USER_PASSWORD, value);
	}

	static public int getMainWindowState() {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users/" + JXT.getUserEntry() + "/" + WINDOWS_MAIN);
		// Defaults to JFrame.NORMAL when no state is stored.
		return base.getInt(WINDOW_STATE, JFrame.NORMAL);
	}
	
	static public void saveMainWindowState(int state) {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users/" + JXT.getUserEntry() + "/" + WINDOWS_MAIN);
		base.putInt(WINDOW_STATE, state);
	}

	static public Rectangle getMainWindowBounds() {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users/" + JXT.getUserEntry() + "/" + WINDOWS_MAIN);
		// The defaults center a half-size window. On a 1920x1080 screen with nothing saved, the
		// result is x=480, y=270, width=960, height=540. Each key falls back on its own, so a
		// partly saved set mixes stored and derived values.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int x = base.getInt(X, d.width / 4);
		int y = base.getInt(Y, d.height / 4);
		int width = base.getInt(WIDTH, d.width / 2);
		int height = base.getInt(HEIGHT, d.height / 2);
		return new Rectangle(x, y, width, height);
	}
	
	static public void saveMainWindowBounds(Rectangle bounds) {
		Preferences base = Preferences.userRoot().node(
				BASE + "/users/" + JXT.getUserEntry() + "/" + WINDOWS_MAIN);
		base.putInt(X, bounds.x);
		base.putInt(Y, bounds.y);
		base.putInt(WIDTH, bounds.width);
		base.putInt(HEIGHT, bounds.height);
	}

	static public String getListboxSearchField(Identity identity) {
		// The identity argument is ignored, and the search field is always code.
		return "code";
	}
	
	static public int getUnitIncrement() {
		Preferences base = Preferences.userRoot()
			.node(BASE + "/users/" + JXT.getUserEntry());
		return base.getInt(UNIT_INCREMENT, 10);
	}
	
	static public void saveUnitIncrement(int value) {
		Preferences base = Preferences.userRoot()
			.node(BASE + "/users/" + JXT.getUserEntry());
		base.putInt(UNIT_INCREMENT, value);
	}
	
	static public PrintPort getPrintPort() {
		// Print port settings are shared across logins; PrintPort receives null when no port name
		// is stored.
		Preferences base = Preferences.userRoot()
			.node(BASE + "/" + PRINT_PORT);
		String portName = base.get(PORT_NAME, null);
		return new PrintPort(portName);
	}
	
	static public void savePrintPort(PrintPort printPort) {
		// Nothing is written when there is no port or no identifier, so the previously saved port
		// name stays.
		if (printPort == null)
			return;
		if (printPort.getPortId() == null)
			return;
		Preferences base = Preferences.userRoot()
			.node(BASE + "/" + PRINT_PORT);
		base.put(PORT_NAME, printPort.getPortId().getName());
	}
	
	static public int getPrinterType() {
		Preferences base = Preferences.userRoot()
			.node(BASE + "/" + PRINT_PORT);
		// The type is a PrinterModelFactory key; a missing or non-numeric value gives 0, no model.
		return base.getInt(PRINTER_TYPE, 0);
	}
	
	static public void savePrinterType(String type) {
		Preferences base = Preferences.userRoot()
			.node(BASE + "/" + PRINT_PORT);
		// Stored as the raw string; getPrinterType reads it back with getInt.
		base.put(PRINTER_TYPE, type);
	}
	
	static public int getSendTimerInterval() {
		Preferences base = Preferences.userRoot()
			.node(BASE + "/users/" + JXT.getUserEntry());
		// Default is 300; TerminalPanel labels this value as milliseconds.
		return base.getInt(SEND_TIMER_INTERVAL, 300);
	}
	
	static public void saveSendTimerInterval(int value) {
		Preferences base = Preferences.userRoot()
			.node(BASE + "/users/" + JXT.getUserEntry());
		base.putInt(SEND_TIMER_INTERVAL, value);
	}
	
	static public void addPreferenceChangeListener(PreferenceChangeListener listener) {
		Preferences base = Preferences.userRoot()
			.node(BASE + "/users/" + JXT.getUserEntry());
		// The listener is attached to the current login's node only. It sees changes to per-user
		// keys but not to shared ones such as the pult or the print port.
		base.addPreferenceChangeListener(listener);
	}
	
	static public String getOperator() {
		Preferences base = Preferences.userRoot()
			.node(BASE + "/users/" + JXT.getUserEntry());
		// Operator defaults to an empty string, not null.
		return base.get(OPERATOR, "");
	}
	
	static public void saveOperator(String value) {
		Preferences base = Preferences.userRoot()
			.node(BASE + "/users/" + JXT.getUserEntry());
		base.put(OPERATOR, value);
	}
}
