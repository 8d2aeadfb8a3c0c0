/*
 * Builds a Swing widget tree from a DOM element by reflection: each tag name selects a widget
 * class, and that class's four-argument constructor receives the current parent container, the
 * element, the shared property table and the form flag. createGUI stores the property table and
 * the root parent in instance fields. createComponent then sets constraints, properties, context
 * tools and border on the widget and, for containers, recurses into the child elements through
 * fillContainer. fillContainer makes the container the parent while its children are built and
 * restores the previous parent afterwards. This state lives in the one instance returned by
 * getInstance, so one build must finish before another starts.
 */
package ru.dalrelin.jxt.factory;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.Border;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.factory.menu.MenuFactory;
import ru.dalrelin.jxt.factory.menu.ToolBean;
import ru.dalrelin.jxt.iface.InterfaceUtils;
import ru.dalrelin.jxt.iface.JXTMenuContainer;
import ru.dalrelin.jxt.iface.JXTbutton;
import ru.dalrelin.jxt.iface.JXTcolumn;
import ru.dalrelin.jxt.iface.JXTcontainer;
import ru.dalrelin.jxt.iface.JXTdialog;
import ru.dalrelin.jxt.iface.JXTgroup;
import ru.dalrelin.jxt.iface.JXTlistbox;
import ru.dalrelin.jxt.iface.JXTscroll;
import ru.dalrelin.jxt.iface.JXTsplitPane;
import ru.dalrelin.jxt.iface.JXTtabbedPane;
import ru.dalrelin.jxt.iface.JXTtoggleButton;
import ru.dalrelin.jxt.iface.JXTtree;
import ru.dalrelin.jxt.iface.Widget;
import ru.dalrelin.jxt.iface.table.ColumnEditor;

public class ComponentFactoryImpl implements ComponentFactory
{
	/**
	 * Tag name of the child element whose first occurrence under a widget becomes that widget's
	 * context tools.
	 */
	public static final String ELEMENT_MENU = "menu";

	/**
	 * Created lazily by getInstance and then reused, so every caller shares the properties and
	 * parentContainer fields.
	 */
	private static ComponentFactory factory;
	/**
	 * Maps a widget ID to that widget's Properties, and is also passed to every widget
	 * constructor.
	 */
	private Hashtable properties;
	/**
	 * Container that newly built widgets attach to; when it is null, setConstraints sets no
	 * constraints.
	 */
	private JXTcontainer parentContainer;

	private ComponentFactoryImpl() {}

	public static ComponentFactory getInstance()
	{
		if(factory == null)
			factory = new ComponentFactoryImpl();
		return factory;
	}

	public void setParentContainer(JXTcontainer parent)
	{
		// Lets callers choose the parent before calling createComponent directly, which, unlike
		// createGUI, does not set it.
		parentContainer = parent;
	}

	/**
	 * Создает графический интерфейс
	 * @param element
	 * @param properties
	 * @param parent
	 * @param isForm Указывает что страница рисуется под форму
	 */
	public Widget createGUI(Element element, Hashtable properties, JXTcontainer parent, boolean isForm)
	{
		// Both fields are overwritten here, so state from an earlier build does not carry over.
		this.properties = properties;
		parentContainer = parent;
		return createComponent(element, isForm);
	}

	/**
	 * Создает объект интерфейса по имени тега
	 * @param element тег интерфейса
	 * @return интерфейсный объект
	 */
	public Widget createComponent(Element element, boolean isForm)
	{
		Widget component = null;
		if(element.hasAttribute("plugin"))
		{
			component = createPlugin(element, isForm);
			if(component != null)
				return component;
		}
		// Case-sensitive: tag "button" loads ru.dalrelin.jxt.iface.JXTbutton. An unknown tag is
		// logged and yields null, and fillContainer then skips that child.
		String widgetName = COMPONENT_PACKAGE + COMPONENT_PREFIX + element.getTagName();
		try
		{
			component = loadWidget(Class.forName(widgetName), element, isForm);
		} catch(ClassNotFoundException e)
		{
			System.err.println(e.getClass().getName()+": " + e.getMessage());
			return null;
		}
		if(component == null)
			return null;

		// Attributes come before children, so a container's layout is already set when its
		// children are added to it.
		setWidgetAttributes(component, element);
		mountingContainer(component, element, isForm);
		return component;
	}

