/*
 * Runs the map-editing menu commands on a JXTmap: it turns the selection polygon into polygon
 * buttons, binds buttons to nodes chosen from a tree, edits polygon points, text labels and line
 * colour, and zooms the view. The commands share no fields besides the map. They pass work to each
 * other through SharedObjectFactory keys such as "pressedPoint", "pressedArea", "createdButton",
 * "splitedArea", "editButtonGeom" and "textComponent", and most of them remove the keys they have
 * consumed. A typical sequence is: closeLine closes the selection; addConstructionPart turns the
 * closed selection into a button and publishes it as "createdButton"; addJoin then names that
 * button from the tree. splitLine or editLine reopen an area, and saveGeom writes the edits back.
 */
package ru.dalrelin.jxt.iface.action;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.iface.ColorChooserDialog;
import ru.dalrelin.jxt.iface.InterfaceUtils;
import ru.dalrelin.jxt.iface.JXTcontainer;
import ru.dalrelin.jxt.iface.JXTmap;
import ru.dalrelin.jxt.iface.JXTsplitPane;
import ru.dalrelin.jxt.iface.PolygonArea;
import ru.dalrelin.jxt.iface.PolygonButton;
import ru.dalrelin.jxt.iface.PolygonPoint;
import ru.dalrelin.jxt.iface.PolygonText;
import ru.dalrelin.jxt.iface.ScaleManager;
import ru.dalrelin.jxt.iface.TextDialog;
import ru.dalrelin.jxt.iface.TreeDialog;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTvalue;
import ru.dalrelin.jxt.iface.data.TreeNodeData;

public class MapActionHandler {
    /**
     * Map that every command reads and changes. It is null until it is set by the one-argument
     * constructor or setMap, and the commands use it without a null check.
     */
    private JXTmap map;

    public MapActionHandler(JXTmap map) {
        this();
        this.map = map;
    }

    /**
     * Leaves map null, so setMap must be called before any command runs.
     */
    public MapActionHandler() {

    }

    /**
     * Accepts only a closed selection polygon; otherwise it prints a message and does nothing. If
     * no shared "splitPane" exists, it returns before the new button is added to the map.
     */
    public void addConstructionPart(ActionEvent e) {
        if (!map.getSelectionArea().isClosed()) {
            System.out.println("Polygon was not formed!");
            return;
        }
        PolygonButton btn = new PolygonButton(map, null);
        Object so = SharedObjectFactory.getObject("splitPane");
        if (so == null) return;
        JXTsplitPane splitPane = (JXTsplitPane)so;
        Component slaveForm = (Component)btn.getSlaveForm();
        if (slaveForm != null) {
            // The divider position is saved and reapplied so the split keeps its place after the
            // panel is swapped.
            int dividerLocation = splitPane.getDividerLocation();
            splitPane.setPanel(slaveForm);
            splitPane.setDividerLocation(dividerLocation);
            splitPane.revalidate();
            Frame f = JOptionPane.getFrameForComponent(map);
            f.pack();
        }
        map.add(btn);
        // Publishing the button lets addJoin, describeConstructionPart, delConstructionPart and
        // the text commands find it later.
        SharedObjectFactory.addObject("createdButton", btn);
        // Clearing the selection lets the next polygon start empty.
        map.getSelectionArea().clearArea();
        map.repaint();
    }

