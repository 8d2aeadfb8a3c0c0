package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.iface.plaf.RotateLabelUI;

/**
 * Класс помощник во многих утомительных делах
 */
public class InterfaceUtils {
	
	/* Названия тэгов */
	
	public final static String ELEMENT_TERM = "term";
	public final static String ELEMENT_ANSWER = "answer";
	
	/* Тэги вида сообщений между сервером и клиентом */
	
	/** Interface Description Definition */
	public final static String ELEMENT_INTERFACE = "interface";	
	public final static String ELEMENT_WINDOW = "window";
	public final static String ELEMENT_PROPERTIES = "properties";
	public final static String ELEMENT_PROPERTY = "property";
	public final static String ELEMENT_DATALINK = "datalink";
	public final static String ELEMENT_PLUGIN = "plugin";
	public final static String ELEMENT_PLUGINS_DESCRIPTION = "plugins";
	
	public final static String ELEMENT_DATA = "data";	
	public final static String ELEMENT_IDREF = "idref";
	public final static String ELEMENT_COMMAND = "command";
	public final static String ELEMENT_CREATE_PATTERN = "ticketPattern";
	public final static String ELEMENT_MESSAGE = "message";
	public final static String ELEMENT_ERROR = "error";
	
	public final static String ELEMENT_KILL = "kill";
	
	public final static String ELEMENT_INIT_MAIN = "init_main";

	public final static String ELEMENT_CLOSE = "close";

	/**
	 * Описание группы радиобуьтонов (toggle buttons)
	 */
	public final static String ELEMENT_GROUP = "group";
	
	/**
	 * Все события описываются в одном тэге action = Command, аттрибуты: type = type of event (click, doubleclick)
	*/	
	public final static String ELEMENT_ACTION = "action";
	
	public final static String ELEMENT_HANDLE = "handle";
	public final static String ELEMENT_STATIC = "static";
	public final static String ELEMENT_TYPE = "type";
	
	/** Показать окно старниц */
	public final static String ELEMENT_PRINT = "print";
	
	public final static String ELEMENT_LOGOUT = "logout";
	public final static String ELEMENT_LINKS = "links";
	public final static String ELEMENT_UPLOAD_DONE = "upload_done";

	public final static String ATTRIBUTE_HANDLE = "handle";

	/* Характеристики окна: название, корневая версия данных */
	
	public final static String ATTRIBUTE_ROOT = "root";
	
	public final static String ATTRIBUTE_NAME = "name";
	public final static String ATTRIBUTE_RESET = "reset";
	public final static String ATTRIBUTE_SCROLL = "scroll";
	public final static String ATTRIBUTE_OPAQUE = "opaque";
	public final static String ATTRIBUTE_BORDER = "border";
	public final static String ATTRIBUTE_BORDER_TYPE = "type";
	public final static String ATTRIBUTE_BORDER_TITLE = "title";
	public final static String ATTRIBUTE_LAYOUT = "layout";
	public final static String ATTRIBUTE_WINDOW_MAX = "max";
	
	/* Характеристики данных: id, version, dataref - ссылка на данные из окружения отправившего сообщение */
	
	/** Для передачи идентификаторов данных: общесистемный идентификатор и версия данных */
	public final static String ATTRIBUTE_ID = "id";

	/** Версия описания интерфейса */
	public final static String ATTRIBUTE_VERSION = "ver";

	/** Индекс закладки */
	public final static String ATTRIBUTE_INDEX = "index";
	
	/** модальность окна */
	public final static String ATTRIBUTE_WINDOW_MODAL = "modal";
	
	/** фокус для перехода */
	public final static String ATTRIBUTE_NEXT_FOCUS = "nextFocus";
	
	/** фокус для перехода */
	public final static String ATTRIBUTE_PREVIOUS_FOCUS = "previousFocus";
	
	/** Поле на котором держать фокус */
	public final static String ATTRIBUTE_FOCUS = "focus";

	/** версия плагина */
	public final static String ATTRIBUTE_PLUGIN_VERSION = "pluginVer";
	
	/** id плагина */
	public final static String ATTRIBUTE_PLUGIN = "plugin";
	
	/** Признак того, что этот компонент входит в репитабл группу */
	public final static String ATTRIBUTE_REPEATABLE = "repeatable";
	public final static String ATTRIBUTE_NODE_TYPE = "type";

	
	/* Координаты эл-тов: */
	public final static String CONSTRAINTS_LEFT = "left";
	public final static String CONSTRAINTS_TOP = "top";
	public final static String CONSTRAINTS_WIDTH = "width";
	public final static String CONSTRAINTS_HEIGHT = "height";
	
	public final static String CONSTRAINTS_WEIGHTX = "weightx";
	public final static String CONSTRAINTS_WEIGHTY = "weighty";
	public final static String CONSTRAINTS_FILL = "fill";
	public final static String CONSTRAINTS_ANCHOR = "anchor";
	
	
	/* Свойства компонент */
	public final static String PROPERTY_CLICK = "click";
	public final static String PROPERTY_DOUBLECLICK = "doubleClick";
	public final static String PROPERTY_RIGHTCLICK = "rightClick";
	public final static String PROPERTY_QUERY = "query";
	public final static String PROPERTY_QUERY_VALUE = "query_value";
	public final static String PROPERTY_SAVE = "save";
	public final static String PROPERTY_NAME = "name";
	public final static String PROPERTY_ID = "id";
	public final static String PROPERTY_MAX = "max";
	public final static String PROPERTY_MIN = "min";
	public final static String PROPERTY_COL = "col";
	public final static String PROPERTY_ROW = "row";
	public final static String PROPERTY_SOURCE = "source";
	
