/*
 * A Swing label that shows a polygon button's caption and keeps its font face, size and style as
 * separate fields so it can size itself. Every change to the text or to a font field goes through
 * determineTextBounds. That method measures the text, swaps width and height when a rotating UI is
 * installed, and sets bounds and preferred size with a 3-pixel margin. setProperties reads text,
 * font, colours, rotation, case and position from a JXTstruct description, and fillLabelElement
 * writes the same settings as DOM elements. copy and restoreComponent move the full state between
 * two labels.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.factory.ComponentFactory;
import ru.dalrelin.jxt.factory.ComponentFactoryImpl;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.plaf.RotateLabelUI;

public class PolygonText extends JLabel implements Cloneable {

  public static final String SELECTED_TEXT = "selectedText";

  /**
   * Mirror of the last value passed to setText; determineTextBounds measures it and
   * fillLabelElement saves it.
   */
  private String text;

  private boolean upperCase = false;

  /**
   * Set by setState and setActive; only setActive also changes the border.
   */
  private boolean active;

  private JXTmap map;

  private PolygonButton button;

  /**
   * The Font built from these three fields is used for measuring; the label draws with whatever
   * was last passed to setFont.
   */
  private String fontFace;

  private int fontSize;

  private int fontStyle;

  public PolygonText() {
    setText("");
    fontFace = "Default";
    fontStyle = java.awt.Font.PLAIN;
    fontSize = 12;
    setFont(new Font(fontFace, fontStyle, fontSize));
    setForeground(Color.black);
    // Active and opaque by default, so the background colour fills the label.
    active = true;
    setOpaque(true);
  }

  public PolygonText(String text) {
    this();
    setText(text);
    // Recomputes bounds for the new text, which setText has already done once.
    determineTextBounds();
  }

  public PolygonText(JXTstruct description) {
    this();
    // Measured again after all properties, including a rotating UI, are in place.
    setProperties(description);
    determineTextBounds();
  }

  public void setProperties(JXTstruct description) {
    if (description == null) {
      return;
    }
    // Properties may sit in a nested "label" struct or directly in the description.
    JXTstruct labelStruct = (JXTstruct) description.get("label");
    if (labelStruct == null) {
      labelStruct = description;
    }
    // Each property is optional; a missing field keeps the current value.
    JXTfield field = (JXTfield)labelStruct.get("name");
    if (field != null) {
      setText((String)field.getValue().getValue());
    }
    field = (JXTfield)labelStruct.get("fontFace");
    if (field != null) {
      fontFace = (String)field.getValue().getValue();
    }
    field = (JXTfield)labelStruct.get("fontSize");
    if (field != null) {
      try {
        // A size or style that is not an integer string is ignored, keeping the previous value.
        fontSize = new Integer((String)field.getValue().getValue()).intValue();
      } catch (Exception ignore) {}
    }
    field = (JXTfield)labelStruct.get("fontStyle");
    if (field != null) {
      try {
        fontStyle = new Integer((String)field.getValue().getValue()).intValue();
      } catch (Exception ignore) {}
    }
    // Built once, after face, size and style have all been read.
    setFont(new Font(fontFace, fontStyle, fontSize));
    field = (JXTfield)labelStruct.get("fontColor");
    if (field != null) {
      // A colour string that InterfaceUtils cannot turn into a Color leaves the colour unchanged.
      Color c = InterfaceUtils.getColor((String)field.getValue().getValue());
      if (c != null) {
        setForeground(c);
      }
    }
    field = (JXTfield)labelStruct.get("bgColor");
    if (field != null) {
      Color c = InterfaceUtils.getColor((String)field.getValue().getValue());
      if (c != null) {
        setBackground(c);
      }
    }
    //обработка поворота лейбла
    field = (JXTfield)labelStruct.get("angle");
    if (field != null) {
      String rstr = (String)field.getValue().getValue();
      if (rstr != null && !"".equals(rstr.trim())) {
        // The angle is parsed as a double and truncated, so "45.7" installs a rotation of 45;
        // blank values are skipped.
        setUI(new RotateLabelUI(new Double(rstr.trim()).intValue()));
      }
    }
    //только заглавные
    field = (JXTfield)labelStruct.get("upperCase");
    if (field != null) {
      // Only "true", in any case, turns upper case on; false leaves the current text as it is.
      boolean isUpperCase = new Boolean((String) field.getValue().getValue()).booleanValue();
      setUpperCase(isUpperCase);
    }
    //определение координат
    field = (JXTfield)labelStruct.get("location");
    if (field != null) {
      String str = (String)field.getValue().getValue();
      // Expects "x,y", e.g. "120, 45" places the label at (120, 45); fewer than two parts only
      // prints a message, and a part that is not an integer throws NumberFormatException.
      String[] coords = str.split(",");
      if (coords != null && coords.length >= 2) {
        int x = new Integer(coords[0].trim()).intValue();
        int y = new Integer(coords[1].trim()).intValue();
        setLocation(x, y);
      } else {
        System.out.println ("Coordinates was not properly assigned");
      }
    }
  }

  /**
   * выставление текста, привязанного к кнопе
   */
  public PolygonText(PolygonButton btn) {
    // Takes the button's current text, and its polygon's foreground as background; the button
    // itself is not told about this label.
    this();
    setText(btn.getText());
    button = btn;
    setBackground(btn.getPolygon().getFg());
  }

  /**
   * Определяет границы оболочки для текста с учетом его угла поворота
   */
  private void determineTextBounds() {
    Point location = getLocation();
    Rectangle tbounds = new Rectangle(location);
    // A Font from the fields, not getFont(), so measurement follows the fields even before setFont
    // is called.
    Font font = new Font(fontFace, fontStyle, fontSize);
    FontMetrics metrics = getFontMetrics(font);
    int twidth = metrics.stringWidth(text);
    int theight = metrics.getHeight();
    // Any RotateLabelUI is treated as a quarter turn, whatever its angle.
    if (getUI() instanceof RotateLabelUI) {//у повернутого текста ширина и высота меняются местами
      int h = theight;
      theight = twidth;
      twidth = h;
    }
    tbounds.setSize(twidth, theight);
    // grow adds 3 pixels on every side: text 40 by 15 gives 46 by 21, while the origin moves by
    // -3.
    tbounds.grow(3, 3);
    setPreferredSize(tbounds.getSize());
    setBounds(tbounds);
    // setBounds placed the label 3 pixels up and left; this restores the original location so only
    // the size grows.
    setLocation(location);
  }

  /**
   * Сохранение лейбла в XML
   * @param doc в который будет сохраняться
   * @param label в который нужно записать
   */
  public void fillLabelElement(Document doc, Element label) {
    // Writes children in this order: name, fontFace, fontSize, fontStyle, location, upperCase,
    // fontColor, bgColor and, for a rotated label, angle.
    Element ne = doc.createElement("name");
    Text t = doc.createTextNode(text);
    ne.appendChild(t);
    label.appendChild(ne);
    Element eface = doc.createElement("fontFace");
    Text tface = doc.createTextNode(fontFace);
    eface.appendChild(tface);
    label.appendChild(eface);
    Element esize = doc.createElement("fontSize");
    Text tsize = doc.createTextNode("" + fontSize);
    esize.appendChild(tsize);
    label.appendChild(esize);
    Element estyle = doc.createElement("fontStyle");
    Text tstyle = doc.createTextNode("" + fontStyle);
    estyle.appendChild(tstyle);
    label.appendChild(estyle);
    //текущий угол расположения = искомый угол
    Element eloc = doc.createElement("location");
    // The position goes out as x and y attributes rather than as text.
    eloc.setAttribute("x", "" + getLocation().x);
    eloc.setAttribute("y", "" + getLocation().y);
    label.appendChild(eloc);
    //заглавные
    Element euc = doc.createElement("upperCase");
    Text tuc = doc.createTextNode("" + upperCase);
    euc.appendChild(tuc);
    label.appendChild(euc);
    //добавление цвета
    Element ecolor = doc.createElement("fontColor");
    Text tcolor = doc.createTextNode(InterfaceUtils.colorToString(getForeground()));
    ecolor.appendChild(tcolor);
    label.appendChild(ecolor);
    //добавление цвета заливки
    Element ebcolor = doc.createElement("bgColor");
    Text tbcolor = doc.createTextNode(InterfaceUtils.colorToString(getBackground()));
    ebcolor.appendChild(tbcolor);
    label.appendChild(ebcolor);
    if (getUI() instanceof RotateLabelUI) {
      RotateLabelUI rotateUI = (RotateLabelUI)getUI();
      Element eangle = doc.createElement("angle");
      // Stored in degrees, e.g. a rotation of π/2 radians is written as "90.0".
      Text tangle = doc.createTextNode("" + Math.toDegrees(rotateUI.getRadians()));
      eangle.appendChild(tangle);
      label.appendChild(eangle);
    }
  }

  /**
   * копирование формы
   * @param origin форма, из которой клонируется
   * @return JXTcontainer склонированная
   */
  private JXTcontainer copy(JXTcontainer origin) {
    // Builds a separate container from the origin's XML element and slave-form flag through the
    // component factory.
    ComponentFactory factory = ComponentFactoryImpl.getInstance();
    JXTcontainer theCopy =
      (JXTcontainer) factory.createComponent(origin.getXMLElement(),
                                             origin.isSlaveForm());
    return theCopy;
  }

  public void setState(boolean active) {
    // Changes only the cursor and repaints; unlike setActive, it leaves the border alone.
    this.active = active;
    if (active) {
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    } else {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    repaint();
  }


  /**
   * Активен текст или нет
   * @return boolean
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Активация или неактивация текста
   */
  public void setActive(boolean active) {
    this.active = active;
    if (active) {
      // Both borders are 1 pixel wide on each side, so toggling does not shift the text inside the
      // label.
      setBorder(new LineBorder(getForeground(), 1));
      setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    } else {
      setBorder(new EmptyBorder(1, 1, 1, 1));
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * кнопа, на которой отображается текст
   * @return PolygonButton
   */
  public PolygonButton getButton() {
    return button;
  }

  public void setButton(PolygonButton button) {
    this.button = button;
  }

  /**
   * Карта, на которой рисуется текст
   * @return JXTmap
   */
  public JXTmap getMap() {
    return map;
  }

  /**
   * Setter map
   */
  public void setMap(JXTmap map) {
    this.map = map;
  }

  /**
   * Строка, идущая только в верхнем регистре, или любая
   * @return boolean
   */
  public boolean isUpperCase() {
    return upperCase;
  }

  public void setUpperCase(boolean upperCase) {
    this.upperCase = upperCase;
    if (upperCase) {
      // Converts and relabels only when turning on; turning off keeps the already upper-cased
      // text.
      text = text.toUpperCase();
      setText(text);
    }
  }
  /**
   * Текст лейбла
   */
  public String getText() {
    return super.getText();
  }

  public void setText(String text) {
    // Keeps the JLabel text and the mirror field in step, then refits the bounds.
    super.setText(text);
    this.text = text;
    determineTextBounds();
  }

  /**
   * Проверка на установленность координат
   * @return boolean
   */
  public boolean isLocationSet() {
    Point p = getLocation();
    // (0,0) counts as unset, so a label deliberately placed at the origin is treated like one
    // never placed.
    if (p.x == 0 && p.y == 0) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Гарнитура шрифта будущего текста
   * @return String
   */
  public String getFontFace() {
    return fontFace;
  }

  /**
   * Размер шрифта будущего текста
   * @return int
   */
  public int getFontSize() {
    return fontSize;
  }

  /**
   * Стиль шрифта - жирный, курсив, или то и другое
   * @return int способ формирования
   */
  public int getFontStyle() {
    return fontStyle;
  }

  public void setFontFace(String fontFace) {
    // Font setters only refit the bounds and do not call setFont, so the drawn font stays as
    // before until setFont is called.
    this.fontFace = fontFace;
    determineTextBounds();
  }

  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
    determineTextBounds();
  }

  public void setFontStyle(int fontStyle) {
    this.fontStyle = fontStyle;
    determineTextBounds();
  }

  /**
   * "Копия" лейбла
   * @return PolygonText клон
   */
  public PolygonText copy() {
    PolygonText clone = new PolygonText();
    clone.setActive(active);
    // The UI goes on before the font fields, so each refit already accounts for a rotation.
    clone.setUI(getUI());
    clone.setFontFace(fontFace);
    clone.setFontSize(fontSize);
    clone.setFontStyle(fontStyle);
    // The same Font object is set, and the map and button are shared rather than copied.
    clone.setFont(getFont());
    clone.setLocation(new Point(getLocation()));
    clone.setForeground(new Color(getForeground().getRGB()));
    clone.setBackground(new Color(getBackground().getRGB()));
    clone.setUpperCase(isUpperCase());
    clone.setMap(map);
    clone.setButton(button);
    // Text comes last, so the final refit uses the copied UI and font fields; the source text is
    // already upper-cased when that flag is on.
    clone.setText(getText());
    return clone;
  }

  public void restoreComponent(PolygonText copy) {
    // A null snapshot leaves the label unchanged.
    if (copy == null) {
      return;
    }
    // Reads the snapshot's active field directly and applies settings in the same order as copy,
    // so the last setText refits with the restored font and UI.
    setActive(copy.active);
    setUI(copy.getUI());
    setFontFace(copy.getFontFace());
    setFontSize(copy.getFontSize());
    setFontStyle(copy.getFontStyle());
    setLocation(copy.getLocation());
    setForeground(copy.getForeground());
    setBackground(copy.getBackground());
    setUpperCase(copy.isUpperCase());
    setMap(copy.getMap());
    setButton(copy.getButton());
    setText(copy.getText());
  }
}
