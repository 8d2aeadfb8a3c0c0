/*
 * Event passed to NetListener: one constructor reports a connection state change, the other a
 * received Message. Fields the chosen constructor does not set stay null or false.
 */
package ru.dalrelin.jxt;

import java.util.EventObject;

import ru.dalrelin.jxt.protocol.Message;

public class NetEvent extends EventObject{

  Connection connection;
  boolean connected;

  Message msg;

  public NetEvent(Object source,Connection connection,boolean connected) {
    super(source);
    this.connection=connection;
    this.connected=connected;
  }

  public NetEvent(Object source,Message msg) {
    super(source);
    this.msg=msg;
  }

  public boolean isConnected(){
    return connected;
  }

  public Connection getConnection(){
    return connection;
  }

  public Message getMessage(){
    return msg;
  }
}
