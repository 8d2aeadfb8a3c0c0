/*
 * Modal preferences dialog: a tree on the left lists the pages, and selecting a node swaps that
 * node's panel into the right side of a split pane. The table maps each tree node to its panel,
 * which must be both a Component and a PreferencesPanel because it is cast to each. OK and Apply
 * call apply on every page. OK also stores the dialog's bounds through Prefs before hiding, as do
 * window closing events.
 */
package ru.dalrelin.jxt.control.prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.MainWindow;

public class PreferencesDialog extends JDialog 
	implements WindowListener, ActionListener, TreeSelectionListener {

	public PreferencesDialog(MainWindow mainWindow) {
		super(mainWindow, true);
		
		// Field initializers run right after the super call, so user is already set when the title
		// is built here.
		setTitle("Настройки пользователя " + user);

		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		getContentPane().add(split);

		buttonPanel = new JPanel(new FlowLayout());
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		okButton = new JButton("OK");
		cancelButton = new JButton("Отменить");
		applyButton = new JButton("Применить");
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(applyButton);

		treePanel = new JPanel();
		split.setLeftComponent(treePanel);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		applyButton.addActionListener(this);
		
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
		table = new Hashtable();
		
		DefaultMutableTreeNode terminalNode = new DefaultMutableTreeNode("Терминал");
		rootNode.add(terminalNode);
		table.put(terminalNode, new TerminalPanel());
		
		DefaultMutableTreeNode viewNode = new DefaultMutableTreeNode("Вид");
		rootNode.add(viewNode);
		table.put(viewNode, new ViewPanel(mainWindow));
		
		tree = new JTree(rootNode);
		// Until a node is selected, the right side shows an empty placeholder panel.
		split.setRightComponent(new JPanel());
		treePanel.add(new JScrollPane(tree));
		tree.addTreeSelectionListener(this);
	}

	void close() {
		Prefs.savePreferencesBounds(this);
		hide();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == okButton) {
			apply();
			close();
		}
		else if (ae.getSource() == applyButton) {
			apply();
		}
		else if (ae.getSource() == cancelButton) {
			hide();
		}
	}
	
	void apply() {
		// Visits every page, not just the one on display, in the Hashtable's unspecified order.
		Iterator iterator = table.values().iterator();
		while (iterator.hasNext()) {
			PreferencesPanel panel = (PreferencesPanel)iterator.next();
			panel.apply();
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode selection = 
			(DefaultMutableTreeNode)e.getPath().getLastPathComponent();
		split.setRightComponent((Component)table.get(selection));
	}

	@Override
	public void windowClosing(WindowEvent we) {
		close();
	}

	@Override
	public void windowClosed(WindowEvent we) {
		close();
	}

	@Override
	public void windowActivated(WindowEvent we) {
	}

	@Override
	public void windowDeactivated(WindowEvent we) {
	}

	@Override
	public void windowOpened(WindowEvent we) {
	}


	@Override
	public void windowIconified(WindowEvent we) {
	}

	@Override
	public void windowDeiconified(WindowEvent we) {
	}

	String user = JXT.getUser();
	String userEntry = JXT.getUserEntry();
	JButton okButton;
	JButton cancelButton;
	JButton applyButton;
	JPanel treePanel;
	JPanel buttonPanel;
	JSplitPane split;
	JTree tree;
	/**
	 * Keys are tree nodes and values are the page panels; the table is filled once in the
	 * constructor.
	 */
	Hashtable table;
}
