/*
 * Transparent component that paints one polygon area and carries an id, an enabled state, an
 * active flag and tooltip text. setActive writes that text into the static tip shared by all
 * buttons only while both active and state are true, and clears the tip otherwise.
 */
package ru.dalrelin.jxt.iface;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JToolTip;

import ru.dalrelin.jxt.iface.data.JXTfield;

public class SchemeButton extends JComponent {

    public static JToolTip tip = null;
    public static final String CURRENT_BUTTON_KEY = "currentButton";
    private PolygonArea area;
    private String ida;
    private boolean active;
    private boolean state;
    private String tipText;

    public SchemeButton() {
        super();
        setOpaque(false);
        active = true;
        setState(true);
    }

    public SchemeButton(String ida, String state) {
        this();
        this.ida = ida;
        // Only "true", in any letter case, yields true; null or any other text disables the
        // button.
        setState(new Boolean(state).booleanValue());
    }


    public void paintComponent(Graphics g) {
        // 1 - outline only, 2 - filled with the area background
        AbstractScheme.paintPolygon((Graphics2D) g, area,
                       area.getBg() == null ? (short) 1 :
                       (short) 2);
    }



    public PolygonArea getArea() {
        return area;
    }

    public void setArea(PolygonArea gp) {
        area = gp;
        // The given area is changed in place: its stroke becomes 3 pixels wide.
        area.setStroke(new BasicStroke(3));
    }

    public String getIda() {
        return ida;
    }

    public void setIda(String ida) {
        this.ida = ida;
    }

    public void setActive(boolean value) {
        active = value;
        if (active && state) {
            // tip must be assigned before this runs, since it is static and starts null.
            tip.setTipText(tipText);
        } else {
            tip.setTipText(null);
        }
    }

    public boolean isActive() {
        return active;
    }


    public boolean isState() {
        return state;
    }


    public void setState(boolean state) {
        this.state = state;
        if (!state) {
            // Disabling discards the text, so re-enabling does not bring it back until setTipText
            // runs again.
            tipText = null;
        }
    }


    public String getTipText() {
        return tipText;
    }


    public void setTipText(Object tipText) {
        if (tipText == null) {
            this.tipText = null;
            return;
        }
        // The argument must be a JXTfield whose value holds a String; otherwise the casts throw
        // ClassCastException.
        JXTfield field = (JXTfield) tipText;

        this.tipText = (String) field.getValue().getValue();
    }

}
