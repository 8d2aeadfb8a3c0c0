/*
 * Wraps the JXT object shown as one tree node together with its NodePropertyBean, its display
 * text, its editable and expand flags, a status string and an inner id taken from a shared
 * sequence. The display text comes from a show field: for a struct it is the field named by the
 * bean's text source, and for a field it is the field itself. setNodeText writes new text back
 * into that field and into matching elements of the object's XML description. copy() builds a
 * detached node by rebuilding the object from a deep clone of its XML. Node attributes are read
 * and written by calling getters and setters on the wrapped object through reflection.
 */
package ru.dalrelin.jxt.iface.data;

import java.text.ParseException;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;

/**
 * Класс для хранения обекта JTX для которого создается узел дерева
 */
public class TreeNodeData {
	public static final String DELETE_STATUS = "deleted";
	public static final String CUT_STATUS = "cut";
	public static final String PASTE_STATUS = "paste";
	public static final String NEW_STATUS = "create";
	public static final String RENAME_STATUS = "rename";
    private String nodeText;
    private NodePropertyBean propertyBean;
    private JXTobject nodeObj;
    private boolean editable = true;
    private boolean expand = false;
    private JXTfield showField;
    private String status;
    private short copyCount = 0;
    /**
     * Each instance, copies included, gets its own value from the sequence.
     */
    private String innerId = new StringBuffer().append("").append(SharedObjectFactory.nextSequenceValue()).toString();
    
    public TreeNodeData(JXTobject nodeObj,NodePropertyBean bean) {
    	this();
    	this.propertyBean = bean;
        this.nodeObj = nodeObj;
        // With no bean the node keeps the default editable = true.
        this.editable = (bean==null)?this.editable:bean.isEditable(); 
        this.showField =  null;
        if(nodeObj instanceof JXTstruct){
        	String sf = bean==null?null:bean.getTextSource();
        	this.showField = ((JXTstruct)nodeObj).getShowField(sf);	
        }else if(nodeObj instanceof JXTfield){
        	this.showField = (JXTfield)nodeObj;
        }
        if(this.showField != null){
	        this.nodeText = this.showField.getValue().toString();	        
        }else{
        	this.nodeText = nodeObj.toString();
        }
    }
   
    public TreeNodeData(String text){
    	this();
    	JXTvalue value = null;
    	// A ParseException is swallowed, leaving the field built with a null value.
    	try {
			value = new JXTvalue(text,JXTvalue.STRING,"");
		} catch (ParseException e) {
		}
    	this.nodeObj = new JXTfield("treeNode",value);
    	this.showField = (JXTfield)this.nodeObj;
    	this.propertyBean = new NodePropertyBean();
    	this.nodeText = text;
    }
    
    /**
     * Конструктор по умолчанию для дочерних обектов 
     */
    private TreeNodeData(){
    	this.editable = true;
    	this.expand = false;
    	this.copyCount = 0;
    }
    
    public NodePropertyBean getPropertyBean(){
    	return this.propertyBean;
    }
    
	public JXTobject getJXTObject() {
		return nodeObj;
	}

	public String toString() {		
        return nodeText;
    }
	
	/**
	 * Возвращает поле, значение которого используется при выводе объекта в дереве
	 * @return
	 */
	public JXTfield getShowField(){
		return this.showField;
	}

