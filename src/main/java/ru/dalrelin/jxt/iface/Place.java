/*
 * Holds one seat's display state: visibility, selection, colour, status, grid position and sale
 * fields. getText labels it as column number plus letter, so colPos 12 with Letter "A" gives
 * "12A", and colPos 0 gives just "A".
 */
package ru.dalrelin.jxt.iface;

import java.awt.Color;

class Place
{
  private String FStatus;

  public boolean FVisible;

  public boolean FSelected;

  public boolean FEnabled;

  public Color FColor;

  public int rowPos;

  public int colPos;

  public String Letter;

  public boolean notInSale;

  public int seatLen;

  public int fare;

  public int discount;

  public Color DiscountColor;

  public String Sale;

  public Place(boolean AVisible, String AStatus, String AColor, String ALetter)
  {
    FVisible = AVisible;
    FSelected = false;
    FEnabled = true;
    // Status and letter are trimmed, so the short constructor passes "" for them rather than null.
    AStatus = AStatus.trim();
    FStatus = AStatus;
    // An empty or null colour leaves FColor null instead of parsing it.
    if (AColor == null || AColor.length() == 0 )
      FColor = null;
    else
      FColor = InterfaceUtils.getColor(AColor);
    Letter = ALetter.trim();
    rowPos = 0;
    colPos = 0;
    seatLen = 1;
    Sale = "\u0421";
    notInSale = false;
    // -1 in fare and discount marks that no value has been set yet.
    fare = -1;
    discount = -1;
    DiscountColor = null;
  }

  public Place(boolean AVisible)
  {
    this(AVisible, "", "", "");
  }

  public String getText()
  {
    if (colPos > 0)
      return Integer.toString(colPos) + Letter;
    else
      return Letter;
  }

  public String getStatus()
  {
    return FStatus;
  }

  public void setStatus(String Value)
  {
    FStatus = Value;
  }
}
