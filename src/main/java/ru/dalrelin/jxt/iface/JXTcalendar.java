/*
 * Panel wrapping a CalendarPanel that shows actions from an array of JXTobject and sends its
 * current date back in requests. Its id, scroll flag and focus position come from an XML element.
 * Answers update it through setProperties: lasting properties are kept, and one-shot ones are
 * reverted by recover on the next newAnswer. Data arrives through a DataLink rebuilt on each
 * answer, collect writes the date into an outgoing XML document, and focus changes are reported to
 * the parent through send.
 */
package ru.dalrelin.jxt.iface;

import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTDateFormatter;
import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTcalendar extends JPanel implements DataWidget, DataProcessor, FocusListener{

	//consts
	public static final String STATUS_CODE_PROPERTY = "statusCode";
    public static final String PANEL_NUMBER_PROPERTY = "panelNumber";
    public static final String DELTA_PROPERTY = "delta";
    public static final String NAME_PROPERTY = "fieldName";
    public static final String TODAY_BUTTON_PROPERTY = "drawTodayButton";
    public static final String DAY_PANEL_PROPERTY = "drawDayPanel";
    public static final String HEIGHT_PROPERTY = "monthHeight";
    public static final String WIDTH_PROPERTY = "monthWidth";	
	
	//local vars
	private String id;
	private JXTcontainer parent;
	private Properties properties;
	private Object constraints;
	private boolean dispose;
	private Set recoverKeys;
	/**
	 * Read from the element's scroll attribute and returned by isScrollable.
	 */
	private boolean scroll;
	/**
	 * When true, collect in changed mode sends the date even if it was not changed.
	 */
	private boolean mask;
	private boolean changed;
	//gui
	private CalendarPanel calendar;
	
	//format
	private JXTDateFormatter formatter;

	private int focus;
	
	//data 
	DataLink dataLink;
	JXTtype type;
	boolean isSlaveForm;

	public JXTcalendar(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm){
		super();
		this.parent = parent;
		properties = new Properties();
		this.isSlaveForm = isSlaveForm;
		
		// The formatter uses the user's locale from JXT and is shared with the CalendarPanel.
		formatter = new JXTDateFormatter(JXT.getUserLocale());
		
		id = element.getAttribute("id");
		scroll = JXT.getBoolean(element.getAttribute("scroll"));
		
		try{
			focus = Integer.parseInt(element.getAttribute("focus"));
		}catch(NumberFormatException e){
			focus = -1;
		}
		
		// The panel's inner controls are added later, by setProperties, while it has no child
		// components.
		calendar = new CalendarPanel(null, formatter);
		add(calendar);
		addFocusListener(this);
		properties = new Properties();
		addMouseListener(new MouseClickAction(this));
	}

	public void focusGained(FocusEvent fe){
		parent.send(this, "focusGained");
	}
	
	public void focusLost(FocusEvent fe){
		parent.send(this, "focusLost");
	}
	
	public void newAnswer(){
		if (dispose){
			recover();
		}
	}
	
	/**
	 * Lasting and one-shot properties are handled as in the button. A DataLink is then built from
	 * the previous link and the answer, and data is shown only when the link is ready and reports
	 * new data. A DataLinkException keeps the previous link and skips the data.
	 */
	public void setAnswer(Answer answer){
		Hashtable propertiesMap = answer.getPropertiesMap();
		if (propertiesMap.size()!=0){
			Properties dynamicProperties = (Properties)propertiesMap.get(id);
			if (dynamicProperties != null){
				setProperties(dynamicProperties, dynamicProperties.keySet());
				properties.putAll(dynamicProperties);
			}
		}
		//add properties for dispose
		Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
		if (disposablePropertiesMap.size()!=0){
			Properties prop = (Properties)disposablePropertiesMap.get(id);
			if (prop != null){
				recoverKeys = prop.keySet();
				setProperties(prop, recoverKeys);
				dispose = true;
			}
		}
		//add data
		try{
			dataLink = new DataLink(this, dataLink, answer);
		}catch (DataLinkException e){
			System.err.println(e.getMessage());
			return;
		}
		if (dataLink.ready()){
			if (dataLink.newData()){
				setData(dataLink.getData());
			}
		}
	}
	
	/**
	 * Only a JXTarray is accepted: its elements become calendar actions and the calendar repaints,
	 * while null or any other type only logs an error.
	 */
	public void setData(JXTobject object){
		if (object!=null && object instanceof JXTarray){
			JXTarray array = (JXTarray)object;
			
			calendar.setActions((JXTobject[])(array.toArray(new JXTobject[0])));
			calendar.paintCalendar();
		}else{
			System.err.println("Element calendar (id="+id+") needs array");
		}
	}

	public JXTobject getData(){
		JXTobject ret = null;
		if (dataLink!=null && dataLink.getData()!=null){
			String showName = properties.getProperty("show", "name");
		//TODO return JXTobject
		}
		return ret;
		
	}
	
	public void updateData(JXTobject data){
		setData(data);
	}

	/**
	 * Every calendar setting is read from the given properties whatever keys holds, so an absent
	 * key passes null to its setter. The calendar controls are created once, on the first call
	 * while the panel has no children.
	 */
	public void setProperties(Properties properties, Set keys){
		InterfaceUtils.setCommonProperties(this, properties, keys);
		calendar.setDelta(properties.getProperty(DELTA_PROPERTY));
		calendar.setStatusCode(properties.getProperty(STATUS_CODE_PROPERTY));
		calendar.setPanelNumber(properties.getProperty(PANEL_NUMBER_PROPERTY));
		calendar.setDrawTodayButton(properties.getProperty(TODAY_BUTTON_PROPERTY));
		calendar.setDrawDayPanel(properties.getProperty(DAY_PANEL_PROPERTY));
		calendar.setPattern(properties.getProperty("pattern"));
		calendar.setMonthWidth(properties.getProperty(WIDTH_PROPERTY));
		calendar.setMonthHeight(properties.getProperty(HEIGHT_PROPERTY));
		calendar.setFieldName(properties.getProperty(NAME_PROPERTY));
		if (calendar.getComponentCount()==0){
			calendar.add(calendar.createGui());
			revalidate();
		}
	}

	/**
	 * Since setProperties reads every calendar setting from the table, all of them are reapplied,
	 * not only those in recoverKeys.
	 */
	public void recover(){//after newAnswer recover one-shot property
		setProperties(properties, recoverKeys);
		dispose = false;
	}

	public void setMask(boolean b){
		this.mask = b;
	}
	
	//Widget implementation
	public void collect(Document doc, Element ascend, short collectMode, boolean isQuery, ArrayList widgets, String path) throws InvalidDataException{
		// Clear mode sends nothing. Changed mode skips an unchanged date unless mask is set, and
		// list mode sends only listed ids. Outside queries, a local data link also keeps the value
		// from being sent.
		if (collectMode == InterfaceUtils.MODE_CLEAR){
			return;
		}
		if (collectMode == InterfaceUtils.MODE_CHANGED && !calendar.isDateChanged() && !mask){
			return;
		}
		if (collectMode == InterfaceUtils.MODE_LIST){
			if (!widgets.contains(getID())){
				return;
			}
		}		
		if (!isQuery && dataLink != null && dataLink.isLocal()){
			return;
		}
		
		// The target path is the query or source property, falling back to id, and the value is
		// the text of getTime on the calendar's date.
		String root;
		if (isQuery){
			root = properties.getProperty("query", id);
		}else{
			root = properties.getProperty("source", id);
		}
		Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));
        el.appendChild(doc.createTextNode(""+calendar.getDate().getTime()));
	}

	public boolean isScrollable(){
		return scroll;
	}
	
	public Object getConstraints(){
		return constraints;
	}
	
	public void setConstraints(Object c){
		if (c==null){
			constraints = new GridBagConstraints();
		}else{
			constraints = c;
		}
	}
	
	public String getID(){
		return id;
	}
	
	public JXTcontainer getParentContainer(){
		return parent;
	}
	
	public Widget clone(int batchHeight, int batchCount){
		return null;
	}
	
	public int getFocusPosition(){
		return focus;
	}
	
	public void setFocusPosition(int focus){
		this.focus = focus;
	}
	
	public void invalidInput(InvalidDataException e){
	}
	
	public Properties getProperties(){
		return properties;
	}
	
	public String getProperty(String key){
		return properties.getProperty(key);
	}
	
	public String getProperty(String key, String def){
		return properties.getProperty(key, def);
	}
	
	public void setProperty(String key, String value){
		properties.setProperty(key, value);
	}
	
	//DataWidget implementation
	public void setType(Identity identity, JXTtype type){
	}
	
	public JXTtype getType(){
		return type;
	}

	public boolean isSlaveForm(){
		return isSlaveForm;
	}
	
	/**
	 * Only the data link can take a local file; with no link the file is refused.
	 */
	public boolean setLocalFile(LocalFile localFile){
		if (dataLink != null && dataLink.setLocalFile(localFile)){
			return true;
		}
		return false;
	}
	
}
