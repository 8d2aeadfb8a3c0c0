package ru.dalrelin.jxt.iface.plaf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;

import ru.dalrelin.jxt.iface.JXTtriple.JXTtripleModel;

/**
 * Кнопка с тремя состояниями: рисуется как флажок, в квадрате которого YES - галочка, NO - крест,
 * CLEAR - пусто. Нажатие переводит кнопку в следующее состояние: CLEAR, YES, NO и снова CLEAR.
 */
public class JXTtripleUI extends BasicCheckBoxUI implements ActionListener {

	/**
	 * Called by UIManager.getUI for the "JXTtripleUI" key of the defaults.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new JXTtripleUI();
	}

	protected void installListeners(AbstractButton b) {
		super.installListeners(b);
		b.addActionListener(this);
	}

	protected void uninstallListeners(AbstractButton b) {
		super.uninstallListeners(b);
		b.removeActionListener(this);
	}

	//следующее состояние по нажатию
	public void actionPerformed(ActionEvent ae) {
		JXTtripleModel model = (JXTtripleModel)((AbstractButton)ae.getSource()).getModel();
		model.setState(model.getState() == JXTtripleModel.YES ? JXTtripleModel.NO : model.getState() + 1);
	}

	/**
	 * The square of the box with the mark of the button's state.
	 */
	public Icon getDefaultIcon() {
		return stateIcon;
	}

	static final Icon stateIcon = new Icon() {
		public void paintIcon(Component c, Graphics g, int x, int y) {
			AbstractButton b = (AbstractButton)c;
			g.setColor(b.isEnabled() ? b.getForeground() : b.getBackground().darker());
			g.drawRect(x, y, SIZE - 1, SIZE - 1);
			int state = ((JXTtripleModel)b.getModel()).getState();
			if (state == JXTtripleModel.YES) {
				g.drawPolyline(new int[] {x + 3, x + 5, x + 9}, new int[] {y + 6, y + 9, y + 3}, 3);
				g.drawPolyline(new int[] {x + 3, x + 5, x + 9}, new int[] {y + 7, y + 10, y + 4}, 3);
			}
			else if (state == JXTtripleModel.NO) {
				g.drawLine(x + 3, y + 3, x + 9, y + 9);
				g.drawLine(x + 9, y + 3, x + 3, y + 9);
			}
		}

		public int getIconWidth() {
			return SIZE;
		}

		public int getIconHeight() {
			return SIZE;
		}
	};

	static final int SIZE = 13;
}
