package ru.dalrelin.jxt;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.browser.URL;
import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.InterfaceUtils;
import ru.dalrelin.jxt.iface.data.Path;

/**
 * Запуск терминала и общие для всей программы статические функции.
 * Аргументы командной строки: name=value или просто name (флаг), например
 * user=ivanov pult=P1 url=file:/tmp/connections.xml nolog.
 */
public class JXT
{
	public static final Version VERSION = new Version("1.0");

	/** Пульт, заданный в настройках во время работы. */
	public static String pult;

	static Properties commandLineParameters = new Properties();

	/** Открытые главные окна. */
	static Vector mainWindows = new Vector();

	static Connections connections;

	static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	public static void main(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			if (eq == -1)
				commandLineParameters.setProperty(args[i], "");
			else
				commandLineParameters.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
		}

		Prepare prepare = new Prepare();
		if (!prepare.isOK())
		{
			exit();
			return;
		}

		// Список соединений. Если его не прочитать, окно открывается с пустым меню
		// Подключения, а адрес списка можно исправить в настройках.
		String url = Prefs.getConnectionListUrl();
		try
		{
			connections = new Connections(getDocumentBuilder().parse(url).getDocumentElement(), null);
		}
		catch (Exception e)
		{
			System.err.println(e);
			JOptionPane.showMessageDialog(null, "Не удается прочитать список соединений " + url + "\n" + e,
				"Список соединений", JOptionPane.ERROR_MESSAGE);
			connections = new Connections(getDocumentBuilder().newDocument().createElement("connections"), null);
		}

		// Последнее соединение пользователя: путь от корня списка, например "root/dir/conn".
		Connection connection = null;
		String last = Prefs.getLastConnection();
		if (last != null)
		{
			try
			{
				Path path = new Path(last);
				if (connections.getID().length() != 0 && path.size() != 0)
					path.remove(0);
				if (path.size() != 0)
					connection = connections.getConnection(path);
			}
			catch (RuntimeException e)
			{
				System.err.println("lastConnection " + last + ": " + e);
			}
		}

