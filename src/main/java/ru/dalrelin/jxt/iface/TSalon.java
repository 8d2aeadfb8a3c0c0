/*
 * Holds one salon's seat grid: integer row labels in NameRow, one label character per line in
 * NameLine, and a flat row-major list of Place objects whose size should equal lines times rows.
 * SetLines and SetRows fix the grid shape, and every index calculation here reads the current
 * label counts. Seat rectangles come from the layout sizes plus the salon's offsets, optionally
 * rotated for a horizontal layout, and FindPlaceXY uses them for hit testing. Focus moves step by
 * step, and a step past the first or last row hands control to the parent TSalonList.
 */
package ru.dalrelin.jxt.iface;

import java.util.LinkedList;
import java.util.Vector;

class TSalon implements TPlace
{
	private LinkedList Places = new LinkedList();

	public TSalon()
	{
		// enabled starts false, so SetEnabled(true) does assign it, but focusvisible is already
		// false so SetFocus is not called before NameLine or parent exist.
		Visible=true;
		focusvisible=false;
		SetEnabled(true);
		ClassName="";
		NameLine="";

	}

	private TPos focus = new TPos(1, 1);
	private boolean enabled;
	public int Num;
	public TSalonList parent;

	private int FTop;
	private int FHeight;
	private int FWidth;
	private int FDelta;
	public String ClassName;

	public int getLength()
	{
		return getLinesCount() * getRowsCount();
	}

	public boolean getVisible()
	{
		return Visible;
	}

	public boolean GetEnabled()
	{
		return enabled;
	}

	public void SetEnabled(boolean value)
	{
		if (value != enabled)
		{
			enabled=value;
			// Re-enabling a salon whose focus is shown puts the focus back on the first line of
			// the first row.
			if (enabled && focusvisible)
				SetFocus(new TPos(1,1));
		}
	}
	private boolean focusvisible;

	public boolean GetFocusVisible()
	{
		return focusvisible;
	}

	public void SetFocusVisible(boolean Value)
	{
		if (focusvisible != Value)
		{
			focusvisible = Value;
		}
	}
	private boolean Visible;
	private Vector NameRow;
	private String NameLine;
	/**
	 * Decremented by clearAllSelected; code that selects places is expected to keep it equal to
	 * the number of selected places.
	 */
	public int selectedCount;

	public void SetLines(String Lines)
	{
		NameLine = Lines;
	}

	// Each row label takes three characters; "=" maps to 0 and "-" to -1
	public void SetRows(String Rows)
	{

		int RowsCount = Rows.length() / TInterval.NAMEROWLEN;

		if (Rows.length() % TInterval.NAMEROWLEN != 0)
			throw new RuntimeException("Ошибка формата данных");
		NameRow = new Vector(RowsCount);
		String s;
		for (int Index = 0; Index < RowsCount; Index++)
		{
			s = Rows.substring(Index * TInterval.NAMEROWLEN, (Index + 1) * TInterval.NAMEROWLEN);
			s = s.trim();
			if ("=".equals(s))
				NameRow.add(new Integer(0));
			else if ("-".equals(s))
				NameRow.add(new Integer(-1));
			else try
			{
				NameRow.add(new Integer(s));
			}
			catch (NumberFormatException e)
			{
				throw new RuntimeException("Ошибка формата данных");
			}
		}
	}

	/**
	 * Adds a row label only; the Places list is not changed here.
	 */
	public void insertRow(Integer Value, int index)
	{
		NameRow.insertElementAt(Value, index);
	}

	public void setRowValue(Integer Value, int index)
	{
		NameRow.setElementAt(Value, index);
	}

	/**
	 * Appends getLength() places, so SetLines and SetRows must be called first and the list should
	 * be empty, or indexes will not match the grid.
	 */
	public void createAllPlace(boolean Visible)
	{
		for (int i = 0; i < getLength(); i++)
			AddPlace(Visible);
	}

