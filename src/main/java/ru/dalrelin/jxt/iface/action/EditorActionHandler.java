/*
 * Carries out the editing commands on the ticket canvas, an editor JPanel that holds TicketField
 * components. It adds dynamic or literal fields at the canvas centre, and changes the text, format
 * or font of the active field. It deletes, rotates or restyles every active field, and resizes the
 * ticket through a modal dialog. Fields are found by scanning the canvas children for an active
 * TicketField. Most commands end by calling refreshPanel on the TicketBlank three containers up,
 * and by removing "clickPoint" from SharedObjectFactory.
 */
package ru.dalrelin.jxt.iface.action;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import ru.dalrelin.jxt.factory.shared.SharedObjectFactory;
import ru.dalrelin.jxt.iface.InterfaceUtils;
import ru.dalrelin.jxt.iface.JXTlistboxModel;
import ru.dalrelin.jxt.iface.TicketBlank;
import ru.dalrelin.jxt.iface.TicketEditorPanel;
import ru.dalrelin.jxt.iface.TicketField;
import ru.dalrelin.jxt.iface.data.JXTstruct;

/**
 * Обработчик действий, производимых на холсте
 */

public class EditorActionHandler {

    /**
     * Shown as the choices in the font dialog, and used as keys into the BlankFont size map (10
     * and 12).
     */
    public static final String FONT_SMALL = "Маленький";
    public static final String FONT_BIG = "Большой";

    /**
     * Canvas whose TicketField children every command searches, adds to or removes from; it is
     * also the parent for several message dialogs.
     */
    JPanel editor;

    /**
     * Set only by the second constructor; addField reads its field list, and several dialogs use
     * it as their parent, so those commands need this constructor.
     */
    private TicketEditorPanel panel;


    public EditorActionHandler(JPanel editor) {
        this.editor = editor;
    }

    public EditorActionHandler(TicketEditorPanel panel) {
        this.panel = panel;
        // The canvas is taken from the panel's editor, so both fields refer to the same component
        // tree.
        editor = panel.getEditor().getEditor();
    }

    /**
     * Добавление нового динамического поля на холст
     *
     * @param e
     */
    public void addField(ActionEvent e) {
        // The selected JXTstruct is rendered with the model's pattern to form the visible label,
        // and its "code" value becomes the field's database link.
        JXTlistboxModel fieldModel = (JXTlistboxModel) panel.getFields().getModel();

        JXTstruct link = (JXTstruct) panel.getFields().getSelectedItem();

        String name = link.toString(fieldModel.getPattern());
        TicketField field = new TicketField(name, editor);


        // The field is placed at the canvas centre, and is then made active before
        // deactivateFields is called on it, as the other single-field commands also do.
        field.setLocation(getInitialPoint());

        field.setDbLink(link.getValue("code").toString());
        field.setText(name);

        editor.add(field);

        field.setActive(true);

        field.deactivateFields();

        // Revalidate and repaint are needed so the newly added child is laid out and drawn at
        // once.
        editor.revalidate();
        editor.repaint();

    }

    private Point getInitialPoint() {
        // Halves the canvas's current size, e.g. 800x400 gives (400,200); this point becomes the
        // field's top-left corner, and a canvas not yet laid out gives (0,0).
        int x = (int) editor.getSize().getWidth() / 2;
        int y = (int) editor.getSize().getHeight() / 2;
        return new Point(x, y);
    }

    /**
     * Добавление на холст текста
     *
     * @param e
     */
    public void addLiteral(ActionEvent e) {
        // The literal text is handed over through the shared key "curLiteral"; a null or empty
        // value does nothing and leaves the key in place.
        String txt = (String) SharedObjectFactory.getObject("curLiteral");
        if (txt == null || "".equals(txt)) {
            return;
        }

        TicketField field = new TicketField(txt, editor);
        field.setLocation(getInitialPoint());

        field.setText(txt);
        field.setLiteral(true);

        editor.add(field);

        field.setActive(true);

        field.deactivateFields();

        // The key is removed only after the field is added, so the same text is not placed again
        // by the next call.
        SharedObjectFactory.removeObject("curLiteral");

        editor.revalidate();
        editor.repaint();
    }

