package ru.dalrelin.jxt.iface.data;

import javax.swing.Icon;

import ru.dalrelin.jxt.iface.InterfaceUtils;

/**
 * Класс описания объектов, вставляемых в дерево сообщения. Объекты описываются двумя полями:
 * {@link TreeNodeData} и иконками. Иконки представлены группой, необходимой для поддержки нескольких вариантов поведения:
 * свернутая иконка папки отличается от развернутой.
 */
public class IconData {
	private Icon [] nodeIcon;	    //массив иконок 
	private Icon [] expNodeIcon;	//массив иконок в расширенном представлении (если присутствуют - соответствуют по индексу основным)
	private TreeNodeData data;	    //Объект описания узла XML
	/**
	 * Index into nodeIcon taken from the node's icon attribute; it stays 0 when the attribute is
	 * missing, not a number, negative or too large.
	 */
	private int iconInd; // Индекс текущей иконки
        
    public static final String ATTR_ICON = "icon";
    private String defaultIconPath = "/icons/node.gif";
	
	/**
	 * Конструктор класса. Создает экземпляр класса данных. 
	 * @param icon простой вариант иконки "свернутого" состояния
	 * @param data данные об узле (объект XML)
	 */
	public IconData(Icon icon, TreeNodeData data) {
        this.nodeIcon = new Icon[1];
        // A null icon is replaced by the default one, so nodeIcon always has exactly one element
        // here.
        this.nodeIcon[0] = icon == null ? InterfaceUtils.createImageIcon(defaultIconPath, null) : icon;    
		this.expNodeIcon = null;
		this.data = data;
        // Must follow the assignment of data, since the index is read from the node's attribute.
        setIconInd();
	}
	
	/**
	 * Конструктор класса. Создает экземпляр класса данных. 
	 * @param simpleIcon простой вариант иконки "свернутого" состояния
	 * @param expIcon простой вариант иконки "развернутого" состояния
	 * @param data аннотация узла XML
	 */
	public IconData(Icon simpleIcon, Icon expIcon, TreeNodeData data) {
        // The single-icon constructor runs first, so a null expIcon falls back to the already
        // resolved main icon.
        this(simpleIcon, data);
        this.expNodeIcon = new Icon[1];
		this.expNodeIcon[0] = expIcon == null ? nodeIcon[0] : expIcon;
	}
	
	/**
	 * Конструктор класса. Создает экземпляр класса данных. 
	 * @param icon массив иконок "свернутого" состояния 
	 * @param data данные о смысле узла в XML
	 */
	public IconData(Icon [] icon, TreeNodeData data) {
		// A null or empty array is replaced by the default icon; if that cannot be loaded nodeIcon
		// stays null and getIcon returns null.
		this.nodeIcon = createArray(icon);
		this.expNodeIcon = null;
		this.data = data;
        setIconInd();
	}
	
	/**
	 * Конструктор класса. Создает экземпляр класса данных. 
	 * @param icon массив иконок "свернутого" состояния 
	 * @param expIcon массив иконок в расширенном представлении, null - если совсем отсутствуют
	 * @param data данные о смысле узла в XML
	 */
	public IconData(Icon [] icon, Icon [] expIcon, TreeNodeData data) {
		this(icon, data);
		// The caller's array is kept as is, so later changes to it show in this object.
		this.expNodeIcon = expIcon; //здесь никакого создания массива
	}
	
	private Icon [] createArray(Icon [] simpleIcon) {
		if(simpleIcon == null || simpleIcon.length < 1) {
			simpleIcon = new Icon[1];
            simpleIcon[0] = InterfaceUtils.createImageIcon(defaultIconPath, null);
            if(simpleIcon[0] == null) return null;
		}
		return simpleIcon;
	}
	
	/**
	 * Изменение иконки узла, при условии уже присутствия хотя бы одной иконки.
	 * При несоответствии индексу иконки ничего не происходит.
	 * @param ind индекс иконки в массиве иконок
	 * @param newIcon новая иконка
	 */
	public void changeIcon(int ind, Icon newIcon) {
        // A negative index is not checked and throws ArrayIndexOutOfBoundsException.
        if(nodeIcon == null || ind > nodeIcon.length-1) {
            return;
        }
        nodeIcon[ind] = newIcon;
	}
	
	/**
	 * Возврат текущей иконки данного узла.
	 * Возможно <code>null</code> (при отсутствии иконок).
	 * @return <code>javax.swing.Icon</code>
	 */
	public Icon getIcon() {
		return getIcon(iconInd);
	}
	
	/**
	 * Возврат иконки в расширенном состоянии (при отсутствии расширенных иконок возвращается
     * текущая иконка основного массива).
	 * Возможно <code>null</code> (при отсутствии иконок).
	 * @return <code>javax.swing.Icon</code>
	 */
	public Icon getExpandedIcon() {
		int ind = iconInd;
		// When expanded icons are present the one at iconInd is returned.
		return expNodeIcon == null ? getIcon(ind) : getExpandedIcon(ind);
	}
	
	public Icon getIcon(int ind) {
		if(nodeIcon == null) return null;
        else if(ind > nodeIcon.length-1) {
			return null;
		}
		else return nodeIcon[ind];
	}
	
	public Icon getExpandedIcon(int ind) {
		if(expNodeIcon == null) return getIcon(ind);
        else if(ind > expNodeIcon.length-1) {
			return null;
		}
		else return expNodeIcon[ind];
	}
	
	/**
	 * Возвращает объект класса данных узла.
	 * @return данные узла
	 */
	public TreeNodeData getNodeObject() {
		return data;
	}	
	
	/**
	 * Дополнение к стандартному методу для использования в дереве по умолчанию. Печатает текстовую метку
	 * узла.
	 */
	public String toString() {
		return data.toString();
	}
	
	/**
	 * Возвращает копию данных узла.
	 * @return копия данных узла.
	 */
	public IconData copy() {
		// The arrays are new but hold the same Icon objects; TreeNodeData is copied through its
		// own copy method.
		Icon [] newNodeIcon = copyIcons(nodeIcon);
		Icon [] newExpNodeIcon = null;
		if(expNodeIcon != null) {
			newExpNodeIcon = copyIcons(expNodeIcon);
		}
		TreeNodeData newData = data.copy();
		// iconInd is not copied: the constructor derives it again from the copied data's icon
		// attribute.
		return new IconData(newNodeIcon, newExpNodeIcon, newData);
	}
	
	private Icon [] copyIcons(Icon [] originIcons) {
		if(originIcons == null) return null;
		Icon [] targetIcons = new Icon[originIcons.length];
		for(int i = 0; i < originIcons.length; i++) targetIcons[i] = originIcons[i];
		return targetIcons;
	}

	public void setIconInd(int iconInd) {
		if(nodeIcon == null || iconInd > nodeIcon.length-1) {
			return;
		} else this.iconInd = iconInd;
	}
	
	/**
	 * Установка индекса иконки по атрибуту узла "icon"; по умолчанию - 0.
	 */
	public void setIconInd() {
        // With three icons, "2" gives index 2, while "7" or "x" leaves 0.
        String sic = data.getXMLAttribute(ATTR_ICON);
		int indicon = 0;
		this.iconInd = 0;
		if(nodeIcon == null || sic == null || "".equals(sic.trim())) {
			return;
		}
		else {
            try {
                indicon = new Integer(sic.trim()).intValue();
            } catch (NumberFormatException ex) {
                return;
            }
            if(indicon < 0 || indicon > nodeIcon.length-1) return;
			else this.iconInd = indicon;
		}
	}
}
