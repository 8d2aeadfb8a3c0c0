/*
 * Runs the default renderer first, so text, colours and its default icon are set. Then, for a user
 * object of type IconData, it replaces only the icon. The value must be a DefaultMutableTreeNode,
 * or the cast fails.
 */
package ru.dalrelin.jxt.iface.action;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import ru.dalrelin.jxt.iface.data.IconData;

/**
 * Рисование узла дерева с иконками IconData: развернутый узел рисуется развернутой иконкой,
 * остальные - основной.
 */
public class IconCellRenderer extends DefaultTreeCellRenderer
{
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
		boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		Object obj = ((DefaultMutableTreeNode)value).getUserObject();
		if (obj instanceof IconData)
		{
			IconData data = (IconData)obj;
			setIcon(expanded ? data.getExpandedIcon() : data.getIcon());
		}
		return this;
	}
}
