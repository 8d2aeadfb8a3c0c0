/*
 * Forwards mouse clicks on a Widget to its parent container. A left single click is sent as
 * "click" and a left double click as "doubleClick". A right click on a JXTMenuContainer opens its
 * popup menu at the click position.
 */
package ru.dalrelin.jxt.iface.action;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import ru.dalrelin.jxt.iface.JXTMenuContainer;
import ru.dalrelin.jxt.iface.JXTbutton;
import ru.dalrelin.jxt.iface.JXTcheckbox;
import ru.dalrelin.jxt.iface.JXTlistbox;
import ru.dalrelin.jxt.iface.JXTtoggleButton;
import ru.dalrelin.jxt.iface.Widget;

public class MouseClickAction extends MouseAdapter {
    private Widget source;

    public MouseClickAction(Widget source) {
        this.source = source;
    }

    public void mouseClicked(MouseEvent me) {
    	if (me.getButton() == 1) {
    		String property = null;
			// A single click on a button, checkbox, list box or toggle button sends nothing. Click
			// counts above two set no property, so nothing is sent for them either.
			if (me.getClickCount() == 1) {
    			if (source instanceof JXTbutton || source instanceof JXTcheckbox
    				|| source instanceof JXTlistbox || source instanceof JXTtoggleButton) {
    				return;
    			}    			
    			property = "click";
    		} else if (me.getClickCount() == 2) {
    			property = "doubleClick";
    		}
    		if ((property != null)&&(source.getParentContainer() != null)) {
    				source.getParentContainer().send(source, property);
    		}
    	} else if ((me.getButton() == 3)&&(source instanceof JXTMenuContainer)) {
    		 ((JXTMenuContainer)source).showPopupMenu(me.getX(), me.getY());
    	}
    }
}
