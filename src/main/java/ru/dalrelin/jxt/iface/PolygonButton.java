/*
 * A Swing component that turns the map's current selection polygon into a clickable area with a
 * movable text label. The constructor clones the map's selection area and closes it. It places a
 * PolygonText at the first vertex unless the label already has a location. It also copies a shared
 * slave form if one is published, and takes a sequence number as its id. Mouse motion over the
 * polygon's path switches a hover state and cursor, and the left button moves the label. The right
 * button publishes the polygon, click point and button to SharedObjectFactory on press and shows
 * the selection menu on release.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import ru.dalrelin.jxt.factory.ComponentFactory;
import ru.dalrelin.jxt.factory.ComponentFactoryImpl;
import ru.dalrelin.jxt.factory.menu.ToolBean;
import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.iface.action.SelectionListener;

public class PolygonButton extends JComponent
  implements MouseListener, MouseMotionListener {

  /**
   * Keys for SharedObjectFactory; mousePressed stores the click point under CLICKED_POINT.
   */
  public static final String CLICKED_POINT = "clickedPoint";

  public static final String SELECTED_BUTTON = "selButton";

  /**
   * Fill modes passed to JXTmap.paintPolygon; 0 means unfilled.
   */
  public static final short JOINED_AREA = 2;

  public static final short FREE_AREA = 1;

  private String buttonText;

  private PolygonText textComponent;

  private PolygonArea polygon;

  private boolean active;

  private JXTcontainer slaveForm;

  private JXTmap map;

  private SelectionListener selListener;

  private String buttonId;

  private String sid;

  private BufferedImage bufImg;

  private Graphics2D ig2;

  public PolygonButton(JXTmap map) {
    this.map = map;
    buttonText = "";
    // точки копируются из selectionArea, чтобы
    // заданные там рд-ры остались
    polygon = (PolygonArea) map.getSelectionArea().clone();
    // Closing also rebuilds the bounds with a closing segment.
    polygon.setClosed(true);
    textComponent = new PolygonText(buttonText);
    textComponent.setBackground(polygon.getFg());
    setOpaque(false);
    addMouseListener(this);
    addMouseMotionListener(this);
    selListener = new SelectionListener(map);
    //определение координат текста
    if (!textComponent.isLocationSet() && polygon.getPointsCount() > 0) {
      // A label at (0,0) counts as unplaced, so it is anchored at the first vertex; a polygon with
      // no points leaves it at (0,0).
      textComponent.setLocation(polygon.getPoint(0).getPoint());
    }
    //если shares содержит slave-форму, берем ее
    if (SharedObjectFactory.getObject("slaveForm") instanceof JXTcontainer) {
      // The form is rebuilt from its XML element by the component factory, so each button owns a
      // separate instance rather than the shared object.
      slaveForm = copy((JXTcontainer)SharedObjectFactory.getObject("slaveForm"));
    }
    //идентификатор кнопы - очередное значение последовательности
    buttonId = "" + SharedObjectFactory.nextSequenceValue();
  }

  public PolygonButton(JXTmap map, String text) {
    this(map);
    buttonText = text;
    textComponent.setText(text);
  }

  /**
   * Leaves map, polygon and label unset; setTextComponent must come before setPolygon, which reads
   * the label, and a polygon must be set before painting.
   */
  public PolygonButton() {
    setOpaque(false);
  }

  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    g2.setColor(polygon.getFg());
    short filled = 0; // полигон не заполнен
    // Open or still editable polygons are drawn unfilled; a finished polygon gets JOINED_AREA when
    // a sid is set and FREE_AREA otherwise.
    if (polygon.isClosed() && !polygon.isEditable()) {
      if (sid != null) {
        filled = JOINED_AREA;
      } else {
        filled = FREE_AREA;
      }
    }
    JXTmap.paintPolygon(g2, polygon, filled);
  }

  private JXTcontainer copy(JXTcontainer origin) {
    ComponentFactory factory = ComponentFactoryImpl.getInstance();
    JXTcontainer theCopy =
      (JXTcontainer) factory.createComponent(origin.getXMLElement(),
                                             origin.isSlaveForm());
    return theCopy;
  }

  public int[][] getPolygonPoints() {
    // One row per vertex holding x then y; a triangle gives three rows such as {0,0}, {10,0},
    // {10,10}.
    int[][] points = new int[polygon.getPointsCount()][2];
    for (int i=0; i<polygon.getPointsCount(); i++) {
      points[i][0] = polygon.getPoint(i).getPoint().x;
      points[i][1] = polygon.getPoint(i).getPoint().y;
    }
    return points;
  }

  public PolygonArea getPolygon() {
    return polygon;
  }

  public void setText(String newText) {
    buttonText = newText;
  }

  public String getText() {
    return buttonText;
  }

  public void mouseMoved(MouseEvent me) {
    // The hit test uses the polygon's GeneralPath, not its cached bounds; an event already
    // consumed elsewhere is treated as outside, which clears this button's hover state.
    if (polygon.getArea().contains(me.getX(), me.getY())
      && !me.isConsumed()) {
      int x = me.getX();
      int y = me.getY();
      // чтобы не вызвать лишни раз
      if (active != polygon.getArea().contains(x, y)) {
        setState(polygon.getArea().contains(x, y));
      }
      if (active) {
        // Consuming the event lets other handlers see that this button has taken the hover.
        me.consume();
      }
    } else {
      if (active) {
        setState(false);
      }
    }
  }

  public void setState(boolean active) {
    this.active = active;
    if (active) {
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    } else {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    repaint();
  }

  public void mouseDragged(MouseEvent me) {
    // Coordinates are this component's own; the label is placed at the pointer.
    textComponent.setLocation(me.getX(), me.getY());
    repaint();
  }

  public void mouseClicked(MouseEvent me) {
    //не используется
  }


  /**
   * запоминание точки, на которую нажали
   */
  public void mousePressed(MouseEvent me) {
    // Press and release work as a pair: the press stores the polygon, click point and button for
    // the menu actions, and the release opens the menu.
    if (me.getButton() == MouseEvent.BUTTON3) {
      SharedObjectFactory.addObject("pressedArea", polygon);
      SharedObjectFactory.addObject(CLICKED_POINT, new Point(me.getX(), me.getY()));
      SharedObjectFactory.addObject("createdButton", this);
    } else {
      //перенос текста кнопы в точку нажатия
      textComponent.setLocation(me.getX(), me.getY());
      // The whole map is repainted, not just this component.
      map.repaint();
    }
  }

 public void mouseReleased(MouseEvent me) {
   ToolBean tools = map.getMapTools();
   if (me.getButton() == MouseEvent.BUTTON3) {
     // The menu appears at the release point, using the map's tool set.
     selListener.showMenu(tools, me.getX(), me.getY());
  } else {
    textComponent.setLocation(me.getX(), me.getY());
    repaint();
  }
 }

  public void mouseExited(MouseEvent me) {
    // ничего не делать
  }

  public void mouseEntered(MouseEvent me) {
    // ничего не делать
  }

  public Widget getSlaveForm() {
    // Null unless a slave form was shared when this button was constructed with a map.
    return slaveForm;
  }

  /**
   * активна кнопа или нет
   * @return boolean true / false
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Идентификатор кнопы - по нему можно отследить на какую кнопу нажали
   * @return String
   */
  public String getButtonId() {
    return buttonId;
  }

  /**
   * sid кнопы; если задан, область рисуется как связанная
   */
  public String getSid() {
    return sid;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  /**
   * Компонента, которая будет изображать текст на кнопе
   */
  public PolygonText getTextComponent() {
    return textComponent;
  }

  public void setTextComponent(PolygonText textComponent) {
    this.textComponent = textComponent;
    // Links the label back so it knows its owning button.
    this.textComponent.setButton(this);
  }

  public void setPolygon(PolygonArea polygon) {
    this.polygon = polygon;
    // Rebuilds the bounds from the new polygon's points and closed flag; the label must already be
    // set.
    polygon.setBounds(); // обновление границ
    //определение координат текста
    if (!textComponent.isLocationSet() && polygon.getPointsCount() > 0) {
      textComponent.setLocation(polygon.getPoint(0).getPoint());
    }
  }
}
