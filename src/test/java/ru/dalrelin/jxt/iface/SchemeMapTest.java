/*
 * Tests the plan widgets through raw mouse events and popup-menu items. On a scheme, a double
 * click on an active part sends the part's id. On a map, polygons are drawn point by point,
 * closed, saved, linked to a part through a tree dialog, deleted, or given a label, and the window
 * query or the components on the map are checked afterwards. The mouse helpers dispatch events
 * straight to the widget on the Swing thread, while menu clicks and dialogs go through SectorTest.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Venue plans: a scheme part opened with a double click sends its id; on a map a polygon drawn
 * with clicks, closed, saved and linked to a part from the tree dialog goes back with the window
 * query.
 */
class SchemeMapTest extends WidgetsFixture {
	@BeforeAll
	static void show() throws Exception {
		onEDT(() -> main.setVisible(true));
	}

	static void mouse(Component c, int id, int x, int y, int clicks, int button) throws Exception {
		// Only right-button events carry BUTTON3_DOWN_MASK; left-button events go out with no
		// modifiers.
		int modifiers = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : 0;
		onEDT(() -> c.dispatchEvent(new MouseEvent(c, id, 0, modifiers, x, y, clicks, false, button)));
	}

	/**
	 * Sends a press and then a release, with no MOUSE_CLICKED event between them. The double-click
	 * test dispatches that event on its own.
	 */
	static void click(Component c, int x, int y, int button) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 1, button);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 1, button);
	}

	@Test
	void doubleClickOnAnActivePartSendsItsId() throws Exception {
		JXTwindow window = WidgetsFixture.open(31, "<interface id=\"scheme31\" ver=\"1\">"
			+ "<scheme id=\"hall\" left=\"0\" top=\"0\" weightx=\"1\" weighty=\"1\" fill=\"both\"/></interface>",
			"<properties><property id=\"hall\" name=\"coordSource\" v=\"parts\"/><property id=\"hall\" name=\"query\" v=\"openSector\"/></properties>"
			+ "<data><hall><parts screenWidth=\"1024\" screenHeight=\"768\"><part index=\"0\" id=\"101\" active=\"true\" color=\"blue\">"
			+ "<point index=\"0\"><x>10</x><y>10</y></point><point index=\"1\"><x>200</x><y>10</y></point>"
			+ "<point index=\"2\"><x>200</x><y>80</y></point><point index=\"3\"><x>10</x><y>80</y></point>"
			+ "<tip>Партер</tip><label><name>Партер</name><location>20,30</location></label></part></parts></hall></data>");
		JXTscheme scheme = widget(window, "hall");
		// find returns the first SchemeButton in the component tree, and this scheme holds only
		// one part.
		SchemeButton part = (SchemeButton) SectorTest.find(scheme, c -> c instanceof SchemeButton);
		// The part's outline is built when the scheme paints it.
		waitFor(() -> !part.getArea().getArea().getBounds().isEmpty());
		// The centre of the outline's bounds falls inside the part's square, so the click hits the
		// part.
		Rectangle r = part.getArea().getArea().getBounds();
		int sent = server.getQueries().size();

		// A single MOUSE_CLICKED event with a click count of 2 acts as the double click. The query
		// takes its name from the query property and its text from the part id.
		mouse(scheme, MouseEvent.MOUSE_CLICKED, (int) r.getCenterX(), (int) r.getCenterY(), 2, MouseEvent.BUTTON1);

		assertEquals("<openSector>101</openSector>", query(sent + 1));
	}

	@Test
	void mapPolygonLinkedToAPartIsSent() throws Exception {
		JXTwindow window = WidgetsFixture.open(32, "<interface id=\"map32\" ver=\"1\">"
			+ "<map id=\"plan\" left=\"0\" top=\"0\" weightx=\"1\" weighty=\"1\" fill=\"both\"/></interface>",
			"<properties><property id=\"plan\" name=\"coordSource\" v=\"polys\"/><property id=\"plan\" name=\"treeSource\" v=\"tree\"/></properties>"
			+ "<data><plan><polys screenWidth=\"1024\" screenHeight=\"768\"/>"
			+ "<tree><part id=\"7\"><name>Ложа А</name></part></tree></plan></data>");
		JXTmap map = widget(window, "plan");
		int sent = server.getQueries().size();

		// The corners are clicked in this order, and the expected points keep the same order as
		// numbers 0 to 3.
		int[][] corners = { { 20, 20 }, { 120, 20 }, { 120, 80 }, { 20, 80 } };
		for (int[] p : corners)
			click(map, p[0], p[1], MouseEvent.BUTTON1);
		// Each right click at (70, 50), which lies inside the drawn square, reopens the map popup
		// before the next command.
		click(map, 70, 50, MouseEvent.BUTTON3);
		SectorTest.click(map.getMapTools().getPopupMenu(), "Замкнуть кривую");
		click(map, 70, 50, MouseEvent.BUTTON3);
		SectorTest.click(map.getMapTools().getPopupMenu(), "Запомнить геометрию");
		click(map, 70, 50, MouseEvent.BUTTON3);
		SectorTest.click(map.getMapTools().getPopupMenu(), "Выбрать часть сооружения");
		// The tree source holds only part 7, so selecting row 0 links the polygon to that id.
		SectorTest.press("Выбор части сооружения", "Ok", d -> ((JTree) SectorTest.find(d, c -> c instanceof JTree)).setSelectionRow(0));
		onEDT(() -> window.send(null, "all", "savePlan", null, null));

		String plan = query(sent + 1);
		assertTrue(plan.contains("<polygon id=\"7\"><points><point number=\"0\" x=\"20\" y=\"20\"/><point number=\"1\" x=\"120\" y=\"20\"/>"
			+ "<point number=\"2\" x=\"120\" y=\"80\"/><point number=\"3\" x=\"20\" y=\"80\"/></points><label>"), plan);
		assertTrue(plan.contains("Ложа А"), plan);
		// Splitting on the polygon tag gives one more piece than there are polygons, so this check
		// proves exactly one polygon was sent.
		assertEquals(1, plan.split("<polygon ").length - 1, plan);
	}

	/**
	 * One active part, id 101, whose square runs from 20 to 120 across and from 20 to 80 down,
	 * with its own label. The tests below share it.
	 */
	static final String PART = "<part index=\"0\" id=\"101\" active=\"true\" color=\"blue\">"
		+ "<point index=\"0\"><x>20</x><y>20</y></point><point index=\"1\"><x>120</x><y>20</y></point>"
		+ "<point index=\"2\"><x>120</x><y>80</y></point><point index=\"3\"><x>20</x><y>80</y></point>"
		+ "<label><name>Партер</name><location>30,30</location></label></part>";

	@Test
	void labelEditedAfterDeletingAPolygonIsItsOwn() throws Exception {
		JXTwindow window = WidgetsFixture.open(33, "<interface id=\"map33\" ver=\"1\">"
			+ "<map id=\"plan\" left=\"0\" top=\"0\" weightx=\"1\" weighty=\"1\" fill=\"both\"/></interface>",
			"<properties><property id=\"plan\" name=\"coordSource\" v=\"polys\"/><property id=\"plan\" name=\"labelSource\" v=\"labels\"/></properties>"
			+ "<data><plan><polys screenWidth=\"1024\" screenHeight=\"768\">" + PART + "</polys>"
			+ "<labels><l index=\"0\"><name>Выход</name><location>200,150</location></l></labels></plan></data>");
		JXTmap map = widget(window, "plan");
		PolygonButton polygon = (PolygonButton) SectorTest.find(map, c -> c instanceof PolygonButton);
		PolygonText exit = (PolygonText) SectorTest.find(map, c -> c instanceof PolygonText && "Выход".equals(((PolygonText) c).getText()));

		// The point (70, 50) lies inside PART's square, so the popup acts on that polygon.
		click(map, 70, 50, MouseEvent.BUTTON3);
		SectorTest.click(map.getMapTools().getPopupMenu(), "Удалить область");
		waitFor(() -> polygon.getParent() == null);
		// The 2-pixel offset puts the right click on the separate label read from labelSource.
		click(map, exit.getX() + 2, exit.getY() + 2, MouseEvent.BUTTON3);
		SectorTest.click(map.getMapTools().getPopupMenu(), "Задать надпись");
		SectorTest.press("Текст области", "Ok", d -> {
			javax.swing.JTextField editor = (javax.swing.JTextField) SectorTest.find(d, c -> c instanceof javax.swing.JTextField);
			editor.setText("Вход");
			editor.postActionEvent();
		});

		waitFor(() -> "Вход".equals(exit.getText()));
		// The deleted polygon's own text stays off the map, which shows that the edit reached only
		// the separate label.
		assertNull(polygon.getTextComponent().getParent());
	}

	@Test
	void labelKeepsItsSizeWhenOnlyTheFaceIsPicked() throws Exception {
		JXTwindow window = WidgetsFixture.open(35, "<interface id=\"map35\" ver=\"1\">"
			+ "<map id=\"plan\" left=\"0\" top=\"0\" weightx=\"1\" weighty=\"1\" fill=\"both\"/></interface>",
			"<properties><property id=\"plan\" name=\"coordSource\" v=\"polys\"/><property id=\"plan\" name=\"labelSource\" v=\"labels\"/></properties>"
			+ "<data><plan><polys screenWidth=\"1024\" screenHeight=\"768\"/>"
			+ "<labels><l index=\"0\"><name>Выход</name><fontSize>20</fontSize><location>200,150</location></l></labels></plan></data>");
		JXTmap map = widget(window, "plan");
		PolygonText exit = (PolygonText) SectorTest.find(map, c -> c instanceof PolygonText);

		click(map, exit.getX() + 2, exit.getY() + 2, MouseEvent.BUTTON3);
		SectorTest.click(map.getMapTools().getPopupMenu(), "Задать надпись");
		SectorTest.press("Текст области", "Ok", d -> {
			javax.swing.JComboBox fonts = (javax.swing.JComboBox) SectorTest.find(d, c -> c instanceof javax.swing.JComboBox);
			// Picking whichever index is not the current one always changes the font face. The
			// size, set to 20 in the data, is left alone.
			fonts.setSelectedIndex(fonts.getSelectedIndex() == 0 ? 1 : 0);
		});

		// Waiting until the face has changed proves the dialog's result was applied before the
		// size is read.
		waitFor(() -> !exit.getFontFace().equals("Default"));
		assertEquals(20, exit.getFontSize());
	}

	@Test
	void schemeAndMapReadTheirAreasFromASourceChild() throws Exception {
		// No coordSource property is set here, yet both widgets still find their areas under a
		// child element named source.
		JXTwindow window = WidgetsFixture.open(34, "<interface id=\"plans34\" ver=\"1\"><group id=\"g\" left=\"0\" top=\"0\">"
			+ "<scheme id=\"hall\" left=\"0\" top=\"0\"/><map id=\"plan\" left=\"1\" top=\"0\"/></group></interface>",
			"<data><hall><source screenWidth=\"1024\" screenHeight=\"768\">" + PART + "</source></hall>"
			+ "<plan><source screenWidth=\"1024\" screenHeight=\"768\">" + PART + "</source></plan></data>");

		assertNotNull(SectorTest.find(widget(window, "hall"), c -> c instanceof SchemeButton));
		assertNotNull(SectorTest.find(widget(window, "plan"), c -> c instanceof PolygonButton));
	}
}
