package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Холст бланка билета: поля размещаются на нём по координатам (без менеджера компоновки),
 * фон расчерчен сеткой через 10 мм, мышью рисуется рамка выделения полей.
 */
public class GridPanel extends JPanel {
    private static final Color GRID_COLOR = new Color(230, 230, 230);
    /**
     * Рамка выделения, как её тянет мышь (ширина и высота могут быть отрицательными)
     */
    private Rectangle currentRect;
    /**
     * Рамка, приведённая к положительным размерам и обрезанная по холсту
     */
    private Rectangle rectToDraw;
    private Rectangle previousRectDrawn = new Rectangle();

    public GridPanel() {
        super(null);
    }

    /**
     * Начинает рамку выделения в точке p
     */
    public void initCurrentRect(Point p) {
        currentRect = new Rectangle(p.x, p.y, 0, 0);
    }

    /**
     * Продолжает рамку до точки события и перерисовывает старую и новую рамки
     */
    public void updateSize(MouseEvent e) {
        if (currentRect == null) return;
        currentRect.setSize(e.getX() - currentRect.x, e.getY() - currentRect.y);
        updateDrawableRect(getWidth(), getHeight());
        Rectangle totalRepaint = rectToDraw.union(previousRectDrawn);
        repaint(totalRepaint.x, totalRepaint.y, totalRepaint.width + 1, totalRepaint.height + 1);
    }

    /**
     * Приводит рамку к положительным размерам, обрезает её по холсту compWidth x compHeight
     * и запоминает предыдущую
     */
    public void updateDrawableRect(int compWidth, int compHeight) {
        int x = currentRect.x;
        int y = currentRect.y;
        int width = currentRect.width;
        int height = currentRect.height;
        if (width < 0) {
            width = -width;
            x = x - width + 1;
            if (x < 0) {
                width += x;
                x = 0;
            }
        }
        if (height < 0) {
            height = -height;
            y = y - height + 1;
            if (y < 0) {
                height += y;
                y = 0;
            }
        }
        if (x + width > compWidth) width = compWidth - x;
        if (y + height > compHeight) height = compHeight - y;

        if (rectToDraw != null) {
            previousRectDrawn.setBounds(rectToDraw);
            rectToDraw.setBounds(x, y, width, height);
        } else {
            rectToDraw = new Rectangle(x, y, width, height);
        }
    }

    /**
     * Делает активными поля, попавшие в рамку или пересекающие её, остальные - неактивными,
     * и убирает рамку
     */
    public void activateComponents() {
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) instanceof TicketField) {
                TicketField f = (TicketField) getComponent(i);
                f.setActive(rectToDraw != null && rectToDraw.intersects(f.getBounds()));
            }
        }
        currentRect = null;
        rectToDraw = null;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        double step = Rule.setIncrement(true) * 10;
        g.setColor(GRID_COLOR);
        for (double x = step; x < getWidth(); x += step)
            g.drawLine((int) x, 0, (int) x, getHeight());
        for (double y = step; y < getHeight(); y += step)
            g.drawLine(0, (int) y, getWidth(), (int) y);
        if (currentRect != null && rectToDraw != null) {
            g.setColor(Color.MAGENTA);
            g.drawRect(rectToDraw.x, rectToDraw.y, rectToDraw.width - 1, rectToDraw.height - 1);
        }
    }
}