	private Widget createPlugin(Element element, boolean isForm)
	{
		return null;
	}
	private void setWidgetAttributes(Widget widget, Element element)
	{
		setConstraints(widget, element);
		// Properties are looked up by widget ID; a widget without an entry gets an empty set.
		Properties widgetProps = (Properties)properties.get(widget.getID());
		if(widgetProps == null) widgetProps = new Properties();
		/////////////// перенос на расширенные свойства (начало) /////////////////////
		if(element.hasAttribute("mode") && widget instanceof JXTbutton)
		{
			System.out.println("WARNING! Attribute 'mode' is deprecated now! Use property 'click'!");
			// The old mode attribute is copied into the click property and overrides any click
			// value already in the set.
			widgetProps.setProperty("click", element.getAttribute("mode"));
		}
		/////////////// перенос на расширенные свойства (конец) /////////////////////
		createContextTools(element, widget.getID());
		Properties innerProps = widget.getProperties();
		// Merges the external set into the widget's own properties; external values win on equal
		// keys.
		if(widgetProps != null && innerProps != null)
			innerProps.putAll(widgetProps);
		widget.setProperties(widgetProps, widgetProps.keySet());
		// Default colours are applied to every component except list boxes and trees.
		if((widget instanceof Component && !(widget instanceof JXTlistbox) && !(widget instanceof JXTtree)))
			InterfaceUtils.setDefaultColor((Component)widget, widget.getProperties());
	}

	private void createContextTools(Element element, String widgetId)
	{
		NodeList nl = element.getChildNodes();
		for(int i = 0; i < nl.getLength(); i++)
		{
			Node child = nl.item(i);
			// Only the first menu child becomes tools; the loop stops there, so later menu
			// children are ignored.
			if(child.getNodeType() == Node.ELEMENT_NODE && ELEMENT_MENU.equals(child.getNodeName()))
			{
				MenuFactory menuFactory = new MenuFactory();
				ToolBean tools = menuFactory.createTools((Element)child);
				MenuFactory.saveWidgetTool(widgetId, tools);
				break;
			}
		}
	}

	private void setConstraints(Widget widget, Element element)
	{
		// A widget built with no parent gets no constraints.
		if(parentContainer == null) return;
		LayoutManager layout = null;
		if(widget instanceof JXTcontainer)
		{
			// A container whose layout may change gets the one named by its layout attribute, or
			// GridBagLayout when the attribute is absent.
			if(((JXTcontainer)widget).isChangeLayoutEnabled())
				((Container)widget).setLayout(createLayout(element.hasAttribute("layout")?element.getAttribute("layout"):null));
			if(widget instanceof Component)
				layout = ((Container)widget).getLayout();
		} else
			layout = parentContainer.getLayout();
		// Children of a split pane get no constraints.
		if(!(parentContainer instanceof JSplitPane))
			widget.setConstraints(getConstraints(element, layout));
	}

	/**
	 * Classes for the widget constructor signature and for field lookup, each loaded once on first
	 * use.
	 */
	static Class classJXTcontainer;
	static Class classElement;
	static Class classHashtable;
	static Class classGridBagConstraints;

	private Widget loadWidget(Class clazz, Element element, boolean isForm)
	{
		Widget component = null;
		// Every widget class needs a public constructor taking exactly these four types in this
		// order; a missing constructor or any exception thrown inside it is logged, and the widget
		// is skipped.
		Class[] paramClasses = new Class[]{
			classJXTcontainer == null?classJXTcontainer = loadClassLiteral("ru.dalrelin.jxt.iface.JXTcontainer"):classJXTcontainer,
			classElement == null?classElement = loadClassLiteral("org.w3c.dom.Element"):classElement,
			classHashtable == null?classHashtable = loadClassLiteral("java.util.Hashtable"):classHashtable,
			boolean.class
		};
		Object[] params = new Object[]{
			parentContainer,
			element,
			properties,
			new Boolean(isForm)
		};
		try
		{
			Constructor constructor = clazz.getConstructor(paramClasses);
			component = (Widget)constructor.newInstance(params);
		} catch(Exception e)
		{
			System.err.println(e.getClass().getName()+": " + e.getMessage());
			e.printStackTrace();
			return null;
		}
		return component;
	}

	private void mountingContainer(Widget widget, Element element, boolean isForm)
	{
		if(widget instanceof JComponent)
		{
			Border border = createPanelBorder(element);
			if(border != null)
				((JComponent)widget).setBorder(border);
		}
		// Menu containers are filled too, but they do not become the parent container.
		if(widget instanceof JXTcontainer || widget instanceof JXTMenuContainer)
			fillContainer(widget, element.getChildNodes(), isForm);
	}

