/*
 * Tests the hall widget in a server window. The widget is opened from XML properties and data,
 * driven with mouse drags, popup-menu items and modal dialogs, and then checked through its seats,
 * its tooltip or the query it sends. The static helpers (drag, click, item, press, find) are also
 * used by the other widget tests. Menu clicks are posted to the Swing thread so that a test can go
 * on to press the dialog an item opens. The fare-interval test works on FareIntervals directly,
 * with no window.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The hall widget (tag sector) in a server window: seats coloured by fare, fare assignment, sale
 * with sums and discounts, layout editing; and the fare interval and sale price rules.
 */
class SectorTest extends WidgetsFixture {

	/**
	 * Two fares: fare 1 at rate 500 and fare 2 at rate 900. Each has a discount 10, priced 250 and
	 * 450. Their colours equal GREEN and RED below.
	 */
	static final String FARES = "<fares>"
		+ "<f index=\"0\"><fare>1</fare><name>Партер</name><color>0x00c000</color><rate>500</rate><currency>руб.</currency>"
		+ "<discount><d index=\"0\"><discount>10</discount><name>Детский</name><color>yellow</color><rate>250</rate></d></discount></f>"
		+ "<f index=\"1\"><fare>2</fare><name>VIP</name><color>0xc00000</color><rate>900</rate><currency>руб.</currency>"
		+ "<discount><d index=\"0\"><discount>10</discount><name>Детский</name><color>yellow</color><rate>450</rate></d></discount></f>"
		+ "</fares>";
	/** Two rows of three seats: fare 1 by default, seats 1-2 of row 2 at fare 2. */
	static final String HALL = "<seats>"
		+ "<i index=\"0\"><row>0</row><col>0</col><count>3</count><status>К</status><rowPos>1</rowPos><colPos>1</colPos><letter/><seatLen>1</seatLen><notInSale>0</notInSale></i>"
		+ "<i index=\"1\"><row>1</row><col>0</col><count>3</count><status>К</status><rowPos>2</rowPos><colPos>1</colPos><letter/><seatLen>1</seatLen><notInSale>0</notInSale></i>"
		+ "</seats>" + FARES + "<def><fare>1</fare></def>"
		+ "<fs><i index=\"0\"><fare>2</fare><rowPos>2</rowPos><colPosBegin>1</colPosBegin><colPosEnd>2</colPosEnd><letter/></i></fs>";
	/**
	 * These match the fare colours in FARES, so seat colours can be compared with equals.
	 */
	static final Color GREEN = new Color(0x00c000), RED = new Color(0xc00000);

	@BeforeAll
	static void show() throws Exception {
		onEDT(() -> main.setVisible(true));
	}

	/**
	 * Properties come as name=value pairs separated by spaces, and each becomes a property of
	 * widget sec. A value therefore can hold neither a space nor an equals sign. The handle also
	 * names the interface, so each test opens its own window.
	 */
	static JXTsector openSector(int handle, String properties, String data) throws Exception {
		StringBuilder p = new StringBuilder("<properties>");
		for (String kv : properties.split(" ")) {
			String[] s = kv.split("=");
			p.append("<property id=\"sec\" name=\"" + s[0] + "\" v=\"" + s[1] + "\"/>");
		}
		JXTwindow window = WidgetsFixture.open(handle, "<interface id=\"sector" + handle + "\" ver=\"1\">"
			+ "<group id=\"g\" left=\"0\" top=\"0\" weightx=\"1\" weighty=\"1\" fill=\"both\"><sector id=\"sec\"/></group></interface>",
			p + "</properties><data><sec>" + data + "</sec></data>");
		return widget(window, "sec");
	}

