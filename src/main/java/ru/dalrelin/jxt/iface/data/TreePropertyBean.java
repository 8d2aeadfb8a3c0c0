/*
 * Turns an XML tree description into settings on a Swing JTree and builds the tree's popup menu
 * and toolbar. The full constructor wraps a JXTtree, prepares a standard action list, then walks
 * the first treeDescription element. Each child element is passed to a setter that stores the
 * value and applies it to the tree or to the application-wide UIManager defaults. Menu and toolbar
 * are built once, lazily, from the action list, and setNodeMenuState then enables or disables
 * their items for the selected node. Node-type beans can own slave forms built from the slaveForms
 * section, and data updates and local files are forwarded to those forms.
 */
package ru.dalrelin.jxt.iface.data;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.IconUIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.factory.ComponentFactory;
import ru.dalrelin.jxt.factory.ComponentFactoryImpl;
import ru.dalrelin.jxt.factory.menu.ItemBean;
import ru.dalrelin.jxt.factory.menu.MenuFactory;
import ru.dalrelin.jxt.factory.menu.ToolBean;
import ru.dalrelin.jxt.iface.InterfaceUtils;
import ru.dalrelin.jxt.iface.JXTcontainer;
import ru.dalrelin.jxt.iface.JXTgroup;
import ru.dalrelin.jxt.iface.JXTtree;
import ru.dalrelin.jxt.iface.action.TreeActionHandler;
import ru.dalrelin.jxt.local.LocalFile;

/**
 * This bean describes properties of a tree.
 */

public class TreePropertyBean {

    /** extension of the xml files */
    public static final String XML_EXTENSION = ".xml";

    /**
     * Values stored as the JTree "JTree.lineStyle" client property, which the Metal look and feel
     * reads to draw connecting lines.
     */
    public static final String NONE_LINE_STYLE = "None";
    public static final String ANGLED_LINE_STYLE = "Angled";
    public static final String HORIZONTAL_LINE_STYLE = "Horizontal";


    /**
     * Lower-case XML keywords mapped to TreeSelectionModel constants; setSelectionMode lower-cases
     * its input before the lookup.
     */
    public static final HashMap selectionModes;

    static {
        selectionModes = new HashMap();
        selectionModes.put("single", new Integer(TreeSelectionModel.SINGLE_TREE_SELECTION));
        selectionModes.put("contiguous", new Integer(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION));
        selectionModes.put("discontiguous", new Integer(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION));
    }

    /**
     * Lower-case XML keywords mapped to the line-style values above; setLineStyle falls back to
     * the angled style for any key not found here.
     */
    public static final HashMap styles;

    static {
        styles = new HashMap();
        styles.put("angled", ANGLED_LINE_STYLE);
        styles.put("none", NONE_LINE_STYLE);
        styles.put("horizontal", HORIZONTAL_LINE_STYLE);
    }

    /** Map: UIManager icon key--icon */
    private HashMap nodeIcon;

    /** edit mode */
    private boolean editable;

    /** style of lines */
    private String lineStyle;

    /** Color of lines */
    private Color lineColor;

    /** ArrayList of action beans for the local menu */
    private ArrayList actionProperties;

    /** HashMap. Node type: properties of the corresponding node */
    private HashMap nodeProperties;

    /**
     * Built on the first getPopupMenu or getToolBar call and reused afterwards, so actions added
     * after that do not appear in the menu.
     */
    private ToolBean tools;

    private String id;

    private int selectionMode;

    private JTree tree;

    private JXTtree jxtree;

    /**
     * Root of the description; both the treeDescription and slaveForms sections are searched
     * beneath it.
     */
    private Element xmlDescription;

    /**
     * ItemBean templates for the built-in node actions; createActionList wraps each one in a
     * MenuActionBean.
     */
    private ArrayList standardActions;

    /**
     * Passed to the MenuFactory so menu items and toolbar buttons dispatch to it; its buffer also
     * decides whether paste is enabled.
     */
    private TreeActionHandler actionHandler;

