package ru.dalrelin.jxt.iface;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.ListPattern;

/**
 * Модель для компонента выпадающего или всплывающего списка.
 * Хранение самого списка происходит в объекте  JXTarray
 */
public class JXTlistboxModel extends AbstractListModel implements ComboBoxModel {
    
    /** Списки данных */
    JXTarray data;
    
    /** Выделенный элемент списка  */
    Object selectedObject;
    
    private ListPattern pattern;
    
    /** Нулевое значение */
    boolean isUnreal;
    
    /** Конструктор по списку данных JXTarray
     * @param array массив данных
     * @param unreal нулевое значение
     */
    public JXTlistboxModel(JXTarray array, boolean unreal) {
        data = array;
        
        // The placeholder is stored at data index -1 and positions shift down by one, so position
        // 0 shows it; with 3 data items getSize gives 4 and position 3 reads data.get(2).
        if(unreal) data.set(-1, JXTfield.unreal);
        isUnreal=unreal;
        
        // The initial selection is the placeholder, else the first item; an empty list without a
        // placeholder starts with none.
        if(unreal) setSelectedItem(JXTfield.unreal);
        else if(getSize()>0) setSelectedItem(getElementAt(0));
    }
    
    /** Возвращает объект на заданной позиции
     * @param index позиция
     * @return объект на заданной позиции
     */
    public Object getElementAt(int index) {
        if(isUnreal) index--;
        return data.get(index);
    }
    
    /** @return размер модели */
    public int getSize() {
        int ret = data.getSize();
        if(isUnreal) ret++;
        return ret;
    }
    
    /** @return выделенный элемент */
    public Object getSelectedItem() { return(Object)selectedObject; }
    
    /** Устанавливвет выделенный элемент
     * @param anItem устанавливаемый элемент
     */
    public void setSelectedItem(Object anItem) {
        // Events fire only on a real change by equals; the -1,-1 range marks a selection change
        // rather than an edit of the list.
        if((selectedObject!=null&&!selectedObject.equals(anItem))
                || selectedObject==null&&anItem!=null) {
            selectedObject = anItem;
            fireContentsChanged(this, -1, -1);
        }
    }
    
    /** Устанавливает фильтр по полю name и образец для сравнения
     * @param name поле
     * @param value образец для сравнения с полем
     */
    public void setFilter(String name, String value) {
        data.setFilter(name, value);
        // The filter may change the size, so the whole range is reported.
        fireContentsChanged(this, 0, getSize()-1);
    }
    
    /** @return образец */
    public ListPattern getPattern() { return pattern; }
    
    /** Устанавливает образец
     * @param pattern образец
     */
    public void setPattern(ListPattern pattern) { this.pattern = pattern; }
    
}
