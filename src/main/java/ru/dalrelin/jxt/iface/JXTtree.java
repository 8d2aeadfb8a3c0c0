/*
 * A Swing split pane that shows a tree of nodes built from XML on the left, with an optional
 * toolbar above it, and the selected node's slave form on the right. setAnswer applies the
 * answer's per-widget properties, then links data through DataLink, and setData either rebuilds
 * the tree from a JXTstruct or updates matching nodes in place. Selecting a node shows its slave
 * form, filling the form's widgets with the node's object through the shared current Answer.
 * collect writes either the action handler's buffered tree changes or the slave form's data,
 * wrapped in elements that follow the node path. Each model event notifies the parent container,
 * and the cell editor records renames.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.factory.tree.TreeBuilder;
import ru.dalrelin.jxt.iface.action.IconCellRenderer;
import ru.dalrelin.jxt.iface.action.TreeActionHandler;
import ru.dalrelin.jxt.iface.data.IconData;
import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.NodePropertyBean;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.iface.data.TreeNodeData;
import ru.dalrelin.jxt.iface.data.TreePropertyBean;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/**
 * Класс Tree - дерево.
 */
public class JXTtree extends JSplitPane implements Widget, DataProcessor, Cloneable
{

    /**
     * Resource path of the icon given to the root node in the constructor.
     */
    public static final String DEFAULT_ROOT_ICON = "/icons/root.gif";

    /**
     * Статус узла по умолчанию
     */
    public static final String DEFAULT_COMMAND = "command";

    /**
     * Внутренний идентификатор узла
     */
    public static final String ATTRIBUTE_NODE_INNER_ID = "termId";

    /**
     * Определяет тип узла
     */
    public static final String ATTRIBUTE_NODE_TYPE = "type";

    /**
     * Раскрывать ли узел
     */
    public static final String ATTRIBUTE_NODE_EXPAND = "expand";

    /**
     * Обновлять дерево при получении данных
     */
    public static final String ATTRIBUTE_REFRESH = "refresh";

    /**
     * Идентификатор узла дерева
     */
    public static final String ATTRIBUTE_NODE_ID = "nodeId";

    /**
     * Версия узла дерева
     */
    public static final String ATTRIBUTE_NODE_VER = "nodeVersion";

    /**
     * Свойство: имя корневого узла
     */
    public static final String PROPERTY_ROOT_NODE_NAME = "rootName";
    /**
     * Owning container; it supplies the window used to build node objects and receives the send
     * call on model changes. The model listener checks it for null.
     */
    private JXTcontainer parent;
    private String id;
    private Properties properties;
    private boolean scroll;
    private Object constraints;
    /**
     * Keys of the last disposable property set; recover reapplies the base properties for exactly
     * these keys.
     */
    private Set recoverKeys;
    /**
     * Set when disposable properties were applied; the next newAnswer calls recover and clears it.
     */
    private boolean dispose;
    /**
     * Lets the first showSlaveForm after a disposable answer keep the disposable map; that call
     * then resets it to false.
     */
    private boolean showDispose;
    /**
     * When true, collect in MODE_CHANGED runs even if the tree reports no change.
     */
    private boolean mask;
    /**
     * Set by the model listener on any model event; together with mask it gates collection in
     * MODE_CHANGED.
     */
    private boolean changed;
    private int focusPosition;
    /**
     * Built from the widget's XML element; holds the action handler, popup menu, toolbar, tool
     * states and the node property beans keyed by node type.
     */
    TreePropertyBean treeProperties;
    private JScrollPane treePane;
    private JTextField statusField;
    private JTree tree;
    private JToolBar toolBar;
    private JPopupMenu popupMenu;
    private DefaultTreeModel model;
    private DefaultMutableTreeNode root;
    /**
     * Map from widget id to Properties, shared with the whole window; used to find slave form and
     * slave widget properties such as query and source.
     */
    private Hashtable allProperties;
    private JXTgroup slaveGroup;
    /**
     * Current data link; each setAnswer builds a new one from the previous link and the answer.
     */
    private DataLink dataLink;
    /**
     * Node whose slave form is shown; collect and setDataToTreeNode read it, and removing the
     * slave form resets it to null.
     */
    private DefaultMutableTreeNode currentEditingNode;
    /**
     * Last answer received. showSlaveForm and clearDisposableProps dereference it, so setAnswer
     * must run before any node is shown.
     */
    private Answer curAnswer;
    JXTtype type;

    /** Несамостоятельная подформа, то есть используемая внутри другой формы */
    boolean isSlaveForm;

