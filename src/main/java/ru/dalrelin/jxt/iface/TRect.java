/*
 * Axis-aligned rectangle with a static test, SelObject, that decides whether an object rectangle
 * counts as hit by a selection rectangle.
 */
package ru.dalrelin.jxt.iface;

class TRect {
    public int Left;
    public int Right;
    public int Top;
    public int Bottom;
    /**
     * Arguments are taken as Left, Right, Top, Bottom, not left, top, right, bottom.
     */
    public TRect(int ALeft, int ARight, int ATop, int ABottom) {
        Left = ALeft;
        Right = ARight;
        Top = ATop;
        Bottom = ABottom;
    }
    public TRect() {}

    /**
     * Returns true when RectObject lies inside RectSelect, or covers one of the selection's
     * corners, or crosses one selection side while staying within the selection's span along that
     * side. The checks are tried in turn. For example, object 0,10,0,10 and selection 5,20,5,20
     * fail containment, but the next check matches because the object covers the top-left corner
     * at 5,5.
     */
    public static boolean SelObject(TRect RectObject, TRect RectSelect)
    {
        if ((RectObject.Left >= RectSelect.Left) && (RectObject.Right <= RectSelect.Right) &&
            (RectObject.Top >= RectSelect.Top) && (RectObject.Bottom <= RectSelect.Bottom))
          return true;
        if ((RectObject.Left <= RectSelect.Left) && (RectObject.Right >= RectSelect.Left) &&
            (RectObject.Top <= RectSelect.Top)   && (RectObject.Bottom >= RectSelect.Top))
        { //попали в угол
          return true;
        }
        if ((RectObject.Left <= RectSelect.Left) && (RectObject.Right >= RectSelect.Left) &&
            (RectObject.Top >= RectSelect.Top)   && (RectObject.Bottom <= RectSelect.Bottom))
        { //попали в левую сторону, но не в угол
          return true;
        }
        if ((RectObject.Left <= RectSelect.Left) && (RectObject.Right >= RectSelect.Left) &&
            (RectObject.Top <= RectSelect.Bottom) && (RectObject.Bottom >= RectSelect.Bottom))
        { //попали в угол
          return true;
        }
        if ((RectObject.Left >= RectSelect.Left) && (RectObject.Right <= RectSelect.Right) &&
            (RectObject.Top <= RectSelect.Bottom) && (RectObject.Bottom >= RectSelect.Bottom))
        { //попали в нижнюю сторону, но не в угол
          return true;
        }
        if ((RectObject.Left <= RectSelect.Right) && (RectObject.Right >= RectSelect.Right) &&
            (RectObject.Top <= RectSelect.Bottom) && (RectObject.Bottom >= RectSelect.Bottom))
        { //попали в угол
          return true;
        }
        if ((RectObject.Left <= RectSelect.Right) && (RectObject.Right >= RectSelect.Right) &&
            (RectObject.Top >= RectSelect.Top)   && (RectObject.Bottom <= RectSelect.Bottom))
        { //попали в правую сторону, но не в угол
          return true;
        }
        if ((RectObject.Left <= RectSelect.Right) && (RectObject.Right >= RectSelect.Right) &&
            (RectObject.Top <= RectSelect.Top) && (RectObject.Bottom >= RectSelect.Top))
        { //попали в угол
          return true;
        }
        if ((RectObject.Left >= RectSelect.Left) && (RectObject.Right <= RectSelect.Right) &&
            (RectObject.Top <= RectSelect.Top) && (RectObject.Bottom >= RectSelect.Top))
        { //попали в верхнюю сторону, но не в угол
          return true;
        }
        // Any other arrangement, including rectangles with no overlap at all, is not a hit.
        return false;
    }

}
