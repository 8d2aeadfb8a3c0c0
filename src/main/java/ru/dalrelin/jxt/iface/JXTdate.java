/*
 * Shows a date as a text field with a button that opens a modal calendar, and moves that date
 * between server answers and outgoing XML documents. setAnswer applies per-widget properties and
 * rebuilds the data link. When the link holds new data, setAnswer passes it to setData, which sets
 * dateValue and the field text. The button, setProperties and collect all reparse the field's text
 * with the formatter's current pattern, so the text is what counts. The changed flag is set by the
 * document listener and cleared by newAnswer and setData, and it decides whether collect sends the
 * value in changed-only mode.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.action.DayLabelAction;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTDateFormatter;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/**
        Класс JXT-элемента, отображающего дату
 **/

public class JXTdate extends JPanel implements DataWidget, DataProcessor, ActionListener {
        /**
         * Property keys read by setProperties and setData: the button icon path, the display
         * pattern of the field, and the pattern of date strings exchanged with the server; without
         * a server pattern dates travel as epoch milliseconds.
         */
        public static final String DATE_ICON_PROPERTY = "icon";
        public static final String PATTERN_PROPERTY = "pattern";
        public static final String SERVER_PATTERN_PROPERTY = "serverPattern";

        /**
         * Classpath resource used whenever neither the element's icon attribute nor the properties
         * name an icon.
         */
        private final static String defaultIcon = "/icons/calendar.gif";

        private String id;
        private JXTcontainer parent;
	/**
	 * Persistent properties: dynamic properties from answers are merged in here, disposable ones
	 * are not, so recover can reapply this set.
	 */
	private Properties properties;
        private Object constraints;
        /**
         * True after disposable properties were applied; recoverKeys holds their keys so the next
         * newAnswer restores exactly those keys from the persistent set.
         */
        private boolean dispose;
	private Set recoverKeys;
        private boolean scroll;
        /**
         * When set, collect in changed-only mode sends the value even if the user did not edit it.
         */
        private boolean mask;
        private boolean changed;
        private int focusPosition;

	private JTextField dateField;
        private JButton calendarButton;
        /**
         * Date behind the field; the button handler updates it in place with setTime because the
         * calendar dialog is built from this same instance, while setData replaces it with a new
         * object.
         */
        private Date dateValue;
        private JXTDateFormatter dateFormatter;
        /**
         * Taken from the element's focus attribute; -1 when it is absent or not an integer, since
         * a missing DOM attribute reads as an empty string that parseInt rejects.
         */
        private int focus;
        private DataLink dataLink;
        /**
         * Trimmed copy kept by setProperties and used only by collect; setData reads the pattern
         * from the properties instead.
         */
        private String serverPattern;

 	JXTtype type;
        boolean isSlaveForm;

  	/**
  	 * Builds the field and button from the element's attributes; originPropertiesMap is not read
  	 * here, so no properties apply until setAnswer or setProperties runs, and the formatter starts
  	 * with the locale from Prefs.
  	 */
  	public JXTdate(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
                super(new GridBagLayout());
                
                this.parent = parent;

                properties = new Properties();
                this.isSlaveForm = isSlaveForm;
                id = element.getAttribute("id");
                
                scroll = JXT.getBoolean(element.getAttribute("scroll"));
	        try {
		      focus = Integer.parseInt(element.getAttribute ("focus"));
                } catch (NumberFormatException exception) {
                      focus = -1;
                }
                
                dateField = new JTextField();
                calendarButton = new JButton(createIcon(element));
                calendarButton.setPreferredSize(new Dimension(20, 20));
                dateFormatter = new JXTDateFormatter(Prefs.getLocale());
                dateValue = new Date();

                this.add(dateField);
                this.add(calendarButton);
                
                calendarButton.addActionListener(this);
                dateField.addMouseListener(new MouseClickAction(this));
                // A typed date or one picked in the dialog marks the field changed for mode 2;
                // newAnswer and setData clear the mark.
                dateField.getDocument().addDocumentListener(new DocumentListener() {
                        public void insertUpdate(DocumentEvent e) { changed = true; }
                        public void removeUpdate(DocumentEvent e) { changed = true; }
                        public void changedUpdate(DocumentEvent e) {}
                });
  	}