    public JXTtree(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm)
    {
        // Horizontal split: the tree (or the toolbar and tree pane) goes left, the selected node's
        // slave form goes right.
        super(JSplitPane.HORIZONTAL_SPLIT);



        this.setOneTouchExpandable(true);
        this.properties = new Properties();
        // Initial divider position in pixels, leaving room for the tree pane's 200-pixel minimum
        // width.
        this.setDividerLocation(250);
        this.isSlaveForm = isSlaveForm;
        this.parent = parent;
        allProperties = originPropertiesMap;
        // The id keys this widget's entries in the answer's property maps and is the default tag
        // name in collect.
        id = element.getAttribute("id");
        scroll = JXT.getBoolean(element.getAttribute("scroll"));



        //create root node
        root = new DefaultMutableTreeNode(new IconData(InterfaceUtils.
                createImageIcon(DEFAULT_ROOT_ICON, null),
                new TreeNodeData("/")));

        // The listener is added before any nodes are built, so setRoot, nodeChanged and
        // nodeStructureChanged calls made later all reach JXTtree's model listener.
        model = new DefaultTreeModel(root);
        model.addTreeModelListener(new JXTTreeModelListener());
        tree = new JTree();
        tree.setDragEnabled(true);
        tree.setModel(model);



        //create icon renderer
        TreeCellRenderer renderer = new IconCellRenderer();
        tree.setCellRenderer(renderer);

        tree.addTreeSelectionListener(new NodeSelectionListener());
        // The trigger keeps a reference to this tree to reach its JTree, action handler and popup
        // menu.
        tree.addMouseListener(new PopupTrigger(this));
        treePane = new JScrollPane(tree);

        //create toolbar
        treeProperties = new TreePropertyBean(id, this, element);
        // The action handler needs the parent container before any tool or popup action runs.
        treeProperties.getActionHandler().setParent(parent);
        popupMenu = treeProperties.getPopupMenu();
        JSplitPane leftPane = null;

        // A toolbar is added only when the element declares actions; it then sits above the tree
        // in a vertical split, otherwise the scroll pane is placed directly.
        if (treeProperties.getActionProperties().size() > 0)
        {
            leftPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            leftPane.setBottomComponent(treePane);
            leftPane.setTopComponent(treeProperties.getToolBar());
            this.setLeftComponent(leftPane);
        }
        else
        {
            this.setLeftComponent(treePane);
        }
        treePane.setMinimumSize(new Dimension(200, 100));

        // Checked after the property bean has been built, so the custom editor is installed only
        // if the tree is already editable at this point.
        if (tree.isEditable())
        {
            DefaultTreeCellEditor cellEditor = new DefaultTreeCellEditor(tree,
                    new DefaultTreeCellRenderer())
            {

                // Records the row's user object as the action handler's editing data. If the
                // handler holds no data afterwards, no editor component is returned. Otherwise the
                // node is marked "rename" before the default editor is built.
                @Override
                public Component getTreeCellEditorComponent(JTree tree, Object value,
                        boolean isSelected, boolean expanded,
                        boolean leaf, int row)
                {

                    //remember the edited node's data and mark it as renamed

                    TreePath editingPath = tree.getPathForRow(row);
                    DefaultMutableTreeNode editingNode = (DefaultMutableTreeNode) editingPath.
                            getLastPathComponent();
                    // The data is taken from the row under edit, not from the current selection.
                    treeProperties.getActionHandler().setEditingData(editingNode.
                            getUserObject());

                    if (treeProperties.getActionHandler().getEditingData() == null)
                    {
                        return null;
                    }

                    treeProperties.getActionHandler().getEditingData().getNodeObject().
                            setStatus("rename");

                    return super.getTreeCellEditorComponent(tree, value, isSelected,
                            expanded, leaf, row);
                }

                @Override
                public boolean isCellEditable(EventObject event)
                {
                    // Renaming is possible only when the popup menu defines a "renameNode" item,
                    // whatever the editor itself would allow.
                    if (treeProperties.getPopupItems().get("renameNode") == null)
                    {
                        return false;
                    }
                    return super.isCellEditable(event);
                }
            };
            // EditNodeListener writes the typed text back into the node and buffers the rename.
            cellEditor.addCellEditorListener(new EditNodeListener());
            tree.setCellEditor(cellEditor);
        }
    }

    /**
     * Order matters: dynamic properties are applied and merged into the base properties.
     * Disposable ones are applied but not merged, so recover can later restore the base values.
     * Only then is the data linked and, if new, shown.
     */
    public void setAnswer(Answer answer)
    {
        curAnswer = answer;

        Hashtable propertiesMap = answer.getPropertiesMap();

        if (propertiesMap.size() != 0)
        {
            Properties dynamicProperties = (Properties) propertiesMap.get(id);
            if (dynamicProperties != null)
            {
                // Applied to the widget first, then kept in the base properties so later recovers
                // restore these values.
                setProperties(dynamicProperties, dynamicProperties.keySet());
                properties.putAll(dynamicProperties);
            }
        }




        Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();

        if (disposablePropertiesMap.size() != 0)
        {
            Properties prop = (Properties) disposablePropertiesMap.get(id);
            if (prop != null)
            {
                // The disposable keys are remembered so recover can reapply the base values for
                // the same keys.
                recoverKeys = prop.keySet();
                setProperties(prop, recoverKeys);
                dispose = true;
                showDispose = true;
            }
        }

        // link to data
        try
        {
            // The new link is built from the previous one. If linking fails, the message is
            // printed and the tree keeps its current content.
            dataLink = new DataLink(this, dataLink, answer);
        }
        catch (DataLinkException e)
        {
            System.err.println(e.getMessage());
            return;
        }
        // The tree is refilled only when the link is ready and reports data it has not delivered
        // yet.
        if (dataLink.ready())
        {
            if (dataLink.newData())
            {
                setData(dataLink.getData());
            }
        }
    }

    public void updateData(JXTobject data)
    {
        // Passes the object to the property bean; the tree nodes are not touched here.
        treeProperties.updateData(data);
    }

    public void setData(DataLink dataLink)
    {
        // An equal link is ignored so the same data is not shown twice.
        if (dataLink.equals(this.dataLink))
        {
            return;
        }
        this.dataLink = dataLink;
        setData(dataLink.getData());
    }

    public JXTobject getData()
    {
        return dataLink.getData();
    }

    /**
     * A null object is ignored. A JXTstruct either updates existing nodes or replaces the whole
     * tree, and a JXTarray updates one node per element.
     */
    public void setData(JXTobject object)
    {
        if (object == null)
        {
            return;
        }

        if (object instanceof JXTstruct)
        {
            //данные могут обновляться
            boolean refresh = new Boolean(
                    ((JXTstruct) object).getXMLDescription().
                    getAttribute(ATTRIBUTE_REFRESH)).booleanValue();

            //если текущее дерево заполнено, и специально не оговорено, что дерево должно
            //обновиться полстью, обновляем
            if (!refresh && root.getChildCount() >= 1)
            {
                updateNode((JXTstruct) object);
            }
            else
            {
                JXTstruct struct = (JXTstruct) object;
                if (root.getChildCount() > 0)
                {
                    tree.repaint();
                    tree.removeAll();
                    // The new root reuses the old root's user object, so the root icon and text
                    // survive the rebuild; setRoot also fires a structure change to the model
                    // listener.
                    root = new DefaultMutableTreeNode(root.getUserObject());
                    model.setRoot(root);
                    tree.setModel(model);
                }

                // Nodes are built under the fresh root, then the first child is selected and nodes
                // are expanded through TreeBuilder.
                buildTree(struct.getXMLDescription(), root);
                setSelectedRoot();
                TreeBuilder.expandTreeNodes(tree, root);
            }
        }
        else if (object instanceof JXTarray)
        {
            JXTarray array = (JXTarray) object;
            // Only the array's first element may select its node and show the slave form; later
            // ones update silently.
            boolean showForm = true;
            for (int i = 0; i < array.size(); i++)
            {
                updateNode(array.get(i).getXMLDescription(), showForm);
                showForm = false;
            }
        }
    }

