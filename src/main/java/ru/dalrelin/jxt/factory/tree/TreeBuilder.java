package ru.dalrelin.jxt.factory.tree;

import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.iface.JXTwindow;
import ru.dalrelin.jxt.iface.data.IconData;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.iface.data.NodePropertyBean;
import ru.dalrelin.jxt.iface.data.TreeNodeData;
import ru.dalrelin.jxt.iface.data.TreePropertyBean;

/**
 * A factory and helper to create a JTree.
 * Build a tree from xml elements. Tree node objects are
 * {@link ru.dalrelin.jxt.iface.data.JXTroot} or {@link ru.dalrelin.jxt.iface.data.JXTfield}
 * 
 */
public class TreeBuilder {

	/** Editable property name */
	public static final String ATTR_EDITABLE = "editable";
	
	private TreePropertyBean properties;
	
	/**
	 * A constructors with acceptable properties for each node type
	 * @param props
	 */
	public TreeBuilder(TreePropertyBean props) {
		this();
		this.properties = props;
	}
	
	/**
	 * default constructor
	 */
	public TreeBuilder() {
		super();
	}

	/**
	 * Build a tree nodes structure for xml description on parent xml element
	 * @param treeXml "bottom" xml element
	 * @param parentNode node in JTree
	 * @param pwindow 
	 */
	public void buildTree(Element treeXml, DefaultMutableTreeNode parentNode, JXTwindow pwindow) {
		NodeList nodes = treeXml.getChildNodes();
		// Without node properties every element becomes a node. With them, only elements that have
		// a "type" attribute do.
		HashMap nodeProps = properties == null ? new HashMap() : properties.getNodeProperties();
		DefaultMutableTreeNode nextParent = parentNode;
		for (int i = 0; i < nodes.getLength(); i++) {
			nextParent = parentNode;
			Node child = nodes.item(i);
			if (child.getNodeType() != Element.ELEMENT_NODE) continue;
			Element treeNode = (Element)child;
			treeNode.getAttribute("id");
			
			if (nodeProps.size() < 1) {
				nextParent = createTreeNode(null, parentNode, createObject(treeNode, pwindow));
			} else if (treeNode.hasAttribute("type")) {
				// A type with no entry gives a null property bean, so the node gets no icons and
				// allows children.
				nextParent = createTreeNode(
					(NodePropertyBean)nodeProps.get(treeNode.getAttribute("type")), 
					parentNode, createObject(treeNode, pwindow));
			}

			// An element without a type adds no node. Its children then attach to parentNode.
			if (hasChildElements(treeNode)) {
				this.buildTree(treeNode, nextParent, pwindow);
			}
		}
	}
	
	/**
	 * Create {@link JXTroot} or {@link JXTfield}
	 * @param el - xml element 
	 * @param win - current window
	 * @return {@link JXTobject}
	 */
	public static JXTobject createObject(Element el, JXTwindow win) {
		JXTobject obj = null;
		// Elements with child elements become JXTroot and get the window's static data copied in.
		// Leaves become JXTfield.
		if (hasChildElements(el)) {
			obj = new JXTroot(el, false);
			Hashtable staticData = 
				win == null ? null : win.getStaticData();
			if (staticData != null) {
				((Hashtable) obj).putAll(staticData);
			}
		} else {
			obj = new JXTfield(el);
		}
		return obj;
	}
	
	/**
	 * Does this element has an any child element
	 * @param elem xml element
	 * @return boolean true if has some children, false if not
	 */
	public static boolean hasChildElements(Element elem) {
		NodeList nodes = elem.getChildNodes();
		for(int i=0; i<nodes.getLength(); i++) {
			if( nodes.item(i).getNodeType() == Node.ELEMENT_NODE ) {
				return true;
			}
		}
		return false;
	} 
	
	/**
	 * Create a TreeNode in a JTree
	 * @param nb property for NodeData
	 * @param pn parent node
	 * @param o JXTObject (field or object)
	 * @return DefaultMutableTreeNode input this node, if you need check it
	 */
	public static DefaultMutableTreeNode createTreeNode(NodePropertyBean nb, DefaultMutableTreeNode pn, JXTobject o) {
		Icon[] icons = nb != null ? nb.getIconsArray() : null;
		TreeNodeData nodeData = new TreeNodeData(o, nb);
		// Boolean parses "true" in any case as true; every other value gives false.
		if (o.getXMLDescription().hasAttribute(ATTR_EDITABLE)) {
			boolean editable = (new Boolean(
				o.getXMLDescription().getAttribute(ATTR_EDITABLE)
			)).booleanValue();
			nodeData.setEditable(editable);
		}
		if (o.getXMLDescription().hasAttribute("expand")) {
			boolean expand = (new Boolean(
				o.getXMLDescription().getAttribute("expand")
			)).booleanValue();
			nodeData.setExpand(expand);
		}
		DefaultMutableTreeNode treeNode = 
			new DefaultMutableTreeNode(new IconData(icons, nodeData));
		// Only a property bean can forbid children; without one the node allows them.
		if (nb != null) {
			if (!nb.isAllowChildren()) treeNode.setAllowsChildren(false);
		}
		pn.add(treeNode);
		return treeNode;
	}
	
	/**
	 * Expand tree nodes marked "expand = true".
	 * @param tree
	 * @param parentNode
	 */
	public static void expandTreeNodes(JTree tree, 
											DefaultMutableTreeNode parentNode) {
		if (tree == null || parentNode == null) return;
		for (int i = 0; i < parentNode.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)parentNode.getChildAt(i);
			// Every user object must be an IconData, as createTreeNode builds them.
			TreeNodeData nodeData = 
							((IconData)child.getUserObject()).getNodeObject();
			if (nodeData.isExpand()) {
				expandNode(child, tree);
			}
			if (child.getChildCount() > 0) {
				expandTreeNodes(tree, child);
			}
		}
	}
	
	private static void expandNode(DefaultMutableTreeNode node, JTree tree) {
		// Expands the node and each ancestor, so a marked node deep in the tree becomes visible
		// even when its parents are not marked. JTree ignores expandPath on a leaf.
		tree.expandPath(new TreePath(node.getPath()));
		if (node.getParent() != null) {
			expandNode((DefaultMutableTreeNode)node.getParent(), tree);
		}
	}

	/**
	 * @return the acceptable properties for each node type
	 */
	public TreePropertyBean getProperties() {
		return properties;
	}

	/**
	 * @param properties acceptable properties for each node type
	 */
	public void setProperties(TreePropertyBean properties) {
		this.properties = properties;
	}

}
