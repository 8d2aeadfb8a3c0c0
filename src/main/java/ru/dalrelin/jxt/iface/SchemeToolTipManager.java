/*
 * Shows a single tooltip inside the parent at a clicked point, with the text of the scheme button
 * under the click, and hides it as soon as the mouse moves. The tooltip is added as a child of the
 * parent, so it shares that parent with the buttons it searches. It is placed by explicit bounds.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.MouseInputAdapter;

public class SchemeToolTipManager  extends MouseInputAdapter implements ActionListener{


    private Timer timer;
    private int counter = 0;
    private boolean moved = false;
    private JComponent parent;

    private int lastX = -1, lastY = -1;
    public JToolTip tip;
    public SchemeToolTipManager(JComponent parent){
        this.parent = parent;
        tip = new JToolTip();
        parent.addMouseMotionListener(this);
        parent.addMouseListener(this);
        tip.setTipText(null);
        tip.setVisible(false);
        parent.add(tip);
        // The 1.5-second timer starts at once only if the parent is already showing. Otherwise it
        // starts and stops as an ancestor is added or removed.
        timer = new Timer(1500, this);
        if (parent.isShowing()) timer.start();
        parent.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) { timer.start(); }
            public void ancestorRemoved(AncestorEvent event) { timer.stop(); }
            public void ancestorMoved(AncestorEvent event) { }
        });
    }

    public void mouseMoved(MouseEvent e){
        moved = true;
        lastX = e.getX();
        lastY = e.getY();
        if (tip.isVisible()) {
            // The parent is repainted so the area the hidden tip covered is redrawn.
            tip.setVisible(false); tip.getParent().repaint();
        }
    }

    public void mouseClicked( MouseEvent e ){

        // Right-button clicks leave the tip untouched.
        if ( e.getButton() == MouseEvent.BUTTON3 ) return;

        lastX = e.getX();
        lastY = e.getY();
        moved = false;
        tip.setVisible(true);
        // Text is set before bounds because setBounds sizes the tip from its preferred size, which
        // depends on the text. The tip is placed 20 pixels below the click.
        setTipText(new Point(lastX, lastY));
        tip.getPreferredSize();
        setBounds(lastX, lastY + 20);
              }

    private void setTipText(Point clickedPoint){
         // A blank placeholder stays when no button matches. The first button whose area bounding
         // rectangle contains the click wins, so clicks in a polygon's bounding-box corners also
         // match.
         tip.setTipText("     ");

        for (int i = 0; i< tip.getParent().getComponentCount(); i++){
            if (tip.getParent().getComponent(i) instanceof SchemeButton){
                SchemeButton btn = (SchemeButton)tip.getParent().getComponent(i);
                if (btn.getArea().getBounds().contains(clickedPoint.x, clickedPoint.y))
                    {tip.setTipText(btn.getTipText());
                //было найдено соответствие кнопке
                    return;
                    }

            }
        }
    }

    public void setBounds(int x, int y){
        Dimension d = tip.getPreferredSize();
        Dimension workSpace = parent.getPreferredSize();
        double newX = x;
        double newY = y;
        // The tip is pulled left or up to fit inside the parent's preferred size. For example, a
        // 100-pixel-wide tip at x 450 in a 500-pixel space moves to x 399.
        if ( newX + d.getWidth() > workSpace.getWidth() ){
            newX = workSpace.getWidth() - d.getWidth() - 1;
        }
        if (newY + d.getHeight() > workSpace.getHeight() ){
            newY = workSpace.getHeight() - d.getHeight() - 1;
        }
        tip.setBounds((int)newX, (int)newY, (int)d.getWidth(), (int)d.getHeight());
    }


    public void actionPerformed(ActionEvent e){
    }

}
