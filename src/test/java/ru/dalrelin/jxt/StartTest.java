/*
 * Starts the program against a local test server that returns canned answers from a directory.
 * setUp saves the touched preference keys, writes an answer file and a connection list pointing at
 * the server, and stores the preferences main reads. tearDown closes all main windows and restores
 * those keys. Tests 1 to 5 run in order and share JXT's static state: the main window list and the
 * server's count of received queries carry over, so each expected count depends on the tests
 * before it. Tests without @Order run after them and check static helpers, which need no server
 * state.
 */
package ru.dalrelin.jxt;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.control.ConnectCommand;
import ru.dalrelin.jxt.control.TaskListCommand;
import ru.dalrelin.jxt.control.TerminalGlobalExitCommand;
import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.protocol.Message;
import standin.StandInServer;

/**
 * The start: JXT.main against the stand-in server, connect and close of main windows, and the
 * rules of the static helpers that the rest of the program relies on.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

	/**
	 * The preferences node for this user is created in setUp and removed in tearDown.
	 */
	static final String USER = "jxt-start-test";
	/**
	 * Values are saved before the run and restored after it. A key that was absent before is
	 * removed again.
	 */
	static final String[] KEYS = { "version", "pult", "connections", "homeDirectory" };
	static Preferences base = Preferences.userRoot().node("ru/dalrelin/jxt");
	static Map<String, String> saved = new HashMap<String, String>();

	@TempDir
	static File dir;
	static StandInServer server;

	@BeforeAll
	static void setUp() throws Exception {
		for (String key : KEYS)
			saved.put(key, base.get(key, null));
		File answers = new File(dir, "answers");
		answers.mkdir();
		Files.writeString(new File(answers, "window.xml").toPath(),
			"<term><answer handle=\"0\"><command><message>Привет</message></command></answer></term>");
		// The connection list is written after start, so it can use the port the server reports.
		server = new StandInServer(0, answers, false);
		server.start();
		File list = new File(dir, "connections.xml");
		Files.writeString(list.toPath(),
			"<connections name=\"\" id=\"root\" description=\"\">"
			+ "<dir name=\"Dir\" id=\"d\" description=\"\"><connection name=\"A\" id=\"a\" description=\"\" server=\"localhost\" port=\""
			+ server.getPort() + "\"/></dir>"
			+ "<connection name=\"B\" id=\"b\" description=\"\" server=\"localhost\" port=\"" + server.getPort() + "\"/>"
			+ "</connections>");
		// The stored version keeps Prepare's dialog closed.
		base.put("version", JXT.VERSION.toString());
		base.put("pult", "TEST    ");
		base.put("connections", list.toURI().toString());
		base.put("homeDirectory", new File(dir, "home").getPath());
		// The path follows the list's ids: root, then dir d, then connection a, named A, which
		// test 1 expects main to reopen.
		base.node("users/" + USER).put("lastConnection", "root/d/a");
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Emptied before disposing, so no window closes the test JVM.
		final Object[] windows = JXT.mainWindows.toArray();
		JXT.mainWindows.clear();
		for (Object window : windows)
			SwingUtilities.invokeAndWait(() -> ((MainWindow) window).dispose());
		server.close();
		for (String key : KEYS) {
			if (saved.get(key) == null)
				base.remove(key);
			else
				base.put(key, saved.get(key));
		}
		base.node("users/" + USER).removeNode();
		JXT.getCommandLineParameters().remove("user");
	}

	/**
	 * Polls up to 100 times, 100 ms apart, for about ten seconds, then asserts once more, so a
	 * timeout fails with the given description.
	 */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean(), what);
	}

	/** The first element child of the query element in a received query. */
	static Element queried(String xml) throws Exception {
		Document doc = JXT.getDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Element query = (Element) doc.getDocumentElement().getElementsByTagName("query").item(0);
		// Every query in these tests targets handle 0. The method returns null when the query
		// element has no element child.
		assertEquals("0", query.getAttribute("handle"));
		for (org.w3c.dom.Node n = query.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	/**
	 * Searches depth-first through nested containers and returns the first match. The container
	 * passed in is never tested itself.
	 */
	static Component find(Container c, java.util.function.Predicate<Component> p) {
		for (Component child : c.getComponents()) {
			if (p.test(child))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, p);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	@Order(1)
	void mainRestoresLastConnectionSendsWindowAndShowsMessage() throws Exception {
		// Windows and queries appear asynchronously, so every check after main waits instead of
		// asserting at once.
		JXT.main(new String[] { "user=" + USER });
		waitFor("main window", () -> JXT.mainWindows.size() == 1);
		MainWindow window = (MainWindow) JXT.mainWindows.get(0);
		assertEquals("A", window.getConnection().getName());
		assertTrue(window.isVisible());

		// Nothing was sent before this test, so the first query is at index 0.
		waitFor("window query", () -> server.getQueries().size() == 1);
		assertEquals("window", queried(server.getQueries().get(0)).getTagName());

		// window.xml answers with a handle-0 <command><message>.
		waitFor("message in the status bar", () -> find(window.getControl().getStatusBar(),
			c -> c instanceof JLabel && "Привет".equals(((JLabel) c).getText())) != null);

		// The task-list button is found by its action class. Clicking it must produce init_main as
		// the second query.
		JButton taskList = (JButton) find(window.getControl().getToolBar(),
			c -> c instanceof JButton && ((JButton) c).getAction() instanceof TaskListCommand);
		assertTrue(taskList.isEnabled());
		SwingUtilities.invokeAndWait(() -> taskList.doClick());
		waitFor("task list query", () -> server.getQueries().size() == 2);
		assertEquals("init_main", queried(server.getQueries().get(1)).getTagName());
	}

	@Test
	@Order(2)
	void connectOpensOneMainWindowPerConnection() throws Exception {
		Connection b = JXT.connections.getConnection(new Path("b"));
		SwingUtilities.invokeAndWait(() -> JXT.connect(b));
		assertEquals(2, JXT.mainWindows.size());
		MainWindow window = (MainWindow) JXT.mainWindows.get(1);
		assertSame(b, window.getConnection());
		// Test 1 sent two queries, so the second window's first query is the third.
		waitFor("window query from the second main window", () -> server.getQueries().size() == 3);

		SwingUtilities.invokeAndWait(() -> JXT.connect(b));
		SwingUtilities.invokeAndWait(() -> JXT.connect(((MainWindow) JXT.mainWindows.get(0)).getConnection()));
		// Connecting again to B, or to the first window's connection, opens no new main window.
		assertEquals(2, JXT.mainWindows.size());
	}

	/** A server window with this handle in the main window, as its answer opens it. */
	static void serverWindow(MainWindow window, int handle) throws Exception {
		Document doc = JXT.getDocumentBuilder().parse(new ByteArrayInputStream(("<term><answer handle=\"" + handle
			+ "\"><interface id=\"none\" ver=\"1\"/></answer></term>").getBytes(StandardCharsets.UTF_8)));
		// The interface element's id and version form an identity, so processAnswer takes the
		// new-interface branch and the window is registered under this handle.
		SwingUtilities.invokeAndWait(() -> window.processAnswer(doc, (Element) doc.getDocumentElement().getFirstChild()));
	}

	static void waitForQuery(int sent, String query) throws InterruptedException {
		// Queries before index sent are skipped, so close messages from earlier tests cannot
		// satisfy the wait. The match is a substring of the raw XML.
		waitFor(query, () -> server.getQueries().stream().skip(sent).anyMatch(q -> q.contains(query)));
	}

	@Test
	@Order(3)
	void closingAMainWindowClosesItsServerWindowsKeepsItsBoundsAndForgetsItOnce() throws Exception {
		// Index 1 is B's window, opened in test 2.
		MainWindow window = (MainWindow) JXT.mainWindows.get(1);
		serverWindow(window, 3);
		SwingUtilities.invokeAndWait(() -> window.setBounds(30, 40, 500, 300));
		// The count is taken before dispose, so only the close sent by this window is awaited.
		int sent = server.getQueries().size();
		// Close window: dispose, then MainWindow.close sends <close> and calls windowClosed.
		SwingUtilities.invokeAndWait(() -> window.dispose());
		waitFor("closed window forgotten", () -> JXT.mainWindows.size() == 1);
		waitForQuery(sent, "<close><handle>3</handle></close>");
		// A second windowClosed for a window already forgotten must leave the other window listed.
		JXT.windowClosed(window);
		assertEquals(1, JXT.mainWindows.size());
		assertNotSame(window, JXT.mainWindows.get(0));
		// The closed window's bounds are the ones stored in preferences.
		assertEquals(new Rectangle(30, 40, 500, 300), Prefs.getMainWindowBounds());
	}

	@Test
	@Order(4)
	void aDisconnectedMainWindowCloses() throws Exception {
		Connection b = JXT.connections.getConnection(new Path("b"));
		SwingUtilities.invokeAndWait(() -> JXT.connect(b));
		// Test 3 left one window, so B's new window is at index 1 again.
		MainWindow window = (MainWindow) JXT.mainWindows.get(1);
		serverWindow(window, 3);
		// a click on the status-bar icon disconnects
		Component icon = find(window.getControl().getStatusBar(), c -> c.getMouseListeners().length > 0
			&& c.getMouseListeners()[0] instanceof ConnectCommand);
		// A single click on the icon whose first mouse listener is ConnectCommand drops the
		// connection, and getNet becomes null. A disconnected window is still removed from the
		// list on dispose.
		SwingUtilities.invokeAndWait(() -> icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		assertNull(window.getNet());
		SwingUtilities.invokeAndWait(() -> window.dispose());
		waitFor("closed window forgotten", () -> JXT.mainWindows.size() == 1);
	}

	@Test
	@Order(5)
	void exitClosesEveryMainWindowWithItsServerWindows() throws Exception {
		MainWindow a = (MainWindow) JXT.mainWindows.get(0);
		SwingUtilities.invokeAndWait(() -> JXT.connect(JXT.connections.getConnection(new Path("b"))));
		MainWindow b = (MainWindow) JXT.mainWindows.get(1);
		serverWindow(a, 3);
		serverWindow(a, 4);
		serverWindow(b, 5);
		int sent = server.getQueries().size();
		// A main window that does not close keeps the test JVM from its end.
		SwingUtilities.invokeAndWait(() -> JXT.mainWindows.add(new MainWindow(USER, USER, null, JXT.connections) {
			public void dispose() {}
		}));
		SwingUtilities.invokeAndWait(() -> new TerminalGlobalExitCommand().actionPerformed(null));
		// Window a's handles 3 and 4 go in one close message with 4 first, and b's handle 5 goes
		// in a separate one.
		waitForQuery(sent, "<close><handle>4</handle><handle>3</handle></close>");
		waitForQuery(sent, "<close><handle>5</handle></close>");
		// One main window stays listed after exit, as the exit test expects.
		waitFor("closed windows forgotten", () -> JXT.mainWindows.size() == 1);
	}

	@Test
	void propertiesMergeByIdIntoPermanentOrDisposable() throws Exception {
		Document doc = JXT.getDocumentBuilder().parse(new ByteArrayInputStream((
			"<type><properties>"
			+ "<property name=\"b\" v=\"2\"/>"
			+ "<property id=\"w\" name=\"c\">text</property>"
			+ "<property id=\"w\" name=\"d\"><empty/></property>"
			+ "<property id=\"w\" name=\"e\" v=\"5\" disposable=\"TRUE\"/>"
			+ "</properties></type>").getBytes(StandardCharsets.UTF_8)));
		Element properties = (Element) doc.getDocumentElement().getFirstChild();
		Properties existing = new Properties();
		existing.setProperty("a", "1");
		Hashtable map = new Hashtable();
		map.put("typesID", existing);
		Hashtable disposable = new Hashtable();

		// Properties without an id go into the existing typesID object rather than a new one. Id w
		// gets a new entry. Text content is the value, and a child element gives "".
		// disposable="TRUE" sends e only to the disposable map. The properties element stays in
		// the document.
		JXT.setPropertiesMap(properties, map, disposable, false, "typesID");

		assertSame(existing, map.get("typesID"));
		assertEquals("1", existing.getProperty("a"));
		assertEquals("2", existing.getProperty("b"));
		Properties w = (Properties) map.get("w");
		assertEquals("text", w.getProperty("c"));
		assertEquals("", w.getProperty("d"));
		assertNull(w.getProperty("e"));
		assertEquals("5", ((Properties) disposable.get("w")).getProperty("e"));
		assertSame(doc.getDocumentElement(), properties.getParentNode());
	}

	@Test
	void propertiesOfAMenuAreTakenOutOfItAndKept() throws Exception {
		Document doc = JXT.getDocumentBuilder().parse(new ByteArrayInputStream((
			"<menu><properties><property id=\"i\" name=\"k\" v=\"1\" disposable=\"true\"/></properties>"
			+ "<menuitem id=\"i\"/><properties><property id=\"j\" name=\"k\" v=\"2\"/></properties></menu>")
			.getBytes(StandardCharsets.UTF_8)));
		Element menu = doc.getDocumentElement();

		// Both properties elements are merged regardless of the disposable flag and removed from
		// the menu, while the menuitem stays. The second call, on the stripped menu, still returns
		// j, so the merged map outlives the removed elements.
		Hashtable map = JXT.getPropertiesMap(menu, true);

		assertEquals("1", ((Properties) map.get("i")).getProperty("k"));
		assertEquals("2", ((Properties) map.get("j")).getProperty("k"));
		assertEquals(0, menu.getElementsByTagName("properties").getLength());
		assertEquals(1, menu.getElementsByTagName("menuitem").getLength());
		assertEquals("2", ((Properties) JXT.getPropertiesMap(menu, true).get("j")).getProperty("k"));
	}

	@Test
	void booleansOfAttributesAndProperties() {
		// Only "true" in any letter case is true. "yes" is false, and null or empty give the
		// default.
		assertFalse(JXT.getBoolean(null));
		assertFalse(JXT.getBoolean(""));
		assertFalse(JXT.getBoolean("yes"));
		assertTrue(JXT.getBoolean("TRUE"));
		assertTrue(JXT.getBoolean(null, true));
		assertTrue(JXT.getBoolean("", true));
		assertFalse(JXT.getBoolean("false", true));
		assertTrue(JXT.getBoolean("True", false));
	}

	@Test
	void base64OfServerTextAndOfUploads() throws Exception {
		// Server text may be broken into lines and indented.
		assertEquals("hello world", new String(Base64.decode("aGVsbG8g\n    d29ybGQ=\n"), StandardCharsets.US_ASCII));
		char[] chars = "xxaGk=xx".toCharArray();
		// Only the four characters from offset 2 are decoded, and the x characters around them are
		// ignored.
		assertEquals("hi", new String(Base64.decode(chars, 2, 4), StandardCharsets.US_ASCII));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64.decode("aGk=", out);
		assertEquals("hi", out.toString(StandardCharsets.US_ASCII));
		// An upload is sent on one line: 65536 bytes give 87384 characters.
		String encoded = Base64.encode(new byte[65536]);
		// 65536 bytes are 21845 full 3-byte groups plus one byte padded to a group: 21846 × 4 =
		// 87384 characters, with no line breaks.
		assertEquals(87384, encoded.length());
		assertArrayEquals(new byte[65536], Base64.decode(encoded));
	}

	@Test
	void aFrameArrivingInPiecesIsReadWhole() throws Exception {
		byte[] frame = new Message("<term/>", "P1", 7, "op", null, false).get();
		// A socket may hand over the header in several reads.
		ByteArrayInputStream in = new ByteArrayInputStream(frame) {
			// Each read is capped at 10 bytes, so the frame header has to be assembled over
			// several reads.
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 10));
			}
		};
		Message message = new Message(in, false);
		assertEquals(7, message.getID());
		// The expected text keeps one trailing space after the element, as returned for this
		// frame.
		assertEquals("<term/> ", message.getText());
	}

	@Test
	void userEntryIsAPreferencesNodeName() {
		// The inputs cover a slash, an empty name and 100 characters, beyond
		// Preferences.MAX_NAME_LENGTH of 80. Each must still give a non-empty node name without a
		// slash and within that limit.
		String[] users = { "a/b", "", "x".repeat(100) };
		try {
			for (String user : users) {
				JXT.getCommandLineParameters().setProperty("user", user);
				String entry = JXT.getUserEntry();
				assertFalse(entry.isEmpty() || entry.contains("/") || entry.length() > Preferences.MAX_NAME_LENGTH, entry);
			}
		} finally {
			// The user parameter is restored, so tearDown and later code see this test's user
			// again.
			JXT.getCommandLineParameters().setProperty("user", USER);
		}
	}

	@Test
	void connectionListAddressIsChecked() throws Exception {
		// Prepare's check of the connection list address.
		assertThrows(MalformedURLException.class, () -> new ru.dalrelin.jxt.browser.URL("no address"));
		// A file URI to the connection list must be accepted without an exception.
		new ru.dalrelin.jxt.browser.URL(new File(dir, "connections.xml").toURI().toString());
	}
}