	public final static String PROPERTY_DATA_ID = "id";
	public final static String PROPERTY_DATA_VER = "ver";
	
	public final static String PROPERTY_CODE_PATH = "code_path";
	public final static String PROPERTY_KEY_PATH = "key_path";
	
	public final static String PROPERTY_SHOW = "show";
	public final static String PROPERTY_TYPE = "type";
	
	public final static String PROPERTY_NECESSARY = "necessary";
	public final static String PROPERTY_SORT = "sort";

	/** Действие по нажатию Enter!! Не путать с ДЕЙСТВИЕМ происходящим по какому-то событию! Это действие не выражается в посылке данных в несиену */
	public final static String PROPERTY_ACTION = "action";
	
	public final static String PROPERTY_COLOR = "color";
	public final static String PROPERTY_BGCOLOR = "bgcolor";
	public final static String PROPERTY_UNREAL = "unreal";
	public final static String PROPERTY_ICON = "icon";
	public final static String PROPERTY_TIP = "tip";
	public final static String PROPERTY_TVER = "tver";
	
	public final static String PROPERTY_DEFAULT_SHOW = "name";
	public final static String PROPERTY_SORT_FIELD = "sortField";
	public final static String PROPERTY_DEFAULT_SORT_FIELD = "code";
	
	public final static String PROPERTY_SEARCH_FIELD = "searchField";
	public final static String PROPERTY_DEFAULT_SEARCH_FIELD = "code";

	/** Нужно ли выводить список для редактирования БЕЗ предварительной сортировки */
	public final static String PROPERTY_EDIT_SHOW = "editShow";
	
	public final static String PROPERTY_LIST = "list";
	public final static String PROPERTY_PARAM = "param";	

	public final static String PROPERTY_FOCUS_GAINED = "focusGained";
	public final static String PROPERTY_FOCUS_LOST = "focusLost";
	public final static String PROPERTY_EDITABLE = "editable";
	
	public final static String PROPERTY_SELECTION = "selection";
	
	/** Содержит шаблон для проверки формата данных в поле */
	public final static String PROPERTY_PATTERN = "pattern";

	/** Шаблон для строковых данных */
	public final static String PROPERTY_DEFAULT_PATTERN = "";
	
	/** Шаблон для числовых данных */
	public final static String PROPERTY_DEFAULT_NUMBER_PATTERN = "#.#";  
	
	/** Содержит указание, допустимо ли пустое значение */
	public final static String PROPERTY_EMPTY_VALUE = "empty_value";
	
	/** значение пустоты задается значением поля v тэга property; пустота обозначается через <empty/> */
	public final static String PROPERTY_INVALID_VALUES = "invalid_values";
	
	/** Значение этого тэга обозначает, действительно ли поле редактируется мышью, т.е. это просто ТЭГ! */
	public final static String PROPERTY_LIST_MODE = "listMode";
	
	/** Признак фильтрации справочников по какому-либо признаку */
	public final static String PROPERTY_FILTER_CODE = "filterCode";
	
	/** Содержит шаблон (регулярное выражение), по которому фильтруется список */
	public final static String PROPERTY_FILTER_PATTERN = "filterPattern";
	
	/** Признак, указывающий на то, что в случае отсутствия данных, все-таки надо посылать пустой тэг (по умолчанию НЕ надо) */
	public final static short EMPTY_NO = 0;
	public final static short EMPTY_YES = 1;
	public final static short NO_TAG = 2;
	
	public final static String PROPERTY_TITLE = "title";
	
	
	/* Режим обхода панелей вывода основного содержимого клиентской части */

	/** Очистка всех панелей */
	public final static short MODE_CLEAR = 0;
	/** Вывод всех панелей */
	public final static short MODE_ALL = 1;
	/** Вывод только панелей с изменениями */
	public final static short MODE_CHANGED = 2;
	/** Вывод собственных элементов */
	public final static short MODE_SELF = 3;
	/** Обработка кнопки List -- вставить иди отредактировать элемент списка */
	public final static short MODE_LIST = 4;
	/** Закрытие окна */
	public final static short MODE_CLOSE = 5;
	
	/**
	 * 254 tenths of a millimetre in one inch.
	 */
	public final static float INCH = 25.4f*10f;
	
	/** Строковые представления констант */
	public final static String MODE_NAME_CLEAR = "clear";
	public final static String MODE_NAME_ALL = "all";
	public final static String MODE_NAME_CHANGED = "changed";
	public final static String MODE_NAME_SELF = "self";
	public final static String MODE_NAME_LIST = "list";
	public final static String MODE_NAME_CLOSE = "close";
	
	/** Соответствие типов строковых значений типам констант */
	public final static HashMap modeNames = new HashMap();	

	/** Тип границы по умолчанию */
	public final static String DEFAULT_BORDER_TYPE = "RAISED";
	
	static {
		// заполняем map действий соответствующими константами
		modeNames.put(MODE_NAME_CLEAR, new Short(MODE_CLEAR));
		modeNames.put(MODE_NAME_ALL, new Short(MODE_ALL));
		modeNames.put(MODE_NAME_CHANGED, new Short(MODE_CHANGED));
		modeNames.put(MODE_NAME_SELF, new Short(MODE_SELF));
		modeNames.put(MODE_NAME_LIST, new Short(MODE_LIST));
		modeNames.put(MODE_NAME_CLOSE, new Short(MODE_CLOSE));
	}
	

