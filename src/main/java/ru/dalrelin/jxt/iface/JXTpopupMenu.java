/*
 * A popup menu that acts as the container for widgets placed in another widget's context menu. It
 * takes its window from the owner's parent container when built, and prepare creates extra items
 * from a type's menu element. Answers, newAnswer and local files are passed to each child that is
 * a Widget. A send collects the owner's value, when the owner is a DataProcessor, into a new
 * document rooted at the query name and hands it to the window's network. Most other container
 * methods return empty values.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JPopupMenu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.factory.ComponentFactory;
import ru.dalrelin.jxt.factory.ComponentFactoryImpl;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.local.DataList;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTpopupMenu extends JPopupMenu implements JXTcontainer {
    /**
     * The owner must also be a Widget, as the constructor and isSlaveForm cast it.
     */
    JXTMenuContainer widget;
    JXTwindow window;

    public JXTpopupMenu(JXTMenuContainer widget) {
        this.widget = widget;
        JXTcontainer c = ((Widget)widget).getParentContainer();
        // The owner's parent container must already be set, since its window is read here.
        this.window = c.getWindow();
        if(widget instanceof Component) {
            setInvoker((Component)widget);
        }
    }

    public void prepare(JXTtype type) {
        Element menuElement = type.getMenuElement();
        ComponentFactory factory;
        Element widgetElement;
        Widget w;
        NodeList nl;

        if(menuElement != null) {
            factory = ComponentFactoryImpl.getInstance();
            // One properties map read from the menu element is passed to every item created from
            // its children.
            Hashtable properties = JXT.getPropertiesMap(menuElement, true);
            nl = menuElement.getChildNodes();
            int pos = 0;

            // Only element children become items; text and comment nodes are skipped.
            for(int i = 0; i < nl.getLength(); i++) {
                if(nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    widgetElement = (Element)nl.item(i);
                    // This menu is passed as each new item's container.
                    w = factory.createGUI(widgetElement, properties, this, ((Widget)widget).isSlaveForm());
                    // Each item is inserted after the previous one. Menu-element items therefore appear in
                    // their defined order, above any items the owner added.
                    insert((Component)w, pos++);
                }
            }
        }
    }

    // An empty menu is not shown
    public void show(Component parent, int x, int y) {
        if(getComponentCount() != 0) {
            super.show(parent, x, y);
        }
    }

    //JXTcontainer
    public void send(String actionName, String modeName, String query, String param, String list) {
        // Only a DataProcessor owner has a value to send; otherwise nothing happens.
        if(!(widget instanceof DataProcessor)) return;

        DataProcessor dp = (DataProcessor)widget;
        Document doc = JXT.getDocumentBuilder().newDocument();
        Element element = doc.createElement(query);
        try {
            // Collects the owner's value as a query with mode -1 and no widget list; a validation
            // error is logged and nothing is sent.
            dp.collect(doc, element, (short) -1, true, null, param);
        } catch (InvalidDataException ide) {
            System.err.println(ide);
            return;
        }
        // The query goes out through the main window's network, tagged with this window's handle
        // and interface identity.
        window.getMainWindow().getNet().query(doc, element, window.getHandle(), window.getInterfaceIdentity());
    }

    //JXTcontainer
    public void send(Widget source, String propertyName) {
        // The source's property named propertyName gives the mode; query defaults to the source's
        // id and param to an empty string.
        send(source.getProperty("action"), source.getProperty(propertyName), source.getProperty("query", source.getID()),
             source.getProperty("param", ""), source.getProperty("list"));
    }

    public JXTwindow getWindow() {
        return window;
    }

    public LayoutManager getLayout() {
        return null;
    }

    public void addDataFile(Identity owner, boolean attach) {
        window.addDataFile(owner, attach);
    }

    public boolean isChangeLayoutEnabled() {
        return false;
    }

    public Element getXMLElement() {
        return null;
    }

    public Widget getWidget(String id) {
        return null;
    }

    public DataList getDataList() {
        return window.getDataList();
    }

    //JXTcontainer
    public void newAnswer() {
        for(int i = 0; i < getComponentCount(); i++) {
            if(getComponent(i) instanceof Widget) {
                ((Widget)getComponent(i)).newAnswer();
            }
        }
    }

    //JXTcontainer
    public void setAnswer(Answer answer) {
        for(int i = 0; i < getComponentCount(); i++) {
            if(getComponent(i) instanceof Widget) {
                ((Widget)getComponent(i)).setAnswer(answer);
            }
        }
    }

    //JXTcontainer
    public String getID() {
        return "";
    }

    public JXTcontainer getParentContainer() {
        // The parent is the window, not the owning widget.
        return window;
    }

    //JXTcontainer
    public void recover() {
    }

    //JXTcontainer
    public boolean isScrollable() {
        return false;
    }

    //JXTcontainer
    public void setConstraints(Object c) {
    }

    //JXTcontainer
    public Object getConstraints() {
        return null;
    }

    //JXTcontainer
    public void setProperties(Properties properties, Set keys) {
    }

    //JXTcontainer
    public Widget clone(int batchHeight, int batchCount) {
        return null;
    }

    //JXTcontainer
    public int getFocusPosition() {
        // Returns -2, unlike the -1 the widgets here use when the focus attribute is missing.
        return -2;
    }

    //JXTcontainer
    public void setFocusPosition(int focus) {
    }

    //JXTcontainer
    public Properties getProperties() {
        return null;
    }

    //JXTcontainer
    public String getProperty(String key) {
        return null;
    }

    //JXTcontainer
    public String getProperty(String key, String def) {
        // The menu keeps no properties, so every lookup yields the default.
        return def;
    }

    //JXTcontainer
    public void setProperty(String key, String value) {
    }

    public boolean isSlaveForm() {
        return ((Widget)widget).isSlaveForm();
    }

    public boolean setLocalFile(LocalFile localFile) {
        // Offers the file to each child widget without stopping at the first that accepts, and
        // reports whether any did.
        boolean ret = false;
        for(int i = 0; i < getComponentCount(); i++) {
            if(getComponent(i) instanceof Widget) {
                if(((Widget)getComponent(i)).setLocalFile(localFile)) {
                    ret = true;
                }
            }
        }
        return ret;
    }
}