    /**
     * Изменение текста поля
     *
     * @param e
     */
    public void setText(ActionEvent e) {
        // Only a literal field's text can be edited; with no active field or a dynamic field, a
        // message is shown and the command stops.
        TicketField field = getActiveField();
        if (field == null) {
            JOptionPane.showMessageDialog(panel, "Не отмечено поле, в котором изменется текст.");
            refreshPanel();
            return;
        }

        field.deactivateFields();

        if (!field.isLiteral()) {
            JOptionPane.showMessageDialog(panel, "Нельзя изменить текст в динамическом поле.");
            refreshPanel();
            return;
        }


        // The input dialog is prefilled with the current text, and Cancel returns null.
        String txt = (String) JOptionPane.showInputDialog(panel,
                                        "Текстовая константа",
                                        "Задание статического текста",
                                        JOptionPane.PLAIN_MESSAGE,
                                        InterfaceUtils.createImageIcon("/icons/edit.gif", null),
                                        null,
                                        field.getText());

        // Null or empty input leaves the text unchanged and skips the refresh, but "clickPoint" is
        // still cleared.
        if (txt != null && (!"".equals(txt))) {
            field.setText(txt);
            refreshPanel();
        }
        SharedObjectFactory.removeObject("clickPoint");
    }

    /**
     * Изменение шрифта
     *
     * @param e
     */
    public void setFontStyle(ActionEvent e) {
        TicketField field = getActiveField();
        if (field == null) {
            JOptionPane.showMessageDialog(panel, "Не отмечено поле, в котором изменется шрифт.");
            refreshPanel();
            return;
        }
        
        field.deactivateFields();

        // The current fontType preselects the option: 10 maps to the small font, and any other
        // value maps to the big one.
        Object fonts[] = {FONT_BIG, FONT_SMALL};
        String fontName = (String) JOptionPane.showInputDialog(panel,
                                        "Шрифт",
                                        "Задание шрифта",
                                        JOptionPane.PLAIN_MESSAGE,
                                        InterfaceUtils.createImageIcon("/icons/fontstyl.gif", null),
                                        fonts,
                                        (field.getFontType() == 10) ? FONT_SMALL : FONT_BIG);

        if (fontName == null) {
            refreshPanel();
            return;
        }

        // BlankFont keeps the field's current style and scale. For example, bold at scale 2 with
        // "Большой" gives bold Arial at size 24, while fontType stores the unscaled 12.
        BlankFont bfont = new BlankFont(field.getFont().getStyle(), field.getFontScale());

        field.setFont(bfont.getFont(fontName));
        field.setFontType(bfont.getInitFontSize(fontName));

        // Bounds are recomputed because the new font changes the text's size on the canvas.
        InterfaceUtils.computeLabelBound(field);

        refreshPanel();

        SharedObjectFactory.removeObject("clickPoint");
    }

    private void refreshPanel() {
        // Assumes the canvas sits exactly three containers below a TicketBlank; any other nesting
        // fails this cast or hits a null parent.
        TicketBlank parent = (TicketBlank) editor.getParent().getParent().getParent();
        parent.refreshRulePane();
    }

    /**
     * Изменение размера шрифта в N раз
     *
     * @param e
     */
    public void setFontSize(ActionEvent e) {
        TicketField field = getActiveField();
        if (field == null) {
            JOptionPane.showMessageDialog(panel, "Не отмечено поле, в котором изменется шрифт.");
            refreshPanel();
            return;
        }

        field.deactivateFields();

        // The choices 1 to 5 multiply the base size, and "Сброс" restores it; the current scale is
        // preselected.
        Object sizes[] = {"1", "2", "3", "4", "5", "Сброс"};
        String fontsize = (String) JOptionPane.showInputDialog(panel,
                                        "Шрифт увеличить в",
                                        "Увеличение размера шрифта в N раз",
                                        JOptionPane.PLAIN_MESSAGE,
                                        InterfaceUtils.createImageIcon("/icons/fontstyl.gif", null),
                                        sizes,
                                        ""+field.getFontScale());

        if (fontsize == null || "".equals(fontsize)) {
            refreshPanel();
            return;
        }

        if ("Сброс".equals(fontsize)) {
            // The reset uses fontType as the base size, keeping the font name and style, and sets
            // the scale back to 1.
            field.setFont(new Font(field.getFont().getFontName(), field.getFont().getStyle(), field.getFontType()));
            field.setFontScale(1);
            InterfaceUtils.computeLabelBound(field);
            refreshPanel();
            return;
        }

        int n = 1;
        try {
            // Text that is not a number leaves n at 1. For example, fontType 10 with "3" gives a
            // 30-point font and a scale of 3.
            n = new Integer(fontsize).intValue();
        } catch (NumberFormatException ex) {
        }

        int newSize = field.getFontType()*n;

        field.setFont(new Font(field.getFont().getFontName(), field.getFont().getStyle(), (int) newSize));
        field.setFontScale(n);

        InterfaceUtils.computeLabelBound(field);

        refreshPanel();
        SharedObjectFactory.removeObject("clickPoint");
    }