	public String getNameRow(int Index)
	{
		if (Index >= 0 && Index < getRowsCount())
			if (NameRow.get(Index).equals(new Integer(0)))
				return "=";
			else if (NameRow.get(Index).equals(new Integer(-1)))
				return "-";
			else
				return NameRow.get(Index).toString();
		else
			return "";
	}

	public Integer getRowValue(int index)
	{
		if (index >= 0 && index < getRowsCount())
			return (Integer) NameRow.get(index);
		else
			return null;
	}
	
	/**
	 * Row numbers are positive, so zero and negative input is rejected before the scan; the result
	 * is the 1-based position of the first row whose label equals RowPos.
	 */
	public int getRowIndex(int RowPos)
	{
		
		if (RowPos <= 0)
			return -1;
		for (int Row = 0; Row < getRowsCount(); Row++)
			if (((Integer)NameRow.get(Row)).intValue() == RowPos)
				return Row+1;
		return -1;
	}

	/**
	 * Rebuilds the SetRows input: numbers are left-padded with spaces to TInterval.NAMEROWLEN, but
	 * a longer number is not cut.
	 */
	public String getNameRows()
	{
		String ret = new String("");
		for (int i = 0; i < getRowsCount(); i++)
		{
			if (NameRow.get(i).equals(new Integer(0)))
				ret += "=  ";
			else
				if (NameRow.get(i).equals(new Integer(-1)))
					ret += "-  ";
			else
			{
				String strnum = NameRow.get(i).toString();
				while (strnum.length() < TInterval.NAMEROWLEN)
					strnum = ' ' + strnum;
				ret += strnum;
			}
		}
		return ret;
	}

	public String getNameLine(int Index)
	{
		String s;
		// Index is 0-based; a "=" line label shows as an empty name.
		s = NameLine.substring(Index, Index + 1);
		if ("=".equals(s))
			return "";
		else
			return s;
	}

	public String getNamePlace(int Index)
	{
		int Row = Index / getLinesCount();
		int Line = Index - Row * getLinesCount();
		Place pl = getPlace(Index);
		String Value = "";

		if (pl.colPos > 0)
			Value = getNameRow(Row) +
				" ряд " + Integer.toString(pl.colPos) + " место" + (pl.Letter);
		else
			Value = getNameRow(Row) +
				getNameLine(Line) +
				(pl.Letter);
		return Value;
	}

	/**
	 * Returns the 1-based line in Row whose place has both this column number and this letter, or
	 * -1.
	 */
	public int getLine(int Row, int ColPos, String Letter)
	{
		if (ColPos <= 0)
			return -1;
		Place pl;
		for (int Line = 1; Line <= getLinesCount(); Line++)
			if ((pl = getPlace(Line, Row)).colPos == ColPos && pl.Letter.equals(Letter))
				return Line;
		return -1;
	}

	/**
	 * Only the first character of Value is used; an index at or past the end appends it.
	 */
	public void insertLine(String Value, int index)
	{
		if (index < NameLine.length())
			if (index == 0)
				NameLine = Value.substring(0, 1) + NameLine;
			else
				NameLine = NameLine.substring(0, index) +
					Value.substring(0, 1) +
					NameLine.substring(index);
		else
			NameLine = NameLine + Value.substring(0, 1);
	}

	public String getNameLines()
	{
		return new String(NameLine);
	}

	public int getLinesCount()
	{
		return NameLine.length();
	}

	public int getRowsCount()
	{
		return NameRow.size();
	}

	public int getTop()
	{
		return FTop;
	}

	public int getHeight()
	{
		return FHeight;
	}

	public int getWidth()
	{
		return FWidth;
	}

	public int getDelta()
	{
		return FDelta;
	}

	public void setDelta(int Value)
	{
		FDelta = Value;
	}

	/**
	 * Left is ignored; Bottom becomes the height and Right becomes the width.
	 */
	public void setBounds(TRect Bounds)
	{
		FHeight = Bounds.Bottom;
		FTop = Bounds.Top;
		FWidth = Bounds.Right;
	}

