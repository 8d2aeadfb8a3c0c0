/*
 * Shared behaviour of a server window, written as default methods over one WindowState that each
 * window returns from windowState(). An answer enters through processAnswer and is held as
 * pending. If it names a new interface, build runs once the interface file is at hand, either at
 * once or later from localFileUpdated. Otherwise the answer is merged over the interface already
 * built and shown. send collects widget data into a query element and either runs a local XSLT
 * action or sends the query to the server. The send timer blocks further sends until showAnswer
 * stops it or its single run ends. As the root container, the window forwards answers, local files
 * and data collection to its top-level widgets.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.factory.ComponentFactoryImpl;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.local.DataList;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.InterfaceFile;
import ru.dalrelin.jxt.local.LocalFile;
import ru.dalrelin.jxt.local.LocalFileManager;
import ru.dalrelin.jxt.print.PrintData;

/**
 * Общий код окон сервера InternalWindow и BigWindow. Окно - корневой контейнер своих виджетов:
 * у него нет родителя, getWindow() возвращает само окно.
 */
interface WindowCore extends JXTwindow
{
	/** Теги ответа, которые не являются виджетами */
	static final Set ANSWER_TAGS = new java.util.HashSet(Arrays.asList(new String[]{Answer.PROPERTIES,
		Answer.DATA, Answer.STATIC, Answer.ACTION, Answer.PRINT, Answer.LINKS, Answer.UPLOAD_DONE}));

	/**
	 * Every default method reads and writes this state, so the implementor has to return the same
	 * instance on each call.
	 */
	WindowState windowState();

	// методы Swing, которые есть у обоих окон
	void setJMenuBar(JMenuBar menuBar);
	Container getContentPane();
	void setTitle(String title);
	void setCursor(Cursor cursor);

	/**
	 * Ответ сервера (wait) или открытый файл .jxt. Новый интерфейс берется из локальных файлов,
	 * а если его нет - запрашивается, и окно строится в localFileUpdated.
	 */
	default void processAnswer(Document doc, Element answerElement, boolean wait)
	{
		WindowState s = windowState();
		// Only an answer opened from a file, not one awaited from the server, records its source
		// from the document URI, which getFile then reports.
		if (!wait && doc.getDocumentURI() != null)
			s.file = new File(URI.create(doc.getDocumentURI()));
		// Stored as pending before any branch. build, showAnswer and showTicketEditor clear it,
		// and localFileUpdated matches later files against its identity.
		s.pending = new Answer(this, answerElement, wait);
		// An answer containing the create-pattern element swaps the interface for the ticket
		// editor and skips the identity check.
		if (answerElement.getElementsByTagName(InterfaceUtils.ELEMENT_CREATE_PATTERN).getLength() != 0)
		{
			showTicketEditor();
			return;
		}
		Identity identity = s.pending.getIdentity();
		// A different or first identity needs a new interface. When getLocalFile returns null,
		// pending stays set and localFileUpdated builds the window once a matching file arrives.
		if (identity != null && !identity.equals(s.identity))
		{
			LocalFile localFile = getMainWindow().getLocalFileManager().getLocalFile(identity, true, this);
			if (localFile != null)
				build((InterfaceFile)localFile);
		}
		else if (s.interfaceElement != null)
		{
			// The same interface is already built, so only the answer changes, and the window
			// grows only if the new content needs more room. With no identity and no built
			// interface, the answer just stays pending.
			showAnswer(mergedAnswer());
			fitLarger();
		}
	}

