package ru.dalrelin.jxt.iface.plaf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Properties;
import java.util.Set;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

import ru.dalrelin.jxt.iface.JXTlistbox;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.action.SearchAction;

public class JXTlistboxUI extends MetalComboBoxUI {
	
	/**
	 * Each combo box gets its own UI instance, because the UI keeps the box's parts.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new JXTlistboxUI();
	}
	
	public void installUI(JComponent c) {
		super.installUI(c);
	}
	
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
	}
	
	public void setProperties(Properties properties, Set keys) {
		ComboBoxEditor e = comboBox.getEditor();
		if (e != null && e instanceof JXTlistboxEditor) {
			((JXTlistboxEditor)e).setProperties(properties, keys);
		}
		if (searchAction != null) {
			searchAction.setProperties(properties, keys);
		}
	}


    /**
     * Creates the default editor that will be used in editable combo boxes.
     *
     * @return a <code>ComboBoxEditor</code> used for the combo box
     * @see #installUI
     */
    protected ComboBoxEditor createEditor() {
        // This relies on listBox and popup already being set by the base installUI, since the
        // editor drives both.
        return new JXTlistboxEditor((JXTlistbox)comboBox, listBox, popup);
    }

	//кнопка для редактируемого списка - заменяем добавлением MouseListener
    /**
     * Creates a button which will be used as the control to show or hide
     * the popup portion of the combo box.
     *
     * @return a button which represents the popup control
     */	 
    protected JButton createArrowButton() {
		// Keeps the standard arrow behaviour and adds a click action bound to the listbox.
		JButton ret = super.createArrowButton();
		ret.addMouseListener(new MouseClickAction((JXTlistbox)comboBox)); 
		return ret;
	}
	
	//получение Dimension отображаемой комбо-box
    /**
     * Returns the dimensions the JComboBox needs to display properly
     *
     * @return the <code>Dimension</code> information
     */
	protected Dimension getDisplaySize() {
        Dimension result;

		// An editable box takes its size from the editor, whose width follows its column count.
		if (comboBox.isEditable()) {
			result = editor.getPreferredSize();
		}
		else {
			result = super.getDisplaySize();
		}
        return result;
    }

    /**
     * Creates the popup portion of the combo box.
     *
     * @return an instance of <code>ComboPopup</code> used to display the combo box choices
     * @see javax.swing.plaf.basic.ComboPopup
     */
    protected ComboPopup createPopup() {
        return new JXTlistboxPopup(this, comboBox);
    }


	protected void installListeners() {
		super.installListeners();
		// Created once and reused, so reinstalling the listeners does not make a new SearchAction.
		if (searchAction == null)
			searchAction = new SearchAction((JXTlistbox)comboBox);
		comboBox.addKeyListener(searchAction); 
	}

	protected void uninstallListeners() {
		super.uninstallListeners();
		comboBox.removeKeyListener(searchAction); 
	}


	SearchAction searchAction; //обработчик нажатий


	/**
	 * Всплывающий список, ширина которого подгоняется под самый широкий элемент.
	 */
	public static class JXTlistboxPopup extends BasicComboPopup {
				
		private final JXTlistboxUI owner;

		/**
		 * Constructs a new instance of <code>BasicComboPopup</code>.
		 * @param comboBox a combo box where the popup was issued.
		 */
		public JXTlistboxPopup(JXTlistboxUI owner, JComboBox comboBox) {
			super(comboBox);
			this.owner = owner;
		}

		/**
		 * Shows the popup at the computed location, with the list widened to the widest item.
		 */
		public void show() {
			Point location = getPopupLocation();
			show(comboBox, location.x, location.y);
		}

		void setListSelection(int selectedIndex) {
			// -1 clears the selection, the same convention JList uses for no index.
			if (selectedIndex == -1) {
				list.clearSelection();
			}
			else {
				list.setSelectedIndex(selectedIndex);
				list.ensureIndexIsVisible(selectedIndex);
			}
		}


		/**
		 * Calculates the upper left location of the Popup.
		 */
		Point getPopupLocation() {
			Dimension popupSize = getPopupSize();
			Insets insets = getInsets();
			// Width is getPopupSize minus the insets. Height fits the combo box's maximum row
			// count.
			popupSize.setSize(popupSize.width-(insets.right+insets.left),
			getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
			// Placed directly under the combo box. computePopupBounds may shift it to keep it on
			// screen.
			Rectangle popupBounds = computePopupBounds(0,
							   comboBox.getBounds().height,
							   popupSize.width,
							   popupSize.height);
			Dimension scrollSize = popupBounds.getSize();
			Point popupLocation = popupBounds.getLocation();
			// All three sizes are pinned so the scroll pane takes exactly the computed bounds.
			scroller.setMaximumSize(scrollSize);
			scroller.setPreferredSize(scrollSize);
			scroller.setMinimumSize(scrollSize);
			list.revalidate();
			return popupLocation;
		}


		Dimension getPopupSize() {
			// Starts from the combo box size, so the popup is never narrower than the box.
			Dimension ret = comboBox.getSize();
			ListCellRenderer renderer = list.getCellRenderer();
			ListModel dataModel = comboBox.getModel();
			int modelSize = dataModel.getSize();
			if (renderer != null) {
				// Each item is rendered once to measure it, so the cost grows with the model size.
				for (int i=0; i<modelSize; i++) {
					Object value = dataModel.getElementAt(i);
					Component c = renderer.getListCellRendererComponent(list, value, i, false, false);
					Dimension cellSize = c.getPreferredSize();
					cellSize.width += 20; //прибавляем 20 под ползунок
                    if (cellSize.width > ret.width) {
						ret.width = cellSize.width;
					}
				}
			}
			return ret;
		}
	}
}