    /**
     * Binds the shared "createdButton" to a node chosen in a TreeDialog built from the shared
     * "treeStruct". Every exit path removes "createdButton", so a cancelled or rejected binding
     * leaves no button pending.
     */
    public void addJoin(ActionEvent e) {
        PolygonButton btn = (PolygonButton)SharedObjectFactory.getObject("createdButton");
        Point curPoint = (Point)SharedObjectFactory.getObject("pressedPoint");
        if (btn == null) {
            JOptionPane.showMessageDialog(map, "Укажите часть сооружения");
            SharedObjectFactory.removeObject("createdButton");
            return;
        }
        JXTmap map = this.map;
        JXTobject treeStruct = (JXTobject)SharedObjectFactory.getObject("treeStruct");
        if (treeStruct == null) {
            JOptionPane.showMessageDialog(this.map, "Нет данных для построения дерева.");
            SharedObjectFactory.removeObject("createdButton");
            return;
        }
        final TreeDialog dialog = new TreeDialog(this.map,"Выбор части сооружения",treeStruct.getXMLDescription(),this.map.getTreeProps());
        // Closing the window from its frame marks the dialog as not chosen, so the check after
        // show() treats it as a cancel.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                TreeDialog dialog = (TreeDialog)event.getSource();
                dialog.setChoosed(false);
            }
        });
        dialog.show();
        String constructName = "";
        // The node and the choice flag are read right after show() returns.
        if (dialog.getNode() != null && dialog.isChoosed()) {
            TreeNodeData nodeData = dialog.getNodeData();
            String sid = nodeData.getNodeAttribute("nodeId");
            // Rejects a node whose id is already held by another button on this map, so each sid
            // is bound at most once.
            if (serverIdExist(sid, this.map)) {
                JOptionPane.showMessageDialog(this.map, "Выбранная часть сооружения уже существует.");
                SharedObjectFactory.removeObject("createdButton");
                return;
            }
            if (!dialog.isSeatExist(nodeData)) {
                JOptionPane.showMessageDialog(this.map, "В данной части сооружения отсутсвуют места.");
                SharedObjectFactory.removeObject("createdButton");
                return;
            }
            constructName = nodeData.getNodeText();
            // The "color" value is optional. If InterfaceUtils.getColor returns null for the name,
            // the polygon keeps its current foreground.
            JXTvalue colorVal = nodeData.getNodeObj().getValue("color");
            if (colorVal != null) {
                String colorName = (String)colorVal.getValue();
                Color btnColor = InterfaceUtils.getColor(colorName);
                if (btnColor != null)
                    btn.getPolygon().setFg(btnColor);
            }
            btn.setText(constructName);
            // The label is placed at the pressed point with the polygon's foreground as its
            // background, then added to the map as a separate child.
            PolygonText pt = btn.getTextComponent();
            pt.setLocation(curPoint);
            pt.setText(constructName);
            pt.setBackground(btn.getPolygon().getFg());
            btn.setSid(sid);
            this.map.add(pt);
            this.map.revalidate();

            this.map.repaint();

            SharedObjectFactory.removeObject("createdButton");
            return;
        }
        SharedObjectFactory.removeObject("createdButton");
    }

    /**
     * Scans only the map's direct children and returns true at the first PolygonButton whose sid
     * equals the argument. Buttons with a null sid are skipped, and a null argument never matches
     * because equals(null) is false.
     */
    public static boolean serverIdExist(String sid, JXTmap map) {
        for (int i = 0; i < map.getComponentCount(); i++) {
            if (map.getComponent(i) instanceof PolygonButton) {
                PolygonButton b = (PolygonButton)map.getComponent(i);
                if (b.getSid() != null && b.getSid().equals(sid))
                    return true;
            }
        }
        return false;
    }

    public void clearSelectionArea(ActionEvent e) {
        map.getSelectionArea().clearArea();
        map.repaint();
    }

    /**
     * Empties the slave form and removes the "createdButton" from the map if one exists. The key
     * itself stays in the factory.
     */
    public void delConstructionPart(ActionEvent e) {
        PolygonButton btn = (PolygonButton)SharedObjectFactory.getObject("createdButton");
        map.setEmptySlaveForm();
        if (btn != null) {
            map.remove(btn);
            map.revalidate();
        }
    }

    /**
     * Shows the button's own slave form, or the shared "slaveForm" when the button has none. It
     * does nothing if no button is selected.
     */
    public void describeConstructionPart(ActionEvent e) {
        JXTsplitPane splitPane = (JXTsplitPane)SharedObjectFactory.getObject("splitPane");
        PolygonButton button = (PolygonButton)SharedObjectFactory.getObject("createdButton");
        if (button == null) return;
        Component slaveForm = (Component)button.getSlaveForm();
        if (slaveForm == null) {
            slaveForm = (Component)SharedObjectFactory.getObject("slaveForm");
        }
        splitPane.setPanel(slaveForm);
    }

    public void setMap(JXTmap map) {
        this.map = map;
    }

    /**
     * Appends the pressed point to the "splitedArea" polygon, but only while that polygon is
     * editable.
     */
    public void addPoint(ActionEvent e) {
        Point p = (Point)SharedObjectFactory.getObject("pressedPoint");
        PolygonArea area = (PolygonArea)SharedObjectFactory.getObject("splitedArea");
        if (area != null && area.isEditable()) {
            area.getPoints().add(new PolygonPoint(p.x, p.y));
            map.repaint();
        }
    }

    public void delPoint(ActionEvent e) {
        Point p = (Point)SharedObjectFactory.getObject("pressedPoint");
        PolygonArea area = (PolygonArea)SharedObjectFactory.getObject("splitedArea");
        
        if(area==null||!area.isEditable()){
        	return;
        }
        

        // Removes only the first point whose hit rectangle contains the pressed location, even
        // where hit rectangles overlap, and resets the polygon's area object after the removal.
        for (int i = 0; i < area.getPointsCount(); i++) {
            PolygonPoint point = area.getPoint(i);
            if (point.getRect().contains(p.x, p.y)) {
                area.getPoints().remove(i);
                area.getArea().reset();
                map.repaint();
                break;
            }
        }
    }

    /**
     * Finds the button under the pressed point. With none, it adds a new button. With an open one,
     * it gives that button a clone of the selection, marked closed. An already closed button is
     * refused with a message.
     */
    public void closeLine(ActionEvent e) {
        PolygonArea area = (PolygonArea)SharedObjectFactory.getObject("pressedArea");
        Point pressed = (Point)SharedObjectFactory.getObject("pressedPoint");
        PolygonButton pressedBtn = pointOnButton(pressed, map);
        if (pressedBtn == null) {
            pressedBtn = new PolygonButton(map);
            map.add(pressedBtn);
        } else {
            if (pressedBtn.getPolygon().isClosed()) {
                JOptionPane.showMessageDialog(map, "Область уже замкнута!");
                return;
            }
            pressedBtn.setPolygon((PolygonArea)map.getSelectionArea().clone());
            pressedBtn.getPolygon().setClosed(true);
        }
        // From here the map's selection and the button's polygon are the same object, so later
        // edits to the selection change the button.
        map.setSelectionArea(pressedBtn.getPolygon());
        map.repaint();
        // Publishing the selection as "splitedArea" makes it the target of addPoint and delPoint.
        SharedObjectFactory.addObject("splitedArea", map.getSelectionArea());
        SharedObjectFactory.removeObject("pressedArea");
        SharedObjectFactory.removeObject("pressedPoint");
    }

    /**
     * Writes the edited geometry back to the "editButtonGeom" set by splitLine or editLine, and
     * locks it as non-editable. Without that key it adds a new button with a locked polygon. A
     * button whose polygon is not editable is refused.
     */
    public void saveGeom(ActionEvent e) {
        PolygonArea area = (PolygonArea)SharedObjectFactory.getObject("pressedArea");
        Point pressed = (Point)SharedObjectFactory.getObject("pressedPoint");
        PolygonButton pressedBtn = (PolygonButton)SharedObjectFactory.getObject("editButtonGeom");
        if (pressedBtn == null) {
            PolygonButton btn = new PolygonButton(map);
            map.add(btn);
            btn.getPolygon().setEditable(false);
            System.out.println("new button");
        } else {
            if (!pressedBtn.getPolygon().isEditable()) {
                JOptionPane.showMessageDialog(map, "Область не редактируемая!");
                return;
            }
            pressedBtn.setPolygon((PolygonArea)map.getSelectionArea().clone());
            pressedBtn.getPolygon().setEditable(false);
        }
        map.getSelectionArea().clearArea();
        map.repaint();
        SharedObjectFactory.addObject("splitedArea", map.getSelectionArea());
        SharedObjectFactory.removeObject("pressedArea");
        SharedObjectFactory.removeObject("pressedPoint");
        SharedObjectFactory.removeObject("editButtonGeom");
    }

    /**
     * Returns the first PolygonButton in component order whose polygon's bounding rectangle
     * contains the point, or null. Because the test uses the bounding box, a point in a concave
     * notch outside the shape still counts as a hit. The point must not be null.
     */
    public static PolygonButton pointOnButton(Point p, JXTmap map) {
        for (int i = 0; i < map.getComponentCount(); i++) {
            if (map.getComponent(i) instanceof PolygonButton) {
                PolygonButton btn = (PolygonButton)map.getComponent(i);
                if (btn.getPolygon().getBounds().contains(p.x, p.y)) {
                    return btn;
                }
            }
        }        
        return null;
    }

    /**
     * Reopens the "pressedArea": it becomes unclosed and editable, and its area object is reset.
     * It then becomes the selection and the "splitedArea". A selected "createdButton" is queued as
     * "editButtonGeom" so that saveGeom stores the edits back into it.
     */
    public void splitLine(ActionEvent e) {
        PolygonArea area = (PolygonArea)SharedObjectFactory.getObject("pressedArea");
        SharedObjectFactory.addObject("splitedArea", area);
        PolygonButton pressedBtn = (PolygonButton)SharedObjectFactory.getObject("createdButton");
        if (pressedBtn != null) {
            SharedObjectFactory.addObject("editButtonGeom", pressedBtn);
        }
        area.setClosed(false);
        area.setEditable(true);
        area.getArea().reset();
        map.setSelectionArea(area);
        map.repaint();
        SharedObjectFactory.removeObject("createdButton");
    }

    public void editLine(ActionEvent e) {
        // A selection with more than one point means another area is already being edited, so the
        // command refuses.
        if (map.getSelectionArea().getPointsCount() > 1) {
            JOptionPane.showMessageDialog(map, "Одновременное редактирование нескольких областей запрещено.");
            return;
        }
        PolygonArea area = (PolygonArea)SharedObjectFactory.getObject("pressedArea");
        SharedObjectFactory.addObject("splitedArea", area);
        Point pressed = (Point)SharedObjectFactory.getObject("pressedPoint");
        // Unlike splitLine, this keeps the closed state and finds the target button by the pressed
        // point rather than "createdButton".
        PolygonButton pressedBtn = pointOnButton(pressed, map);
        if (pressedBtn != null) {
            SharedObjectFactory.addObject("editButtonGeom", pressedBtn);
        }
        area.setEditable(true);
        area.getArea().reset();
        map.setSelectionArea(area);
        map.repaint();
        SharedObjectFactory.removeObject("pressedPoint");
    }

    public void setLineColor(ActionEvent e) {
        // The dialog starts from the selection's colour, but the chosen colour is applied to the
        // shared "pressedArea".
        ColorChooserDialog dialog = new ColorChooserDialog(map, map.getSelectionArea().getFg());
        dialog.show();
        if (dialog.isChanged()) {
            PolygonArea area = (PolygonArea)SharedObjectFactory.getObject("pressedArea");
            area.setFg(dialog.getNewColor());
        }
        map.repaint();
    }

    /**
     * Removes the button under the pressed point together with its text component; with no button
     * there, it clears the selection instead. In both cases the selection is republished as
     * "splitedArea".
     */
    public void delArea(ActionEvent e) {
        Point pressed = (Point)SharedObjectFactory.getObject("pressedPoint");
        PolygonButton pressedBtn = pointOnButton(pressed, map);
        if (pressedBtn == null) {
            map.getSelectionArea().clearArea();
        } else {
            map.remove(pressedBtn.getTextComponent());
            map.remove(pressedBtn);
            SharedObjectFactory.removeObject("createdButton");
        }
        SharedObjectFactory.addObject("splitedArea", map.getSelectionArea());
        map.revalidate();
        map.repaint();
    }

    public void delJoin(ActionEvent e) {
        PolygonButton btn = (PolygonButton)SharedObjectFactory.getObject("createdButton");
        if (btn == null) {
            JOptionPane.showMessageDialog(map, "Выберите выделенную область - часть сооружения");
            return;
        }
        // Clears only the button's sid and text. The separate PolygonText added by addJoin stays
        // on the map.
        btn.setSid(null);
        btn.setText("");
        map.repaint();
        SharedObjectFactory.removeObject("createdButton");
    }

    /**
     * The text edited is taken from the selected button's text component first, then from the
     * shared "textComponent", and otherwise is null. A confirmed text is moved to the pressed
     * point and activated. It is then attached to the button, or registered with the map when it
     * is free-standing and no button owns it.
     */
    public void setText(ActionEvent e) {
        PolygonButton btn = (PolygonButton)SharedObjectFactory.getObject("createdButton");
        Point curPoint = (Point)SharedObjectFactory.getObject("pressedPoint");
        PolygonText label = (PolygonText)SharedObjectFactory.getObject("textComponent");
        PolygonText ptext = null;
        if (btn != null) {
            ptext = btn.getTextComponent();
        } else if (label != null) {
            ptext = label;
        }
        TextDialog dialog = new TextDialog(map, "Текст области", ptext);
        dialog.show();
        if (dialog.isChanged()) {
            PolygonText pt = dialog.getPtext();
            pt.setLocation(curPoint);
            pt.setActive(true);
            if (btn != null) {
                btn.setTextComponent(pt);
            } else if (!textBelongToBtn(pt)){
                map.addTextComponent(pt);
            }
            // Removing and then adding keeps the component on the map exactly once, whether or not
            // it was already a child. Exceptions from remove are ignored.
            try {
                map.remove(pt);
            } catch (Exception ex) {}
            map.add(pt);
        }
        SharedObjectFactory.removeObject("createdButton");
        SharedObjectFactory.removeObject("pressedPoint");
        SharedObjectFactory.removeObject("textComponent");
        map.repaint();
    }

    /**
     * Returns true when some button on the map already owns this text object, and sets it on that
     * button again as a side effect.
     */
    private boolean textBelongToBtn(PolygonText text) {
        for (int i = 0; i < map.getComponentCount(); i++) {
            if (map.getComponent(i) instanceof PolygonButton) {
                PolygonButton btn = (PolygonButton)map.getComponent(i);
                if (btn.getTextComponent() == text) {
                    btn.setTextComponent(text);
                    return true;
                }
            }
        }
        return false;
    }

    public void delText(ActionEvent e) {
        PolygonText ptext = (PolygonText)SharedObjectFactory.getObject("textComponent");
        PolygonButton pbtn = (PolygonButton)SharedObjectFactory.getObject("createdButton");
        if (ptext == null) return;
        // Text owned by the selected button is only blanked, so the button keeps its component.
        // Free-standing text is unregistered from the map. Both kinds are removed as children.
        if (pbtn != null && ptext == pbtn.getTextComponent()) {
            pbtn.getTextComponent().setText("");
        } else {
            map.removeTextComponent(ptext);
        }
        map.remove(ptext);
        SharedObjectFactory.removeObject("textComponent");
        map.repaint();
    }

    public void sendButtons(ActionEvent e) {
        JXTcontainer parent = map.getParentContainer();
        // Asks the parent container to send a "save" request addressed to "all".
        parent.send(null, "all", "save", null, null);
    }

    public void exit(ActionEvent e) {
    }
    
    public void zoomIn(ActionEvent e){
    	ScaleManager scaleManager = map.getScaleManager();
    	// Each zoom step changes the scale by 0.1 through the ScaleManager transformation, and
    	// originLabel restores the original scale.
    	scaleManager.scaleLabel(map, scaleManager.getScaleTransformation(0.1f));
    }
    
    public void zoomOut(ActionEvent e){
    	ScaleManager scaleManager = map.getScaleManager();
    	scaleManager.scaleLabel(map, scaleManager.getScaleTransformation(-0.1f));
    }
    
    public void originLabel(ActionEvent e){
    	ScaleManager scaleManager = map.getScaleManager();
    	scaleManager.originalLabel(map);
    }
}