        /**
         * Opens the calendar on the field's date and writes back a chosen date; the dialog is
         * modal, so show() blocks until it closes and the check after it sees the final selection.
         */
        public void actionPerformed(ActionEvent e) {
                JButton button = (JButton) e.getSource();

                // переносим дату в поле календаря
                Date tmpDate = dateFormatter.parseDate(dateField.getText());

                // Empty or unparseable text starts the calendar at the current time.
                if (tmpDate != null)
                        dateValue.setTime(tmpDate.getTime());
                else
                        dateValue.setTime(System.currentTimeMillis());

                CalendarDialog dialog = new CalendarDialog(this, this, properties);
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                dialog.setSize(250, 250);

                // перемещаем диалог в позицию кнопки
                if (button.isShowing()) dialog.setLocation(button.getLocationOnScreen());
                // Closing through the window frame clears the calendar's changed flag so nothing
                // is written back; a double-click closes through dispose, which sends no
                // windowClosing event, so that selection survives.
                dialog.addWindowListener(new WindowAdapter() {
                        public void windowClosing(WindowEvent we) {
                                CalendarDialog dialog =(CalendarDialog)we.getSource();

                                dialog.getCalendar().setIsChanged(false);
                        }
                });
                // Writing the chosen date into the field afterwards fires the document listener,
                // marking the field changed.
                dialog.show();

                // если был сделан выбор, переносим во фрейм
                if (dialog.getCalendar().isDateChanged())
                        dateField.setText(dateFormatter.formatDate(dialog.getCalendar().getDate()));
        }

        /**
         * Treats an empty attribute, which is what DOM getAttribute returns when the attribute is
         * missing, as absent.
         */
        private Icon createIcon(Element element) {
                String iconFile = element.getAttribute("icon");

                if (iconFile == null || "".equals(iconFile))
                        iconFile = defaultIcon;

                return InterfaceUtils.createImageIcon(iconFile, "Calls calendar");
        }

        /**
         * Undoes disposable properties left by the previous answer before the next one is applied,
         * and clears the edit mark.
         */
        public void newAnswer() {
                if (dispose)
                      recover();
                changed = false;
        }

        public void setAnswer(Answer answer) {
                Hashtable propertiesMap = answer.getPropertiesMap();

                // Dynamic properties for this id are applied to the widgets and then merged into
                // the persistent set, so later recover calls keep them.
                if (propertiesMap.size() != 0) {
                	Properties dynamicProperties = (Properties)propertiesMap.get(id);

                      	if (dynamicProperties != null) {
                        	setProperties(dynamicProperties, dynamicProperties.keySet());
                                properties.putAll(dynamicProperties);
                      	}
                }

                Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();

                // Disposable properties are applied but not stored; only their keys are kept so
                // newAnswer can restore those keys from the persistent set.
                if (disposablePropertiesMap.size() != 0) {
                        Properties prop = (Properties)disposablePropertiesMap.get(id);

                        if (prop != null) {
                        	recoverKeys = prop.keySet();
                                setProperties(prop, recoverKeys);
                             	dispose = true;
                        }
                }

                // The new link is built from the previous one and the answer; on failure the
                // message is printed, no data is set and dataLink keeps its old value since the
                // assignment never completes.
                try {
                        dataLink = new DataLink(this, dataLink, answer);
                } catch (DataLinkException exception) {
                        System.err.println(exception.getMessage());
                        return;
                }

                if (dataLink.ready() && dataLink.newData())
                        setData(dataLink.getData());
        }

        public void updateData(JXTobject object) {
                // по умолчанию - простое проксирование
                setData(object);
        }

