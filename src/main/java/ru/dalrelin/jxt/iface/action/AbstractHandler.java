package ru.dalrelin.jxt.iface.action;

import java.awt.event.ActionEvent;

/*
 * Базовый класс обработчика действий
 */
public class AbstractHandler
{
    /**
     * Does nothing by default, so a subclass handles only the events it overrides.
     */
    public void doAction(ActionEvent e) {

    }
}