	/** A left-button drag from the top left of place (l1, r1) to the bottom right of (l2, r2). */
	static void drag(TSalonList list, int l1, int r1, int l2, int r2, int modifiers) throws Exception {
		// PlaceXY fills each rectangle with a place's bounds at the list's position. The press and
		// the release run in one Swing task, so no other event comes between them.
		TRect a = new TRect(), b = new TRect();
		list.Salon.PlaceXY(l1, r1, a, list.getPosition());
		list.Salon.PlaceXY(l2, r2, b, list.getPosition());
		onEDT(() -> {
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, modifiers, a.Left, a.Top, 1, false, MouseEvent.BUTTON1));
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, modifiers, b.Right, b.Bottom, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** Clicks the popup item with this text (in the menu or a submenu) later on the Swing thread. */
	static void click(MenuElement menu, String text) {
		AbstractButton item = item(menu, text);
		assertNotNull(item, text);
		// The click is posted instead of waited on, because an item may open a modal dialog. Its
		// event loop would keep a waiting caller blocked until press closes the dialog.
		SwingUtilities.invokeLater(() -> item.doClick(0));
	}

	static AbstractButton item(MenuElement menu, String text) {
		// Searches depth first, testing each element's own text before its sub-elements. A submenu
		// whose text matches is returned instead of an item inside it, the first match in menu
		// order wins, and null means there is no match.
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof AbstractButton && text.equals(((AbstractButton) e).getText()))
				return (AbstractButton) e;
			AbstractButton found = item(e, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Presses the button of the modal dialog with this title once it shows, after fill acts on it. */
	static void press(String title, String button) throws Exception {
		press(title, button, d -> {});
	}

	static void press(String title, String button, java.util.function.Consumer<JDialog> fill) throws Exception {
		JDialog[] dialog = new JDialog[1];
		// Polls until a showing dialog with this title exists. When several match, the last one in
		// getWindows order is kept.
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					dialog[0] = (JDialog) w;
			return dialog[0] != null;
		});
		// A modal dialog keeps dispatching events, so these Swing tasks run while it is open. fill
		// acts before the button click.
		onEDT(() -> fill.accept(dialog[0]));
		onEDT(() -> ((AbstractButton) find(dialog[0], c -> c instanceof AbstractButton
			&& button.equals(((AbstractButton) c).getText()))).doClick(0));
	}

