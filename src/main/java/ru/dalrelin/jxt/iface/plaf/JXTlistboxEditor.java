package ru.dalrelin.jxt.iface.plaf;

import java.awt.Toolkit;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.Properties;
import java.util.Set;

import javax.swing.JList;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxEditor;

import ru.dalrelin.jxt.iface.InterfaceUtils;
import ru.dalrelin.jxt.iface.JXTedit1;
import ru.dalrelin.jxt.iface.JXTlistbox;
import ru.dalrelin.jxt.iface.action.MouseClickAction;
import ru.dalrelin.jxt.iface.action.SearchAction;
import ru.dalrelin.jxt.iface.data.JXTarray;
import ru.dalrelin.jxt.iface.data.JXTfield;
import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTvalue;
import ru.dalrelin.jxt.iface.data.ListPattern;

/**
 * Editor for an editable JXTlistbox. It follows typing, keeps the matching list item selected and
 * decides in getItem what the combo box receives.
 */
public class JXTlistboxEditor extends MetalComboBoxEditor implements DocumentListener {
	
	public JXTlistboxEditor(JXTlistbox listbox, JList list, ComboPopup popup) {
		super();
		this.editor = new JXTedit1(listbox.getParentContainer(), listbox.getID(), listbox.getProperties(), listbox.getFocusPosition());
		this.listbox = listbox;
		this.list = list;
		this.popup = popup;
		//удаляем прежние MouseClickAction редактора и ставим действие, привязанное к списку
		MouseListener l[] = editor.getMouseListeners();
		for (int i=0; i<l.length; i++) {
			if (l[i] instanceof MouseClickAction) {
				editor.removeMouseListener(l[i]);
			}
		}
		// The replacement click action is bound to the listbox, not to the text field.
		editor.addMouseListener(new MouseClickAction(listbox));
		// Listening to its own document lets every edit refresh listSelectedItem.
		editor.getDocument().addDocumentListener(this);
		String show = listbox.getProperty("show", "name");
		showPattern = new ListPattern(show);
		// editShow and searchField default to show until setProperties overrides them.
		editPattern = showPattern;
		searchPattern = showPattern;
	}
	
	/**
	 * Return the edited item.
	 * @return edited item
	 */
	public Object getItem() {
		//возвращаем выбранное значение, если не изменен userInput
		if (!changed) {
			return listbox.getSelectedItem();
		}
		
		//если есть отличающееся от выбранного userInput
		//если поле пусто или Object найден в модели, возвращаем его
		//пропуск проверки возможен если в конфигурации установлено invalidValues
		//если Object не найден в модели возвращаем "" - ничего не выбираем
		String text = editor.getText().trim();
		boolean invalid = false;
		
		//создаем простое значение из введенного текста
		JXTvalue value = null;
		try {
			// On a parse failure, value stays null and the field is still built around it.
			value = new JXTvalue(text, JXTvalue.STRING, "");
		}
		catch (ParseException e) {
		}
		JXTfield userInput = new JXTfield("listboxEditor", value);
		JXTobject ret = null;
		if (text.equals("")) {
			//пустое значение, режим разрешения пустоты
			if (emptyMode == InterfaceUtils.EMPTY_NO) {
				// With the default emptyMode 1, empty text is accepted and returned as the user
				// field.
				invalid = true;
			}
			else {
				ret = userInput;
			}
		}
		else {		
			//заданное значение
			JXTarray data = (JXTarray)listbox.getData(); 
			//считаем что именно выбранное значение будет найдено в поисковом паттерне
			if (listSelectedItem == null) {
				if (!invalidValues) {
					// invalidValues defaults to true, so text without a match is returned as an
					// unlisted field.
					invalid = true;
				}
				else {
					ret = userInput;
				}
			}
			else {
				// A match is committed: it is selected in the combo box, rewritten through
				// editShow, and changed is cleared so later calls return the selection directly.
				ret = listSelectedItem;
				listbox.setSelectedItem(ret);
				((JXTedit1)editor).setData(ret, editPattern);
				changed = false;
			}
		}
		if (invalid) {
			System.out.println("некорректное значение в редактируемом списке.");
			System.out.println("значение="+text);
			System.out.println("поле поиска="+searchPattern);
			System.out.println("найдено="+ret);
			Toolkit.getDefaultToolkit().beep();
			// Invalid text is cleared and focus is taken back. The empty string means nothing is
			// selected.
			editor.setText("");
			editor.requestFocus();
			return "";
		}
		return ret;
	}

