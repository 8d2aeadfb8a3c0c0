/*
 * Maps each of four local file classes to a FileList, and every list shares one directory:
 * homeDirectory/locals/path, with homeDirectory read from user preferences. getLocalFile returns a
 * stored file or, when none is ready, either sends an update query at once through the Net service
 * or records the identity under the window's handle so that updateLocalFiles can query it later.
 * setLocalFile takes an arriving XML answer and picks the FileList whose class's static
 * XML_ELEMENT matches the answer's tag. It then removes that identity from the immediate set and
 * from every window's waiting set. Binary files received under a temporary id wait in candidates
 * until approveCandidate stores them under an identity built from the given element.
 */
package ru.dalrelin.jxt.local;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.prefs.Preferences;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.JXTProtocolException;
import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.Net;
import ru.dalrelin.jxt.ProgramError;
import ru.dalrelin.jxt.iface.JXTwindow;
import ru.dalrelin.jxt.iface.data.Path;

// рабочая таблица файлов
// ключ таблицы тип файлов, значение - объект списка файлов того типа

@SuppressWarnings("unchecked")
public class LocalFileManager extends Hashtable {

  MainWindow mw;
  File homeDirectory;
  Path path;
  Net service;

  /**
   * Identities are added here when getLocalFile sends an immediate query, and removed in
   * setLocalFile when their file arrives.
   */
  HashSet immediatelySet = new HashSet();     // сет идентификаторов, не загруженных, но имеющих непосредственный запрос 

  /**
   * Keys are Integer window handles, and each value is a HashSet of identities that the window
   * still needs.
   */
  Hashtable windowStorage = new Hashtable();  // таблица сетов необновленных идентификаторов по загруженным окнам
  Hashtable candidates = new Hashtable();     // таблица файлов бинарных данных, ожидающих назначения id (id файла --> файл)

  // конструктор ----------------------------------------------------

  public LocalFileManager(MainWindow mw, Path path, Net service) {
    this.path = path;
    this.service = service;
    this.mw = mw;
    
    // If the "homeDirectory" preference is unset, p.get returns null and the File constructor
    // throws NullPointerException.
    Preferences p = Preferences.userRoot().node("ru/dalrelin/jxt");
    homeDirectory = new File(p.get("homeDirectory", null));
    File base = new File(homeDirectory, BASE_DIRECTORY);
    File directory = new File(base, path.toString());
    // Each ternary resolves the Class on first use and caches it in the static field, so the key
    // and the FileList's type are the same Class object. All four lists get the same directory.
    put(interfaceFileClass == null ? (interfaceFileClass = classForName("ru.dalrelin.jxt.local.InterfaceFile")) : interfaceFileClass, new FileList(interfaceFileClass == null ? (interfaceFileClass = classForName("ru.dalrelin.jxt.local.InterfaceFile")) : interfaceFileClass, directory));
    put(jxtRootClass == null ? (jxtRootClass = classForName("ru.dalrelin.jxt.iface.data.JXTroot")) : jxtRootClass, new FileList(jxtRootClass == null ? (jxtRootClass = classForName("ru.dalrelin.jxt.iface.data.JXTroot")) : jxtRootClass, directory));
    put(jxtTypeClass == null ? (jxtTypeClass = classForName("ru.dalrelin.jxt.iface.data.JXTtype")) : jxtTypeClass, new FileList(jxtTypeClass == null ? (jxtTypeClass = classForName("ru.dalrelin.jxt.iface.data.JXTtype")) : jxtTypeClass, directory));
    put(binaryFileClass == null ? (binaryFileClass = classForName("ru.dalrelin.jxt.local.BinaryFile")) : binaryFileClass, new FileList(binaryFileClass == null ? (binaryFileClass = classForName("ru.dalrelin.jxt.local.BinaryFile")) : binaryFileClass, directory));
  }

  // выдает локальный файл по идентификатору
  // если данных нет, запускает запрос их обновления, время запроса
  // зависит от параметра immediatelyCharge
  // возвращаемое значение
  // null - файл еще не готов
  
  public LocalFile getLocalFile(Identity identity, boolean immediatelyCharge, JXTwindow w) throws ProgramError {

    // The identity's type must be one of the four classes registered in the constructor, or no
    // FileList is found.
    FileList files = (FileList) super.get(identity.getType());
    LocalFile file = files.getLocalFile(identity);
    // A null result means the file is not ready. An immediate request sends the query now;
    // otherwise the identity only joins the window's waiting set, and a repeat request is folded
    // by the HashSet.
    if (file == null)
      if (immediatelyCharge) {
        immediatelySet.add(identity);
        sendQuery(identity, w);
      } else {
        // The waiting set for a window is created the first time that window defers a request.
        // Boxing the handle in an Integer lets equal handles find the same set.
        HashSet set = (HashSet) windowStorage.get(new Integer(w.getHandle()));
        if (set == null) {
          set = new HashSet();
          windowStorage.put(new Integer(w.getHandle()), set);
        }
        set.add(identity);
      }
      
    return file;
  }
  
  // только выдает последнюю версию файла

  public LocalFile getLastLocalFile(Identity identity) {

    FileList files = (FileList) super.get(identity.getType());
    return files.getLastLocalFile(identity.getID());
  }

  // данные пришли, примает файл локалов

