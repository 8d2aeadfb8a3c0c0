package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.plaf.LabelUI;

import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.factory.menu.ItemBean;
import ru.dalrelin.jxt.factory.menu.MenuFactory;
import ru.dalrelin.jxt.factory.menu.ToolBean;
import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.iface.data.MenuActionBean;
import ru.dalrelin.jxt.iface.plaf.RotateLabelUI;
import ru.dalrelin.jxt.print.printer.AbstractPrinterModel;
import ru.dalrelin.jxt.print.printer.PrinterModelFactory;

/**
 * Movable, rotatable label for one ticket-form field. It handles its own mouse events so it can be
 * selected, dragged and edited through a popup menu.
 */
public class TicketField extends JLabel implements MouseListener,
					MouseMotionListener {


    /**
     * Тип шрифта по умолчанию
     */
    public static final String DEF_FONT_FACE = "Arial";

    /**
     * Размер шрифта по умолчанию
     */
    public static final int DEF_FONT_SIZE = 10;

    /**
     * Тип шрифта по умолчанию
     */
    public static final int DEF_FONT_TYPE = 1;

    /**
     * Стиль шрифта по умолчанию
     */
    public static final int DEF_FONT_STYLE = Font.PLAIN;

    /**
     * Масштаб шрифта по умолчанию
     */
    public static final int DEF_FONT_SCALE = 1;


    /**
     * Maps a fontType value to a font index: 10 to Font.TYPE1_FONT and 12 to 2. fontIndexes holds
     * the reverse mapping, so an entry added here needs its mirror there.
     */
    protected static HashMap fontTypes = new HashMap();
    static {
	fontTypes.put(new Integer(10), new Integer(Font.TYPE1_FONT));
	fontTypes.put(new Integer(12), new Integer(2));
    }
    
    protected static HashMap fontIndexes = new HashMap();
    static {
	fontIndexes.put(new Integer(Font.TYPE1_FONT), new Integer(10));
	fontIndexes.put(new Integer(2), new Integer(12));
    }

    /**
     * Тип поля
     */
    private String fieldType;

    /**
     * Формат поля
     */
    private String format;

    /**
     * Содержимое поля
     */
    private String fieldText;

    /**
     * Ссылка на поле базы
     * если поле связано с полем запроса
     */
    private String dbLink;

    /**
     * Рамер угла поворота поля. Только 90,180,270 
     */
    private int rotateAngle;

    /**
     * Представление поля по умолчанию
     */
    private LabelUI savedUI;

    /**
     * Признак активности поля
     */
    private boolean active;

    /**
     * Признак текстового поля
     */
    private boolean literal;

    /**
     * Меню для интерактивного редактирования поля
     */
    private ToolBean editorTools;

    /**
     * Ссылка на панель - родитель поля
     */ 
    private JPanel parent;

    /**
     * Тип шрифта поля
     */
    private int fontType;

    /**
     * Масштабирование шрифта
     */
    private int fontScale;

    /**
     * Стиль шрифта поля
     */
    private int fontStyle;

    /**
     * Признак перетаскивания поля
     */
    private boolean dragged;


    /**
     * Конструктор
     *
     * @param txt текст поля
     * @param parent панель- владелец этого объекта
     */
    public TicketField(String txt, JPanel parent){
	super(txt);
	this.parent = parent;
	addMouseListener(this);
	addMouseMotionListener(this);
	// Keeps the label's original UI so rotateField can go back to it before applying a new
	// rotation.
	savedUI = getUI();
	active = false;
	dragged = false;
	rotateAngle = 0;
	// The starting type is the value 10, a key in fontTypes, so getFontTypeInd returns
	// Font.TYPE1_FONT for a fresh field.
	fontType = DEF_FONT_SIZE;
	fontScale = DEF_FONT_SCALE;
	setBorder(new LineBorder(Color.LIGHT_GRAY, 1));
	literal = false;
	setFont(new Font(DEF_FONT_FACE, DEF_FONT_STYLE, DEF_FONT_SIZE));
	createEditorTools();
	add(editorTools.getPopupMenu());
	// The field's menu is built apart from the blank's, so it follows the printer type too.
	AbstractPrinterModel pmodel = new PrinterModelFactory().createPrinterModel(Prefs.getPrinterType());
	if (pmodel != null)
	    setPrintCapabilities(pmodel);
    }

    /**
     * Создание локального меню для редактирования поля
     */
    private void createEditorTools() {
	MenuFactory menuFactory = new MenuFactory();
	ArrayList actionProperties = new ArrayList();

	// menu item "Формат поля"
	actionProperties.add(new MenuActionBean(
			null,
			new ItemBean("Формат поля", 
				"formatField",
				"/icons/fieldType.gif"))
			);
	// menu item "Поворот поля"
	actionProperties.add(new MenuActionBean(
			null,
			new ItemBean("Поворот поля", 
				"rotateField",
				"/icons/rotateL.gif"))
			);
	// menu item "Удаление поля" 
	actionProperties.add(new MenuActionBean(
			null,
			new ItemBean("Удаление поля", 
				"delField",
				"/icons/del.gif"))
			);
	// menu item "Текст" 
	actionProperties.add(new MenuActionBean(
			null,
			new ItemBean("Текст", 
				"setText",
				"/icons/edit.gif"))
			);
	actionProperties.add(new MenuActionBean());
	// menu item "Шрифт" 
	actionProperties.add(new MenuActionBean(
			null,
			new ItemBean("Шрифт", 
				"setFontStyle",
				"/icons/fontstyl.gif"))
			);
	// menu item "Размер шрифта" 
	actionProperties.add(new MenuActionBean(
			null,
			new ItemBean("Размер шрифта", 
				"setFontSize",
				"/icons/fontsize.gif"))
			);
	// menu item "Жирный шрифт" 
	actionProperties.add(new MenuActionBean(
			null,
			new ItemBean("Жирный шрифт", 
				"setBoldFont",
				"/icons/bold.gif"))
			);
	// menu item "Курсив" 
	actionProperties.add(new MenuActionBean(
			null,
			new ItemBean("Курсив", 
				"setItalicFont",
				"/icons/italic.gif"))
			);
	// The action handler is built with a JPanel constructor argument, so parent must already be
	// assigned when this runs, as the constructor does. panelClass is looked up once and cached.
	Class[] pattern = {(panelClass == null) ?
	(panelClass = classForName("javax.swing.JPanel")) :
		panelClass
	};
        Object[] params = {parent};
	menuFactory.loadActionHandler("ru.dalrelin.jxt.iface.action.EditorActionHandler",
		pattern, params);
	this.editorTools = menuFactory.createTools(actionProperties);
    }

    /**
     * Включение/отключение действий для настроечного меню,
     * сообразно возможностям принтера
     * 
     * @param pmodel модель принтера
     */
    public void setPrintCapabilities(AbstractPrinterModel pmodel) {
	// These captions are the same strings given to the ItemBean entries in createEditorTools.
	// Changing one means changing both.
	if (!pmodel.canRotate())
	    editorTools.setItemEnabled("Поворот поля", false);
	if (!pmodel.canScale())
	    editorTools.setItemEnabled("Размер шрифта", false);
    }

    /**
     * Метод доступа
     */
    public String getFieldType() {
	return fieldType;
    }

    /**
     * Метод установки 
     */
    public void setFieldType(String fieldType) {
	this.fieldType = fieldType;
    }

    /**
     * Метод доступа
     */
    public String getFormat(){
	return format;
    }

    /**
     * Метод установки
     */
    public void setFormat(String format) {
	this.format = format;
    }

    /**
     * Метод доступа
     */
    public String getFieldText(){
	return fieldText;
    }

    /**
     * Метод установки
     */
    public void setFieldText(String fieldText) {
	this.fieldText = fieldText;
    }

    /**
     * Метод доступа
     */
    public String getDbLink(){
	return dbLink;
    }

    /**
     * Метод установки
     */
    public void setDbLink(String dbLink) {
	this.dbLink = dbLink;
	// A null or empty link marks the field as literal text, which also resets its border to light
	// gray. A non-empty link leaves literal as it was.
	if (dbLink == null || "".equals(dbLink))
	    setLiteral(true);
    }

    /**
     * Метод доступа
     */
    public int getRotateAngle(){
	return rotateAngle;
    }

    /**
     * Метод установки
     */
    public void setRotateAngle(int angle){
	// The angle accumulates: from 270, adding 90 gives 360, which wraps to 0. Any total is
	// wrapped modulo 360. Width and height are swapped only for quarter turns, not half turns.
	rotateAngle += angle;
	if (angle % 180 != 0)
	    setSize((int)getSize().getHeight(), (int)getSize().getWidth());
	rotateAngle %= 360;
    }

    /**
     * Поворот поля на указанный угол
     *
     * @param angle угол 90, 180, 270
     */
    public void rotateField(int angle) {
	// The saved UI is restored first so the new RotateLabelUI replaces the previous one. At a
	// total of 0 the field keeps the plain UI.
	setUI(getSavedUI());
	setRotateAngle(angle);
	if (getRotateAngle() != 0)
	    setUI(new RotateLabelUI(getRotateAngle()));
	repaint();
    }

    /**
     * Метод для начальной установки угла поворота
     */
    public void initRotation(int initAngle) {
	// Unlike setRotateAngle, this sets the angle outright and swaps width and height only for
	// non-zero angles other than 180.
	rotateAngle = initAngle;
	if (rotateAngle != 0 && rotateAngle != 180);
	if (getRotateAngle() != 0) {
	    setUI(new RotateLabelUI(getRotateAngle()));
	    if (rotateAngle != 180) {
		setSize(getHeight(), getWidth());
	    }
	}
	repaint();
    }


    /**
     * Переопредленный метод
     */
    public void setText(String txt){
	// fieldText follows the label text. getFont() can be null while JLabel's own constructor calls
	// this override, so bounds are recomputed only once a font exists.
	super.setText(txt);
	fieldText = txt;
	if(getFont() != null)
	    InterfaceUtils.computeLabelBound(this);
    }


    /**
     * Переопределенный метод
     */
    public void mouseClicked(MouseEvent e) {
	// Clears the active state of sibling fields first, so at most one field in the panel is
	// active. The click point is then stored under "clickPoint" in SharedObjectFactory.
	deactivateFields();
	if (!isActive()) {
	    setActive(true);
	    repaint();
	}
	SharedObjectFactory.addObject("clickPoint", new Point(e.getX(), e.getY()));
	// правая кнопка вызывает меню редактирования
	if (e.getButton() == MouseEvent.BUTTON3)
	    editorTools.getPopupMenu().show(this, e.getX(), e.getY());
    }

    /**
     * Переопределенный метод
     */
    public void mousePressed(MouseEvent e) {
	deactivateFields();
	if (!isActive()) {
	    setActive(true);
	    repaint();
	}

	// Requires the field to sit four containers below a TicketBlank. Any other nesting throws
	// ClassCastException.
	TicketBlank parent = (TicketBlank) getParent().getParent()
					.getParent().getParent();
	parent.showMousePointer(getStartTextPosition());
    }

    /**
     * Переопределенный метод
     */
    public void mouseDragged(MouseEvent e) {
	// Centres the field on the cursor. e is in field coordinates, so a 100x20 field at (50,50)
	// with the cursor at (60,15) moves to (60,55).
	int x = getX() + (e.getX() - getWidth()/2);
	int y = getY() + (e.getY() - getHeight()/2);
	setLocation(x, y);
	checkLocation();

	TicketBlank parent = (TicketBlank) getParent().getParent()
					.getParent().getParent();
	parent.showMousePointer(getStartTextPosition());
	getParent().repaint();
	dragged = true;
    }

    /**
     * Переопределенный метод
     */
    public void mouseReleased(MouseEvent e) {
	// Repeats the final move only after a left-button drag, then clears dragged so a later plain
	// click does not move the field.
	if (e.getButton() == MouseEvent.BUTTON1
		&& dragged) {
	    int x = getX() + (e.getX() - getWidth()/2);
	    int y = getY() + (e.getY() - getHeight()/2);
	    setLocation(x, y);
	    checkLocation();

	    TicketBlank parent = (TicketBlank) getParent().getParent()
					    .getParent().getParent();
	    parent.showMousePointer(getStartTextPosition());
	    getParent().repaint();
	    dragged = false;
	}
    }

    /**
     * Переопределенный метод
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Переопределенный метод
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Переопределенный метод
     */
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Метод для получения начальной точки отсчета текста поля
     * для последующей привязки начальной точки печати
     *
     * @return точка
     */
    public Point getStartTextPosition() {
	// Start corner of the text for each rotation: bottom-left at 0, top-left at 90, bottom-right
	// at 270 or -90, top-right at 180. Any other angle gives (0,0).
	Point start = new Point();
	Point loc = getLocation();
	if (rotateAngle == 0) {
	    start.setLocation(loc.x, loc.y + getHeight());
	} else if (rotateAngle == 90) {
	    start.setLocation(loc.x, loc.y);
	} else if (rotateAngle == -90 || rotateAngle == 270) {
	    start.setLocation(loc.x + getWidth(), loc.y + getHeight());
	} else if (rotateAngle == 180) {
	    start.setLocation(loc.x + getWidth(), loc.y);
	}
	return start;
    }


    /**
     * Контроль на обнаружение поля
     * вне области рабочей панели
     */
    private void checkLocation() {
	// Only the parent's width and height are used, treating the field's coordinates as starting at
	// the parent's origin. A field past the right or bottom edge ends one pixel over it, and one
	// past the left or top goes to -1. With width 500, a field at x 450 and 80 wide moves to x
	// 421.
	Rectangle workArea = getParent().getBounds();
	if (workArea == null) return;
	Rectangle rect = getBounds();
	if (workArea.contains(rect)) return;
	int new_x = rect.x;
	int new_y = rect.y;
	if (rect.x + rect.width > workArea.getWidth())
	    new_x = (int) workArea.getWidth() - rect.width + 1;
	if (rect.x < 0)
	    new_x = -1;

	if (rect.y + rect.height > workArea.getHeight())
	    new_y = (int) workArea.getHeight() - rect.height + 1;
	if (rect.y < 0)
	    new_y = -1;
	setLocation(new_x, new_y);
    }

    /**
     * Метод для получения представления поля
     * по умолчанию
     */ 
    public LabelUI getSavedUI(){
	return savedUI;
    }

    /**
     * Метод проверки активности поля
     */
    public boolean isActive() {
	return active;
    }

    /**
     * Метод установки активности поля
     */
    public void setActive(boolean active) {
	// Active fields get a magenta border. Inactive ones go back to light gray for literal text and
	// blue for linked fields.
	this.active = active;
	if (active)
	    setBorder(new LineBorder(Color.MAGENTA, 1));
	else
	    setBorder(new LineBorder(isLiteral() ? Color.LIGHT_GRAY :
		Color.BLUE, 1));
    }

    /**
     * Деактивация всех полей помимо данного
     */
    public void deactivateFields() {
	// Walks the children of the panel given to the constructor, not of getParent().
	for (int i = 0; i < parent.getComponentCount(); i++) {
	    Component c = parent.getComponent(i);
	    if (c instanceof TicketField) {
		TicketField f = (TicketField) c;
		if (f == this) continue;
		if (f.isActive())
		    f.setActive(false);
	    }
	}
    }

    /**
     * Метод проверки текстового поля
     */
    public boolean isLiteral() {
	return literal;
    }

    /**
     * Метод установки текстового поля
     */
    public void setLiteral(boolean literal) {
	this.literal = literal;
	if (literal)
	    setBorder(new LineBorder(Color.LIGHT_GRAY, 1));
	else
	    setBorder(new LineBorder(Color.BLUE, 1));
    }

    /**
     * Метод доступа
     */
    public int getFontScale() {
	return fontScale;
    }

    /**
     * Метод доступа
     */
    public int getFontType() {
	return fontType;
    }

    /**
     * Метод доступа к индексу типа шрифта
     */
    public int getFontTypeInd() {
	// Any fontType missing from fontTypes gives 0.
	if (fontTypes.get(new Integer(fontType)) != null)
	    return ((Integer)fontTypes.get(new Integer(fontType))).intValue();
	else
	    return 0;
    }

    /**
     * Метод установки
     */
    public void setFontScale(int fontScale) {
	// Zero or negative scales become 1.
	this.fontScale = (fontScale < 1) ? 1 : fontScale;
    }

    /**
     * Метод установки
     */
    public void setFontType(int fontType) {
	this.fontType = fontType;
    }

    /**
     * Метод доступа
     */
    public int getFontStyle() {
	return fontStyle;
    }

    /**
     * Метод установки
     */
    public void setFontStyle(int fontStyle) {
	this.fontStyle = fontStyle;
    }

    /**
     * Статический метод
     * для возврата класса по его полному имени
     *
     * @param className полное имя класса
     *
     * @return объект класса
     *
     * @throws NoClassDefFoundError
     */

    static Class classForName(String className) {
	// Rethrows a missing class as NoClassDefFoundError, an unchecked error, so callers need no try
	// block.
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException notFound) {
	    throw new NoClassDefFoundError(notFound.getMessage());
	}
    }
    private static Class panelClass;
}
