/*
 * Lays out the ticket template editor in a GridBagLayout: a dynamic-field combo with an Add
 * button, an editable text-constant combo with its own Add button, the TicketBlank canvas and a
 * status label for the cursor position. Both Add buttons hand their events to one
 * EditorActionHandler built with this panel. For a text constant, the typed value is first
 * published through SharedObjectFactory under LITERAL, then the handler is called. The canvas
 * reaches back to this panel through its parent to write the cursor position into the status
 * label.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.iface.action.EditorActionHandler;
import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.iface.data.ListPattern;
import ru.dalrelin.jxt.iface.data.Path;

/**
 * Панель для редактирования шаблона печатной формы билета
 */
public class TicketEditorPanel extends JPanel {
    public static final String LITERAL = "curLiteral";
    private JComboBox fields;
    private JComboBox literals;
    private TicketBlank editor = new TicketBlank();
    private JButton addBtn;
    private JButton addLitBtn;
    private JLabel pointer;
    /**
     * Created during field initialisation, before the constructor body runs createGui, so the
     * combos, buttons and label do not exist yet when the handler receives this panel.
     */
    private EditorActionHandler handler = new EditorActionHandler(this);

    public TicketEditorPanel() {
        super(new GridBagLayout());
        createGui();
        // Runs after createGui, so this compound border replaces the 5-pixel empty border set
        // there.
        setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));
    }


    private void createGui() {
        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        GridBagConstraints c = new GridBagConstraints();
        c.insets=new Insets(2, 2, 2, 2);
        c.anchor=GridBagConstraints.WEST;

        Icon fieldIcon = InterfaceUtils.createImageIcon("/icons/dbField.gif", "Доступные для выбора поля");
        JLabel labFields = new JLabel("Динамические поля билета", fieldIcon, JLabel.LEFT);
        add(labFields, c);

        fields = new JComboBox();
        // Installs an empty list model at once, so the renderer below always finds a
        // JXTlistboxModel with a pattern, even before any response data arrives.
        setFields(null);
        fields.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Items are shown through the model's pattern, which setFields sets to the "name"
                // member; other values fall back to the default rendering.
                if (value instanceof JXTobject)
                    value = ((JXTobject) value).toString(((JXTlistboxModel) fields.getModel()).getPattern());
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        c.gridy = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(fields, c);

        // The shared constraints keep gridy 1 and horizontal fill, so the button lands in the same
        // row as the combo.
        c.gridx = 1;
        c.weightx = 0;
        Icon addIcon = InterfaceUtils.createImageIcon("/icons/addField.gif", "добавить поле");
        addBtn = new JButton("Добавить", addIcon);
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handler.addField(e);
            }
        });
        add(addBtn, c);

        Icon txtIcon = InterfaceUtils.createImageIcon("/icons/addnote.gif", "Текстовые константы");
        JLabel labLits = new JLabel("Текстовые константы", txtIcon, JLabel.LEFT);
        // gridx is still 1 from the button, so it must be reset for the next label.
        c.gridx = 0;
        c.gridy = 2;
        add(labLits, c);

        literals = new JComboBox();
        literals.setEditable(true);
        c.gridx = 0;
        c.gridy = 3;
        add(literals, c);

        c.gridx = 1;
        Icon addLitIcon = InterfaceUtils.createImageIcon("/icons/addField.gif", "добавить литерал");
        addLitBtn = new JButton("Добавить", addLitIcon);
        addLitBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Published before addLiteral so the value is available under LITERAL while the
                // handler runs.
                SharedObjectFactory.addObject(LITERAL, literals.getSelectedItem());
                handler.addLiteral(e);
                String newSelection = (String) literals.getSelectedItem();
                boolean exist = false;
                // Remembers the text only if it is new: adding "Рейс" twice leaves one entry.
                for (int i = 0; i < literals.getItemCount(); i++) {
                    String item = (String) literals.getItemAt(i);
                    if (item != null && item.equals(newSelection)) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    literals.addItem(newSelection);
                }
                // Clears the editable text so the next constant starts empty.
                literals.setSelectedItem("");
            }
        });
        add(addLitBtn, c);

        Icon editIcon = InterfaceUtils.createImageIcon("/icons/text_template.gif", "Шаблон для печати билета");
        JLabel editBlank = new JLabel("Бланк билета", editIcon, JLabel.LEFT);
        c.gridy = 4;
        c.gridx = 0;
        c.weightx = 0;
        // This span of two columns carries over to the canvas and the pointer label below.
        c.gridwidth = 2;
        add(editBlank, c);

        c.gridy = 5;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        // TicketBlank.showMousePointer casts its parent to TicketEditorPanel, so the canvas must
        // stay a direct child of this panel.
        add(editor, c);

        pointer = new JLabel(" ", InterfaceUtils.createImageIcon("/icons/gotoPoint.gif", "Текущая точка"), JLabel.LEFT);
        c.gridy = 6;
        c.weightx = 1;
        // Zero weighty, so all extra height goes to the editor row.
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(pointer, c);
    }

    /**
     * Заполняет список динамических полей массивом ticketPattern из данных ответа:
     * поле показывается по name, ссылка на поле базы берётся из code
     *
     * @param data данные ответа или null
     */
    public void setFields(JXTroot data) {
        // A null argument or a non-array node falls through to an empty JXTarray, so the combo is
        // always given a valid model.
        JXTobject list = (data == null) ? null : data.getObject(new Path(InterfaceUtils.ELEMENT_CREATE_PATTERN));
        JXTlistboxModel model = new JXTlistboxModel((list instanceof JXTarray) ? (JXTarray) list : new JXTarray(), false);
        model.setPattern(new ListPattern("name"));
        fields.setModel(model);
    }

    public TicketBlank getEditor() {
        return editor;
    }

    public JComboBox getFields() {
        return fields;
    }

    public JLabel getPointer() {
        return pointer;
    }
}
