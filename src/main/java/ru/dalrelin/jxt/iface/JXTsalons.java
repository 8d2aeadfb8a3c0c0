/*
 * Shows a scrollable list of seat salons and lets the user show or hide places by selecting them
 * and choosing an action from a popup menu. Salons are built from JXT data and written back as
 * XML. setAnswer applies the widget's persistent and one-shot properties through setProperties,
 * then hands fresh data from a DataLink to setData, which rebuilds every salon from a data array.
 * collect walks the same list and writes salon, classname, lines, rows and places elements.
 * SalonList keeps a current-salon cursor that doPlaces and collect both move with FirstSalon and
 * NextSalon, so those calls leave it where their loops end unless they restore it.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.JXTvalue;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

public class JXTsalons extends JScrollPane implements DataWidget, DataProcessor {

    /**
     * The value under this key is passed to SalonList.setPosition. The stored position is read
     * again by PlaceXY in doPlaces.
     */
    private static final String POSITION_PROPERTY = "position";

    /**
     * These menu labels also serve as the action commands that the listener in setEditable
     * compares against, so editing a label changes both.
     */
    public static final String DO_ADD_PLACE = "Добавить места";
    public static final String DO_DELETE_PLACE = "Удалить места";
    public static final String DO_RESERVE_PLACE = "Забронировать места";
    public static final String DO_FREE_PLACE = "Освободить места";

    /**
     * Action codes for doPlaces. Its switch acts only on _DO_ADD_PLACE_ and _DO_DELETE_PLACE_; any
     * other code falls to default, which still clears the selection of each selected place.
     */
    public static final int _DO_NOTHING_ = 0;
    public static final int _DO_ADD_PLACE_ = 1;
    public static final int _DO_INSERT_ROW_ = 2;
    public static final int _DO_INSERT_LINE_ = 3;
    public static final int _DO_DELETE_PLACE_ = 101;
    public static final int _DO_DELETE_ROW_ = 102;
    public static final int _DO_DELETE_LINE_ = 103;

    private JScrollPane JSP;
    /**
     * The component shown in the viewport. It holds the salons, the current Salon cursor, the
     * changed and editable flags, and the popup menu MN.
     */
    private TSalonList SalonList;

    /**
     * Taken from the element's id attribute. It is the key into the answer's property maps, the
     * default query path in collect, and the identifier used in error output.
     */
    String id;
    JXTcontainer parent;
    Object constraints;

    /*----------------------------------------------------------------------------*/
    public JXTsalons (JXTcontainer aparent, Element el, Hashtable tmp, boolean isSlaveForm)
    {
        parent = aparent;
        this.isSlaveForm = isSlaveForm;

        id = el.getAttribute("id");
        SalonList = new TSalonList();
        // getAttribute yields an empty string for a missing attribute, and parseInt throws on it,
        // so a missing or non-numeric focus becomes -1.
        try{
            focus = Integer.parseInt(el.getAttribute("focus"));
        }catch(NumberFormatException e){
            focus = -1;
        }
        // Placing the salon list in the viewport is what lets it scroll inside this pane.
        getViewport().add(SalonList);
    }

    /**
     * Applies whatdo to every place flagged FSelected in an enabled salon, then deselects it. For
     * example, with _DO_ADD_PLACE_ a selected hidden place becomes visible and sets changed, while
     * a selected place that is already visible is only deselected.
     */
    public void doPlaces(int whatdo, Point BDown, Point BUp){
        TSalon OldSalon = SalonList.Salon;
        TRect SelectedRect = new TRect(BDown.x, BUp.x, BDown.y, BUp.y);
        TRect PlaceRect = new TRect();
        if(SalonList.FirstSalon()){
            // Starts the search for an enabled salon from the salon that was current before the
            // call, not from the first one.
            if(OldSalon!=null) SalonList.Salon = OldSalon;
            while(!SalonList.Salon.GetEnabled()){// ищем первый активный
                if(!SalonList.NextSalon())break;
            }
            // If the forward scan finds no enabled salon, the first salon is switched on, so the
            // loop below always has at least one salon to act on.
            if(!SalonList.Salon.GetEnabled()){// если не найден, то динамично выбираем самый первый
                SalonList.FirstSalon();
                SalonList.Salon.SetEnabled(true);
            }

            // Remembers the chosen salon so the cursor can be put back after the full scan below
            // moves it to the last salon.
            OldSalon = SalonList.Salon;
            SalonList.FirstSalon();
            do{            //бежим по всем салонам, если в нем есть выбранное, то выполняем действие
                if(SalonList.Salon.GetEnabled()){
                    // Lines and rows are counted from 1 here, unlike the flat 0-based place index
                    // used in collect.
                    for(int Line = 1; Line <= SalonList.Salon.getLinesCount(); Line++){
                        for(int Row = 1; Row <= SalonList.Salon.getRowsCount(); Row++){
                            SalonList.Salon.PlaceXY(Line, Row, PlaceRect, SalonList.getPosition());
                            Place pl = SalonList.Salon.getPlace(Line, Row);
                            if(pl != null && pl.FSelected){
                                switch(whatdo){
                                    case _DO_ADD_PLACE_:{ // Если нет места, то ставим место
                                        if(!pl.FVisible){
                                            pl.FVisible = true;
                                            // changed is set only when visibility actually flips.
                                            // collect in MODE_CHANGED relies on this flag.
                                            SalonList.changed = true;
                                        }
                                        break;
                                    }
                                    case _DO_DELETE_PLACE_:{ // Если есть место, то удаляем место
                                        if(pl.FVisible){
                                            pl.FVisible = false;
                                            SalonList.changed = true;
                                        }
                                        break;
                                    }

                                    default:{
                                        break;
                                    }
                                }
                                pl.FSelected = false;
                            }
                        }
                    }
                }
            }while(SalonList.NextSalon());

            // Restores the cursor and repaints so the visibility changes appear.
            SalonList.Salon = OldSalon;
            SalonList.repaintSalons();
        }
    }
    /*----------------------------------------------------------------------------*/

    public void setEditable(String property){

        // Удаление всех пунктов меню
        SalonList.MN.removeAll();
        // A null property clears the menu but leaves SalonList.editable as it was.
        if(property == null) return; // если не существует в списке свойств

            ActionListener lst = new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    // A command that matches neither label leaves whatdo at 0 (_DO_NOTHING_), so
                    // doPlaces only deselects.
                    int whatdo = 0;
                    if(e.getActionCommand().equals(DO_DELETE_PLACE)) whatdo = _DO_DELETE_PLACE_;
                    if(e.getActionCommand().equals(DO_ADD_PLACE)) whatdo = _DO_ADD_PLACE_;
                    // Uses the press and release points that SalonList recorded for the last mouse
                    // gesture.
                    doPlaces(whatdo,SalonList.getPosMouseDown(),SalonList.getPosMouseUp());
                }
            };

            // Any value other than "true" (ignoring case) turns editing off, and the menu then
            // stays empty.
            SalonList.editable = property.equalsIgnoreCase("true"); // переключаем режим

            if(SalonList.editable){     // если включаем режим
                int separatorcount = 0;
                JMenuItem JI = new JMenuItem(DO_ADD_PLACE);
                JI.addActionListener(lst);
                SalonList.MN.add(JI);

                SalonList.MN.addSeparator();
                separatorcount ++;

                JI = new JMenuItem(DO_DELETE_PLACE);
                JI.addActionListener(lst);
                SalonList.MN.add(JI);

                // The height is 25 pixels per real item, with separators excluded. Two items and
                // one separator give 3 components, so the size is 200 by 25*(3-1)=50.
                SalonList.MN.setPopupSize(200,25*(SalonList.MN.getComponents().length-separatorcount));
            }
    }

    /**
     * Common properties are applied first. Then position, placeColor, classcode and editable are
     * read; an absent key passes null on to the matching setter.
     */
    public void setProperties(Properties tmp, Set keys) {
        InterfaceUtils.setCommonProperties(this, tmp, keys);
        SalonList.setPosition( tmp.getProperty(POSITION_PROPERTY) );
        SalonList.setregularColor(tmp.getProperty("placeColor"));
        SalonList.setClassCode(tmp.getProperty("classcode"));
        setEditable(tmp.getProperty("editable"));
    }

    /**
     * Undoes the one-shot properties of the previous answer before the new one is applied.
     */
    public void newAnswer() {
        if (dispose) recover();
    }

    /**
     * Persistent properties are applied and merged into properties. Disposable ones are applied
     * and their keys remembered for recover. Finally, the DataLink delivers data only when it is
     * ready and new.
     */
    public void setAnswer(Answer answer) {
        Properties prop;
        Hashtable ht = answer.getPropertiesMap();
        if (ht.size() != 0) {
            prop = (Properties)ht.get(id);
            if (prop != null) {
                setProperties(prop, prop.keySet());
                // Merging keeps the persistent values available, so recover can re-apply them over
                // the one-shot ones.
                properties.putAll(prop);
            }
        }

        ht = answer.getDisposablePropertiesMap();
        if(ht.size() != 0){
            prop = (Properties)ht.get(id);
            if(prop != null) {
                recoverKeys = prop.keySet();
                setProperties(prop, recoverKeys);
                dispose = true;
            }
        }
        try {
            // The new link is built from the previous one. If that fails, the error is printed and
            // the data is left untouched.
            dataLink = new DataLink(this, dataLink, answer);
        } catch (DataLinkException e) {
            System.err.println(e.getMessage());
            return;
        }
        if(dataLink.ready()){
            if(dataLink.newData()){
                setData(dataLink.getData());
            }
        }

    }

    public void setData(JXTobject object) {
        JXTarray        array, PlaceArray;
        JXTstruct       StructSalon, StructPlace;
        TSalon          salon;
        JXTfield        fieldvisible;
        JXTfield        fieldstatus;
        JXTfield        fieldcolor;
        String          Letter, StrColor;
        Boolean         AVisible;

        // Anything other than an array is only reported; the current salons stay as they are.
        if (object != null && object instanceof JXTarray) {
            array = (JXTarray)object;
            /*----------Формируем зал---------*/

            if(array.toArray().length > 0){
                // Salons are cleared only when the array has at least one element, so an empty
                // array keeps the old display.
                SalonList.clearSalons();
                /*----------*/
                for(int i = 0; i < array.toArray().length; i++){// перебираем салоны
                    StructSalon = (JXTstruct) array.toArray()[i];
                    salon = new TSalon();
                    // lines, rows and classname are read with toString, so each struct must
                    // contain them.
                    salon.SetLines(StructSalon.getValue("lines").toString());
                    salon.SetRows(StructSalon.getValue("rows").toString());
                    salon.ClassName = StructSalon.getValue("classname").toString();
                    object = StructSalon.getObject(new Path("places")); // места салона
                    // If places is not an array, the widget is hidden and loading stops. Salons
                    // already added remain in SalonList, and showSalons is not reached.
                    if(!(object instanceof JXTarray)){
                        System.err.println("Data class cast exception! Element places )");
                        setVisible(false);
                        return;
                    }


                    PlaceArray = (JXTarray)object;
                    // The place count must equal the salon's own length as computed by TSalon from
                    // lines and rows; otherwise loading stops.
                    if(PlaceArray.toArray().length != salon.getLength()) {
                        System.err.println("Data length is not valid");
                        return;
                    }

                    for(int j = 0; j < PlaceArray.toArray().length; j++) // места салона
                    {
                        StructPlace = (JXTstruct)PlaceArray.get(j);

                        fieldvisible = (JXTfield)StructPlace.getObject("visible");
                        try{
                            // visible is coerced to BOOLEAN before reading. A parse failure aborts
                            // the whole load.
                            fieldvisible.setType("", JXTvalue.BOOLEAN, "");
                        }catch(ParseException e){
                            System.err.println(e);
                            return;
                        }
                        AVisible = (Boolean)fieldvisible.getValue().getValue();

                        fieldstatus = (JXTfield)StructPlace.getObject("status");
                        fieldcolor = (JXTfield)StructPlace.getObject("color");

                        // status and color are optional. A missing field or a failed coercion
                        // gives an empty string.
                        if(fieldstatus != null){
                            try{
                                fieldstatus.setType("", JXTvalue.STRING, "");
                                Letter = (String)fieldstatus.getValue().getValue();
                            }catch(Exception e){
                                System.err.println(e);
                                Letter = "";
                            }
                        }else Letter = "";
                        if(fieldcolor != null){
                            try{
                                fieldcolor.setType("", JXTvalue.STRING, "");
                                StrColor = (String)fieldcolor.getValue().getValue();
                            }catch(Exception e){
                                System.err.println(e);
                                StrColor = "";
                            }
                        }else StrColor = "";

                        // Places are appended in array order, so position j here matches Index in
                        // collect.
                        salon.AddPlace(AVisible.booleanValue(), "", StrColor, Letter);
                    }

                    SalonList.addSalon(salon);
                }
                /*----------------------------*/
                SalonList.showSalons(this,0,0);
            }

        }else
            System.err.println("Data class cast exception! Element salons (id="+id+")");
    }

    public JXTobject getData() {
        return null;
    }

    public void updateData(JXTobject object) {
        setData (object);
    }

    public void recover() {
        setProperties(properties, recoverKeys);
        dispose = false;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

    public void  collect(Document doc, Element parent, short mode, boolean skip,
                         ArrayList list, String str) throws InvalidDataException {

        // MODE_CLEAR empties and redraws the salons without writing any XML.
        if (mode == InterfaceUtils.MODE_CLEAR) {
            SalonList.clearSalons();
            SalonList.showSalons(this,0,0);
            return;
        }
        // In MODE_CHANGED, output happens only after doPlaces has flipped some place's visibility.
        if (mode == InterfaceUtils.MODE_CHANGED && !SalonList.changed ) return;
        if (mode == InterfaceUtils.MODE_LIST && list.contains(getID()) == false) return;

        String parentId;
            // The query property, when set, replaces id as the target path. Here parent is the
            // method parameter, which shadows the field.
            parentId = properties.getProperty("query", id);
            parent = InterfaceUtils.createElement (doc, parent, new Path(parentId));

        Element salon, tmp, place, dt;
        Text text;
        int h=0;
        if(SalonList.FirstSalon()){
            do{
                salon = doc.createElement("salon");
                // h numbers the salons from 0 in list order.
                salon.setAttribute("index", Integer.toString(h));h++;
                tmp = doc.createElement("classname");
                text = doc.createTextNode(SalonList.Salon.ClassName);
                tmp.appendChild(text);
                salon.appendChild(tmp);

                tmp = doc.createElement("lines");
                text = doc.createTextNode(SalonList.Salon.getNameLines());
                tmp.appendChild(text);
                salon.appendChild(tmp);

                tmp = doc.createElement("rows");
                text = doc.createTextNode(SalonList.Salon.getNameRows());
                tmp.appendChild(text);
                salon.appendChild(tmp);

                // The salon element is attached before its places element is filled; the places
                // element is appended to it at the end of each pass.
                parent.appendChild(salon);
                tmp = doc.createElement("places");
                
                Place pl;
                for(int Index = 0; Index < SalonList.Salon.getLength();Index++){
                    pl = SalonList.Salon.getPlace(Index);
                    place = doc.createElement("place");
                    place.setAttribute("index", Integer.toString(Index));

                    // видимость передаётся всегда
                        dt = doc.createElement("visible");
                        text = doc.createTextNode(Boolean.toString(pl.FVisible));
                        dt.appendChild(text);
                        place.appendChild(dt);

                    // A status element is written only when Letter is non-empty, mirroring
                    // setData, which turns a missing status into "".
                    if(pl.Letter.length() > 0){
                        dt = doc.createElement("status");
                        text = doc.createTextNode(pl.Letter);
                        dt.appendChild(text);
                        place.appendChild(dt);
                    }

                    // A color element is written only when the place has a colour object.
                    if(pl.FColor != null){
                        dt = doc.createElement("color");
                        text = doc.createTextNode(InterfaceUtils.colorToString(pl.FColor));
                        dt.appendChild(text);
                        place.appendChild(dt);
                    }

                    // selected is written only when true, so a missing element means false.
                    if(pl.FSelected){
                        dt = doc.createElement("selected");
                        text = doc.createTextNode(Boolean.toString(pl.FSelected));
                        dt.appendChild(text);
                        place.appendChild(dt);
                    }

                    tmp.appendChild(place);
                }
                salon.appendChild(tmp);
            }while (SalonList.NextSalon());
        }
        
    }

    public void invalidInput(InvalidDataException exception) {
    }

    public boolean isScrollable() {
        return false;
    }

    public Object getConstraints() {
        return constraints;
    }

    public String getID() {
        return id;
    }

    public JXTcontainer getParentContainer() {
        return parent;
    }

    public Widget clone(int width, int height) {
        return null;
    }

    /**
     * Reports -2 whatever value focus holds.
     */
    public int getFocusPosition() {
        return -2;
    }

    public void setFocusPosition(int focus) {
        this.focus = focus;
    }

    public void setConstraints(Object constraints) {
        this.constraints = constraints;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String def) {
        return properties.getProperty(key, def);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public void setType(Identity locid, JXTtype type)
        {
        }

    public JXTtype getType_2() {
        return type;
    }

    public boolean isSlaveForm() {
        return isSlaveForm;
    }

    /**
     * Returns false when there is no data link yet or when the link rejects the file.
     */
    public boolean setLocalFile (LocalFile file) {
        if (dataLink == null || dataLink.setLocalFile(file) == false) return false;
        return true;
    }

    JXTtype type;
    Properties properties = new Properties();
    /**
     * Set by setAnswer when one-shot properties were applied, and cleared by recover.
     */
    boolean dispose;
    /**
     * Keys of the last one-shot properties; recover re-applies these keys from properties.
     */
    Set recoverKeys;
    boolean mask;
    boolean send;
    int focus;

    DataLink dataLink;

    boolean isSlaveForm;
}