	/**
	 * Set the item that should be edited.
	 * @param obj the item to show in the editor
	 */
	public void setItem(Object obj) {
		//устанавливаем только текст выбранного объекта (editShow)
		if (obj == null) {
			// null leaves both the editor text and the changed flag as they were.
			return;
		}
		if (obj instanceof JXTobject) {
			((JXTedit1)editor).setData((JXTobject)obj, editPattern);
		}
		else {
			editor.setText(obj.toString());
		}
		// This must come after the text is set, because setText fires removeUpdate and
		// insertUpdate, which set changed.
		changed = false;
	}
		
	/**
	 * Gives notification that there was a change to the document. But doesn't identify exactly what the change was. 
	 * Use the DocumentEvent methods if you want to see what has happened.
	 * @param de the document event
	 */
	public void changedUpdate(DocumentEvent de) {
		//реагируем на изменения
		//если есть совпадения всплываем если поле не пусто 
		//если нет - схлопываем
		setListSelection();
	}

	/**
	 * Give notification that there was an insert into the document. 
	 * The range given by the DocumentEvent describes the area that changed.
	 * @param de the document event
	 */
	public void insertUpdate(DocumentEvent de) {
		//реагируем на вставку
		setListSelection();
		changed = true;
	}

	/**
	 * Gives notification that a portion of the document has been removed. 
	 * The range is given in terms of what the view last saw (that is, before updating sticky positions).
	 * @param de the document event
	 */
	public void removeUpdate(DocumentEvent de) {
		//реагируем на удаление
		setListSelection();
		changed = true;
	}

	
	void setListSelection() {
		String text = editor.getText();
		if (showPopup) {
			if (text.equals(""))
				popup.hide();
			else
				popup.show();
		}

		// The search runs on every change even with the popup off, so getItem always sees the
		// latest match or null.
		listSelectedItem = SearchAction.getItem(listbox, text, searchPattern);
		if (listSelectedItem != null) {
			list.setSelectedValue(listSelectedItem, true);
			if (showPopup) {
				//список закрываем, если найденный элемент совпадает с введенным текстом
				if (editPattern.match(listSelectedItem, text.toUpperCase()))
					popup.hide();
			}
		}
		else {
			if (showPopup)
				popup.hide();
		}
	}
	
	public void setProperties(Properties properties, Set keys) {
		((JXTedit1)editor).setProperties(properties, keys);
		if (keys.contains("col")) {
			try {
				// A non-numeric col is ignored and the current width is kept.
				int col = Integer.parseInt(properties.getProperty("col"));
				editor.setColumns(col+1); //на 1 больше
			}
			catch (NumberFormatException e) {}
		}
		if (keys.contains("show")) {
			showPattern = new ListPattern(properties.getProperty("show", "name"));
		}
		if (keys.contains("editShow")) {
			editPattern = new ListPattern(properties.getProperty("editShow"));
		}
		if (keys.contains("searchField")) {
			searchPattern = new ListPattern(properties.getProperty("searchField"));
		}
		if (keys.contains("listMode")) {
			String mode = properties.getProperty("listMode");
			// Any listMode other than "showPopup" turns the popup off.
			showPopup = mode.equals("showPopup");
		}
	}
			
	boolean invalidValues = true; //true - могут быть некорректные значения введены?
	short emptyMode = InterfaceUtils.EMPTY_YES; //режим разрешения при редактировании пустых значений
	ListPattern showPattern;
	ListPattern editPattern;
	ListPattern searchPattern;
	JXTobject listSelectedItem; //выбранный элемент списка			
					
	JXTlistbox listbox;
	JList list;
	ComboPopup popup;
	boolean changed; //текст редактора изменен пользователем
	boolean showPopup= false; //всплывать или нет!
}
