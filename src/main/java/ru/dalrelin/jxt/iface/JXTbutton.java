/*
 * Swing button that reports clicks and focus changes to its parent container through send,
 * optionally after a modal confirmation dialog. Its id, focus position and dialog role come from
 * an XML element. Later answers change it through setProperties: lasting properties are kept in
 * the properties table, while one-shot ones are undone by recover on the next newAnswer. Data
 * calls are forwarded to an attached JXTdialog pane. Local files that arrive later are routed to
 * the popup menu, that pane or the icon, and clone makes batch copies shifted down the grid.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.local.BinaryFile;
import ru.dalrelin.jxt.local.BinaryIdentity;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTbutton extends JButton
							implements DataProcessor,
										JXTMenuContainer,
										Cloneable,
										ActionListener,
										FocusListener{
										
	//Constants
	public static final String DEPRECATED_PROPERTY_MODE = "mode";//old constant
	
	//Local vars
	private String id;
	private JXTcontainer parent;
	/**
	 * Layout constraints; setConstraints turns null into a default GridBagConstraints, and clone
	 * casts this value to GridBagConstraints.
	 */
	private Object constraints ;
	/**
	 * Lasting properties merged from each answer; recover reapplies them for the keys that
	 * one-shot properties overrode.
	 */
	private Properties properties = new Properties();
	/**
	 * Set when an answer applied one-shot properties, so the next newAnswer restores the lasting
	 * values.
	 */
	private boolean dispose;
	/**
	 * Keys of the last one-shot properties, held as that answer's key set view rather than a copy.
	 */
	private Set recoverKeys;
	/**
	 * Focus order position from the element's focus attribute, or -1.
	 */
	private int focus = -1;
	
	//JXT support vars
	Element element;
	JXTpopupMenu popupMenu;
	/**
	 * Modal dialog built by setDialog; while it is set, a click shows it before anything is
	 * reported.
	 */
	JDialog dialog;
	JXTdialog dialogPane;
	/**
	 * Nearest enclosing JXTdialog, looked up only when the element has a dialogType attribute.
	 */
	JXTdialog parentDialog;

	boolean isSlaveForm = false;
	JXTwindow window;
	/**
	 * Identity of the icon1 file, compared in setLocalFile when files arrive.
	 */
	BinaryIdentity icon1Identity;
	
	//local 
	//property names
	static final String PROPERTY_ICON1 = "icon1";
	static final String PROPERTY_ICON2 = "icon2";
	
	/**
	 * Creates a button without parent or element, so init leaves window null.
	 */
	public JXTbutton(){
		super();
		init();
	}
	
	public JXTbutton(JXTcontainer parent, 
					Element element, 
					Hashtable originPropertiesMap,
					boolean isSlaveForm){
		super();
		this.parent = parent;
		this.element = element;
		this.isSlaveForm = isSlaveForm;
		
		id = element.getAttribute("id");
		// An empty or non-numeric focus attribute throws NumberFormatException, which gives -1.
		try{
			focus = Integer.parseInt(element.getAttribute("focus"));
		}catch(NumberFormatException e){
			focus = -1;
		}
		String dialogType = element.getAttribute("dialogType");
		// A non-empty dialogType registers this button with the nearest enclosing JXTdialog under
		// that type; with no such ancestor nothing is registered.
		if (!dialogType.equals("")){
			parentDialog = findParentDialog(parent);
			if (parentDialog!=null){
				parentDialog.setButton(this, dialogType);
			}
		}
		init();
	}
	
	/**
	 * Shared by both constructors; registers this object as action and focus listener so clicks
	 * and focus changes reach the parent through send.
	 */
	void init(){
		addActionListener(this);
		addMouseListener(new MouseClickAction(this));
		addFocusListener(this);
		
		popupMenu = new JXTpopupMenu(this);
		
		if (parent != null){
			window = parent.getWindow();
		}
	}
	
	/**
	 * Walks up getParentContainer links and returns the first JXTdialog, or null once the top is
	 * passed.
	 */
	JXTdialog findParentDialog(JXTcontainer container){
		if (container==null){
			return null;
		}
		if (container instanceof JXTdialog){
			return (JXTdialog)container;
		}
		return findParentDialog(container.getParentContainer());
	}
	
	//DataProcessor implementation 
	
	public void actionPerformed(ActionEvent e){
		// The JDialog is modal, so show blocks until it closes and the choice read next is the
		// user's answer; CHOISE_NO cancels the click before the parent hears of it.
		if (dialog != null){
			dialog.pack();
			dialog.setLocationRelativeTo(this);
			dialog.show();
			//cancel processing
			int choise = dialogPane.getChoise();
			if (choise==JXTdialog.CHOISE_NO){
				System.out.println("choise no");
				return;
			}
		}
		parent.send(this, "click");
	}
	
	public void focusGained(FocusEvent e){
		parent.send(this, "focusGained");
	}
	
	public void focusLost(FocusEvent e){
		parent.send(this, "focusLost");
	}
	
	public void setProperties(Properties properties, Set keys){
		InterfaceUtils.setCommonProperties(this, properties, keys);
		if (keys.contains(PROPERTY_ICON1)){
			String icon1 = properties.getProperty(PROPERTY_ICON1);
			// The icon name is looked up as a local-file identity, which setLocalFile later matches
			// to apply the icon once the file arrives.
			BinaryIdentity identity = (BinaryIdentity)window.getLocalFileIdentity(icon1);
			if (identity != null){
				icon1Identity = identity;
				BinaryFile file = (BinaryFile)window.getLocalFile(identity, false);
				if (file!=null){
					setIcon1(file.getFile());
				}
			}else{
				System.out.println("Can't find local resource link for "+icon1);
			}
		}
	}
	
	/**
	 * If the previous answer set one-shot properties, restores the lasting ones for those keys.
	 */
	public void newAnswer(){
		if (dispose){
			recover();
		}
	}
	
	/**
	 * Lasting properties are applied and merged into properties, while one-shot ones are only
	 * applied, with their keys saved for recover. Both maps are keyed by widget id, so a missing
	 * entry leaves the button unchanged. The answer is then passed on to the popup menu and the
	 * dialog pane.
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
		
		popupMenu.setAnswer(answer);
		if (dialogPane!=null){
			dialogPane.setAnswer(answer);
		}	
	}
	
	public void setData(Identity identity, JXTroot data, JXTroot dynamicData){
	}
	
	/**
	 * Reapplies the lasting value of each key the one-shot properties overrode, then clears the
	 * flag so a later newAnswer does nothing.
	 */
	public void recover(){//after newAnswer recover one-shot property
		setProperties(properties, recoverKeys);
		dispose = false;
	}

	//Widget implementation
	
	public boolean isScrollable(){
		return false;
	}
	
	public Object getConstraints(){
		return constraints;
	}
	
	public void setConstraints(Object c){
		// A null argument yields default GridBagConstraints, which clone depends on when it casts.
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
		try{
			JXTbutton cloned = (JXTbutton)super.clone();
			cloned.id = id+"@"+batchCount;
			cloned.properties=(Properties)properties.clone();
			cloned.constraints = ((GridBagConstraints)constraints).clone();
			((GridBagConstraints)cloned.constraints).gridy = batchHeight*batchCount + ((GridBagConstraints)constraints).gridy;;
			return cloned;
		}catch (CloneNotSupportedException e){
			return null;
		}
	}
	
	public int getFocusPosition(){
		return focus;
	}
	
	public void setFocusPosition(int focus){
		this.focus = focus;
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
	
	//JXTMenuContainer
	public JXTpopupMenu getPopupMenu(){
		return popupMenu;
	}
	
	public void addMenuItem(JMenuItem item){
		popupMenu.add(item);
	}
	
	public JToolBar getToolBar(){
		return null;
	}
	
	public void showPopupMenu(int x, int y){
		popupMenu.show(this, x, y);
	}
	
	/**
	 * Uses the parent window as owner when it is a Frame, otherwise its main window, and builds a
	 * modal JDialog whose content is the given pane; from then on each click shows that dialog
	 * first.
	 */
	public void setDialog(JXTdialog dialogPane){
		this.dialogPane = dialogPane;
		JXTwindow parentWindow = parent.getWindow(); 
		Frame parentFrame;
		if (parentWindow instanceof Frame){
			parentFrame = (Frame)parentWindow;
		}else{
			parentFrame = parentWindow.getMainWindow();
		}
		dialog = new JDialog(parentFrame,true);
		dialogPane.setDialog(dialog);
		dialog.setContentPane(dialogPane);
		dialog.setTitle(dialogPane.getTitle());
	}
	
	public JXTdialog getParentDialog(){
		return parentDialog;
	}
	
	//DataAction implementation
	public void updateData(JXTobject data){
		// The button holds no data of its own; data calls go to the dialog pane when there is one.
		if (dialogPane!=null){
			dialogPane.updateData(data);
		}
	}
	public void setType(Identity identity, JXTtype type){
		if (dialogPane!=null){
			dialogPane.setType(identity, type);
		}
	}
	
	public JXTtype getType(){
		return null;
	}
	
	public void setData(JXTobject object){
		if (dialogPane!=null){
			dialogPane.setData(object);
		}
	}

	public JXTobject getData(){
		return null;
	}
	
	public void collect(Document doc, Element ascend, short collectMode, boolean isQuery, ArrayList widgets, String path) throws InvalidDataException{
		if (dialogPane!=null){
			dialogPane.collect(doc, ascend, collectMode, isQuery, widgets, path);
		}
	}
	
	public void invalidInput(InvalidDataException e){
	}
	
	public boolean isSlaveForm(){
		return isSlaveForm;
	}
	
	/**
	 * Offers the file to the popup menu, the dialog pane and the icons in turn without stopping
	 * early, and returns true if any of them took it.
	 */
	public boolean setLocalFile(LocalFile localFile){
		boolean ret = false;
		if (popupMenu.setLocalFile(localFile)){
			ret = true;
		}
		if (dialogPane!= null){
			if (dialogPane.setLocalFile(localFile)){
				ret = true;
			}
		}
		// The icon2 identity is looked up from its property on each call rather than stored like
		// icon1.
		if (localFile.getIdentity().equals(icon1Identity)){
			setIcon1(localFile.getFile());
			ret = true;
		}else if (properties.getProperty(PROPERTY_ICON2)!=null
				&& localFile.getIdentity().equals(window.getLocalFileIdentity(properties.getProperty(PROPERTY_ICON2)))){
			setIcon2(localFile.getFile());
			ret = true;
		}
		return ret;
	}
	
	void setIcon1(File file){
		System.out.println("set icon1");
		try{
			// Loads the image from the file's canonical path; an IOException is only logged and
			// leaves the icon as it was.
			setIcon(new ImageIcon(file.getCanonicalPath()));
		}catch(IOException e){
			System.err.println(e);
		}
	}
	
	void setIcon2(File file){
		System.out.println("set icon 2");
	}
	
}
