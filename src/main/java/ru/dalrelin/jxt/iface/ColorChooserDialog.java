/*
 * Shows a modal colour picker seeded with an initial colour. Each selection change in the chooser
 * overwrites the chosen colour and sets a changed flag. Apply only closes the dialog. Cancel and
 * the window close button clear the flag but leave the last picked colour in place, so callers
 * should check isChanged before using getNewColor.
 */
package ru.dalrelin.jxt.iface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.dalrelin.jxt.control.prefs.Prefs;

public class ColorChooserDialog extends JDialog {
    private Color choosenColor; //Цвет, выбранный по умолчанию или в результате выбора
    private boolean changed = false;
    private JColorChooser tcc;
    private JLabel preview;

    public ColorChooserDialog(Component c, Color initColor) {
        // The owner frame is found from the given component, and the true argument makes the
        // dialog modal.
        super(JOptionPane.getFrameForComponent(c), "Выбор цвета", true);
        choosenColor = initColor;
        JPanel chooserPanel = new JPanel(new BorderLayout());
        chooserPanel.add(createChooserPanel(), BorderLayout.CENTER);
        JButton okBtn = new JButton("Применить");
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dispose(); }
        });
        JButton cancelBtn = new JButton("Отменить");
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the flag is reset here, so getNewColor can still return a colour the user
                // picked before cancelling.
                changed = false;
                dispose();
            }
        });
        JPanel btnPanel = new JPanel();
        btnPanel.add(okBtn); btnPanel.add(cancelBtn);
        chooserPanel.add(btnPanel, BorderLayout.SOUTH);
        getContentPane().add(chooserPanel);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                // The source can be cast to ColorChooserDialog because the listener is registered
                // on this dialog.
                ColorChooserDialog dialog = (ColorChooserDialog) event.getSource();
                dialog.setChanged(false);
            }
        });
        setSize(450, 400);
    }

    private JPanel createChooserPanel() {
        JPanel panel = new JPanel(new GridBagLayout( ));
        GridBagConstraints c = new GridBagConstraints( );
        tcc = new JColorChooser(choosenColor);
        tcc.getSelectionModel().addChangeListener(new ChangeListener( ) {
            public void stateChanged(ChangeEvent e) {
                // Runs on every change to the selection model, so the field always holds the
                // chooser's latest colour.
                choosenColor = tcc.getColor( );
                changed = true;
            }
        });
        tcc.setLocale(Prefs.getLocale());
        c.weightx = 1; c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panel.add(tcc, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 1;

        return panel;
    }

    /**
     * Returns the initial colour, which may be null, if the user picked nothing.
     */
    public Color getNewColor( ) {  return choosenColor;  }
    public boolean isChanged( ) {   return changed;  }
    public void setChanged(boolean value) {  changed = value;  }
}