	/**
	 * Фабричный метод, который создаёт виджет с помощью рефлексии
	 * @param element
	 * @param parent
	 * @param originPropertiesMap
	 * @return
	 */
	public static Widget createWidget(Element element, JXTcontainer parent, Hashtable originPropertiesMap){

		Widget ret = null;
		String widgetName = element.getTagName();
		Class cl;
		try {
			// The widget class is derived from the tag name: a tag "button" loads
			// ru.dalrelin.jxt.iface.JXTbutton. An unknown tag prints the exception and returns
			// null rather than throwing.
			cl = Class.forName("ru.dalrelin.jxt.iface.JXT"+widgetName);
		} catch (ClassNotFoundException e) {
			System.err.println(e);
			return null;
		}
			
		// Вызываем конструктор с параметрами
		Class[] paramClasses = new Class[]{classJXTcontainer==null ? (classJXTcontainer = loadClass("ru.dalrelin.jxt.iface.JXTcontainer")) : classJXTcontainer, classElement == null ? (classElement = loadClass("org.w3c.dom.Element")) : classElement , classHashtable == null ? (classHashtable=loadClass("java.util.Hashtable")) : classHashtable};
	
		Object[] params = new Object[]{parent, element, originPropertiesMap};

		try {
			Constructor constructor = cl.getConstructor(paramClasses);
			ret = (Widget) constructor.newInstance(params);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return ret;
	}
	
	/**
	 * Возвращает контейнер, которому предназначается сообщение
	 * @param auxiliaryContainer - Кандидат
	 * @return
	 */
	public static JXTcontainer getParentWindow(JXTcontainer auxiliaryContainer) {
		// Walks up to the topmost container, the one whose getParentContainer() is null. A
		// container that already has no parent is returned unchanged.
		if(auxiliaryContainer.getParentContainer() == null) {
			return auxiliaryContainer;
		}

		return getParentWindow(auxiliaryContainer.getParentContainer());
	}
	
	
	/**
	 * Определяет ограничения для элемента
	 * @param element
	 * @param layout
	 */
	public static Object getConstraints(Element element, LayoutManager layout) {
		// Only GridBagLayout gets constraints; for any other layout the caller receives null.
		if(layout instanceof GridBagLayout) {
			// Для этого типа компановки устанавливаем следующие координаты и другие свойства
			GridBagConstraints constraints = new GridBagConstraints();
			
			// Each coordinate starts from a default (left 0, top 0, width 1, height 1, weights 0).
			// A missing or unparsable attribute silently keeps that default.
			constraints.gridx = 0; // left -- c нуля начинаем
            if(element.hasAttribute(InterfaceUtils.CONSTRAINTS_LEFT)) {
            	try{
            		constraints.gridx = Integer.parseInt(element.getAttribute(InterfaceUtils.CONSTRAINTS_LEFT));
            	} catch (NumberFormatException e) {
            	}
            } 

            constraints.gridy = 0; // top
            if(element.hasAttribute(InterfaceUtils.CONSTRAINTS_TOP)) {
            	try{
            		constraints.gridy = Integer.parseInt(element.getAttribute(InterfaceUtils.CONSTRAINTS_TOP));
            	} catch (NumberFormatException e) {
            	}
            }

            constraints.gridwidth = 1; // width

            if(element.hasAttribute(InterfaceUtils.CONSTRAINTS_WIDTH)) {
            	try{
            		constraints.gridwidth = Integer.parseInt(element.getAttribute(InterfaceUtils.CONSTRAINTS_WIDTH));
            	} catch (NumberFormatException e) {
            	}
            }

            constraints.gridheight = 1; // height

            if(element.hasAttribute(InterfaceUtils.CONSTRAINTS_HEIGHT)) {
            	try{
            		constraints.gridheight = Integer.parseInt(element.getAttribute(InterfaceUtils.CONSTRAINTS_HEIGHT));
            	} catch (NumberFormatException e) {
            	}
            }

            constraints.weightx = 0; // weightx

            if(element.hasAttribute(CONSTRAINTS_WEIGHTX)) {
            	try{
            		// Weights are parsed as integers, so only whole-number attribute values are
            		// taken.
            		constraints.weightx = Integer.parseInt(element.getAttribute(CONSTRAINTS_WEIGHTX));
            	} catch (NumberFormatException e) {
            	}
            }

            constraints.weighty = 0; // weighty

            if(element.hasAttribute(CONSTRAINTS_WEIGHTY)) {
            	try{
            		constraints.weighty = Integer.parseInt(element.getAttribute(CONSTRAINTS_WEIGHTY));
            	} catch (NumberFormatException e) {
            	}
            }            
       
           
            Class cl = classGridBagConstraints == null ? (classGridBagConstraints = loadClass("java.awt.GridBagConstraints")) : classGridBagConstraints;
            
            
            try{
            	// The fill attribute names a static field of GridBagConstraints, e.g.
            	// "HORIZONTAL". A missing attribute reads as "" and no field matches, which falls
            	// back to NONE.
            	Field f = cl.getField(element.getAttribute(CONSTRAINTS_FILL));
            	constraints.fill = f.getInt(null);
            } catch (Exception e) {
            	constraints.fill = GridBagConstraints.NONE;
            }
            
            try{
            	// The anchor works the same way, e.g. "NORTHWEST". Anything unresolvable becomes
            	// CENTER.
            	Field f = cl.getField(element.getAttribute(CONSTRAINTS_ANCHOR));
            	constraints.anchor = f.getInt(null);
            } catch (Exception e) {
            	constraints.anchor = GridBagConstraints.CENTER;
            }

            return constraints;
		}
		return null;
	}

	/**
	 * Выставляет общие свойства для всех типов компонент
	 * @param component - объект Swing
	 * @param properties  - список свойств, которые следует задать
	 * @param keys - список ключей
	 */
	public static void setCommonProperties(Object component, Properties properties, Set keys) {
		Iterator iterator = keys.iterator();
		
		while(iterator.hasNext()) {
			// Each key must be the name of a public static method (Object, String) of this class,
			// e.g. "color" calls color(component, value). The value is null when the key is absent
			// from properties.
			String key = (String)iterator.next();
			String value = properties.getProperty(key);
			
			Class[] paramClasses = new Class[]{classObject==null ? (classObject = loadClass("java.lang.Object")) : classObject, classString==null?(classString=loadClass("java.lang.String")) : classString};
			Object[] params = new Object[]{component, value};
			
			try {
				// ключ свойства - это имя одноимённого статического метода этого класса
				(classInterfaceUtils == null ? (classInterfaceUtils = loadClass("ru.dalrelin.jxt.iface.InterfaceUtils")) : classInterfaceUtils).getMethod(key, paramClasses).invoke(null, params);		
				
			} catch (Exception e) {
				// несуществующие параметры игнорируются
			}		
		}
	}

	
	/**************************************/

	/* Тут перечисление констант настроечных атрибутов. Если одим словом, то это паттерн в паттерне. 
	 */

	public static void color(Object obj, String value) {
		// Получим цвет и закрасим все к ...
		if(obj instanceof Component) {
			Component component = (Component)obj;
			Color color = getColor(value);
			if(color == null) {
				return;
			}
			
			// For a listbox only the editor component is recoloured, not the list itself.
			if(obj instanceof JXTlistbox) {
				// тут покрасим только редактор
				component = ((JXTlistbox)obj).getEditor().getEditorComponent();
			}
			component.setForeground(color);

			if(component instanceof JTextComponent) {
				// для начала покрасим курсор-то
				JTextComponent tc = (JTextComponent)component;
				// The caret gets the same colour so it stays visible against the text colour.
				tc.setCaretColor(color);
			}
		}
	}

	public static void bgcolor(Object obj, String value) {
		// получим цвет и закрасим элемент или окружающую его панель ...
		if(obj instanceof Component) {
			Component component = (Component)obj;
			Color color = getColor(value);
			if(color == null) {
				return;
			}
			// Не все компоненты красятся, например, кнопка не красится пока не сделана непрозрачной
			if((component instanceof AbstractButton) || (component instanceof JLabel)) {
				((JComponent)component).setOpaque(true);
			}
			
			if(obj instanceof JXTlistbox) {
				// тут покрасим только редактор
				component = ((JXTlistbox)obj).getEditor().getEditorComponent();
			}
		
			component.setBackground(color);
			
			// Assumes obj implements Widget. A scroll parent gets the same background so the area
			// around the component matches.
			if (((Widget)obj).getParentContainer() instanceof JXTscroll) {
				JXTscroll scroll = (JXTscroll)((Widget)obj).getParentContainer();
				scroll.setBackground(color);
			}
		}
	}
	
	public static void fgcolor(Object obj, String value) {
		// получим цвет и закрасим элемент или окружающую его панель ...
		if(obj instanceof Component) {
			Component component = (Component)obj;
			Color color = getColor(value);
			if(color != null) {
				component.setForeground(color);
			}
			// Unlike bgcolor, this checks the AWT parent, not getParentContainer().
			if(component.getParent() instanceof JXTscroll) {
				JXTscroll scr = (JXTscroll)component.getParent();
				scr.setForeground(color);
			}
		}
	}

	

	public static void text(Object obj, String value) {
		// А тут просто отдаем текст компоненте			
		if(obj instanceof AbstractButton) {
			((AbstractButton)obj).setText(value);
		} else if(obj instanceof JLabel) {
			((JLabel)obj).setText(value);
		} else if(obj instanceof JXTcolumn) {
			((JXTcolumn)obj).setHeaderValue(value);
		} else if(obj instanceof JTextField) {
			((JTextField)obj).setText(value);
		}
	}

	public static void tip(Object obj, String value) {
		// А тут просто отдаем tooltip компоненте
		if(!(obj instanceof JComponent)) {
			return;
		}
		JComponent component = (JComponent)obj;		
		component.setToolTipText(value);	
	}

	public static void icon(Object obj, String value) {
		Icon icon = createImageIcon(value, null);
		if(icon == null) {
			return;
		}
		if(obj instanceof JLabel) {
			((JLabel)obj).setIcon(icon);
		} else if(obj instanceof AbstractButton) {
			((AbstractButton)obj).setIcon(icon);
		}
	}

	public static void enable(Object obj, String value) {
		if(!(obj instanceof JComponent)) {
			return;
		}
		JComponent component = (JComponent)obj;		
		component.setEnabled(JXT.getBoolean(value, true));
	}

	public static void visible(Object obj, String value) {
		if(!(obj instanceof JComponent)) {
			return;
		}
		JComponent component = (JComponent)obj;		
		component.setVisible(JXT.getBoolean(value, true));
	}


	public static void editable(Object obj, String value) {
		boolean b = JXT.getBoolean(value, true);
		if(obj instanceof JTextComponent) {
			((JTextComponent)obj).setEditable(b);
		} else if(obj instanceof JXTlistbox) {
			((JXTlistbox)obj).setEditable(b);
		}
	}
	
	public static void mask(Object obj, String value) {
		if(obj instanceof DataWidget) {
			DataWidget widget = (DataWidget)obj;
			widget.setMask(JXT.getBoolean(value));
		}
	}
	
	public static void hotkey(Object obj, String value) {
		// навешиает на компоненту (кнопку) такое-то событие нажатия
		if(!(obj instanceof JXTbutton)) {
			return;
		}
		JXTbutton button = (JXTbutton)obj;
		// разбираем значение -- это алиас клавиши и возможно дополнительные слова для нее (например ALT, CTRL+ALT и т.п.)
		String[] keys = value.split("-");
		
		// Последнее слово - это всегда алиас клавиши, однако, он должен быть в верхнем регистре!
		String vk = keys[keys.length-1];
		vk = vk.toUpperCase();
		vk = "VK_"+vk;
		
		String fieldName = null;
		
		int code;
		int param=0;
		
		try {
		
			// теперь вычисляем константу события
			Class cl = classKeyEvent == null ? (classKeyEvent = loadClass("java.awt.event.KeyEvent")) : classKeyEvent;
			Field f = cl.getField(vk);
			// An unknown key alias aborts the whole binding.
			code = f.getInt(null);
			
			// теперь находим модификаторы
			
			for(int i = 0; i < keys.length-1; i++) {
				fieldName = keys[i].toUpperCase();
				fieldName = fieldName+"_DOWN_MASK";
				
				try {
					cl = classInputEvent == null ? (classInputEvent = loadClass("java.awt.event.InputEvent")) : classInputEvent;
					f = cl.getField(fieldName);
					
					int key = f.getInt(null);
					param|= key;
				} catch(Exception e) {
					System.out.println(e);
				}
			}
			
		} catch(Exception e) {
			System.out.println(e);
			return;
		}		

		// WHEN_IN_FOCUSED_WINDOW fires the binding whenever the button's window has focus, not
		// only the button. Both press and release are mapped so the button goes through a full
		// press/release cycle like a click.
		InputMap im = button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		im.put(KeyStroke.getKeyStroke(code, param, false), "pressed");
		im.put(KeyStroke.getKeyStroke(code, param, true), "released");		
		
	}	

	public static void focus(Object obj, String value) {
		// держит фокус на данном эл-те
		if(!(obj instanceof Component)) {
			return;
		}
		
		boolean b = JXT.getBoolean(value);
		
		// Only a true value requests focus; false leaves focus where it is.
		if(b) {
			((Component)obj).requestFocus();
		}
	}	
	
	
	public static Color getColor(String color) {
		
		// color must not be null, because upper-casing happens before the try.
		color=color.toUpperCase();
		
		try {
			char first = color.charAt(0);
		
			
			// A leading '0' means hex with a two-character prefix: "0x00FF00" parses "00FF00" as
			// green. This is the format colorToString produces.
			if(first == '0') {
				return new Color(Integer.parseInt(color.substring(2), 16));
			}
			
			// Именные константы
			Class cl = classColor == null ? (classColor = loadClass("java.awt.Color")) : classColor;
			// Otherwise the value names a static field of Color, e.g. "red" becomes RED. Any
			// failure, including an empty string, returns null.
			Field f = cl.getField(color);
			return (Color)f.get(null);
			
		} catch(Exception e) {
			return null;
		}
	}
	/**
	 * Отладочный метод 
	 * @param c
	 */
	public static void printConstraints(GridBagConstraints c) {
		System.out.println("left = "+c.gridx);
		System.out.println("top = "+c.gridy);
		System.out.println("width = "+c.gridwidth);
		System.out.println("height = "+c.gridheight);
		System.out.println("weightx = "+c.weightx);
		System.out.println("weighty = "+c.weighty);
	}

	/**
	 * Создаёт цепочку тэгов описанную в query на основе поданного в 
	 * качестве параметра объекта Document
	 * @param doc - документ, в рамках которого создаем тэг (DOM)
	 * @param parent - тэг, к которому добавляется цепочка 
	 * @param query - путь к тэгу включая все его родительские тэги
	 * @return - самый вложенный тэг (конец пути)
	 */
	public static Element createElement(Document doc, Element parent, Path query) {
		// The path is consumed: every level is removed from query. The caller's Path is empty
		// afterwards.
		if(query.size() == 0) {
			return parent;
		}
		
		// For query [a, b, c] this builds parent/a/b/c and returns c. An empty query returns
		// parent itself.
		Element descent = doc.createElement((String)query.remove(0));
		parent.appendChild(descent);
		
		return createElement(doc, descent, query);
	}
	
    public static javax.swing.text.Document createDocument(String type, int max) {
    	// A null or unrecognised type gives a plain length-limited document. max <= 0 means no
    	// limit.
    	if(type == null) {
    		return new StringFilter(max);
    	}
    	if(type.equals("integer")) {
    		return new InterfaceUtils.IntegerFilter(max);
    	}
    	if(type.equals("upperCase")) {
    		return new InterfaceUtils.UpperCase(max);
    	}    	
    	
    	return new InterfaceUtils.StringFilter(max);
    }
    
	/**
	 * Создаёт иконку для пункта меню или кнопки
	 * @param imgURL - адрес картинки для иконки
	 * @param description
	 * @return
	 */
	public static ImageIcon createImageIcon(URL imgURL, String description) {
        if (imgURL != null) {
        	if (description == null) {
        		return new ImageIcon(imgURL);
        	} else {
        		return new ImageIcon(imgURL, description);
        	}
        } else {
            return null;
        }
    }	
    
    /** 
     * Takes in a label and looks for an icon. If the icon isn't null, then it
     * creates spaces for it in the size of the label.
     * @param label The label for which the size should be found.
     */
    public static void calculateLabelSize(JLabel label) {
       Font font = label.getFont();       
       //get metrics from the graphics
       FontMetrics metrics = label.getFontMetrics(font);
       // Adds 70 pixels of width and 3 of height as padding. Text 100 px wide, font height 15,
       // 24x24 icon, gap 4: width 100+70+24+4 = 198, height 24+3 = 27.
       int twidth=metrics.stringWidth(label.getText())+70;
       int theight=metrics.getHeight()+3;
       Icon icon = label.getIcon();
       if (icon!=null) {
          twidth+=icon.getIconWidth()+label.getIconTextGap();
          if (theight<icon.getIconHeight())
             theight=icon.getIconHeight()+3;
       }
       label.setSize(twidth, theight);
       label.setPreferredSize(new Dimension(twidth, theight));
    }
    
    public static String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // The dot must be neither first nor last: ".profile" and "name." give null, "Pic.PNG"
        // gives "png".
        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }

    
	/**
	 * Создаёт иконку для пункта меню или кнопки
	 * @param path - путь к картинке для иконки
	 * @param description
	 * @return
	 */
	public static ImageIcon createImageIcon(String path, String description) {
	    URL imgUrl = InterfaceUtils.getFileURL(path);
	    if(imgUrl != null) {
	    	return createImageIcon(imgUrl, description);
	    } else {
	    	// Falls back to loading the path as a plain file when it is not found as a resource.
	    	ImageIcon icon = new ImageIcon(path, description);
	    	if(icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
	    		System.err.println("Can't find the icon " + path);
	    		return null;
	    	}
			return icon;
	    }
	}	
	
