/*
 * Parses an answer XML element into what a window uses: per-id persistent and one-shot property
 * maps, data and static data roots, named XSLT actions, print data and local file links. init
 * walks the direct element children and dispatches on tag name; the print and upload_done tags
 * also act immediately. The second constructor parses an interface element and then merges a
 * server answer into it through update, so values from the server override local ones.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.InterfaceFile;
import ru.dalrelin.jxt.local.LocalFileLinks;
import ru.dalrelin.jxt.local.LocalFileManager;
import ru.dalrelin.jxt.print.CPrintUtilities;
import ru.dalrelin.jxt.print.PrintData;

public class Answer {

  Identity identity;

  boolean isServer;

  /**
   * Maps a widget id to its Properties; AbstractScheme.setAnswer looks entries up by its own id.
   */
  Hashtable propertiesMap = new Hashtable();
  Hashtable disposablePropertiesMap = new Hashtable();
  Hashtable actions = new Hashtable();
  JXTroot data;
  JXTroot staticData;

  PrintData printData;
  LocalFileLinks localFileLinks;

  static final String PROPERTIES = "properties";
  static final String ACTION = "action";
  static final String DATA = "data";
  static final String STATIC = "static";
  static final String PRINT = "print";
  static final String LINKS = "links";
  static final String UPLOAD_DONE = "upload_done";

  /**
   * Only element children are read and unknown tags are ignored. A repeated data, static, print or
   * links tag replaces the earlier one. Actions accumulate by name, and a repeated name replaces
   * the earlier action.
   */
  void init(JXTwindow window, Element base, boolean isServer) {
    this.isServer = isServer;
    LocalFileManager localFileManager = window.getMainWindow().getLocalFileManager();
    NodeList nl = base.getChildNodes();

    for (int i = 0; i < nl.getLength(); i++) {
      if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
        Element child = (Element)nl.item(i);
        String name = child.getTagName();
        if (name.equals(PROPERTIES))
          JXT.setPropertiesMap(child, propertiesMap, disposablePropertiesMap, false, null);
        else if (name.equals(DATA))
          data = new JXTroot(child, false);
        else if (name.equals(STATIC))
          staticData = new JXTroot(child, false);
        else if (name.equals(ACTION)) {
          XSLTAction action = new XSLTAction(child);
          actions.put(action.getName(), action);
        }
        else if (name.equals(PRINT)) {
          printData = new PrintData(child);
          // Auto-print runs during parsing, before the constructor returns.
          if (printData.isAutoPrint())
            CPrintUtilities.printData(printData, (Component) window);
        }
        else if (name.equals(LINKS))
          localFileLinks = new LocalFileLinks(localFileManager, child);
        else if (name.equals(UPLOAD_DONE)) {
          // An upload_done element makes the window's file manager approve the candidate it
          // describes.
          localFileManager.approveCandidate(child);
        }
      }
    }
  }

  public Answer(JXTwindow window, Element answerElement, boolean isServer) {
    // getElementsByTagName searches all descendants, and only the first match is used; with none,
    // identity stays null.
    NodeList nl = answerElement.getElementsByTagName("interface");
    if (nl.getLength() != 0) {
      identity = new Identity(InterfaceFile.class, (Element)nl.item(0));
    }
    init(window, answerElement, isServer);
  }

  /**
   * Identity is not set here and stays null.
   */
  public Answer(JXTwindow window, Answer fromServer, Element interfaceElement) {
    init(window, interfaceElement, fromServer.isServer());
    update(fromServer);
  }

  void update(Answer fromServer) {
    updatePropertiesMap(propertiesMap, fromServer.propertiesMap);
    updatePropertiesMap(disposablePropertiesMap, fromServer.disposablePropertiesMap);
    if (staticData != null) {
      // With static data, a new root gets the static entries first and then the server data, so
      // server keys win. Otherwise the server's root object itself is shared.
      data = new JXTroot();
      data.putAll(staticData);
      if (fromServer.data != null)
        data.putAll(fromServer.data);
    }
    else
      data = fromServer.data;
    actions.putAll(fromServer.actions);

    if (localFileLinks == null)
      localFileLinks = fromServer.localFileLinks;
    else
      localFileLinks.update(fromServer.localFileLinks);

    if (fromServer.printData != null)
      printData = fromServer.printData;
  }

  /**
   * Ids missing from map1 receive the same Properties object held in map2, not a copy. For
   * existing ids, the values from map2 overwrite matching keys.
   */
  void updatePropertiesMap(Hashtable map1, Hashtable map2) {
    for (Iterator i = map2.keySet().iterator(); i.hasNext();) {
      String id = (String)i.next();
      Properties properties1 = (Properties)map1.get(id);
      Properties properties2 = (Properties)map2.get(id);
      if(properties1 == null)
         map1.put(id, properties2);
      else
         properties1.putAll(properties2);
    }
  }

  public void updateLinksFromProperties() {
    // Creates empty links when none exist, then fills them from the persistent property map.
    if (localFileLinks == null)
      localFileLinks = new LocalFileLinks();
    if (localFileLinks != null)
      localFileLinks.updateFromProperties(propertiesMap);
  }

  public Hashtable getPropertiesMap() {
    return propertiesMap;
  }

  public Hashtable getDisposablePropertiesMap() {
    return disposablePropertiesMap;
  }

  public JXTroot getData() {
    return data;
  }

  public void setData(JXTroot data, boolean addStatic) {
    this.data = data;
    // Static entries are copied into the given root, overwriting same keys there, so the caller's
    // root is changed.
    if (addStatic && staticData != null)
      data.putAll(staticData);
  }

  public Hashtable getActions() {
    return actions;
  }

  public XSLTAction getAction(String name) {
    return (XSLTAction)actions.get(name);
  }

  public PrintData getPrintData() {
    return printData;
  }

  public LocalFileLinks getLocalFileLinks() {
    return localFileLinks;
  }

  public Identity getIdentity() {
    return identity;
  }

  public boolean isServer() {
    return isServer;
  }
}