	private void fillContainer(Widget containerElement, NodeList nodes, boolean isForm)
	{
		// Saved so the enclosing container becomes the parent again once this container's children
		// are built.
		JXTcontainer prevParent = parentContainer;
		if(containerElement instanceof JXTcontainer)
			parentContainer = (JXTcontainer)containerElement;
		// Counts rows by adding one for each child whose gridy is at least the current count: for
		// gridy 0, 0, 1 it goes 1, 1, 2, and for gridy 0, 5 it ends at 2.
		int batchHeight = 0;
		for(int i = 0; i < nodes.getLength(); i++)
		{
			if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				Element element = (Element)nodes.item(i);
				Widget widget = createComponent(element, isForm);
				if(widget != null)
				{
					// A dialog under a button, a menu item under a menu container and an editor
					// under a column are attached to that parent instead of being added as
					// components.
					if(containerElement instanceof JXTbutton && widget instanceof JXTdialog)
						((JXTbutton)containerElement).setDialog((JXTdialog)widget);
					else if(containerElement instanceof JXTMenuContainer && widget instanceof JMenuItem)
						((JXTMenuContainer)containerElement).addMenuItem((JMenuItem)widget);
					else if(containerElement instanceof JXTcolumn && widget instanceof ColumnEditor)
						((JXTcolumn)containerElement).setRendererEditor((ColumnEditor)widget);
					else if(containerElement instanceof JXTcontainer)
					{
						JXTcontainer container = (JXTcontainer)containerElement;
						// Columns in a table go into its column model, not into its component
						// list.
						if(container instanceof JTable && widget instanceof JXTcolumn)
						{
							JTable tbl = (JTable)container;
							JXTcolumn tc = (JXTcolumn)widget;
							tbl.getColumnModel().addColumn(tc);
						}
						else
						{
							// Appends by default; an index attribute inserts the child at that
							// position, and a non-numeric index throws NumberFormatException out
							// of the whole build.
							int index = ((Container)container).getComponentCount();
							if(element.hasAttribute("index"))
								index = new Integer(element.getAttribute("index").trim()).intValue();
							Object c = widget.getConstraints();
							// A scrollable widget is wrapped in JXTscroll, and the wrapper
							// receives the constraints and position.
							if(widget.isScrollable())
							{
								JXTscroll scroll = new JXTscroll(container, widget);
								((Container)container).add(scroll, c, index);
							}
							else
								((Container)container).add((Component)widget, c, index);
							if(c != null && c instanceof GridBagConstraints)
							{
								GridBagConstraints gbc = (GridBagConstraints)c;
								if(gbc.gridy >= batchHeight)
									batchHeight++;
							}
						}
					}
				}
			}
		}
		// parentContainer is replaced only for a JXTcontainer, so any other widget returns here
		// with nothing to restore.
		if(!(containerElement instanceof JXTcontainer)) return;
		JXTcontainer container = (JXTcontainer)containerElement;
		// These container-specific steps run after all children have been added, because they work
		// on the finished set of children.
		if(container instanceof JXTgroup)
		{
			((JXTgroup)container).setBatchHeight(batchHeight);
			// The returned group is not kept, but ButtonGroup.add has already registered it on
			// each toggle button's model, so only one of those buttons can be selected at a time.
			createButtonGroup((Container)container);
		}
		else if(container instanceof JXTtabbedPane)
			((JXTtabbedPane)container).setTabProperties();
		else if(container instanceof JXTsplitPane)
		{
			JXTsplitPane splitPane = (JXTsplitPane)container;
			String pos = splitPane.getProperty("hidePanel");
			splitPane.hidePanel(pos);
		}
		parentContainer = prevParent;
	}

	private Border createPanelBorder(Element element)
	{
		Border border = null;
		// Without a border attribute the widget gets no border.
		if(!element.hasAttribute("border")) return null;
		String borderName = element.getAttribute("border");
		String borderType = "RAISED";
		if(element.hasAttribute("type"))
			borderType = element.getAttribute("type").toUpperCase();
		// The name is lower-cased and its first letter capitalised, so border="ETCHED" loads
		// javax.swing.border.EtchedBorder; an empty value throws ArrayIndexOutOfBoundsException
		// here, outside the try block.
		borderName = borderName.toLowerCase();
		char []ch = borderName.toCharArray();
		ch[0] = Character.toUpperCase(ch[0]);
		borderName = "javax.swing.border." + new String(ch) + "Border";
		try
		{
			Class cl = Class.forName(borderName);
			// The type attribute, upper-cased and RAISED by default, names a public int field of
			// that class, and its value is passed to the class's int constructor.
			Field f = cl.getField(borderType);
			int type = f.getInt(null);
			Class[] paramsClasses = new Class[]{int.class};
			Constructor constructor = cl.getConstructor(paramsClasses);
			Object[] params = new Object[]{new Integer(type)};
			border = (Border)constructor.newInstance(params);
			if(element.hasAttribute("title"))
			{
				String title = element.getAttribute("title");
				border = BorderFactory.createTitledBorder(border, title);
			}
		} catch(Exception e)
		{
			// On failure the error is printed, and the method returns null or the border built
			// before the failure.
			System.out.println(e.getClass().getName() + ": " + e.getMessage());
			e.printStackTrace();
		}
		return border;
	}

	/**
	 * Создание <b>javax.swing.ButtonGroup</b> и добавление всех кнопок (JXTtoggleButton) контейнера
	 * @param group Контейнер с кнопками, которые надо добавить в группу
	 * @return Созданная группа
	 */
	private ButtonGroup createButtonGroup(Container group)
	{
		ButtonGroup buttonGroup = new ButtonGroup();
		Component[] buttons = group.getComponents();
		if(buttons == null) return null;
		for(int i = 0; i < buttons.length; i++)
			if(buttons[i] instanceof JXTtoggleButton)
				buttonGroup.add((AbstractButton)buttons[i]);
		// Returns null when none of the container's direct children is a JXTtoggleButton.
		if(buttonGroup.getButtonCount() > 0)
			return buttonGroup;
		else
			return null;
	}

	/**
	 * Получает значения всех атрибутов
	 */
	private Object getConstraints(Element element, LayoutManager layout)
	{
		// A missing or non-numeric grid value keeps the default set just before its attribute is
		// read: position 0, size 1, weight 0.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		if(element.hasAttribute("left"))
		{
			try
			{
				constraints.gridx = Integer.parseInt(element.getAttribute("left"));
			} catch(NumberFormatException e)
			{
			}
		}
		constraints.gridy = 0;
		if(element.hasAttribute("top"))
		{
			try
			{
				constraints.gridy = Integer.parseInt(element.getAttribute("top"));
			} catch(NumberFormatException e)
			{
			}
		}
		constraints.gridwidth = 1;
		if(element.hasAttribute("width"))
		{
			try
			{
				constraints.gridwidth = Integer.parseInt(element.getAttribute("width"));
			} catch(NumberFormatException e)
			{
			}
		}
		constraints.gridheight = 1;
		if(element.hasAttribute("height"))
		{
			try
			{
				constraints.gridheight = Integer.parseInt(element.getAttribute("height"));
			} catch(NumberFormatException e)
			{
			}
		}
		constraints.weightx = 0.0;
		if(element.hasAttribute("weightx"))
		{
			try
			{
				// Weights are given as percentages, so weightx="50" becomes 0.5.
				constraints.weightx = Double.parseDouble(element.getAttribute("weightx"))/100;
			} catch(NumberFormatException e)
			{
			}
		}
		constraints.weighty = 0.0;
		if(element.hasAttribute("weighty"))
		{
			try
			{
				constraints.weighty = Double.parseDouble(element.getAttribute("weighty"))/100;
			} catch(NumberFormatException e)
			{
			}
		}
		Class cl = classGridBagConstraints == null?classGridBagConstraints = loadClassLiteral("java.awt.GridBagConstraints"):classGridBagConstraints;
		try
		{
			// Fill names a GridBagConstraints field in any case, so fill="both" gives BOTH; when
			// the attribute is absent, getField(null) throws and NONE is used.
			String fillAttr = element.hasAttribute("fill") ? element.getAttribute("fill").toUpperCase() : null;
			Field f = cl.getField(fillAttr);
			constraints.fill = f.getInt(null);
		} catch(Exception e)
		{
			constraints.fill = GridBagConstraints.NONE;
		}

		try
		{
			// Anchor is not upper-cased and must match a field name exactly, such as WEST; a
			// missing or unmatched value falls back to CENTER.
			Field f = cl.getField(element.getAttribute("anchor"));
			constraints.anchor = f.getInt(null);
		} catch(Exception e)
		{
			constraints.anchor = GridBagConstraints.CENTER;
		}

		return constraints;
	}

	/**
	 * Создает экземпляр layout'а по имени
	 * @param lName имя
	 * @return экземпляр
	 */
	private LayoutManager createLayout(String lName)
	{
		// The name must be a java.awt class with a public no-argument constructor, such as
		// FlowLayout; a null name or any failure gives GridBagLayout.
		if(lName == null) lName = DEFAULT_LAYOUT;
		Class cl;
		try
		{
			cl = Class.forName("java.awt." + lName);
			Constructor constructor = cl.getConstructor();
			return (LayoutManager)constructor.newInstance();
		} catch(Exception e)
		{
			return new GridBagLayout();
		}
	}

	public void setProperties(Hashtable properties)
	{
		// Replaces the table used for property lookups and constructor arguments; createGUI also
		// replaces it.
		this.properties = properties;
	}
	static Class loadClassLiteral(String className)
	{
		try
		{
			return Class.forName(className);
		} catch(ClassNotFoundException e)
		{
			// A missing core class becomes an unchecked error, so callers need not handle a
			// checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
