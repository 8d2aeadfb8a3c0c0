package ru.dalrelin.jxt.iface.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.InterfaceUtils;
import ru.dalrelin.jxt.iface.JXTcontainer;
import ru.dalrelin.jxt.iface.JXTtree;
import ru.dalrelin.jxt.iface.data.IconData;
import ru.dalrelin.jxt.iface.data.MenuActionBean;
import ru.dalrelin.jxt.iface.data.TreeNodeData;

/**
 * Класс определения действий пользователя с деревом сообщения.
 */
public class TreeActionHandler {
	/**
	 * tree is the Swing tree inside jxtree; both refer to the same component passed to the
	 * constructor.
	 */
	private JTree tree;
	private JXTtree jxtree;
	/**
	 * buffer holds the nodes taken by copy or cut for the next paste; changes collects every
	 * created, cut, pasted or deleted node with its status set, and is read through getChanges.
	 */
	private NodeBuffer buffer;
	private NodeBuffer changes;
	/**
	 * Data of the node being created or renamed, read back through getEditingData.
	 */
	private IconData editingData;
	/**
	 * Container used by refreshTree; it stays null until setParent is called.
	 */
	private JXTcontainer parent;
	
	/**
	 * Стандартный конструктор. Принимает в качестве аргумента дерево, обрабатываемое этим
	 * обработчиком дерева сообщения.
	 * @param tree дерево сообщения
	 */
	public TreeActionHandler(JXTtree tree) {
		this.tree = tree.getTree();
		this.jxtree = tree;
		buffer = new NodeBuffer();
		changes = new NodeBuffer();
	}
	
	/**
	 * Создание узла сообщения в выбранном месте (выбранной ветке дерева). 
	 * @param e объект события
	 */
	public void createNode(ActionEvent e) {
		tree.repaint();
		TreePath parentPath = tree.getSelectionPath();
		// Nothing is selected, so no node is created.
		if(parentPath == null) return;
		if(tree.isCollapsed(parentPath)) tree.expandPath(parentPath);
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
		// A node that cannot take children ends the call without any change.
		if(!parentNode.getAllowsChildren()) return;

        //Новый узел строится по образцу первого ребенка родительского узла
		IconData idata = defineIconData(parentNode);
		// The template is copied so the first child or the neighbour's child keeps its own text
		// and status; only the copy is cleared and relabelled.
		IconData childData = idata.copy();
		childData.getNodeObject().clearNodeObj();
		childData.getNodeObject().setNodeText("Новый");
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(childData);
		editingData = childData;
        // The status is the code of the standard createNode action, or the name itself when that
        // action is not described.
        String status = getStatus("createNode");
		editingData.getNodeObject().setStatus(status);
		try {
			parentNode.add(newNode);
		} catch (Exception ex) {
			//TODO Ошибка добавления узла, должно быть выведено сообщение об этом пользователю
		}
		DefaultTreeModel dtm = (DefaultTreeModel) tree.getModel();
		parentPath = parentPath.pathByAddingChild(newNode);
		tree.scrollPathToVisible(parentPath); //сначала добавляем новый узел, потом - передаем его путь
		// Records the new node in changes; this sets the same status a second time.
		saveChangesInBuffer(newNode, status);
		jxtree.getTreeProperties().enableEditableTools(false);
		// The model is told that the parent's children changed so the view shows the new child.
		dtm.nodeStructureChanged(parentNode);
	}
    