	public static URL getFileURL(String path) {
		if(path == null) {
    		return null;
    	}

		URL url = null;
		
		String prefix = "resources";
		String alterPath = "";
		// The alternative path toggles the "resources" prefix: "img/a.gif" and "/img/a.gif" both
		// become "resources/img/a.gif", while "resources/img/a.gif" becomes "/img/a.gif".
		if(path.startsWith(prefix)) {
			alterPath = path.substring(prefix.length());
		} else {
			if(!path.startsWith("/")) {
				prefix = prefix + "/";
			}
			alterPath = prefix + path;
		}
		// ищем исходный и альтернативный путь сначала через класс, затем через его загрузчик
		String origPath = path;
		for(int i= 0; i < 4; i++) {
			// Class.getResource resolves names without a leading "/" against this class's package.
			// The class loader treats every name as relative to the root.
			if(i < 2) {
				url = (classInterfaceUtils == null ? (classInterfaceUtils = loadClass("ru.dalrelin.jxt.iface.InterfaceUtils")) : classInterfaceUtils).getResource(path);				
			} else {
				ClassLoader loader = (classInterfaceUtils == null ? (classInterfaceUtils = loadClass("ru.dalrelin.jxt.iface.InterfaceUtils")) : classInterfaceUtils).getClassLoader();
				url = loader.getResource(path);				
			}
			if(url != null) {
				return url;
			}
			// path alternates between the original and alterPath. The order tried is therefore: class
			// with path, class with alterPath, then the class loader with path and with alterPath.
			path = path.equals(alterPath) ? origPath : alterPath;
		}
	    
	    return null;
	}
	
