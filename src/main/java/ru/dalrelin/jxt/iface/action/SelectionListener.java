/*
 * Handles mouse editing on a JXTmap. A press records what lies under the cursor, either a vertex,
 * the selection area, a button polygon or a text label, as a PRESS_* code in `pressed`, along with
 * the matching area, point or text. Later drag and release events read that state to move vertices
 * or labels. A release over nothing appends a vertex to the shared "splitedArea". A right click
 * instead publishes the press location and selection area through SharedObjectFactory and shows
 * the map's tool popup menu. Mouse movement toggles the hover state and cursor of the last pressed
 * area.
 */
package ru.dalrelin.jxt.iface.action;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import ru.dalrelin.jxt.factory.menu.ToolBean;
import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.iface.JXTmap;
import ru.dalrelin.jxt.iface.PolygonArea;
import ru.dalrelin.jxt.iface.PolygonButton;
import ru.dalrelin.jxt.iface.PolygonPoint;
import ru.dalrelin.jxt.iface.PolygonText;

public class SelectionListener extends MouseInputAdapter{
    /**
     * Codes held in `pressed`. They are assigned by the press-handling methods and read by
     * mouseDragged, mouseReleased and updateLocation.
     */
    public final static short PRESS_OUT=0;
    public final static short PRESS_POINT=1;
    public final static short PRESS_AREA =2;
    public final static short PRESS_BUTTON=3;
    public final static short PRESS_SPLIT_AREA=4;
    public final static short PRESS_TEXT=5;
    /**
     * SharedObjectFactory keys under which a right click stores the press point and the current
     * selection area for other code to read.
     */
    public final static String PRESSED_POINT_KEY="pressedPoint";
    public final static String PRESSED_AREA_KEY="pressedArea";


    private Rectangle workArea; //Рабочая площадь
    private JXTmap map;
    private Point pressedPoint;
    private PolygonArea area;
    private PolygonButton curBtn;
    private PolygonText curText;

    private PolygonPoint point;
    private short pressed; //Нажатость

    /**
     * The work area is fixed here: it uses the icon's size if the map has an icon, otherwise the
     * map's current size.
     */
    public SelectionListener(JXTmap component) {
        map=component;
        Dimension workSize=map.getIcon()==null?
            new Dimension((int)map.getWidth(),(int)map.getHeight()):
             new Dimension((int)map.getIcon().getIconWidth(),
                                     (int)map.getIcon().getIconHeight());
        workArea = new Rectangle(workSize);
        pressed=PRESS_OUT;
    }

    public void mousePressed(MouseEvent e) {
        pressedPoint = new Point(e.getX(), e.getY());
        // On a right click the hit test still runs, so `pressed` and `point` are updated as side
        // effects. A button under the cursor gets the press only when the selection area was
        // missed.
        if (e.getButton()==MouseEvent.BUTTON3){
           
            boolean areaPressed=isAreaPressed(map.getSelectionArea(),PRESS_AREA);
            SharedObjectFactory.addObject(PRESSED_POINT_KEY, pressedPoint);
            SharedObjectFactory.addObject(PRESSED_AREA_KEY,map.getSelectionArea());
            if (isTextPressed()){
                SharedObjectFactory.addObject("textComponent", curText);
            }
            if(!areaPressed){
                PolygonButton btn = MapActionHandler.pointOnButton(pressedPoint,map);
                if (btn != null){
                    btn.mousePressed(e);
                }
            }
            showMenu(map.getMapTools(),e.getX(),e.getY());
        }else {
            // The selection area is tested before any button, so it wins where the two overlap.
            if (isAreaPressed(map.getSelectionArea(),PRESS_AREA)){
                 setPressedPoint();
                 area = map.getSelectionArea();
                
            }else {
                // `area` and `curText` come from the found button even when its polygon test
                // fails, so mouseMoved then tracks that button.
                PolygonButton btn = MapActionHandler.pointOnButton(pressedPoint,map);
                if (btn != null){
                    area = btn.getPolygon();
                    curText = btn.getTextComponent();
                    if(isAreaPressed(btn.getPolygon(), PRESS_BUTTON)){
                        setPressedPoint();
                        return;
                    }
                }
                if (isTextPressed()){
                    pressed = PRESS_TEXT;
                    return;
                }
                pressed=PRESS_OUT;
            }
        }
    }

