/*
 * Declares what a widget holding other widgets offers: its layout, sending messages as XML or as
 * widget events, data files and list, child lookup by id, and its window.
 */
package ru.dalrelin.jxt.iface;

import java.awt.LayoutManager;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.local.DataList;
import ru.dalrelin.jxt.local.Identity;

public interface JXTcontainer extends Widget {

  public LayoutManager getLayout();

  public void send(String xml, String to, String type, String id,
                   String pattern);

  public void send(Widget source,String when);

  public void addDataFile(Identity id, boolean slave);

  public DataList getDataList();

  public boolean isChangeLayoutEnabled();

  public Element getXMLElement();

  public Widget getWidget(String id);

  public JXTwindow getWindow();
}