	public void GetInSalonPlaceXY(TRect Rect, int Line, int Row, int position)
	{

		TSalonList parent = this.parent;

		Rect.Right = Math.round(Line * (PlaceLenY + HeightPlace)) + LineX;
		Rect.Top = CaptionHeight + Math.round((Row - 1) * (PlaceLenX + WidthPlace) + WidthPlace);
		Rect.Bottom = CaptionHeight + Math.round(Row * (PlaceLenX + WidthPlace));
		Rect.Left = Math.round((Line - 1) * (PlaceLenY + HeightPlace) + HeightPlace) + LineX;

		// Horizontal layout swaps the axes and mirrors the new y range against the parent's width.
		if (position == TSalonList.HORIZONTAL)
		{
			TRect R = new TRect(Rect.Left, Rect.Right, Rect.Top, Rect.Bottom);
			Rect.Top = this.parent.FWidth - R.Right;
			Rect.Bottom = this.parent.FWidth - R.Left;
			Rect.Right = R.Bottom;
			Rect.Left = R.Top;
		}

	}

	public void PlaceXY(int Line, int Row, TRect Rect, int position)
	{

		GetInSalonPlaceXY(Rect, Line, Row, position);

		TSalonList parent = this.parent;

		// After rotation FDelta shifts along y and FTop along x; in the vertical layout the roles
		// are reversed.
		if (position == TSalonList.HORIZONTAL)
		{
			Rect.Top -= FDelta;
			Rect.Bottom -= FDelta;
			Rect.Left += FTop;
			Rect.Right += FTop;
		}
		else
		{
			Rect.Top += FTop;
			Rect.Bottom += FTop;
			Rect.Left += FDelta;
			Rect.Right += FDelta;
		}
	}

	/**
	 * Returns the first cell, scanning line by line, whose rectangle TRect.SelObject matches; Pos
	 * is left untouched when none does.
	 */
	public boolean FindPlaceXY(TPos Pos, TRect RectSelect, int position)
	{
		TRect RectObject = new TRect();

		for (int Line = 1; Line <= getLinesCount(); Line++)
		{
			for (int Row = 1; Row <= getRowsCount(); Row++)
			{
				PlaceXY(Line, Row, RectObject, position);
				if (TRect.SelObject(RectSelect, RectObject))
				{
					Pos.Line = Line;
					Pos.Row = Row;
					return true;
				}
			}
		}

		return false;
	}

	public Place getPlace(int Line, int Row)
	{
		int Index = getLinesCount() * (Row - 1) + Line - 1;
		if (Index < Places.size() && Index >= 0 &&
			Line <= getLinesCount() && Row <= getRowsCount())
			return (Place) Places.get(Index);
		else
			return null;
	}

	public Place getPlace(int Index)
	{
		if (Index < Places.size() && Index >= 0)
			return (Place) Places.get(Index);
		else
			return null;
	}

	public Place AddPlace(boolean AVisible, String AStatus, String AColor, String ALetter)
	{
		Place pl = new Place(AVisible, AStatus, AColor, ALetter);
		Places.add(pl);
		return pl;
	}

	public Place AddPlace(boolean AVisible)
	{
		return AddPlace(AVisible, "К", "", "");
	}

	public Place InsertPlace(int Index, boolean AVisible,
		String AStatus, String AColor, String ALetter)
	{
		Place pl = new Place(AVisible, AStatus, AColor, ALetter);
		Places.add(Index, pl);
		return pl;
	}

	public Place InsertPlace(int Index, boolean AVisible)
	{
		return InsertPlace(Index, AVisible, "К", "", "");
	}

	/**
	 * Places are nulled first and removed afterwards so the indexes stay valid while looping;
	 * NameLine is shortened last because getPlace depends on getLinesCount.
	 */
	public void removeLine(int ALine)
	{
		for (int Row = 1; Row <= getRowsCount(); Row++)
			Places.set(indexPlace(getPlace(ALine, Row)), null);
		while (Places.remove(null));

		NameLine = NameLine.substring(0, ALine - 1) + NameLine.substring(ALine);

	}

