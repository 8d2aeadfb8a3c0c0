/*
 * A modal dialog that edits the text, font face, size, style, letter case, colours and rotation of
 * a PolygonText, with a preview label (fontC) mirroring each change. Every control writes straight
 * into ptext and the preview as it is used and sets changed; OK only disposes the dialog, while a
 * close from the window frame resets changed to false. Callers read isChanged and getPtext once
 * the modal dialog returns. Face and size choices go through itemStateChanged into changeFont, and
 * the style buttons through addFontStyle; both share thisFont and style, so each keeps the other's
 * setting.
 */
package ru.dalrelin.jxt.iface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.LabelUI;

import ru.dalrelin.jxt.iface.plaf.RotateLabelUI;

public class TextDialog extends JDialog
                                implements ItemListener {

	/**
	 * Font style bits add up because BOLD is 1 and ITALIC is 2, giving 3.
	 */
	public static final int BOLD_ITALIC = Font.BOLD + Font.ITALIC;

	private JLabel fontLabel, sizeLabel;
	private JLabel fontC;
	private JComboBox fonts, sizes;

	private int index = 0;

	/**
	 * Set by every edit; isChanged reports it and the window-closing listener clears it.
	 */
	boolean changed;

	/**
	 * Together with siChoice, the last chosen face and size string; both are passed to changeFont
	 * on each pick, so choosing a face keeps the size and the reverse.
	 */
	private  String fontchoice = "fontchoice";

	private  int stChoice = 0;

	private  String siChoice = "10";

	private PolygonText ptext;
	private JTextField  editor;
	/**
	 * Toggle state of the bold and italic buttons; both start false whatever style the text
	 * already has.
	 */
	private boolean     boldPress;
	private boolean     italicPress;

	/**
	 * Whether the preview is drawn rotated; each rotate button flips it.
	 */
	private boolean     isRotate;

	/**
	 * The label's own UI, captured before any rotating UI is installed, and put back whenever
	 * rotation is turned off.
	 */
	private LabelUI     savedUI;

	/**
	 * The font last applied; addFontStyle derives from it, and style is reused by changeFont so a
	 * face or size change keeps bold and italic.
	 */
	private Font        thisFont;

	private int         style;

	private PolygonText textCopy;

	/**
	 * A null text is replaced by a new PolygonText, so getPtext never returns null; the owner
	 * frame is found from the given component.
	 */
	public TextDialog (Component c, String title, PolygonText text) {
		super (JOptionPane.getFrameForComponent (c), title, true);

		addWindowListener (new WindowAdapter () {
			@Override
			public void  windowClosing (WindowEvent e) {
				TextDialog dialog = (TextDialog)e.getSource ();
				// A frame close makes isChanged return false, whereas OK leaves the flag as the
				// edits set it.
				dialog.changed = false;
			}
		});

		this.ptext = text == null ? new PolygonText() : text;

		isRotate = false;
		changed  = false;

		this.setSize (new Dimension (400, 200));
		
		thisFont = ptext.getFont ();
		// Style falls back to PLAIN when the text has no font yet.
		style = thisFont == null ? Font.PLAIN : thisFont.getStyle ();

		 createGUI ();

	}

	private void createGUI () {

		getContentPane().setLayout (new BorderLayout());

		JPanel topPanel = new JPanel();
		JPanel fontPanel  = new JPanel();
		JPanel sizePanel  = new JPanel();
		JPanel stylePanel = new JPanel();
		JPanel sizeAndStylePanel = new JPanel();

		fontC = new JLabel ();
		// Taken before setDataToLabel may install the text's rotating UI, so it holds the label's
		// default UI.
		savedUI = fontC.getUI();

		setDataToLabel();

		editor = new JTextField (30);

		topPanel.setLayout (new BorderLayout());
		fontPanel.setLayout (new GridLayout (2,1));
		sizePanel.setLayout (new GridLayout (2,1));
		stylePanel.setLayout (new GridLayout (2,7));
		sizeAndStylePanel.setLayout (new BorderLayout());

		topPanel.add     ("West", fontPanel);
		sizeAndStylePanel.add ("West",     sizePanel);
		sizeAndStylePanel.add ("Center",   stylePanel);
		topPanel.add ("Center",   sizeAndStylePanel);


		getContentPane().add ("North", topPanel);

		fontLabel = new JLabel ();
		fontLabel.setText ("Шрифт");
		Font newFont = new Font("Helvetica", Font.BOLD, 12);
		newFont.deriveFont (Font.BOLD);

		fontLabel.setFont (newFont);
		fontLabel.setHorizontalAlignment (JLabel.CENTER);
		fontPanel.add   (fontLabel);

		sizeLabel = new JLabel ();
		sizeLabel.setText ("Размер");
		sizeLabel.setFont (newFont);
		sizeLabel.setHorizontalAlignment (JLabel.CENTER);
		sizePanel.add (sizeLabel);

		GraphicsEnvironment gEnv = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		String[] envfonts = gEnv.getAvailableFontFamilyNames();


		Vector                      vector = new Vector();
		// Index 0 is left out of the list. fontchoice starts as the text's current face until a
		// font is picked.
		for (int i = 1; i < envfonts.length; i++)
			vector.addElement (envfonts [i]);

		fonts = new JComboBox (vector);
		fonts.setMaximumRowCount (9);
		// The selection is made before addItemListener, so opening the dialog does not fire
		// itemStateChanged or mark it changed.
		fonts.setSelectedItem (ptext.getFontFace ());
		fonts.addItemListener (this);
		fontchoice = ptext.getFontFace ();
		fontPanel.add (fonts);

		sizes = new JComboBox (new Object [] {
		"10", "12", "14", "16", "18", "20", "22", "24", "26", "28"});
		// If the size is not in the list, the combo keeps its first item "10" while siChoice still
		// records the real size, such as "11".
		sizes.setSelectedItem (""+ptext.getFontSize());
		siChoice = ""+ptext.getFontSize();
		sizes.setMaximumRowCount (9);
		sizes.addItemListener (this);
		sizePanel.add (sizes);

		JButton styleBold = new JButton (InterfaceUtils.createImageIcon ("/icons/bold.gif", "Жирный"));

		styleBold.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// Example: italic on and bold off, a click applies BOLD_ITALIC (3); a second click
				// drops back to ITALIC (2).
				if (TextDialog.this.boldPress) {
					TextDialog.this.addFontStyle (TextDialog.this.italicPress ? Font.ITALIC : Font.PLAIN);
					TextDialog.this.boldPress = false;
				} else {
					TextDialog.this.addFontStyle (TextDialog.this.italicPress ? BOLD_ITALIC: Font.BOLD);
					TextDialog.this.boldPress = true;
				}
				TextDialog.this.changed = true;
			}
		});

		stylePanel.add (styleBold);

		JButton styleItalic = new JButton (InterfaceUtils.createImageIcon ("/icons/italic.gif", "Курсив"));

		styleItalic.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				if (TextDialog.this.italicPress) {
					TextDialog.this.addFontStyle (TextDialog.this.boldPress ? Font.BOLD : Font.PLAIN);
					TextDialog.this.italicPress = false;
				} else {
					TextDialog.this.addFontStyle (TextDialog.this.boldPress ? BOLD_ITALIC : Font.ITALIC);
					TextDialog.this.italicPress = true;
				}
				TextDialog.this.changed = true;
			}
		});

		stylePanel.add (styleItalic);

		JButton changeCase = new JButton (InterfaceUtils.createImageIcon ("/icons/fontstyl.gif", "Регистр букв"));

		changeCase.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// With null text nothing happens; otherwise the whole text and the upper-case flag
				// flip, then preview and editor are re-synced so all three agree.
				String t = ptext.getText ();
				if (t != null) {
					if (ptext.isUpperCase ()) {
						ptext.setText (t.toLowerCase ());
					} else {
						ptext.setText (t.toUpperCase ());
					}
					ptext.setUpperCase (!ptext.isUpperCase ());
					fontC.setText        (ptext.getText ());
					editor.setText (ptext.getText ());
					TextDialog.this.changed = true;
				}
			}
		});

		stylePanel.add (changeCase);

		JButton fontColor = new JButton (InterfaceUtils.createImageIcon ("/icons/fontColor.gif", "Цвет шрифта"));

		fontColor.addActionListener (new ActionListener() {
				public void actionPerformed (ActionEvent e) {
						new JColorChooser();
						// showDialog returns null on cancel, leaving the colour and changed
						// untouched.
						Color choosenColor = JColorChooser.showDialog (TextDialog.this, "Выбор цвета шрифта", ptext.getForeground ());
						if (choosenColor != null) {
							ptext.setForeground (choosenColor);
							fontC.setForeground (choosenColor);
							TextDialog.this.changed = true;
							fontC.repaint ();
						}
				}
		});

		stylePanel.add (fontColor);


		JButton bgColor = new JButton (InterfaceUtils.createImageIcon ("/icons/fill.gif", "Цвет фона"));

		bgColor.addActionListener (new ActionListener() {
				public void actionPerformed (ActionEvent e) {
						new JColorChooser();
						Color choosenColor = JColorChooser.showDialog (TextDialog.this,
								                                       "Выбор цвета фона",
								                                       ptext.getBackground ());
						if (choosenColor != null) {
							ptext.setBackground (choosenColor);
							fontC.setBackground (choosenColor);
							TextDialog.this.changed = true;
							fontC.repaint ();
						}
				}
		});

		stylePanel.add (bgColor);

		JButton rotateLeft = new JButton (InterfaceUtils.createImageIcon ("/icons/rotateL.gif", "Вращение против часовой стрелки"));

		rotateLeft.addActionListener (new ActionListener () {
				public void actionPerformed (ActionEvent e) {
					// Both branches swap the text's width and height; the rotated case only
					// restores the saved UI, and either way the dialog height becomes its width
					// plus the new text width.
					if (isRotate) {
						 ptext.setSize (ptext.getHeight (), ptext.getWidth ());
						 ptext.setUI (savedUI);
						 fontC.setUI (savedUI);
						 TextDialog.this.setSize (TextDialog.this.getWidth(), TextDialog.this.getWidth() + ptext.getWidth ());
					} else {
						ptext.setSize (ptext.getHeight (), ptext.getWidth ());
						// The saved UI is put back before the rotating UI is installed, so the
						// preview starts from the default look.
						ptext.setUI (savedUI);
						fontC.setUI (savedUI);
						ptext.setUI (new RotateLabelUI (90));
						fontC.setUI (new RotateLabelUI (90));
						TextDialog.this.setSize (TextDialog.this.getWidth(), TextDialog.this.getWidth() + ptext.getWidth ());
					}
					isRotate = !isRotate;
					TextDialog.this.changed = true;
				}
		});

		stylePanel.add (rotateLeft);

		JButton rotateRight = new JButton (InterfaceUtils.createImageIcon ("/icons/rotateR.gif", "Вращение по часовой стрелке"));

		rotateRight.addActionListener (new ActionListener () {
				public void actionPerformed (ActionEvent e) {
					// While rotated, both buttons perform this same un-rotation, so a click here
					// after a left turn cancels it rather than rotating by a further -90.
					if (isRotate) {
						 ptext.setSize (ptext.getHeight (), ptext.getWidth ());
						 ptext.setUI (savedUI);
						 fontC.setUI (savedUI);
						 // Turning the rotation off this way also adds the text width, so
						 // 400 and 120 give 520.
						 TextDialog.this.setSize (TextDialog.this.getWidth(), TextDialog.this.getWidth() + ptext.getWidth ());
					} else {
						ptext.setSize (ptext.getHeight (), ptext.getWidth ());
						ptext.setUI (savedUI);
						fontC.setUI (savedUI);
						ptext.setUI (new RotateLabelUI (-90));
						fontC.setUI (new RotateLabelUI (-90));
						TextDialog.this.setSize (TextDialog.this.getWidth(), TextDialog.this.getWidth() + ptext.getWidth ());
					}
					isRotate = !isRotate;
					TextDialog.this.changed = true;
				}
		});

		stylePanel.add (rotateRight);

		JPanel textPanel = new JPanel  (new   GridLayout (2, 1));

		JPanel editorPanel = new JPanel ();

		editor.setText          (ptext.getText ());
		// Fires on Enter, so ptext and the preview take the typed text only then, not on each
		// keystroke.
		editor.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				JTextField es = (JTextField)e.getSource();

				ptext.setText   (es.getText ());
				fontC.setText          (ptext.getText ());
				TextDialog.this.changed = true;
			}
		});


		editorPanel.add (editor);
		textPanel.add (editorPanel);
		textPanel.add (fontC);

		JButton okBtn = new JButton ("Ok");
		okBtn.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// Edits are already in ptext, so OK only closes the dialog.
				dispose ();
			}
		});

		JPanel btnPane = new JPanel();
		btnPane.add (okBtn);

		getContentPane().add (btnPane,"South");
		getContentPane().add ("Center", textPanel);

	}

	private void setDataToLabel() {
		// A text already drawn rotated shares its UI with the preview, and isRotate starts true
		// for a non-zero angle, so the first rotate click turns rotation off.
		if (ptext.getUI () instanceof RotateLabelUI) {
			RotateLabelUI ui = (RotateLabelUI)ptext.getUI ();
			if (ui.getRadians() != 0.0) isRotate = true;
			fontC.setUI (ui);
		}

		fontC.setText         (ptext.getText ());
		fontC.setAlignmentX           (0.0f);
		fontC.setOpaque          (true);
		fontC.setForeground (ptext.getForeground ());
		fontC.setBackground (ptext.getBackground ());
		fontC.setFont        (ptext.getFont ());

		if (ptext.getUI () instanceof RotateLabelUI) {
			fontC.setUI   (ptext.getUI ());
			// The preview gets the text's height as its width and width as its height, matching
			// the rotated shape.
			fontC.setSize (ptext.getHeight(),ptext.getWidth());
		}

	}

	public void itemStateChanged (ItemEvent e) {
		// JComboBox also fires DESELECTED for the old item on each change; only the SELECTED event
		// is handled, so changeFont runs once per pick.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		Object list = e.getSource();

		// Any source other than fonts is taken to be the size combo.
		if (list == fonts)
			fontchoice = (String) fonts.getSelectedItem();
		else
			siChoice   = (String) sizes.getSelectedItem();
		changeFont (fontchoice, siChoice);
		changed = true;

	}

	public PolygonText getPtext () {
		return ptext;
	}

	public boolean isChanged () {
		return changed;
	}

	public void  changeFont (String f, String si) {
		// si comes from the sizes list or from getFontSize, so it holds an integer string; with
		// style 3, changeFont("Serif", "14") yields Serif bold italic 14.
		Integer newSize = new Integer (si);
		int size = newSize;
		thisFont = new Font (f, style, size);
		ptext.setFont (thisFont);
		fontC.setFont         (thisFont);
		ptext.setFontFace     (f);
		ptext.setFontSize     (size);
		changed = true;
		fontC.repaint ();
	}

	public void addFontStyle (int st) {
		// deriveFont(int) keeps face and size and changes only the style; style is recorded so a
		// later changeFont keeps it.
		thisFont = thisFont.deriveFont(st);
		style = st;
		ptext.setFont      (thisFont);
		ptext.setFontStyle (st);
		fontC.setFont            (thisFont);
		changed = true;
		repaint ();
	}

}
