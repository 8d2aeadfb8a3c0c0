/*
 * Declares what a widget offers its container: an ID and parent container lookup, answer creation,
 * setting and recovery, layout constraints, focus position, string properties with a default-value
 * lookup and bulk setting by key set, cloning at an offset, and attaching a local file with a
 * boolean outcome.
 */
package ru.dalrelin.jxt.iface;

import java.util.Properties;
import java.util.Set;

import ru.dalrelin.jxt.local.LocalFile;

/**
 * Интерфейс для контейнера виджета
 */

public interface Widget {
	public String getID();

	public JXTcontainer getParentContainer();

	public void newAnswer();

	public void setAnswer(Answer a);

	public void recover();

	public boolean isScrollable();

	public Object getConstraints();

	public void setConstraints(Object constraints);

	public void setProperties(Properties props, Set keys);

	public Widget clone(int dx, int dy);

	public int getFocusPosition();

	public void setFocusPosition(int position);

	public Properties getProperties();

	public String getProperty(String key);

	public String getProperty(String key, String defValue);

	public void setProperty(String key, String value);

	public boolean isSlaveForm();

	public boolean setLocalFile(LocalFile file);
}