    /**
     * Определение данных иконки по родительскому узлу. Если родитель имеет дочерние узлы, используется
     * их данные, если детей нет, используются данные детей соседнего узла. Если нет ни тех, ни других -
     * создается узел по умолчанию.
     * @param parent родительский узел
     * @return данные по умолчанию
     */
    private IconData defineIconData(DefaultMutableTreeNode parent) {
        // Fallback data with the default node icon, used when no template child is found.
        IconData idata = new IconData(InterfaceUtils.createImageIcon("/icons/node.gif", null), new TreeNodeData("Новый"));
        if(parent.getChildCount() > 0) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getFirstChild();
            // Returns the child's own data object, not a copy; createNode copies it before
            // changing it.
            return (IconData) child.getUserObject();
        }
        else if(parent.getSiblingCount() < 1) return idata;
        else {
            // The next sibling is preferred; for the root both neighbours are null and the
            // fallback is returned.
            DefaultMutableTreeNode sibling = parent.getNextSibling() == null ? parent.getPreviousSibling() : parent.getNextSibling();
            if(sibling != null && sibling.getChildCount() >= 1) {
                DefaultMutableTreeNode comrade = (DefaultMutableTreeNode) sibling.getFirstChild();
                return (IconData) comrade.getUserObject();
            }
            else return idata;
        }
    }
	
	/**
	 * Метод копирования узлов дерева сообщения в специальный буфер. Буфер хранится в данном обработчике дерева.
	 * Можно скопировать как один, так и несколько узлов.
	 * Перед копированием буфер очищается. В буфер попадают только редактируемые узлы
	 * (или узлы без данных); в буфере хранятся ссылки на сами узлы.
	 * @param e объект события
	 */
	public void copyNode(ActionEvent e) {
		tree.repaint();
		TreePath [] parentPaths = tree.getSelectionPaths();
		if(parentPaths == null) return;
		DefaultTreeModel dtm = (DefaultTreeModel) tree.getModel();
		// The previous contents are dropped even if no selected node qualifies.
		buffer.clear();
		for(int i = 0; i < parentPaths.length; i++) {
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) parentPaths[i].getLastPathComponent();
            IconData idata = (IconData) currentNode.getUserObject();
            // Only the reference is stored, so edits made to the node before paste are carried
            // into the pasted copy.
            if(idata == null || idata.getNodeObject().isEditable()) buffer.pushNode(currentNode);
		}
		if(buffer.size() > 0) {
			// Paste is enabled when the tree is editable and the lead selection can take children;
			// with no lead selection an editable tree enables it too.
			TreePath parentPath = tree.getSelectionPath();
			if(parentPath != null) {
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
				if(parentNode.getAllowsChildren() && tree.isEditable()) jxtree.getTreeProperties().setToolState("pasteNode", true);
				else jxtree.getTreeProperties().setToolState("pasteNode", false);
			} else if(tree.isEditable()) { //если узел не выбран, вставка активна
				jxtree.getTreeProperties().setToolState("pasteNode", true);
			}
		}
	}

	/**
	 * Builds a childless copy whose parent link points to a childless copy of each ancestor up to
	 * the root, so the former path survives removal of the original. No parent lists its clone as
	 * a child. DefaultMutableTreeNode.clone is shallow, so the user object is shared with the
	 * original. For root, A, B, cloning B gives B' whose parent is A' whose parent is root'.
	 */
	private DefaultMutableTreeNode cloneNode(DefaultMutableTreeNode currentNode) {
		DefaultMutableTreeNode copyNode = (DefaultMutableTreeNode) currentNode.clone();
		DefaultMutableTreeNode PARENTNODE = (DefaultMutableTreeNode) currentNode.getParent();
		if(PARENTNODE != null) {
			copyNode.setParent(cloneNode(PARENTNODE));
		}
		return copyNode;
	}
	
	/**
	 * Метод вырезания узлов дерева сообщения в специальный буфер. 
	 * Все вырезанные узлы удаляются из дерева, а их клоны регистрируются в буфере изменений.
	 * Перед вырезанием буфер очищается.
	 * @param e объект события
	 */
	public void cutNode(ActionEvent e) {
		tree.repaint();
		TreePath [] parentPaths = tree.getSelectionPaths();
		if(parentPaths == null) return;
		DefaultTreeModel dtm = (DefaultTreeModel) tree.getModel();
		buffer.clear();
		int timepause = Prefs.getSendTimerInterval();
		for(int i = 0; i < parentPaths.length; i++) {
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) parentPaths[i].getLastPathComponent();
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) currentNode.getParent();
			// The clone is taken before removal, while the parent link still exists. Its status is
			// set on the data it shares with the original.
			saveChangesInBuffer(cloneNode(currentNode), "cut");
			currentNode.removeFromParent();
			// The removed node itself goes to the buffer; paste inserts copies of it.
			buffer.pushNode(currentNode);
			dtm.nodeStructureChanged(parentNode);
			// The send timer is stopped for each removed node; after the loop its delay is set
			// back to the Prefs value.
			this.jxtree.getParentContainer().getWindow().getSendTimer().stop();
		}
		if(buffer.size() > 0 && tree.isEditable()) {
			jxtree.getTreeProperties().setToolState("pasteNode", true);
			// Selection moves to the root because the selected nodes are no longer in the tree.
			jxtree.setSelectedRoot();
		}
		this.jxtree.getParentContainer().getWindow().getSendTimer().setDelay(timepause);
	}

	/**
	 * A node without user data is recorded without a status.
	 */
	public void saveChangesInBuffer(DefaultMutableTreeNode currentNode, String status) {
		IconData data = (IconData) currentNode.getUserObject();
		if(data != null) data.getNodeObject().setStatus(status);
		changes.pushNode(currentNode);
	}

	/**
	 * Вставка узла(ов), находящихся в буфере узлов за данным обработчиком. В выбранный узел
	 * вставляются копии узлов буфера вместе со всеми дочерними узлами.
	 * Успешность операции вставки никак не отслеживается.
	 * После вставки буфер оказывается пуст.
	 * @param e объект события
	 */
	public void pasteNode(ActionEvent e) {
		tree.repaint();
		TreePath parentPath = tree.getSelectionPath();
		if(parentPath == null) return;
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
		if(!parentNode.getAllowsChildren()) return; //если родительский узел не может иметь потомков - вставка не возможна
		// The buffer is drained from the front, so nodes are pasted in copy order and a second
		// paste needs a new copy or cut.
		while(buffer.size() > 0) {
			DefaultMutableTreeNode pasteNode = buffer.popNode();
			// A deep copy is inserted, so the buffered node itself is never attached to the tree.
			DefaultMutableTreeNode copyOfNode = copy(pasteNode);
			try {
				parentNode.add(copyOfNode);
			} catch (Exception ex) {
				//TODO Ошибка добавления узла, должно быть выведено сообщение об этом пользователю
			}
			saveChangesInBuffer(copyOfNode, getStatus("pasteNode"));
		}
		if(buffer.size() < 1) jxtree.getTreeProperties().setToolState("pasteNode", false);
		// changes also holds earlier edits, so this holds after any earlier change, not only after
		// this paste.
		if(changes.size() > 0) {
			DefaultTreeModel dtm = (DefaultTreeModel) tree.getModel();
			jxtree.getTreeProperties().enableEditableTools(false);
			dtm.nodeStructureChanged(parentNode);
		}
		if(tree.isCollapsed(parentPath)) tree.expandPath(parentPath);
		tree.scrollPathToVisible(parentPath);
	}
	
	/**
	 * Рекурсивное копирование узла вместе с данными и всеми дочерними узлами.
	 */
	private DefaultMutableTreeNode copy(DefaultMutableTreeNode original) {
		IconData originalData_U = (IconData)original.getUserObject();
		IconData copiedData_U_clone = originalData_U == null ? null : originalData_U.copy();
		DefaultMutableTreeNode copiedClone = new DefaultMutableTreeNode(copiedData_U_clone);
		if(original.getChildCount() < 1) return copiedClone;
		for(int i = 0; i < original.getChildCount(); i++) {
			DefaultMutableTreeNode targetChildClone = (DefaultMutableTreeNode)original.getChildAt(i);
			copiedClone.add(copy(targetChildClone));
		}
		return copiedClone;
	}
	
	/**
	 * Length of the parent's path from the root, 0 for the root. For root, A, B, called on B, the
	 * result is 2.
	 */
	private int definePrevParentPathCount(DefaultMutableTreeNode currentNode) {
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) currentNode.getParent();
		if(parentNode == null) return 0;
		if(parentNode.getPath() == null) return 0;
		else return parentNode.getPath().length;
	}
	
	/**
	 * Удаление выбранных для удаления узлов. Стандартное.
	 * @param e объект события
	 */
	public void deleteNode(ActionEvent e) {
		tree.repaint();
		TreePath [] parentPaths = tree.getSelectionPaths();
		if(parentPaths == null) return;
		DefaultTreeModel dtm = (DefaultTreeModel) tree.getModel();
		DefaultMutableTreeNode parentNode = null;
		// Each node is cloned before removal so the recorded copy keeps its former ancestors.
		for(int i = 0; i < parentPaths.length; i++) {
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) parentPaths[i].getLastPathComponent();
			IconData currentData_U = (IconData) currentNode.getUserObject();
			parentNode = (DefaultMutableTreeNode) currentNode.getParent();
			saveChangesInBuffer(cloneNode(currentNode), getStatus("deleteNode"));
			currentNode.removeFromParent();
			if(parentNode != null) dtm.nodeStructureChanged(parentNode);
		}
		// The parent of every removed node has been passed to the model; selection moves to the root.
		if(parentNode != null) {
			jxtree.setSelectedRoot();
		}
	}
	
	/**
	 * Переименование выбранного узла. Стандартное. 
	 * @param e объект события
	 */
	public void renameNode(ActionEvent e) {
		tree.repaint();
		TreePath editPath = tree.getSelectionPath();
		if(editPath == null) return;
		DefaultMutableTreeNode editNode = (DefaultMutableTreeNode) editPath.getLastPathComponent();
		editingData = (IconData) editNode.getUserObject();
		// The status is set when editing starts, whether or not the text is then changed.
		editingData.getNodeObject().setStatus(getStatus("renameNode"));
		tree.scrollPathToVisible(editPath);
		tree.startEditingAtPath(editPath);
	}
    
    /**
     * Код стандартного действия дерева; если действие не описано, возвращается его имя.
     */
    public String getStatus(String nodeAction) {
        MenuActionBean bean = jxtree.getTreeProperties().findStandardAction(nodeAction);
        return bean == null ? nodeAction : bean.getItemBean().getCode();
    }

	/**
	 * Раскрытие (для закрытых узлов) и схлопывание (для открытых, развернутых узлов) выбранного узла.
	 * Стандартное.
	 * @param e объект события
	 */
	public void expandNode(ActionEvent e) {
		tree.repaint();
		TreePath parentPath = tree.getSelectionPath();
		if(parentPath == null) return;
		if(tree.isExpanded(parentPath)) tree.collapsePath(parentPath);
		else tree.expandPath(parentPath);
	}
	
	/**
	 * Контекстное действие над узлом. Пока ничего не делает.
	 * @param e объект события
	 */
	public void doContextAction(ActionEvent e) {
	}
    
    public void refreshTree(ActionEvent e) {
        // Passes "all" and the refreshTree status code to the container's send.
        if(parent != null) parent.send(null, "all", getStatus("refreshTree"), null, null);
        else System.out.println("Set parent container for refresh action!");
    }

	/**
	 * Возвращает данные текущего редактируемого узла.
	 * @return данные редактируемого узла
	 */
	public IconData getEditingData() {
		return editingData;
	}

	/**
	 * Сохранение данных редактируемого узла в данном обработчике.
	 * @param userObject данные узла
	 */
	public void setEditingData(Object userObject) {
		// Anything other than IconData or null is reported on stderr and clears the editing data.
		if(userObject == null) editingData = null;
		else if(userObject instanceof IconData) editingData = (IconData) userObject;
		else { System.err.println("Incompatible data type of user object of node."); editingData = null; }
	}

	public NodeBuffer getChanges() {
		return changes;
	}

    /**
     * Внутренний класс хранения узлов по логике очереди. Позволяет добавлять узлы в конец,
     * доставать первые, просматривать элементы без удаления и проверять количество элементов.
     */
    public class NodeBuffer {
        /**
         * First in, first out: pushNode appends at the end, popNode() takes index 0.
         */
        private ArrayList bufferOfNodes;

        public NodeBuffer() {
            bufferOfNodes = new ArrayList();
        }
        
        public void pushNode(DefaultMutableTreeNode node) {
            bufferOfNodes.add(node);
        }
        
        public DefaultMutableTreeNode popNode(int ind) {
            // An index past the end yields null; a negative index throws IndexOutOfBoundsException
            // from ArrayList.
            if(ind >= bufferOfNodes.size()) return null;
            Object result = bufferOfNodes.remove(ind);
            if(result == null) return null;
            else return (DefaultMutableTreeNode) result;
        }
        
        public DefaultMutableTreeNode popNode() {
            return popNode(0);
        }
        
        public DefaultMutableTreeNode peekNode(int ind) {
            // Same bounds rule as popNode(int), without removing the node.
            if(ind >= bufferOfNodes.size()) return null;
            Object result = bufferOfNodes.get(ind);
            if(result == null) return null;
            else return (DefaultMutableTreeNode) result;
        }
        
        public DefaultMutableTreeNode peekNode() {
            return peekNode(0);
        }
        
        public int size() {
            return bufferOfNodes.size();
        }
        
        public void clear() {
            bufferOfNodes.clear();
        }
    }

    public void setParent(JXTcontainer parent) {
        this.parent = parent;
    }
    
    public NodeBuffer getBuffer() {
        return buffer;
    }
}
