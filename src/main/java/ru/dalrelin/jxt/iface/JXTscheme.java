/*
 * Shows a clickable scheme made of polygon SchemeButtons with text overlays over a background
 * icon, plus a two-item tool set whose actions go to a handler loaded by class name. The
 * constructor reads id, scroll and focus, fixes the sizes and attaches one AreaMouseListener for
 * mouse and motion. setData reads a coordinate array from a configured path, adds a PolygonText
 * and a SchemeButton for each nested array, adds optional labels, and then scales the scheme.
 * collect writes the identifier of the button stored as currentButton in SharedObjectFactory and
 * then removes it, so one click is reported once.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import ru.dalrelin.jxt.factory.menu.ItemBean;
import ru.dalrelin.jxt.factory.menu.MenuFactory;
import ru.dalrelin.jxt.factory.menu.ToolBean;
import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.iface.action.AreaMouseListener;
import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.data.MenuActionBean;
import ru.dalrelin.jxt.iface.data.Path;

public class JXTscheme extends AbstractScheme {

    /**
     * Its tip is assigned to the static SchemeButton.tip, so every button shares one tool tip.
     */
    private SchemeToolTipManager toolTipManager;
    private AreaMouseListener areaListener;
    private ToolBean schemeTools;

    public JXTscheme (JXTcontainer parent, Element description, Hashtable tmp, boolean isSlaveForm) {

        this.parent = parent;
        properties = new Properties();
        // new Boolean(String) is true only for "true", ignoring case.
        scroll = new Boolean (description.getAttribute("scroll"));
        this.isSlaveForm = isSlaveForm;
        
        id = description.getAttribute("id");
        try{
            focus = Integer.parseInt(description.getAttribute("focus"));
        }catch(NumberFormatException e){
            focus = -1;
        }
        
        // A null layout means children are placed only by their own bounds.
        setLayout(null);
        setOpaque(true);
        setBackground(Color.white);
        setPreferredSize(new Dimension(700,500));
        setMinimumSize(new Dimension(620,420));
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.NORTH);            
        
        toolTipManager = new SchemeToolTipManager(this);
        
        areaListener = new AreaMouseListener(this);
        
        addMouseListener(areaListener);
        addMouseMotionListener(areaListener);
        
        createTools();
        
    }
    
    private void createTools () {
        MenuFactory menuFactory = new MenuFactory();

        ArrayList actionProperties = new ArrayList ();
        actionProperties.add( new MenuActionBean(null, new ItemBean(
                "Открыть", "startSale", null, KeyEvent.VK_O) ));
        actionProperties.add( new MenuActionBean(null, new ItemBean(
                "Информация", "showInfo", null, KeyEvent.VK_I) )); 

        Class [] pattern = new Class [] { JXTscheme.class };
        Object [] params = new Object [] { this };
        // The handler class is loaded by name and built with a JXTscheme argument, matching
        // pattern and params.
        menuFactory.loadActionHandler("ru.dalrelin.jxt.iface.action.SchemeActionHandler", pattern, params);
        schemeTools = menuFactory.createTools(actionProperties);
        
    }

    public void setProperties(Properties tmp, Set keys) {

        // The icon is given the image's width and height, but its pixels are only the background
        // colour, because schemeImg is never drawn into bufImg.
        if (tmp.getProperty("image") != null){
            ImageIcon schemeImg = InterfaceUtils.createImageIcon(tmp.getProperty("image"), null);
            if (schemeImg != null){
                BufferedImage bufImg = new BufferedImage(
                        schemeImg.getIconWidth(),
                        schemeImg.getIconHeight(),
                        BufferedImage.TYPE_INT_ARGB);
                Graphics2D imG2 = bufImg.createGraphics();
                imG2.setColor(getBackground());
                imG2.fillRect(0,0, schemeImg.getIconWidth(), schemeImg.getIconHeight());
                setIcon( new ImageIcon(bufImg) );
            }
        }
        super.setProperties(tmp, keys);
    }

    public void setData(JXTobject obj) {

        if (obj == null) return;
        // The coordinate path falls back to show, and show falls back to "source".
        String show = properties.getProperty("show", "source");

        // Загрузка координат рисунков

        String coordSource = properties.getProperty("coordSource");
        if (coordSource == null) coordSource = show;    

        JXTobject coordStruct = obj.getObject( new Path(coordSource) );
        // Only an array builds buttons; scaling below still runs for any non-null result.
        if (coordStruct instanceof JXTarray) createButtons((JXTarray)coordStruct);

        String labelSource = properties.getProperty("labelSource");
        if (labelSource != null) {
            JXTobject labelStruct = obj.getObject( new Path(labelSource) );
            if (labelStruct instanceof JXTarray) createLabels((JXTarray)labelStruct, this);
        }

        // Scaling uses the screenWidth and screenHeight attributes of the coordinates' XML
        // description.
        if (coordStruct != null)
            scaleScheme( coordStruct.getXMLDescription().getAttribute("screenWidth"),
                coordStruct.getXMLDescription().getAttribute("screenHeight") );

    }

    public void paintComponent(Graphics g){
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        Dimension dim = getSize();
        int w,h;
        w = dim.width;
        h = dim.height;
        // Buttons are painted into an offscreen image the size of the component, then drawn in one
        // step.
        BufferedImage bufImg = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
        Graphics2D imG2 = bufImg.createGraphics();

        SchemeButton b;
        for (int i=0; i<getComponentCount(); i++){
            Component c = getComponent(i);
            if ( c instanceof SchemeButton){
                b = (SchemeButton)c;
                b.paintComponent(imG2);
            }
        }
        g2.drawImage(bufImg, 0, 0, null);
    }
    
     private void createButtons (JXTarray array) {

        if (array == null || array.size() < 1) return;

        for (int i=0; i<array.size(); i++){
            // Only nested arrays become buttons; any other element is skipped.
            if (array.get(i) instanceof JXTarray) {

                JXTobject obj = array.get(i);
                SchemeButton btn = new SchemeButton(obj.getNodeId(), obj.getXMLDescription().getAttribute("active"));

                PolygonArea area = createArea((JXTarray)array.get(i));
                btn.setArea(area);

                // The tip text and the polygon text come from a struct built over the same XML
                // description as the button.
                JXTstruct textDescr = new JXTstruct(obj.getXMLDescription(), false);
                PolygonText ptext = new PolygonText(textDescr);

                btn.setTipText( textDescr.get("tip") );                
                ptext.setToolTipText(btn.getTipText());

                // Only buttons whose state is on let their text forward mouse events to the area
                // listener.
                if (btn.isState()) ptext.addMouseListener(areaListener);

                // общий tip для всех кнопок схемы
                SchemeButton.tip = toolTipManager.tip; 

                // The text is added before its button, giving it the lower component index.
                add(ptext);
                add(btn);

            }
        }

    }


    public void collect(Document doc, Element ascend, short mode, boolean isQuery,
            ArrayList widgetList, String param)
            throws InvalidDataException {

        // Nothing is written unless a button has been stored under currentButton.
        SchemeButton btn = (SchemeButton)(SharedObjectFactory.getObject("currentButton"));
        if (btn == null) return;

        if (mode == InterfaceUtils.MODE_CLEAR) return;

        if (mode == InterfaceUtils.MODE_CHANGED &&
            changed == false && this.mask == false) return;

        // Outside a query, nothing is written when the data link is local.
        if (isQuery == false && dataLink != null && dataLink.isLocal() == true) return;

        Text txt = doc.createTextNode(btn.getIda());
        ascend.appendChild(txt);

        // Removing the entry means the next collect writes nothing until another button is stored.
        SharedObjectFactory.removeObject("currentButton");
    }

    public ToolBean getSchemeTools() {
        return schemeTools;
    }
}