	/**
	 * Accepts only JXTfield values; null, other objects and an empty string leave the field and
	 * the changed flag as they were.
	 */
	public void setData(JXTobject object) {
                if (object == null || !(object instanceof JXTfield))
                        return;

		String value = ((JXTfield)object).getValue().toString();

                if (value.equals(""))
                        return;

		try {
                        String serverPattern = properties.getProperty(SERVER_PATTERN_PROPERTY);

                        // With a server pattern the string is parsed by it and a failed parse is
                        // raised as NumberFormatException so both branches share the fallback
                        // below; without one the value must be epoch milliseconds, e.g. "86400000"
                        // is one day after the epoch.
                        if (serverPattern != null) {
                                Date parsed = dateFormatter.parseDate(value, serverPattern);
                                if (parsed == null)
                                        throw new NumberFormatException("unparsable date");
                                dateValue = parsed;
                        } else
                                dateValue = new Date(new Long(value.trim()).longValue());

                        dateField.setText(dateFormatter.formatDate(dateValue));
                } catch (NumberFormatException exception) {
                        // On any failure the value is logged, the field emptied and dateValue
                        // reset to the current time.
                        System.out.println(exception.getClass().getName() + ": " +
                                        exception.getMessage() + " value = " + value);
                        dateField.setText("");
                        dateValue = new Date();
		}
                // Reset after setText, because setting the text fires the document listener and
                // would otherwise leave loaded data marked as edited.
                changed = false;
        }

        public JXTobject getData() {
		return null;
        }

        /**
         * The keys limit only the common field properties passed to InterfaceUtils; icon, pattern,
         * width and button are read from the whole set each time, so a set without an icon key
         * puts the default icon back.
         */
        public void setProperties(Properties properties, Set keys) {
                InterfaceUtils.setCommonProperties(dateField, properties, keys);
                // иконка у кнопки вызова диалогового окна
                String iconFile = properties.get(DATE_ICON_PROPERTY) != null ?
                        (String)properties.get(DATE_ICON_PROPERTY) : defaultIcon;

                calendarButton.setIcon(InterfaceUtils.createImageIcon(iconFile, "Call Calendar"));

                // паттерн формата даты
                if (properties.getProperty(PATTERN_PROPERTY) != null) {
                        // The current text is parsed with the old pattern before switching, then
                        // reformatted with the new one; changed is saved around setText so a mere
                        // reformat does not count as an edit.
                        Date oldDate = dateFormatter.parseDate(dateField.getText());
                        dateFormatter.setPattern(properties.getProperty(PATTERN_PROPERTY));
                        if (oldDate != null) {
                                boolean wasChanged = changed;
                                dateField.setText(dateFormatter.formatDate(oldDate));
                                changed = wasChanged;
                        }
                }

                if (properties.getProperty(SERVER_PATTERN_PROPERTY) != null)
                        serverPattern = properties.getProperty(SERVER_PATTERN_PROPERTY).trim();

                // если невозможно был распознать дату, очищаем поле
                Date tmpDate = dateFormatter.parseDate(dateField.getText());

                // Text the current pattern cannot parse is cleared, and removing non-empty text
                // fires the listener and marks the field changed; otherwise dateValue takes the
                // parsed time in place.
                if (tmpDate == null)
                        dateField.setText("");
                else
                        dateValue.setTime(tmpDate.getTime());

                // ширина поля даты
                if (properties.getProperty("col") != null)
                        dateField.setColumns(new Integer(properties.getProperty("col")));
                else
                        dateField.setColumns(dateFormatter.getPattern().length());

                // кнопки
                if (dateField.isEditable()) {
                        // A count of 2 means field plus button; the button stays only while the
                        // field is editable, and revalidate relays out the panel after adding or
                        // removing it.
                        if (this.getComponentCount() < 2) {
                                this.add(calendarButton);
                                revalidate();
                        }
                }
                else {
                        // The size set below reserves 20 pixels per column plus 20 for the button
                        // even when it is removed; with no col property a pattern such as
                        // "dd.MM.yyyy" gives 10 columns and a width of 10*20+20 = 220, height 40.
                        if (this.getComponentCount() > 1) {
                                this.remove(calendarButton);
                                revalidate();
                        }
                }

                // размеры элемента, 20 - размер возможной кнопки
                setPreferredSize(new Dimension(dateField.getColumns() * 20 + 20, 40));
        }

        /**
         * Reapplies the persistent properties for the keys of the last disposable set; newAnswer
         * calls this only when dispose is true, after setAnswer has set recoverKeys.
         */
        public void recover() {
		setProperties(properties, recoverKeys);
		dispose = false;
        }

