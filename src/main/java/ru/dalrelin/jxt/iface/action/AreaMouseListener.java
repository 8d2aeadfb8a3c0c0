/*
 * Finds which SchemeButton area on a JXTscheme contains the mouse point and reacts to it. On each
 * move, buttons whose area holds the cursor and whose isState() is true become active, and the
 * rest are deactivated. A click on such a button stores it under "currentButton" in
 * SharedObjectFactory, then either shows the scheme's popup menu or sends a "query" request.
 */
package ru.dalrelin.jxt.iface.action;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.iface.JXTscheme;
import ru.dalrelin.jxt.iface.PolygonText;
import ru.dalrelin.jxt.iface.SchemeButton;

/*
 * Слушатель перемещения и щелчков мыши на схеме
 */
public class AreaMouseListener extends MouseInputAdapter
{
    private JXTscheme scheme;    // ссылка на схему

    // конструктор
    public AreaMouseListener(JXTscheme scheme) {
        this.scheme = scheme;
    }

    /**
     * Scans children in component order and returns the first SchemeButton whose area contains the
     * point, or null if none does, so overlapping areas resolve to the lower index.
     */
    private SchemeButton searchArea(MouseEvent e) {
        // проверяем координаты кнопок
        Rectangle rscheme = scheme.getBounds();
        int xp = e.getX();
        int yp = e.getY();
        for(int k=0;k<scheme.getComponentCount();k++) {
            Component c = scheme.getComponent(k);
            if(c instanceof SchemeButton) {
                SchemeButton b = (SchemeButton)c;
                if(b.getArea().getArea().contains(xp, yp)) {
                    return b;
                }
            }
        }
        return null;
    }

    public void mouseClicked(MouseEvent e) {
        if(e.getSource() instanceof PolygonText) {
            PolygonText pt = (PolygonText)e.getSource();
            Rectangle tbounds = pt.getBounds();
            // Shifts the event into scheme coordinates by the label's origin, e.g. a click at
            // (5,5) on a PolygonText at (100,40) becomes (105,45).
            e.translatePoint(tbounds.x, tbounds.y);
        }
        SchemeButton cbtn = searchArea(e);
        if(cbtn != null) {
            if(cbtn.isState()) {
                // если кнопка отображает состояние,
                // т.е. если она активная и доступная для пользователя
                // то кладем ее в holder и посылаем запрос (сдвоеный щелчок)
                SharedObjectFactory.addObject("currentButton", cbtn);
                // если нажата правая кнопка мыши - выводим контекстное
                // меню для текущей кнопки
                if(e.getButton() == MouseEvent.BUTTON3) {
                    scheme.getSchemeTools().getPopupMenu().show(scheme, e.getX(), e.getY());
                } else if(e.getClickCount() > 1) {
                    SchemeActionHandler.sendRequest(scheme, "query");
                }
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        for(int k=0;k<scheme.getComponentCount();k++) {
            Component c = scheme.getComponent(k);
            if(c instanceof SchemeButton) {
                SchemeButton b = (SchemeButton)c;
                if(b.getArea().getArea().contains(e.getX(), e.getY())
                        && b.isState()) {
                    b.setActive(true);
                } else if(b.isActive()) {
                    b.setActive(false);
                }
            }
        }
        // Repaints after every move, even when no button changed state.
        scheme.repaint();
    }
}
