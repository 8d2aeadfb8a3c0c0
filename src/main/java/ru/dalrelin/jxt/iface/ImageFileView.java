package ru.dalrelin.jxt.iface;

import java.io.File;

import javax.swing.filechooser.FileView;

/**
 * Вид файлов в диалоге выбора: картинки подписываются своим типом
 */
public class ImageFileView extends FileView {
    private ImageFilter filter = new ImageFilter();

    public String getTypeDescription(File f) {
        if (f.isDirectory() || !filter.accept(f)) return null; //Прочие файлы - как обычно
        return "Изображение " + InterfaceUtils.getExtension(f).toUpperCase();
    }
}
