/*
 * Shared sizing constants for drawing places; as interface fields they are implicitly public
 * static final.
 */
package ru.dalrelin.jxt.iface;

interface TPlace {
    public final int ConstCaptionHeight = 20;
    public final int ConstLineX = 25;
    public final int ConstLineY = 15;
    public final int ConstWidthPlace = 5;
    public final int ConstHeightPlace = 5;
    public final int ConstPlaceLenX = 20;
    public final int ConstPlaceLenY = 20;
}
