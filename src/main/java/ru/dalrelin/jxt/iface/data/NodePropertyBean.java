/*
 * Holds the display and behaviour settings for one kind of tree node, read from an XML element:
 * the node type, the editable and userRoot flags, whether children are allowed, an ordered list of
 * label icons, the name of the text source and the id of a slave form. The element constructor
 * keeps the element so that copy() can build an independent bean by parsing it again. A bean made
 * without an element copies only editable and userRoot. The slave form object and its element are
 * never filled by populate; they come only through setters, and copy() rebuilds the form from
 * slaveElement through the component factory when a form is set.
 */
package ru.dalrelin.jxt.iface.data;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.factory.ComponentFactory;
import ru.dalrelin.jxt.factory.ComponentFactoryImpl;
import ru.dalrelin.jxt.iface.InterfaceUtils;
import ru.dalrelin.jxt.iface.JXTgroup;

public class NodePropertyBean {
    private String nodeType;
    private boolean allowChildren;
	// свойства иконок
	private String textSource;
	/**
	 * Raw list of Icon objects in display order; an icon tag with an index is inserted at that
	 * position.
	 */
	private ArrayList labelIcons = new ArrayList();
	// сторожевая форма, для дополнительного управления деревом
	private String slaveFormId;
	private JXTgroup slaveForm;
	// Ссылка на описание этой сторожевой формы
	private Element slaveElement;
	// признак того, что узел редактируемый(по умолчанию включен)
	private boolean editable = true;
	//узел из которого поулчены найстройки
	private Element xmlElement;
	private boolean userRoot = false;
	
	public NodePropertyBean() {
	    allowChildren = true;
	    userRoot = false;
	}
	
	public NodePropertyBean(Element property){
		this();
		this.xmlElement = property;
		// populate runs after this(), so attributes that are blank keep the defaults set there and
		// in the field initialisers.
		populate(property);
	}

	/**
	 * Reads the attributes, then walks the direct element children (slaveForm, labelStyle,
	 * children) and ignores other tags; the icon list is never cleared, so a second call appends
	 * the icons again.
	 */
	public void populate(Element property) {
		setNodeType(property.getAttribute("type"));
		// A missing attribute comes back from DOM as an empty string, which setEditable(String)
		// ignores, so editable stays true.
		setEditable(property.getAttribute("editable"));
		// A missing or empty attribute parses as false.
		setUserRoot(property.getAttribute("userRoot"));
		NodeList childs = property.getChildNodes();
		for(int i=0; i<childs.getLength(); i++) {
			Node child = childs.item(i);
			if(child.getNodeType()==Node.ELEMENT_NODE) {
				Element element = (Element)child;
				if(element.getTagName().equals("slaveForm")){
					setSlaveFormId(element.getAttribute("id"));
				}
				else if(element.getTagName().equals("labelStyle")){
					NodeList nodes = element.getChildNodes();
					for(int j=0;j<nodes.getLength();j++){
						if(nodes.item(j).getNodeType()==Node.ELEMENT_NODE){
							Element node = (Element)nodes.item(j);
							// Entries without a source are reported on stderr and skipped,
							// whatever their tag.
							if(!node.hasAttribute("source"))
								System.err.println("In the tag "+node.getTagName()+
									" attribute 'source' expected!"
								);
							else if(node.getTagName().equals("icon")){
							    if(node.hasAttribute("index")){
							        // A non-numeric index throws NumberFormatException out of
							        // populate; add(ind, ...) needs 0 <= ind <= size, so with two
							        // icons already read, index 1 inserts between them and pushes
							        // the second to 2.
							        int ind = new Integer(node.getAttribute("index").trim()).intValue();
							        labelIcons.add(ind,
	    												InterfaceUtils.createImageIcon(node.getAttribute("source"),null)
	    								);
							    }
							    else
							        labelIcons.add(
											    InterfaceUtils.createImageIcon(node.getAttribute("source"),null)
							        );
							}
							else if(node.getTagName().equals("text"))
								setTextSource(node.getAttribute("source"));	
						}				
					}					
				}else if(element.getTagName().equals("children")){
				    setAllowChildren(element.getAttribute("allow"));
				}
			}
		}
		
	}

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * @return название переменной, из которой берется текст для узла дерева
     */
    public String getTextSource() {
        return textSource;
    }