	/**
	 * Предназначено именно для файлов XML
	 * @param path
	 * @return
	 */
	public static File createFileObject(String path, boolean isAbsPath) {
	    
		File curDir = null;
		
		if(isAbsPath) {
			curDir = new File(path);
		} else {				
			URL url = getFileURL(path);
			
			if (url != null) {
				String fullPath = url.getFile();
				
				// Turns a resource URL into a file path. A resource inside jxt.jar maps to the
				// same relative path beside the jar: "file:/dir/jxt.jar!/resources/x.xml" becomes
				// "/dir/resources/x.xml".
				fullPath = fullPath.replaceFirst("jxt.jar!/", "");
				fullPath = fullPath.replaceFirst("^file:(/(?=[A-Za-z]:/))?", "");
				
				curDir = new File(fullPath);
			}
	    }
	    // Null when the relative path is found in no resource location.
	    return curDir;
	}	
	
	public static Border createPanelBorder(Element element) {
		Border border = null;
		
		if(!element.hasAttribute(ATTRIBUTE_BORDER)) {
			return null;
		}
		
		String borderName = element.getAttribute(ATTRIBUTE_BORDER);
		String borderType = DEFAULT_BORDER_TYPE;
		if(element.hasAttribute(ATTRIBUTE_BORDER_TYPE)) {
		   borderType = element.getAttribute(ATTRIBUTE_BORDER_TYPE).toUpperCase();
		}
		
		// The border attribute must not be empty, since its first character is upper-cased outside
		// the try. "etched" resolves to javax.swing.border.EtchedBorder.
		borderName = borderName.toLowerCase();
		char[] ch = borderName.toCharArray();
		ch[0] = Character.toUpperCase(ch[0]);
		
		borderName = "javax.swing.border."+(new String(ch))+"Border";
		
		try {
			Class cl = Class.forName(borderName);	
			// The type attribute names an int constant of that border class, upper-cased, e.g.
			// "LOWERED". The default is RAISED. The class needs a public (int) constructor.
			Field f = cl.getField(borderType);
			
			int type = f.getInt(null);
			// Теперь вызываем конструктор и передаем список константных параметров
			Class[] paramsClasses = new Class[]{int.class};
			Constructor constructor = cl.getConstructor(paramsClasses);
			Object[] params = new Object[]{new Integer(type)};			
			border = (Border)constructor.newInstance(params);
			
			if(element.hasAttribute(ATTRIBUTE_BORDER_TITLE)){
				String title = element.getAttribute(ATTRIBUTE_BORDER_TITLE);
				// A title wraps the built border rather than replacing it.
				border = BorderFactory.createTitledBorder(border, title);
			}

			
		} catch (Exception e) {
			System.out.println(e.getClass().getName()+": "+e.getMessage());
			e.printStackTrace();
		}
		
		// Null when the class, constant or constructor cannot be resolved.
		return border;
	}
	
	
	public static ButtonGroup createButtonGroup(Container group) {
		ButtonGroup buttonGroup = new ButtonGroup();
		Component[] buttons = group.getComponents();
		if(buttons == null) {
			return null;
		}
		for(int i = 0; i < buttons.length; i++) {
			// Only direct children that are JXTtoggleButton join the group. With none, the result
			// is null, not an empty group.
			if(buttons[i] instanceof JXTtoggleButton) {
				buttonGroup.add((AbstractButton)buttons[i]);
			}
		}
		if(buttonGroup.getButtonCount() > 0) {
			return buttonGroup;
		}
		return null;
	}
	
