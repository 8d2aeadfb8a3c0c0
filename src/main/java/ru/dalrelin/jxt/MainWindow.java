/*
 * Main terminal frame that holds a desktop of internal windows and a list of full-screen windows,
 * each keyed by a numeric handle that comes in server answers. The constructor builds the menu,
 * toolbar and status bar from a Control and then connects. Connecting creates a Net and sends a
 * <window> query listing the open handles. NetReader hands each server answer to processAnswer on
 * the Swing thread, which dispatches by handle: SHOW_HTML shows HTML, zero carries system commands
 * and local files, and positive handles go to the matching window or create one. Closing saves the
 * bounds, sends a <close> query for all open handles and disconnects.
 */
package ru.dalrelin.jxt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.control.ConnectMenu;
import ru.dalrelin.jxt.control.Control;
import ru.dalrelin.jxt.control.prefs.Prefs;
import ru.dalrelin.jxt.iface.BigWindow;
import ru.dalrelin.jxt.iface.InternalWindow;
import ru.dalrelin.jxt.iface.JXTwindow;
import ru.dalrelin.jxt.local.LocalFile;
import ru.dalrelin.jxt.local.LocalFileManager;

public class MainWindow extends JFrame implements WindowListener {

  /**
   * Null before connect() and again after disconnect(); close() and disconnect() check it before
   * use.
   */
  private Net net;
  private JDesktopPane desktop;
  private Connection connection;
  private Control control;
  private String user;
  private String userEntry;

  private String operator;

  private String password;

  /**
   * Holds the full-screen BigWindow instances, which are not desktop frames. getWindow and
   * getAllWindows search the desktop frames first and then this list.
   */
  Vector bigWindows=new Vector();
  GraphicsEnvironment ge;
  GraphicsDevice gd;

  LocalFileManager localFileManager;

  /**
   * Answer handle that specialAnswer sends to showHTML; no other negative handle does anything.
   */
  static final int SHOW_HTML=-100;
  
  public MainWindow(String user,
                    String userEntry,
                    Connection connection,
                    Connections connections
                    ){

    // The default screen device is what createWindow puts big windows into full-screen mode on.
    ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
    gd=ge.getDefaultScreenDevice();

    this.user=user;
    this.userEntry=userEntry;
    this.connection=connection;

    // Bounds come from preferences here, and close() writes them back.
    setBounds(Prefs.getMainWindowBounds());
    updateTitle();

    // Control must exist before connect(), because the Net constructor writes progress to its
    // status bar and setConnectionState goes through it.
    control=new Control(this,new ConnectMenu(connections));
    Container contentPane=getContentPane();
    desktop=new JDesktopPane();
    contentPane.add(desktop);
    contentPane.add(control.getStatusBar(),BorderLayout.SOUTH);
    setJMenuBar(control.getMenuBar());
    contentPane.add(control.getToolBar(),BorderLayout.NORTH);
    
    addWindowListener(this);
    // Runs last, so the status bar can be registered as a net listener on the new Net.
    connect();

  }

  public void windowActivated(WindowEvent we) {}
  public void windowDeactivated(WindowEvent we) {}
  public void windowDeiconified(WindowEvent we) {}
  public void windowIconified(WindowEvent we) {}
  public void windowOpened(WindowEvent we) {}
  /**
   * Both the closing and the closed event run close(). After the first run net is null, so a
   * second run sends nothing and only saves the bounds and calls JXT.windowClosed again.
   */
  public void windowClosing(WindowEvent we) {
    close();
  }
  public void windowClosed(WindowEvent we) {
    close();
  }

  /**
   * Sends one close query listing every open handle, e.g.
   * <close><handle>3</handle><handle>7</handle></close>. Nothing is sent when no window is open
   * or there is no connection, but the bounds are saved and the disconnect always follows.
   */
  private void close(){
    Prefs.saveMainWindowBounds(getBounds());
    //закрываем все окна на сервере.
    JXTwindow[] windows=getAllWindows();
    //сообщаем серверу о закрытии окон
    if(windows.length!=0 && net!=null){
      // The <close> element is not added to the document here; Net.query wraps it in <term><query
      // handle="0"> and makes that the root.
      Document doc=JXT.getDocumentBuilder().newDocument();
      Element closeElement=doc.createElement("close");
      for(int i=0;i<windows.length;i++){
        Element handleElement=doc.createElement("handle");
        Text text=doc.createTextNode(Integer.toString(windows[i].getHandle()));
        handleElement.appendChild(text);
        closeElement.appendChild(handleElement);
      }
      net.query(doc,closeElement,0,null);
    }
    // Runs after the query, so Net.disconnect can wait for the send thread that carries <close>.
    disconnect();
    JXT.windowClosed(this);
  }

