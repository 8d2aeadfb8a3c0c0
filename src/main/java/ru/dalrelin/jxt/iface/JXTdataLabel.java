/*
 * Shows a JXTobject as label text, formatted by a ListPattern taken from the "show" property.
 * setAnswer first applies label properties, then builds a new DataLink from the previous link and
 * the answer; when the link is ready with new data, that object is shown. collect writes nothing
 * into the document and setType ignores its input.
 */
package ru.dalrelin.jxt.iface;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.ListPattern;
import ru.dalrelin.jxt.local.Identity;

public class JXTdataLabel extends JXTlabel implements DataProcessor {


   /**
    * The XML form starts with the "name" pattern; a later "show" property replaces it through
    * setProperties.
    */
   public JXTdataLabel(JXTcontainer parent, Element xml, Hashtable originPropertiesMap, boolean isSlaveForm) {
    super(parent, xml, originPropertiesMap, isSlaveForm);
    showPattern = new ListPattern("name");
   }

   public JXTdataLabel(JXTcontainer parent, String id, Properties properties) {
    super(parent, id, properties);
    // With no "show" property the pattern is "name".
    showPattern = new ListPattern(properties.getProperty("show", "name"));
   }


  public void setAnswer(Answer answer){

    super.setAnswer(answer);

    try{
      dataLink = new DataLink(this, dataLink, answer);
    }
    catch(DataLinkException e){
      // A failed link is printed and the label keeps its previous link and data.
      System.err.println(e.getMessage());
      return;
    }

    //если данные готовы, устанавливаем

    if(dataLink.ready() && dataLink.newData()) setData(dataLink.getData());

  }

  public void setData(JXTobject data){

    // Null data leaves both the shown text and the stored object unchanged.
    if(data == null) return;

    this.data = data;

    properties.getProperty("show", "name");
    setText(data.toString(showPattern));

  }

  public void updateData(JXTobject data){
    setData(data);
  }

  public void setType(Identity id, JXTtype type){
  }

  public JXTobject getData(){
    return data;
  }

  /**
   * Properties and constraints are copied so edits to the clone stay separate, while data and link
   * are shared; constraints must be GridBagConstraints, and gridy shifts by h * x, e.g. gridy 2, h
   * 3, x 4 give 14 and id "lbl@4".
   */
  public Widget clone(int h, int x) {
     try {
       JXTlabel clonedLabel = (JXTlabel)super.clone();
       clonedLabel.id = new StringBuffer().append(id).append("@").append(x).toString();
       clonedLabel.properties = (Properties)properties.clone();
       clonedLabel.constraints = ( (GridBagConstraints)constraints).clone();
       ( (GridBagConstraints)clonedLabel.constraints).gridy = h * x +
           ( (GridBagConstraints)constraints).gridy;
       return clonedLabel;
     }
     catch (CloneNotSupportedException ex) {
       return null;
     }
   }

  public void collect(
    Document doc, Element parentBranch, short dataPartReference, boolean isQuery,
    ArrayList storedTypes, String recordNameTag) throws InvalidDataException {

  }


  public void setProperties(Properties p, Set keys){

    super.setProperties(p, keys);

    // Only a "show" key rebuilds the pattern; the text is not redrawn until the next setData.
    if(keys.contains("show")) showPattern = new ListPattern(p.getProperty("show", "name"));

  }

  public JXTtype getType_2(){
    return type;
  }


  DataLink dataLink;
  ListPattern showPattern;

  JXTtype type;

  JXTobject data;

}