    /**
     * Reads only the node descriptions from the tree description.
     */
    public void populateNodeProps() {
        // getElementsByTagName searches all descendants, so only the first treeDescription element
        // in document order is used.
        NodeList nodes = xmlDescription.getElementsByTagName("treeDescription");
        if (nodes.getLength() < 1) return;
        Element treeDesc = (Element) nodes.item(0);
        NodeList properties = treeDesc.getChildNodes();
        for (int i = 0; i < properties.getLength(); i++) {
            Node child = properties.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element property = (Element) child;
                // Only the nodes section is read here, so no JTree is touched; this is what lets
                // the one-argument constructor work without a tree.
                if (property.getNodeName().equals("nodes")) populateNodes(property);
            }
        }
    }

    public void populateTreeProperties() {
        NodeList nodes = xmlDescription.getElementsByTagName("treeDescription");
        if (nodes.getLength() < 1) {
            // A missing treeDescription leaves every default from the constructor in place.
            System.err.println("Bad structure of xml tree description! 'treeDescription' element not found.");
            return;
        }
        Element treeDesc = (Element) nodes.item(0);
        NodeList properties = treeDesc.getChildNodes();
        for (int i = 0; i < properties.getLength(); i++) {
            Node child = properties.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element property = (Element) child;
                if (property.getNodeName().equals("nodeIcon")) {
                    populateNodeIcon(property);
                } else if (property.getNodeName().equals("lineStyle")) {
                    populateLineStyle(property);
                } else if (property.getNodeName().equals("editable")) {
                    // The element's first child is expected to be a text node; "true" in any
                    // letter case enables editing, and any other text disables it.
                    setEditable(new Boolean(property.getFirstChild().getNodeValue()));
                } else if (property.getNodeName().equals("selectionMode")) {
                    setSelectionMode(property.getFirstChild().getNodeValue());
                } else if (property.getNodeName().equals("actions")) {
                    populateActions(property);
                } else if (property.getNodeName().equals("nodes")) {
                    populateNodes(property);
                } else if (property.getNodeName().equals("rootNode")) {
                    // Missing attributes come back from getAttribute as empty strings, which are
                    // passed on unchanged to the icon loader and node data.
                    setRootName(property.getAttribute("text"), property.getAttribute("icon"));
                    if (property.hasAttribute("visible")) {
                        // The root stays at the JTree's current visibility unless the visible
                        // attribute is present.
                        boolean visible = new Boolean(property.getAttribute("visible").trim()).booleanValue();
                        tree.setRootVisible(visible);
                    }
                }
            }
        }
    }

    private void populateActions(Element property) {
        NodeList actions = property.getChildNodes();
        for (int i = 0; i < actions.getLength(); i++) {
            Node child = actions.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = child.getNodeName();
                // An action element adds a new custom entry, while any other element name is
                // treated as the method name of an existing action. For example, a deleteNode
                // element updates the standard delete action; names matching nothing are ignored.
                if (nodeName.equals("action")) {
                    MenuActionBean actBean = new MenuActionBean((Element) child);
                    addActionProperty(actBean);
                } else {
                    MenuActionBean actBean = findStandardAction(nodeName);
                    if (actBean != null) actBean.populate((Element) child);
                }
            }
        }
        // Builds and caches the tools right after the actions are read, so the menu includes the
        // custom entries and reflects the updated standard ones.
        getPopupMenu();
    }

    /**
     * Compares method names ignoring case across every action, standard or custom, and returns the
     * first match or null.
     */
    public MenuActionBean findStandardAction(String methodName) {
        for (Iterator it = actionProperties.iterator(); it.hasNext(); ) {
            MenuActionBean bean = (MenuActionBean) it.next();
            if (bean.getItemBean().getMethod().equalsIgnoreCase(methodName)) return bean;
        }
        return null;
    }

    private ArrayList createActionList() {
        ArrayList actions = new ArrayList();
        for (Iterator it = standardActions.iterator(); it.hasNext(); ) {
            ItemBean ib = (ItemBean) it.next();
            // No XML element backs these standard entries; their label, method, icon and key come
            // from the ItemBean alone.
            MenuActionBean action = new MenuActionBean(null, ib);
            actions.add(action);
        }
        return actions;
    }

    private void populateNodes(Element property) {
        NodeList nodes = property.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                NodePropertyBean nodeBean = new NodePropertyBean((Element) child);
                // Keyed by node type, so a later element with the same type replaces an earlier
                // one.
                nodeProperties.put(nodeBean.getNodeType(), nodeBean);
            }
        }
    }

    private void populateLineStyle(Element property) {
        setLineStyle(property.getAttribute("style"));
        // The color is optional; without it the current line color is kept.
        if (property.hasAttribute("color"))
            setLineColor(InterfaceUtils.getColor(property.getAttribute("color")));
    }

    private void populateNodeIcon(Element property) {
        // Each attribute sets one of the UIManager tree icons: open for expanded branches, close
        // for collapsed branches, leaf for leaves.
        if (property.hasAttribute("open")) {
            addNodeIcon("Tree.openIcon", InterfaceUtils.createImageIcon(property.getAttribute("open"), null));
        }
        if (property.hasAttribute("close")) {
            addNodeIcon("Tree.closeIcon", InterfaceUtils.createImageIcon(property.getAttribute("close"), null));
        }
        if (property.hasAttribute("leaf")) {
            addNodeIcon("Tree.leafIcon", InterfaceUtils.createImageIcon(property.getAttribute("leaf"), null));
        }
    }

    public void setRootName(String name, String iconPath) {
        // The root's user object becomes an IconData that pairs the loaded icon with a
        // TreeNodeData holding the display text.
        IconData rootObj = new IconData(
                InterfaceUtils.createImageIcon(iconPath, null),
                new TreeNodeData(name)
        );
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        root.setUserObject(rootObj);
    }

    /**
     * Constructor.
     */

    public TreePropertyBean(String id, JXTtree t, Element e) {
        // Defaults are set before populateTreeProperties runs, so any element in the XML overrides
        // them.
        lineStyle = ANGLED_LINE_STYLE;
        tree = t.getTree();
        jxtree = t;
        editable = true;
        tree.setEditable(true);
        this.id = id;
        nodeIcon = new HashMap();
        nodeProperties = new HashMap();
        selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION;
        xmlDescription = e;
        actionHandler = new TreeActionHandler(jxtree);
        // editable was set to true two lines earlier, so the editing actions are always in the
        // standard list. An editable element in the XML only changes JTree editing and tool
        // states, not the list itself.
        createStandardActionMap();
        // Must come after createStandardActionMap, and both must precede populateTreeProperties so
        // XML actions can find and change the standard ones.
        actionProperties = createActionList();
        populateTreeProperties();
    }

    /**
     * Reads only node properties; tree, actions, tools and the handler stay null, so the menu,
     * toolbar and setter methods that use them are not usable on a bean built this way.
     */
    public TreePropertyBean(Element e) {
        xmlDescription = e;
        nodeProperties = new HashMap();
        populateNodeProps();
    }

    private void createStandardActionMap() {
        standardActions = new ArrayList();
        standardActions.add(new ItemBean("Просмотр", "expandNode", "/icons/viewNode.gif", KeyEvent.VK_O));

        // When editable is false, only view and refresh are listed.
        if (editable) {
            standardActions.add(new ItemBean("Создать", "createNode", "/icons/nodeAdd.gif", KeyEvent.VK_N));
            standardActions.add(new ItemBean("Переименовать", "renameNode", "/icons/nodeEdit.gif", KeyEvent.VK_R));
            standardActions.add(new ItemBean("Удалить", "deleteNode", "/icons/nodeDel.gif", KeyEvent.VK_DELETE));
            standardActions.add(new ItemBean("Копировать", "copyNode", "/icons/copy.gif", KeyEvent.VK_C));
            standardActions.add(new ItemBean("Вырезать", "cutNode", "/icons/cut.gif", KeyEvent.VK_X));
            standardActions.add(new ItemBean("Вставить", "pasteNode", "/icons/paste.gif", KeyEvent.VK_V));
        }
        standardActions.add(new ItemBean("Обновить", "refreshTree", "/icons/refresh.gif", KeyEvent.VK_U));
    }

    /**
     * Getter for property nodeIcon.
     *
     * @return Value of property nodeIcon.
     */
    public HashMap getNodeIcon() {
        return nodeIcon;
    }

    /**
     * Setter for property nodeIcon.
     *
     * @param iconMap New value of property nodeIcon.
     */
    public void setNodeIcon(HashMap iconMap) {
        this.nodeIcon = iconMap;
    }

    public void addNodeIcon(String key, Icon value) {
        // A null icon, for example from an image that failed to load, leaves both the map and the
        // UIManager default unchanged.
        if (value == null) return;
        nodeIcon.put(key, value);
        if (value != null)
            UIManager.put(key, new IconUIResource(value));
    }

    /**
     * Getter for property editable.
     *
     * @return Value of property editable.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Setter for property editable.
     *
     * @param editable New value of property editable.
     */
    public void setEditable(Boolean editable) {
        // Unboxes the Boolean, so a null argument throws; the flag is also pushed to the JTree.
        this.editable = editable.booleanValue();
        tree.setEditable(this.editable);
    }

    /**
     * Getter for property lineStyle.
     *
     * @return Value of property lineStyle.
     */
    public String getLineStyle() {
        return lineStyle;
    }

    /**
     * Setter for property lineStyle.
     *
     * @param lineStyle New value of property lineStyle.
     */
    public void setLineStyle(String lineStyle) {
        // A null or blank style keeps the current one and leaves the tree untouched.
        if (lineStyle == null || "".equals(lineStyle.trim())) return;
        // The lookup ignores case: "HORIZONTAL" becomes "horizontal" and maps to "Horizontal",
        // while an unknown word such as "dotted" falls back to "Angled".
        this.lineStyle = styles.get(lineStyle.toLowerCase()) == null ?
                ANGLED_LINE_STYLE : (String) styles.get(lineStyle.toLowerCase());
        tree.putClientProperty("JTree.lineStyle", this.lineStyle);
    }

    /**
     * Getter for property lineColor.
     *
     * @return Value of property lineColor.
     */
    public Color getLineColor() {
        return lineColor;
    }

    /**
     * Setter for property lineColor.
     *
     * @param lineColor New value of property lineColor.
     */
    public void setLineColor(Color lineColor) {
        if (lineColor == null) return;
        this.lineColor = lineColor;
        // Stored as the application-wide "Tree.hash" default, which the basic tree UI uses to
        // paint connecting lines.
        UIManager.put("Tree.hash", new ColorUIResource(lineColor));
    }


    /**
     * Getter for property actionProperties.
     *
     * @return Value of property actionProperties.
     */
    public ArrayList getActionProperties() {
        return actionProperties;
    }

    /**
     * Setter for property actionProperties.
     *
     * @param actionProperties New value of property actionProperties.
     */
    public void setActionProperties(java.util.ArrayList actionProperties) {
        this.actionProperties = actionProperties;
    }

    public void addActionProperty(MenuActionBean action) {
        // Has no effect on the menu once the tools have been built.
        actionProperties.add(action);
    }

    /**
     * Getter for property nodeProperties.
     *
     * @return Value of property nodeProperties.
     */
    public HashMap getNodeProperties() {
        return nodeProperties;
    }

    /**
     * Setter for property nodeProperties.
     *
     * @param nodeProperties New value of property nodeProperties.
     */
    public void setNodeProperties(HashMap nodeProperties) {
        this.nodeProperties = nodeProperties;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(String sm) {
        // Trims and lower-cases the name, so " Contiguous" selects CONTIGUOUS_TREE_SELECTION.
        sm = sm == null ? null : sm.trim();
        if (sm == null) return;
        Object obj = selectionModes.get(sm.toLowerCase());
        if (obj != null) {
            selectionMode = ((Integer) obj).intValue();
        }
        // Runs even for an unknown name, which just re-applies the previous mode to the selection
        // model.
        tree.getSelectionModel().setSelectionMode(selectionMode);
    }

    public JPopupMenu getPopupMenu() {
        if (tools != null) return tools.getPopupMenu();
        // With no actions at all, no menu is created and null is returned, so later calls try
        // again.
        if (actionProperties.size() < 1) return null;
        MenuFactory factory = new MenuFactory();
        factory.setActionHandler(actionHandler);
        tools = factory.createTools(actionProperties);
        // Paste starts disabled because nothing has been copied or cut yet.
        setToolState("pasteNode", false);
        // Adds the popup as a child of the JTree.
        tree.add(tools.getPopupMenu());
        return tools.getPopupMenu();
    }

    public HashMap getPopupItems() {
        // Assumes the tools already exist, so getPopupMenu must have created them first.
        return tools.getPopupItems();
    }

    public HashMap getToolButtons() {
        return tools.getToolButtons();
    }

    /**
     * A key with no menu item or no toolbar button just skips that part; a null key does nothing.
     */
    public void setToolState(String key, boolean state) {
        if (key == null) return;

        JMenuItem item = (JMenuItem) getPopupItems().get(key);
        JButton btn = (JButton) getToolButtons().get(key);
        if (item != null) item.setEnabled(state);
        if (btn != null) btn.setEnabled(state);
    }

    public void enableEditableTools(boolean state) {
        String[] keys = new String[]{"createNode", "pasteNode", "copyNode", "renameNode", "cutNode", "deleteNode"};
        // On a non-editable bean the requested state is replaced by false, so the six editing
        // tools are always disabled.
        if (editable) tree.setEditable(state);
        else state = editable;
        for (int i = 0; i < keys.length; i++) setToolState(keys[i], state);
        // Paste is allowed only while the handler's buffer holds something. For example, with
        // editable true, state true and an empty buffer, five tools end up enabled and paste
        // disabled.
        if (getActionHandler().getBuffer().size() < 1) setToolState("pasteNode", false);
    }

    public void setNodeMenuState(DefaultMutableTreeNode node) {
        // Starts from the JTree's current editability, then adds limits for the chosen node.
        enableEditableTools(tree.isEditable());
        if (node.isRoot()) {
            // The root cannot be cut, copied, deleted or renamed, but it can still be viewed and
            // can receive new or pasted children.
            setToolState("cutNode", false);
            setToolState("copyNode", false);
            setToolState("deleteNode", false);
            setToolState("renameNode", false);
            setToolState("expandNode", true);
        } else {
            // Re-enables the editing tools for a non-root node before checkNodeData narrows them
            // again.
            if (tree.isEditable()) enableEditableTools(true);
            setToolState("expandNode", true);
            // Assumes every non-root node holds an IconData user object; any other object makes
            // this cast fail.
            IconData nd = (IconData) node.getUserObject();
            checkNodeData(nd, node);
        }
        TreePath[] spaths = tree.getSelectionPaths();
        // The remaining loop only matters when two or more paths are selected.
        if (spaths == null || spaths.length < 2) return;
        for (int i = 0; i < spaths.length; i++) {
            DefaultMutableTreeNode aNode = (DefaultMutableTreeNode) spaths[i].getLastPathComponent();
            if (aNode == node) continue;
            IconData nd = (IconData) aNode.getUserObject();
            if (nd.getNodeObject().getPropertyBean() == null) continue;
            // If any other selected node is a user root, cut, copy and delete are disabled for the
            // whole selection.
            if (nd.getNodeObject().getPropertyBean().isUserRoot()) {
                setToolState("deleteNode", false);
                setToolState("cutNode", false);
                setToolState("copyNode", false);
            }
        }
    }

    private void checkNodeData(IconData nd, DefaultMutableTreeNode node) {
        // A node whose property bean marks it as a user root can only be viewed and receive
        // children; it cannot be deleted, renamed, cut or copied.
        if (nd.getNodeObject().getPropertyBean() != null &&
                nd.getNodeObject().getPropertyBean().isUserRoot()) {
            setToolState("deleteNode", false);
            setToolState("renameNode", false);
            setToolState("cutNode", false);
            setToolState("copyNode", false);
            setToolState("expandNode", true);
        }

        // A node whose data is not editable accepts no new children, no paste and no rename.
        if (!nd.getNodeObject().isEditable()) {
            setToolState("createNode", false);
            setToolState("pasteNode", false);
            setToolState("renameNode", false);
        }

        // A node that cannot have children also cannot be expanded.
        if (!node.getAllowsChildren()) {
            setToolState("createNode", false);
            setToolState("expandNode", false);
            setToolState("pasteNode", false);
        }
    }

    public JToolBar getToolBar() {
        if (tools != null) return tools.getToolBar();
        // Forces tools to be built so the toolbar shares the same actions and states as the popup
        // menu.
        getPopupMenu();
        return tools.getToolBar();
    }

    public JXTgroup generateSlaveForm(NodePropertyBean bean, Hashtable componentProps, JXTcontainer parent) {
        if (bean == null) return null;
        // Node types without a slave form id get no form.
        String formId = bean.getSlaveFormId();
        if (formId == null) return null;

        ComponentFactory factory = ComponentFactoryImpl.getInstance();

        NodeList formDescription = xmlDescription.getElementsByTagName("slaveForms");
        if (formDescription.getLength() < 1) {
            System.out.println("Slave forms not found in the description of the tree");
            return null;
        }
        NodeList forms = formDescription.item(0).getChildNodes();

        Element group = null;
        // The loop does not stop at a match, so if several forms share the id, the group from the
        // last one is used.
        for (int i = 0; i < forms.getLength(); i++) {
            if (forms.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
            Element form = (Element) forms.item(i);
            if (formId.equals(form.getAttribute("id"))) {
                NodeList nl = form.getElementsByTagName("group");
                if (nl.getLength() < 1) {
                    System.out.println("Element group has been expected in the slave form " + formId);
                }
                // The first group element anywhere inside the matching form becomes the form's
                // layout.
                group = (Element) nl.item(0);
            }
        }

        if (group == null) {
            System.out.println("The slave form " + formId + " not found!");
            return null;
        }

        // The factory builds the components from that group element, using componentProps and the
        // given parent container.
        JXTgroup container = (JXTgroup) factory.createGUI(group, componentProps, parent, true);

        // Keeps the generated form and its source element on the node bean so updateData and
        // setLocalFile can reach them later.
        bean.setSlaveForm(container);
        bean.setSlaveElement(group);

        return container;
    }

    public TreeActionHandler getActionHandler() {
        return actionHandler;
    }

    public void updateData(JXTobject data) {
        if (nodeProperties == null) return;
        Iterator iterator = nodeProperties.values().iterator();
        // Every node type that has a slave form gets the new data; types without a form are
        // skipped.
        while (iterator.hasNext()) {
            NodePropertyBean bean = (NodePropertyBean) iterator.next();
            if (bean == null) continue;
            JXTgroup group = bean.getSlaveForm();
            if (group != null) {
                group.updateData(data);
            }
        }
    }

    public boolean setLocalFile(LocalFile localFile) {
        if (nodeProperties == null) {
            return false;
        }
        Iterator iterator = nodeProperties.values().iterator();
        boolean ret = false;
        while (iterator.hasNext()) {
            NodePropertyBean bean = (NodePropertyBean) iterator.next();
            if (bean == null) continue;
            JXTgroup group = bean.getSlaveForm();
            if (group != null) {
                // Every slave form is offered the file, even after one accepts it; the result is
                // true if at least one accepted.
                if (group.setLocalFile(localFile)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public JTree getTree() {
        return tree;
    }
}
