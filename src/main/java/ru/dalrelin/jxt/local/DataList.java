/*
 * Declares an empty class with no fields or methods.
 */
package ru.dalrelin.jxt.local;

public class DataList {
}
