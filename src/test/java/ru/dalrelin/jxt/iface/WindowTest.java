/*
 * Relies on an interface file, login version 3, and a data file, roles version 2, written into the
 * server's answers folder, so windows that name them have to fetch them. Each test opens a window
 * on its own handle and waits through window(handle) until its ok button exists. It then drives
 * widgets on the event thread and reads the resulting queries from the server's list, searching
 * only past a recorded count so earlier traffic is ignored. Dialog checks click through
 * invokeLater and then poll for a visible JDialog.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.control.TerminalSaveCommand;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.local.Identity;

/**
 * Server windows against the stand-in server: an answer opens a window whose interface file is
 * fetched on handle 0, its widgets show the answer's data, its button sends the collected query;
 * full-screen windows, kill, save and open, necessary fields, collect modes and data links.
 */
class WindowTest extends WidgetsFixture {

	/**
	 * Values for the login widgets by id: the user text, the remember box, and two role rows whose
	 * code the list sends and whose name it shows, as set by the query_value and show properties.
	 */
	static final String DATA = "<data><user>ivanov</user><remember>true</remember><roles>"
		+ "<role index=\"0\"><code>1</code><name>Cashier</name></role>"
		+ "<role index=\"1\"><code>2</code><name>Administrator</name></role></roles></data>";

	/** Файлы, которые окно запросит у стенд-ин сервера (после соединения фикстуры) */
	@BeforeAll
	static void writeAnswers() throws Exception {
		// The fixture's start has already made this folder; these files are what the server
		// returns when a window asks for interface login and data roles.
		File answers = new File(dir, "answers");
		Files.writeString(new File(answers, "interface-login.xml").toPath(), "<term><answer handle=\"0\"><interface id=\"login\" ver=\"3\"><properties>"
			+ "<property id=\"login\" name=\"title\" v=\"Вход\"/>"
			+ "<property id=\"lUser\" name=\"text\" v=\"User\"/>"
			+ "<property id=\"user\" name=\"necessary\" v=\"true\"/>"
			+ "<property id=\"remember\" name=\"text\" v=\"Remember me\"/>"
			+ "<property id=\"roles\" name=\"show\" v=\"name\"/>"
			+ "<property id=\"roles\" name=\"query_value\" v=\"code\"/>"
			+ "<property id=\"ok\" name=\"text\" v=\"Log in\"/>"
			+ "<property id=\"ok\" name=\"click\" v=\"all\"/>"
			+ "<property id=\"ok\" name=\"query\" v=\"login\"/>"
			+ "</properties><group id=\"main\">"
			+ "<label id=\"lUser\" left=\"0\" top=\"0\"/>"
			+ "<edit id=\"user\" left=\"1\" top=\"0\" fill=\"HORIZONTAL\"/>"
			+ "<checkbox id=\"remember\" left=\"1\" top=\"1\"/>"
			+ "<list id=\"roles\" left=\"0\" top=\"2\" width=\"2\" scroll=\"true\"/>"
			+ "<button id=\"ok\" left=\"1\" top=\"3\"/>"
			+ "</group></interface></answer></term>");
		Files.writeString(new File(answers, "data-roles.xml").toPath(), "<term><answer handle=\"0\"><data id=\"roles\" ver=\"2\" reset=\"true\"><update>"
			+ "<role><code>7</code><name>Local</name></role></update></data></answer></term>");
	}

	/** The window for the handle once its interface is built. */
	static JXTwindow window(int handle) throws Exception {
		// Also waits for the ok widget, because the window can exist before its fetched interface
		// has been built.
		waitFor(() -> main.getWindow(handle) != null && main.getWindow(handle).getWidget("ok") != null);
		return main.getWindow(handle);
	}

	/** The query element (the first element of <query>) of the queries received from index on. */
	static Element query(int from, String name) throws Exception {
		// Takes the first query at or after index from whose text contains "<" + name, and returns
		// the element of that name inside its query element.
		waitFor(() -> server.getQueries().stream().skip(from).anyMatch(q -> q.contains("<" + name)));
		String xml = server.getQueries().stream().skip(from).filter(q -> q.contains("<" + name)).findFirst().get();
		return (Element) ((Element) parse(xml).getElementsByTagName("query").item(0)).getElementsByTagName(name).item(0);
	}