    /**
     * Переводит десятые доли миллиметра в пикселы
     * @param value в десятых долях миллиметра
     * @return величину в пикселах
     */
    public static int transferToPixel(int value) {
       float pixelSize=0;
       int srcResolution=Toolkit.getDefaultToolkit().getScreenResolution();
       // INCH is 254 tenths of a millimetre. At 96 dpi, 254 gives 96 pixels and 100 (10 mm) gives
       // 37.8, rounded to 38.
       pixelSize=(value*srcResolution)/INCH;
       return Math.round(pixelSize);
    }
    
    /**
     * Переводит пикселы в десятые доли миллиметра
     * @param value значение в пикселах
     * @return величину в десятых долях миллиметра
     */
    public static int transferToMm(int value) {
        double mmSize=0; 
        double dotInc=Rule.setIncrement(true); //шаг между метриками
        double prev=0;
        double sum=1.0;
        boolean gotcha=false;
        // Finds the step interval [prev, i) holding value and returns its ordinal times 10. With a
        // step of 4, value 10 lies in the third interval [8, 12) and gives 30.
        for (double i=dotInc; i<value+10; i=i+dotInc) {
           if ((value>=prev) && (value<i)) {
              mmSize=sum*10.0;
              gotcha=true;
              break;
           }
           prev=i;
           sum=sum+1;
        }
        // Used only when no interval matched, e.g. when the step exceeds value + 10. It is then a
        // direct conversion via Rule.RESOLUTION.
        if (gotcha==false) {
           mmSize=Math.round((value*(double)INCH)/Rule.RESOLUTION);
        }
        return (int)mmSize;
    }
    