		final Connection first = connection;
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				open(first);
			}
		});
	}

	static MainWindow open(Connection connection)
	{
		MainWindow window = new MainWindow(getUser(), getUserEntry(), connection, connections);
		mainWindows.add(window);
		window.setVisible(true);
		return window;
	}

	/**
	 * Главное окно на этом соединении: уже открытое выходит вперед, иначе открывается новое.
	 */
	public static void connect(Connection connection)
	{
		for (int i = 0; i < mainWindows.size(); i++)
		{
			MainWindow window = (MainWindow) mainWindows.get(i);
			if (window.getConnection() == connection)
			{
				window.setState(Frame.NORMAL);
				window.toFront();
				return;
			}
		}
		open(connection);
	}

	/**
	 * Вызывается главным окном при закрытии, возможно дважды. Программа заканчивается с
	 * последним главным окном (таймеры строки состояния сами AWT не отпустят).
	 */
	public static void windowClosed(MainWindow window)
	{
		if (mainWindows.remove(window) && mainWindows.isEmpty())
			exit();
	}

	/**
	 * Выход: каждое открытое главное окно закрывается, как своей командой (сервер узнает о его
	 * окнах), а с последним закрытым exit вызывается снова и программа заканчивается.
	 */
	public static void exit()
	{
		if (mainWindows.isEmpty())
			System.exit(0);
		Object[] windows = mainWindows.toArray();
		for (int i = 0; i < windows.length; i++)
			((MainWindow) windows[i]).dispose();
	}

	public static Properties getCommandLineParameters()
	{
		return commandLineParameters;
	}

	/** Пользователь: user из командной строки, иначе имя пользователя системы. */
	public static String getUser()
	{
		return commandLineParameters.getProperty("user", System.getProperty("user.name", ""));
	}

	/** Имя узла настроек пользователя (ru/dalrelin/jxt/users/<entry>). */
	public static String getUserEntry()
	{
		String entry = getUser().replace('/', '_');
		if (entry.length() > Preferences.MAX_NAME_LENGTH)
			entry = entry.substring(0, Preferences.MAX_NAME_LENGTH);
		if (entry.length() == 0)
			entry = "_";
		return entry;
	}

	public static Locale getUserLocale()
	{
		return Prefs.getLocale();
	}

	/** "true" в любом регистре - истина, все остальное, в том числе null, - ложь. */
	public static boolean getBoolean(String value)
	{
		return Boolean.parseBoolean(value);
	}

	/** Для null и пустой строки - значение по умолчанию. */
	public static boolean getBoolean(String value, boolean defaultValue)
	{
		if (value == null || value.length() == 0)
			return defaultValue;
		return getBoolean(value);
	}

	public static String getText(Element element)
	{
		return element.getTextContent();
	}

	/**
	 * Каждый вызов дает свой разборщик (без пространств имен): разборщик не потокобезопасен,
	 * а разбирают и потоки чтения сети, и поток Swing.
	 */
	public static DocumentBuilder getDocumentBuilder()
	{
		synchronized (factory)
		{
			try
			{
				return factory.newDocumentBuilder();
			}
			catch (ParserConfigurationException e)
			{
				throw new ProgramError(e);
			}
		}
	}

	/** Открывает адрес в браузере. */
	public static void url(String url) throws IOException
	{
		new URL(url).open();
	}

	public static void url(java.net.URL url) throws IOException
	{
		new URL(url).open();
	}

	/**
	 * Читает <properties><property id="ID" name="KEY" v="VALUE"/>...</properties> в таблицы
	 * id -> Properties. Без v значение - текст элемента, а <empty/> внутри - пустая строка; без id
	 * берется id из параметра. disposable="true" кладет значение в disposableMap (одноразовые
	 * свойства), иначе в map. Значения добавляются к уже имеющимся Properties этого id.
	 * remove - убрать элемент properties из родителя после чтения.
	 */
	public static void setPropertiesMap(Element properties, Hashtable map, Hashtable disposableMap,
		boolean remove, String id)
	{
		NodeList nl = properties.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			if (nl.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element property = (Element) nl.item(i);
			if (!property.getTagName().equals(InterfaceUtils.ELEMENT_PROPERTY))
				continue;
			String widgetID = property.hasAttribute("id") ? property.getAttribute("id") : id;
			if (widgetID == null)
				continue;
			String value;
			if (property.hasAttribute("v"))
				value = property.getAttribute("v");
			else if (property.getElementsByTagName("empty").getLength() != 0)
				value = "";
			else
				value = getText(property);
			Hashtable target = getBoolean(property.getAttribute("disposable")) ? disposableMap : map;
			Properties p = (Properties) target.get(widgetID);
			if (p == null)
			{
				p = new Properties();
				target.put(widgetID, p);
			}
			p.setProperty(property.getAttribute("name"), value);
		}
		if (remove && properties.getParentNode() != null)
			properties.getParentNode().removeChild(properties);
	}

	/**
	 * Свойства из всех дочерних <properties> элемента в одной таблице (одноразовые туда же).
	 */
	public static Hashtable getPropertiesMap(Element element, boolean remove)
	{
		// Убранные свойства хранятся при элементе: меню типа готовится для каждого виджета
		Hashtable map = (Hashtable) element.getUserData("properties");
		if (map != null)
			return map;
		map = new Hashtable();
		Vector list = new Vector();
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE
				&& ((Element) nl.item(i)).getTagName().equals("properties"))
				list.add(nl.item(i));
		}
		for (int i = 0; i < list.size(); i++)
			setPropertiesMap((Element) list.get(i), map, map, remove, null);
		if (remove)
			element.setUserData("properties", map, null);
		return map;
	}
}
