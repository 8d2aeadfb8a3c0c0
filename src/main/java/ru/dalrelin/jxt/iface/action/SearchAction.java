/*
 * Gives a list or combo box widget type-ahead selection. Each typed character is added to a short
 * buffer that is cleared when it is already full or when the keys are too far apart. The first
 * model element matching the buffer through the ListPattern is then selected. The pattern is built
 * from the "searchField" property, which falls back to "show" and then to "name", and
 * setProperties can replace it.
 */
package ru.dalrelin.jxt.iface.action;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;

import ru.dalrelin.jxt.iface.JXTlist;
import ru.dalrelin.jxt.iface.JXTlistbox;
import ru.dalrelin.jxt.iface.Widget;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.ListPattern;

public class SearchAction implements KeyListener{

	/**
	 * The search key never exceeds two characters: typing 'a', 'b', 'c' searches "a", then "ab",
	 * then "c", because a full buffer is cleared before the next character is appended.
	 */
	public static final int BUFFER_SIZE=2;
	/**
	 * Milliseconds allowed between KeyEvent timestamps before the buffer restarts.
	 */
	public static final long MAX_INTERVAL=900;
	
	Widget widget;
	
	ListPattern searchPattern;
	
	public SearchAction(Widget widget)
	{
		this.widget=widget;
		String show=widget.getProperty("show","name");
		searchPattern = new ListPattern(widget.getProperty("searchField",show));
	}
	
	public void setProperties(Properties properties, Set keys) {
		if (keys.contains("searchField"))
			searchPattern = new ListPattern(properties.getProperty("searchField"));
	}
	
	public void keyReleased(KeyEvent ke) {}
	
	StringBuffer buffer = new StringBuffer();
	/**
	 * Starting at Long.MAX_VALUE makes the first interval negative, so the first key never
	 * triggers the timeout reset.
	 */
	long lastTime=Long.MAX_VALUE;
	
	public void keyTyped(KeyEvent ke) {
		if (buffer.length()>=BUFFER_SIZE || ke.getWhen()-lastTime>MAX_INTERVAL){
			buffer.delete(0,buffer.length());
		}
		buffer.append(ke.getKeyChar());
		lastTime=ke.getWhen();
		JXTobject item=getItem(widget,buffer.toString(),searchPattern);
		if (item!=null){
			if (widget instanceof JXTlistbox)
			((JXTlistbox)widget).setSelectedItem(item);
			else if ( widget instanceof JXTlist)
				((JXTlist)widget).setSelectedValue(item,true);
		}
	}

	public void keyPressed(KeyEvent ke) {}
	
	/**
	 * Scans the model from index 0 and returns the first element the pattern accepts. It returns
	 * null for an empty key, for objects that are neither JList nor JComboBox, or when nothing
	 * matches. Every model element must be a JXTobject, or the cast fails.
	 */
	static public JXTobject getItem(Object list, String key, ListPattern pattern)
	{
		if (key==null||key.equals("")) return null;
		ListModel model;
		if (list instanceof JList) model=((JList)list).getModel();
		else if (list instanceof JComboBox) model=((JComboBox)list).getModel();
		else return null;
		JXTobject item;
		int size=model.getSize();
		for (int i=0;i<size;i++){
			item=(JXTobject)model.getElementAt(i);
			if (pattern.match(item,key)) return item;
		}
		return null;
	}
}