	public void setMask(boolean mask) {
		this.mask = mask;
        }

        /**
         * Clear mode only empties the field; changed mode skips fields neither edited nor masked;
         * list mode skips ids missing from widgetList; non-query collection skips values bound to
         * a local data link. Otherwise the element path comes from the query or source property,
         * defaulting to the id.
         */
        public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param) throws InvalidDataException {
                if (mode == InterfaceUtils.MODE_CLEAR) {
                        dateField.setText("");
                        return;
                }
                else if (mode == InterfaceUtils.MODE_CHANGED && !changed && !mask)
                        return;
                else if (mode == InterfaceUtils.MODE_LIST && !widgetList.contains(getID()))
                        return;

                if (!isQuery && dataLink != null && dataLink.isLocal())
                        return;

		Element el;
                Text text = null;
                String root;

                if (isQuery)
                        root = properties.getProperty("query", id);
                else
                        root = properties.getProperty ("source", id);

                el = InterfaceUtils.createElement (doc, ascend, new Path(root));

                // Empty or unparseable text gives an empty node; otherwise the date goes out in
                // the server pattern or as epoch milliseconds, the two forms setData reads back.
                Date date = dateFormatter.parseDate(dateField.getText());

                if (date != null) {
                        if (serverPattern != null && !"".equals(serverPattern))
                                text = doc.createTextNode(dateFormatter.formatDate(date, serverPattern));
                        else
                                text = doc.createTextNode("" + date.getTime());
                } else
                        text = doc.createTextNode("");

                el.appendChild(text);
        }

        public boolean isScrollable() {
                return scroll;
        }

        public Object getConstraints() {
                return constraints;
        }

        /**
         * Null is replaced with default GridBagConstraints, so after this call getConstraints
         * returns a usable value.
         */
        public void setConstraints(Object constraints) {
                if (constraints == null)
                        this.constraints = new GridBagConstraints();
                else
                        this.constraints = constraints;
        }

        public String getID() {
                return id;
        }

        public JXTcontainer getParentContainer() {
                return parent;
        }

        public Widget clone(int spin, int total) {
                return null;
        }

	/**
		Позиция в таблице
	**/
        public int getFocusPosition() {
	      return focus;
        }

        public void setFocusPosition(int focus) {
	      this.focus = focus;
        }

        public void invalidInput(InvalidDataException exception) {}

        public Properties getProperties() {
                return properties;
        }

        public String getProperty(String key, String result) {
                return properties.getProperty(key, result);
        }

        public String getProperty(String key) {
                return properties.getProperty(key);
        }

        public void setProperty(String key, String value) {
                properties.setProperty(key, value);
        }
        
        public void setType(Identity identity, JXTtype type) {
        }

        public JXTtype getType_2() {
                return type;
        }

        public boolean isSlaveForm() {
                return isSlaveForm;
        }

        /**
         * False when there is no data link or the link does not take the file.
         */
        public boolean setLocalFile(LocalFile localFile) {
	        if (dataLink != null && dataLink.setLocalFile(localFile))
                        return true;

                return false;
        }

        /**
         * Modal dialog titled with the fieldName property, whose calendar shares the owner's
         * dateValue and formatter.
         */
        public static class CalendarDialog extends JDialog {
                private CalendarPanel calendar;
                private final JXTdate owner;

                public CalendarDialog(JXTdate owner, Component c, Properties props) {
                        super(JOptionPane.getFrameForComponent(c), props.getProperty("fieldName"), true);

                        this.owner = owner;
                        calendar = new CalendarPanel(owner.dateValue, owner.dateFormatter);
                        // Double-clicking a day records it as selected and disposes the dialog,
                        // which lets show() in the owner return.
                        calendar.setDayAction(new DayLabelAction(calendar) {
                                protected void doubleClickAction(CalendarLabel label) {
                                        setSelectedDate(label);
                                        CalendarDialog.this.dispose();
                                }
                        });

                        calendar.add(calendar.createGui());
                        getContentPane().add(calendar);
                        setResizable(false);
                }

                public CalendarPanel getCalendar() {
                        return calendar;
                }
        }
}