	/**
	 * признак того, что узел редактируемый(по умолчанию включен)
	 * @return
	 */
	public boolean isEditable() {
		return this.editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Возвращает статус узла(удален или создан)
	 * @return
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Возвращает копию этого узла дерева
	 * @return
	 */
	public TreeNodeData copy(){
		// The private constructor leaves propertyBean null; the copy gets a bean only when this
		// node has one.
		TreeNodeData nodeData = new TreeNodeData();
		nodeData.setEditable(this.editable);
		nodeData.setStatus(this.status);
    	JXTobject copyOfObj = null;
    	JXTfield copyOfShowField = null;
		if(nodeObj instanceof JXTstruct){
			// The struct is rebuilt as a JXTroot from a deep clone of its XML, and its id gets
			// "-C" appended, so "42" becomes "42-C".
			Element cloneNode = (Element)((JXTstruct)this.nodeObj).getXMLDescription().cloneNode(true);
			copyOfObj = new JXTroot(cloneNode, false);
			/*Сохранение идентификатора объекта структуры, при копировании такого же объекта */
			((JXTstruct)copyOfObj).setNodeId(((JXTstruct)copyOfObj).getNodeId()+"-C");
			String sf = this.propertyBean==null?null:this.propertyBean.getTextSource(); 		
			copyOfShowField = ((JXTstruct)copyOfObj).getShowField(sf);
		}else if(nodeObj instanceof JXTfield){
			JXTfield f = (JXTfield)this.nodeObj;
			// A field without an XML description is cloned from its value, otherwise it is rebuilt
			// from the description; in both cases its node id is cleared below.
			copyOfObj = f.getXMLDescription()==null?
					f.clone("", f.getValue())
					: new JXTfield(f.getXMLDescription());
			copyOfShowField = (JXTfield)copyOfObj;
			((JXTfield)copyOfObj).setNodeId(null);			
		}
        // This runs before setShowField, so the copy's showField is still null here and only the
        // text is stored; nothing is written into the copied object.
        nodeData.setNodeText(this.nodeText);
		nodeData.setNodeObj(copyOfObj);
		this.copyCount++;
		if(this.propertyBean != null)
			nodeData.setPropertyBean(this.propertyBean.copy());
		nodeData.setShowField(copyOfShowField);
		return nodeData;
	}

	public JXTobject getNodeObj() {
		return nodeObj;
	}

	public void setNodeObj(JXTobject nodeObj) {
		this.nodeObj = nodeObj;
	}

	/**
	 * Удаляет значения JXT обекта, присваивая значению нулевой JXTVale
	 */
	public void clearNodeObj(){
		// Objects that are neither a field nor a struct are left unchanged.
		if(this.nodeObj instanceof JXTfield){
			((JXTfield)this.nodeObj).setValue(new JXTvalue());
		}else if(this.nodeObj instanceof JXTstruct){			
			clearStructValues((JXTstruct)this.nodeObj);
		}
	}

	/**
	 * Recurses into nested structs and empties every field at any depth; each map value is cast to
	 * JXTobject.
	 */
	private void clearStructValues(JXTstruct struct) {
		for (Iterator it=struct.keySet().iterator(); it.hasNext();){
			JXTobject obj = (JXTobject)struct.get(it.next());
			if(obj instanceof JXTfield){
				((JXTfield)obj).setValue(new JXTvalue());	
			}else if(obj instanceof JXTstruct){
				clearStructValues((JXTstruct)obj);
			}
		}
		
	}

	public String getNodeText() {
		return nodeText;
	}

	public void setNodeText(String nodeText) {
		this.nodeText = nodeText;
		if(this.showField != null){
			try {
				this.showField.setValue(new JXTvalue(nodeText,JXTvalue.STRING,""));
				Element descr = this.nodeObj.getXMLDescription();
				// getElementsByTagName searches all descendants, so every element with the show
				// field's name gets the text; any exception, such as an element with no child, is
				// silently ignored after nodeText is already updated.
				NodeList nl = descr.getElementsByTagName(this.showField.getName());
				for (int i = 0; i < nl.getLength(); i++) {
					if(nl.item(i).getNodeType() == Node.ELEMENT_NODE){
						((Element)nl.item(i)).getFirstChild().setNodeValue(nodeText);
					}
				}				
				
			} catch (Exception e) {
			}
			
		}
	}

	public void setPropertyBean(NodePropertyBean propertyBean) {
		this.propertyBean = propertyBean;
		// A null bean throws NullPointerException here.
		this.editable = propertyBean.isEditable();
	}

	public void setShowField(JXTfield showField) {
		this.showField = showField;
	}
	
	/**
	 * Возвращает аттрибут обекта с псевдонимом
	 * @param attrName - псевдоним аттрибута "узла дерева"
	 * @return
	 */
	public String getNodeAttribute(String attrName) {
		if(attrName == null || "".equals(attrName))
			return null;
		
		String attr = null;
		// For example "name" becomes getName(), which is called with no arguments; a missing
		// method or a result that is not a String prints a stack trace and gives null.
		String methodName = defineMethodName("get",attrName);
		
	    /* Create obj and parameters. */
	    Object obj = nodeObj;
	    Class mtypes[] = new Class[0];
	    Object mparams[] = new Object[0];

	    try {
		    Object ret = obj.getClass().
				    getMethod(methodName, mtypes).
				    invoke(obj, mparams);
		    attr = (String)ret;
		}
		catch (Exception ex) {
		    attr = null;
		    ex.printStackTrace();
		}
		return attr;
	}

	/**
	 * Возвращает аттрибут из тега XML
	 * @return
	 */
	public String getXMLAttribute(String attrName) {
		if(attrName == null || "".equals(attrName))
			return null;
		Element el = nodeObj.getXMLDescription();
		if(el == null)
			return null;
		return el.getAttribute(attrName);
	}

	private String defineMethodName(String prefix, String postfix){
		String methodName = prefix;
		// For example "id" becomes "Id"; a single character is simply upper-cased.
		if(postfix.length()>1){
			methodName += postfix.substring(0,1).toUpperCase()+postfix.substring(1);
		}else{
			methodName += postfix.toUpperCase();
		}
			
		return methodName;
	}

	public String setNodeAttribute(String attrName, Object attrValue) {
		if(attrName == null || "".equals(attrName) || attrValue == null)
			return null;

		String attr = null;
		String methodName = defineMethodName("set",attrName);
	    /* Create obj and parameters. */
	    Object obj = nodeObj;
	    // The parameter type is the exact runtime class of the value, so a setter declared with a
	    // supertype or a primitive such as int is not found; a void setter returns null.
	    Class mtypes[] = new Class[]{attrValue.getClass()};
	    Object mparams[] = new Object[]{attrValue};

	    try {
		    attr = (String)obj.getClass().
				    getMethod(methodName, mtypes).
				    invoke(obj, mparams);
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		}
		return attr;
		
	}

	/**
	 * Objects that are neither a struct nor a field give an empty string.
	 */
	public String getNodeId() {
		String nodeId = "";
		if(this.nodeObj instanceof JXTstruct){
			nodeId = ((JXTstruct)this.nodeObj).getNodeId();
		}else if (this.nodeObj instanceof JXTfield){
			nodeId = ((JXTfield)this.nodeObj).getNodeId();
		}
		return nodeId;
	}

	public String getInnerId(){
		return innerId;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

}
