/*
 * Handles two scheme actions, showing info and starting a sale, by reading a query name from a
 * scheme property and broadcasting its first segment through the scheme's parent container.
 */
package ru.dalrelin.jxt.iface.action;

import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import ru.dalrelin.jxt.iface.AbstractScheme;
import ru.dalrelin.jxt.iface.JXTscheme;

public class SchemeActionHandler {

	JXTscheme scheme;
	
	public SchemeActionHandler(JXTscheme s)
	{
		scheme=s;
	}
	
	public void showInfo(ActionEvent e)
	{
		sendRequest(scheme,"infoQuery");
	}
	
	public void startSale(ActionEvent e)
	{
		sendRequest(scheme,"query");
	}
	
	/**
	 * The property defaults to the scheme ID, so an unset property (or one equal to the ID) falls
	 * back to propName itself. Only the text before the first '/' is sent, so "sale/extra" sends
	 * "sale".
	 */
	public static void sendRequest(AbstractScheme scheme, String propName)
	{
		String query=scheme.getProperty(propName,scheme.getID());
		if (scheme.getID().equals(query)) query=propName;
		StringTokenizer st = new StringTokenizer(query.trim(),"/");
		scheme.getParentContainer().send(null,"all",st.nextToken(),null,null);
	}
	
}