    public void setTextSource(String textSource) {
        this.textSource = textSource;
    }

    /**
     * Список иконок для узла
     * @return ArrayList
     */
    public ArrayList getLabelIcons() {
        return labelIcons;
    }

    /**
     * Возращает иконку по индексу
     * @param i
     */
    public Icon getLabelIcon(int i) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return (Icon)labelIcons.get(i);
    }

    /**
     * Иконки для узла в виде масива
     */
    public Icon[] getIconsArray() {
        // The array is sized to the whole list but null entries are skipped, so [a, null, b] gives
        // [a, b, null]; its runtime type is ImageIcon[], so storing any other Icon throws
        // ArrayStoreException.
        Icon[] icons = new ImageIcon[labelIcons.size()];
        int i=0;		
        for(Iterator it = labelIcons.iterator();it.hasNext();){
            Object obj = it.next();
            if(obj == null) continue;
            Icon ic = (Icon)obj;
            icons[i++] = ic;
        }
        return icons;
    }
    
    /**
     * Добавляет иконку для узла
     * @param labelIcon
     */
    public void addLabelIcon(Icon labelIcon) {
		labelIcons.add(labelIcon);
	}

    /**
     * Возвращет id сторожевой формы для дерева 
     * @return
     */
    public String getSlaveFormId() {
        return slaveFormId;
    }

    /**
     * Устанавливает родительскую форму для дерева
     * @param slaveFormId
     */
    public void setSlaveFormId(String slaveFormId) {
        this.slaveFormId = slaveFormId;
    }

    /**
     * @return обект сторожевой формы для дерева
     */
    public JXTgroup getSlaveForm() {
        return slaveForm;
    }

    /**
     * Устанавливает родительскую форму для дерева
     * @param slaveForm
     */
    public void setSlaveForm(JXTgroup slaveForm) {
        this.slaveForm = slaveForm;
    }

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Null or blank leaves the flag unchanged; otherwise only "true", in any case, gives true, so
	 * "yes" gives false.
	 */
	public void setEditable(String e) {
	    if(e == null || "".equals(e.trim()))
	        return;
	    editable = new Boolean(e.trim()).booleanValue();
	}

	public NodePropertyBean copy() {
		NodePropertyBean copyBean = null;
		// Parsing again yields fresh icon objects, but values changed through setters after
		// construction are not carried over.
		if (this.xmlElement != null){
			copyBean = new NodePropertyBean(this.xmlElement);
		}else{
			copyBean = new NodePropertyBean();
			copyBean.setEditable(isEditable());
			copyBean.setUserRoot(isUserRoot());
		}
		// если имеется сторожевая форма
		if (this.getSlaveForm() != null){
			ComponentFactory factory = ComponentFactoryImpl.getInstance();
			//создает обект сторожевой формы
			JXTgroup slaveFormCopy = (JXTgroup)factory.createComponent(this.slaveElement, true);
			copyBean.setSlaveForm(slaveFormCopy);
			copyBean.setSlaveElement(this.slaveElement);			
		}
		return copyBean;
	}

    
    public boolean isAllowChildren() {
        return allowChildren;
    }

    /**
     * Null or blank means children are allowed; unlike setEditable the value is not trimmed, so "
     * true" parses as false.
     */
    public void setAllowChildren(String val) {
        if(val == null || "".equals(val.trim())) {
            this.allowChildren = true;
            return;
        }
            
        allowChildren = new Boolean(val).booleanValue();
    }

    public Element getSlaveElement() {
        return slaveElement;
    }

    public void setSlaveElement(Element slaveElement) {
        this.slaveElement = slaveElement;
    }    

    public boolean isUserRoot() {
        return userRoot;
    }

    /**
     * Null or any text other than "true", in any case, gives false.
     */
    public void setUserRoot(String rootAttr) {
        userRoot = new Boolean(rootAttr).booleanValue();
    }

    public void setUserRoot(boolean rootAttr) {
        userRoot = rootAttr;
    }
    
}
