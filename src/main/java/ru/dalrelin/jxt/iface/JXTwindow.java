package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.io.File;

import javax.swing.Timer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;
import ru.dalrelin.jxt.print.PrintData;

/**
 * Window contract. It combines server-data processing with the container role its widgets report
 * events to.
 */
public interface JXTwindow extends DataProcessor, JXTcontainer
{
    /** Идентификатор родительского элемента меню */
    public final static String ATTRIBUTE_MENU = "menu";

    /**
     * Возвращает идентификатор окна в массиве окон на сервере
     *
     * @return   Идентификатор окна на сервере
     */
    public int getHandle();

    /**
     * Возвращает идентификатор локального XML-файла
     *
     * @return   Идентификатор локального XML-файла
     */
    public Identity getInterfaceIdentity();

    /**
     * Возвращает главное окно приложения
     *
     * @return   Окно
     */
    public MainWindow getMainWindow();

    /** Возвращает данные окна, полученные со статического канала */
    public JXTroot getStaticData();

    /**
     * Data used when printing this window.
     */
    public PrintData getPrintData();
    
    /**
     * Возвращает главную панель окна
     */
    public Component getMainPanel();

    /**
     * Сохраняет интерфейс в XML-файл
     *
     * @param file  Файл сохранения
     */
    public void save(File file);

    /**
     * Возвращает файл, в который окно сохранено или из которого открыто (null, если такого нет)
     */
    public File getFile();

    /**
     * Обрабатывает ответ сервера
     */
    public void processAnswer(Document doc, Element windowElement, boolean wait);

    /**
     * Makes the window visible.
     */
    public void show();

    /**
     * Закрывает окно.
     */
    public void kill(boolean force);
    
    /**
     * Notifies the window that one of its local files has changed.
     */
    public void localFileUpdated(LocalFile localFile);
    
    public void setVisibleTitle(String title);
    public Timer getSendTimer();
    public String getTitle();
    
    /**
     * With create set, a missing local file for the identity may be created instead of returned as
     * absent.
     */
    public LocalFile getLocalFile(Identity identity, boolean create);
    public Identity getLocalFileIdentity(String newVerURL);
}
