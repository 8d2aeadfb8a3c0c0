/*
 * Shared JUnit base for widget tests. Before a test class it records the two preference keys it
 * overwrites, then points them at a test pult value and a home folder in the class's temporary
 * directory. It then starts StandInServer on a system-chosen port and builds a MainWindow
 * connected to it on the event thread. After the class it disposes the window, closes the server
 * and puts the keys back. Static helpers feed answers into the window, open windows, collect
 * window data, read the server's received queries as XML and poll conditions with a timeout.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

import ru.dalrelin.jxt.Connection;
import ru.dalrelin.jxt.Connections;
import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.MainWindow;
import standin.StandInServer;

/**
 * Главное окно терминала, соединенное со стенд-ин сервером на localhost (порт 0), для проверки
 * окон сервера и их виджетов: файлы и ответы идут через MainWindow.processAnswer, как из сети,
 * а запросы окон читаются у стенд-ин сервера.
 */
public class WidgetsFixture {
    /**
     * start overwrites and stop restores exactly these keys; both loops read this array.
     */
    static final String[] KEYS = { "pult", "homeDirectory" };
    static Preferences base = Preferences.userRoot().node("ru/dalrelin/jxt");
    /**
     * Previous value per key, null when the key was absent; stop then removes the key instead of
     * writing a value.
     */
    static Map<String, String> saved = new HashMap<String, String>();
    public static StandInServer server;
    public static MainWindow main;

    /** Папка класса тестов: ответы стенд-ин сервера (answers/) и домашняя папка (home/) */
    @TempDir
    protected static File dir;

    @BeforeAll
    protected static void setUp() throws Exception {
        start(dir);
    }

    @AfterAll
    protected static void tearDown() throws Exception {
        stop();
    }

    /**
     * Preferences are written before MainWindow is built, and the server must be listening before
     * the Connection names its port; port 0 lets the system pick a free port, read back through
     * getPort.
     */
    public static void start(File dir) throws Exception {
        for (String key : KEYS)
            saved.put(key, base.get(key, null));
        // The pult value is padded with spaces to eight characters.
        base.put("pult", "TEST    ");
        base.put("homeDirectory", new File(dir, "home").getPath());
        File answers = new File(dir, "answers");
        answers.mkdir();
        server = new StandInServer(0, answers, false);
        server.start();
        Connection connection = new Connection("test", "localhost", server.getPort(), "test");
        Connections connections = new Connections(parse("<connections name=\"\" id=\"\" description=\"\"/>"), null);
        SwingUtilities.invokeAndWait(() -> main = new MainWindow("test", "test", connection, connections));
        // Tests take the size of server.getQueries() as their baseline, so this first query has to
        // be in before any test runs.
        waitFor(() -> server.getQueries().size() == 1); // <window/> при соединении
    }

    /**
     * Undoes start in reverse order: window, then server, then preferences.
     */
    public static void stop() throws Exception {
        SwingUtilities.invokeAndWait(() -> main.dispose());
        server.close();
        for (String key : KEYS) {
            if (saved.get(key) == null)
                base.remove(key);
            else
                base.put(key, saved.get(key));
        }
    }

    /**
     * Encodes the text as UTF-8 for JXT's document builder and returns the root element.
     */
    static Element parse(String xml) throws Exception {
        return JXT.getDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    /** Ответ сервера &lt;answer handle=...&gt; в главное окно */
    static void answer(String xml) throws Exception {
        Element answer = parse(xml);
        // invokeAndWait blocks until processAnswer has returned on the event thread.
        SwingUtilities.invokeAndWait(() -> main.processAnswer(answer.getOwnerDocument(), answer));
    }

    /**
     * Окно handle по интерфейсу: файл интерфейса приходит на handle 0, затем ответ окна (его
     * содержимое answerBody) с &lt;interface id ver&gt; этого файла.
     */
    static JXTwindow open(int handle, String interfaceXml, String answerBody) throws Exception {
        Element iface = parse(interfaceXml);
        // The interface file goes in first on handle 0, so the window answer that names its id and
        // ver finds it already at hand.
        answer("<answer handle=\"0\">" + interfaceXml + "</answer>");
        answer("<answer handle=\"" + handle + "\"><interface id=\"" + iface.getAttribute("id") + "\" ver=\""
                + iface.getAttribute("ver") + "\"/>" + answerBody + "</answer>");
        return main.getWindow(handle);
    }

    static <T> T widget(JXTwindow window, String id) {
        // Unchecked cast to the type the caller assigns; a wrong type fails with
        // ClassCastException at the call site.
        return (T) window.getWidget(id);
    }

    /** Данные окна, собранные как для запроса (режим modeName, список list), в виде XML */
    static String collect(DataProcessor processor, String modeName, String list) throws Exception {
        // Builds a new document with a root q, turns list into widget names, and calls collect on
        // the event thread with the numeric mode looked up in InterfaceUtils.modeNames.
        Document doc = JXT.getDocumentBuilder().newDocument();
        Element q = doc.createElement("q");
        doc.appendChild(q);
        ArrayList widgetList = new ArrayList();
        if (list != null)
            widgetList.addAll(Arrays.asList(list.split(",")));
        // invokeAndWait would wrap the exception, so it is captured and rethrown unchanged,
        // letting callers assert its exact type, InvalidDataException included.
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // An unknown modeName yields null from the lookup and a NullPointerException on
                // unboxing, which is rethrown like any other.
                processor.collect(doc, q, ((Short) InterfaceUtils.modeNames.get(modeName)).shortValue(), true,
                        widgetList, null);
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null)
            throw error[0];
        return xml(q);
    }

    /** Следующий запрос, полученный стенд-ин сервером: XML элемента запроса внутри &lt;query&gt; */
    public static String query(int count) throws Exception {
        // count is 1-based: waits until count queries have arrived, reads the one at index count -
        // 1, and returns the first element child of its query element, or null when it has none.
        waitFor(() -> server.getQueries().size() >= count);
        Element query = (Element) parse(server.getQueries().get(count - 1)).getElementsByTagName("query").item(0);
        for (Node n = query.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return xml((Element) n);
        return null;
    }

    static String xml(Element element) {
        LSSerializer serializer = ((DOMImplementationLS) element.getOwnerDocument().getImplementation())
                .createLSSerializer();
        // Without the declaration the string starts at the element tag and compares directly with
        // expected XML text.
        serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
        return serializer.writeToString(element);
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, about 5 seconds in all, then checks once more so a
        // timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    public static void onEDT(Runnable r) throws Exception {
        // invokeAndWait wraps anything the runnable throws, assertion errors included, in
        // InvocationTargetException, so a failed assertion inside still fails the test.
        SwingUtilities.invokeAndWait(r);
    }
}