	static String text(Element e, String tag) {
		// Text of the first descendant with that tag anywhere below e, or null when there is none,
		// so fields left out of a query read as null.
		return e.getElementsByTagName(tag).getLength() == 0 ? null : e.getElementsByTagName(tag).item(0).getTextContent();
	}

	/** The query that the window's send in this mode makes. */
	static Element sent(JXTwindow window, String mode, String list) throws Exception {
		int before = server.getQueries().size();
		SwingUtilities.invokeAndWait(() -> {
			// Stops the send timer before the direct send; the query name is "q" plus the mode,
			// which query() then looks for.
			window.getSendTimer().stop();
			window.send(null, mode, "q" + mode, "", list);
		});
		return query(before, "q" + mode);
	}

	/**
	 * Replaces the whole text by removing it and then inserting; the checked BadLocationException
	 * is rethrown unchecked because a Runnable cannot throw it.
	 */
	static void type(JXTedit edit, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				edit.getDocument().remove(0, edit.getDocument().getLength());
				edit.getDocument().insertString(0, text, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void answerOpensInternalWindowWithDataAndButtonSendsCollectedQuery() throws Exception {
		// The interface login-3 is not at hand: it is fetched on handle 0 and the window built then.
		answer("<answer handle=\"5\"><interface id=\"login\" ver=\"3\"/>" + DATA + "</answer>");
		JXTwindow window = window(5);
		assertTrue(window instanceof InternalWindow);
		// The missing interface is requested with an update element naming its id.
		assertTrue(server.getQueries().stream().anyMatch(q -> q.contains("<interface><update id=\"login\"/></interface>")));
		assertTrue(window.getTitle().startsWith("Вход"));
		assertEquals("User", ((JLabel) window.getWidget("lUser")).getText());
		assertEquals("ivanov", ((JXTedit) window.getWidget("user")).getText());
		assertTrue(((JXTcheckbox) window.getWidget("remember")).isSelected());
		JXTlist roles = (JXTlist) window.getWidget("roles");
		assertEquals(2, roles.getModel().getSize());
		JXTbutton ok = (JXTbutton) window.getWidget("ok");
		assertEquals("Log in", ok.getText());

		int before = server.getQueries().size();
		waitFor(() -> !window.getSendTimer().isRunning());
		SwingUtilities.invokeAndWait(() -> {
			roles.setSelectedIndex(1);
			ok.doClick();
		});
		Element login = query(before, "login");
		Element q = (Element) login.getParentNode();
		assertEquals("5", q.getAttribute("handle"));
		assertEquals("login", q.getAttribute("id"));
		assertEquals("3", q.getAttribute("ver"));
		assertEquals("ivanov", text(login, "user"));
		assertEquals("true", text(login, "remember"));
		// The list sends the selected row's code "2", not its name, because of the query_value
		// property.
		assertEquals("2", text(login, "roles"));
	}

	@Test
	void maxOpensBigWindowAndKillClosesWindowsOfBothKinds() throws Exception {
		// max true on the answer opens a BigWindow; handle 8, without it, opens an InternalWindow.
		answer("<answer handle=\"7\" max=\"true\"><interface id=\"login\" ver=\"3\"/></answer>");
		answer("<answer handle=\"8\"><interface id=\"login\" ver=\"3\"/></answer>");
		JXTwindow big = window(7);
		JXTwindow internal = window(8);
		assertTrue(big instanceof BigWindow);
		assertTrue(((Window) big).isVisible());
		assertTrue(internal instanceof InternalWindow);

		// Kill commands arrive on handle 0, and one answer can close several windows; a killed
		// BigWindow stops being displayable and an internal one is removed from its parent.
		answer("<answer handle=\"0\"><command><kill handle=\"7\"/><kill handle=\"8\"/></command></answer>");
		assertNull(main.getWindow(7));
		assertNull(main.getWindow(8));
		assertFalse(((Window) big).isDisplayable());
		assertNull(((Component) internal).getParent());
	}

	@Test
	void windowFitsItsContentWhenALaterAnswerFillsItsList() throws Exception {
		answer("<answer handle=\"13\"><interface id=\"login\" ver=\"3\"/></answer>");
		Component window = (Component) window(13);
		// A much longer role name arrives after the window is shown, and the window must grow to
		// at least its new preferred size.
		answer("<answer handle=\"13\">" + DATA.replace("Administrator", "Administrator of the whole terminal network") + "</answer>");
		assertTrue(window.getWidth() >= window.getPreferredSize().width);
		assertTrue(window.getHeight() >= window.getPreferredSize().height);
	}

	@Test
	void saveThenOpenGivesSameValuesAndSaveWritesTheOpenedFile() throws Exception {
		answer("<answer handle=\"6\"><interface id=\"login\" ver=\"3\"/>" + DATA + "</answer>");
		JXTwindow window = window(6);
		JXTedit user = (JXTedit) window.getWidget("user");
		JXTcheckbox remember = (JXTcheckbox) window.getWidget("remember");
		type(user, "petrov");
		SwingUtilities.invokeAndWait(() -> remember.setSelected(false));
		File file = new File(dir, "w6.jxt");
		SwingUtilities.invokeAndWait(() -> window.save(file));
		// Values are changed after saving, so reopening has to bring back the saved ones from the
		// file.
		type(user, "x");
		SwingUtilities.invokeAndWait(() -> remember.setSelected(true));

		Document doc = JXT.getDocumentBuilder().parse(file);
		assertEquals("login", ((Element) doc.getElementsByTagName("interface").item(0)).getAttribute("id"));
		// Feeding the saved document back through processAnswer restores the saved text, the
		// cleared box and both list rows.
		SwingUtilities.invokeAndWait(() -> window.processAnswer(doc, doc.getDocumentElement(), false));
		assertEquals("petrov", user.getText());
		assertFalse(remember.isSelected());
		assertEquals(2, ((JXTlist) window.getWidget("roles")).getModel().getSize());

		// Save writes the file the window was opened from.
		assertEquals(file.getAbsoluteFile(), window.getFile().getAbsoluteFile());
		type(user, "sidorov");
		// TerminalSaveCommand writes to the file the window was opened from, so that file now
		// holds the new text.
		SwingUtilities.invokeAndWait(() -> new TerminalSaveCommand(window).actionPerformed(null));
		assertEquals("sidorov", text(JXT.getDocumentBuilder().parse(file).getDocumentElement(), "user"));
	}

	@Test
	void necessaryFieldLeftEmptyStopsTheSend() throws Exception {
		answer("<answer handle=\"10\"><interface id=\"login\" ver=\"3\"/>" + DATA + "</answer>");
		JXTwindow window = window(10);
		JXTedit user = (JXTedit) window.getWidget("user");
		JXTbutton ok = (JXTbutton) window.getWidget("ok");
		type(user, "");
		// Collecting in mode all with the edit empty throws InvalidDataException whose source is
		// the necessary edit itself.
		InvalidDataException e = assertThrows(InvalidDataException.class, () -> collect(window, "all", null));
		assertSame(user, e.getSource());
		int before = server.getQueries().size();
		// invokeLater, so the test thread is not held while the error dialog from the click is
		// showing.
		SwingUtilities.invokeLater(() -> ok.doClick());
		waitFor(() -> dialog() != null);
		JDialog dialog = dialog();
		assertEquals("Ошибка", dialog.getTitle());
		assertEquals("Не заполнено обязательное поле",
			((JOptionPane) find(dialog, c -> c instanceof JOptionPane)).getMessage());
		SwingUtilities.invokeAndWait(() -> dialog.dispose());

		type(user, "petrov");
		waitFor(() -> !window.getSendTimer().isRunning());
		SwingUtilities.invokeAndWait(() -> ok.doClick());
		assertEquals("petrov", text(query(before, "login"), "user"));
		// The extra wait gives any delayed send time to arrive; exactly one query for handle 10 is
		// expected after the baseline.
		Thread.sleep(300);
		assertEquals(1, server.getQueries().stream().skip(before).filter(q -> q.contains("handle=\"10\"")).count());
	}

	@Test
	void saveToAFolderThatIsMissingTellsTheUser() throws Exception {
		answer("<answer handle=\"17\"><interface id=\"login\" ver=\"3\"/>" + DATA + "</answer>");
		JXTwindow window = window(17);
		// The folder "missing" is never created, so the save fails and is reported in a dialog
		// titled "Ошибка сохранения" instead of an exception.
		SwingUtilities.invokeLater(() -> window.save(new File(dir, "missing/w17.jxt")));
		waitFor(() -> dialog() != null);
		JDialog dialog = dialog();
		assertEquals("Ошибка сохранения", dialog.getTitle());
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}

	static JDialog dialog() {
		// Returns the first visible JDialog among all windows, or null when none is showing.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isVisible())
				return (JDialog) w;
		return null;
	}

	/**
	 * Depth-first search for the first component matching p; a branch that holds a match is
	 * searched a second time to return it.
	 */
	static Component find(Container c, Predicate<Component> p) {
		for (Component child : c.getComponents()) {
			if (p.test(child))
				return child;
			if (child instanceof Container && find((Container) child, p) != null)
				return find((Container) child, p);
		}
		return null;
	}

	@Test
	void collectModesClearAllChangedSelfList() throws Exception {
		answer("<answer handle=\"11\"><interface id=\"login\" ver=\"3\"/>" + DATA + "</answer>");
		JXTwindow window = window(11);
		JXTedit user = (JXTedit) window.getWidget("user");
		// Before any edit, mode changed sends no user element; after typing, it does.
		assertNull(text(sent(window, "changed", null), "user"));
		type(user, "petrov");
		assertEquals("petrov", text(sent(window, "changed", null), "user"));

		// Modes all and self both send every field here, the untouched checkbox included.
		for (String mode : new String[] { "all", "self" }) {
			Element all = sent(window, mode, null);
			assertEquals("petrov", text(all, "user"));
			assertEquals("true", text(all, "remember"));
		}

		// Only the listed widgets are sent: user is present, remember is left out.
		Element list = sent(window, "list", "user, roles");
		assertEquals("petrov", text(list, "user"));
		assertNull(text(list, "remember"));

		// Mode clear sends an empty query element and also empties the edit.
		assertFalse(sent(window, "clear", null).hasChildNodes());
		assertEquals("", user.getText());
	}

	@Test
	void dataLinkFetchesItsLocalFileAndTakesOnlyItsVersion() throws Exception {
		// The answer links the list to data file roles-2, which the window asks the server for.
		answer("<answer handle=\"12\"><interface id=\"login\" ver=\"3\"/><properties>"
			+ "<property id=\"roles\" name=\"id\" v=\"roles\"/><property id=\"roles\" name=\"ver\" v=\"2\"/>"
			+ "</properties></answer>");
		JXTwindow window = window(12);
		JXTlist roles = (JXTlist) window.getWidget("roles");
		// The list ends up with the single role from the fetched roles data file.
		waitFor(() -> roles.getModel().getSize() == 1
			&& roles.getModel().getElementAt(0).toString().contains("Local"));

		// The window's current Answer holds the local file links that DataLink resolves.
		Answer answer = ((WindowCore) window).windowState().answer;
		DataLink link = new DataLink(roles, null, answer);
		assertTrue(link.isLocal() && link.ready() && link.newData());
		// A link built with the first one as its predecessor sees the same data, so it reports
		// nothing new.
		assertFalse(new DataLink(roles, link, answer).newData());

		// A link to version 3 is not ready with version 2 at hand, refuses it and takes version 3.
		answer.getLocalFileLinks().put("roles", new Identity(JXTroot.class, "roles", 3));
		DataLink v3 = new DataLink(roles, link, answer);
		assertFalse(v3.ready());
		// setLocalFile rejects the version 2 root and returns false.
		assertFalse(v3.setLocalFile(link.localData));
		File data = new File(dir, "data");
		data.mkdir();
		JXTroot file = new JXTroot(data, parse("<data id=\"roles\" ver=\"3\"><update><role><code>9</code><name>Three</name></role></update></data>"));
		// The version 3 root is accepted on the event thread, and its role reaches the list.
		SwingUtilities.invokeAndWait(() -> assertTrue(v3.setLocalFile(file)));
		assertTrue(v3.ready() && v3.newData());
		assertTrue(roles.getModel().getElementAt(0).toString().contains("Three"));

		// A data key with no link cannot be linked.
		roles.setProperty("data", "nothing");
		// Pointing the data property at a key with no local file link makes the DataLink
		// constructor throw.
		assertThrows(DataLinkException.class, () -> new DataLink(roles, link, answer));
	}
}
