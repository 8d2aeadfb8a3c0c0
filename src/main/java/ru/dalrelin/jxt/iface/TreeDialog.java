package ru.dalrelin.jxt.iface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.factory.tree.TreeBuilder;
import ru.dalrelin.jxt.iface.action.IconCellRenderer;
import ru.dalrelin.jxt.iface.action.MapActionHandler;
import ru.dalrelin.jxt.iface.data.IconData;
import ru.dalrelin.jxt.iface.data.NodePropertyBean;
import ru.dalrelin.jxt.iface.data.TreeNodeData;
import ru.dalrelin.jxt.iface.data.TreePropertyBean;

/**
 * Class TreeDialog - диалоговое окно для выбора
 * сиденья из иерархического представления
 * в виде дерева.
 */

public class TreeDialog extends JDialog {
  
  /**
   * Тег, определяющий сиденье
   */
  public static final String SEAT_ATTR = "leaf";

  /**
   * Выбранный узел дерева
   */
  private DefaultMutableTreeNode choosedNode; 
  
  /**
   * Данные для выбранного узла дерева
   */ 
  private TreeNodeData nodeData;

  /**
   * Признак состоявшегося вызова диалога
   */ 
  private boolean choosed = false;

  /**
   * Корневой узел дерева
   */
  private DefaultMutableTreeNode root; 

  /**
   * Дерево для выбора сиденья  
   */ 
  private JTree tree;

  /**
   * XML-данные дерева
   */ 
  private Element treeStructure;

  /**
   * Свойства дерева
   */ 
  private TreePropertyBean treeProps;

  /**
   * Родительский компонент, с которого вызывается данный диалог
   */ 
  private Component parentComponent;


