package ru.dalrelin.jxt.iface.plaf;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Рисование метки под произвольным углом
 *
 */
public class RotateLabelUI extends BasicLabelUI
{
  /** Конструктор
  * @param angle угол поворота
  */
  public RotateLabelUI(int angle)
  {
    // Only angles 90, 270, -90 and 180 get a translation in paint. Other angles rotate about the
    // component origin and may draw outside it.
    radians = Math.toRadians(angle);
    this.angle = angle;
  }

  /**
   * Повернуть на 90 градусов
   */
  public RotateLabelUI()
  {
    this(90);
  }
  
  private static final int sLABEL_WIDTH = 24;

  public Dimension getPreferredSize(JComponent c)
  {
    Dimension dim = super.getPreferredSize(c);
    // Except at 180 degrees, width is fixed at 24 and the height is the unrotated text width. A
    // label whose text is 80 pixels wide asks for 24 x 80.
    if(angle == 180)
      return dim;
    return new Dimension(sLABEL_WIDTH, dim.width);
  }

  /**
   * Нарисовать метку
   * @param g контекст
   * @param c компонент
   */
  public void paint(Graphics g, JComponent c)
  {
    JLabel label = (JLabel)c;
    String text = label.getText();
    Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();

    if ((icon == null) && (text == null))
      return;

    FontMetrics fm = g.getFontMetrics();
    // Reuses the shared Insets object instead of allocating one on every paint.
    paintViewInsets = c.getInsets(paintViewInsets);

    paintViewR.x = paintViewInsets.left;
    paintViewR.y = paintViewInsets.top;
    
    // Except at 180 degrees the label is laid out as if unrotated, so the view width comes from
    // the component height and the view height from its width.
    if(angle != 180){
      // Changing the height value.
      paintViewR.height = c.getWidth() - (paintViewInsets.left + paintViewInsets.right);

      // Changing the width value.
      paintViewR.width = c.getHeight() - (paintViewInsets.top + paintViewInsets.bottom);
    }else{
      paintViewR.height = c.getHeight() - (paintViewInsets.top + paintViewInsets.bottom);
      paintViewR.width = c.getWidth() - (paintViewInsets.left + paintViewInsets.right);
    }


    // The rectangles are static and still hold the previous label's layout, so they are cleared
    // before layoutCL fills them.
    paintIconR.height = paintIconR.width = paintIconR.x = paintIconR.y = 0;
    paintTextR.height = paintTextR.width = paintTextR.x = paintTextR.y = 0;

    // layout the text and icon
    String clippedText = layoutCL(label, fm, text, icon, paintViewR, paintIconR, paintTextR);

    Graphics2D g2 = (Graphics2D)g;
    // Saved so the rotation and translation are undone at the end and do not carry into later
    // painting with this Graphics.
    AffineTransform tr = g2.getTransform();

    // Rotate and translate this Graphics2D clockwise.
    g2.rotate(radians);

    // After a clockwise 90 degree rotation the content lies left of the component. Shifting by the
    // component width in rotated coordinates brings it back.
    if(angle == 90)
      g2.translate(0, -c.getWidth());
    else if((angle == 270 || angle == -90))
      g2.translate(-c.getHeight(), 0);
    else if(angle == 180)
      g2.translate(-c.getWidth(), -c.getHeight());

     // Setting up an icon
    if(icon != null)
      icon.paintIcon(c, g, paintIconR.x, paintIconR.y);

     // Setting up a text
    if(text != null)
    {
      int textX = paintTextR.x;
      // Text is painted from its baseline, so the ascent is added to the top of the text box.
      int textY = paintTextR.y + fm.getAscent();

      if(label.isEnabled()==true)
        paintEnabledText(label, g, clippedText, textX, textY);
      else
        paintDisabledText(label, g, clippedText, textX, textY);
    }

    g2.setTransform(tr);
  }

  /**
   * Получить угол поворота в радианах
   * @return угол поворота
   */
  public double getRadians()
  {
    return radians;
  }

  /**
   * Установить угол поворота
   * @param radians угол поворота в радианах
   */
  public void setRadians(double radians)
  {
    this.radians = radians;
    this.angle = (int)Math.round(Math.toDegrees(radians));
  }

  /**
   * Получить угол поворота
   * @return угол поворота
   */
  public int getAngle()
  {
    return angle;
  }
  
  // ---------------------------- Данные ---------------------------

  /** Общий экземпляр отрисовки */
  static
  {
    // Runs before the static rectangles below are created, so the constructor must not use them.
    labelUI = new RotateLabelUI();
  }

  // Shared Rectangles and Insets used during (re)painting
  private static Rectangle paintIconR = new Rectangle();
  /**
   * These are shared by every RotateLabelUI, so painting must happen on one thread, the Swing
   * event thread.
   */
  private static Rectangle paintTextR = new Rectangle();
  private static Rectangle paintViewR = new Rectangle();
  private static Insets paintViewInsets = new Insets(0, 0, 0, 0);

  private double radians;
  private int angle;
}
