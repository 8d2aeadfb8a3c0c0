/*
 * Opens server windows holding a single tree widget through WidgetsFixture.open and checks how
 * JXTtree builds DefaultMutableTreeNode children from data elements and picks label text and icon
 * by each element's type attribute. It also checks that deleteNode and createNode queries are sent
 * for the selected node. Later answers on the same handle update an existing node in place,
 * renaming it or widening its row to fit a longer label. A children allow=false setting on the
 * file type keeps an untyped group after a leaf from nesting under it.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;


import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;


/** Дерево: узлы из данных с иконками, изменение узла отправляет запрос "changed". */
class TreeTest extends WidgetsFixture {
    /**
     * Interface "tree", version 1, with two node types; each shows its name child as text, and
     * each has its own icon.
     */
    static final String TREE = "<interface id=\"tree\" ver=\"1\">"
            + "<tree id=\"folders\" left=\"0\" top=\"0\"><treeDescription><nodes>"
            + "<node type=\"folder\"><labelStyle><icon source=\"/icons/copy.gif\"/><text source=\"name\"/></labelStyle></node>"
            + "<node type=\"file\"><labelStyle><icon source=\"/icons/cut.gif\"/><text source=\"name\"/></labelStyle></node>"
            + "</nodes></treeDescription></tree></interface>";

    @Test
    void nodesFromDataAndDeleteSendsChange() throws Exception {
        // Folder a holds file b, and folder c is a second top-level node.
        JXTwindow window = open(5, TREE, "<data><folders><folder type=\"folder\" id=\"a\"><name>A</name>"
                + "<file type=\"file\" id=\"b\"><name>B</name></file></folder><folder type=\"folder\" id=\"c\"><name>C</name></folder></folders></data>");
        JXTtree tree = widget(window, "folders");
        JTree jtree = tree.getTree();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) jtree.getModel().getRoot();
        assertEquals(2, root.getChildCount());
        DefaultMutableTreeNode a = (DefaultMutableTreeNode) root.getChildAt(0);
        assertEquals(1, a.getChildCount());
        // иконки узла - по его типу (labelStyle)
        JLabel label = (JLabel) jtree.getCellRenderer().getTreeCellRendererComponent(jtree, a, false, false, false, 0, false);
        assertEquals("A", label.getText());
        // The icon's string form is expected to end with its resource path, which ties the icon to
        // the folder type.
        assertTrue(label.getIcon().toString().endsWith("/icons/copy.gif"));
        label = (JLabel) jtree.getCellRenderer().getTreeCellRendererComponent(jtree, a.getChildAt(0), false, false, true, 0, false);
        assertTrue(label.getIcon().toString().endsWith("/icons/cut.gif"));

        int sent = server.getQueries().size();
        onEDT(() -> {
            // Delete acts on the selection, so a is selected first; null is passed as the action
            // event.
            jtree.setSelectionPath(new TreePath(a.getPath()));
            tree.getTreeProperties().getActionHandler().deleteNode(null);
        });
        // The termId attribute is removed before comparing, so only the node's id path is checked;
        // afterwards only folder c remains under the root.
        assertEquals("<deleteNode><treeNode><folder id=\"a\"/></treeNode></deleteNode>",
                query(sent + 1).replaceAll(" termId=\"[^\"]*\"", ""));
        assertEquals(1, root.getChildCount());
    }

    static final String DATA = "<data><folders><folder type=\"folder\" id=\"a\"><name>A</name>"
            + "<file type=\"file\" id=\"b\"><name>B</name></file></folder></folders></data>";

    @Test
    void createdNodeIsSentWithItsFields() throws Exception {
        JXTwindow window = open(6, TREE, DATA);
        JXTtree tree = widget(window, "folders");
        DefaultMutableTreeNode a = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getTree().getModel().getRoot()).getChildAt(0);
        int sent = server.getQueries().size();
        onEDT(() -> {
            tree.getTree().setSelectionPath(new TreePath(a.getPath()));
            tree.getTreeProperties().getActionHandler().createNode(null);
        });
        // The new file under a is expected with id "b-C" and the name "Новый", both set by the
        // create handler.
        assertEquals("<createNode><treeNode><folder id=\"a\"><file id=\"b-C\"><name>Новый</name></file></folder></treeNode></createNode>",
                query(sent + 1).replaceAll(" termId=\"[^\"]*\"", ""));
    }

    @Test
    void updatedNodeShowsItsWholeLabel() throws Exception {
        JXTwindow window = open(7, TREE, DATA);
        JTree jtree = ((JXTtree) widget(window, "folders")).getTree();
        DefaultMutableTreeNode a = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) jtree.getModel().getRoot()).getChildAt(0);
        // Width of a's row before the update; a name 17 characters longer must widen it by more
        // than 50 pixels, which shows the row was measured again.
        int width = jtree.getPathBounds(new TreePath(a.getPath())).width;
        answer("<answer handle=\"7\"><data><folders><folder type=\"folder\" id=\"a\"><name>A much longer name</name>"
                + "</folder></folders></data></answer>");
        assertTrue(jtree.getPathBounds(new TreePath(a.getPath())).width > width + 50);
    }

    @Test
    void untypedGroupAfterLeafKeepsItsChildrenUnderTheParent() throws Exception {
        // The file type gets children allow=false, and the data puts an untyped group right after
        // file b.
        JXTwindow window = open(8, TREE.replace("<node type=\"file\">", "<node type=\"file\"><children allow=\"false\"/>"),
                "<data><folders><file type=\"file\" id=\"b\"><name>B</name></file>"
                + "<group><folder type=\"folder\" id=\"a\"><name>A</name></folder></group></folders></data>");
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((JXTtree) widget(window, "folders")).getTree().getModel().getRoot();
        // b and the folder from the group both end up at top level, and b gets no children.
        assertEquals(2, root.getChildCount());
        assertEquals(0, root.getChildAt(0).getChildCount());
    }

    @Test
    void updateWithoutTypeRenamesTheNode() throws Exception {
        JXTwindow window = open(9, TREE, DATA);
        JTree jtree = ((JXTtree) widget(window, "folders")).getTree();
        DefaultMutableTreeNode a = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) jtree.getModel().getRoot()).getChildAt(0);
        // The folder element has no type attribute, yet the existing node a takes the new name.
        answer("<answer handle=\"9\"><data><folders><folder id=\"a\"><name>A2</name></folder></folders></data></answer>");
        assertEquals("A2", a.getUserObject().toString());
    }
}