    /**
     * Высчитывает рамку в которой помещается текст и задаёт её метке
     * @param label JLabel, для которого надо вычислить рамку
     */
    public static void computeLabelBound(JLabel label) {
       Point oldLocation=new Point(label.getLocation());
       Rectangle tbounds=new Rectangle(label.getLocation());
       FontMetrics metrics=label.getFontMetrics(label.getFont());
       int twidth=metrics.stringWidth(label.getText());
	   int theight=metrics.getHeight();
	   // For a rotated label the text box is turned on its side, so width and height swap. 180
	   // degrees stays horizontal.
	   if ( (label.getUI() instanceof RotateLabelUI) && (((RotateLabelUI)label.getUI()).getAngle()!=180) ) {
	      int h=theight;
	      theight=twidth;
	      twidth=h;
	   }
       tbounds.setSize(twidth, theight);
       // grow adds 3 pixels on every side (6 per dimension) and moves the origin by -3, -3. The
       // original location is restored afterwards.
       tbounds.grow(3,3);
       label.setPreferredSize(tbounds.getSize());
       label.setBounds(tbounds);
       label.setLocation(oldLocation);
    }
    
    public static String getValueToShowInList(Object item, String showParam) {
    	// Получим строковое значение поля для отображения
    	String value = null;

    	JXTfield field = null;
 	    	
    	if(item instanceof JXTfield) {
    		field = (JXTfield)item;
    	} else if(item instanceof JXTstruct) {
    		JXTstruct struct = (JXTstruct)item;
    		// For a struct the shown field is chosen by showParam. If there is no such field the
    		// list shows "".
    		field = struct.getShowField(showParam);
    	} else {
    		// Any other item shows its toString().
    		return item.toString();
    	}
    	value = field == null ? "" : (field.getValue()).toString();
    	return value;
    }
    
    
    /**
     * Преобразует объект Color в строку, которая основана на шестнадцатиричном представлении.
     * 
     * @param color объект Color;
     * @return возвращает строку, основанную на шестнадцатиричном представлении цвета.
     */
    public static String colorToString(Color color) {
    	if(color == null) {
    		return "";
    	}
    	// Alpha is dropped. Colour (0, 128, 255) becomes "0x0080ff", which getColor reads back.
    	String[] rgb = {Integer.toHexString(color.getRed()), Integer.toHexString(color.getGreen()), Integer.toHexString(color.getBlue())};
    	String result = "0x";
    	
    	for(int i = 0; i < rgb.length; i++) {
    		if(rgb[i].length() < 2) {
    			rgb[i] = "0"+rgb[i];
    		}
    		result+= rgb[i];
    	}
    	return result;
    }
    
