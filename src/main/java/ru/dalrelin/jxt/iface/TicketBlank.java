package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.factory.menu.ItemBean;
import ru.dalrelin.jxt.factory.menu.MenuFactory;
import ru.dalrelin.jxt.factory.menu.ToolBean;
import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.iface.data.MenuActionBean;
import ru.dalrelin.jxt.print.printer.AbstractPrinterModel;
import ru.dalrelin.jxt.print.printer.PrinterModelFactory;

/**
 * Представляет редактор печатной формы билета.
 * Включает саму панел редактирования и петку с инструментами для управления компонентами
 */
public class TicketBlank extends JSplitPane implements MouseListener, MouseMotionListener {
    public static final int DEF_WIDTH = 1400;
    public static final int DEF_HEIGHT = 700;
    public static final int MAX_WIDTH = 2250;
    public static final int MAX_HEIGHT = 870;
    public static final String CLICKED_POINT = "clickPoint";
    private ToolBean editorTools;
    private GridPanel editor = new GridPanel();
    private JScrollPane rulePane = new JScrollPane(editor);
    private Rule columnView;
    private Rule rowView;

    /**
     * Создаёт новую панель
     */
    public TicketBlank() {
        super(JSplitPane.VERTICAL_SPLIT);
        JLabel metric = new JLabel("мм");
        metric.setFont(new Font("Default", Font.PLAIN, 10));
        metric.setOpaque(true);
        metric.setBackground(new Color(249, 198, 117));

        rulePane.setCorner(JScrollPane.UPPER_LEFT_CORNER, metric);
        rulePane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new Corner());
        rulePane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new Corner());

        columnView = new Rule(0, true);
        rowView = new Rule(1, true);
        columnView.setPreferredWidth(editor.getWidth());
        rowView.setPreferredHeight(editor.getHeight());
        rulePane.setViewportBorder(BorderFactory.createLineBorder(Color.black));
        rulePane.setColumnHeaderView(columnView);
        rulePane.setRowHeaderView(rowView);
        editor.setBackground(Color.white);

        // Calls refreshRulePane, which replaces the rules created above with ones sized to the new
        // editor.
        setEditorSize(DEF_WIDTH, DEF_HEIGHT);

        setBottomComponent(rulePane);
        editor.addMouseListener(this);
        editor.addMouseMotionListener(this);
        // Must run before the next two lines, which read editorTools; it is null until this call.
        createEditorTools();
        setTopComponent(editorTools.getToolBar());
        editor.add(editorTools.getPopupMenu());
        // Items the printer type set in the preferences cannot use are disabled; no model, no change.
        AbstractPrinterModel pmodel = new PrinterModelFactory().createPrinterModel(Prefs.getPrinterType());
        if (pmodel != null) {
            setPrintCapabilities(pmodel);
        }
    }

    /**
     * Создаёт панель с инструментами для управления редактором билета
     */
    @SuppressWarnings("unchecked")
    private void createEditorTools() {
        MenuFactory menuFactory = new MenuFactory();
        ArrayList<MenuActionBean> actionProperties = new ArrayList<MenuActionBean>();
        // bean 1
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Размер билета", "setTicketSize", "/icons/design.gif")));
        // bean separator
        actionProperties.add(new MenuActionBean());
        // bean 3
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Формат поля", "formatField", "/icons/fieldType.gif")));
        // bean 4
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Поворот поля", "rotateField", "/icons/rotateL.gif")));
        // bean 5
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Удаление поля", "delField", "/icons/del.gif")));
        // bean 6
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Текст", "setText", "/icons/edit.gif")));

        //  bean separator
        actionProperties.add(new MenuActionBean());
        // bean 8
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Шрифт", "setFontStyle", "/icons/fontstyl.gif")));
        // bean 9
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Размер шрифта", "setFontSize", "/icons/fontsize.gif")));
        // bean 10
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Жирный шрифт", "setBoldFont", "/icons/bold.gif")));
        // bean 11
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Курсив", "setItalicFont", "/icons/italic.gif")));
        // The JPanel class is looked up once and cached in jPanelClass. pattern and params must
        // match one to one: editor is passed as the handler's single JPanel-typed argument.
        Class[] pattern = new Class[]{(jPanelClass == null)?jPanelClass = loadClass("javax.swing.JPanel"):jPanelClass};
        Object[] params = new Object[]{editor};
        menuFactory.loadActionHandler("ru.dalrelin.jxt.iface.action.EditorActionHandler", pattern, params);
        editorTools = menuFactory.createTools(actionProperties);
    }

    /**
     * Определяет, какие возможности печати имеет выбранный принтер и в соответствии с этим изменяет статус доступных опций редактора
     *
     * @param pmodel
     */
    public void setPrintCapabilities(AbstractPrinterModel pmodel) {
        if (!pmodel.canRotate()) {
            // Items are found by their visible title, so these strings must stay identical to
            // those in createEditorTools. This method only disables; nothing here re-enables an
            // item.
            editorTools.setItemEnabled("Поворот поля", false);
        }
        if (!pmodel.canScale()) {
            editorTools.setItemEnabled("Размер шрифта", false);
        }
    }

    public void setEditorSize(int w, int h) {
        // Only the upper bound is clamped, in the caller's units before conversion: 3000 x 500
        // becomes 2250 x 500. Zero or negative values pass through unchanged.
        if (w > MAX_WIDTH) {
            w = MAX_WIDTH;
        }
        if (h > MAX_HEIGHT) {
            h = MAX_HEIGHT;
        }
        Dimension newDim = new Dimension(InterfaceUtils.transferToPixel(w), InterfaceUtils.transferToPixel(h));
        setEditorSize(newDim);
    }

    public void refreshRulePane() {
        // The rules are replaced rather than resized, and take the editor's current width and
        // height.
        columnView = new Rule(0, true);
        rowView = new Rule(1, true);
        columnView.setPreferredWidth(editor.getWidth());
        rowView.setPreferredHeight(editor.getHeight());
        rulePane.setColumnHeaderView(columnView);
        rulePane.setRowHeaderView(rowView);
        rulePane.revalidate();
        rulePane.repaint();
        editor.revalidate();
        editor.repaint();
    }

    public void setEditorSize(Dimension dim) {
        editor.setPreferredSize(dim);
        // setSize as well as setPreferredSize, so editor.getWidth() and getHeight() already return
        // the new size when refreshRulePane reads them, before any layout pass.
        editor.setSize(dim);
        // The scroll pane is kept 50 larger than the editor in each direction, e.g. 800 x 600
        // gives 850 x 650.
        rulePane.setSize(new Dimension((int) (dim.getWidth() + 50), (int) (dim.getHeight() + 50)));
        rulePane.setPreferredSize(new Dimension((int) (dim.getWidth() + 50), (int) (dim.getHeight() + 50)));
        refreshRulePane();
    }

    public GridPanel getEditor() {
        return editor;
    }


    private static class Corner extends JComponent {

        protected void paintComponent(Graphics g) {
            g.setColor(Rule.color);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Invoked when the mouse button has been clicked (pressed
     * and released) on a component.
     */
    public void mouseClicked(MouseEvent e) {
        // Stored for every button, before the popup is shown, in editor coordinates.
        SharedObjectFactory.addObject(CLICKED_POINT, new Point(e.getX(), e.getY()));
        if (e.getButton() == MouseEvent.BUTTON3) {
            editorTools.getPopupMenu().show(editor, e.getX(), e.getY());
        }
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    public void mousePressed(MouseEvent e) {
        Point press = new Point(e.getX(), e.getY());
        showMousePointer(press);
        // The rectangle is started at the press point, then updated against the editor's full
        // width and height.
        editor.initCurrentRect(press);
        editor.updateDrawableRect(editor.getWidth(), editor.getHeight());
        repaint();
    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    public void mouseReleased(MouseEvent e) {
        showMousePointer(new Point(e.getX(), e.getY()));

        // The release position goes through the same updateSize as dragging before components are
        // activated.
        editor.updateSize(e);
        editor.activateComponents();
    }

    /**
     * Invoked when the mouse enters a component.
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Invoked when the mouse exits a component.
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Invoked when the mouse button has been moved on a component
     * (with no buttons no down).
     */
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Invoked when a mouse button is pressed on a component and then
     * dragged.  Mouse drag events will continue to be delivered to
     * the component where the drag originated until the mouse button is
     * released (regardless of whether the mouse position is within the
     * bounds of the component).
     */
    public void mouseDragged(MouseEvent e) {
        editor.updateSize(e);
    }

    /**
     * Отображает позицию курсора мыши в док-блоке с текущими размерами
     *
     * @param cp Текущие координаты курсора мыши на холсте
     */
    public void showMousePointer(Point cp) {
        // The parent must be a TicketEditorPanel, which holds this blank as a direct child; any
        // other parent throws ClassCastException.
        TicketEditorPanel panel = (TicketEditorPanel) getParent();
        // Each coordinate goes through transferToMm, is scaled by 0.1 and rounded: 157 becomes
        // 15.7, shown as 16.
        panel.getPointer().setText("" + Math.round(InterfaceUtils.transferToMm(cp.x) * 0.1) + ", " + Math.round(InterfaceUtils.transferToMm(cp.y) * 0.1));
        panel.getPointer().repaint();
    }

    public JScrollPane getRulePane() {
        return rulePane;
    }

    static Class jPanelClass;

    /**
     * Turns the checked ClassNotFoundException into an error, so callers need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
