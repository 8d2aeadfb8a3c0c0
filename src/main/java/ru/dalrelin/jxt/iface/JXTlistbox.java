/*
 * A Swing combo box widget is built either from an XML template element or from an existing
 * widget's id and properties. It takes server answers that carry shared and one-shot properties,
 * list data and a current value. setAnswer applies the properties, rebuilds the DataLink, fills a
 * JXTlistboxModel through setData when the data is new, and then selects the matching entry
 * through setCurrentValue. One-shot properties are tracked by the dispose flag and recoverKeys,
 * and newAnswer undoes them. The settingCurrentValue flag stops programmatic selections from
 * setting changed, which collect reads when the widget writes its state into an XML request. The
 * same object also serves as a table column editor.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.iface.plaf.JXTlistboxUI;
import ru.dalrelin.jxt.iface.table.ColumnEditor;
import ru.dalrelin.jxt.iface.table.JXTtableModel;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/**
 * Прикладной виджет JXTlistbox реализует строку
 * ввода, имеющую ассоциированный список и соответственно
 * выпадающее меню выбора. Базируется на классе
 * javax.swing.JComboBox
 */
public class JXTlistbox extends JComboBox 
                        implements DataWidget, DataProcessor, JXTMenuContainer, Cloneable, FocusListener, PopupMenuListener, ColumnEditor {
    
    /**
     * Key for this widget in the answer property maps and the default XML path in collect; inside
     * a table it comes from the enclosing element rather than the widget's own element.
     */
    private String id;
    private JXTcontainer parent;
    private Object constraints;
    /**
     * Shared property store; one-shot properties are applied to the widget but never merged in
     * here, so recover can reapply the stored values.
     */
    private java.util.Properties properties = new java.util.Properties();
    /**
     * Set once one-shot properties have been applied; newAnswer then calls recover.
     */
    private boolean dispose;
    /**
     * Keys of the last one-shot property set, reused by recover.
     */
    private java.util.Set recoverKeys;
    /**
     * When true, collect in MODE_CHANGED writes this widget even if the user changed nothing.
     */
    private boolean mask;
    private static int idnum=0;
    
    /**
     * Set by the item listener on user selections and cleared by setData; only MODE_CHANGED
     * collection consults it.
     */
    private boolean changed;
    private JXTwindow window;
    private int focus;
    
    short emptyMode = InterfaceUtils.EMPTY_YES;
    
    /**
     * When true, the model carries an extra leading JXTfield.unreal entry standing for "no value".
     */
    boolean isUnreal;
    DataLink dataLink;
    JXTpopupMenu popupMenu;
    JMenuItem contextItem1, contextItem2, contextItem3;
    Element element;
    /**
     * Guard raised around programmatic selections so the item listener does not set changed.
     */
    boolean settingCurrentValue;
    JXTlist.JXTlistCellRenderer renderer;
    /**
     * Set when the popup is cancelled and cleared when it opens again; a cancelled close sends no
     * click.
     */
    boolean canceled;
    boolean isSlaveForm;
    JXTcolumn parentColumn;
    
    /** Конструктор по XML-шаблонам
     * @param parent родительский контейнер
     * @param element XML-узел с параметрами компонента
     * @param hashtable разделяемые свойства
     * @param slave признак имеется у клона окна
     */
    public JXTlistbox(JXTcontainer parent, Element element, Hashtable hashtable, boolean slave) {
        this.parent = parent;
        this.element = element;
        isSlaveForm = slave;
        window = parent.getWindow();
        id = element.getAttribute("id");
        // A table cell widget sits inside its column element, so the id is read from that parent
        // node.
        if(parent instanceof JXTtable) {
            Element el1 = (Element)element.getParentNode();
            id = el1.getAttribute("id");
        }
        
        // A focus attribute of "3" gives 3, and an empty or non-numeric attribute gives -1.
        try { focus = Integer.parseInt(element.getAttribute("focus")); }
        catch(NumberFormatException e) { focus = -1; }
        
        init();
    }
    
    /** Конструктор по текущему состояниию
     * @param parent родительский контейнер
     * @param toCopy идентификатор виджета
     * @param newProperties новые параметры
     */
    public JXTlistbox(JXTcontainer parent, String toCopy, java.util.Properties newProperties) {
        this.parent = parent;
        id = toCopy;
        properties = newProperties;
        if(properties==null) properties=new java.util.Properties();
        // This is the client property Swing look-and-feels check to treat a combo box as a table
        // cell editor.
        putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        
        init();
    }
    
    void init() {        
        Font mono = new Font("Monospaced",Font.PLAIN,12);
        setFont(mono);
       
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                // JComboBox also fires DESELECTED for the previous item, so only SELECTED counts
                // as a change.
                if(ie.getStateChange()!=ItemEvent.SELECTED) return;
                if(settingCurrentValue) return;
                changed=true;
            }
        });
        
        addPopupMenuListener(this);
        addFocusListener(this);
        
        // The UI must be a JXTlistboxUI, because setProperties casts getUI() to that class.
        setUI(new JXTlistboxUI());
        popupMenu = new JXTpopupMenu(this);
        
        popupMenu.addSeparator();
        contextItem1 = new JMenuItem("listbox context menu 1");
        contextItem2 = new JMenuItem("listbox context menu 2");
        contextItem3 = new JMenuItem("listbox context menu 3");
        popupMenu.add(contextItem1);
        popupMenu.add(contextItem2);
        popupMenu.add(contextItem3);
        popupMenu.addSeparator();
    }
    
    
    /** Отправляет событие focusGained JXT-контейнеру
     * @param fe событие
     */
    public void focusGained(FocusEvent fe) { if(parent!=null) parent.send(this, "focusGained"); }
    
    /** Отправляет событие focusLost JXT-контейнеру
     * @param fe событие
     */
    public void focusLost(FocusEvent fe) { if(parent!=null) parent.send(this, "focusLost"); }
    
    /** Устанавливает свойства из набора
     * @param set набор свойств
     * @param disposableKeys ключи устанавливаемых свойств
     */
    public void setProperties(java.util.Properties set, java.util.Set disposableKeys) {
        
        // Only keys listed in disposableKeys are applied, and other settings keep their current
        // state.
        InterfaceUtils.setCommonProperties(this, set, disposableKeys);
        ((JXTlistboxUI)getUI()).setProperties(set, disposableKeys);
        
        if(disposableKeys.contains("unreal")) isUnreal = JXT.getBoolean(set.getProperty("unreal"));
        if(disposableKeys.contains("empty_value")) emptyMode = InterfaceUtils.getEmptyMode(set.getProperty("empty_value"));

        // Inside a table, a focusLost handler is moved to the click property, so the table's click
        // event runs it instead.
        if(parent instanceof JXTtable) if(disposableKeys.contains("focusLost")) {
            String str = (String)properties.remove("focusLost");
            if(str!=null) setProperty("click", str);
        }
        
        // A renderer exists only after setData has run at least once.
        if(renderer!=null) renderer.setProperties(set, disposableKeys);
        
        // A filter change is applied to the existing model, and then the value is reselected with
        // old=false, so if the matching entry is filtered out the first item is selected.
        if(getModel() instanceof JXTlistboxModel) {
            if(disposableKeys.contains("filterCode")||disposableKeys.contains("filterPattern")) {
                ((JXTlistboxModel)getModel()).setFilter(getProperty("filterCode"), getProperty("filterPattern"));
                settingCurrentValue=true;
                setCurrentValue(dataLink.getDynamicData(), false);
                settingCurrentValue=false;
            }
        }
    }
    
    /**
     * Called before each new answer so that one-shot properties from the previous answer are
     * rolled back first.
     */
    public void newAnswer() {
        if(dispose) recover();
    }
    
    /** Устанавливает набор данных и параметров 
     * @param answer ответ с сервера
     */
    public void setAnswer(Answer answer) {
        Hashtable ht;
        
        // устанавливаем разделяемые свойства
        ht = answer.getPropertiesMap();
        if(ht.size()!=0) {
            java.util.Properties set = (java.util.Properties)ht.get(id);
            if(set!=null) {
                // Shared properties are merged into the store before they are applied, so
                // getProperty sees them during setProperties.
                properties.putAll(set);
                setProperties(set, set.keySet());
            }
        }
        
        // устанавливаем разовые свойства
        ht = answer.getDisposablePropertiesMap();
        if(ht.size()!=0) {
            java.util.Properties set = (java.util.Properties)ht.get(id);
            if(set!=null) {
                // One-shot values are applied without being stored, so recover with these keys
                // brings back the shared values.
                recoverKeys = set.keySet();
                setProperties(set, recoverKeys);
                dispose=true;
            }
        }
        
        // устанавливаем разовое меню
        
        popupMenu.setAnswer(answer);
        
        // устанавливаем данные
        
        try {
            // The new link is built from the previous one and the answer; on failure the message
            // is printed, the old dataLink is kept and nothing else is updated.
            dataLink = new DataLink(this, dataLink, answer);
        }
        catch(DataLinkException e) {
            
            System.err.println(e.getMessage());
            return;
        }
        
        if(!dataLink.ready()) return;
        
        // The model is rebuilt only for new data; the selection is then matched with old=true, so
        // the current item stays if no match is found.
        if(dataLink.newData()) setData(dataLink.getData());
        settingCurrentValue=true;
        setCurrentValue(dataLink.getDynamicData(), true);
        settingCurrentValue=false;
    }
    
    /** Размещает данные во внутренней модели
     * @param jxtdata данные
     */
    public void setData(JXTobject jxtdata) {
        // Null data leaves the existing model untouched, and non-array data becomes an empty list.
        if(jxtdata==null) return;

        JXTarray data;
        if(jxtdata instanceof JXTarray) data = (JXTarray)jxtdata;
        else { data = new JXTarray(); }
        
        // A new renderer is created for every data set, and setProperties forwards later property
        // changes to it.
        renderer = new JXTlist.JXTlistCellRenderer(this);
        setRenderer(renderer);
        
        String fc = getProperty("filterCode");
        String fp = getProperty("filterPattern");
        
        // Filtering starts only when both the filter field and the pattern are set.
        if(fc!=null&&fp!=null) data.setFilter(fc, fp);
        
        // Sorting is on unless sort is false, by the "code" field unless sortField names another
        // one.
        if(JXT.getBoolean(getProperty("sort"), true)) data.sort(getProperty("sortField", "code"));
        
        setModel(new JXTlistboxModel(data, isUnreal));        
        // A freshly loaded list counts as unchanged until the user picks an item.
        changed = false;
    }
    
    /**
     * The argument is ignored and the data is reloaded from dataLink; inside a table, the table
     * model chooses the selection.
     */
    public void updateData(JXTobject object) {
        setData(dataLink.getData());
        settingCurrentValue=true;
        if(this.parent instanceof JXTtable) {
            JXTtableModel tmodel = (JXTtableModel)((JXTtable)parent).getModel();
            tmodel.setCurrentValue(this);
        } else setCurrentValue(dataLink.getDynamicData(), true);
        settingCurrentValue=false;
    }
    
    public JXTobject getData() { return dataLink.getData(); }
    
    /** Устанавливает внутреннее состояние
     * @param root данные
     * @param old сохранять прежнее значение, если текущее не найдено
     */
    public void setCurrentValue(JXTroot root, boolean old) {
        if(root!=null) {
            String codePath = getProperty("code_path");
            String keyPath = getProperty("key_path");

            // The lookup needs both code_path and key_path and array data, and the object found is
            // selected directly.
            if(codePath!=null&&keyPath!=null) {
                if(getData() instanceof JXTarray) {
                    JXTobject obj = root.getCurrentValue(codePath, keyPath, (JXTarray)getData());
                    if(obj!=null) {
                        
                        setSelectedItem(obj);
                        return;
                    }
                }
            }
        }
        
        // With old=true an unmatched value keeps the current selection; otherwise the first item
        // is chosen, for example index 0 of a five-item list, and an empty list stays unselected.
        if(old) return;
        
        {
            if(getItemCount()>0) setSelectedIndex(0);
        }
    }
    
    /** Восстанавливает разделяемый набор настроек
     */
    public void recover() {
        // Reapplies only the keys the last one-shot set touched, taking their values from the
        // shared store.
        setProperties(properties, recoverKeys);
        dispose=false;
    }
    
    /** Сохраняет состояние компонента в запросе
     * @param xmldoc XML-документ
     * @param ascend внешний элемент
     * @param execMode режим выполнения
     * @throws InvalidDataException  исключение - неверный формат данных
     */   
    public void collect(Document xmldoc, Element ascend, short execMode, boolean isQuery, ArrayList widgets, String extended) throws InvalidDataException {
        
        // Clearing writes nothing and resets only unreal widgets to the unreal entry; other
        // widgets keep their selection.
        if(execMode==InterfaceUtils.MODE_CLEAR) {
            if(isUnreal) setSelectedItem(JXTfield.unreal);
            return;
        }
       
        // In MODE_CHANGED an untouched, unmasked widget is skipped, and in MODE_LIST only widgets
        // whose id is listed are written.
        if(execMode==InterfaceUtils.MODE_CHANGED && !changed && !mask) return;
        if(execMode==InterfaceUtils.MODE_LIST && !widgets.contains(getID())) return;
        // Outside a query, a widget whose data link is local contributes nothing.
        if(!isQuery && dataLink!=null && dataLink.isLocal()) return;
        
        String det;
        
	// Queries are written under the query path and other requests under the source path, and both
	// default to the widget id.
	if(isQuery) det = properties.getProperty("query", id);
        else det = properties.getProperty("source", id);
        
        // query_value is required even for the non-query branch, which does not use it.
        String query_value = getProperty("query_value");
        if(query_value==null) {
            System.out.println("В свойствах listbox ["+id+"] не указано свойство "+"query_value");
            return;
        }
        Element el = InterfaceUtils.createElement(xmldoc, ascend, new Path(det));
        // Outside a query the whole list is written: each entry's XML element gets an index
        // attribute, so three entries get indices 0, 1 and 2.
        if(!isQuery){
            ListModel lm = getModel();
            for(int i=0; i<lm.getSize(); i++) {
                JXTobject jxto = (JXTobject)lm.getElementAt(i);
                Element e = jxto.getXMLElement(xmldoc);
                e.setAttribute("index",Integer.toString(i));
                el.appendChild(e);
            }
            return;
        }
        JXTobject jxto;
        // An editable box reads the typed editor item rather than the list selection.
        if(!isEditable()) jxto =  (JXTobject)getSelectedItem();
        else jxto =  (JXTobject)getEditor().getItem();
        
        
        // Selecting the unreal entry leaves the created element empty.
        if(jxto==JXTfield.unreal) return; // пропускаем Unreal
        if(jxto!=null) {
            // The text written is the string form of the field found at the query_value path
            // inside the selected object.
            JXTfield jxtf = (JXTfield)jxto.getObject(new Path(query_value));
            Text txt = xmldoc.createTextNode(jxtf.getValue().toString());
            el.appendChild(txt);
        }
    }
    
    public void setMask(boolean mask) { this.mask = mask; }
    
    /** Возвращает всегда false, так как
     * даная строка ввода не может иметь скроллбар
     * @return всегда false 
     */
    public boolean isScrollable() { return false; }

    public void invalidInput(InvalidDataException e) { }
    
    /**  @return связи с сеткой */
    public Object getConstraints() { return constraints; }
    
    /** Устанавливает связи с сеткой
     * @param c связи с сеткой
     */
    public void setConstraints(Object c) {
        // A null constraint is replaced by default GridBagConstraints, which clone later relies
        // on.
        if(c==null) constraints = new GridBagConstraints();
        else {
            constraints = c;
        }
    }

    /** @return идентификатор виджета */
    public String getID() { return id; }
    
    /** @return JXT-контейнер */
    public JXTcontainer getParentContainer() { return parent; }
    
    /** Устанавливает позицию фокуса */
    public void setFocusPosition(int focus) { this.focus = focus; }
    
    /** Создает свой клон со смещением по сетке
     * @param currentHeight длина столбца для алгоритма расчета шага
     * @param number номер - смещение от исходного высоты
     * @return клон
     */
    public Widget clone(int currentHeight, int number) {
        try {
            // Object.clone copies fields by reference, so the clone shares objects such as the
            // model, dataLink and popupMenu; only the id, properties and constraints get new
            // values.
            JXTlistbox _clone = (JXTlistbox)super.clone();
            
            _clone.id = id+"@"+number;
            _clone.properties = (java.util.Properties)properties.clone();
            _clone.constraints = ((GridBagConstraints)constraints).clone();
            ((GridBagConstraints)_clone.constraints).gridy = currentHeight*number + ((GridBagConstraints)constraints).gridy;
            return _clone;
        } catch(CloneNotSupportedException cnse) { return null; }
    }
    
    /** @return фокус */
    public int getFocusPosition() { return focus; }
    
    public void invalidInput(Exception e) { }
    
    /** @return хранилище свойств */
    public java.util.Properties getProperties() { return properties; }
    
    public String getProperty(String key) { return properties.getProperty(key); }
    
    public String getProperty(String key, String defaultValue) { return properties.getProperty(key, defaultValue); }
    
    /** Устанавливает значение свойства
     * @param key ключ свойства
     * @param value значение
     */
    public void setProperty(String key, String value) { properties.setProperty(key, value); }
    
    /** @return всплывающее меню */
    public JXTpopupMenu getPopupMenu() { return popupMenu; }

    /** Добавляет пункт во всплывающее меню
     * @param menuItem стандартное меню
     */
    public void addMenuItem(JMenuItem menuItem) { popupMenu.add(menuItem); }
    
    /**  @return NULL */
    public JToolBar getToolBar() { return null; }
    
    /** Отображает всплывающее меню
     * @param x X координата
     * @param y Y координата
     */
    public void showPopupMenu(int x, int y) { popupMenu.show(this, x, y); }
    
    /** Отмечает отмену выбора во всплывающем меню
     * @param pme событие отмены всплывающего меню
     */
    public void popupMenuCanceled(PopupMenuEvent pme) { canceled = true; }
    
    /** @param pme событие перед скрытием всплывающего меню */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
        // A normal close after a choice sends "click" to the container, while a cancelled close
        // sends nothing.
        if(canceled) return;
        if(parent!=null) {
            parent.send(this, "click");
        }
        
    }
    
    /** @param pme событие перед отображением всплывающего меню */
    public void popupMenuWillBecomeVisible(PopupMenuEvent pme) { canceled = false; }

    /** не реализовано */
    public void setType(Identity identity, JXTtype xttype) { }

    public JXTtype getType() {
        // Null until an answer has produced a data link.
        if(dataLink!=null) return dataLink.getType();
        else return null;
    }
    
    public boolean isSlaveForm() { return isSlaveForm; }
    
    public void setSelectedItem(Object obj) {
        // A widget without the unreal entry that is asked to select the unreal marker selects its
        // first item instead.
        if(!isUnreal&&obj==JXTfield.unreal) setFirstItem();
        else super.setSelectedItem(obj);
    }
    
    public void setFirstItem() {
        // With an empty list nothing is selected, and no exception is thrown.
        if(getItemCount()==0) return;
        setSelectedIndex(0);
    }
    
    public boolean setLocalFile(LocalFile lf)
    {
        boolean ret = false;
        // Both the popup menu and the data link are offered the file without short-circuiting, and
        // the result is true if either accepts it.
        if(this.popupMenu.setLocalFile(lf)) ret = true;                
        if(dataLink!=null&&dataLink.setLocalFile(lf)) ret = true;      
        return ret;
    }

    //------------------------------------ <ColumnEditor> -----------------------------
    
    public void cancelCellEditing() 
    {
    }
    
    public boolean isCellEditable(EventObject eo) 
    {
        if(eo instanceof MouseEvent){
            return true;
        }
        return true;
    }

    public boolean shouldSelectCell(EventObject eo) 
    {
        return true;
    }

    public boolean stopCellEditing() 
    {
        // An editable box commits its typed text through the combo box's own action handling
        // before the edit ends, and the result is always true.
        if (isEditable()) actionPerformed( new ActionEvent(this, 0, "") );
        return true;
    }
    
    public Object getCellEditorValue() 
    {
        // The table receives the selected list object itself.
        return getSelectedItem();
    }

    public void setCellValue(Object value) 
    {
        // Goes through the overridden setSelectedItem, so an unreal value falls back to the first
        // item when the widget is not unreal.
        setSelectedItem(value);
    }
    
    //------------------------------------ </ColumnEditor> ----------------------------
}
