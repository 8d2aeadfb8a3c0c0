/*
 * Provides a file-upload widget: a read-only text field shows the chosen file name, and a button
 * next to it opens a JFileChooser with an image filter, custom icons and a preview. Choosing a
 * file stores it and marks the widget changed. collect later reads the whole file, at most
 * MAX_FILE_SIZE bytes, and Base64-encodes it as the text of an element in the outgoing XML
 * document. That element carries the file name and a MIME type as attributes, and the file is
 * registered under the same name with the main window's local file manager. Properties from each
 * Answer are handled as permanent or one-shot sets, the latter undone by newAnswer.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.Base64;
import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;

/**
 * Виджет: Файл
 */
public class JXTfileChooser
    extends JPanel implements DataWidget, DataProcessor, ActionListener {


    /**
     * Property naming the directory the chooser opens in; the absPath property is passed with it
     * as a Boolean to InterfaceUtils.createFileObject.
     */
    public static final String PROPERTY_CURRENT_DIR = "curDir";
    public static final String PROPERTY_ABS_PATH = "absPath";
    /**
     * Property giving the preferred pixel width of the name field; DEFAULT_TEXT_WIDTH applies when
     * it is missing or not a number.
     */
    public static final String PROPERTY_TEXT_WIDTH = "width";
    public static final int DEFAULT_TEXT_WIDTH = 100;

    /**
     * ID для передачи файла на сервер
     */
    public static final String TEMPORARY_RESOURCE_ID = "id";


    /**
     * Если размер файла превышает это значение (в байтах),
     * ругаем пользователя!
     */
    static final int MAX_FILE_SIZE = 64 * 1024;

    /**
     * Name of the attribute that carries the MIME type returned by getMime.
     */
    static final String MIME_ATTRIBUTE = "mime";

    static final String PROPERTY_MIME_TYPE = "mimeType";
    static final String PROPERTY_MIME_SUBTYPE = "mimeSubtype";


    private JFileChooser fc;
    private static final String defaultIcon = "/icons/rech.gif";
    private String id;
    private JXTcontainer parent;
    private Properties properties = new Properties();
    private Object constraints;
    /**
     * Set while one-shot properties from an Answer are in effect; newAnswer then calls recover.
     */
    private boolean dispose;
    /**
     * Keys of the last one-shot property set; recover reapplies the permanent values for exactly
     * these keys.
     */
    private Set recoverKeys;
    /**
     * Read from the scroll attribute and reported by isScrollable.
     */
    private boolean scroll;
    private boolean mask;
    /**
     * Set only when a file is approved in the dialog; cleared by newAnswer.
     */
    private boolean changed;
    private int focusPosition;
    private JTextField fileField;
    private JButton chooserButton;

    /**
     * The last approved file; newAnswer leaves it set, and collect uploads it.
     */
    private File curFile;
    private int focus;
    private DataLink dataLink;
    private JXTtype type;
    private boolean isSlaveForm;
    /**
     * Taken from the parent at construction; collect reaches the main window's local file manager
     * through it.
     */
    JXTwindow window;

    public JXTfileChooser(JXTcontainer parent, Element element, Hashtable originPropertiesMap, boolean isSlaveForm) {
        super(new GridBagLayout());
        this.parent = parent;
        this.isSlaveForm = isSlaveForm;
        id = element.getAttribute("id");
        scroll = JXT.getBoolean(element.getAttribute("scroll"));
        try {
            // A missing or non-numeric focus attribute gives -1.
            focus = Integer.parseInt(element.getAttribute("focus"));
        } catch (NumberFormatException e) {
            focus = -1; // default
        }
        window = parent.getWindow();

        fileField = new JTextField();
        chooserButton = new JButton(InterfaceUtils.createImageIcon("/icons/rech.gif",
            "Calls file chooser dialog"));
        // The button is 20x20 pixels, and the name field is DEFAULT_TEXT_WIDTH by 20 until a width
        // property changes it.
        chooserButton.setPreferredSize(new Dimension(20, 20));
        fileField.setPreferredSize(new Dimension(DEFAULT_TEXT_WIDTH, 20));
        this.add(fileField);
        this.add(chooserButton);

        // Обрабатывать разные сценарии нажатия мыши...
        chooserButton.addActionListener(this);
        fileField.addMouseListener(new MouseClickAction(this));

        //Create a file chooser
        fc = new JFileChooser();

        //Add a custom file filter and keep the default
        //(Accept All) file filter.
        fc.addChoosableFileFilter(new ImageFilter());
        // The Accept All filter stays available beside the image filter, so non-image files can be
        // picked too.
        fc.setAcceptAllFileFilterUsed(true);

        //Add custom icons for file types.
        fc.setFileView(new ImageFileView());

        //Add the preview pane.
        fc.setAccessory(new ImagePreview(fc));
    }


    /**
     * Реагирует на нажатие кнопки
     */
    public void actionPerformed(ActionEvent e) {
        // showDialog blocks until the dialog closes and returns which option ended it.
        int returnVal = fc.showDialog(this, "Выбор файла");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Only an approved selection replaces curFile and sets changed; any other outcome just
            // puts a single space in the name field.
            curFile = fc.getSelectedFile();
            fileField.setText(curFile.getName());
            changed = true;
        }
        else {
            fileField.setText(" ");
        }

        // With the selection cleared, the next dialog opens with no file preselected.
        fc.setSelectedFile(null); //используем один выбор как образец для следующего...
    }

    public void newAnswer() {
        // One-shot properties are undone and the widget counts as unchanged for the new answer.
        if (dispose) recover();
        changed = false;
    }

    public void setAnswer(Answer answer) {
        // Динамические свойства на базе уникальных имен элемента
        Hashtable propertiesMap = answer.getPropertiesMap();
        if (propertiesMap.size() != 0) {
            Properties dynamicProperties = (Properties) propertiesMap.get(id);
            if (dynamicProperties != null) {
                // Dynamic properties are applied and merged into the permanent set that recover
                // restores from.
                setProperties(dynamicProperties, dynamicProperties.keySet());
                properties.putAll(dynamicProperties);
            }
        }
        // Временные свойства
        Hashtable disposablePropertiesMap = answer.getDisposablePropertiesMap();
        if (disposablePropertiesMap.size() != 0) {
            Properties prop = (Properties) disposablePropertiesMap.get(id);
            if (prop != null) {
                // One-shot properties are applied without being stored; their keys tell recover
                // what to restore.
                recoverKeys = prop.keySet();
                setProperties(prop, recoverKeys);
                dispose = true;
            }
        }
        try {
            // The link is rebuilt from the previous one; on failure the message is printed and no
            // data is set.
            dataLink = new DataLink(this, dataLink, answer);
        }
        catch (DataLinkException e) {
            System.err.println(e.getMessage());
            return;
        }
        if (dataLink.ready() && dataLink.newData()) {
            setData(dataLink.getData());
        }
    }

    public void updateData(JXTobject data) {
        setData(data);
    }

    public void setData(JXTobject obj) {
        // Anything that is not a JXTfield is ignored.
        if (obj == null || !(obj instanceof JXTfield)) {
            return;
        }
        ((JXTfield) obj).getValue().toString();
    }

    public JXTobject getData() {
        // метод не реализован
        return null;
    }

    public void setProperties(Properties properties, Set keys) {
        // Common properties go to the name field, which is then blanked and made read-only, so
        // applying any property set clears the shown file name.
        InterfaceUtils.setCommonProperties(fileField, properties, keys);
        fileField.setText("");
        fileField.setEditable(false);
        // Without an icon property the button keeps the default icon path.
        String iconFile = (properties.get("icon") != null) ?  (String)properties.get("icon") : defaultIcon;
        chooserButton.setIcon(InterfaceUtils.createImageIcon(iconFile, "Calls File Chooser Dialog"));

        String cd =  (String)properties.get(PROPERTY_CURRENT_DIR);
        if (cd != null) {
            // absPath becomes a Boolean that is true only for the text "true" in any case; a
            // missing value gives false.
            fc.setCurrentDirectory(InterfaceUtils.createFileObject(cd,
                new Boolean((String)properties.get(PROPERTY_ABS_PATH))));
        }

        int w = DEFAULT_TEXT_WIDTH;
        try {
            // A missing width makes new Integer(null) throw NumberFormatException as well, so
            // missing and malformed values both keep 100; for example, width=150 gives a 150x20
            // field.
            w = new Integer(properties.getProperty(PROPERTY_TEXT_WIDTH)).intValue();
        }
        catch (NumberFormatException ex) {
        }
        fileField.setPreferredSize(new Dimension(w, 20));
    }

    public void recover() {
        setProperties(properties, recoverKeys);
        dispose = false;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }


    public void collect(Document doc, Element ascend, short mode, boolean isQuery,
                        ArrayList widgetList, String param)
        throws InvalidDataException {
        if (mode == InterfaceUtils.MODE_CLEAR) { // файл изменить писать нельзя, дальнейшая проверка не нужна
            fileField.setText("");
            return;
        }
        // In MODE_CHANGED, nothing is sent unless a file was chosen since the last answer or mask
        // forces it.
        if (mode == InterfaceUtils.MODE_CHANGED && !changed && !mask) {
            return;
        }
        if (mode == InterfaceUtils.MODE_LIST && !widgetList.contains(getID())) {
            return;
        }
        if (!isQuery && dataLink != null && dataLink.isLocal()) { // Виджет получает данные по локальной модели
            return;
        }

        // No element is written when no file has been chosen.
        if (curFile == null) {
            return; // не задан файл для загрузки на сервер.
        }

        // Checked before any element is created; with MAX_FILE_SIZE at 65536, a 65536-byte file
        // passes and a 65537-byte file raises InvalidDataException.
        if (curFile.length() > MAX_FILE_SIZE) {
            String err = "Файл размером " + curFile.length() + " байт это слишком! " +
                "Размер файла не должен быть больше " + MAX_FILE_SIZE;
            System.err.println(err);
            throw new InvalidDataException(this, err, "Ошибка");
        }

        String root;
        if (isQuery) {
            // The element path is the query property for queries and the source property
            // otherwise, both defaulting to the widget id.
            root = getProperty("query", id);
        }
        else {
            root = getProperty("source", id);
        }
        Element el = InterfaceUtils.createElement(doc, ascend, new Path(root));
        // Дополнительные id и mime: в качестве ID передается имя файла
        String tmpID = curFile.getName();
        el.setAttribute(TEMPORARY_RESOURCE_ID, tmpID);
        el.setAttribute(MIME_ATTRIBUTE, getMime(curFile));
        // The size cap above keeps the length within int range, so the cast does not overflow.
        byte[] b = new byte[(int)curFile.length()];

        FileInputStream in = null;
        try {
            in = new FileInputStream(curFile);
            // The file is read with one call into an array sized to its length.
            in.read(b);
        }
        catch (IOException e) {
            System.err.println(e);
            // A read error becomes InvalidDataException, which ends collection.
            throw new InvalidDataException(this, e.toString(), "Ошибка");
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
        // The file is registered under its name, the same value written to the id attribute.
        window.getMainWindow().getLocalFileManager().setBinaryCandidate(tmpID, curFile);

        // The content travels as Base64 text inside the element.
        el.appendChild(doc.createTextNode(Base64.encode(b)));
    }

    public boolean isScrollable() {
        return scroll;
    }

    public Object getConstraints() {
        return constraints;
    }

    public void setConstraints(Object c) {
        if (c == null) {
            constraints = new GridBagConstraints();
        }
        else {
            constraints = c;
        }
    }

    public String getID() {
        return id;
    }

    public JXTcontainer getParentContainer() {
        return parent;
    }

    public Widget clone(int batchHeight, int batchCount) {
        return null;
    }

    public int getFocusPosition() {
        return focus;
    }

    public void setFocusPosition(int focus) {
        this.focus = focus;
    }

    public void invalidInput(InvalidDataException e) {
    }


    public Properties getProperties() {
        return properties;
    }

    public String getProperty(String key, String def) {
        return properties.getProperty(key, def);
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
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

    public boolean setLocalFile(LocalFile localFile) {
        // Only the data link is offered the local file.
        if (dataLink != null && dataLink.setLocalFile(localFile)) {
            return true;
        }
        return false;
    }

    String getMime(File file) {
        // The image types of ImageFilter; any other file goes out as "image/gif".
        String ext = InterfaceUtils.getExtension(file);
        // For example, a file with extension png gives image/png, and one with extension bmp gives
        // image/gif.
        if ("jpg".equals(ext) || "jpeg".equals(ext)) return "image/jpeg";
        return "png".equals(ext) ? "image/png" : "image/gif";
    }


}
