/*
 * Preferences page with a single task-bar checkbox placed in the first grid cell and anchored
 * west; nothing is stored until apply() writes the checkbox state through Prefs.
 */
package ru.dalrelin.jxt.control.prefs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ru.dalrelin.jxt.MainWindow;

public class ViewPanel extends JPanel implements PreferencesPanel
{
	JCheckBox windowManagerSwitch;
	MainWindow mainWindow;

	public ViewPanel(MainWindow mainWindow)
	{
		super(new GridBagLayout());
		this.mainWindow = mainWindow;
		GridBagConstraints c = new GridBagConstraints();

		// The initial state is read from Prefs, so the box shows the last value saved by apply().
		windowManagerSwitch = new JCheckBox("Показать панель задач", Prefs.getShowTaskBar());

		c.gridx = 0; c.gridy = 0;
		c.gridwidth = 1; c.gridheight = 1;
		c.weightx = 100; c.weighty = 100;
		c.anchor = GridBagConstraints.WEST;
		add(windowManagerSwitch, c);

	}

	public void apply()
	{
		Prefs.saveShowTaskBar(windowManagerSwitch.isSelected());
	}

}