  /**
   * Конструктор
   *
   * @param c компонент, в котором отображается дерево
   * @param t заголовок диалога
   * @param el XML-данные
   * @param properties свойства для строительства дерева (ключ, заголовок и т.п.)
   */ 
  public TreeDialog(Component c, String t, Element el,
		    TreePropertyBean properties) {
    // Modal dialog owned by the frame that contains c.
    super(JOptionPane.getFrameForComponent(c), t, true);

    parentComponent = c;

    treeStructure = el;
      
    treeProps = properties;

    tree = new JTree();
    tree.addTreeSelectionListener(new NodeSelectionListener());
    tree.setEditable(false);
    tree.setCellRenderer(new IconCellRenderer());

    // закрытие окна означает отмену выбора
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
	TreeDialog frame = (TreeDialog)e.getSource();
	frame.setChoosed(false);
      }
    });
   
    setSize(new Dimension(400, 400));
    createGUI();
  }


  /**
   * Метод для конструирования GUI данного диалога
   */ 
  private void createGUI(){
    
    JPanel chooserPanel = new JPanel(new BorderLayout());

    // панель с деревом
    chooserPanel.add(createTreePane(), BorderLayout.CENTER);
      
    // кнопочная панель
    JButton okBtn = new JButton("Ok");
    okBtn.addActionListener(new OkListener());
    JButton cancelBtn = new JButton("Отменить");
    cancelBtn.addActionListener(new CancelListener());

    JPanel btnPane = new JPanel();
    btnPane.add(okBtn);
    btnPane.add(cancelBtn);

    chooserPanel.add(btnPane, BorderLayout.SOUTH);
    
    // Добавляем панель выбора
    getContentPane().add(chooserPanel);

  }
   
  
  /**
   * Метод для формирования дерева
   *
   * @return компонент с деревом
   */ 
  private Component createTreePane() {
    TreeBuilder builder = new TreeBuilder();
    if (treeProps != null)
      builder.setProperties(treeProps);
    
    // корень дерева (независимо от соответствующего тега)
    root = new DefaultMutableTreeNode(
	     new IconData(
		InterfaceUtils.createImageIcon("/icons/root.gif", null), 
		new TreeNodeData("/")
	     )
	   );
    tree.setModel(new DefaultTreeModel(root));
    // The tree hangs under a synthetic "/" root whatever the XML holds. The root is hidden and
    // expanded, so the top-level XML nodes show as roots.
    builder.buildTree(treeStructure, root, null);
    tree.setRootVisible(false);
    tree.expandPath(new TreePath(root));
   
    // раскраска узлов, если диалог вызван с карты
    if (parentComponent instanceof JXTmap)
      traverseTreeNodes(root);

    ToolTipManager.sharedInstance().registerComponent(tree);
    return new JScrollPane(tree);
  }
  
  /**
   * Метод трассировки узлов дерева с целью
   * обеспечения пикеровки и подсветки
   * по доступным в данный момент сиденьям
   *
   * @param parentNode родительский узел дерева
   */ 
  private void traverseTreeNodes(DefaultMutableTreeNode parentNode) {
   
    JXTmap map = (JXTmap) parentComponent;
    String curSid = null;
    
    // The current seat id comes from the button stored under "createdButton". Without one, no node
    // gets the current-seat mark.
    PolygonButton btn = (PolygonButton) SharedObjectFactory.getObject("createdButton");
    if (btn != null)
      curSid = btn.getSid();

    ImageIcon linkIcon = InterfaceUtils.createImageIcon("/icons/link.gif", "");
    ImageIcon curIcon = InterfaceUtils.createImageIcon("/icons/favs.gif", "");
    ImageIcon emptyIcon = InterfaceUtils.createImageIcon("/icons/node6.gif", "");

    DefaultMutableTreeNode searchingNode = null;
    for (int i = 0; i < parentNode.getChildCount(); i++) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)parentNode.getChildAt(i);
      IconData iconData = (IconData)child.getUserObject();
      TreeNodeData nodeData = iconData.getNodeObject();
     
      // для всех сидений, сязянных с обьектом
      if (MapActionHandler.serverIdExist(nodeData.getNodeId(), map))
	setIcon(iconData, linkIcon, 1);

      // текущее сиденье
      if (curSid != null && nodeData.getNodeId().equals(curSid))
	setIcon(iconData, curIcon, 2);
      
      // сиденье не в зоне данного обслуживания
      if (!isSeatExist(nodeData))
	setIcon(iconData, emptyIcon, 3);

      // The hidden root is level 0, so only level-1 nodes with children are expanded. The
      // recursion still marks nodes at every depth.
      if (child.getChildCount() > 0) {
	if (child.getLevel() < 2) 
	  tree.expandPath(new TreePath(child.getPath()));
       
	traverseTreeNodes(child);

      }
     
    }
  }
  
  
    /**
     * Метод для выбора подходящей пиктограммы
     * из комплекта пиктограмм для данно
     * элемента дерева
     *
     * @param iconData потенциальное место для иконки
     * @param defIcon ссылка на иконку по умолчанию
     * @param ind индекс пикнтограммы в списке
     */ 
    private void setIcon(IconData iconData, Icon defIcon, int ind) {
      // If the node has no icon at ind, the default icon replaces slot 0 instead. Otherwise the
      // node switches to its own icon at ind.
      if (iconData.getIcon(ind) == null)
        iconData.changeIcon(0, defIcon);
      else
        iconData.setIconInd(ind);
    }


  /**
   * Метод для получения выбранного узла дерева
   *
   * @return выбранный узел
   */
  public DefaultMutableTreeNode getNode(){
    return choosedNode;
  }
  
  /**
   * Метод проверкт сиденья
   * по тегу attribute
   *
   * @param nd данные дерева
   *
   * @return true/false существует или нет
   */
  public boolean isSeatExist(TreeNodeData nd) {
      // A missing or empty "leaf" attribute counts as an existing seat. Otherwise only "true", in
      // any case, counts.
      String seat = nd.getXMLAttribute(SEAT_ATTR);
      if (seat == null || "".equals(seat)) return true;
      return new Boolean(seat).booleanValue();
  }
  
  /**
   * Метод доступа
   *
   * @return данные узла дерва
   */ 
  public TreeNodeData getNodeData(){
    return nodeData;
  }
  
  /**
   * Метод проверки состоявшегося диалога
   *
   * @return значение характеристики диалога
   */
  public boolean isChoosed(){
    return choosed;
  }
  
  /**
   * Метод установки характеристики диалога
   */
  public void setChoosed(boolean value){
    choosed = value;
  }
  
  /**
   * Вложенный класс для обработки
   * шелчка мышью в узле дерева 
   */
  private class NodeSelectionListener implements TreeSelectionListener {
    
    private NodePropertyBean bean;
    
    /**
     * Переопределенный метод
     */
    public void valueChanged(TreeSelectionEvent event){

      // choosedNode always changes. For nodes without IconData, nodeData and choosed keep their
      // values from the previous selection.
      choosedNode = (DefaultMutableTreeNode)
	    event.getPath().getLastPathComponent();
      Object obj = choosedNode.getUserObject();

      // узлы без IconData не обрабатываются
      if (!(obj instanceof IconData))
        return;

      IconData iconData = (IconData)obj;
      nodeData = iconData.getNodeObject();

      choosed = true;
    }
  }
  
  /**
   * Внутренний класс  для обработки нажатия
   * кнопки Отменить
   */ 
  private class CancelListener implements ActionListener {
    public void actionPerformed (ActionEvent e){
      // доп. действие по отмене выбора узла в дереве
      TreeDialog.this.choosed = false; 
      // Ok only closes. The result is whatever the last selection set, so choosed stays false if
      // nothing was selected.
      TreeDialog.this.dispose();
    }
  }

  /**
   * Внутренний класс  для обработки нажатия
   * кнопки Ок
   */ 
  private class OkListener implements ActionListener{
    public void actionPerformed(ActionEvent e){
      TreeDialog.this.dispose();
    }
  }

}
