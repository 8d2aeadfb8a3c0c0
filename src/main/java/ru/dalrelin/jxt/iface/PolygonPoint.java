package ru.dalrelin.jxt.iface;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A vertex: absolute coordinates plus a 5x5 handle rectangle.
 */
public class PolygonPoint implements Cloneable {
  
  private Rectangle rect; // прямоугольник облика точки

  private Point point; // хранит абсолютные координаты

  private Point pressedPoint; // точка нажатия узла

  private boolean active; // признак активности точки под курсором

  public PolygonPoint() {
    rect = new Rectangle(5, 5); // размеры прямоугольника точки
    point = new Point();
    active = false; // активность по умолчанию false
  }

  /**
   * The handle starts at x-2, y-2, as both updateLocation methods place it.
   */
  public PolygonPoint(int x, int y) {
    this();
    point.setLocation(x, y);
    // смещение прямоугольника облика точки
    rect.setLocation(x - 2, y - 2);
  }

  public Point getPoint() {
    return point;
  }

  public void setPoint(Point point) {
    this.point = point;
  }

  public Rectangle getRect() {
    return rect;
  }

  public void setRect(Rectangle rect) {
    this.rect = rect;
  }

  /**
   * The new position is pressedPoint plus the event position; this does nothing until a press
   * point is set.
   */
  public void updateLocation(MouseEvent e) {
    if (pressedPoint == null) {
      return;
    }
    // - на 2 - половину размеров облика точки
    rect.setLocation(pressedPoint.x + e.getX() - 2, pressedPoint.y
      + e.getY() - 2);
    point.setLocation(pressedPoint.x + e.getX(), pressedPoint.y + e.getY());
  }


  /**
   * Moves by minus delta, e.g. (10,10) with delta (3,-2) becomes (7,12), with the handle at
   * (5,10).
   */
  public void updateLocation(Point delta) {
    if (delta == null) {
      return;
    }
    rect.setLocation(point.x - delta.x - 2, point.y - delta.y - 2);
    point.setLocation(point.x - delta.x, point.y - delta.y);
  }

  /**
   * Setting a press point also marks the vertex active.
   */
  public void setPressedPoint(Point pressedPoint) {
    this.pressedPoint = pressedPoint;
    active = true;
  }

  public Point getPressedPoint() {
    return pressedPoint;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Only coordinates are copied; the copy is inactive and has no press point.
   */
  public Object clone() {
    return new PolygonPoint(point.x, point.y);
  }

  public String toString() {
    String str = super.toString();
    str += "[active=" + active + "; point=" + point.x + ", " + point.y
      + "; rectangle=" + rect + "]";
    return str;
  }
}