  public Connection getConnection(){
    return connection;
  }

  /**
   * Linear search of the desktop frames, then of the big windows. Every desktop frame is cast to
   * JXTwindow. A null result is what makes processAnswer create a new window.
   */
  public JXTwindow getWindow(int handle){
    JInternalFrame[] f=desktop.getAllFrames();
    for(int i=0;i<f.length;i++){
      JXTwindow window=(JXTwindow)f[i];
      if(window.getHandle()==handle)
        return window;
    }
    //не нашли во внутренних окнах. смотрим в больших окнах.
    for(int i=0;i<bigWindows.size();i++){
      JXTwindow window=(JXTwindow)bigWindows.get(i);
      if(window.getHandle()==handle)
        return window;
    }
    return null;
  }

  /**
   * Internal frames come first, then big windows: two frames and one big window give an array of
   * three, with the big window at index 2.
   */
  public JXTwindow[] getAllWindows(){
    JInternalFrame[] f=desktop.getAllFrames();
    JXTwindow[] ret=new JXTwindow[f.length+bigWindows.size()];
    for(int i=0;i<f.length;i++){
      ret[i]=(JXTwindow)f[i];
    }
    for(int i=0;i<bigWindows.size();i++){
      ret[f.length+i]=(JXTwindow)bigWindows.get(i);
    }
    return ret;
  }

  /** Закрытое большое окно больше не получает ответов. */
  public void removeBigWindow(JXTwindow window){
    bigWindows.remove(window);
  }

  public JDesktopPane getDesktopPane(){
    return desktop;
  }

  /**
   * true hands the current connection to Control and false hands it null. Net and NetReader call
   * this from their own threads.
   */
  public void setConnectionState(boolean b){
    if(b)
      control.setConnectionState(connection);
    else
      control.setConnectionState(null);
  }

  public boolean getConnectionState(){
    return control.getConnectionState();
  }

  public Control getControl(){
    return control;
  }

  public Net getNet(){
    return net;
  }

  /**
   * Does nothing without a connection. When called from the constructor no window exists yet, so
   * the <window> element is sent empty.
   */
  public void connect(){
    if(connection==null)
      return;
    // The Net constructor opens the socket. If that fails, net is still set but has no reader, so
    // the listener registration below does nothing.
    net=new Net(this,connection);
    net.addNetListener(control.getStatusBar());
    //создаем обработчик локальных xml файлов.
    localFileManager=new LocalFileManager(this,connection.getPath(),net);

    Prefs.saveLastConnection(connection.getPath().toString());

    operator=Prefs.getOperator();

    Document doc=JXT.getDocumentBuilder().newDocument();
    Element windowElement=doc.createElement("window");
    // Net.query moves this element under <query>, which leaves the document without a root, so
    // <term> can then become the root.
    doc.appendChild(windowElement);
    //перечисляем все открытые окна.
    JXTwindow[] windows=getAllWindows();
    for(int i=0;i<windows.length;i++){
      Element handleElement=doc.createElement("handle");
      windowElement.appendChild(handleElement);
      handleElement.appendChild(doc.createTextNode(Integer.toString(windows[i].getHandle())));
    }
    net.query(doc,windowElement,0,null);
  }

  /**
   * net is only ever set when connection is non-null, so connection is safe to dereference here.
   */
  public void disconnect(){
    if(net==null)
      return;
    net.disconnect();
    net=null;
    Prefs.saveLastConnection(connection.getPath().toString());
  }

  public LocalFileManager getLocalFileManager(){
    return localFileManager;
  }

  /**
   * Counts the other windows whose getTitle equals the new title and appends that count. With two
   * others titled "Orders", this window shows "Orders [2]".
   */
  public void setJXTwindowTitle(JXTwindow window,String title){
    //считаем другие окна с таким же заголовком.
    JXTwindow[] windows=getAllWindows();

    int c=0;
    for(int i=0;i<windows.length;i++){

      if(windows[i]==window) continue;

      if(windows[i].getTitle()==null) continue;
      if(windows[i].getTitle().equals(title)){
        c++;
      }
    }
    if(c==0)
      window.setVisibleTitle(title);
    else
      window.setVisibleTitle(title+" ["+c+"]");
  }

