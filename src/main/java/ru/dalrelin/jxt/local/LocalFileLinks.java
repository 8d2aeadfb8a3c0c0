/*
 * Keeps a table from string identifiers to Identity objects, filled either from the child elements
 * of an XML element or from sets of properties. The XML constructor takes each child element and,
 * for every class key of a LocalFileManager, reads that class's static LINK_TAG; when it equals
 * the child's tag, it calls the class's static createIdentity(Element) by reflection and stores
 * the result under the child's "id". update merges another table into this one, and
 * updateFromProperties builds JXTroot and JXTtype identities from "id"/"ver" and "type"/"tver"
 * properties. Class objects are looked up on first use and cached in static fields.
 */
package ru.dalrelin.jxt.local;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.dalrelin.jxt.ProgramError;
import ru.dalrelin.jxt.iface.data.JXTtype;

// данные хранятся в таблице
// ключами являются идентификаторы
// значениями экземпляры Identity

@SuppressWarnings("unchecked")
public class LocalFileLinks extends Hashtable {

  /**
   * Cached Class objects, resolved on first use through classForName: ide is the parameter type
   * used to find createIdentity, and jxtr and jxtt are the types given to identities built in
   * updateFromProperties.
   */
  static Class ide;
  static Class jxtr;
  static Class jxtt;

  // конструктор ------------------------------------
  
  public LocalFileLinks() {}
  public LocalFileLinks(LocalFileManager lm, Element base) throws ProgramError {

  	this();
    
    NodeList ln = base.getChildNodes();
    // Only element children count; text and comment nodes are skipped. A child whose tag matches
    // no LINK_TAG adds nothing, and when several classes match, each later put replaces the
    // earlier one under the same id.
    for (int j = 0; j < ln.getLength(); j++) 
      if (ln.item(j).getNodeType() == Node.ELEMENT_NODE) {
        Element e = (Element) ln.item(j);
        String id = e.getAttribute("id");
        try {
          Iterator it = lm.keySet().iterator();
          while (it.hasNext()) {
            Class cls = (Class) it.next();
            Field fld = cls.getField("LINK_TAG");
            if (e.getTagName().equals(fld.get(null))) {
              Class[] pt = { ide == null ? (ide = classForName("org.w3c.dom.Element")) : ide };
              Method mt = cls.getMethod("createIdentity", pt);
              Object[] args = { e };
              Identity identity = (Identity) mt.invoke(null, args);
              put(id, identity);
            }            
          }
        } catch (Exception ex) {
          // Any reflection failure, such as a missing LINK_TAG field or createIdentity method or
          // an exception thrown inside it, is wrapped in ProgramError and stops the whole load.
          throw new ProgramError(ex);
        }
      }
  }

  static final String NAME_ATTRIBUTE = "name";

  public Identity get(String id) { return (Identity) super.get(id); }
  
  /**
   * For ids not yet present the incoming Identity is stored as is; for ids already present the
   * existing object is kept and updated in place. A null argument does nothing.
   */
  public void update(LocalFileLinks fl) {
    if (fl == null) return;
    Iterator it = fl.keySet().iterator();
    while (it.hasNext()) {
      String id = (String) it.next();
      Identity oldIdentity = get(id);
      Identity identity = (Identity) fl.get(id);
      if (oldIdentity == null) put(id, identity);
      else oldIdentity.update(identity);
    }
  }

  public void updateFromProperties(Hashtable hash) {
  	Iterator it = hash.keySet().iterator();
  	while (it.hasNext()) {
  		Properties p = (Properties) hash.get(it.next());
  		      
  		// The caller's Properties are changed: "id" and "ver" are removed and, on success, "data"
  		// is set to the id. A missing or non-numeric ver makes parseLong throw; the exception is
  		// swallowed, no identity is added, and "id" stays removed.
  		String id = (String) p.remove("id");
  		if (id != null) try {
  		  long ver = Long.parseLong((String) p.remove("ver"));
  		  put(id, new Identity(jxtr == null ? (jxtr = classForName("ru.dalrelin.jxt.iface.data.JXTroot")) : jxtr, id, ver));
  		  p.setProperty("data", id);
  		} catch (Exception e){}
  		
  		String type = p.getProperty("type");
  		// A type gets an identity only when getSimpleType returns null for it. "tver" is removed
  		// from the properties but "type" itself stays.
  		if (type != null && JXTtype.getSimpleType(type) == null) try {
  		  long ver = Long.parseLong((String) p.remove("tver"));
  		  put(type, new Identity(jxtt == null ? (jxtt = classForName("ru.dalrelin.jxt.iface.data.JXTtype")) : jxtt, type, ver));
  		} catch (Exception e){}

  	}
  }
  
  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the lazy
   * lookups can sit inside expressions without throws clauses.
   */
  static Class classForName(String clsName) {
    try {
      return Class.forName(clsName);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
