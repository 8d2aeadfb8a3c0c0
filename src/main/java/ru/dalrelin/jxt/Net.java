/*
 * Owns the socket for one connection. The constructor connects and, on success, starts a NetReader
 * for incoming messages. query wraps an element in <term><query> and gives the document to a new
 * Send thread, which frames it as a Message and writes it. Send threads share msgID and the output
 * stream under a lock on this Net. disconnect waits briefly for the last send, shuts the socket
 * and stops the reader.
 */
package ru.dalrelin.jxt;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.protocol.Message;

public class Net {

  private DocumentBuilder builder=JXT.getDocumentBuilder();
  private MainWindow mainWindow;
  private Socket socket;
  private NetReader reader;
  /**
   * Number of the next outgoing message. Send increments it inside synchronized(net), so parallel
   * sends get distinct numbers.
   */
  private long msgID=0;
  private HashMap queryPlugin=new HashMap();
  private String pult;
  /**
   * With a "nolog" command-line parameter, outgoing queries are not printed.
   */
  boolean nolog=JXT.getCommandLineParameters().containsKey("nolog");

   Connection connection;

  public Net(MainWindow mainWindow,Connection connection){
    this.mainWindow=mainWindow;
    this.connection=connection;

    pult=Preferences.userRoot().node("ru/dalrelin/jxt").get("pult","");

    System.out.println("connecting to "+connection);
    mainWindow.getControl().getStatusBar().setConnectionText("соединение с \""+connection.getName()+"\" ...");
    try{
      socket=new Socket();
      // Connection is passed to Socket.connect, so it is a SocketAddress. This call has no timeout
      // and blocks until it connects or fails.
      socket.connect(connection);
    }catch(IOException e){
      System.err.println(e);
      mainWindow.setConnectionState(false);
      return;
    }
    // The reader starts only after a successful connect. On failure it stays null, and the
    // listener methods below do nothing.
    mainWindow.setConnectionState(true);
    reader=new NetReader(mainWindow,socket,connection);
    reader.start();
  }

  /**
   * doc must have no root yet, because <term> is appended as its root, and element must belong to
   * doc. A close query comes out as <term><query handle="0"
   * opr="..."><close>...</close></query></term>.
   */
  public void query(Document doc,Element element,int handle,Identity identity){

    Element query=doc.createElement("query");
    query.setAttribute("handle",Integer.toString(handle));
    if(identity!=null){
      query.setAttribute("id",identity.getID());
      query.setAttribute("ver",Long.toString(identity.getVersion()));
    }
    query.setAttribute("opr",mainWindow.getOperator());
    query.appendChild(element);

    Element term=doc.createElement("term");
    term.appendChild(query);
    doc.appendChild(term);

    if(!nolog){
      System.out.println(toXML(term));
    }
    // Each query gets its own thread. lastSend keeps only the newest one, and that is the one
    // disconnect waits for.
    lastSend=new Send(this,doc);
    lastSend.start();
  }

  public void addNetListener(NetListener nl){
    if(reader!=null){
      reader.addNetListener(nl);
    }
  }
  public void removeNetListener(NetListener nl){
    if(reader!=null){
      reader.removeNetListener(nl);
    }
  }

  public void disconnect(){
    // Does nothing if the constructor never created a socket or the socket never connected.
    if(socket==null)
      return;
    if(!socket.isConnected())
      return;
    try{
      // the last query (e.g. <close>) goes out before the socket closes
      if(lastSend!=null)
        lastSend.join(1000);
    }catch(InterruptedException e){
    }
    try{
      socket.shutdownInput();
      socket.shutdownOutput();
    }catch(IOException e){
      System.err.println(e);
    }
    try{
      socket.close();
    }catch(IOException e){
      System.err.println(e);
    }
    if(reader!=null)
      reader.exit();
    reader=null;
  }

  Send lastSend;

  public HashMap getQueryPlugin(){
    return queryPlugin;
  }

  /**
   * The element's XML text without a declaration.
   */
  static String toXML(Element element){
    LSSerializer serializer=((DOMImplementationLS)element.getOwnerDocument().getImplementation()).createLSSerializer();
    serializer.getDomConfig().setParameter("xml-declaration",Boolean.FALSE);
    return serializer.writeToString(element);
  }

  /**
   * Socket.isConnected stays true after close, so isClosed is what detects a closed socket.
   */
  public boolean isConnected(){
    return socket.isConnected() && !socket.isClosed();
  }

  //Вложенный класс. Посылает сообщения в сеть.
  static class Send extends Thread{
    Document doc;

    private final Net net;

    public Send(Net net,Document doc){
      this.net=net;
      this.doc=doc;
    }
    public void run(){
      String pult=Prefs.getPult();
      if(pult==null){
        System.err.println("ВНИМАНИЕ! Пульт терминала не определен!");
        return;
      }

      OutputStream out;
      try{
        // If the output stream cannot be obtained, the query is dropped without notice.
        out=net.socket.getOutputStream();
      }catch(Exception e){
        return;
      }
      Message msg=null;
      Element root=doc.getDocumentElement();
      // toXML leaves out the declaration, so it is added here by hand.
      String tmp="<?xml version=\"1.0\"?>\n";
      tmp+=toXML(root);
      synchronized(net){
      try{
        msg=new Message(tmp,pult,net.msgID++,net.mainWindow.getOperator(),null,net.connection.isOldHeader());
      }catch (UnsupportedEncodingException e) {
        System.out.println(e);
      }
      try{
        // The framed message is written while the lock is held, so messages from parallel Send
        // threads do not interleave.
        out.write(msg.get());
      }catch(Exception e){
        //произошел разрыв соединения
        net.mainWindow.setConnectionState(false);
        return;
      }
      }
    }
    

  }

}