	public void clearAllSelected()
	{
		Place pl;

		for (int Line = 1; Line <= getLinesCount(); Line++)
			for (int Row = 1; Row <= getRowsCount(); Row++)
			{
				pl = getPlace(Line, Row);
				if (pl.FSelected)
				{
					pl.FSelected = false;

					try
					{
						parent.afterdeSelectPlace(pl);
					}
					catch (RuntimeException r)
					{
						System.err.println(r);
					}

					if (!pl.FSelected)
						selectedCount--;
					// Stops as soon as the count says nothing is left; a full pass resets the
					// count to zero.
					if (selectedCount == 0)
						return;
				}
			}
		selectedCount = 0;
	}

	/**
	 * As in removeLine, the row label is removed only after the places, since getPlace checks Row
	 * against getRowsCount.
	 */
	public void removeRow(int ARow)
	{
		for (int Line = 1; Line <= getLinesCount(); Line++)
			Places.set(indexPlace(getPlace(Line, ARow)), null);
		while (Places.remove(null));

		NameRow.remove(ARow - 1);
	}

	public int indexPlace(Place pl)
	{
		return Places.indexOf(pl);
	}

	public void SetFocus(TPos Value)
	{
		// This substring throws when Value.Line lies outside 1..getLinesCount(), so only the row
		// can reach the range checks below.
		this.NameLine.substring(Value.Line - 1, Value.Line);

		// Stepping above the first row asks the parent for the previous visible salon, and
		// stepping below the last asks for the next; the position is stored either way.
		if ((Value.Line <= 0 || Value.Row <= 0) && parent.PriorVisibleSalon());
		else
			if (Value.Line > getLinesCount() || Value.Row > getRowsCount())
				if (parent.NextVisibleSalon());

		focus = Value;
	}

	public TPos GetFocus()
	{
		return focus;
	}

	public void Left()
	{
		TPos Pos;

		// A new position is set, so the focus stays as it was when SetFocus throws.
		Pos = new TPos(GetFocus().Line - 1, GetFocus().Row);
		SetFocus(Pos);
	}

	public void Right()
	{
		TPos Pos;

		Pos = new TPos(GetFocus().Line + 1, GetFocus().Row);
		SetFocus(Pos);
	}

	public void Down()
	{
		TPos Pos;

		// GetFocus returns the stored object, so Down and Up change the focus row in place before
		// SetFocus runs.
		Pos = GetFocus();
		Pos.Row = Pos.Row + 1;
		SetFocus(Pos);
	}

	public void Up()
	{
		TPos Pos;

		Pos = GetFocus();
		Pos.Row = Pos.Row - 1;
		SetFocus(Pos);
	}

	/**
	 * Layout sizes in pixels, starting from the class constants and changed one step at a time by
	 * big and small.
	 */
	int LineX = ConstLineX, LineY = ConstLineY, WidthPlace = ConstWidthPlace, HeightPlace = ConstHeightPlace, PlaceLenX = ConstPlaceLenX, PlaceLenY = ConstPlaceLenY, CaptionHeight = ConstCaptionHeight;

	public boolean big()
	{
		// The integer divisions cap LineX below 100, LineY below 60, WidthPlace and HeightPlace
		// below 20, PlaceLenX below 80 and PlaceLenY below 60; all six grow together or none does.
		if (LineX / 25 < 4 && LineY / 15 < 4 && WidthPlace / 5 < 4 && HeightPlace / 5 < 4 && PlaceLenX / 20 < 4 && PlaceLenY / 15 < 4)
		{
			LineX++;
			LineY++;
			WidthPlace++;
			HeightPlace++;
			PlaceLenX++;
			PlaceLenY++;

			return true;
		}
		return false;
	}

	public boolean small()
	{
		// Shrinking stops while any size is 1, so no size drops below 1; CaptionHeight is never
		// scaled.
		if (LineX > 1 && LineY > 1 && WidthPlace > 1 && HeightPlace > 1 && PlaceLenX > 1 && PlaceLenY > 1)
		{
			LineX--;
			LineY--;
			WidthPlace--;
			HeightPlace--;
			PlaceLenX--;
			PlaceLenY--;

			return true;
		}
		return false;
	}

}