	/**
	 * Searches depth first. A matching component is returned without looking inside it, a
	 * container that does not match is searched, and null means nothing in the tree matched.
	 */
	static java.awt.Component find(java.awt.Container c, java.util.function.Predicate<java.awt.Component> p) {
		for (java.awt.Component child : c.getComponents()) {
			java.awt.Component found = p.test(child) ? child
				: child instanceof java.awt.Container ? find((java.awt.Container) child, p) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static void send(JXTsector sector, String query) throws Exception {
		// Posts the window's send of the named query in mode all, without waiting; the tests then
		// read the query through query.
		SwingUtilities.invokeLater(() -> sector.getParentContainer().getWindow().send(null, "all", query, null, null));
	}

	@Test
	void viewShowsSeatsColouredByFare() throws Exception {
		JXTsector sector = openSector(11, "seatsSource=seats fareSource=fares defaultSource=def fareSeatsSource=fs", HALL);

		// colours[row][seat] is read with 1-based place and row numbers. The second row has rowPos
		// 2, and the fs interval gives its seats 1 and 2 fare 2, so that row reads RED, RED,
		// GREEN. Every other seat takes the default fare 1 and reads GREEN.
		Color[][] colours = new Color[2][3];
		for (int row = 0; row < 2; row++)
			for (int seat = 0; seat < 3; seat++)
				colours[row][seat] = sector.Salon.getPlace(seat + 1, row + 1).FColor;
		assertArrayEquals(new Color[][] { { GREEN, GREEN, GREEN }, { RED, RED, GREEN } }, colours);
		// The colour shows through the icon of every status and of a seat not in sale.
		Place pl = sector.Salon.getPlace(1, 2);
		// Each key is set on seat 1 of row 2. The key disable marks the seat not in sale and keeps
		// status К. After a fresh paint, the pixel just inside the seat's top left corner must
		// still be RED.
		for (String key : new String[] { "К", "Т", "Л", "С", "Д", "О", "Р", "disable" }) {
			pl.notInSale = key.equals("disable");
			pl.setStatus(pl.notInSale ? "К" : key);
			BufferedImage shot = new BufferedImage(sector.getWidth(), sector.getHeight(), BufferedImage.TYPE_INT_RGB);
			onEDT(() -> { sector.repaintSalons(); sector.paint(shot.getGraphics()); });
			TRect r = new TRect();
			sector.Salon.PlaceXY(1, 2, r, sector.getPosition());
			assertEquals(RED.getRGB(), shot.getRGB(r.Left + 1, r.Top + 1), key);
		}
	}

	@Test
	void fareModeAssignsAFareToDraggedSeatsAndSendsTheIntervals() throws Exception {
		JXTsector sector = openSector(12, "mode=fare seatsSource=seats fareSource=fares defaultSource=def fareSeatsSource=fs", HALL);
		int sent = server.getQueries().size();

		// Seats 2 and 3 of row 1 are selected and VIP gives them fare 2. The sent intervals list
		// only runs at fare 2, the new run in row 1 and the one from fs, and no run at the default
		// fare 1.
		drag(sector, 2, 1, 3, 1, 0);
		assertEquals(2, sector.Salon.selectedCount);
		click(sector.MN, "VIP");
		waitFor(() -> sector.Salon.getPlace(3, 1).FColor.equals(RED));
		send(sector, "fares");

		assertEquals("<fares><sec>"
			+ "<interval index=\"0\"><fare>2</fare><rowPos>1</rowPos><colPosBegin>2</colPosBegin><colPosEnd>3</colPosEnd><letter/></interval>"
			+ "<interval index=\"1\"><fare>2</fare><rowPos>2</rowPos><colPosBegin>1</colPosBegin><colPosEnd>2</colPosEnd><letter/></interval>"
			+ "<allAssign>0</allAssign></sec></fares>", query(sent + 1));
	}

	/**
	 * Only a seat with status К gets a letter, positions, fare, sale state and the extra XML. Any
	 * other status gives just its row, col, status and length. Row is always 0, and col is the
	 * index.
	 */
	static String seat(int col, String status, int colPos, int fare, String sale, String extra) {
		return "<s index=\"" + col + "\"><row>0</row><col>" + col + "</col><status>" + status + "</status><seatLen>1</seatLen>"
			+ (status.equals("К") ? "<letter/><rowPos>1</rowPos><colPos>" + colPos + "</colPos><fare>" + fare + "</fare><sale>" + sale + "</sale>" + extra : "")
			+ "</s>";
	}

	@Test
	void saleSumsSelectedSeatsSendsThemAndTheirDiscounts() throws Exception {
		// A seat the server marks selected, a booked one, one being issued, and an aisle.
		JXTsector sector = openSector(13, "mode=sale fareSource=fares saleSource=sale", FARES + "<sale>"
			+ seat(0, "К", 1, 1, "С", "<selected>true</selected>") + seat(1, "К", 2, 1, "Б", "")
			+ seat(2, "К", 3, 2, "О", "") + seat(3, "Л", 0, 0, "", "") + "</sale>");
		int sent = server.getQueries().size();

		// Shift adds seat 3 to seat 1, which the server already selected. The sum is 500 at fare 1
		// plus 900 at fare 2, giving 1400. Seat 3 is also the one being issued, at 900, and seat 2
		// is the booked one.
		drag(sector, 3, 1, 3, 1, InputEvent.SHIFT_DOWN_MASK);
		String tip = sector.getToolTipText();
		assertTrue(tip.contains("выд. <b>2</b>") && tip.contains("цена выделенных билетов: <b>1400.00</b> руб.")
			&& tip.contains("оформляется: <b>1</b>  цена: <b>900.00</b>") && tip.contains("бронь: <b>1</b>"), tip);
		send(sector, "sell");
		assertEquals("<sell><sec><seat index=\"0\" selected=\"true\"><col>1</col><row>1</row><letter/></seat>"
			+ "<seat index=\"1\" selected=\"true\"><col>3</col><row>1</row><letter/></seat></sec></sell>", query(sent + 1));
		// the server's (empty) answer lets the window send again
		answer("<answer handle=\"13\"/>");

		// The discount applies to the seat being issued only; the sector then sends its change.
		click(sector.MN, "Детский");
		assertEquals("<sec><sec><seat index=\"0\" selected=\"false\"><col>3</col><row>1</row><letter/><discount>10</discount></seat></sec></sec>",
			query(sent + 2));
		// The colour comes from discount 10 of fare 2 in FARES, which is yellow.
		assertEquals(Color.yellow, sector.Salon.getPlace(3, 1).DiscountColor);
	}

	@Test
	void salePricesSeatsByStateFareAndDiscount() throws Exception {
		JXTsector sector = openSector(14, "mode=sale fareSource=fares saleSource=sale", FARES + "<sale>"
			// selected free seat: full rate, its discount ignored
			+ seat(0, "К", 1, 1, "С", "<discount>10</discount><selected>true</selected>")
			// being issued with a discount of its fare: the discount's price
			+ seat(1, "К", 2, 2, "О", "<discount>10</discount>")
			// being issued with a discount its fare lacks: the fare's rate
			+ seat(2, "К", 3, 1, "О", "<discount>11</discount>")
			// re-issue, booked, ordered: counted apart or not at all
			+ seat(3, "К", 4, 2, "П", "") + seat(4, "К", 5, 1, "Б", "") + seat(5, "К", 6, 1, "З", "") + "</sale>");

		// The worked sums: the selected seat costs its fare's 500. The two seats being issued cost
		// 450 for discount 10 of fare 2 and 500 for fare 1, which has no discount 11, so 950
		// together.
		String tip = sector.getToolTipText();
		assertTrue(tip.contains("Места: <b>6</b>, выд. <b>1</b>, доступно: <b>1</b>"), tip);
		assertTrue(tip.contains("цена выделенных билетов: <b>500.00</b> руб."), tip);
		assertTrue(tip.contains("оформляется: <b>2</b>  цена: <b>950.00</b> руб."), tip);
		assertTrue(tip.contains("бронь: <b>1</b><br>заказ: <b>1</b>"), tip);
		// The discount menu offers what the selected seat's fare allows.
		assertNotNull(item(sector.MN, "Детский"));
		// The selected seat goes out with its fare and discount.
		int sent = server.getQueries().size();
		send(sector, "sell");
		// Here the selected seat goes out with fare and discount tags, which the previous test's
		// selected seats, having no discount, did not carry.
		assertEquals("<sell><sec><seat index=\"0\" selected=\"true\"><col>1</col><row>1</row><letter/><fare>1</fare><discount>10</discount>"
			+ "</seat></sec></sell>", query(sent + 1));
	}

	@Test
	void editModeAddsARowThroughItsDialogAndSendsTheGeometry() throws Exception {
		JXTsector sector = openSector(15, "editable=true seatsSource=seats", "<seats>"
			+ "<i index=\"0\"><row>0</row><col>0</col><count>3</count><status>К</status><rowPos>1</rowPos><colPos>1</colPos><letter/><seatLen>1</seatLen><notInSale>0</notInSale></i>"
			+ "</seats>");
		int sent = server.getQueries().size();

		// With nothing selected the row goes on top, numbered after the first row.
		click(sector.MN, JXTsector.DO_INSERT_ROWS);
		// The dialog is accepted with its preset values.
		press("Добавить ряды мест", "Выполнить");
		waitFor(() -> sector.Salon.getRowsCount() == 2);
		send(sector, "layout");

		// Expected result: the new row is row 0 with rowPos 2, and the old row moves to row 1 and
		// keeps rowPos 1.
		String row = "<count>3</count><rowPos>%d</rowPos><colPos>1</colPos><status>К</status><letter/><seatLen>1</seatLen><notInSale>0</notInSale>";
		assertEquals("<layout><sec><interval index=\"0\"><row>0</row><col>0</col>" + String.format(row, 2) + "</interval>"
			+ "<interval index=\"1\"><row>1</row><col>0</col>" + String.format(row, 1) + "</interval></sec></layout>", query(sent + 1));
	}

	@Test
	void aStairMadeIntoASeatTakesItsRowAndSaves() throws Exception {
		JXTsector sector = openSector(16, "editable=true seatsSource=seats", "<seats>"
			+ "<i index=\"0\"><row>0</row><col>0</col><count>1</count><status>Л</status><rowPos>0</rowPos><colPos>0</colPos><letter/><seatLen>1</seatLen><notInSale>0</notInSale></i>"
			+ "<i index=\"1\"><row>0</row><col>1</col><count>1</count><status>К</status><rowPos>2</rowPos><colPos>1</colPos><letter/><seatLen>1</seatLen><notInSale>0</notInSale></i>"
			+ "<i index=\"2\"><row>0</row><col>2</col><count>1</count><status>Л</status><rowPos>0</rowPos><colPos>0</colPos><letter/><seatLen>1</seatLen><notInSale>0</notInSale></i>"
			+ "</seats>");
		int sent = server.getQueries().size();

		// the stair before a seat, both made seats at once: the first takes its row too
		drag(sector, 1, 1, 2, 1, 0);
		click(sector.MN, JXTsector.DO_PROPERTY_PLACE);
		// Choosing index 0 in the dialog's first combo box turns both selected places into status
		// К, which the wait checks.
		press("Свойства места", "Выполнить", d -> ((javax.swing.JComboBox) find(d, c -> c instanceof javax.swing.JComboBox)).setSelectedIndex(0));
		waitFor(() -> sector.Salon.getPlace(1, 1).getStatus().equals("К"));
		drag(sector, 3, 1, 3, 1, 0);
		click(sector.MN, JXTsector.DO_PROPERTY_PLACE);
		press("Свойства места", "Выполнить", d -> {
			((javax.swing.JComboBox) find(d, c -> c instanceof javax.swing.JComboBox)).setSelectedIndex(0);
			((javax.swing.JTextField) find(d, c -> c instanceof javax.swing.JTextField && ((javax.swing.JTextField) c).isEditable())).setText("2");
		});
		waitFor(() -> sector.Salon.getPlace(3, 1).getStatus().equals("К"));
		send(sector, "layout");

		// the group edit gives no seat numbers, so the run counts on from the stair's 0
		assertEquals("<layout><sec><interval index=\"0\"><row>0</row><col>0</col><count>3</count><rowPos>2</rowPos><colPos>0</colPos>"
			+ "<status>К</status><letter/><seatLen>1</seatLen><notInSale>0</notInSale></interval></sec></layout>", query(sent + 1));
	}

	@Test
	void clearingFaresWithoutADefaultFareLeavesTheSeatsWithoutAFare() throws Exception {
		JXTsector sector = openSector(17, "mode=fare seatsSource=seats fareSource=fares fareSeatsSource=fs", HALL);
		int sent = server.getQueries().size();

		// With no defaultSource there is no fare to fall back on. The colour becomes null, and
		// only allAssign 1 is sent, with no intervals.
		click(sector.MN, JXTsector.DO_CLEAR_FARE);
		waitFor(() -> sector.Salon.getPlace(1, 2).FColor == null);
		send(sector, "fares");
		assertEquals("<fares><sec><allAssign>1</allAssign></sec></fares>", query(sent + 1));
	}

	@Test
	void salePriceRoundsUpToTheNextWholeSum() throws Exception {
		// The rate of fare 1 is written as 1,999, and the single selected seat is shown at 2.00.
		JXTsector sector = openSector(18, "mode=sale fareSource=fares saleSource=sale", FARES.replace("<rate>500</rate>", "<rate>1,999</rate>")
			+ "<sale>" + seat(0, "К", 1, 1, "С", "<selected>true</selected>") + "</sale>");
		String tip = sector.getToolTipText();
		assertTrue(tip.contains("цена выделенных билетов: <b>2.00</b>"), tip);
	}

	@Test
	void deletingAMiddleRowTakesItsLabelAway() throws Exception {
		String row = "<i index=\"%d\"><row>%d</row><col>0</col><count>1</count><status>К</status><rowPos>%d</rowPos><colPos>1</colPos>"
			+ "<letter/><seatLen>1</seatLen><notInSale>0</notInSale></i>";
		// Each row holds one seat, with rowPos 3, 2 and 1 from the top down.
		JXTsector sector = openSector(19, "editable=true seatsSource=seats",
			"<seats>" + String.format(row, 0, 0, 3) + String.format(row, 1, 1, 2) + String.format(row, 2, 2, 1) + "</seats>");

		// drag counts rows from 1, so row 2 is the middle one; getNameRow below counts from 0.
		drag(sector, 1, 2, 1, 2, 0);
		click(sector.MN, JXTsector.DO_DELETE_ROWS);
		press("Удалить ряды мест", "Выполнить");
		waitFor(() -> sector.Salon.getRowsCount() == 2);
		// the rows above are renumbered down, and the bottom row keeps its 1
		assertEquals("2", sector.Salon.getNameRow(0));
		assertEquals("1", sector.Salon.getNameRow(1));
	}

	@Test
	void fareIntervalsRejectOverlapReversalAndUnknownFares() throws Exception {
		// The fare ids 1 and 2 are the only fares an interval may name.
		HashMap fares = new HashMap();
		fares.put(1, "Партер");
		fares.put(2, "VIP");
		FareIntervals intervals = new FareIntervals();
		intervals.AddNewInterval(new FareInterval(1, 1, 1, 5, ""), fares);
		// the same seats under another letter or in another row are apart
		intervals.AddNewInterval(new FareInterval(2, 1, 3, 4, "А"), fares);
		intervals.AddNewInterval(new FareInterval(2, 2, 1, 5, ""), fares);

		FareInterval[] bad = { new FareInterval(2, 1, 5, 7, ""), new FareInterval(2, 3, 4, 2, ""),
			new FareInterval(3, 3, 1, 2, ""), new FareInterval(2, 0, 1, 2, "") };
		// Going by the test's name, the bad intervals cover an overlap, a reversed range and an
		// unknown fare. Each one throws and is left out, so only the three accepted above remain.
		for (FareInterval interval : bad)
			assertThrows(Exception.class, () -> intervals.AddNewInterval(interval, fares));
		assertEquals(3, intervals.size());
	}
}
