/*
 * Marker interface with no methods, implemented by the application's action classes.
 */
package ru.dalrelin.jxt.control;

public interface Command
{
}
