/*
 * A single-line formatted text field widget, built either from an XML element or from a ready
 * property set. Its stored properties decide its columns and length limits, and the value it shows
 * is set through a DataLink when an answer arrives. It records whether the text differs from the
 * last text passed to setText, and that flag decides focus-lost notices and what collect writes
 * into a DOM document. Properties applied by setAnswer come in two kinds: lasting ones, merged
 * into the stored set, and disposable ones, which recover puts back from the stored set on the
 * next newAnswer. A popup menu offers undo, redo and clipboard actions; actionPerformed handles
 * them, and showPopupMenu refreshes which ones are enabled.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.JXTvalue;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.iface.edit.JXTFormatterFactory;
import ru.dalrelin.jxt.iface.edit.JXTinputVerifier;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTedit extends JFormattedTextField implements EditWidget, DataProcessor, JXTMenuContainer, Cloneable, ActionListener, DocumentListener, FocusListener, UndoableEditListener{
	private String id;
	private JXTcontainer parent;
	private Object constraints;
	private Properties properties;
	private boolean dispose;
	/**
	 * Keys of the last disposable property set; recover reapplies the stored values for just these
	 * keys.
	 */
	private Set recoverKeys;
	private boolean mask;
	/**
	 * True while the text differs from origin; checkChanged recomputes it on each document insert
	 * or remove.
	 */
	private boolean changed=false;
	private int focus;
	private Element element;
	private Hashtable originPropertiesMap;
	private Border originBorder;
	private Border errorBorder=InterfaceUtils.getErrorBorder();
	private Set keys4InputValidation;
	private JXTobject valueObj;
	private DataLink dataLink;
	JXTtype type;
	JXTpopupMenu popupMenu;
	JMenuItem undoItem, redoItem, cutItem, copyItem, pasteItem, deleteItem, selectAllItem;
	int maxColumnWidth=0;
	UndoManager undoManager=new UndoManager();
	/**
	 * Text last passed to setText, used by checkChanged as the unchanged baseline.
	 */
	String origin;
	boolean isSlaveForm;

	/**
	 * Stored properties start empty and setProperties is not called here, so no formatter factory
	 * or input verifier is installed until an answer supplies properties.
	 */
	public JXTedit(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm){
		this.parent=parent;
		this.element=element;
		properties=new Properties();
		this.isSlaveForm=isSlaveForm;
		this.id=element.getAttribute("id");
		try{
			// A missing attribute yields an empty string, which makes parseInt throw, so focus
			// becomes -1.
			focus=Integer.parseInt(element.getAttribute("focus"));
		}
		catch(NumberFormatException e){
			focus=-1;
		}
		init();
	}

	/**
	 * The given Properties object is kept by reference as the stored set and then applied with all
	 * of its keys.
	 */
	public JXTedit(String id, Properties properties){
		this.id=id;
		this.properties=properties;
		init();
		setProperties(properties, properties.keySet());
	}

	void init(){
		// Taken before any error border is set, so setErrorBorder(false) can restore it.
		originBorder=getBorder();
		Font mono=new Font("Monospaced", Font.PLAIN, 12);
		setFont(mono);
		addActionListener(this);
		addFocusListener(this);
		addMouseListener(new MouseClickAction(this));
		getDocument().addDocumentListener(this);
		getDocument().addUndoableEditListener(this);
		popupMenu=new JXTpopupMenu(this);
		undoItem=new JMenuItem("Отменить");
		undoItem.addActionListener(this);
		redoItem=new JMenuItem("Повторить");
		redoItem.addActionListener(this);
		popupMenu.add(undoItem);
		popupMenu.add(redoItem);
		popupMenu.addSeparator();
		cutItem=new JMenuItem("Вырезать");
		cutItem.addActionListener(this);
		popupMenu.add(cutItem);
		copyItem=new JMenuItem("Копировать");
		copyItem.addActionListener(this);
		popupMenu.add(copyItem);
		pasteItem=new JMenuItem("Вставить");
		pasteItem.addActionListener(this);
		popupMenu.add(pasteItem);
		popupMenu.addSeparator();
		deleteItem=new JMenuItem("Удалить");
		deleteItem.addActionListener(this);
		popupMenu.add(deleteItem);
		selectAllItem=new JMenuItem("Выделить все");
		selectAllItem.addActionListener(this);
		popupMenu.add(selectAllItem);
		popupMenu.addSeparator();
	}

	/**
	 * Any source that is not a menu item, such as the field's own Enter action, moves focus to the
	 * next component.
	 */
	public void actionPerformed(ActionEvent ae){
		if(ae.getSource()==undoItem){
			try{
			    undoManager.undo();
			}
			catch (CannotUndoException e){}
		}
		else if (ae.getSource()==redoItem){
			try{
			    undoManager.redo();
			}
			catch (CannotUndoException e){}
		}
		else if (ae.getSource()==cutItem)
			cut();
		else if (ae.getSource()==copyItem)
			copy();
		else if (ae.getSource()==pasteItem)
			paste();
		else if (ae.getSource()==deleteItem)
			try{
				// With no selection, start equals end and the removal length is zero.
				getDocument().remove(getSelectionStart(), getSelectionEnd()-getSelectionStart());
			}
			catch(BadLocationException e){}
		else if (ae.getSource()==selectAllItem)
			selectAll();
		else
			transferFocus();
	}

	public void changedUpdate(DocumentEvent de){
	}

	public void insertUpdate(DocumentEvent de){
		checkChanged();
	}

	public void removeUpdate(DocumentEvent de){
		checkChanged();
	}

	/**
	 * Example: keys {"max"} with max "10" and no "col" gives col 10, so the field gets 10 columns
	 * and its minimum size is fixed at its preferred size. An explicit "col" wins over max. When
	 * neither is present, col stays 0 and the column count is left unchanged. The formatter
	 * factory and verifier are rebuilt on every call, with max defaulting to Integer.MAX_VALUE and
	 * min to 0.
	 */
	public void setProperties(Properties properties, Set keys){
		InterfaceUtils.setCommonProperties(this, properties, keys);
		int min=0;
		int max=Integer.MAX_VALUE;
		int col=0;
		try{
			// Reads the argument when it carries "max", otherwise the stored properties. A missing
			// "max" makes parseInt throw, which keeps the Integer.MAX_VALUE default.
			max=Integer.parseInt(keys.contains("max")?properties.getProperty("max"):getProperty("max"));
		}
		catch (NumberFormatException e){}
		// For "min", the argument is read when it carries the key, otherwise the stored
		// properties; an unparsable value keeps 0.
		if(keys.contains("min")||this.properties.containsKey("min")){
			String prop=keys.contains("min")?properties.getProperty("min"):getProperty("min");
			if(prop!=null){
				try{
					min=Integer.parseInt(prop);
				}
				catch (NumberFormatException e){}
			}
		}
		if (keys.contains("col")){
			try{
				col=Integer.parseInt(properties.getProperty("col"));
			}
			catch (NumberFormatException e){}
		}
		else if (max!=Integer.MAX_VALUE)
			col=max;
		if (col!=0){
			setColumns(col);
			setMinimumSize(getPreferredSize());
		}
		setFormatterFactory(new JXTFormatterFactory(this, max));
		// COMMIT makes losing focus commit the typed text into the value.
		setFocusLostBehavior(COMMIT);
		setInputVerifier(new JXTinputVerifier(min));
	}

	/**
	 * Puts back the disposable properties of the previous answer before the new one is applied.
	 */
	public void newAnswer(){
		if (dispose)
			recover();
		changed=false;
	}

	/**
	 * Lasting properties are applied and then merged into the stored set. Disposable ones are only
	 * applied, with dispose set so newAnswer later restores them. If the DataLink cannot be built,
	 * the old link stays and no data is loaded; data is set only when the link is ready and
	 * reports new data.
	 */
	public void setAnswer(Answer answer){
		Hashtable propertiesMap=answer.getPropertiesMap();
		if (propertiesMap.size()!=0){
			Properties dynamicProperties=(Properties) propertiesMap.get(id);
			if (dynamicProperties!=null){
				setProperties(dynamicProperties, dynamicProperties.keySet());
				properties.putAll(dynamicProperties);
			}
		}
		Hashtable disposablePropertiesMap=answer.getDisposablePropertiesMap();
		if (disposablePropertiesMap.size()!=0){
			Properties prop=(Properties) disposablePropertiesMap.get(id);
			if (prop!=null){
				// A key-set view of the disposable properties; recover reads these keys back from
				// the stored set.
				recoverKeys=prop.keySet();
				setProperties(prop, recoverKeys);
				dispose=true;
			}
		}
		popupMenu.setAnswer(answer);
		try{
			// The previous link is passed in, so the new link is built with the old one at hand.
			dataLink=new DataLink(this, dataLink, answer);
		}
		catch (DataLinkException e){
			System.err.println(e.getMessage());
			return;
		}
		if (dataLink.ready()&&dataLink.newData())
			setData(dataLink.getData());
	}

	public void updateData(JXTobject data){
		setData(data);
	}

	/**
	 * If the text cannot be parsed, the error is printed and the value from before the edit is
	 * returned.
	 */
	public JXTobject getData(){
		try{
			commitEdit();
		}
		catch(ParseException e){
			System.err.println(e);
		}
		return (JXTobject)getValue();
	}

	public void setValue(Object obj){
		super.setValue(obj);
	}

	/**
	 * The shown field comes from "editShow", else "show", else "name". The type defaults to
	 * "string" and the pattern to empty. changed is cleared after setValue so that loading data
	 * does not count as a user edit.
	 */
	public void setData(JXTobject obj){
		if(obj==null)
			return;
		String show=getProperty("editShow");
		if (show==null)
			show=getProperty("show", "name");
		String type=getProperty("type", "string");
		String pattern=getProperty("pattern", "");
		try{
			obj.setType(show, type, pattern);
		}
		catch(ParseException e){
			System.err.println(e);
		}
		setValue(obj);
		changed=false;
	}

	public void setText(String text){
		super.setText(text);
		origin=text;
		// Putting the caret at 0 keeps the start of a long text in view.
		setCaretPosition(0);
	}

	/**
	 * Keys missing from the stored set fall back to setProperties defaults, such as col 0.
	 */
	public void recover(){
		setProperties(properties, recoverKeys);
		dispose=false;
	}

	/**
	 * Early returns come in this order. MODE_CLEAR empties an editable field and writes nothing; a
	 * read-only field goes on to be collected. MODE_CHANGED skips an unchanged field unless it is
	 * masked. MODE_LIST skips ids not in widgetList. Non-query collection skips a field with a
	 * local data link. After the verifier passes, the text becomes a text node under an element at
	 * the "query" path (queries) or the "source" path, each defaulting to the id.
	 */
	public void collect(Document doc, Element ascend, short mode, boolean isQuery, ArrayList widgetList, String param) throws InvalidDataException{
		if (mode==InterfaceUtils.MODE_CLEAR){
			if (isEditable()){
				setValue(new JXTfield("", new JXTvalue()));
				return;
			}
		}
		if (mode==InterfaceUtils.MODE_CHANGED&&!changed&&!mask)
			return;
		if (mode==InterfaceUtils.MODE_LIST&&!widgetList.contains(getID()))
			return;
		if (!isQuery&&dataLink!=null&&dataLink.isLocal())
			return;
		JXTinputVerifier iv=(JXTinputVerifier)getInputVerifier();
		if (!iv.shouldYieldFocus(this))
			throw new InvalidDataException(this, iv.getMessage(), "Ошибка");
		String text=getText(), root;
		if (isQuery){
			if (JXT.getBoolean(properties.getProperty("necessary"))){
				if (text.equals(""))
					throw new InvalidDataException(this, "Не заполнено обязательное поле", "Ошибка");
			}
			root=properties.getProperty("query", id);
			if (keys4InputValidation!=null){
				setProperties(properties, keys4InputValidation);
				keys4InputValidation=null;
			}
		}
		else
			root=properties.getProperty("source", id);
		Element el=InterfaceUtils.createElement(doc, ascend, new Path(root));
		Text textNode=doc.createTextNode(text);
		el.appendChild(textNode);
	}

	/**
	 * True only for a required field that is still empty.
	 */
	public boolean isNecessary(){
		String necessary=properties.getProperty("necessary");
		if(!JXT.getBoolean(necessary))
			return false;
		if(getText().equals(""))
			return true;
		else
			return false;
	}

	/**
	 * A masked field is collected in MODE_CHANGED even when unchanged.
	 */
	public void setMask(boolean mask){
	    this.mask=mask;
	}

	public boolean isScrollable() {
		return false;
	}

	public Object getConstraints() {
		return constraints;
	}

	public void setConstraints(Object c) {
		// A default GridBagConstraints here keeps the cast in clone valid.
		if(c==null)
			constraints=new GridBagConstraints();
		else
			constraints=c;
	}

	public String getID(){
		return id;
	}

	public JXTcontainer getParentContainer(){
		return parent;
	}

	/**
	 * Object.clone copies field references, so the copy shares properties, popup menu and undo
	 * manager. Example: id "a", batchCount 2, batchHeight 3 and gridy 1 give id "a@2" and gridy
	 * 3*2+1 = 7.
	 */
	public Widget clone(int batchHeight, int batchCount){
		JXTedit cloned=null;
		try{
			cloned=(JXTedit) clone();
		}
		catch(CloneNotSupportedException ex){
			ex.printStackTrace();
			return null;
		}
		cloned.id=new StringBuffer().append(id).append("@").append(batchCount).toString();
		cloned.constraints=((GridBagConstraints) constraints).clone();
		((GridBagConstraints) cloned.constraints).gridy=batchHeight*batchCount+((GridBagConstraints) constraints).gridy;
		return cloned;
	}

	public void setType(Identity identity, JXTtype type){
	}

	public int getFocusPosition(){
		return focus;
	}

	public void invalidInput(InvalidDataException e){
		// Focus goes back to the field so the user can correct the input that was rejected.
		requestFocus();
	}

	public void setFocusPosition(int focus){
		this.focus=focus;
	}

	public void setErrorBorder(boolean isError){
		// Borders are compared by reference, so an unchanged border is not set again.
		if(isError){
			if(getBorder()!=errorBorder)
				setBorder(errorBorder);
		}
		else
			if(getBorder()!=originBorder)
				setBorder(originBorder);
	}

	public Properties getProperties(){
		return properties;
	}

	public String getProperty(String key){
		return properties.getProperty(key);
	}

	public void setProperty(String key, String value){
		properties.setProperty(key, value);
	}

	public String getProperty(String key, String def){
		return properties.getProperty(key, def);
	}

	public void focusGained(FocusEvent fe){
		if (parent!=null)
			parent.send(this, "focusGained");
	}

	public void focusLost(FocusEvent fe){
		// A focus-lost notice is sent only when the text differs from origin.
		if (parent!=null&&changed)
			parent.send(this, "focusLost");
	}

	public JXTpopupMenu getPopupMenu(){
		return popupMenu;
	}

	public UndoManager getUndoManager(){
		return undoManager;
	}

	public void addMenuItem(JMenuItem item){
		popupMenu.add(item);
	}

	public JToolBar getToolBar(){
		return null;
	}

	public void showPopupMenu(int x, int y){
		undoItem.setEnabled(undoManager.canUndo());
		redoItem.setEnabled(undoManager.canRedo());
		boolean hasSelection=getSelectedText()!=null;
		cutItem.setEnabled(hasSelection);
		copyItem.setEnabled(hasSelection);
		deleteItem.setEnabled(hasSelection);
		Clipboard clipboard=Toolkit.getDefaultToolkit().getSystemClipboard();
		// Paste is enabled whenever the clipboard holds anything, whatever its data flavor.
		if(clipboard.getContents(null)==null)
				pasteItem.setEnabled(false);
		else
			pasteItem.setEnabled(true);
		if(getText().equals(""))
			selectAllItem.setEnabled(false);
		else
			selectAllItem.setEnabled(true);
		popupMenu.show(this, x, y);
	}

	public void undoableEditHappened(UndoableEditEvent e){
	    // Each document edit is recorded, including setText and setValue from loaded data, so undo
	    // can step back over them.
	    undoManager.addEdit(e.getEdit());
	}

	public Dimension getPreferredSize(){
		Dimension ret=super.getPreferredSize();
		// Example: with a column width of 8 pixels, the preferred width grows by 4.
		ret.width+=getColumnWidth()/2;
		return ret;
	}

	void checkChanged(){
		// origin is null until setText runs, so before that any document change sets changed to
		// true.
		changed=!getText().equals(origin);
	}

	public JXTtype getType(){
		return type;
	}

	public boolean isSlaveForm(){
		return isSlaveForm;
	}

	/**
	 * Both the popup menu and the data link are offered the file; the result is true if either one
	 * accepts it.
	 */
	public boolean setLocalFile(LocalFile localFile){
		boolean ret=false;
		if(popupMenu.setLocalFile(localFile))
			ret=true;
		if(dataLink!=null&&dataLink.setLocalFile(localFile))
			ret=true;
		return ret;
	}
}
