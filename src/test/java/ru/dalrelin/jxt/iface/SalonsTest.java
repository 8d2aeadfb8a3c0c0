/*
 * Drives the cabin-of-places widget through its popup menu and checks the window query. A fixture
 * window is opened from interface and data XML, and places are picked with a mouse drag and
 * changed with menu commands. The query sent in mode "changed" is then compared with the expected
 * XML.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Cabins of places (tag salons): places added and deleted from the popup go back with a window
 * query in mode "changed", each place keeping its status.
 */
class SalonsTest extends WidgetsFixture {
	@BeforeAll
	static void show() throws Exception {
		onEDT(() -> main.setVisible(true));
	}

	/**
	 * Builds one place element. The status is raw XML placed after the visibility flag, so an
	 * empty string gives a place with no status.
	 */
	static String place(int index, boolean visible, String status) {
		return "<p index=\"" + index + "\"><visible>" + visible + "</visible>" + status + "</p>";
	}

	@Test
	void addedAndDeletedPlacesAreSentAsChanged() throws Exception {
		JXTwindow window = WidgetsFixture.open(21, "<interface id=\"salons21\" ver=\"1\">"
			+ "<salons id=\"cab\" left=\"0\" top=\"0\" weightx=\"1\" weighty=\"1\" fill=\"both\"/></interface>",
			"<properties><property id=\"cab\" name=\"editable\" v=\"true\"/></properties><data><cab>"
			+ "<s index=\"0\"><classname>Y</classname><lines>AB</lines><rows>  1  2</rows><places>"
			+ place(0, true, "") + place(1, true, "<status>X</status>") + place(2, false, "") + place(3, true, "")
			+ "</places></s></cab></data>");
		JXTsalons salons = widget(window, "cab");
		TSalonList list = (TSalonList) salons.getViewport().getView();
		// Counting the queries first makes query(sent + 1) the first query this test causes.
		int sent = server.getQueries().size();

		// The expected query shows that place (1, 2) is index 2 of the places list and place (2,
		// 2) is index 3. Each wait holds the next drag until the menu command posted to the Swing
		// thread has taken effect.
		SectorTest.drag(list, 1, 2, 1, 2, 0);
		SectorTest.click(list.MN, JXTsalons.DO_ADD_PLACE);
		waitFor(() -> list.Salon.getPlace(1, 2).FVisible);
		SectorTest.drag(list, 2, 2, 2, 2, 0);
		SectorTest.click(list.MN, JXTsalons.DO_DELETE_PLACE);
		waitFor(() -> !list.Salon.getPlace(2, 2).FVisible);
		onEDT(() -> window.send(null, "changed", "save", null, null));

		String visible = "<place index=\"%d\"><visible>%s</visible></place>";
		// Index 1 comes back with its status X, and index 2 and index 3 have swapped visibility.
		assertEquals("<save><cab><salon index=\"0\"><classname>Y</classname><lines>AB</lines><rows>  1  2</rows><places>"
			+ String.format(visible, 0, true) + "<place index=\"1\"><visible>true</visible><status>X</status></place>"
			+ String.format(visible, 2, true) + String.format(visible, 3, false) + "</places></salon></cab></save>", query(sent + 1));
	}
}
