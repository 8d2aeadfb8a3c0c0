/*
 * Shows a modal setup dialog when the version stored in user preferences does not match
 * JXT.VERSION, and saves the terminal's pult identifier, connections list URL and home directory
 * into those preferences. The constructor fills the fields from command-line parameters first,
 * then stored preferences, then defaults, and then blocks on the modal dialog. The same object
 * handles the OK, Cancel and Browse buttons in actionPerformed, which checks the input, writes the
 * preferences and disposes the dialog. Callers read the result through isOK once construction
 * returns.
 */
package ru.dalrelin.jxt;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.dalrelin.jxt.browser.URL;

class Prepare implements ActionListener
{
	public static final String VERSION = "version";
	static final String PULT_TOOL_TIP =
		"Уникальный идентификатор пульта в системе (не более 8 символов)";
	static final String CONNECTIONS_LIST_TOOL_TIP =
		"URL списка соединений";
	static final String HOME_DIRECTORY_TOOL_TIP =
		"Домашний каталог терминала в котором хранятся локальные данные";
	Preferences prefs;
	
	public Prepare()
	{
		// All settings live under this per-user node, so every key read here and written in
		// actionPerformed shares it.
		prefs = Preferences.userRoot().node("ru/dalrelin/jxt");

		Version version = new Version(prefs.get(VERSION, null));
		// A missing stored version never matches, because Version.equals returns false when its
		// own string is null, so the dialog is shown in that case too.
		if (
			version == null||
			(!version.equals(JXT.VERSION)))
			{
				JPanel panel = new JPanel(new GridBagLayout());

				JLabel pultLabel = new JLabel("Пульт терминала");
				pultLabel.setToolTipText(PULT_TOOL_TIP);
				JLabel connectionsListLabel = new JLabel("Адрес списка соединений");
				connectionsListLabel.setToolTipText(CONNECTIONS_LIST_TOOL_TIP);
				JLabel homeDirectoryLabel = new JLabel("Домашний каталог терминала");
				homeDirectoryLabel.setToolTipText(HOME_DIRECTORY_TOOL_TIP);

				pultEdit = new JTextField(8);
				pultEdit.setToolTipText(PULT_TOOL_TIP);
				connectionsListEdit = new JTextField(32);
				connectionsListEdit.setToolTipText(CONNECTIONS_LIST_TOOL_TIP);
				homeDirectoryEdit = new JTextField(32);
				homeDirectoryEdit.setToolTipText(HOME_DIRECTORY_TOOL_TIP);

				selectDirectoryButton = new JButton("Обзор");
				selectDirectoryButton.addActionListener(this);

				Properties commandLineParameters = JXT.getCommandLineParameters();

				String pult = commandLineParameters.getProperty("pult");
				// Command-line values win over stored preferences, and a stored pult has already
				// been padded to 8 characters by actionPerformed.
				if (pult == null) pult = prefs.get("pult", null);
				pultEdit.setText(pult);
				
				String connectionsList = commandLineParameters.getProperty("url");
				if (connectionsList == null)
					connectionsList = prefs.get("connections", "http://203.0.113.105/jxt/connections.xml");
				connectionsListEdit.setText(connectionsList);

				// The default home directory is jxt under the current working directory. If
				// getCanonicalPath throws IOException, the plain absolute path is used instead.
				File dir = new File("jxt/");
				String path;
				try
				{
					path = dir.getCanonicalPath();
				}
				catch (IOException e)
				{
					path = dir.getAbsolutePath();
				}
		
				String homeDirectory = prefs.get("homeDirectory", path);
				homeDirectoryEdit.setText(homeDirectory);

				GridBagConstraints c = new GridBagConstraints();


				// Column 0 holds the labels and column 1 the text fields in the same rows. Column
				// 2 holds only the Browse button, beside the home directory field.
				c.gridx = 0;
				c.gridy = 0;
				c.gridwidth = 1;
				c.gridheight = 1;
				c.weightx = 0;
				c.weighty = 0;
				c.anchor = GridBagConstraints.WEST;
				panel.add(pultLabel, c);

				c.gridy = 1;
				panel.add(connectionsListLabel, c);
				
				c.gridy = 2;
				panel.add(homeDirectoryLabel, c);

				c.gridx = 1;
				c.gridy = 0;
				panel.add(pultEdit, c);

				c.gridy = 1;
				panel.add(connectionsListEdit, c);
				
				c.gridy = 2;
				panel.add(homeDirectoryEdit, c);

				c.gridx = 2;
				c.fill = GridBagConstraints.NONE;
				panel.add(selectDirectoryButton, c);


				JPanel buttonPanel = new JPanel(new FlowLayout());

				okButton = new JButton("OK");
				buttonPanel.add(okButton);
				
				cancelButton = new JButton("Отмена");
				buttonPanel.add(cancelButton);

				okButton.addActionListener(this);
				cancelButton.addActionListener(this);
				
				// The button row spans all three columns. It is the only component with a nonzero
				// weightx, so it takes any extra width.
				c.gridx = 0;
				c.gridy = 3;
				c.gridwidth = 3;
				c.weightx = 100;
				c.fill = GridBagConstraints.HORIZONTAL;
				panel.add(buttonPanel, c);

				dialog = new JDialog((Frame) null, "Инициализация параметров", true);
				dialog.setContentPane(panel);
				dialog.pack();
				// ok is cleared before showing, so closing the window without OK leaves isOK
				// false. show on a modal dialog blocks until the dialog is disposed or hidden, so
				// the constructor returns only after the user is done.
				ok = false;
				dialog.show();
			}
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		// Only a valid OK press reaches dispose with ok true. Each validation failure returns
		// early and keeps the dialog open for correction.
		if (ae.getSource() == okButton)
		{
			String pult = pultEdit.getText();
			if  (
				(pult==null) ||
				(pult.equals("")) ||
				(pult.length()>8)
				)
				{
					JOptionPane.showMessageDialog(
						pultEdit, "Пульт должен содержать от 1 до 8 символов включительно",
						"Пульт задан не верно",
						JOptionPane.ERROR_MESSAGE);
					return;
				}
			// pad the pult identifier with spaces to exactly 8 characters
			for (int i = pult.length(); i < 8; i ++)
			{
				pult = pult + " ";
			}
			// For example, "ab" becomes "ab" followed by six spaces. The pult is saved before the
			// URL check, so a later URL rejection does not undo it.
			prefs.put("pult", pult);

			String connectionsListUrl = connectionsListEdit.getText();
			try
			{
				// Any exception from building the URL counts as invalid input, and the parsed
				// object itself is discarded.
				new URL(connectionsListUrl);
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(
					connectionsListEdit, "Не верно задан URL списка соединений",
					"URL задан не верно",
					JOptionPane.ERROR_MESSAGE);
				return;
			}

			String homeDirectory = homeDirectoryEdit.getText();
			File dir = new File(homeDirectory);
			if (!dir.exists())
			{
				int ret = JOptionPane.showConfirmDialog(
					homeDirectoryEdit,
					"Директория не создана. Создать?", "", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
				// A directory is created only on Yes, and mkdir makes just the last level.
				// Answering No still lets the settings be saved with the missing path.
				if (ret == JOptionPane.YES_OPTION)
				{
					dir.mkdir();
				}
			}
			
			prefs.put("connections", connectionsListUrl);
			// Storing the current version is what lets later runs skip the dialog in the
			// constructor.
			prefs.put("version", JXT.VERSION.toString());
			prefs.put("homeDirectory", homeDirectory);
			ok = true;
		}
		else
		if (ae.getSource() == selectDirectoryButton)
		{
			// The chooser opens at whatever path is typed in the field. The early return below
			// keeps the setup dialog open after browsing.
			JFileChooser chooser = new JFileChooser(homeDirectoryEdit.getText());

			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int ret = chooser.showOpenDialog(selectDirectoryButton);
			if(ret == JFileChooser.APPROVE_OPTION)
			{
				File dir = chooser.getSelectedFile();
				String path;
				try
				{
					path = dir.getCanonicalPath();
				}
				catch (IOException e)
				{
					path = dir.getAbsolutePath();
				}
				homeDirectoryEdit.setText(path);
			}
			return;
		}
		else
		{
			// The only other registered source is Cancel, which marks the setup as not accepted.
			ok = false;
		}
		dialog.dispose();
	}
	
	/**
	 * True when the constructor found a matching stored version and showed nothing, or when the
	 * user accepted the dialog with OK.
	 */
	public boolean isOK()
	{
		return ok;
	}
	
	/**
	 * Starts true because the constructor resets it only when it shows the dialog.
	 */
	boolean ok = true;
	
	JDialog dialog;
	
	JButton okButton;
	JButton cancelButton;
	JButton selectDirectoryButton;
	
	JTextField pultEdit;
	JTextField connectionsListEdit;
	JTextField homeDirectoryEdit;
}