    /**
     * Удаление поля с холста
     *
     * @param e
     */
    public void delField(ActionEvent e) {
        // Deletes every active field at once; if none is active, only a message is shown.
        Collection fields = getActiveFields();

        if (fields.size() > 0) {
            Iterator it = fields.iterator();
            while (it.hasNext()) {
                TicketField field = (TicketField) it.next();
                editor.remove(field);
            }
            // Only the removal branch revalidates; the refresh and the clearing of "clickPoint"
            // run in both cases.
            editor.revalidate();

        } else {
            JOptionPane.showMessageDialog(editor, "Не указан компонент.");
        }

        refreshPanel();

        SharedObjectFactory.removeObject("clickPoint");
    }

    /**
     * Поворот поля
     *
     * @param e
     */
    public void rotateField(ActionEvent e) {
        Collection fields = getActiveFields();

        if (fields.size() > 0) {
            Iterator it = fields.iterator();
            while (it.hasNext()) {
                TicketField field = (TicketField) it.next();
                // Each active field is turned by 90 degrees per call.
                field.rotateField(90);
            }

        } else {
            JOptionPane.showMessageDialog(editor, "Не указан компонент.");
        }

        refreshPanel();

        SharedObjectFactory.removeObject("clickPoint");
    }

    /**
     * Изменение стиля шрифта на жирный по очереди
     *
     * @param e
     */
    public void setBoldFont(ActionEvent e) {
        Collection fields = getActiveFields();

        if (fields.size() > 0) {
            Iterator it = fields.iterator();

            while (it.hasNext()) {
                TicketField field = (TicketField) it.next();

                int style = field.getFont().getStyle();

                // Toggles only the bold bit: plain and bold swap, and italic and bold-italic
                // (BOLD+ITALIC = 3) swap.
                if (style == Font.PLAIN) {
                    style = Font.BOLD;
                } else if (style == Font.BOLD) {
                    style = Font.PLAIN;
                } else if (style == Font.ITALIC) {
                    style = Font.BOLD + Font.ITALIC;
                } else if (style == (Font.BOLD + Font.ITALIC)) {
                    style = Font.ITALIC;
                }


                // The derived font keeps its size, and the style is also recorded on the field
                // through setFontStyle.
                field.setFont(field.getFont().deriveFont(style));
                field.setFontStyle(style);
                InterfaceUtils.computeLabelBound(field);
            }

        } else {
            JOptionPane.showMessageDialog(editor, "Не указан компонент.");
        }

        refreshPanel();

        SharedObjectFactory.removeObject("clickPoint");
    }

    /**
     * Задание стиля шрифта на курсив по очереди
     *
     * @param e
     */
    public void setItalicFont(ActionEvent e) {
        Collection fields = getActiveFields();

        if (fields.size() > 0) {
            Iterator it = fields.iterator();

            while (it.hasNext()) {
                TicketField field = (TicketField) it.next();

                int style = field.getFont().getStyle();

                // isPlain is the same test as style == PLAIN. This method toggles the italic bit
                // in the same way as the bold toggle above.
                if (field.getFont().isPlain()) {
                    style = Font.ITALIC;
                } else if (style == Font.ITALIC) {
                    style = Font.PLAIN;
                } else if (style == Font.BOLD) {
                    style = Font.BOLD + Font.ITALIC;
                } else if (style == (Font.BOLD + Font.ITALIC)) {
                    style = Font.BOLD;
                }


                field.setFont(field.getFont().deriveFont(style));
                field.setFontStyle(style);

                InterfaceUtils.computeLabelBound(field);
            }

        } else {
            JOptionPane.showMessageDialog(editor, "Не указан компонент.");
        }

        refreshPanel();

        SharedObjectFactory.removeObject("clickPoint");
    }