    private boolean isTextPressed(){
        for (int i = 0; i < map.getComponentCount(); i++) {
            Component c = map.getComponent(i);
            if (c instanceof PolygonText){
                PolygonText text = (PolygonText)c;
                if (text.getBounds().contains(pressedPoint)){
                    curText = text;
                    return true;
                }
            }
        }
        return false;
    }

    public void showMenu(ToolBean tool, int x, int y){
        if(splitAreaExist()){
             tool.setItemEnabled("Изменить геометрию",false);
             tool.setItemEnabled("Разорвать кривую",false);
             tool.setItemEnabled("Запомнить геометрию",false);
             tool.setItemEnabled("Замкнуть кривую",true);
        }else{
             tool.setItemEnabled("Изменить геометрию",true);
             tool.setItemEnabled("Разорвать кривую",true);
             tool.setItemEnabled("Запомнить геометрию",true);
             tool.setItemEnabled("Замкнуть кривую",false);
        }
        tool.getPopupMenu().show(map, x, y);
    }

    private boolean splitAreaExist(){
        if(!map.getSelectionArea().isClosed() && map.getSelectionArea().getPointsCount() > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Converts pressedPoint into the offset from the anchor point to the press. For example, an
     * anchor at (50,40) and a press at (60,45) give (-10,-5). `point` is always set here, because
     * this method runs only after isAreaPressed returned true.
     */
    private void setPressedPoint(){
        int deltaX = point.getPoint().x - pressedPoint.x;
        int deltaY = point.getPoint().y - pressedPoint.y;
        if(pressed != PRESS_OUT){
            pressedPoint.x = deltaX;
            pressedPoint.y = deltaY;
        }
    }

    /**
     * Vertex handles take priority over the area's bounds. A hit inside the bounds records
     * areaType and makes vertex 0 the anchor point.
     */
    private boolean isAreaPressed(PolygonArea area, short areaType){
        if(isPointPressed(area)){
            return true;
        }
        if(area == null){
            return false;
        }
        if(area.getBounds().contains(pressedPoint.x, pressedPoint.y)){
            pressed = areaType;
            area.setPressedPoint(pressedPoint);
            point = area.getPoint(0);
            return true;
        }
        return false;
    }

    /**
     * The first vertex whose handle rectangle contains the press becomes `point`. Each miss before
     * that deactivates the previously stored point if it is active.
     */
    private boolean isPointPressed(PolygonArea area){
        if(area == null){
            return false;
        }
        for(int j = 0; j < area.getPointsCount(); j++){
            PolygonPoint p = area.getPoint(j);
            if(p.getRect().contains(pressedPoint)){
                p.setPressedPoint(pressedPoint);
                point = p;
                pressed =  PRESS_POINT;
                return true;
            }else{
                if(point != null && point.isActive()){
                    point.setActive(false);
                }
            }
        }
        return false;
    }

    public void mouseReleased(MouseEvent e) {
        if (e.getButton()==(int)MouseEvent.BUTTON3) return;
        // curArea is dereferenced only when nothing was pressed, thanks to short-circuiting, so an
        // object must be registered under "splitedArea" in that case.
        PolygonArea curArea=(PolygonArea)SharedObjectFactory.getObject("splitedArea");
        if (pressed == PRESS_OUT && curArea.isEditable()){
            curArea.getPoints().add(new PolygonPoint(e.getX(), e.getY()));
            curArea.setBounds();
            map.repaint();
        }else if (pressed!=PRESS_OUT){
            updateLocation(e);
            if (pressed==PRESS_TEXT) curText.setActive(false);
        }else map.repaint();
    }

    public void mouseDragged(MouseEvent e) {
        if (pressed!=PRESS_OUT) {
            updateLocation(e);
        }
    }

   
    /**
     * The active state follows the inner shape's bounds. It changes only on a transition, so the
     * map is not repainted on every move. Leaving the outer bounds always deactivates the area.
     */
    public void mouseMoved(MouseEvent e) {
        PolygonArea polygon=(PolygonArea)area;
        if(polygon==null)return;
        int x=e.getX();
        int y=e.getY();
            if (!polygon.getBounds().contains(x,y)) {
                if (polygon.isActive()){
                    setState(false,polygon);
                }
                return;
            }
            if (polygon.isActive()!=polygon.getArea().getBounds().contains(x,y))
            {
                setState(polygon.getArea().getBounds().contains(x,y),polygon);
            }

    }

    private void setState(boolean state,PolygonArea polygon){
            polygon.setActive(state);
            if (state)
            {
                map.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            else
            {
                map.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        map.repaint();
    }

    /**
     * Vertex moves apply only to editable areas, and reset the area's getArea() object before
     * repainting. Button and text presses move the current label to the cursor.
     */
    private void updateLocation(MouseEvent e){
        if (pressed==PRESS_POINT){
        if(area.isEditable()){
            point.updateLocation(e);
            area.getArea().reset();
            map.repaint();
        }
        }else if (pressed==PRESS_AREA){
            // dragging the whole area does nothing here
        }else if (pressed==PRESS_BUTTON){
            curText.setLocation(e.getX(),e.getY());
        }else if (pressed == PRESS_TEXT){
            if(curText != null){
                curText.setLocation(e.getX(),e.getY());
            }
        }
    }

   /**
    * Moves the shape's bounding rectangle back inside the work area. With a width of 100, x=80 and
    * width 30, new_x is 100-30+1=71. The left-edge check runs last, so a rectangle overflowing
    * both sides gets -1.
    */
   private void checkArea(){
         if (workArea == null) return;
         Rectangle rect = area.getArea().getBounds();         
         if (workArea.contains(rect)) return;
         int new_x=(int)rect.x;
         int new_y=(int)rect.y;
         if(rect.x + rect.width > workArea.getWidth()){
             new_x=(int)workArea.getWidth()-rect.width+1;
         }
         if(rect.x < 0){
             new_x=-1;
         }
         if(rect.y + rect.height > workArea.getHeight()){
             new_y=(int)workArea.getHeight()-rect.height+1;
         }
         if(rect.y < 0){
             new_y=-1;
         }
         rect.setLocation(new_x,new_y);
     }

    /**
     * Same clamping for a vertex handle and its point. With a width of 100, a 7-wide handle at
     * x=98 moves to 100-6=94, and a point at x=105 moves to 99. Negative coordinates become -1.
     */
    private void checkPoint() {
        Point p = point.getPoint();
        Rectangle rect=point.getRect();
        if (workArea == null) return;
        if (workArea.contains(rect) && workArea.contains(p)) return;
            int new_x=(int)rect.x;
            int new_y=(int)rect.y;
            double new_px=p.x;
            double new_py=p.y;
            if(rect.x + rect.width > workArea.getWidth()){
                new_x=(int)workArea.getWidth()-(rect.width-1);
            }
            if(p.x > workArea.getWidth()){
                new_px=(int)workArea.getWidth()-1;
            }
            if(rect.x < 0){
                new_x=-1;
            }
            if(p.x < 0){
                new_px=-1;
            }
            if(rect.y + rect.height > workArea.getHeight()){
                new_y=(int)workArea.getHeight()-(rect.height-1);
            }
            if(p.y > workArea.getHeight()){
                new_py=(int)workArea.getHeight()-1;
            }
            if(rect.y < 0){
                new_y=-1;
            }
            if(p.y < 0){
                new_py=-1;
            }
            rect.setLocation(new_x,new_y);
            p.setLocation(new_px,new_py);
    }


}
