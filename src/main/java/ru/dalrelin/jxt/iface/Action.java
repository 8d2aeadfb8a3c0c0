/*
 * Action holder that exposes its name field through getName.
 */
package ru.dalrelin.jxt.iface;

import org.w3c.dom.Element;

class Action {

  String name;

  public Action(Element actionElement) {
  }

  public String getName() {
    return name;
  }

}
