/*
 * Shows a shrunken copy of the picture selected in a file chooser. The constructor subscribes to
 * the chooser's selected-file changes. propertyChange rebuilds the thumbnail from each newly
 * selected file and repaints. paintComponent centres the current thumbnail, or draws nothing when
 * there is none.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Панель предпросмотра диалога выбора файла: уменьшенная выбранная картинка
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {
    private static final int SIZE = 90; //Наибольшая ширина картинки
    private ImageIcon thumbnail;
    private ImageFilter filter = new ImageFilter();

    public ImagePreview(JFileChooser fc) {
        setPreferredSize(new Dimension(SIZE + 10, 50));
        fc.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        File f = (File) e.getNewValue();
        // The thumbnail is cleared first, so a deselection, a directory or a non-image leaves the
        // panel blank instead of keeping the previous picture.
        thumbnail = null;
        //Показываем только картинки
        if (f != null && !f.isDirectory() && filter.accept(f)) {
            ImageIcon icon = new ImageIcon(f.getPath());
            // Width -1 keeps the aspect ratio, so 180x120 becomes 90x60. Only pictures wider than
            // SIZE shrink, so a tall narrow picture keeps its full height.
            if (icon.getIconWidth() > SIZE)
                icon = new ImageIcon(icon.getImage().getScaledInstance(SIZE, -1, Image.SCALE_DEFAULT));
            thumbnail = icon;
        }
        repaint();
    }

    protected void paintComponent(Graphics g) {
        if (thumbnail == null) return;
        int x = Math.max(5, (getWidth() - thumbnail.getIconWidth()) / 2);
        int y = Math.max(0, (getHeight() - thumbnail.getIconHeight()) / 2);
        thumbnail.paintIcon(this, g, x, y);
    }
}
