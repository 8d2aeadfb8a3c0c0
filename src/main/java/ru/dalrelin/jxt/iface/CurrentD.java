package ru.dalrelin.jxt.iface;

import java.awt.Color;

/**
 * Хранит количество, наименование, цену и цвет позиции.
 */
class CurrentD {
    /**
     * Fields are package-private. Nothing sets defaults beyond Java zero values.
     */
    int count;
    String Name;
    float price;
    Color FColor;
}
