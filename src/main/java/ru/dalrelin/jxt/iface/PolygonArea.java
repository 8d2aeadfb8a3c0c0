/*
 * Holds the vertices of a polygon being drawn or edited, together with its drawing attributes and
 * a cached Area used as its bounds. Vertices are PolygonPoint objects in an untyped list.
 * setBounds rebuilds the bounds from them on construction, on clearing, on cloning, when the shape
 * is closed and when editing is switched off. Between those calls the bounds can lag behind moved
 * or added points. This class only resets the separate GeneralPath in area.
 */
package ru.dalrelin.jxt.iface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

public class PolygonArea implements Cloneable {

  /**
   * Untyped list; every element must be a PolygonPoint, since getPoint and setBounds cast to it.
   */
  private ArrayList points = new ArrayList(); // массив точек

  private GeneralPath area;

  private boolean closed;

  private BasicStroke stroke;

  private Color fg;

  private boolean active;

  private Point pressedPoint;

  private boolean editable = true;

  private Color bg;

  private Area bounds;

  public PolygonArea() {
    area = new GeneralPath();
    // Points are still empty here, so the bounds start as an empty Area.
    setBounds();
    closed = false;
    bg = AbstractScheme.DEFAULT_BOUND_COLOR;
    stroke = new BasicStroke(2.0f);
    fg = JXTmap.DEFAULT_LOOP_COLOR;
    active = false;

  }

  public PolygonArea(int rule) {
    this();
    // The rule goes to the path returned by getArea; a value other than GeneralPath.WIND_EVEN_ODD
    // or WIND_NON_ZERO makes setWindingRule throw IllegalArgumentException.
    area.setWindingRule(rule);
  }

  public ArrayList getPoints() {
    return points;
  }

  public void setPoints(ArrayList points) {
    this.points = points;
  }

  public PolygonPoint getPoint(int i) {
    // An index at or past the end yields null rather than an exception; a negative index still
    // throws from ArrayList.get.
    if (i >= points.size()) {
      return null;
    }
    return (PolygonPoint) points.get(i);
  }

  public int getPointsCount() {
    return points.size();
  }

  public GeneralPath getArea() {
    return area;
  }

  public void setArea(GeneralPath area) {
    this.area = area;
  }

  public boolean isClosed() {
    return closed;
  }

  public void setClosed(boolean closed) {
    this.closed = closed;
    // Only closing rebuilds the bounds, now with closePath; reopening keeps the closed shape's
    // bounds until the next setBounds.
    if (closed) {
      setBounds();
    }
  }

  public BasicStroke getStroke() {
    return stroke;
  }

  public void setStroke(BasicStroke stroke) {
    this.stroke = stroke;
  }

  public Color getFg() {
    return fg;
  }

  public void setFg(Color fg) {
    this.fg = fg;
  }

  /**
   * The event argument is not read: each vertex is shifted by minus pressedPoint through
   * PolygonPoint.updateLocation(Point), e.g. vertex (50, 40) with pressedPoint (10, -5) moves to
   * (40, 45). With pressedPoint null the path is still reset but no vertex moves.
   */
  public void updateLocation(MouseEvent e) {
    // при изменении размеров фигуры старая не должна "остаться"
    area.reset();
    for (int i=0; i<points.size(); i++) {
      PolygonPoint p = getPoint(i);
      p.updateLocation(pressedPoint);
    }
  }

  /**
   * Активность фигуры или нет
   * @return boolean true / false
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Setter активности
   */
  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Клонирование фигуры
   * @return Object клонированный объект
   */
  public Object clone() {
    // The copy starts from the no-argument constructor, so it gets a fresh empty path with the
    // default winding rule and is not active; each vertex is then rebuilt as a new PolygonPoint at
    // the same coordinates. Fg is always copied, bg only when set, and the stroke object is
    // shared.
    PolygonArea copy = new PolygonArea();
    for (int i = 0; i < points.size(); i++) {
      copy.getPoints().add(getPoint(i).clone());
    }
    copy.setFg(new Color(fg.getRGB()));
    if (bg != null) {
      copy.setBg(new Color(bg.getRGB()));
    }
    copy.setClosed(closed);
    copy.setStroke(stroke);
    copy.setEditable(editable);
    // Recomputed after points, closed and editable are in place, so the copy's bounds follow its
    // own closed flag.
    copy.setBounds();
    return copy;
  }

  /**
   * очистка фигуры для новой прорисовки
   */
  public void clearArea() {
    area.reset();
    points.clear();
    closed = false;
    editable = true;
    active = false;
    // With the list now empty this leaves an empty Area.
    setBounds();
  }

  /**
   * точка на которой произошел клик для фигуры
   * @return Point точка
   */
  public Point getPressedPoint() {
    return pressedPoint;
  }

  /**
   * Setter точки
   */
  public void setPressedPoint(Point pressedPoint) {
    this.pressedPoint = pressedPoint;
  }

  /**
   * признак возможности редактирования фигуры или нет
   * @return boolean true / false
   */
  public boolean isEditable() {
    return editable;
  }

  /**
   * Установка признака редактируемости фигуры
   */
  public void setEditable(boolean editable) {
    this.editable = editable;
    if (!editable) {
      setBounds();
    }
  }

  /**
   * Фон фигуры
   * @return Color или null, если фон не задан
   */
  public Color getBg() {
    return bg;
  }

  /**
   * Setter фона фигуры
   */
  public void setBg(Color bg) {
    this.bg = bg;
  }

  /**
   * Границы фигуры - область, образованная её многоугольником
   * @return Area границы
   */
  public Area getBounds() {
    return bounds;
  }

  public void setBounds() {
    // Bounds trace the vertices in list order as straight segments: for points (0,0), (10,0),
    // (10,10) this is moveTo(0,0), lineTo(10,0), lineTo(10,10), plus closePath when closed.
    GeneralPath polygon = new GeneralPath();
    if (points.size() < 1) {
      bounds = new Area(polygon);
      return;
    }
    Point point = getPoint(0).getPoint();
    polygon.moveTo(point.x, point.y);
    for (int i=1; i<points.size(); i++) {
      point = getPoint(i).getPoint();
      polygon.lineTo(point.x, point.y);
    }
    if (isClosed()) {
      polygon.closePath();
    }
    setBounds(polygon);
  }

  public void setBounds(GeneralPath polygon) {
    bounds = new Area(polygon);
  }
}