  public LocalFile setLocalFile(Element e) throws ProgramError, JXTProtocolException {

    // Only the first element child is used as the local file; any later siblings are ignored.
    NodeList ln = e.getChildNodes();
    Element e1 = null;
    for (int j = 0; j < ln.getLength(); j++) if (ln.item(j).getNodeType() == Node.ELEMENT_NODE) {
      e1 = (Element) ln.item(j);
      break;
    }
    
    if (e1 == null) throw new JXTProtocolException("Expecting local file tag"); 
    // An answer whose first element is <update> is refused with a protocol error before any
    // dispatch.
    if (e1.getTagName().equals(ANSWER_UPDATE_ELEMENT)) throw new JXTProtocolException("Invalid tag <update>. Remove it!");

    // The try sits inside the loop, so a class lacking XML_ELEMENT, or a failure in
    // FileList.setLocalFile, ends the search with ProgramError. When no class matches the tag, the
    // method returns null.
    Iterator it = keySet().iterator();
    while (it.hasNext()) try {
      Class type = (Class) it.next();
      Field fld = type.getField("XML_ELEMENT");
      if (e1.getTagName().equals(fld.get(null))) {
        FileList files = (FileList) super.get(type);
        LocalFile file = files.setLocalFile(e1);
        // Clearing the identity from every waiting set stops later updateLocalFiles calls from
        // querying it again.
        immediatelySet.remove(file.getIdentity());
  
        // убрать идентификатор из сетов ожидания всех окон
        
        Iterator itWindow = windowStorage.values().iterator();
        while (itWindow.hasNext()) {
          HashSet currentSet = (HashSet) itWindow.next();
          currentSet.remove(file.getIdentity());
        }

        return file;
      }
    } catch (Exception ex) {
      throw new ProgramError(ex);
    }
    return null;
  }

  // отсылает содержимое окна на обновление
  // изначально список пуст, наполняется при выборке данных из локалов
  // если хоть один запрос был отправлен, то возвращается true

  public boolean updateLocalFiles(JXTwindow w) {

    // Each identity in the window's set is queried, but the set is not cleared here; entries leave
    // it only when setLocalFile receives their file. For example, a set of two identities sends
    // two queries and returns true, while an empty or absent set returns false.
    HashSet set = (HashSet) windowStorage.get(new Integer(w.getHandle()));
    if (set == null) return false;
    Iterator it = set.iterator();
    boolean ret = false;
    while (it.hasNext()) {
      Identity identity = (Identity) it.next();
      sendQuery(identity, w);
      ret = true;
    }
    return ret;
  }


  
  // сохраняет получеенный файл в таблице ожидания
  
  public void setBinaryCandidate(String tmpID, File file) {
    // A second call with the same tmpID replaces the earlier file.
    candidates.put(tmpID, file);
  }
  
  // если файл ожидает назначения id, сохраняет его
  
  public void approveCandidate(Element el) {
    // The candidate is found by the element's "old_id" attribute, and an element with no matching
    // candidate is ignored. On a match, the file is wrapped in a BinaryFile in the binary list's
    // directory and stored under the new BinaryIdentity, while the entry stays in candidates.
    String oldID = el.getAttribute("old_id");
    File file = (File) candidates.get(oldID);
    if (file != null) {
      BinaryIdentity identity = new BinaryIdentity(el);
      FileList files = (FileList) super.get(binaryFileClass == null ? (binaryFileClass = classForName("ru.dalrelin.jxt.local.BinaryFile")) : binaryFileClass);
      BinaryFile bf = new BinaryFile(files.getDirectory(), file, identity);
      files.put(identity, bf);
    }
  }
  
  //	головной каталог
  
  public File getHomeDirectory() { return homeDirectory; }
  
  ///////////////////////////////////////////////////////////////////
  // TRANSFORMER

  static Transformer transformer;
  
  /**
   * One static transformer is created on first use and shared by all callers. It writes indented
   * XML in the encoding from the file.encoding system property, or UTF-8 when that property is
   * unset.
   */
  public static Transformer getTransformer() {
    if (transformer == null) {
      try {
        TransformerFactory tf = TransformerFactory.newInstance();
        transformer = tf.newTransformer();
      } catch (TransformerConfigurationException ex) {}
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding", "UTF-8"));
    }
    return transformer;
  }

  ///////////////////////////////////////////////////////////////////

  void sendQuery(Identity identity, JXTwindow window) throws ProgramError {

    // Builds <XML_ELEMENT><update .../></XML_ELEMENT>, where the identity writes its own
    // attributes onto <update>. The update element gets a ver attribute only when a last local
    // version exists; for example, version 5 gives ver="5".
    Document doc = JXT.getDocumentBuilder().newDocument();
    Element e = doc.createElement(QUERY_UPDATE_ELEMENT);
    identity.setAttributes(e);

    LocalFile lf = getLastLocalFile(identity);
    if (lf != null) e.setAttribute("ver", Long.toString(lf.getIdentity().getVersion()));

    Element ePrimary = null;    
    try {
      Field fld = identity.getType().getField("XML_ELEMENT");
      String s = (String) fld.get(null);
      ePrimary = doc.createElement(s);
    } catch (Exception ex) {
      throw new ProgramError("запрос на обновление", ex);
    }
    ePrimary.appendChild(e);
    service.query(doc, ePrimary, 0, window.getInterfaceIdentity());
  }
  
  /**
   * BASE_DIRECTORY is the subfolder under homeDirectory that holds all local files. The query tag
   * and the refused answer tag have the same value, "update".
   */
  static final String BASE_DIRECTORY = "locals";
  static final String QUERY_UPDATE_ELEMENT = "update";
  static final String ANSWER_UPDATE_ELEMENT = "update";

  static Class interfaceFileClass;
  static Class jxtRootClass;
  static Class jxtTypeClass;
  static Class binaryFileClass;

  /**
   * Same conversion as in LocalFileLinks: a missing class becomes the unchecked
   * NoClassDefFoundError.
   */
  static Class classForName(String clsName) {
    try {
      return Class.forName(clsName);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