    public void setTicketSize(ActionEvent e) {
        // The dialog is modal, so show blocks until Apply or Cancel disposes it; only then are
        // isChanged and getSize read.
        TicketSizeDialog dialog = new TicketSizeDialog(this);
        dialog.show();

        if (dialog.isChanged()) {

            TicketBlank parent = (TicketBlank) editor.getParent().getParent().getParent();
            parent.setEditorSize(dialog.getSize());
        }

        refreshPanel();
    }

    /**
     * Диалог задания размера билета
     */
    public static class TicketSizeDialog extends JDialog {
        /**
         * The result size, set by either button. It stays null if the window is closed without a
         * button.
         */
        Dimension size;
        JTextField wf;
        JTextField hf;
        /**
         * Set to true by Apply even when the input does not parse; in that case size keeps the
         * canvas's current size.
         */
        boolean changed;
        final EditorActionHandler handler;

        public TicketSizeDialog(final EditorActionHandler handler) {
            // The owner frame is found from the canvas, and the true argument makes the dialog
            // modal.
            super(JOptionPane.getFrameForComponent(handler.editor), "Размер билета", true);

            this.handler = handler;

            setSize(270, 190);

            changed = false;

            JPanel mp = new JPanel(new GridLayout(4, 1));
            mp.setBorder(new EmptyBorder(5, 5, 5, 5));
            //**** Comment
            JPanel commentPane = new JPanel();
            JLabel comment = new JLabel("Максимальный размер: 225x87 мм",
                                        InterfaceUtils.createImageIcon("/icons/warning.gif", null),
                                         JLabel.LEFT);

            // Container.add returns its argument, so mp receives the label itself.
            mp.add(commentPane.add(comment));

            //**** Width
            JPanel pw = new JPanel();
            pw.add(new JLabel("Ширина:"));
            // Sizes are handled in tenths of a millimetre, as the 2250 and 870 limits show for
            // 225x87 mm. Multiplying by 0.1 gives whole millimetres for display, and Apply
            // multiplies by 10 again.
            int w = (int) (InterfaceUtils.transferToMm((int) handler.editor.getPreferredSize().getWidth()) * 0.1);
            wf = new JTextField(w+"");
            wf.setColumns(5);
            pw.add(wf);
            pw.add(new JLabel("мм"));
            mp.add(pw);

            //**** Height
            JPanel ph = new JPanel();
            ph.add(new JLabel("Высота:"));
            int h = (int) (InterfaceUtils.transferToMm((int) handler.editor.getPreferredSize().getHeight()) * 0.1);
            hf = new JTextField(h+"");
            hf.setColumns(5);
            ph.add(hf);
            ph.add(new JLabel("мм"));
            mp.add(ph);

            //**** OK/Cancel Button
            JPanel pb = new JPanel();
            JButton apply = new JButton("Применить");
            apply.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Starting from the current canvas size keeps a valid result when the parse
                    // below fails.
                    size = handler.editor.getSize();
                    boolean overSize = false;
                    try {
                        changed = true;
                        // For example, a width of "300" becomes 3000, which is clamped to 2250 and
                        // sets overSize; the warning is shown after the dialog closes.
                        int w = new Integer(wf.getText().trim()).intValue()*10;
                        int h = new Integer(hf.getText().trim()).intValue()*10;

                        if (w > 2250) {
                            w = 2250;
                            overSize = true;
                        }
                        if (h > 870) {
                            h = 870;
                            overSize = true;
                        }

                        size = new Dimension(InterfaceUtils.transferToPixel(w), InterfaceUtils.transferToPixel(h));
                    } catch (NumberFormatException ex) {
                    }


                    dispose();

                    if (overSize)
                        JOptionPane.showMessageDialog(null, "Заданный размер превышает максимальный. (225x87)");
                }
            });
            pb.add(apply);

            JButton cancel = new JButton("Отменить");
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel also fills size, but leaves changed false, so setTicketSize applies
                    // nothing.
                    size = handler.editor.getSize();
                    dispose();
                }
            });
            pb.add(cancel);

            mp.add(pb);

            getContentPane().add(mp);
        }

        /**
         * Overrides the component's own getSize, so it returns the chosen ticket size rather than
         * the dialog's bounds.
         */
        public Dimension getSize() {
            return size;
        }

        public boolean isChanged() {
            return changed;
        }
    }

    /**
     * Задание формата поля
     * @param e
     */
    public void formatField(ActionEvent e) {
        // A format is set only on a dynamic field, and Cancel or an empty entry keeps the old
        // format.
        TicketField field = getActiveField();
        if (field != null) {

            field.deactivateFields();

            if (field.isLiteral()) {
                JOptionPane.showMessageDialog(panel, "Для текстовых констант формат не задается.");
                refreshPanel();
                return;
            }

            String frm = JOptionPane.showInputDialog(panel,
                "Формат поля",
                 field.getFormat());

            if (frm != null && !"".equals(frm))
                field.setFormat(frm);

        } else {
            JOptionPane.showMessageDialog(editor, "Не указан компонент.");
        }

        refreshPanel();

        SharedObjectFactory.removeObject("clickPoint");
    }


    /**
     * Returns the first TicketField in component order: with a null point the first active one,
     * otherwise the first whose contains accepts the point; it returns null if none matches.
     */
    private TicketField pointToField(Point point) {
        for (int i = 0; i < editor.getComponentCount(); i++) {

            if (editor.getComponent(i) instanceof TicketField) {
                TicketField f = (TicketField) editor.getComponent(i);

                if (point == null) {
                    if (f.isActive()) {
                        return f;
                    }
                } else if (f.contains(point)) {
                        return f;
                }

            }
        }
        return null;
    }

    /**
     * Returns the active field with the lowest component index, or null; when several are active,
     * the others are ignored.
     */
    private TicketField getActiveField() {
        for (int i = 0; i < editor.getComponentCount(); i++) {

            if (editor.getComponent(i) instanceof TicketField) {
                TicketField f = (TicketField) editor.getComponent(i);

                if (f.isActive()) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Collects every active field in component order, and returns an empty list when none is
     * active.
     */
    private Collection getActiveFields() {
        Collection activeFields = new ArrayList();
        for (int i = 0; i < editor.getComponentCount(); i++) {

            if (editor.getComponent(i) instanceof TicketField) {
                TicketField f = (TicketField) editor.getComponent(i);

                if (f.isActive()) {
                    activeFields.add(f);
                }
            }
        }
        return activeFields;
    }

    /**
     * Хранит размеры шрифтов (маленький, большой)
     */
    private class BlankFont {
        /**
         * Every font built here is Arial.
         */
        private final String name = "Arial";
        private String size;
        private int style;
        private int scale;
        
        /**
         * Maps FONT_SMALL to 10 and FONT_BIG to 12; an unknown key falls back to 10 in both
         * getters.
         */
        private HashMap sizeMap  = new HashMap();

        public BlankFont() {
            sizeMap.put(FONT_SMALL, new Integer(10));
            sizeMap.put(FONT_BIG, new Integer(12));

            style = Font.PLAIN;
        }

        /**
         * Calls the default constructor first so the size map is filled, then replaces its plain
         * style; a scale of 0 would yield a zero-size font.
         */
        public BlankFont(int style, int scale) {
            this();
            this.scale = scale;
            this.style = style;
        }

        public Font getFont(String desc) {
            // The base size is multiplied by the scale, e.g. "Маленький" at scale 3 gives Arial
            // 30.
            int size = (sizeMap.get(desc) == null) ? 10: ((Integer) sizeMap.get(desc)).intValue();
            return new Font(name, style, size*scale);
        }

        public int getInitFontSize(String desc) {
            // Returns the unscaled base size, which callers store as the field's fontType.
            return (sizeMap.get(desc) == null) ? 10: ((Integer) sizeMap.get(desc)).intValue();
        }
    }
}
