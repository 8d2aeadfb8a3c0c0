/*
 * Shows a map image as this label's icon and lets polygon areas be drawn, edited and saved over
 * it. The constructor reads the id, scroll flag and focus from the XML element, builds popup tools
 * whose actions go to a handler loaded by class name and given this map, and shares the working
 * selection polygon under the key "splitedArea". setProperties then picks the work mode and
 * colours and installs a SelectionListener for the mouse, and setData builds one PolygonButton per
 * coordinate sub-array, adds free labels and scales the scheme. paintComponent draws the image,
 * the selection polygon and every button, and collect writes the screen size, the polygons with
 * their labels and colours, and the free labels back into an XML document.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.factory.menu.ItemBean;
import ru.dalrelin.jxt.factory.menu.MenuFactory;
import ru.dalrelin.jxt.factory.menu.ToolBean;
import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.iface.action.SelectionListener;
import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.data.MenuActionBean;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.iface.data.TreePropertyBean;

public class JXTmap extends AbstractScheme {

    private ActionListener actionClick;
    /**
     * Polygon being drawn; paintComponent paints it under the buttons, passing mode 0.
     */
    private PolygonArea selectionArea;
    /**
     * Popup menu and its actions, built by createTools; the constructor adds its popup as a child
     * component.
     */
    private ToolBean mapTools;
    private ToolBean areaTools;
    /**
     * Reset to "view" on each setProperties call unless a "mode" property is given.
     */
    private String workMode;
    /**
     * Colour for the drawn polygon; falls back to DEFAULT_LOOP_COLOR when no "lineColor" property
     * is given.
     */
    private Color loopColor;
    /**
     * Falls back to DEFAULT_BOUND_COLOR when no "boundColor" property is given.
     */
    private Color boundColor;
    private BufferedImage bufImg;
    private Graphics2D imG2;
    private boolean firstTime;
    private Rectangle area;
    private TreePropertyBean treeProps;
    /**
     * Free-standing labels that collect writes under "labels". setData replaces the whole list
     * when labelSource resolves to an array, and addTextComponent keeps it free of duplicates.
     */
    private ArrayList textComponents;

    // ---------------------------------------------------------------------------
    public JXTmap(JXTcontainer parent, Element element,
            Hashtable originPropertiesMap, boolean isSlaveForm) {
        this.parent = parent;
        this.isSlaveForm = isSlaveForm;
        textComponents = new ArrayList();
        // Any attribute value other than a case-insensitive "true" gives Boolean.FALSE.
        scroll = new Boolean(element.getAttribute("scroll"));
        firstTime = true;
        properties = new Properties();
        id = element.getAttribute("id");
        // Focus order falls back to -1 when the attribute is not a parsable integer.
        try {
            focus = Integer.parseInt(element.getAttribute("focus"));
        } catch (NumberFormatException nfe) {
            focus = -1;
        }

        // No layout manager, so the polygon buttons and labels added later keep whatever bounds
        // they are given.
        this.setLayout(null);
        setOpaque(true);
        setHorizontalAlignment(CENTER);
        setVerticalAlignment(TOP);
        // createTools must run before the popup is added below, or mapTools would still be null.
        createTools();
        selectionArea = new PolygonArea();
        // Shared so that other components can reach the polygon being edited through the key
        // "splitedArea".
        SharedObjectFactory.addObject("splitedArea", selectionArea);
        add(mapTools.getPopupMenu());
        treeProps = new TreePropertyBean(element);
    }

    /**
     * Hides the panel of the shared "splitPane" object, but only when that object is a
     * JXTsplitPane whose panel is a JXTcontainer. Otherwise nothing changes.
     */
    public void setEmptySlaveForm() {
        Object so = SharedObjectFactory.getObject("splitPane");
        if (so != null && so instanceof JXTsplitPane) {
            JXTsplitPane splitPane = (JXTsplitPane) so;
            if (splitPane.getPanel() instanceof JXTcontainer) {
                splitPane.hidePanel();
            }
            return;
        }
    }

    /**
     * Cached Class object for JXTmap, filled on first use by createTools and reused when later
     * maps are built.
     */
    static Class jxtMapClass;

    /**
     * задание инструментальной панели
     */
    private void createTools() {
        MenuFactory menuFactory = new MenuFactory();

        // List order is menu order. The MenuActionBean entries without arguments divide the items
        // into three groups: point and line editing, area geometry and colour, and links and
        // labels. Each ItemBean pairs a Russian caption with a command string, an icon resource
        // path and a key code.
        ArrayList actionProperties = new ArrayList();
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Добавить точку", "addPoint",
                "/icons/pointAdd.gif", KeyEvent.VK_A)));
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Удалить точку", "delPoint",
                "/icons/pointDel.gif", KeyEvent.VK_D)));
        actionProperties.add(new MenuActionBean());
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Замкнуть кривую", "closeLine",
                "/icons/closeLine.gif", KeyEvent.VK_L)));
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Разорвать кривую", "splitLine",
                "/icons/splitLine.gif", KeyEvent.VK_B)));
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Изменить геометрию", "editLine",
                "/icons/design.gif", KeyEvent.VK_G)));
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Запомнить геометрию", "saveGeom",
                "/icons/saveG.gif", KeyEvent.VK_E)));
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Удалить область", "delArea", "/icons/delete.gif",
                KeyEvent.VK_C)));
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Цвет области", "setLineColor",
                "/icons/colorChooser.gif", KeyEvent.VK_P)));
        actionProperties.add(new MenuActionBean());
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Выбрать часть сооружения", "addJoin",
                "/icons/link.gif", KeyEvent.VK_J)));
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Удалить связь с частью", "delJoin",
                "/icons/deLink.gif", KeyEvent.VK_DELETE)));
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Задать надпись", "setText",
                "/icons/fontstyl.gif", KeyEvent.VK_T)));
        actionProperties.add(new MenuActionBean(null,
                new ItemBean("Удалить надпись", "delText",
                "/icons/delText.gif", KeyEvent.VK_N)));

        // Parameter types and matching arguments for loadActionHandler, so the handler is built
        // around this map. The Class is looked up once and then cached.
        Class[] pattern = new Class[]{jxtMapClass == null
                    ? (jxtMapClass = loadClass("ru.dalrelin.jxt.iface.JXTmap"))
                    : jxtMapClass};

        Object[] params = new Object[]{this};
        menuFactory.loadActionHandler(
                "ru.dalrelin.jxt.iface.action.MapActionHandler", pattern,
                params);
        mapTools = menuFactory.createTools(actionProperties);
    }

    /**
     * Paints nothing, not even the background, while no icon is set. The background is filled only
     * over the image's own width and height, not the component size, and the image is drawn at the
     * origin at its natural size. The selection polygon goes on top of it, then each PolygonButton
     * child in component order, so later buttons cover earlier ones.
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2D = (Graphics2D) g;
        ImageIcon mapImg = (ImageIcon) getIcon();
        if (mapImg == null) {
            return;
        }
        Dimension dim = getSize();
        int w = dim.width;
        int h = dim.height;
        g2D.setColor(getBackground());
        g2D.fillRect(0, 0, mapImg.getImage().getWidth(this),
                mapImg.getImage().getHeight(this));
        g2D.drawImage(mapImg.getImage(), 0, 0,
                mapImg.getImage().getWidth(this),
                mapImg.getImage().getHeight(this), null);
        paintPolygon(g2D, selectionArea, (short) 0);

        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            if (c instanceof PolygonButton) {
                PolygonButton b = (PolygonButton) c;
                b.paintComponent(g2D);
            }
        }
    }

    public PolygonArea getSelectionArea() {
        return selectionArea;
    }

    /**
     * The superclass applies the common properties first. workMode and both colours are then
     * reset, so a key missing from this call restores the default instead of keeping the earlier
     * value. Only a given lineColor reaches the selection polygon: without one, loopColor returns
     * to DEFAULT_LOOP_COLOR while the polygon keeps its previous colour.
     */
    public void setProperties(Properties properties, Set keys) {
        super.setProperties(properties, keys);
        workMode = "view";
        if (properties.getProperty("mode") != null) {
            workMode = properties.getProperty("mode");
        }
        loopColor = DEFAULT_LOOP_COLOR;
        if (properties.getProperty("lineColor") != null) {
            loopColor = InterfaceUtils.getColor(properties.getProperty(
                    "lineColor"));
            selectionArea.setFg(loopColor);
        }
        boundColor = DEFAULT_BOUND_COLOR;
        if (properties.getProperty("boundColor") != null) {
            boundColor = InterfaceUtils.getColor(properties.getProperty(
                    "boundColor"));
        }
        // Only the first registered mouse listener and the first motion listener are removed
        // before the new SelectionListener is added. Repeated calls therefore swap one listener
        // for another instead of stacking them, provided no other listener was registered ahead of
        // them.
        SelectionListener selListener = new SelectionListener(this);
        if (getMouseListeners().length > 0) {
            removeMouseListener(getMouseListeners()[0]); //удаляем старые слушатели
        }
        this.addMouseListener(selListener);
        if (getMouseMotionListeners().length > 0) {
            this.removeMouseMotionListener(getMouseMotionListeners()[0]); //удаляем старые слушатели
        }
        this.addMouseMotionListener(selListener);
        revalidate();
        repaint();
    }

    /**
     * Null input is ignored. coordSource falls back to show, which falls back to "source". For
     * example, with only show=geo set, the coordinates are read from "geo".
     */
    public void setData(JXTobject obj) {
        if (obj == null) {
            return;
        }
        String show = properties.getProperty("show", "source");
        String coordSource = properties.getProperty("coordSource");
        if (coordSource == null) {
            coordSource = show;
        }
        String treeSource = properties.getProperty("treeSource");
        // The tree structure is only published under "treeStruct" for other components; this class
        // does not read it.
        if (treeSource != null) {
            JXTobject treeStruct = obj.getObject(new Path(treeSource));
            SharedObjectFactory.addObject("treeStruct", treeStruct);
        }
        JXTobject coordStruct = obj.getObject(new Path(coordSource));
        // Buttons are built only when the coordinate object is a JXTarray, yet scaling below runs
        // whenever it is non-null.
        if (coordStruct instanceof JXTarray) {
            createButtons((JXTarray) coordStruct);
        }
        String labelSource = properties.getProperty("labelSource");
        if (labelSource != null) {
            JXTobject labelStruct = obj.getObject(new Path(labelSource));
            if (labelStruct instanceof JXTarray) {
                textComponents = createLabels((JXTarray) labelStruct, this);
            }
        }
        if (coordStruct != null) {
            // Scales the scheme from the screenWidth and screenHeight attributes stored in the
            // coordinate object's XML description.
            scaleScheme(coordStruct.getXMLDescription().getAttribute(
                    "screenWidth"),
                    coordStruct.getXMLDescription().getAttribute(
                    "screenHeight"));
        }
    }

    /**
     * Every element that is itself a JXTarray becomes a PolygonButton, with a polygon from
     * createArea and the element's node id as its sid. Other elements are skipped. The button's
     * label is built from the element's XML description. When that text is null or blank, neither
     * the label nor the button is added, so only labelled polygons are shown and later collected.
     */
    private void createButtons(JXTarray array) {
        if (array == null || array.size() < 1) {
            return;
        }
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) instanceof JXTarray) {
                PolygonButton btn = new PolygonButton(this);
                PolygonArea plg = createArea(
                        (JXTarray) array.get(i));
                btn.setPolygon(plg);
                JXTobject obj = array.get(i);
                btn.setSid(obj.getNodeId());
                JXTstruct textDescr = new JXTstruct(obj.getXMLDescription(),
                        false);
                PolygonText ptext = new PolygonText(textDescr);
                if (ptext.getText() == null
                        || "".equals(ptext.getText().trim())) {
                    continue;
                }
                add(ptext);
                btn.setTextComponent(ptext);
                add(btn);
            }
        }
    }

    /**
     * Ignores null and labels already present.
     */
    public void addTextComponent(PolygonText tc) {
        if (tc != null && !textComponents.contains(tc)) {
            textComponents.add(tc);
        }
    }

    public void removeTextComponent(PolygonText tc) {
        if (tc != null) {
            textComponents.remove(tc);
        }
    }

    /**
     * Writes nothing in clear mode, nothing in changed mode unless changed or mask is set, and
     * nothing for a non-query request when the data link is local. Otherwise it appends to ascend
     * a screenMode element, then one polygon element per PolygonButton child that has a sid, then
     * a labels element, which is always present even when empty.
     */
    public void collect(Document doc, Element ascend, short mode,
            boolean isQuery, ArrayList widgetList,
            String param) throws InvalidDataException {
        if (mode == InterfaceUtils.MODE_CLEAR) {
            return;
        }
        if (mode == InterfaceUtils.MODE_CHANGED && !changed && !mask) {
            return;
        }
        if (!isQuery && dataLink != null && dataLink.isLocal()) {
            return;
        }
        Element el = ascend;
        Element screenModeEl = doc.createElement("screenMode");
        screenModeEl.setAttribute("width", "" + scaleManager.getScreenMode().getWidth());
        screenModeEl.setAttribute("height", "" + scaleManager.getScreenMode().getHeight());
        el.appendChild(screenModeEl);
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) instanceof PolygonButton) {
                Element butEl = null;
                Element pointsEl = null;
                PolygonButton btn = (PolygonButton) getComponent(i);
                if (btn.getSid() == null) {
                    continue;
                }
                // Each polygon is written as id, points, an optional label, then a color element
                // whose text comes from InterfaceUtils.colorToString.
                butEl = doc.createElement("polygon");
                butEl.setAttribute("id", btn.getSid());
                pointsEl = doc.createElement("points");
                int[][] points = btn.getPolygonPoints();
                for (int j = 0; j < points.length; j++) {
                    Element point = doc.createElement("point");
                    // Points are numbered from 0 in polygon order, so a triangle gives point
                    // numbers 0, 1 and 2 with their integer x and y.
                    point.setAttribute("number", "" + j);
                    point.setAttribute("x", "" + points[j][0]);
                    point.setAttribute("y", "" + points[j][1]);
                    pointsEl.appendChild(point);
                }
                butEl.appendChild(pointsEl);
                //пишем надпись
                PolygonText pt = btn.getTextComponent();
                // The label is written only for non-blank text, the same test that createButtons
                // applies.
                if (pt.getText() != null
                        && !"".equals(pt.getText().trim())) {
                    Element label = doc.createElement("label");
                    pt.fillLabelElement(doc, label);
                    butEl.appendChild(label);
                }
                //пишем цвет
                Element ce = doc.createElement("color");
                Text tc = doc.createTextNode(
                        InterfaceUtils.colorToString(btn.getPolygon().
                        getFg()));
                ce.appendChild(tc);
                butEl.appendChild(ce);
                el.appendChild(butEl);
            }
        }
        Element labels = doc.createElement("labels");
        PolygonText pt;
        // Free labels are filtered by the same non-blank text rule before being written.
        Iterator it = textComponents.iterator();
        while (it.hasNext()) {
            pt = (PolygonText) it.next();
            if (pt.getText() != null
                    && !"".equals(pt.getText().trim())) {
                Element lab = doc.createElement("label");
                pt.fillLabelElement(doc, lab);
                labels.appendChild(lab);
            }
        }
        el.appendChild(labels);
    }

    public ToolBean getMapTools() {
        return mapTools;
    }

    public Color getLoopColor() {
        return loopColor;
    }

    public TreePropertyBean getTreeProps() {
        return treeProps;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the field
     * initialiser in createTools needs no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Replaces the polygon that paintComponent draws; the "splitedArea" shared entry set in the
     * constructor is not changed here.
     */
    public void setSelectionArea(PolygonArea selectionArea) {
        this.selectionArea = selectionArea;
    }

}
