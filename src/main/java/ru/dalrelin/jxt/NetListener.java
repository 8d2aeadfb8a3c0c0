/*
 * Callbacks for each received message and for connection state changes.
 */
package ru.dalrelin.jxt;

import java.util.EventListener;

public interface NetListener extends EventListener{
  public abstract void newAnswer(NetEvent event);
  public abstract void connectionStateChanged(NetEvent event);
}