  /**
   * The status message is cleared for every answer. A missing handle attribute gives "", which
   * fails to parse and falls back to 0, so such an answer is treated as a system answer.
   */
  public void processAnswer(Document doc,Element answerElement){
    control.getStatusBar().setMessageText("");
    int handle;
    try{
      handle=Integer.parseInt(answerElement.getAttribute("handle"));
    }catch(NumberFormatException e){
      handle=0;
    }
    if(handle<0){
      specialAnswer(handle,doc,answerElement);
      return;
    }
    //обрабатываем команды.

    processCommand(answerElement, handle);

    if(handle==0){
      system(doc,answerElement);
    }else{
      // Handle 99 first kills every open window, then its answer goes on through the usual lookup
      // and delivery below.
      if(handle==99){
        //закрываем все окна.
        JXTwindow[] windows=getAllWindows();
        for(int i=0;i<windows.length;i++){
          windows[i].kill(false);
        }
      }
      // The max attribute chooses a full-screen or an internal window. If an existing window is of
      // the other kind, it is killed and recreated under the same handle. Only a big window needs
      // removing from bigWindows by hand.
      boolean isBigWindow=JXT.getBoolean(answerElement.getAttribute("max"));
      JXTwindow window=getWindow(handle);
      if(window==null){
        //создаем окно.
        window=createWindow(handle,isBigWindow);
      }else{
        if(window instanceof InternalWindow && isBigWindow){
          window.kill(false);
          window=createWindow(handle,isBigWindow);
        }else
        if(window instanceof BigWindow && !isBigWindow){
          window.kill(false);
          bigWindows.remove(window);
          window=createWindow(handle,isBigWindow);
        }
      }
      //убираем 'ждалку' с остальных окон.
      JXTwindow[] windows=getAllWindows();
      // Every window except the one receiving the answer gets the default cursor back.
      for(int i=0;i<windows.length;i++){
        if(windows[i]!=window){
          ((Component)windows[i]).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      }
      window.processAnswer(doc,answerElement,true);
      if(window instanceof InternalWindow){
        // A vetoed selection is ignored, and the focus restore and desktop selection still happen.
        try{
          ((InternalWindow)window).setSelected(true);
        }catch(PropertyVetoException e){
        }
        //восстанавливаем фокус внутри окна.
        ((InternalWindow)window).restoreSubcomponentFocus();
        //делаем окно активным.
        desktop.setSelectedFrame((InternalWindow)window);
      }
    }
  }

  /**
   * Handle 0 answers carry a local file. A protocol error is printed and drops the answer. A null
   * result means there is nothing to announce; otherwise every window is told about the updated
   * file.
   */
  void system(Document doc,Element answerElement){
    //номер окна 0 == системные команды.
    System.out.println("system");
    //пришел системный xml файл. затащим его на диск и обработаем.
    LocalFile localFile;
    try{
      localFile=localFileManager.setLocalFile(answerElement);
    }catch(JXTProtocolException e){
      System.err.println(e);
      return;
    }
    if(localFile==null)
      return;
    //информируем окна об обновлении спр. инф.
    JXTwindow[] windows=getAllWindows();
    for(int i=0;i<windows.length;i++){
      windows[i].localFileUpdated(localFile);
    }
  }

  /**
   * Only the first <command> is used, and getElementsByTagName searches all descendants, not just
   * direct children. A non-numeric kill handle throws NumberFormatException, which leaves
   * processAnswer and is printed by NetReader.
   */
  private void processCommand(Element answerElement, int handle) {
    NodeList nl;
    Element element;
    //обработаем команду.
    nl=answerElement.getElementsByTagName("command");
    if(nl.getLength()!=0){
      Element commandElement=(Element)nl.item(0);
      //kill
      nl=commandElement.getElementsByTagName("kill");
      for(int i=0;i<nl.getLength();i++){
        Element kill=(Element)nl.item(i);
        int h=Integer.parseInt(kill.getAttribute("handle")) ;
        JXTwindow window4kill=getWindow(h);
        if(window4kill!=null)
          window4kill.kill(true);
      }

      // Message and error texts are only taken from system answers (handle 0). A command without
      // <message> clears the status text.
      if(handle==0){
        //message
        nl=commandElement.getElementsByTagName("message");
        if(nl.getLength()!=0){
          element=(Element)nl.item(0);
          // An empty <message> has no first child, which leaves the status text as processAnswer
          // cleared it.
          Text message=(Text)element.getFirstChild();
          if(message!=null)
            control.getStatusBar().setMessageText(message.getData());
        }else{
          control.getStatusBar().setMessageText("");
        }

        //error
        //выводим сообщение об ошибке.
        nl=commandElement.getElementsByTagName("error");
        if(nl.getLength()!=0){
          // The modal dialog blocks the Swing thread, and through invokeAndWait also the NetReader
          // thread, until it is dismissed.
          JOptionPane.showMessageDialog(this,JXT.getText((Element)nl.item(0)),"Ошибка",JOptionPane.ERROR_MESSAGE);
        }
      }
    }


  }

  /**
   * A big window joins bigWindows before going full screen. Where full screen is not supported, it
   * is only shown. Control learns of each new window after it is shown.
   */
  private JXTwindow createWindow(int handle,boolean isBigWindow){
    JXTwindow window;
    if(isBigWindow){
      window=new BigWindow(this,handle);
      bigWindows.add(window);
      //во весь экран
      if (gd.isFullScreenSupported()) {
        gd.setFullScreenWindow((Window)window);
      }else{
        System.out.println("Full screen mode not supported");
      }
    }else{
      window=new InternalWindow(this,handle);
      desktop.add((InternalWindow)window);
    }
    window.show();

    control.newWindow(window);
    return window;
  }

  /**
   * Size of the desktop area alone, without the toolbar, menu and status bar.
   */
  public Dimension getVisibleSize(){
    return desktop.getSize();
  }

  public String getOperator(){
    return operator;
  }

  /**
   * Net.query puts this value into the opr attribute of every later query.
   */
  public void setOperator(String operator){
    this.operator=operator;
    Prefs.saveOperator(operator);
    updateTitle();
  }

  /**
   * Parts appear only when set, in the order console, user, operator, connection name. The date is
   * formatted in the preference locale once per call, so it changes only when the title is
   * rebuilt.
   */
  void updateTitle(){
    String title="JAVA XML Terminal. ";
         if (Prefs.getPult()!=null) title=title+"Пульт "+Prefs.getPult().trim()+". ";
    title=title+"Пользователь "+user+". ";
    if(operator!=null) title=title+"Оператор "+operator+". ";
    
    if(connection!=null) title=title+connection.getName()+". ";
    DateFormat df=DateFormat.getDateInstance (DateFormat.FULL, Prefs.getLocale());
    super.setTitle(title+df.format(new Date()));
  }

  /**
   * Negative handles other than SHOW_HTML are dropped silently.
   */
  void specialAnswer(int handle,Document doc,Element answerElement){
    if(handle==SHOW_HTML){
      showHTML(doc,answerElement);
      return;
    }

  }

  /**
   * Takes the first element child whose tag name is "html" in any letter case. It is written out
   * with the HTML output method in the platform's file.encoding (UTF-8 if that is unset) to a
   * temporary file, and that file's URL is passed to JXT.url.
   */
  void showHTML(Document doc,Element answerElement){
    //пришли инструкции для отображения html.
    NodeList nl=answerElement.getChildNodes();
    Element htmlRoot=null;
    for(int i=0;i<nl.getLength();i++){
      if(nl.item(i).getNodeType()==nl.item(i).ELEMENT_NODE){
        Element el=(Element)nl.item(i);
        String tagName=el.getTagName().toUpperCase();
        if(tagName.equals("HTML")){
          htmlRoot=el;
          break;
        }
      }
    }
    if(htmlRoot==null){
      System.err.println("<answer> must contain <html>");
      return;
    }
    Transformer transformer;
    try{
      TransformerFactory tf=TransformerFactory.newInstance();
      transformer=tf.newTransformer();
    }catch(TransformerConfigurationException e){
      System.err.println(e);
      return;
    }

    transformer.setOutputProperty(OutputKeys.METHOD,"html");
    transformer.setOutputProperty(OutputKeys.INDENT,"yes");

    //кодировка документа.
    transformer.setOutputProperty(OutputKeys.ENCODING,System.getProperty("file.encoding","UTF-8"));

    try{
      //создаем временный файл.
      File tmpFile=File.createTempFile("jxt",".html");
      // The file is removed only when the JVM exits, so whatever opens the URL can still read it.
      tmpFile.deleteOnExit();
      //трансформируем и сохраняем во временный файл.
      transformer.transform(new DOMSource(htmlRoot),new StreamResult(tmpFile));
      JXT.url(tmpFile.toURL());
    }catch(Exception e){
      System.err.println(e);
    }

  }

}
