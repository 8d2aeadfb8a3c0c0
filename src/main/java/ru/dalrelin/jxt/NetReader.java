/*
 * Thread that reads framed Messages from the socket until exit() or a read error. Each message
 * first goes raw to the listeners, is then parsed into a DOM, and its <answer> elements are handed
 * to MainWindow. A read failure marks the connection down and closes the socket. A parse failure
 * skips only that message. Net creates and starts this thread only after the socket has connected.
 */
package ru.dalrelin.jxt;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

import javax.swing.event.EventListenerList;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.dalrelin.jxt.protocol.Message;

//Читает поток сообщений в отдельном потоке.
public class NetReader extends Thread{

  private Socket socket;
  private Connection connection;
  private MainWindow mainWindow;
  /**
   * Volatile because exit() is called from another thread. The loop checks it only between
   * messages.
   */
  private volatile boolean finish=false;
  private boolean connecting=false;

  private DocumentBuilder builder=JXT.getDocumentBuilder();

  EventListenerList listenerList = new EventListenerList();
  boolean nolog;

  /**
   * Class object of NetListener, loaded on first use and used as the listener type key in
   * listenerList.
   */
  static Class netListenerClass;

  public NetReader(MainWindow mainWindow,Socket socket,Connection connection){
    this.mainWindow=mainWindow;
    this.socket=socket;
    this.connection=connection;
    nolog=JXT.getCommandLineParameters().containsKey("nolog");
  }
  public void run(){
    Message msg;
    while(!finish){
      if(socket==null)
        return;
      // isConnected is false only for a socket that never connected; closing does not reset it.
      if(!socket.isConnected()){
        //информируем слушателей об окончании соединения.
        mainWindow.setConnectionState(false);
        return;
      }
      try{
        // Blocks until a whole message has been read. Any exception, including one caused by a
        // socket closed in Net.disconnect, ends the thread.
        msg=new Message(socket.getInputStream(),connection.isOldHeader());
      }catch(Exception e){
        //информируем слушателей об окончании соединения.
        mainWindow.setConnectionState(false);
        //разрываем соединение
        try{
          socket.shutdownInput();
          socket.shutdownOutput();
        }catch(Exception ex){
        }
        try{
          socket.close();
        }catch(Exception ex){
        }
        return;
      }
      // Listeners see every raw message before parsing, even one whose XML is broken.
      fireNewAnswer(msg);

      Document doc=null;
      Date d = new Date();
      long time=d.getTime();
      if(!nolog)
        System.out.println("======================= new message =============================");
      if(!nolog)
        System.out.println("msgID = "+msg.getID());
      try{
        // On bad XML the message text is printed to stderr and the loop goes on to the next
        // message.
        doc=builder.parse(msg.getStream());
      }catch(SAXException e){
        System.out.println("ERROR in XML document");
        System.out.println(e);
        System.err.println(msg.getText());
        continue;
      }catch(IOException e){
        System.out.println("XML stream error");
        continue;
      }
      processAnswer(doc);
      d = new Date();
      // Elapsed milliseconds, printed as seconds:milliseconds: 1234 ms prints "1:234" and 5 ms
      // prints "0:5".
      time=d.getTime()-time;
      if(!nolog)
        System.out.println("message processed. Time "+time/1000+":"+time%1000);
      // Memory figures are printed after every message, even with nolog.
      Runtime rt=Runtime.getRuntime();
      System.out.println("maxMemoty "+rt.maxMemory());
      System.out.println("totalMemory "+rt.totalMemory());
      System.out.println("freeMemory "+rt.freeMemory());
    }
  }
  
  /**
   * Only sets the flag. The thread ends after the current message, or sooner if the read fails.
   */
  public void exit(){
    finish=true;
  }

  public void addNetListener(NetListener nl){
    listenerList.add((netListenerClass==null?netListenerClass=classForName("ru.dalrelin.jxt.NetListener"):netListenerClass),nl);
  }

  public void removeNetListener(NetListener nl){
    listenerList.remove((netListenerClass==null?netListenerClass=classForName("ru.dalrelin.jxt.NetListener"):netListenerClass),nl);
  }

  /**
   * Listeners run on the caller's thread, in the order getListeners returns them.
   */
  public void fireConnection(Connection connection,boolean connected){
    NetEvent event=null;
    event=new NetEvent(this,connection,connected);
        
    // Guaranteed to return a non-null array
    NetListener[] listeners = (NetListener[])listenerList.getListeners((netListenerClass==null?netListenerClass=classForName("ru.dalrelin.jxt.NetListener"):netListenerClass));
    for (int i = 0; i < listeners.length; i++){
      listeners[i].connectionStateChanged(event);
    }
  }

  /**
   * Runs on the reader thread, not the Swing thread.
   */
  public void fireNewAnswer(Message msg){
    NetEvent event=new NetEvent(this,msg);
    // Guaranteed to return a non-null array
    NetListener[] listeners = (NetListener[])listenerList.getListeners((netListenerClass==null?netListenerClass=classForName("ru.dalrelin.jxt.NetListener"):netListenerClass));
    for (int i = 0; i < listeners.length; i++){
      listeners[i].newAnswer(event);
    }
  }

  /**
   * Only direct <answer> children of the root reach MainWindow, in document order. Other nodes are
   * ignored. Each answer is processed on the Swing event thread, where the windows and their
   * widgets live; an error in one answer is printed and reading goes on.
   */
  private void processAnswer(final Document doc){
    Element root=doc.getDocumentElement();
    if(!nolog)
      System.out.println("answer "+Net.toXML(root));
    NodeList nl=root.getChildNodes();
    for(int i=0;i<nl.getLength();i++){
      if(nl.item(i).getNodeType()==nl.item(i).ELEMENT_NODE){
        final Element element=(Element)nl.item(i);
        if(element.getTagName().equals("answer")){
          try{
            // invokeAndWait blocks this thread until MainWindow is done, so answers run one at a
            // time and the next message is not read meanwhile.
            javax.swing.SwingUtilities.invokeAndWait(new Runnable(){
              public void run(){
                mainWindow.processAnswer(doc,element);
              }
            });
          }catch(Exception e){
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, so the call can sit
   * inside the listener expressions above.
   */
  static Class classForName(String className){
    try {
      return (Class.forName(className));
    }catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