	/** Строит виджеты интерфейса и показывает ожидающий ответ */
	private void build(InterfaceFile interfaceFile)
	{
		WindowState s = windowState();
		// Identity and interfaceElement are set before mergedAnswer, because it reads both the
		// pending answer and the interface element.
		s.identity = s.pending.getIdentity();
		s.interfaceElement = interfaceFile.getDocument().getDocumentElement();
		clearWindow();
		// ссылки нужны уже при создании виджетов (иконки кнопок)
		Answer answer = mergedAnswer();
		NodeList nl = s.interfaceElement.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			// Text nodes and answer sections inside the interface document, such as properties or
			// data, are skipped. Only the remaining element children become widgets.
			if (nl.item(i).getNodeType() != Node.ELEMENT_NODE || ANSWER_TAGS.contains(nl.item(i).getNodeName()))
				continue;
			// The factory gets the merged properties map. A null result, for an element the
			// factory makes no widget of, is skipped.
			Widget widget = ComponentFactoryImpl.getInstance().createGUI((Element)nl.item(i), answer.getPropertiesMap(), this, false);
			if (widget == null)
				continue;
			s.widgets.add(widget);
			// Menus go to the menu bar after the fixed file menu, and scrollable widgets are
			// wrapped in JXTscroll. Both stay in widgets, so answers and data still reach them.
			if (widget instanceof JMenu)
				s.menuBar.add((JMenu)widget);
			else if (widget.isScrollable())
				s.mainPanel.add(new JXTscroll(this, widget), widget.getConstraints());
			else
				s.mainPanel.add((Component)widget, widget.getConstraints());
		}
		// The answer is shown only after every widget is added, so each one receives it. fitWindow
		// then sizes the window to the whole new content, unlike fitLarger.
		showAnswer(answer);
		fitWindow();
	}

	/** Убирает виджеты и меню прежнего интерфейса */
	private void clearWindow()
	{
		WindowState s = windowState();
		s.mainPanel.removeAll();
		s.widgets.clear();
		// Index 0 is the file menu that WindowState creates, so removal stops at one menu and only
		// the previous interface's menus go.
		while (s.menuBar.getMenuCount() > 1)
			s.menuBar.remove(1);
	}

	private void fitWindow()
	{
		// An internal frame is packed and limited to the visible desktop. The other window only
		// revalidates its layout and keeps its size.
		if (this instanceof InternalWindow)
			((InternalWindow)this).fit();
		else
			((Component)this).validate();
	}

	/**
	 * Подгоняет окно снова, если ответ или локальный файл сделали содержимое больше окна;
	 * развернутое окно больше уже не станет, а pack вернул бы его из развернутого вида
	 */
	private void fitLarger()
	{
		Component window = (Component)this;
		Dimension d = window.getPreferredSize();
		// Example: preferred size 600x400 in a 500x450 window. The width exceeds, so the window is
		// fitted again. A smaller preferred size never shrinks the window.
		if ((d.width > window.getWidth() || d.height > window.getHeight())
			&& !(window instanceof JInternalFrame && ((JInternalFrame)window).isMaximum()))
			fitWindow();
	}

	/** Ответ на &lt;ticketPattern/&gt;: вместо интерфейса - редактор шаблона билета с полями из данных ответа */
	private void showTicketEditor()
	{
		WindowState s = windowState();
		TicketEditorPanel editor = new TicketEditorPanel();
		// The data is read before pending is cleared. All interface state is reset, so a later
		// answer carrying an identity rebuilds a full interface.
		editor.setFields(s.pending.getData());
		s.pending = null;
		s.identity = null;
		s.interfaceElement = null;
		clearWindow();
		// Weights of 1 and BOTH fill let the editor take the whole panel.
		s.mainPanel.add(editor, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		getMainWindow().setJXTwindowTitle(this, "Шаблон билета");
		fitWindow();
	}

	/** Ожидающий ответ сервера поверх значений интерфейса */
	private Answer mergedAnswer()
	{
		WindowState s = windowState();
		// The result is also kept in state.answer, which send, getStaticData, getPrintData and
		// getLocalFileIdentity read. Links are refreshed from the merged properties before any
		// widget sees it.
		s.answer = new Answer(this, s.pending, s.interfaceElement);
		s.answer.updateLinksFromProperties();
		return s.answer;
	}

	/** Передает ответ виджетам */
	private void showAnswer(Answer answer)
	{
		WindowState s = windowState();
		s.pending = null;
		// newAnswer on every widget comes before setAnswer, so widgets get the new answer after
		// their reset step.
		newAnswer();
		setAnswer(answer);
		// The title is read after setAnswer has merged the properties stored under the interface
		// id. Without a title property, the previous title stays.
		String title = s.properties.getProperty(InterfaceUtils.PROPERTY_TITLE);
		if (title != null)
			getMainWindow().setJXTwindowTitle(this, title);
		getMainWindow().getLocalFileManager().updateLocalFiles(this);
		// Stopping the timer lets send accept calls again, and the cursor leaves the wait state
		// that send set.
		s.sendTimer.stop();
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	default void localFileUpdated(LocalFile localFile)
	{
		WindowState s = windowState();
		// A file matching the pending answer's interface builds the window. Any other file, or any
		// file when nothing is pending, goes to the widgets, and the window is refitted only if
		// some widget returned true.
		if (s.pending != null && localFile.getIdentity().equals(s.pending.getIdentity()))
			build((InterfaceFile)localFile);
		else if (setLocalFile(localFile))
			fitLarger();
	}

	default void send(Widget source, String propertyName)
	{
		// Widget properties choose the action, the mode (the value of the named property), the
		// query tag (defaulting to the widget id), the parameter (defaulting to empty) and the
		// widget list.
		send(source.getProperty("action"), source.getProperty(propertyName), source.getProperty("query", source.getID()),
			source.getProperty("param", ""), source.getProperty("list"));
	}

	/**
	 * Собирает данные всех виджетов в режиме modeName (InterfaceUtils.modeNames) в элемент query
	 * и посылает запрос серверу, или выполняет локальное действие action ответа.
	 * list - идентификаторы виджетов через запятую для режима "list".
	 */
	default void send(String action, String modeName, String query, String param, String list)
	{
		WindowState s = windowState();
		// A running timer means a query is out and unanswered. Because the timer does not repeat,
		// the block also ends after its interval.
		if (modeName == null || s.sendTimer.isRunning())
			return;
		Short mode = (Short)InterfaceUtils.modeNames.get(modeName);
		// An unknown mode name is ignored as well.
		if (mode == null)
			return;
		Document doc = JXT.getDocumentBuilder().newDocument();
		Element element = doc.createElement(query);
		ArrayList widgetList = new ArrayList();
		// " a , b,c " becomes [a, b, c]. trim drops the outer spaces, and the pattern drops the
		// spaces around commas.
		if (list != null)
			widgetList.addAll(Arrays.asList(list.trim().split("\\s*,\\s*")));
		try
		{
			// The first InvalidDataException stops the send: an error dialog is shown and nothing
			// is queried or run.
			collect(doc, element, mode.shortValue(), true, widgetList, param);
		}
		catch (InvalidDataException e)
		{
			invalidData(e);
			return;
		}
		// An action name found in the current answer runs locally by XSLT on the collected
		// document, and the server is not queried. Only on this path does the query element become
		// the document root.
		XSLTAction xsltAction = action == null || s.answer == null ? null : s.answer.getAction(action);
		if (xsltAction != null)
		{
			doc.appendChild(element);
			xsltAction.process(this, doc);
			return;
		}
		// The wait cursor and timer are set before the query goes out, so repeated clicks are
		// ignored until showAnswer stops the timer.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		s.sendTimer.restart();
		getMainWindow().getNet().query(doc, element, getHandle(), getInterfaceIdentity());
	}

	private void invalidData(InvalidDataException e)
	{
		JOptionPane.showMessageDialog((Component)this, e.getMessage(), e.getTitle(), JOptionPane.ERROR_MESSAGE);
		// The message dialog blocks until closed, so the source's invalidInput runs only after the
		// user dismisses the error.
		e.getSource().invalidInput(e);
	}

	/** Сохраняет окно в файл .jxt: &lt;answer&gt;&lt;interface id ver/&gt;&lt;data&gt;...&lt;/data&gt;&lt;/answer&gt; */
	default void save(File file)
	{
		WindowState s = windowState();
		// With no built interface, for example while the ticket editor is shown, nothing is saved
		// and no message appears.
		if (s.identity == null)
			return;
		Document doc = JXT.getDocumentBuilder().newDocument();
		Element answerElement = doc.createElement("answer");
		doc.appendChild(answerElement);
		Element interfaceElement = doc.createElement(InterfaceFile.XML_ELEMENT);
		interfaceElement.setAttribute(Identity.IDENTITY_ATTR_ID, s.identity.getID());
		interfaceElement.setAttribute(Identity.IDENTITY_ATTR_VERSION, Long.toString(s.identity.getVersion()));
		answerElement.appendChild(interfaceElement);
		Element dataElement = doc.createElement(JXTroot.XML_ELEMENT);
		answerElement.appendChild(dataElement);
		try
		{
			// MODE_ALL with isQuery false and an empty widget list gathers every processor's data
			// into the data element.
			collect(doc, dataElement, InterfaceUtils.MODE_ALL, false, new ArrayList(), null);
			LocalFileManager.getTransformer().transform(new DOMSource(doc), new StreamResult(file));
			// The file is remembered only after a successful write. On failure, the previous file
			// stays.
			s.file = file;
		}
		catch (InvalidDataException e)
		{
			invalidData(e);
		}
		catch (Exception e)
		{
			System.err.println(e);
			JOptionPane.showMessageDialog((Component)this, e.toString(), "Ошибка сохранения", JOptionPane.ERROR_MESSAGE);
		}
	}

	default File getFile()
	{
		return windowState().file;
	}

	default int getHandle()
	{
		return windowState().handle;
	}

	default Identity getInterfaceIdentity()
	{
		return windowState().identity;
	}

	default MainWindow getMainWindow()
	{
		return windowState().mainWindow;
	}

	default JXTroot getStaticData()
	{
		Answer answer = windowState().answer;
		// Stays null until a first answer has been merged.
		return answer == null ? null : answer.staticData;
	}

	default PrintData getPrintData()
	{
		Answer answer = windowState().answer;
		return answer == null ? null : answer.getPrintData();
	}

	default Component getMainPanel()
	{
		return windowState().mainPanel;
	}

	default void setVisibleTitle(String title)
	{
		setTitle(title);
	}

	default Timer getSendTimer()
	{
		return windowState().sendTimer;
	}

	default LocalFile getLocalFile(Identity identity, boolean create)
	{
		return getMainWindow().getLocalFileManager().getLocalFile(identity, create, this);
	}

	default Identity getLocalFileIdentity(String name)
	{
		Answer answer = windowState().answer;
		// Returns null for a null name, before any merged answer, or when the answer has no link
		// table.
		if (name == null || answer == null || answer.getLocalFileLinks() == null)
			return null;
		return answer.getLocalFileLinks().get(name);
	}

	// JXTcontainer

	default void addDataFile(Identity identity, boolean immediately)
	{
		// The returned file is dropped. The call only makes the manager load it, with immediately
		// passed as the create flag.
		getLocalFile(identity, immediately);
	}

	default DataList getDataList()
	{
		return null;
	}

	default boolean isChangeLayoutEnabled()
	{
		return false;
	}

	default Element getXMLElement()
	{
		return windowState().interfaceElement;
	}

	default Widget getWidget(String id)
	{
		for (Iterator i = windowState().widgets.iterator(); i.hasNext();)
		{
			Widget widget = (Widget)i.next();
			// The search is depth-first: each top-level widget's own id is checked before the
			// widgets inside it, and the first match in that order wins.
			if (widget.getID().equals(id))
				return widget;
			if (widget instanceof JXTcontainer && (widget = ((JXTcontainer)widget).getWidget(id)) != null)
				return widget;
		}
		return null;
	}

	default JXTwindow getWindow()
	{
		return this;
	}

	// Widget и DataProcessor: окно передает ответы, файлы и сбор данных своим виджетам

	default String getID()
	{
		Identity identity = windowState().identity;
		return identity == null ? "" : identity.getID();
	}

	default JXTcontainer getParentContainer()
	{
		return null;
	}

	default void newAnswer()
	{
		for (Iterator i = windowState().widgets.iterator(); i.hasNext();)
			((Widget)i.next()).newAnswer();
	}

	/** Свойства окна - свойства с идентификатором интерфейса */
	default void setAnswer(Answer answer)
	{
		// The answer's properties stored under the interface id are added over the window's
		// properties without replacing the table, so keys absent from the answer keep older
		// values.
		Properties properties = (Properties)answer.getPropertiesMap().get(getID());
		if (properties != null)
			windowState().properties.putAll(properties);
		for (Iterator i = windowState().widgets.iterator(); i.hasNext();)
			((Widget)i.next()).setAnswer(answer);
	}

	default boolean setLocalFile(LocalFile localFile)
	{
		boolean ret = false;
		// Every widget is offered the file even after one returns true. The result is true if any
		// of them did.
		for (Iterator i = windowState().widgets.iterator(); i.hasNext();)
			if (((Widget)i.next()).setLocalFile(localFile))
				ret = true;
		return ret;
	}

	default void collect(Document doc, Element ascend, short mode, boolean isQuery,
		ArrayList widgetList, String param) throws InvalidDataException
	{
		// Processors are asked in the order of the widgets list, which follows the interface
		// document's element order.
		for (Iterator i = dataProcessors().iterator(); i.hasNext();)
			((DataProcessor)i.next()).collect(doc, ascend, mode, isQuery, widgetList, param);
	}

	default void updateData(JXTobject data)
	{
		for (Iterator i = dataProcessors().iterator(); i.hasNext();)
			((DataProcessor)i.next()).updateData(data);
	}

	default void setType(Identity identity, JXTtype type)
	{
		for (Iterator i = dataProcessors().iterator(); i.hasNext();)
			((DataProcessor)i.next()).setType(identity, type);
	}

	/** Виджеты верхнего уровня, которые обрабатывают данные */
	private ArrayList dataProcessors()
	{
		// A new list is built on each call from the top-level widgets that implement
		// DataProcessor. Widgets that are not processors get no data calls from the window.
		ArrayList list = new ArrayList();
		for (Iterator i = windowState().widgets.iterator(); i.hasNext();)
		{
			Object widget = i.next();
			if (widget instanceof DataProcessor)
				list.add(widget);
		}
		return list;
	}

	default Properties getProperties()
	{
		return windowState().properties;
	}

	default String getProperty(String key)
	{
		return windowState().properties.getProperty(key);
	}

	default String getProperty(String key, String defValue)
	{
		return windowState().properties.getProperty(key, defValue);
	}

	default void setProperty(String key, String value)
	{
		windowState().properties.setProperty(key, value);
	}

	default int getFocusPosition()
	{
		return -2;
	}

	default void setFocusPosition(int position) {}
	default void recover() {}
	default void setProperties(Properties props, Set keys) {}
	default void setData(JXTobject data) {}
	default void invalidInput(InvalidDataException e) {}
	default void setConstraints(Object constraints) {}
	default boolean isScrollable() { return false; }
	default boolean isSlaveForm() { return false; }
	default Object getConstraints() { return null; }
	default JXTobject getData() { return null; }
	default Widget clone(int dx, int dy) { return null; }
}