    /**
     * Устанавливает дефолтный путь (корень) раскрывает,
     * выделяет и скроллит.
     * Устанавливает соответствующий статус
     */
    public void setSelectedRoot()
    {

        TreePath rootPath = new TreePath(root);
        // The root is expanded and editing tools are enabled even when the root itself is hidden.
        tree.expandPath(rootPath);
        treeProperties.enableEditableTools(true);

        // The root is selected only if it is visible; a hidden root cannot hold the selection.
        if (tree.isRootVisible())
        {
            tree.setSelectionPath(rootPath);
            tree.scrollPathToVisible(rootPath);
            treeProperties.setNodeMenuState(root);
        }

        // When the root has children, the first child's selection replaces the root's, so the
        // slave form follows that child through the selection listener.
        if (root.getChildCount() > 0)
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getFirstChild();
            this.treeProperties.setNodeMenuState(child);
            TreePath spath = new TreePath(child.getPath());
            tree.expandPath(spath);
            tree.setSelectionPath(spath);
            tree.scrollPathToVisible(spath);
        }



    }

    /**
     * Проверяет дерево на наличие nodeId для всех узлов.
     * @param parent - узел относительно которого все проверяется.
     * @return да если все узлы дерева имеют node id. Если хоть один не имеет идентификатора возвращается нет.
     */
    private boolean checkNodeId(DefaultMutableTreeNode parent)
    {
        // Depth-first walk that returns false at the first node without a node id; a node with no
        // children yields true.
        for (int i = 0; i < parent.getChildCount(); i++)
        {

            DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
            TreeNodeData nodeData = ((IconData) child.getUserObject()).getNodeObject();

            if (nodeData.getNodeId() == null)
            {
                return false;
            }
            else if (child.getChildCount() > 0)
            {
                if (!checkNodeId(child))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each element child of the description updates its matching node; text and other DOM nodes
     * are skipped. Only the first element child may select its node and show its form. If any node
     * matched, the view and menu state are refreshed.
     */
    private void updateNode(JXTobject nodeObj)
    {
        boolean refresh = false;
        Element description = nodeObj.getXMLDescription();
        NodeList elist = description.getChildNodes();
        boolean showForm = true;
        for (int i = 0; i < elist.getLength(); i++)
        {
            Node child = elist.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {

                Element echild = (Element) child;
                if (updateNode((Element) child, showForm))
                {
                    refresh = true;
                }
                showForm = false;
            }
        }
        if (refresh)
        {
            tree.revalidate();
            treeProperties.enableEditableTools(true);
            // The menu state is reset from whatever is selected after the updates.
            TreePath path = tree.getSelectionPath();
            if (path != null)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                treeProperties.setNodeMenuState(node);
            }
            tree.repaint();
        }
    }

    /**
     * Finds the node by inner id, or else by node id, and replaces its data with a fresh object
     * built from the element. Returns true when a node was found and changed.
     */
    private boolean updateNode(Element element, boolean showForm)
    {

        //У узла может измениться тип и его данные
        String innerId = element.getAttribute(ATTRIBUTE_NODE_INNER_ID);

        // DOM getAttribute returns "" for a missing attribute, so id, version and type are never
        // null here.
        String id = element.getAttribute("id");

        String nodeVer = element.getAttribute("ver");
        boolean expand = new Boolean(element.getAttribute(ATTRIBUTE_NODE_EXPAND)).booleanValue();

        // A blank inner id becomes null so the search falls back to the node id.
        innerId = innerId != null && !"".equals(innerId.trim()) ? innerId : null;
        String nodeType = element.getAttribute(ATTRIBUTE_NODE_TYPE);
        nodeType = nodeType == null ? null : nodeType.trim();


        // The search starts at the root's children; the root itself is never matched.
        DefaultMutableTreeNode newNode = traverseTreeNodes(root, innerId, id);
        if (newNode != null)
        {

            TreeNodeData tnd = null;
            // A non-empty type selects a new property bean by type name; an empty type keeps the
            // node's current bean.
            if (nodeType != null && !"".equals(nodeType))
            {
                // An unknown type gives a null bean; the node then gets no icons and keeps its
                // current allowsChildren setting.
                NodePropertyBean nb = (NodePropertyBean) treeProperties.getNodeProperties().
                        get(nodeType);
                tnd = new TreeNodeData(TreeBuilder.createObject(element, parent.getWindow()), nb);
                Icon[] icons = null;

                if (nb != null)
                {

                    if (nb.isAllowChildren())
                    {
                        newNode.setAllowsChildren(true);
                    }
                    else
                    {
                        newNode.setAllowsChildren(false);
                    }

                    icons = nb.getIconsArray();
                }

                tnd.setPropertyBean(nb);
                newNode.setUserObject(new IconData(icons, tnd));
                // The model is told so that the view measures the new label.
                model.nodeChanged(newNode);
            }
            else
            {
                // The existing bean, icons and slave form stay with the node; only its object
                // changes.
                NodePropertyBean ob = ((IconData) newNode.getUserObject()).getNodeObject().getPropertyBean();
                tnd = new TreeNodeData(TreeBuilder.createObject(element, parent.getWindow()), ob);
                newNode.setUserObject(new IconData(ob == null ? null : ob.getIconsArray(), tnd));
                model.nodeChanged(newNode);
            }

            // Node id and version from the element are stored so collect can send them back as
            // "id" and "ver".
            tnd.setNodeAttribute(ATTRIBUTE_NODE_ID, id);
            tnd.setNodeAttribute(ATTRIBUTE_NODE_VER, nodeVer);
            tnd.setExpand(expand);

            // The parent's subtree is expanded through TreeBuilder so the updated node can become
            // visible.
            TreeBuilder.expandTreeNodes(tree, (DefaultMutableTreeNode) newNode.getParent());

            if (showForm)
            {
                TreePath npath = new TreePath(newNode.getPath());
                tree.setSelectionPath(npath);
                tree.scrollPathToVisible(npath);

                showSlaveForm(tnd);
                // The shown node becomes the one collect reads slave form data for.
                currentEditingNode = newNode;
            }
            return true;
        }
        return false;
    }

    /**
     * Осуществляет поиск узла по внутреннему ИД (если задан), иначе по ИД узла.
     * Возвращает найденный узел или null.
     */
    private DefaultMutableTreeNode traverseTreeNodes(DefaultMutableTreeNode parentNode, String innerId, String sid)
    {

        // Each child's subtree is searched before the child itself, so a matching descendant wins
        // over a matching ancestor. For example, with A (id 1) holding B (id 1), a search for id 1
        // returns B.
        DefaultMutableTreeNode searchingNode = null;
        for (int i = 0; i < parentNode.getChildCount(); i++)
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) parentNode.getChildAt(i);
            TreeNodeData nodeData = ((IconData) child.getUserObject()).getNodeObject();

            if (child.getChildCount() > 0)
            {
                // The result is kept and returned at once if the subtree produced a match.
                searchingNode = traverseTreeNodes(child, innerId, sid);
            }
            if (searchingNode != null)
            {
                return searchingNode;
            }

            // With an inner id given, only inner ids are compared; node ids are compared only when
            // no inner id was passed.
            if (innerId != null)
            {
                if (nodeData.getInnerId().equals(innerId))
                {
                    return child;
                }
            }
            else if (sid.equals(nodeData.getNodeId()))
            {
                return child;
            }
        }
        return searchingNode;
    }

    private void buildTree(Element treeXml, DefaultMutableTreeNode parentNode)
    {

        // A new builder is made per call from the shared property bean, so the built nodes get the
        // beans and icons configured for this tree.
        TreeBuilder builder = new TreeBuilder(this.treeProperties);

        builder.buildTree(treeXml, parentNode, parent.getWindow());
    }

    public void newAnswer()
    {
        // Disposable properties last for one answer; the next answer restores the base values.
        if (dispose)
        {
            recover();
        }
    }

    public void recover()
    {

        // Reapplies the base values for the keys that the disposable set had overridden.
        setProperties(properties, recoverKeys);
        dispose = false;
    }

    public void setProperties(Properties properties, Set keys)
    {
        // Common widget properties go through InterfaceUtils; only the root name is handled here.
        InterfaceUtils.setCommonProperties(this, properties, keys);

        if (properties.getProperty(PROPERTY_ROOT_NODE_NAME) != null)
        {
            String rootName = properties.getProperty(PROPERTY_ROOT_NODE_NAME);
            ((IconData) this.root.getUserObject()).getNodeObject().setNodeText(rootName);
        }
    }

    public void setMask(boolean mask)
    {
        this.mask = mask;
    }

    /**
     * Returns early for MODE_CLEAR, for MODE_CHANGED with neither a change nor a mask, and for
     * MODE_LIST when this id is not listed. Otherwise it writes either buffered tree changes or
     * slave form data, then re-shows the selected node's form.
     */
    public void collect(Document doc, Element ascend, short mode,
            boolean isQuery, ArrayList widgetList, String param) throws InvalidDataException
    {
        if (mode == InterfaceUtils.MODE_CLEAR)
        {
            return;
        }

        if (mode == InterfaceUtils.MODE_CHANGED && !changed && !mask)
        {
            return;
        }

        if (mode == InterfaceUtils.MODE_LIST && !widgetList.contains(getID()))
        {
            return;
        }

        // This local is a tag name from the "query" or "source" property, defaulting to the widget
        // id; it shadows the root node field.
        String root;
        if (isQuery)
        {
            root = properties.getProperty("query", id);
        }
        else
        {

            root = properties.getProperty("source", id);
        }

        // если в дереве есть изменения, отправляем их
        if (treeProperties.getActionHandler().getChanges().size() > 0)
        {
            // The pasteNode tool is enabled only if the copy buffer holds nodes and the tree is
            // editable.
            TreeActionHandler.NodeBuffer buffer = treeProperties.getActionHandler().getBuffer();
            if (buffer.size() > 0 && tree.isEditable())
            {
                treeProperties.setToolState("pasteNode", true);
            }
            else
            {
                treeProperties.setToolState("pasteNode", false);
            }
            // Tree changes take priority; slave form data is not collected in the same call.
            collectTreeChanges(doc, ascend);
        }
        else if (this.currentEditingNode != null)
        {
            NodePropertyBean curNodeProps = ((IconData) this.currentEditingNode.getUserObject()).getNodeObject().getPropertyBean();
            // Wrapper for the slave widgets' output; it is later nested inside the node's query
            // path.
            Element slaveData = doc.createElement("slaveData");
            collectSlaveFormData(doc, slaveData, mode, isQuery, widgetList, param,
                    curNodeProps == null ? null : curNodeProps.getSlaveForm());
            tree.revalidate();

            // The slave data is placed under elements for the root path and the node path.
            createHierarhy(doc, ascend, new Path(root), slaveData);
        }

        // After collection the slave form is rebuilt for the current selection, or removed when
        // nothing is selected.
        TreePath selPath = tree.getSelectionPath();
        if (selPath == null)
        {
            removePrevSlaveForm(this);
        }
        else
        {
            tree.expandPath(selPath);
            tree.scrollPathToVisible(selPath);
            // The selected node becomes the current editing node, even if it differs from the node
            // whose data was just collected.
            currentEditingNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
            showSlaveForm(((IconData) this.currentEditingNode.getUserObject()).getNodeObject());
        }
    }

    private void collectTreeChanges(Document doc, Element asc)
    {
        Element treeChanges = null;
        // The buffer is drained: each popped node is written once and removed, so the same changes
        // are not sent by a later collect.
        TreeActionHandler.NodeBuffer cbuffer = treeProperties.getActionHandler().getChanges();

        while (cbuffer.size() > 0)
        {
            DefaultMutableTreeNode node = cbuffer.popNode();
            // A node without user data has nothing to send.
            if (node.getUserObject() == null)
            {
                continue;
            }
            Element changes = collectChangedData(node, doc);
            if (node.getParent() != null)
            {
                // A node with a parent is wrapped in elements named after its ancestors, from the
                // root down to its parent, each carrying that ancestor's ids. A parentless node is
                // appended as is.
                Element query = createQueryElement((DefaultMutableTreeNode) node.getParent(),
                        createQueryPath((DefaultMutableTreeNode) node.getParent(), null), changes, doc);
                asc.appendChild(query);
            }
            else
            {
                asc.appendChild(changes);

            }
        }
    }

    /**
     * @param node - узел содержащий данные об изменяемом объекте
     * @param doc - объект документ
     * @return Element созданный на основе полученных данных 
     */
    private Element collectChangedData(DefaultMutableTreeNode node,
            Document doc)
    {
        TreeNodeData nodeData = ((IconData) node.getUserObject()).getNodeObject();
        JXTobject obj = nodeData.getNodeObj();

        // The element is named after the node object's name. Node id and version become "id" and
        // "ver" when present, and the inner id is always set.
        Element el = doc.createElement(obj.getName());

        if (nodeData.getNodeAttribute(ATTRIBUTE_NODE_ID) != null)
        {
            el.setAttribute("id", nodeData.getNodeAttribute(ATTRIBUTE_NODE_ID));
        }
        if (nodeData.getNodeAttribute(ATTRIBUTE_NODE_VER) != null)
        {
            el.setAttribute("ver", nodeData.getNodeAttribute(ATTRIBUTE_NODE_VER));
        }

        el.setAttribute(ATTRIBUTE_NODE_INNER_ID, nodeData.getInnerId());

        // Field values are added only for renamed or created nodes (a created node has the code of
        // the createNode action). Other nodes carry just their identifying attributes.
        if ("rename".equals(nodeData.getStatus()) || "create".equals(nodeData.getStatus())
                || treeProperties.getActionHandler().getStatus("createNode").equals(nodeData.getStatus()))
        {
            if (obj instanceof JXTstruct)
            {
                // Only the struct's JXTfield members become child elements.
                buildXMLFromStruct((JXTstruct) obj, doc, el);
            }
            else if (obj instanceof JXTfield)
            {
                Element fName = doc.createElement(obj.getName());
                Text val = doc.createTextNode(obj.getValue(obj.getName()).toString());
                fName.appendChild(val);
                if (el == null)
                {
                    el = fName;
                }
                else
                {
                    el.appendChild(fName);
                }
            }
        }

        // Every child is written recursively, whatever its status, so a changed node is sent with
        // its whole subtree. Unchanged children carry only their identifying attributes.
        for (int i = 0; i < node.getChildCount(); i++)
        {
            Element childChanges = collectChangedData((DefaultMutableTreeNode) node.getChildAt(i), doc);
            el.appendChild(childChanges);
        }
        return el;
    }

    /**
     * Добавляет поля структуры в элемент asc.
     */
    private void buildXMLFromStruct(JXTstruct struct,
            Document doc, Element asc)
    {
        if (asc == null)
        {
            asc = doc.createElement(struct.getName());
        }

        // Each JXTfield member becomes an element named after the field, holding its value's
        // toString as text. Other member kinds are skipped.
        Iterator it = struct.keySet().iterator();
        while (it.hasNext())
        {
            JXTobject obj = struct.getObject(it.next());
            if (obj instanceof JXTfield)
            {
                Element structName = doc.createElement(obj.getName());
                Text structVal = doc.createTextNode(obj.getValue(obj.getName()).toString());
                if (structVal != null)
                {
                    structName.appendChild(structVal);
                }
                asc.appendChild(structName);
            }
        }
    }


    /**
     * Создает дерево конкретной иерархии.
     *
     * */
    private void createHierarhy(Document doc, Element ascend, Path rootPath, Element slaveData)
    {
        // Requires currentEditingNode to be set; collect calls this only in that case.
        TreeNodeData curNodeData = ((IconData) this.currentEditingNode.getUserObject()).getNodeObject();
        NodePropertyBean curNodeProps = curNodeData.getPropertyBean();
        // The element chain for the widget's root path is created under ascend, and the node
        // hierarchy is added inside it.
        Element hierarhy = InterfaceUtils.createElement(doc, ascend, rootPath);

        Properties slaveFormProps = null;
        if (curNodeProps != null && allProperties != null && curNodeProps.getSlaveFormId() != null)
        {
            slaveFormProps = (Properties) allProperties.get(curNodeProps.getSlaveFormId());
        }

        // The slave form's "query" property, if any, gives the element names for the node
        // hierarchy.
        String query = slaveFormProps == null ? null : slaveFormProps.getProperty("query");


        Path queryPath = new Path(query);

        // With no usable query path, the names of the nodes from the tree root down to the current
        // node are used.
        if (queryPath.size() < 1)
        {
            queryPath = createQueryPath(currentEditingNode, null);
        }
        hierarhy.appendChild(createQueryElement(currentEditingNode, queryPath, slaveData, doc));
        ascend.appendChild(hierarhy);
    }

    /**
     * Создает путь до выбранного узла
     * @param node - выбранный узел
     * @param path - уже собранная часть пути
     * @return - путь.
     */
    private Path createQueryPath(DefaultMutableTreeNode node, Path path)
    {

        // Climbs from the node to the tree root, inserting each node object's name at the front.
        // For example, C under B under root A yields [A, B, C]. The root's name is included.
        if (path == null)
        {
            path = new Path("");
        }

        TreeNodeData nodeData = ((IconData) node.getUserObject()).getNodeObject();
        String name = nodeData.getNodeObj().getName();
        path.add(0, name);
        if (node.getParent() == null)
        {
            return path;
        }
        return createQueryPath((DefaultMutableTreeNode) node.getParent(), path);

    }

    /**
     * Consumes the path from its end, wrapping desc one level per step while climbing the parents.
     * For path [A, B, C] starting at node C with desc D, the result is A containing B containing C
     * containing D. The path list is emptied as it goes.
     */
    private Element createQueryElement(DefaultMutableTreeNode node, Path queryPath, Element desc, Document doc)
    {
        // An empty path returns desc unwrapped.
        if (queryPath.size() == 0)
        {
            return desc;
        }

        TreeNodeData nodeData = ((IconData) node.getUserObject()).getNodeObject();

        // The element's name comes from the path, while its id, inner id and version come from the
        // node at this level. The two match only when the path came from createQueryPath.
        Element asc = doc.createElement((String) queryPath.remove(queryPath.size() - 1));
        String nid = nodeData.getNodeAttribute(ATTRIBUTE_NODE_ID);
        if (nid != null && !"".equals(nid))
        {
            asc.setAttribute("id", nodeData.getNodeAttribute(ATTRIBUTE_NODE_ID));
        }
        asc.setAttribute(ATTRIBUTE_NODE_INNER_ID, nodeData.getInnerId());

        String ver = nodeData.getNodeAttribute(ATTRIBUTE_NODE_VER);
        if (ver != null && !"".equals(ver))
        {
            asc.setAttribute("ver", ver);
        }

        if (desc != null)
        {
        	asc.appendChild(desc);
        }

        //если в пути остались еще элементы, и у текущего узла есть родитель
        if (queryPath.size() > 0 && node.getParent() != null)
        {
            asc = createQueryElement((DefaultMutableTreeNode) node.getParent(), queryPath, asc, doc);
        }

        return asc;
    }

    private void collectSlaveFormData(Document doc, Element ascend,
            short mode, boolean isQuery, ArrayList widgetList, String param, JXTcontainer group)
            throws InvalidDataException
    {

        // A node without a slave form contributes nothing.
        if (group == null)
        {
            return;
        }
        Container container = (Container) group;
        // A scroll pane's content is read through its viewport.
        if (container instanceof JScrollPane)
        {
            container = ((JScrollPane) group).getViewport();
        }

        for (int i = 0; i < container.getComponentCount(); i++)
        {
            Component component = container.getComponent(i);
            // Nested containers are searched recursively, except tables, which are handled as a
            // single data processor.
            if ((component instanceof JXTcontainer) && !(component instanceof JXTtable))
            {
                collectSlaveFormData(doc, ascend, mode, isQuery, widgetList, param,
                        (JXTcontainer) component);
            }
            else if (component instanceof DataProcessor && !(component instanceof JXTlabel))
            {
                DataProcessor widget = (DataProcessor) component;
                // Each widget writes its own data into ascend; the node text may then be updated
                // from what it wrote.
                widget.collect(doc, ascend, mode, isQuery, widgetList, param);
                setDataToTreeNode(widget, ascend, isQuery);
            }
            else if (component instanceof Widget)
            {
                ((Widget) component).newAnswer();
            }
        }
    }

    private void setDataToTreeNode(DataProcessor widget, Element element, boolean isQuery)
    {
        TreeNodeData nodeData = ((IconData) currentEditingNode.getUserObject()).getNodeObject();
        NodePropertyBean nodeProps = nodeData.getPropertyBean();
        String tagName = null;

        // Widgets without their own entry fall back to empty properties, so their tag name is
        // their id.
        Properties widgetProps = (Properties) this.allProperties.get(widget.getID());
        if (widgetProps == null)
        {
            widgetProps = new Properties();
        }
        if (isQuery)
        {
            tagName = widgetProps.getProperty("query", widget.getID());
        }
        else
        {

            tagName = widgetProps.getProperty("source", widget.getID());
        }

        // Takes the first element with the widget's tag anywhere under element, and the first text
        // child of that element.
        NodeList list = element.getElementsByTagName(tagName);
        String value = null;

        if (list.getLength() > 0)
        {
            NodeList childList = list.item(0).getChildNodes();
            for (int i = 0; i < childList.getLength(); i++)
            {
                Node node = childList.item(i);
                if (node.getNodeType() == Node.TEXT_NODE)
                {
                    value = node.getNodeValue();
                    break;
                }
            }
        }
        if (value != null && !"".equals(value))
        {
            JXTobject obj = nodeData.getNodeObj();
            String widgetSource = widgetProps.getProperty("source");
            // The node text changes only when the widget's source matches the bean's text source.
            // For example, a widget with source "name" that writes <name>Foo</name> renames the
            // node to "Foo".
            if (widgetSource != null && widgetSource.equals(nodeProps.getTextSource()))
            {
                nodeData.setNodeText(value);
            }
        }
    }

    public Widget clone(int batchHeight, int batchCount)
    {
        Widget theClone = null;
        try
        {
            // Object.clone makes a shallow copy: the copy shares the model, tree, beans and maps
            // with this one. On failure the trace is printed and null is returned.
            theClone = (Widget) super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            ex.printStackTrace();
        }
        return theClone;
    }

    public JXTcontainer getParentContainer()
    {
        return parent;
    }

    public String getID()
    {
        return id;
    }

    public Object getConstraints()
    {
        return constraints;
    }

    public void setConstraints(Object c)
    {
        if (c == null)
        {
            // A null constraint is replaced by default GridBagConstraints.
            constraints = new GridBagConstraints();
        }
        else
        {
            constraints = c;
        }
    }

    public boolean isScrollable()
    {
        return scroll;
    }

    public void invalidInput(InvalidDataException e)
    {
    }

    public int getFocusPosition()
    {
        return -2;
    }

    public void setFocusPosition(int focus)
    {
    }

    public Properties getProperties()
    {
        return properties;
    }

    public String getProperty(String key)
    {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String def)
    {
        return properties.getProperty(key, def);
    }

    public void setProperty(String key, String value)
    {
        properties.setProperty(key, value);
    }

    public void setType(Identity identity, JXTtype type)
    {
    }

    public JXTtype getType()
    {
        return type;
    }

    public boolean isSlaveForm()
    {
        return this.isSlaveForm;
    }

    public boolean setLocalFile(LocalFile localFile)
    {
        // Both the data link and the property bean are offered the file; the result is true if
        // either accepts it.
        boolean ret = false;
        if (dataLink != null)
        {
            if (dataLink.setLocalFile(localFile))
                ret = true;
        }
        if ( treeProperties.setLocalFile(localFile))
        {
            ret = true;
        }
        return ret;
    }

    private void removePrevSlaveForm(JSplitPane splitPane)
    {
        // Only when a form is shown is it removed and the current editing node reset.
        Component slaveForm = splitPane.getRightComponent();
        if (slaveForm != null)
        {
            splitPane.remove(slaveForm);
            this.currentEditingNode = null;
        }
    }

    public JTree getTree()
    {
        return this.tree;
    }

    public TreePropertyBean getTreeProperties()
    {
        return this.treeProperties;
    }

    /**
     * The slave form is built once per node property bean and cached in the bean, so nodes of the
     * same type share one form. If none can be built, any shown form is removed.
     */
    private void showSlaveForm(TreeNodeData nodeData)
    {
        if (nodeData == null)
        {
            System.out.println("node data is null");
            return;
        }

        NodePropertyBean bean = nodeData.getPropertyBean();
        if (bean == null)
        {
            return;
        }
        if (bean.getSlaveForm() == null)
        {
            // Generation uses the window-wide property map and the parent container.
            JXTgroup slaveGroup = treeProperties.generateSlaveForm(bean, allProperties, parent);
            if (slaveGroup == null)
            {
                removePrevSlaveForm(JXTtree.this);
                return;
            }

            bean.setSlaveForm(slaveGroup);
        }

        try
        {
            // Errors while filling or laying out the form are printed, and the form is still
            // shown.
            setDataToGroup(bean.getSlaveForm(), nodeData);
            bean.getSlaveForm().revalidate();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The form replaces any previous right component.
        this.setRightComponent(bean.getSlaveForm());

        // Right after a disposable answer, the first shown form keeps its disposable properties.
        // Later shows remove them from the current answer's map for every widget in the shown
        // form.
        if (!showDispose)
        {
            clearDisposableProps(null);
        }
        else
        {
            showDispose = false;
        }
    }

    private void setDataToGroup(JXTcontainer group, TreeNodeData nodeData)
    {
        if (group == null)
        {
            return;
        }
        Container container = (Container) group;
        if (container instanceof JScrollPane)
        {
            container = ((JScrollPane) group).getViewport();
        }


        // Only direct children are filled, not widgets inside nested containers.
        for (int i = 0; i < container.getComponentCount(); i++)
        {
            if (container.getComponent(i) instanceof Widget)
            {
                Widget widget = (Widget) container.getComponent(i);

                try
                {
                    // The shared current answer has its data replaced with the node's object
                    // before each widget reads it. A node object that is not a JXTroot, or a
                    // widget that is not a DataProcessor, throws ClassCastException; the message
                    // is printed and that widget is skipped.
                    curAnswer.setData((JXTroot) nodeData.getJXTObject(), true);
                    ((DataProcessor) widget).setAnswer(curAnswer);
                }
                catch (ClassCastException e)
                {
                    System.err.println(e.getMessage());
                }

            }
        }
    }

    private void clearDisposableProps(String widgetID)
    {
        // The map belongs to the current answer, so removals affect every later reader of that
        // answer.
        Hashtable dprops = curAnswer.getDisposablePropertiesMap();
        if (widgetID != null)
        {
            Properties props = (Properties) dprops.get(widgetID);
            if (props != null)
            {
                dprops.remove(widgetID);
            }
        }
        else
        {
            // Without an id, every widget in the shown slave form is cleared.
            clearDisposableProps(dprops, (Container) getRightComponent());
        }
    }

    private void clearDisposableProps(Hashtable dprops, Container container)
    {
        // Only the shown slave form's widgets lose their disposable properties; the window's
        // other widgets may still be reading this answer.
        for (int i = 0; i < container.getComponentCount(); i++)
        {
            Component component = container.getComponent(i);
            // The walk removes entries for widgets at every depth, including widgets that are
            // containers themselves.
            if (component instanceof Widget && ((Widget) component).getID() != null)
            {
                dprops.remove(((Widget) component).getID());
            }
            if (component instanceof Container)
            {
                clearDisposableProps(dprops, (Container) component);
            }
        }
    }

    //---------------------------------------------------------- =============
    //                       Listeners
    //---------------------------------------------------------- =============
    private class NodeSelectionListener implements TreeSelectionListener
    {

        private TreeNodeData nodeData;
        private NodePropertyBean bean;

        /**
         * Updates the menu state for the new selection, then shows, refreshes or removes the slave
         * form depending on the node's data and bean.
         */
        public void valueChanged(TreeSelectionEvent event)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().
                    getLastPathComponent();
            JXTtree.this.treeProperties.setNodeMenuState(node);
            Object obj = node.getUserObject();
            JSplitPane splitPane = JXTtree.this;

            if (!(obj instanceof IconData))
            {
                removePrevSlaveForm(splitPane);
                return;
            }

            IconData iconData = (IconData) obj;
            nodeData = iconData.getNodeObject();

            // The node becomes current even if it has no slave form.
            currentEditingNode = node;

            if (nodeData == null || nodeData.getPropertyBean() == null)
            {
                removePrevSlaveForm(splitPane);
                return;
            }

            bean = nodeData.getPropertyBean();
            // Nodes whose bean names no slave form id clear the right side.
            if (bean.getSlaveFormId() == null)
            {
                //у узла нет подформы - убираем предыдущую
                removePrevSlaveForm(splitPane);
                return;
            }
            /******* если подформа уже создана, обновляем ее *****/
            JXTgroup group = bean.getSlaveForm();
            if (group != null)
            {
                // A form that already exists is told about a new answer, which restores any
                // disposable properties, before it is refilled with this node's object.
                group.newAnswer();
            }
            //если подформа не была сгенерирована, генерируем ее
            showSlaveForm(nodeData);
            tree.scrollPathToVisible(event.getPath());
        }
    }

    private static class PopupTrigger extends MouseAdapter
    {

        private final JXTtree owner;

        private PopupTrigger(JXTtree owner)
        {
            this.owner = owner;
        }

        public void mouseReleased(MouseEvent event)
        {
            // Either the platform's popup trigger or a right-button release opens the menu;
            // releases away from any node are ignored.
            if (event.isPopupTrigger() || event.getButton() == MouseEvent.BUTTON3)
            {
                int x = event.getX();
                int y = event.getY();
                TreePath path = owner.tree.getPathForLocation(x, y);
                if (path == null)
                {
                    return;
                }

                TreeActionHandler.NodeBuffer buffer = owner.treeProperties.getActionHandler().getBuffer();

                // The node under the cursor is selected first, so the selection listener updates
                // the menu state before the menu opens.
                owner.tree.setSelectionPath(path);
                owner.tree.scrollPathToVisible(path);

                owner.popupMenu.show(owner.tree, x, y);
            }
        }
    }

    public class JXTTreeModelListener implements TreeModelListener
    {

        /**
         * Every model event marks the tree changed. The newest buffered change is peeked without
         * removing it; collectTreeChanges drains the buffer later. With no buffered change,
         * nothing is sent.
         */
        public void treeNodesChanged(TreeModelEvent e)
        {
            changed = true;
            TreeActionHandler.NodeBuffer changes = 
                  treeProperties.getActionHandler().getChanges();
            
            DefaultMutableTreeNode node = changes.peekNode();

            if (node == null)
            {
                return;
            }

            String status = DEFAULT_COMMAND;
            // If the user object is no longer IconData, the editor's recorded data is put back as
            // the user object and its status is used.
            if (node.getUserObject() instanceof IconData)
            {
                status = ((IconData) node.getUserObject()).getNodeObject().getStatus();
            }
            else if (treeProperties.getActionHandler().getEditingData() != null)
            {
                status = treeProperties.getActionHandler().getEditingData().getNodeObject().getStatus();
                node.setUserObject(treeProperties.getActionHandler().getEditingData());
            }

            // The parent is told which action to run, with mode "changed" and the node's status.
            String actionName = properties.getProperty("action");
            String modeName = "changed";

            //если parent не установлен, то подтверждение на изменение дерева не отправляется
            //если отправка подтверждения не удалась, то блокируем работу с деревом
            if (parent != null)
            {
                try
                {
                    parent.send(actionName, modeName, status, null, null);
                }
                catch (Exception ex)
                {
                    // A failed send disables the editing tools; they are re-enabled on the next
                    // full load or update.
                    treeProperties.enableEditableTools(false);
                }
            }
        }

        public void treeNodesInserted(TreeModelEvent e)
        {
            // Insertions, removals and structure changes follow the same path, so each one
            // produces a send.
            treeNodesChanged(e);
        }

        public void treeNodesRemoved(TreeModelEvent e)
        {
            treeNodesChanged(e);
        }

        public void treeStructureChanged(TreeModelEvent e)
        {
            treeNodesChanged(e);
        }
    }

    private class EditNodeListener implements CellEditorListener
    {

        public void editingCanceled(ChangeEvent e)
        {
        }

        public void editingStopped(ChangeEvent e)
        {
            // The edited node is taken from the selection, so the selection must still be on that
            // node when editing stops.
            TreePath path = tree.getSelectionPath();
            DefaultMutableTreeNode editingNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            IconData editingData = treeProperties.getActionHandler().getEditingData();
            if (editingData == null)
            {
                // With no recorded data the node keeps no user object and nothing is buffered.
                editingNode.setUserObject(editingData);
                return;
            }

            TreeNodeData data = editingData.getNodeObject();

            //узел нередактируемый, либо это пользовательский корень
            if (!data.isEditable() || (data.getPropertyBean() != null &&
                    (data.getPropertyBean().isUserRoot() || !data.getPropertyBean().isEditable())))
            {
                editingNode.setUserObject(editingData);
                JOptionPane.showMessageDialog(JXTtree.this,
                        "Узел запрещено переименовывать!");
                return;
            }

            DefaultTreeCellEditor editor = (DefaultTreeCellEditor) tree.getCellEditor();
            // The typed text becomes the node text; the IconData is then set again as the user
            // object so the node keeps its icon and data whatever the editor committed.
            String newVal = editor.getCellEditorValue().toString();
            data.setNodeText(newVal);
            editingNode.setUserObject(editingData);

            // The node is buffered with its status, which the editor set to "rename", so the next
            // collect sends it.
            treeProperties.getActionHandler().saveChangesInBuffer(editingNode,data.getStatus());
            // The structure change fires the model listener, which reports the rename to the
            // parent container.
            model.nodeStructureChanged(editingNode);
            editingData = null;

        }
    }
}
