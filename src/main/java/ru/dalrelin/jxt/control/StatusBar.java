/*
 * Builds the window's bottom bar: a left panel with the connection command's label, a connection
 * text and a server clock, and a wider right panel for messages. As a network listener it resets
 * the clock from each answer's time, and a one-second Swing timer advances the same calendar
 * between answers.
 */
package ru.dalrelin.jxt.control;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.MainWindow;
import ru.dalrelin.jxt.NetEvent;
import ru.dalrelin.jxt.NetListener;
import ru.dalrelin.jxt.protocol.Message;

public class StatusBar extends JPanel implements NetListener,
		ActionListener {
	JPanel messagePanel;
	JPanel connectionPanel;
	JLabel messageLabel;
	JLabel connectionLabel;
	ConnectCommand connectCommand;
	MainWindow mainWindow;
	JLabel serverTime;

	public StatusBar(MainWindow mainWindow, ConnectCommand connectCommand) {
		super(new GridBagLayout());
		this.mainWindow = mainWindow;
		this.connectCommand = connectCommand;
		this.setBorder(BorderFactory.createRaisedBevelBorder());
		connectionPanel = new JPanel(new BorderLayout());
		connectionPanel.setBorder(BorderFactory
				.createLoweredBevelBorder());
		messagePanel = new JPanel();
		messagePanel.setBorder(BorderFactory
				.createLoweredBevelBorder());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		// The 20 to 80 weights split spare width between the two panels, so of 500 extra pixels
		// about 100 go to the connection panel and 400 to the messages.
		c.weightx = 20;
		c.weighty = 100;
		c.fill = GridBagConstraints.BOTH;
		add(connectionPanel, c);
		c.gridx = 1;
		c.weightx = 80;
		add(messagePanel, c);

		serverTime = new JLabel();
		serverTime.setToolTipText("время сервера");
		connectionPanel.add(serverTime, BorderLayout.EAST);
		connectionPanel.add(connectCommand.getLabel(), BorderLayout.WEST);
		connectionLabel = new JLabel();
		messageLabel = new JLabel();
		connectionPanel.add(connectionLabel, BorderLayout.CENTER);
		messagePanel.add(messageLabel);

		// advances the displayed server time every second
		new Timer(1000,this).start();
	}

	/**
	 * Updates are posted to the event queue, so these setters can be called from any thread; the
	 * label changes later on the event dispatch thread.
	 */
	public void setConnectionText(String str) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				StatusBar.this.connectionLabel.setText(str);
			}
		});
	}

	public void setMessageText(String str) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				StatusBar.this.messageLabel.setText(str);
			}
		});
	}

	public void newAnswer(NetEvent ne) {
		Message msg = ne.getMessage();
		// Message time is taken as seconds and scaled to milliseconds; the long suffix keeps the
		// product in long arithmetic, so 2000000000 seconds gives 2000000000000 ms.
		calendar.setTimeInMillis(msg.getTime()*1000L);
		serverTime.setText(dateFormat.format(calendar.getTime()));
	}

	public void connectionStateChanged(NetEvent event) {
	}

	public void actionPerformed(ActionEvent ae) {
		// Adds one second per tick to the last known server time; before any answer arrives the
		// calendar starts from the local current time.
		calendar.setTimeInMillis(calendar.getTimeInMillis()+1000);
		serverTime.setText(dateFormat.format(calendar.getTime()));
	}
	/**
	 * Field initializers run before the constructor body, so the format and calendar already exist
	 * when the timer starts.
	 */
	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, JXT.getUserLocale());	
	Calendar calendar = Calendar.getInstance(JXT.getUserLocale());
}
