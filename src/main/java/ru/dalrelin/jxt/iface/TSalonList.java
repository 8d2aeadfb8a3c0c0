/*
 * Draws a list of salons, each a grid of places addressed by line and row, into an offscreen
 * BufferedImage, and lets the user select places by dragging a rectangle with the left mouse
 * button. Salons sit in salonsstore and are walked through the shared cursor field Salon with
 * FirstSalon and NextSalon; most traversals save the cursor and restore it afterwards. showSalons
 * computes the layout (CalcDrawSize), sets the preferred size, allocates the image and calls
 * paintSalons, while paintComponent only copies that image. Mouse press, drag and release track a
 * rubber-band rectangle, update place selection flags, call overridable hooks and repaint.
 * HORIZONTAL mode swaps x and y, so the layout is drawn rotated.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

class TSalonList extends JPanel implements MouseListener, MouseMotionListener {

 /**
  * Fill color for a place when neither the place nor classesColor supplies one; it is an instance
  * field that setregularColor replaces.
  */
 public Color REGULAR_CLASS_COLOR=Color.GRAY;

 public static final int DEFAULT_POSITION=0;
 public static final int VERTICAL=0;
 public static final int HORIZONTAL=1;
 public static final String NAME_VERTICAL="VERTICAL";
 public static final String NAME_HORIZONTAL="HORIZONTAL";
 public static final String SALONS_EDITABLE="editable";
 public static final String REGULAR_COLOR_PROPERTY="placeColor";
 public static final String CLASS_CODE_PROPERTY="classcode";

 /**
  * When a salon has at least this many lines (VERTICAL) or rows (HORIZONTAL), an extra row-name
  * column of width LineX is reserved on the far side, and captions and bounds grow by LineX.
  */
 public static final int MAXPLACE=20;

 private int position;

 /**
  * Maps a class name to a Color, built by setClassCode; null means DrawPlace falls back to
  * REGULAR_CLASS_COLOR.
  */
 private HashMap classesColor;

 /**
  * Null, blank or unknown names give DEFAULT_POSITION, which equals VERTICAL; matching is
  * case-sensitive after trimming, so "horizontal" yields VERTICAL.
  */
 public void setPosition(String pos) {
  if ((pos==null) || ("".equals(pos=pos.trim()))) position=DEFAULT_POSITION;
  else if (NAME_VERTICAL.equals(pos)) position=VERTICAL;
  else if (NAME_HORIZONTAL.equals(pos)) position=HORIZONTAL;
  else position=DEFAULT_POSITION;
 };

 public int getPosition() { return position; };

 /**
  * Parses "key=color;key=color". For "A=red;B" the token "B" splits into one part, so an error is
  * printed and B maps to REGULAR_CLASS_COLOR; colors InterfaceUtils.getColor rejects fall back the
  * same way. A null property removes the map.
  */
 public void setClassCode(String property) {
  if (property==null) { classesColor=null; return; };
  classesColor=new HashMap();
   StringTokenizer tokenizer=new StringTokenizer(property,";");
   Color color;
   while (tokenizer.hasMoreTokens()) {
    String token=tokenizer.nextToken();
    String[] decoder=token.split("=");
    String strcolor;
    if (decoder==null || decoder.length!=2) {
     System.err.println("Invalid property "+CLASS_CODE_PROPERTY+"="+property);
     strcolor=null;
    } else strcolor=(decoder[1]==null) ? null : decoder[1].trim();
    if (strcolor==null) color=REGULAR_CLASS_COLOR;
     else
      try { color=InterfaceUtils.getColor(strcolor); }
      catch (Exception e) { color=REGULAR_CLASS_COLOR; }
    // The key is the untrimmed text before '=', so " A=red" stores " A"; the fallback color is
    // stored as it is now, so a later setregularColor does not change entries already in the map.
    classesColor.put(decoder[0],color);
   };
 };

 /**
  * An empty or unparseable value keeps the current color; only places painted later pick up a new
  * one.
  */
 public void setregularColor(String property) {
  if (property==null || property.length()==0) return;
  Color AColor;
  try {
       AColor=InterfaceUtils.getColor(property);
  } catch (Exception e) { return; };
  REGULAR_CLASS_COLOR=AColor;
 };

 /**
  * The panel listens to its own mouse events, preloads the default place icon under "" and the
  * not-in-sale icon under "disable", and stays hidden until showSalons.
  */
 public TSalonList() {
  addMouseListener(this);
  addMouseMotionListener(this);
  imagestore.put("",InterfaceUtils.createImageIcon("/icons/place.gif",""));
  imagestore.put("disable",InterfaceUtils.createImageIcon("/icons/disable.gif",""));
  setVisible(false);
  MN.setVisible(false);
  changed=false;
 };

 /**
  * Keys are matched against Place.getStatus() in DrawPlace; putting an existing key replaces its
  * icon.
  */
 public void setImage(String key, ImageIcon Value) {
  imagestore.put(key,Value);
 };

 public ImageIcon getPlaceImageIcon() {
  return (ImageIcon)imagestore.get("");
 };

 /**
  * Draws the caption band of the current Salon at its top offset: a frame, each line name centred
  * over its column, then each row name at the left, and also at the right when the extra column
  * exists. In HORIZONTAL mode the salon top becomes x and positions are measured back from FWidth
  * as y.
  */
 public void drawSalonField(Graphics g) {
  int r1=Salon.getTop();
  g.setColor(Color.black);
  if (position==HORIZONTAL)
   if (Salon.getRowsCount()>=MAXPLACE) g.drawRect(r1,0,Salon.CaptionHeight,FWidth-Salon.LineX*2);
   else g.drawRect(r1,0,Salon.CaptionHeight,FWidth-Salon.LineX);
  else
   if (Salon.getLinesCount()>=MAXPLACE) g.drawRect(Salon.LineX,r1,FWidth-Salon.LineX*2-1,Salon.CaptionHeight);
   else g.drawRect(Salon.LineX,r1,FWidth-Salon.LineX-1,Salon.CaptionHeight);
  FontMetrics FM=g.getFontMetrics();
  String Name;
  for (int Line=0;Line<Salon.getLinesCount();Line++) {
       Name=Salon.getNameLine(Line);
   if (position==HORIZONTAL)
       g.drawString(Name, r1+StrictMath.round((Salon.CaptionHeight-FM.getHeight())/2),
                     FWidth-StrictMath.round(Salon.LineX+Salon.WidthPlace+Salon.getDelta()+
                                             (Salon.PlaceLenX-FM.stringWidth(Name))/2+Line*(Salon.WidthPlace+Salon.PlaceLenX)));
   else
       g.drawString(Name, StrictMath.round(Salon.LineX+Salon.WidthPlace+Salon.getDelta()+
                                          (Salon.PlaceLenX-FM.stringWidth(Name))/2+Line*(Salon.WidthPlace+Salon.PlaceLenX)),
                                          r1+StrictMath.round((Salon.CaptionHeight+FM.getHeight())/2));
  };
  // Row-name baseline: the rect of place (1,1) plus half the place height and half the ascent,
  // stepping HeightPlace+PlaceLenY per row. With PlaceLenY 20, HeightPlace 4 and ascent 10, row 0
  // sits at Top+15 and row 1 at Top+39.
  LineMetrics LM=FM.getLineMetrics("000",g);
  TRect Rect=new TRect();
  Salon.PlaceXY(1,1,Rect,position);
  Rect.Top+=Salon.PlaceLenY/2+(int)LM.getAscent()/2;
  for (int Row=0;Row<Salon.getRowsCount();Row++) {
   Name=Salon.getNameRow(Row);
   // Row names "=" and "-" are drawn without a label.
   if (Name.equals("=") || Name.equals("-")) Name="";
   if (position==HORIZONTAL)
     g.drawString(Name, r1+Salon.CaptionHeight+StrictMath.round(Salon.HeightPlace +
                                                        (Salon.PlaceLenY-FM.getHeight())/2+Row*(Salon.HeightPlace+Salon.PlaceLenY)),
                  FWidth-2);
   else {
      g.drawString(Name, 2, Rect.Top+Row*(Salon.HeightPlace+Salon.PlaceLenY));
      if (Salon.getLinesCount()>=MAXPLACE)
          g.drawString(Name, Salon.getWidth()-Salon.LineX+2, Rect.Top+Row*(Salon.HeightPlace+Salon.PlaceLenY));
      };
  };
 };

 /**
  * Paints place (Line, Row), both 1-based, while the name arrays are 0-based, hence Row-1. A row
  * named "=" gets a black bar a third of the cell instead of a place. A visible place takes its
  * color from FColor, else the class color, else REGULAR_CLASS_COLOR, then gets its status icon,
  * discount corner and centred text; an invisible place is filled light gray one pixel larger.
  * Selected places get a red frame, and the caller's color is restored at the end.
  */
 private void DrawPlace(Graphics g, TPos Pos) {
  int Index=Pos.Line*Pos.Row-1;
  Place pl=Salon.getPlace(Pos.Line,Pos.Row);
  TRect Rect=new TRect();
  Salon.PlaceXY(Pos.Line,Pos.Row,Rect,position);
  Color OldColor = g.getColor();
  g.setColor(Color.lightGray);
  if ("=".equals(Salon.getNameRow(Pos.Row-1))) {
   g.setColor(Color.black); // Будка
   if (position==HORIZONTAL) g.fillRect(Rect.Left,Rect.Top,(Rect.Right-Rect.Left)/3,Rect.Bottom-Rect.Top);
   else g.fillRect(Rect.Left,Rect.Top,Rect.Right-Rect.Left,(Rect.Bottom-Rect.Top)/3);
  } else {
         if (pl.FVisible) {
          Object ColorObject=null;
          if (pl.FColor!=null) ColorObject=pl.FColor;
           else
            if (classesColor!=null) ColorObject=classesColor.get(Salon.ClassName);
          if (ColorObject==null) ColorObject=REGULAR_CLASS_COLOR;
          ImageIcon Image=null;
           if (pl.notInSale) Image=(ImageIcon)imagestore.get("disable");
            else Image=(ImageIcon) imagestore.get(pl.getStatus());
          // Statuses with no registered icon use the default place icon.
          if (Image==null) Image=(ImageIcon)imagestore.get("");
          g.setColor((Color) ColorObject);
          g.fillRect(Rect.Left,Rect.Top,Rect.Right-Rect.Left,Rect.Bottom-Rect.Top);
          g.drawImage(Image.getImage(),Rect.Left,Rect.Top,Rect.Right-Rect.Left,Rect.Bottom-Rect.Top,null);
          g.setPaintMode();
          // Discount marker: a triangle in the bottom-right corner whose legs are two thirds of
          // the place size (PlaceLenX 30 puts x at Right-20), filled with DiscountColor and edged
          // by a black diagonal.
          if (pl.DiscountColor!=null) {
              Polygon p=new Polygon();
              int x=Rect.Right-(int)(Salon.PlaceLenX/1.5);
              int y=Rect.Bottom-(int)(Salon.PlaceLenY/1.5);
              p.addPoint(x,Rect.Bottom-1);
              p.addPoint(Rect.Right-1,y);
              p.addPoint(Rect.Right-1,Rect.Bottom-1);
              g.setColor(pl.DiscountColor);
              g.fillPolygon(p);
              g.setColor(Color.black);
              g.drawLine(x,Rect.Bottom-1,Rect.Right-1,y);
          };
          String Text=pl.getText();
          int len=Text.length();
           if (len>0) {
                  FontMetrics FM=g.getFontMetrics();
            int charwidth=FM.stringWidth(Text);
             LineMetrics LM=FM.getLineMetrics(Text,g);
             g.setColor(Color.BLACK);
             // Horizontal centring uses integer (PlaceLenX - text width)/2; the baseline is half
             // the place height plus half the ascent below the top.
             g.drawString(Text,Rect.Left+StrictMath.round((Salon.PlaceLenX-charwidth)/2),
                                        Rect.Top+Salon.PlaceLenY/2+(int)LM.getAscent()/2);
           };
         } else g.fillRect(Rect.Left-1, Rect.Top-1, Rect.Right-Rect.Left+1,Rect.Bottom-Rect.Top+1);
           if (pl.FSelected) {
            g.setColor(Color.RED);
            g.drawRect(Rect.Left-1,Rect.Top-1,Rect.Right-Rect.Left+1,Rect.Bottom-Rect.Top+1);
           };
  };
  g.setColor(OldColor);
 };

 /**
  * Redraws the salon's focus place and frames it in red one pixel outside its top-left corner.
  */
 private void DrawFocus(Graphics g) {
  TRect Rect=new TRect();
  TPos Pos=Salon.GetFocus();
  Salon.PlaceXY(Pos.Line,Pos.Row,Rect,position);
  DrawPlace(g,Salon.GetFocus());
  Color OldColor = g.getColor();
  g.setColor(Color.red);
  g.drawRect(Rect.Left-1,Rect.Top-1,Rect.Right-Rect.Left,Rect.Bottom-Rect.Top);
  g.setColor(OldColor);
 };

 /**
  * Clears an area one pixel larger than the cell to remove the focus frame, then redraws the
  * place.
  */
 private void ClearFocus(Graphics g) {
  TRect Rect=new TRect();
  TPos Pos=Salon.GetFocus();
  Salon.PlaceXY(Pos.Line,Pos.Row,Rect,position);
  g.clearRect(Rect.Left-1,Rect.Top-1,Rect.Right-Rect.Left+1,Rect.Bottom-Rect.Top+1);
  DrawPlace(g,Pos);
 };

 /**
  * Walks lines, then rows, 1-based and inclusive. While focus is visible, DrawFocus redraws the
  * salon's focus place, not Pos, after each place.
  */
 public void drawSalonPlace(Graphics g) {
    TPos Pos=new TPos();
    for (int Line=1;Line<=Salon.getLinesCount();Line++)
     for (int Row=1;Row<=Salon.getRowsCount();Row++) {
       Pos.Line=Line; Pos.Row=Row; DrawPlace(g,Pos);
       if (Pos.Line==Line && Pos.Row==Row && Salon.GetFocusVisible()) DrawFocus(g);
     };
 };

 // Empty hook, called after the salons are painted
 public void SetScrollOnClass() { };

 /**
  * Renders every salon into ImageSalons; without an image it only calls afterViewSalonList(null).
  * It clears to light gray, finds the largest place count per row across salons to decide on the
  * right-hand column frame, shrinks the font, picks an enabled salon to keep as the cursor, draws
  * all salons and runs the hooks. RuntimeExceptions from hooks are printed, not rethrown.
  */
 private void paintSalons() {
  if (ImageSalons==null) {
    try {
        afterViewSalonList(null);
       } catch (RuntimeException r) { System.err.println(r); };
    return;
   };
          TSalon OldSalon=Salon;
          Graphics g=ImageSalons.getGraphics();
          g.setColor(Color.lightGray);
          g.fillRect(0,0,ImageSalons.getWidth(),ImageSalons.getHeight());
          g.setColor(Color.black);
          // Проходимся по всем салонам, чтобы узнать кол-во мест на одном ряду
          int maxplace;
          // Row-name column width, taken from TPlace.ConstLineX while no cursor salon is set yet.
          int LineX; // Если еще пустой не поместили ни в один салон

          maxplace=0;
          if (Salon==null) LineX=TPlace.ConstLineX;
           else LineX=Salon.LineX;
          if (FirstSalon()) {
           while (true) {
            if (position==VERTICAL) { if (maxplace<Salon.getLinesCount()) maxplace=Salon.getLinesCount(); }
             else { if (maxplace<Salon.getRowsCount()) maxplace=Salon.getRowsCount(); };
            if (!NextSalon()) break;
           };
           FirstSalon();

           // Frames the row-name column; in VERTICAL a second frame is added on the right once any
           // salon reaches MAXPLACE.
           if (position==HORIZONTAL) g.drawRect(0,FWidth-LineX,FHeight,Salon.LineX);
            else {
             g.drawRect(0,0,LineX,FHeight-1);
             if (maxplace>=MAXPLACE)
                g.drawRect(FWidth-LineX,0,LineX-1,FHeight-1);
            };
           // The cursor was reset by FirstSalon, so only the first salon's texts are measured, and
           // the shrunk font stays on g for every salon drawn after it.
           CalcFontMetricText(g);

           // From the previous cursor, advances to the first enabled salon; if none follows, the
           // first salon is enabled. That salon becomes the cursor after drawing.
           if (OldSalon!=null) Salon=OldSalon;
             while (!Salon.GetEnabled()) if (!NextSalon()) break;
           if (!Salon.GetEnabled()) { FirstSalon(); Salon.SetEnabled(true); };
           OldSalon=Salon;
           FirstSalon();
           while (true) {
            drawSalonField(g);
            drawSalonPlace(g);
            if (!NextSalon()) break;
           };
           Salon=OldSalon;
           SetScrollOnClass();
          };
        try {
           afterViewSalonList(g);
          } catch (RuntimeException r) { System.err.println(r); };
        g.dispose();
 };

 /**
  * Only copies the prebuilt image, so changes appear only after paintSalons runs.
  */
 public void paintComponent(Graphics g) {
  super.paintComponent(g);
  if (ImageSalons!=null)
   g.drawImage(ImageSalons,0,0,ImageSalons.getWidth(),ImageSalons.getHeight(),null);
 };

 /**
  * Rebuilds the image, then updates at once on the panel's own Graphics.
  */
 public void repaintSalons() {
  paintSalons();
  Graphics g=getGraphics();
  update(g);
  // getGraphics gives null while the panel is not displayable.
  if (g!=null) g.dispose();
 };

 public void clearSalons() {
   salonsstore.clear();
 };

 /**
  * Num is the list size before appending, so it equals the salon's index.
  */
 public void addSalon(TSalon ASalon) {
  ASalon.parent=this;
  ASalon.Num=salonsstore.size();
  salonsstore.add(ASalon);
 };

 /**
  * Returns false and leaves the cursor unchanged when there are no salons.
  */
 public boolean FirstSalon() {
   if (salonsstore.isEmpty()) return false;
   Salon=(TSalon)salonsstore.get(0);
   return true;
 };

 /**
  * Finds the cursor with indexOf, which compares by equals; returns false and leaves the cursor
  * unchanged at the end or when the cursor is not in the list.
  */
 public boolean NextSalon() {
  int Index;
  if ((Index=salonsstore.indexOf(Salon))>=0) {
   if (Index < salonsstore.size()-1){
     Salon=(TSalon)salonsstore.get(Index+1);
     return true;
   };
  };
  return false;
 };

 public boolean PriorSalon() {
  int Index;
  if ((Index=salonsstore.indexOf(Salon))>0) {
   Salon=(TSalon)salonsstore.get(Index-1);
   return true;
  };
  return false;
 };

 public boolean PriorVisibleSalon() {
  return true;
 };

 public boolean NextVisibleSalon() {
  return true;
 };

 /**
  * Extent of the unrotated layout: FWidth is the widest salon, FHeight the lowest bottom; both are
  * swapped for HORIZONTAL when sizing the panel and image.
  */
 public int FHeight;
 public int FWidth;

 /**
  * For salons at top 0 with height 100 and width 300, and at top 100 with height 80 and width 250,
  * this gives FWidth 300 and FHeight 180.
  */
 private void CalcBounds() {
  FHeight=0; FWidth=0;
  Point tmp=new Point(0,0);
  for (int i=0;i<salonsstore.size();i++) {
       TSalon ASalon=(TSalon)salonsstore.get(i);
   int Bottom=ASalon.getTop()+ASalon.getHeight();
   int Width=ASalon.getWidth();
   if (Bottom>tmp.y) tmp.y=Bottom;
   if (Width>tmp.x) tmp.x=Width;
  };
  FHeight=tmp.y;
  FWidth=tmp.x;
 };

 /**
  * Stacks visible salons: bounds come from the last place's rect (always in VERTICAL) plus two
  * HeightPlace below and one WidthPlace right, plus LineX at MAXPLACE, with the top at the
  * previous salon's bottom. PriorSalon also advances past invisible salons.
  */
 private void CalcSalonBounds() {
  TRect Rect;
  TRect Bounds=new TRect(0,0,0,0);
  TSalon PriorSalon=null;
  Rect=new TRect();
  FirstSalon();
  while (true) {
   if (Salon.getVisible()) {
     Salon.GetInSalonPlaceXY(Rect,Salon.getLinesCount(),Salon.getRowsCount(),VERTICAL);
     Bounds.Bottom=Rect.Bottom+2*Salon.HeightPlace;
     Bounds.Right=Rect.Right+Salon.WidthPlace;
     if (position==VERTICAL && Salon.getLinesCount()>=MAXPLACE ||
         position==HORIZONTAL && Salon.getRowsCount()>=MAXPLACE) Bounds.Right+=Salon.LineX;
     // Подстраиваем под границы
     if (PriorSalon!=null) Bounds.Top=PriorSalon.getTop()+PriorSalon.getHeight();
     Salon.setBounds(Bounds);
     Bounds.Right=0; Bounds.Top=0; Bounds.Bottom=0;
   };
   PriorSalon=Salon;
   if (!NextSalon()) break;
  };
 };

 /**
  * Centres each salon: integer (FWidth - width)/2, so widths 300 and 250 give a delta of 25. It
  * needs FWidth from CalcBounds.
  */
 private void CalcSalonDelta() {
  FirstSalon();
  while (true) {
   Salon.setDelta(StrictMath.round((FWidth-Salon.getWidth())/2));
   if (!NextSalon()) break;
  };
 };

 /**
  * Builds a probe of as many characters as the cursor salon's longest place text ("000A" for four,
  * "A" when all are empty) and lowers the font on g by one point until the probe is narrower than
  * PlaceLenX.
  */
 public void CalcFontMetricText(Graphics g) {
  FontMetrics FM=g.getFontMetrics();
  int maxchars=0;
  for (int i=0;i<Salon.getLength();i++) {
   Place pl=Salon.getPlace(i);
   if (maxchars<pl.getText().length()) maxchars=pl.getText().length();
  };
  String S="";
  for (int i=0;i<maxchars-1;i++) S+="0";
  S+="A";
  int width=FM.stringWidth(S);
  while (Salon.PlaceLenX<=width) {
                                  Font FNT=FM.getFont();
   Font NewFont=FNT.deriveFont(FNT.getSize2D()-1);
   g.setFont(NewFont);
   FM=g.getFontMetrics();
   width=FM.stringWidth(S);
  };
 };

 /**
  * Order matters: each salon's bounds, then the overall extent, then the deltas from FWidth; with
  * no salons the extent stays zero. The cursor is restored.
  */
 public void CalcDrawSize() {
    TSalon OldSalon=Salon;
    FHeight=0; FWidth=0;
    if (FirstSalon()) { CalcSalonBounds(); CalcBounds(); CalcSalonDelta(); };
    Salon=OldSalon;
 };

 /**
  * Preferred and minimum sizes get the extent, with width and height swapped in HORIZONTAL mode.
  */
 public void Set_AND_CalcSizeOnScreen(int ALeft, int ATop) {
  Dimension d;
  if (position==HORIZONTAL) d=new Dimension(FHeight,FWidth);
   else d=new Dimension(FWidth,FHeight);
  setPreferredSize(d);
  setMinimumSize(d);
 };

 /**
  * A right click shows the popup 10 px right and 15 px below the pointer, only when it has items.
  */
 public void mouseClicked(MouseEvent e){
    if (e.getButton()==e.BUTTON3)
  if (MN.getComponentCount()>0)
   MN.show(this,e.getX()+10,e.getY()+15);
 };

 public void mouseEntered(MouseEvent e){};

 public void mouseExited(MouseEvent e) {};

 /**
  * Ends a left-button selection. A drag up or left returns before any hook, while a plain click
  * gives a zero-size rectangle and proceeds. For each place in enabled salons, skipping missing
  * places, lines named "" and rows named "=", Shift adds places where TRect.SelObject is true,
  * Ctrl removes them, and a plain drag replaces the selection. Then selectedCount is recounted,
  * per-place hooks run on each change, and afterSelectedPlaces runs before the repaint.
  */
 public void mouseReleased(MouseEvent e) {
  if (e.getButton()==e.BUTTON1) {
   BUp.setLocation(e.getPoint());
   if (BUp.x-BDown.x<0 || BUp.y-BDown.y<0) return;
   try {
    beforeSelectedPlaces();
   } catch (RuntimeException r) { System.err.println(r); };
   TSalon OldSalon=Salon;
   TRect SelRect=new TRect(BDown.x,BUp.x,BDown.y,BUp.y);
   TRect PlaceRect=new TRect();

   if (FirstSalon()) {
    if (OldSalon!=null) Salon=OldSalon;
     while (!Salon.GetEnabled()) if (!NextSalon()) break;
    if (!Salon.GetEnabled()) { FirstSalon(); Salon.SetEnabled(true); };
    OldSalon=Salon;
    FirstSalon();
    while (true) {
     if (Salon.GetEnabled()) {
      Salon.selectedCount=0;
      for (int Line=1; Line<=Salon.getLinesCount(); Line++)
       for (int Row=1; Row<=Salon.getRowsCount(); Row++) {
        Salon.PlaceXY(Line,Row,PlaceRect,position);
        Place pl=Salon.getPlace(Line,Row);
        if (pl==null) continue;
        if ("".equals(Salon.getNameLine(Line-1))||"=".equals(Salon.getNameRow(Row-1))) continue;
        boolean sel=pl.FSelected;
        if (e.isShiftDown() ) // Нужно добавить к выделенным
         { if (!pl.FSelected && pl.FEnabled) pl.FSelected=TRect.SelObject(SelRect,PlaceRect); }
          else if (e.isControlDown()) { if (pl.FSelected && TRect.SelObject(SelRect,PlaceRect)) pl.FSelected=false; }
          else { if (pl.FEnabled) pl.FSelected=TRect.SelObject(SelRect,PlaceRect); };
        // When not editable, invisible or disabled places cannot stay selected.
        if (!editable && pl.FSelected && (!pl.FVisible || !pl.FEnabled)) pl.FSelected=false;
        if (pl.FSelected) Salon.selectedCount++;
  // changed is set for every examined place whenever the popup menu has no items.
  if (MN.getComponentCount()==0) changed=true;
        if (sel!=pl.FSelected)
          if (!sel)
            try { afterSelectPlace(pl); } catch (RuntimeException r) { System.err.println(r); }
          else
            try { afterdeSelectPlace(pl); } catch (RuntimeException r) { System.err.println(r); };

       };
     };
     if (!NextSalon()) break;
    };
    Salon=OldSalon;
    try {
      afterSelectedPlaces();
     } catch (RuntimeException r) { System.err.println(r); };
    paintSalons();
    Graphics g=getGraphics();
    update(g);
    g.dispose();
   };
  };
 };

 /**
  * A left press anchors the band; any other button sets BUp.x to -1, which makes mouseDragged draw
  * nothing.
  */
 public void mousePressed(MouseEvent e) {
   if (e.getButton()==e.BUTTON1) {
    Point p=e.getPoint();
    BDown.setLocation(p); BUp.x=BDown.x+1; BUp.y=BDown.y+1;
   } else { BUp.x=-1; BUp.y=-1; };
 };

 public void mouseMoved(MouseEvent e){
 };

 /**
  * update(g) repaints the image to erase the previous band; the red rectangle is drawn only for
  * drags down and right.
  */
 public void mouseDragged(MouseEvent e) {
  if (BUp.x==-1) return;
  Graphics g=getGraphics();
  Color OldColor=g.getColor();
  update(g); // Clear old
  BUp.setLocation(e.getPoint());
  if (BUp.x-BDown.x>0 && BUp.y-BDown.y>0) { 
   OldColor = g.getColor();
   g.setColor(Color.red);
   g.drawRect(BDown.x,BDown.y,BUp.x-BDown.x,BUp.y-BDown.y);
   g.setColor(OldColor);
  };
  g.dispose();
 };

 public Point getPosMouseDown() { return BDown; };

 public Point getPosMouseUp() { return BUp; };

 /**
  * Empty hooks for subclasses; callers catch and print RuntimeExceptions thrown from them.
  */
 public void beforeSelectedPlaces() { };

 public void afterSelectedPlaces() { };

 public void afterSelectPlace(Place pl) { };

 public void afterdeSelectPlace(Place pl) { };

 public void afterViewSalonList(Graphics g) { };

 /**
  * Hides the panel, computes the layout and sizes, and when salons exist allocates an image 20 px
  * larger each way, swapped in HORIZONTAL, then paints and shows it; with no salons it stays
  * hidden.
  */
 public void showSalons(JScrollPane JSP, int SalonTop, int SalonLeft) {
  if (isVisible()) setVisible(false);
  CalcDrawSize();
  Set_AND_CalcSizeOnScreen(SalonLeft,SalonTop);
  getPreferredSize();
  if (salonsstore.isEmpty()) return;

  if (position==HORIZONTAL) ImageSalons=new BufferedImage(FHeight+20,FWidth+20, BufferedImage.TYPE_3BYTE_BGR);
   else ImageSalons=new BufferedImage(FWidth+20,FHeight+20, BufferedImage.TYPE_3BYTE_BGR);
  paintSalons();
  setVisible(true);
 };

 /**
  * Runs the same sequence as the overload taking a JScrollPane.
  */
 public void showSalons(int SalonTop, int SalonLeft) {
  if (isVisible()) setVisible(false);
  CalcDrawSize();
  Set_AND_CalcSizeOnScreen(SalonLeft,SalonTop);
  getPreferredSize();
  if (salonsstore.isEmpty()) return;
  if (position==HORIZONTAL) ImageSalons=new BufferedImage(FHeight+20,FWidth+20, BufferedImage.TYPE_3BYTE_BGR);
   else ImageSalons=new BufferedImage(FWidth+20,FHeight+20, BufferedImage.TYPE_3BYTE_BGR);
  paintSalons();
  setVisible(true);
 };

 /**
  * Items in this menu enable the right-click popup and stop mouseReleased from setting changed.
  */
 public JPopupMenu MN=new JPopupMenu("doplaces");

 /**
  * Drag anchor and current corner in panel coordinates; the getters return these same Point
  * objects.
  */
 private Point BDown=new Point(); // изменяется
 private Point BUp=new Point();

 /**
  * Built by showSalons and null until then.
  */
 private BufferedImage ImageSalons;

 private HashMap imagestore=new HashMap();

 private ArrayList salonsstore=new ArrayList();
 /**
  * Shared traversal cursor, public so outside code can read or move it.
  */
 public TSalon Salon;

 /**
  * When false, selection drops invisible and disabled places.
  */
 public boolean editable;
 /**
  * Cleared in the constructor and set only by mouseReleased.
  */
 public boolean changed;

};
