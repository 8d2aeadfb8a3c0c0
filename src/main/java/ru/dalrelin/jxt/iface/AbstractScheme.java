/*
 * Shows a scheme background image on a JLabel inside a scroll viewport, and builds polygon areas
 * and text labels from JXT data arrays. setAnswer applies this widget's entries from an Answer.
 * Persistent properties are applied and merged into properties. One-shot properties are applied,
 * their keys are kept in recoverKeys, and dispose is set. It then rebuilds the DataLink and passes
 * fresh data to setData. The next newAnswer calls recover to reapply the stored values for those
 * keys. setProperties, setContainerSize and scaleScheme size the label, its viewport and the
 * enclosing scroll pane from the icon or from the screen mode that ScaleManager reports.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;

import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public abstract class AbstractScheme extends JLabel implements DataWidget, DataProcessor,
                                                       Cloneable, Scrollable {

   //Свойства компонента
   public static final String PROPERTY_MODE = "mode";                  //режим
   public static final String PROPERTY_LINE_COLOR = "lineColor";      //цвет линии
   public static final String PROPERTY_BOUND_COLOR = "boundColor";    //цвет обрамления
   public static final String PROPERTY_COORD_SOURCE = "coordSource";  //адрес таблицы с координатами
   public static final String PROPERTY_TREE_SOURCE = "treeSource";    //адрес дерева
   public static final String PROPERTY_LABEL_SOURCE = "labelSource";  //адрес меток
   public static final String PROPERTY_SCHEME_IMAGE = "image";        //фон
   public static final String ATTR_SCREEN_WIDTH = "screenWidth";      //атрибут ширины экрана
   public static final String ATTR_SCREEN_HEIGHT = "screenHeight";    //атрибут высоты экрана

   //Значения режима работы
   public static final String MODE_CREATE = "create";
   public static final String MODE_VIEW = "view";

   public static final String SHARED_POLYGON_KEY = "currentPolygon";
   public static final String SHARED_FORM_KEY = "slaveForm";
   public static final String SHARED_PANE_KEY = "splitPane";
   public static final String TREE_STRUCT_KEY = "treeStruct";
   public static final String SHARED_BUTTON_KEY = "createdButton";
   public static final String EDIT_BUTTON_GEOM = "editButtonGeom";
   public static final String SHARED_TEXT_KEY = "textComponent";
   public static final String SHARED_SPLIT_AREA_KEY = "splitedArea";

   //Минимальное количество точек для создания объекта
   public static final short MIN_POINT_COUNT = 4;

   //Размер окна по умолчанию
   public static final int DEFAULT_MAX_WIDTH = 620;
   public static final int DEFAULT_MAX_HEIGHT = 420;

   //Цвет контура по умолчанию
   public static final Color DEFAULT_LOOP_COLOR = Color.blue;
   public static final Color DEFAULT_BOUND_COLOR = new Color(8, 212, 214);

   /**
    * Shared icon created once, when the class is initialised, from the resource path.
    */
   public static final ImageIcon DEFAULT_MODEL =
         InterfaceUtils.createImageIcon("/model/emptyModel.gif", null);

   //Элементы меню
   public static final String
         MENU_ITEM_ADD_POINT = "Добавить точку",
         MENU_ITEM_DEL_POINT = "Удалить точку",
         MENU_ITEM_CLOSE_LINE = "Замкнуть кривую",
         MENU_ITEM_SPLIT_LINE = "Разорвать кривую",
         MENU_ITEM_LINE_COLOR = "Цвет области",
         MENU_ITEM_DEL_LINE = "Удалить область",
         MENU_ITEM_ADD_JOIN = "Выбрать часть соружения",
         MENU_ITEM_DEL_JOIN = "Удалить связь с частью",
         MENU_ITEM_AREA_COLOR = "Цвет части сооружения",
         MENU_ITEM_SAVE = "Запись",
         MENU_ITEM_EXIT = "Выход",
         MENU_ITEM_EDIT_GEOM = "Изменить геометрию",
         MENU_ITEM_SAVE_GEOM = "Запомнить геометрию",
         MENU_ITEM_ADD_TEXT = "Задать надпись",
         MENU_ITEM_DEL_TEXT = "Удалить надпись",
         MENU_ITEM_ZOOM_IN = "Увеличить масштаб",
         MENU_ITEM_ZOOM_OUT = "Уменьшить масштаб",
         MENU_ITEM_START_SALE = "Открыть",
         MENU_ITEM_SHOW_INFO = "Информация";

   protected String id;
   protected JXTcontainer parent;

   protected Object constraints;
   protected Properties properties;

   /**
    * True while one-shot properties from the latest answer are in effect; newAnswer then calls
    * recover, which clears it.
    */
   protected boolean dispose;
   /**
    * Key set of the one-shot properties; recover reapplies the persistent properties for exactly
    * these keys.
    */
   protected Set recoverKeys;
   protected boolean mask;
   protected boolean changed = false;
   protected int focus;

   protected DataLink dataLink;
   protected JXTtype type;

   protected boolean isSlaveForm;
   protected boolean scroll;
   /**
    * One instance per scheme, used for screen mode, image scaling and component relocation.
    */
   protected ScaleManager scaleManager = new ScaleManager();

   /**
    * filled: 0 - только контур, больше 0 - заливка, 2 - заливка с обрамлением
    */
   public static void paintPolygon(Graphics2D g2,
                                   PolygonArea polygon,
                                   short filled) {

      // A polygon without points draws nothing; a single point yields a path with only a moveTo.
      if (polygon.getPointsCount() < 1) return;

      g2.setStroke(polygon.getStroke());
      g2.setColor(polygon.getFg());
      Point point = polygon.getPoint(0).getPoint();
      // The path object belongs to the polygon and is reset before every rebuild, so it always
      // reflects the current points and can be reused for hit tests.
      polygon.getArea().reset();
      polygon.getArea().moveTo(point.x, point.y);

      for (int i = 1; i < polygon.getPointsCount(); i++) {
         point = polygon.getPoint(i).getPoint();
         polygon.getArea().lineTo(point.x, point.y);
      }
      if (polygon.isClosed()) polygon.getArea().closePath();

      // Any value above 0 fills in fg, and 2 also strokes the outline in bg or
      // DEFAULT_BOUND_COLOR. For example, filled 2 with a null bg gives an fg fill with a cyan
      // border; 0 or a negative value only strokes in fg.
      if (filled > 0) {
         g2.fill(polygon.getArea());
         if (filled == 2) {
            g2.setColor(polygon.getBg() == null ? DEFAULT_BOUND_COLOR : polygon.getBg());
            g2.draw(polygon.getArea());
         }
      } else g2.draw(polygon.getArea());

      //Рисуем узлы
      if (polygon.isEditable()) {
         for (int i = 0; i < polygon.getPointsCount(); i++) {
            Rectangle rect = polygon.getPoint(i).getRect();
            g2.fill(rect);
         }
      }
   }

   /**
    * Returns null for a null or empty array. Elements that are not structs are skipped, so the
    * polygon can have fewer points than the array. The result is always closed and non-editable,
    * whatever its point count.
    */
   public PolygonArea createArea(JXTarray points) {

      if (points == null || points.size() < 1) return null;

      PolygonArea plg = new PolygonArea();

      for (int i = 0; i < points.size(); i++) {
         if (points.get(i) instanceof JXTstruct) {
            JXTstruct point = (JXTstruct) points.get(i);
            int x = 0, y = 0;
            try {
               x = new Integer(point.getValue("x").toString()).intValue();
               y = new Integer(point.getValue("y").toString()).intValue();
               // The point is added only after both coordinates parse. A struct with x "10" and y
               // "abc" is reported on stderr and dropped.
               plg.getPoints().add(new PolygonPoint(x, y));
            } catch (NumberFormatException ex) {
               System.err.println("Incorrect point coordinate x=" +
                                  point.getValue("x") +
                                  " y=" + point.getValue("y"));
            }
         }
      }
      plg.setClosed(true);
      plg.setEditable(false);

      // Fill and border colours come from the array's XML description attributes "color" and
      // "borderColor".
      Color fg = InterfaceUtils.
            getColor(((JXTarray) points).getXMLDescription().getAttribute("color"));
      plg.setFg(fg);

      Color bg = InterfaceUtils.
            getColor(((JXTarray) points).getXMLDescription().getAttribute("borderColor"));
      plg.setBg(bg);

      return plg;
   }

   public void newAnswer() {
      // Restores properties changed by one-shot values of the previous answer before the new one
      // is applied.
      if (dispose) recover();
      changed = false;
   }

   public void setAnswer(Answer answer) {

      Hashtable propertiesMap = answer.getPropertiesMap();
      if (propertiesMap.size() != 0) {
         // Only the entry keyed by this widget's id is used.
         Properties dynamicProperties = (Properties) propertiesMap.get(id);
         if (dynamicProperties != null) {
            setProperties(dynamicProperties, dynamicProperties.keySet());
            // Applied first, then merged, so that recover later reapplies these values as the
            // persistent state.
            properties.putAll(dynamicProperties);
         }
      }

      Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
      if (disposablePropertiesMap.size() != 0) {
         Properties prop = (Properties) disposablePropertiesMap.get(id);
         if (prop != null) {
            // One-shot values are applied but never stored in properties, so recover returns those
            // keys to their persistent values.
            recoverKeys = prop.keySet();
            setProperties(prop, recoverKeys);
            dispose = true;
         }
      }

      try {
         // The new link is built from the previous one and the answer. If the constructor throws,
         // the assignment does not happen, so dataLink keeps its old value and no data is pushed.
         dataLink = new DataLink(this, dataLink, answer);
      } catch (DataLinkException e) {
         System.err.println(e.getMessage());
         return;
      }

      // Data reaches setData only when the link is ready and reports new data.
      if (dataLink.ready() && dataLink.newData())
         setData(dataLink.getData());
   }


   /**
    * Создает надписи из массива структур и добавляет их на схему.
    * Надписи с пустым текстом пропускаются.
    */
   public ArrayList createLabels(JXTarray array, AbstractScheme scheme) {

      if (array == null || array.size() < 1) return null;

      ArrayList textComponents = new ArrayList();

      for (int i = 0; i < array.size(); i++) {
         if (array.get(i) instanceof JXTstruct) {
            PolygonText pt = new PolygonText((JXTstruct) array.get(i));
            if (pt.getText() == null || "".equals(pt.getText().trim())) continue;
            textComponents.add(pt);
            scheme.add(pt);
         }
      }
      return textComponents;
   }

   public void updateData(JXTobject data) {
      setData(data);
   }

   public JXTobject getData() {
      // Returns null when there is no link or no data, and in that case also resets changed to
      // false.
      JXTobject ret = null;
      if (dataLink != null && dataLink.getData() != null) {
         properties.getProperty("show", "name");
         ret = dataLink.getData();
      } else changed = false;

      return ret;
   }

   /**
    * Returns early when no icon is set. The icon must be an ImageIcon. It is scaled by X and Y
    * factors that ScaleManager computes against its default device size for the given screen size.
    * The scaled size then becomes the minimum and preferred size of the label and the viewport's
    * view size. Components are relocated before that size is recorded as the origin size.
    */
   protected void scaleScheme(String screenW, String screenH) {

      if (getIcon() == null) return;

      scaleManager.setCoordMode(screenW, screenH);

      setIcon(scaleManager.scaleImage((ImageIcon) getIcon(),
                                      scaleManager.calculateXScale(ScaleManager.DEFAULT_DEVICE_WIDTH),
                                      scaleManager.calculateYScale(ScaleManager.DEFAULT_DEVICE_HEIGHT)));

      // Read after setIcon, so it holds the scaled dimensions.
      Dimension dim = new Dimension(getIcon().getIconWidth(), getIcon().getIconHeight());

      setPreferredSize(dim);
      setMinimumSize(dim);
      setContainerSize(dim);

      scaleManager.relocateSchemeComponents(this);
      scaleManager.setOriginIconSize(dim);
      revalidate();
      repaint();
   }

   /**
    * Applies default colours, then the common properties limited to keys. When the label sits in a
    * viewport, that viewport's parent is treated as a JScrollPane and sized to the screen-derived
    * maximum. The label's own size is the icon size, or that maximum when there is no icon.
    */
   public void setProperties(Properties properties,
                             Set keys) {
      InterfaceUtils.setDefaultColor(this, properties);
      InterfaceUtils.setCommonProperties(this, properties, keys);

      //Если изображение задано, то принимаем его размеры
      Dimension maxSize = calculateMaxSize();

      //Установим размер ScrollPane
      if (getParent() instanceof JViewport) {
         JScrollPane sp = (JScrollPane) getParent().getParent();
         sp.setMinimumSize(maxSize);
         sp.setPreferredSize(maxSize);
      }

      Dimension dim = null;
      Icon icon = getIcon();
      if (icon != null) {
         dim = new Dimension(icon.getIconWidth(), icon.getIconHeight());
         setContainerSize(dim);
      } else dim = new Dimension(maxSize);

      setMinimumSize(dim);
      setPreferredSize(dim);
   }

   /**
    * Screen size less 150 pixels in width and 200 in height; for example, a 1280x1024 mode gives
    * 1130x824.
    */
   public Dimension calculateMaxSize() {
      DisplayMode dmode = scaleManager.getScreenMode();
      return new Dimension(dmode.getWidth() - 150, dmode.getHeight() - 200);
   }

   /**
    * Outside a viewport this does nothing. Inside one, it re-sets this label as the view and sets
    * the view size, which decides how far the scroll bars reach.
    */
   public void setContainerSize(Dimension dim) {

      calculateMaxSize();

      if (getParent() instanceof JViewport) {

         JViewport vp = (JViewport) getParent();

         vp.setView(this);
         vp.setViewSize(dim);
      }
   }

   public void recover() {
      setProperties(properties, recoverKeys);
      System.out.println("recover");
      dispose = false;
   }

   public void setMask(boolean mask) {
      this.mask = mask;
   }

   public boolean isScrollable() {
      return true;
   }

   public Object getConstraints() {
      return constraints;
   }

   public void setConstraints(Object c) {
      // A null argument yields a default GridBagConstraints, so constraints is never null after
      // this call.
      if (c == null)
         constraints = new GridBagConstraints();
      else
         constraints = c;
   }

   public String getID() {
      return id;
   }

   public JXTcontainer getParentContainer() {
      return parent;
   }

   /**
    * Object.clone gives a shallow copy, so the clone shares properties, dataLink and scaleManager
    * with this scheme. If cloning fails, null is returned.
    */
   public Widget clone(int batchHeight, int batchCount) {
      Widget theClone = null;
      try {
         theClone = (Widget) super.clone();
      } catch (CloneNotSupportedException ex) {
         ex.printStackTrace();
      }
      return theClone;
   }

   public int getFocusPosition() {
      return -2;
   }

   public void setFocusPosition(int focus) {
      this.focus = focus;
   }

   public void invalidInput(InvalidDataException e) {}

   public Properties getProperties() {
      return properties;
   }

   public String getProperty(String key) {
      return properties.getProperty(key);
   }

   public String getProperty(String key, String defValue) {
      return properties.getProperty(key, defValue);
   }

   public void setProperty(String key, String value) {
      properties.setProperty(key, value);
   }

   public void setType(Identity identity, JXTtype type) {
   }

   public JXTtype getType_2() {
      return type;
   }

   public boolean isSlaveForm() {
      return isSlaveForm;
   }

   public Dimension getPreferredScrollableViewportSize() {
      // Preferred viewport of 620x420, independent of the icon size.
      return new Dimension(AbstractScheme.DEFAULT_MAX_WIDTH,
                           AbstractScheme.DEFAULT_MAX_HEIGHT);
   }

   /**
    * Block and unit scrolling both move 100 pixels in either direction.
    */
   public int getScrollableBlockIncrement(Rectangle r, int orientation, int direction) {
      return 100;
   }

   /**
    * Neither dimension tracks the viewport, so the label keeps its own size and scroll bars appear
    * when it is larger.
    */
   public boolean getScrollableTracksViewportHeight() {
      return false;
   }

   public boolean getScrollableTracksViewportWidth() {
      return false;
   }

   public int getScrollableUnitIncrement(Rectangle r, int orientation, int direction) {
      return 100;
   }

   public ScaleManager getScaleManager() {
      return scaleManager;
   }

   public boolean setLocalFile(LocalFile localFile) {
      // True only when a data link exists and it accepts the file.
      if (dataLink != null && dataLink.setLocalFile(localFile))
         return true;
      else return false;
   }

}