    /**
     * Используется для вставки данных о цветах по умолчанию для объектов компонент в информацию от серсиса. 
     * Данная информация нужна для того, чтобы при добавлении новых строк в JXTgridTable, в существующих строках
     * исправлялся заданный цвет на цвет по умолчанию. Данный метод вставляет данные о цветах только если нет 
     * таких данных в Properties.
     * @param component компонент у которого надо определить цвета
     * @param properties список свойств свисика, в который необходимо вставить данные о цветах
     */
    public static void setDefaultColor(Component component, Properties properties) {
		String value;
		// Existing colour properties are never overwritten; only missing ones are filled from the
		// component.
		if (properties.getProperty(InterfaceUtils.PROPERTY_COLOR)==null) {
			// заданный цвет текста
			value = InterfaceUtils.colorToString(component.getForeground());
			properties.setProperty(InterfaceUtils.PROPERTY_COLOR, value);
		}
		if (properties.getProperty(InterfaceUtils.PROPERTY_BGCOLOR)==null) {
			// цвет фона компонента
			value = InterfaceUtils.colorToString(component.getBackground());
			properties.setProperty(InterfaceUtils.PROPERTY_BGCOLOR, value);
		}
    }
    
    /**
     * Специализированный бордер для пометки компонент, данные в которых содержат ошибки
     * @return
     */
    public static Border getErrorBorder() {
    	return BorderFactory.createLineBorder(Color.RED, 2);
    }

    /**
     * Определяет как обрабатывать пустые данные: 
     * @param mode - значение режима
     * @return
     */
    public static short getEmptyMode(String mode) {
    	// значение определяет, как считать пустым значение и что с ним делать, возможные значения следующие:
    	if(mode == null || mode.equals("")) {
    		// Null or empty mode counts as EMPTY_YES. Only "no_tag" gives NO_TAG, and values
    		// JXT.getBoolean reads as false give EMPTY_NO.
    		return EMPTY_YES;
    	}
    	if(mode.equals("no_tag")) {
    		return NO_TAG;
    	}
    	if(!JXT.getBoolean(mode)) {
    		return EMPTY_NO;
    	}
    	return EMPTY_YES;
    }

	/**
	 * Class objects are looked up once on first use and then reused from these fields.
	 */
	static Class classJXTcontainer = null;
	static Class classElement = null;
	static Class classHashtable = null;
	static Class classGridBagConstraints = null;
	static Class classObject = null;
	static Class classString = null;
	static Class classInterfaceUtils = null;
	static Class classKeyEvent = null;
	static Class classInputEvent = null;
	static Class classColor = null;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);	
		} catch(ClassNotFoundException ex) {
			// A missing class here is unrecoverable, so it is rethrown as an Error rather than a
			// checked exception.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	

	
	/**
	 * Класс, фильтрирующий строковые данные
	 */
	static class StringFilter extends PlainDocument {
		
		// максимально допустимая длина строки
		int max;
		
		public StringFilter(int max){
			this.max = max;
		}
		
		public void insertString(int offs, String insertion, AttributeSet attributes) throws BadLocationException {
			if (insertion == null) {return;}
			
			String oldString = this.getText(0, getLength());
			
			// The would-be text is built only to measure its length. An insertion that would
			// exceed max is rejected whole, not truncated.
			String newString = oldString.substring(0, offs) + insertion + oldString.substring(offs);
			
			if(max <= 0 || newString.length() <= max) {
				super.insertString(offs, insertion, attributes);
			} else {
				System.out.println("длина строки больше чем надо");
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
	
	static class UpperCase extends PlainDocument {
		
		// максимально допустимая длина строки
		int max;
		
		public UpperCase(int max){
			this.max = max;
		}
		
		public void insertString(int offs, String insertion, AttributeSet attributes) throws BadLocationException {
			if (insertion == null) {return;}
			
			String oldString = this.getText(0, getLength());
			
			String newString = oldString.substring(0, offs) + insertion + oldString.substring(offs);
			
			if(max <= 0 || newString.length() <= max) {
				// The length check uses the insertion as typed; only the stored text is
				// upper-cased.
				super.insertString(offs, insertion.toUpperCase(), attributes);
			} else {
				System.out.println("длина строки больше чем надо");
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	/**
	 * Класс, фильтрирующий числовые данные
	 */
	static class IntegerFilter extends PlainDocument {

		// максимально допустимая длина строки
		int max;
		
		public IntegerFilter(int max){
			this.max = max;
		}
		
		public void insertString(int offs, String insertion, AttributeSet attributes) throws BadLocationException {
			if (insertion == null) {return;}
			
			String oldString = this.getText(0, getLength());

			String newString = oldString.substring(0, offs) + insertion + oldString.substring(offs);
			
			if(max <= 0 || newString.length() <= max) {
				// Splitting on digits leaves an empty array only when every character is a digit.
				// Any other character, including "-", rejects the whole insertion, and so does an
				// empty string.
				String[] parts = insertion.split("\\d");
				if (parts.length == 0)
					super.insertString(offs, insertion, attributes);
				else {
					System.out.println("Надо вводить числа");
					Toolkit.getDefaultToolkit().beep();
				}
			} else {
				System.out.println("длина строки больше чем надо");
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

}
