/*
 * Builds one small Swing form per editing operation on a layout of rows, lines and places, checks
 * the typed values, and returns them through a String array the caller passes in. Each public Show
 * method stores its operation in whatdo, along with the context fields its validator needs. It
 * then adds labelled fields to PanelEdit in a fixed order and calls ShowModal, which sizes,
 * positions and opens the dialog. The Execute button's listener runs the validator chosen by
 * whatdo; validators find fields by their position in PanelEdit, so the add order in each Show
 * method is part of the contract. Only after validation passes does modalresult become btExecute,
 * and only then are field values copied back into Param.
 */
package ru.dalrelin.jxt.iface;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * An instance serves a single Show call: each Show method appends its components to PanelEdit, so
 * a second call on the same instance would shift the positions the verify methods read.
 */
class TDialogEdit {

	/**
	 * Operation codes kept in whatdo; the listener switches on them to pick a validator, and
	 * _NOTHING_ has no case there, so Execute then passes without checks.
	 */
	private final static int _NOTHING_=0;
	private final static int _ADD_ROWS_ =1;
	private final static int _ADD_LINES_ =2;
	private final static int _DELETE_ROWS_ =3;
	private final static int _DELETE_LINES_ = 4;
	private final static int _PROPERTY_PLACE_ = 5;
	private final static int _NUMBER_ROW_ = 6;
	private final static int _RECALC_NUMPLACE_ = 7;
	private final static int _MOVE_ROW_ = 8;


	/**
	 * Values returned by every Show method: btExecute only when Execute was pressed and validation
	 * passed, btCancel otherwise, including when the dialog is closed from its title bar.
	 */
	public final static  int btCancel = 0;
	public final static  int btExecute =1;

	/**
	 * Holds the input components; their index positions are what the verify methods read back.
	 */
	private JPanel PanelEdit;
	private JDialog DialogEdit;

	private int whatdo;
	/**
	 * Starts as btCancel and is switched to btExecute only by the listener after a successful
	 * validation.
	 */
	private int modalresult;

	/**
	 * Context copied in by the Show methods for the validators. NameRows is a run of fixed-width
	 * TInterval.NAMEROWLEN chunks, one per row. RowPos and ColPos are 1-based, as the checks
	 * compute the last index as pos + count - 1 and compare RowPos - 1 with a 0-based loop index.
	 */
	private String NameRows;
	private int LinesCount;
	private int RowPos;
	private int ColPos;
	/**
	 * canEmpty lets verifynumberRowData accept an empty row number; group switches
	 * propertyPlaceShow and its validator to the layout without row and place number fields.
	 */
	private boolean canEmpty;
	private boolean group;

  	/**
  	 * Frame must be non-null, since its close operation is set here, which makes closing the owner
  	 * frame exit the application. ShowModal returns a meaningful result only when showMode is
  	 * true, because only a modal show() waits for the user.
  	 */
  	public TDialogEdit(JFrame Frame , String Title , boolean showMode){
		DialogEdit = new JDialog(Frame,Title,showMode);

		// Etched border around 3-pixel padding; PanelEdit sits in the centre of this BorderLayout
		// panel and later receives all fields.
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED),new EmptyBorder(3,3,3,3)));
		DialogEdit.getContentPane().setLayout(new GridBagLayout());
		DialogEdit.getContentPane().add(p);

		PanelEdit = new JPanel(new GridBagLayout());
		p.add(PanelEdit);

		DialogEdit.setResizable(false);
		Frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		modalresult=btCancel;
		whatdo= _NOTHING_;

	}

	/**
	 * Packs the dialog to fit the components just added and centres it on (xPos, yPos). While the
	 * dialog is modal, show() blocks until the listener or the window close disposes it, and the
	 * current modalresult is then returned. bt is the last button added, so Cancel gets the focus.
	 */
	private int ShowModal( JButton bt,int xPos , int yPos ) {


			DialogEdit.pack();
			// Out-of-range coordinates fall back to half the owner's size. With an 800x600 owner
			// and a 200x100 dialog, xPos 50 gives x = -50, replaced by 400; yPos 400 gives y =
			// 350, which is at least 300 and becomes 300.
			int x = xPos - DialogEdit.getWidth()/2;
			int y = yPos - DialogEdit.getHeight()/2;
			if (x<=0 || x>= DialogEdit.getOwner().getWidth())
				x=DialogEdit.getOwner().getWidth()/2;
			if (y<=0 || y>= (DialogEdit.getOwner().getHeight()/2))
				y=DialogEdit.getOwner().getHeight()/2;
			DialogEdit.setLocation(x,y);
			bt.requestFocus(true);
			DialogEdit.show();

	  	return modalresult;

	}

	/**
	 * Param is read and written in place: [0] holds the line count text, and [1] and [2] are
	 * '1'/'0' flags for the two check boxes. Entries [1] and [2] must be non-null, as equals is
	 * called on them. Nothing is written back unless the result is btExecute.
	 */
	public int addLineShow( int xPos , int yPos, String[] Param){
		whatdo=_ADD_LINES_;
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(2,2,2,2);
		c.weightx=1;
		c.weighty=1;
		c.gridx=0;
		c.gridy=0;
		c.gridheight=1;
		c.gridwidth=1;

		c.fill = GridBagConstraints.HORIZONTAL;

		// Explicit indices 0 to 3 match what verifyaddLineData reads: index 1 is the count field.
		PanelEdit.add(new JLabel("Кол-во линий мест:"),c,0);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editCount = new JTextField(3);
		editCount.setColumns(4);
		editCount.setText(Param[0]);
		PanelEdit.add(editCount,c,1);

	  	JCheckBox checkTube = new JCheckBox("Проход",Param[1].equals("1"));
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth=2;
		c.gridx=0;
		c.gridy=1;
   	 	PanelEdit.add(checkTube,c,2);

	  	JCheckBox checkRecalc = new JCheckBox("Перерасчет номеров мест",Param[2].equals("1"));
		c.gridy=2;
   	 	PanelEdit.add(checkRecalc,c,3);

   	 	// Buttons are appended after the indexed fields; their text doubles as the action command
   	 	// the listener tests for.
   	 	JButton bt = new JButton ("Выполнить");
   	 	bt.addActionListener(lst);
   	 	c.gridwidth=1;
   	 	c.gridx=0;
   	 	c.gridy=3;
		c.fill = GridBagConstraints.NONE;
   	 	PanelEdit.add(bt,c);

 		bt = new JButton ("Отмена");
  	 	bt.addActionListener(lst);
   	 	c.gridx=1;
   	 	PanelEdit.add(bt,c);

		// Copies back only after successful validation; a selected check box becomes '1',
		// otherwise '0'.
		if (ShowModal(bt,xPos,yPos)==btExecute) {
			Param[0]=editCount.getText();
			if (checkTube.isSelected())
				Param[1]="1";
			else
				Param[1]="0";
			if (checkRecalc.isSelected())
				Param[2]="1";
			else
				Param[2]="0";
		 };

		 return modalresult;
 	}

	/**
	 * Uses Param[1] for the line count and Param[2] for the recalculation flag; Param[0] is
	 * neither shown nor changed. aColPos and aLinesCount feed the range check in
	 * verifydeleteLineData.
	 */
	public int deleteLineShow( int xPos , int yPos, String[] Param ,int aColPos, int aLinesCount){
		whatdo=_DELETE_LINES_;
		LinesCount = aLinesCount;
		ColPos=aColPos;
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(2,2,2,2);
		c.weightx=1;
		c.weighty=1;
		c.gridx=0;
		c.gridy=0;
		c.gridheight=1;
		c.gridwidth=1;

		c.fill = GridBagConstraints.HORIZONTAL;

		PanelEdit.add(new JLabel("Кол-во линий мест:"),c,0);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editLinesCount = new JTextField(3);
		editLinesCount.setColumns(4);
		editLinesCount.setText(Param[1]);
		PanelEdit.add(editLinesCount,c,1);

	  	JCheckBox checkCalc = new JCheckBox("Перерасчет номеров мест",Param[2].equals("1"));
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=2;
   	 	PanelEdit.add(checkCalc,c,2);

   	 	JButton bt = new JButton ("Выполнить");
   	 	bt.addActionListener(lst);
   	 	c.gridwidth=1;
   	 	c.gridx=0;
   	 	c.gridy=2;
		c.fill = GridBagConstraints.NONE;
   	 	PanelEdit.add(bt,c);

 		bt = new JButton ("Отмена");
  	 	bt.addActionListener(lst);
   	 	c.gridx=1;
   	 	PanelEdit.add(bt,c);

		if (ShowModal(bt,xPos,yPos)==btExecute) {
			Param[1]=editLinesCount.getText();
			if (checkCalc.isSelected())
				Param[2]="1";
			else
				Param[2]="0";
		 };
		 return modalresult;
 	}

	/**
	 * Param[0..3] fill the row number, row count, places per row and first place number fields,
	 * and Param[4] fills the recalculation flag. aNameRows matters only when that flag is checked
	 * at validation.
	 */
	public int addRowShow( int xPos , int yPos, String[] Param, String aNameRows, int aLinesCount, int aRowPos){
		whatdo=_ADD_ROWS_;
		NameRows = aNameRows;
		LinesCount = aLinesCount;
		RowPos = aRowPos;

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		c.weightx=1;
		c.weighty=1;
		c.gridx=0;
		c.gridy=0;
		c.gridheight=1;
		c.gridwidth=1;

		c.fill = GridBagConstraints.HORIZONTAL;
		// Indices 0 to 8 are the positions verifyaddRowData reads: 1 is the row number, 3 the row
		// count, 5 places per row, 7 the first place, and 8 the recalculation box.
		PanelEdit.add(new JLabel("Номер ряда:"),c,0);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editNum = new JTextField(3);
		editNum.setColumns(4);
		editNum.setText(Param[0]);
		PanelEdit.add(editNum,c,1);

		c.gridx=0;
		c.gridy=1;
		c.fill = GridBagConstraints.HORIZONTAL;
		PanelEdit.add(new JLabel("Кол-во рядов:"),c,2);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editRowsCount = new JTextField(3);
		editRowsCount.setColumns(4);
		editRowsCount.setText(Param[1]);
		PanelEdit.add(editRowsCount,c,3);

		c.gridx=0;
		c.gridy=2;
		c.fill = GridBagConstraints.HORIZONTAL;
		PanelEdit.add(new JLabel("Кол-во кресел в ряду:"),c,4);
		JTextField editCount = new JTextField(3);
		editCount.setColumns(4);
		editCount.setText(Param[2]);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		PanelEdit.add(editCount,c,5);

		c.gridx=0;
		c.gridy=3;
		c.fill = GridBagConstraints.HORIZONTAL;
		PanelEdit.add(new JLabel("Нач. номер кресла в ряду:"),c,6);
		JTextField editFirst = new JTextField(3);
		editFirst.setColumns(4);
		editFirst.setText(Param[3]);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		PanelEdit.add(editFirst,c,7);

	  	// Writing "1".equals(Param[4]) tolerates a null Param[4], unlike the equals calls on Param
	  	// entries in the other Show methods.
	  	JCheckBox checkCalc = new JCheckBox("Перерасчет номеров рядов","1".equals(Param[4]));
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx=0;
		c.gridy=4;
		c.gridwidth=2;
   	 	PanelEdit.add(checkCalc,c,8);

   	 	JButton bt = new JButton ("Выполнить");
   	 	bt.addActionListener(lst);
   	 	c.gridwidth=1;
   	 	c.gridx=0;
   	 	c.gridy=5;
		c.fill = GridBagConstraints.NONE;
   	 	PanelEdit.add(bt,c);

 		bt = new JButton ("Отмена");
  	 	bt.addActionListener(lst);
   	 	c.gridx=1;
   	 	PanelEdit.add(bt,c);

		// Values are copied back as the raw text that verifyaddRowData has already accepted.
		if (ShowModal(bt,xPos,yPos)==btExecute) {
			Param[0]=editNum.getText();
			Param[1]=editRowsCount.getText();
			Param[2]=editCount.getText();
			Param[3]=editFirst.getText();
			if (checkCalc.isSelected())
				Param[4]="1";
			else
				Param[4]="0";
		 };
		 return modalresult;
 	}

	/**
	 * Shows only the row count (Param[1]) and the recalculation flag (Param[2]); aRowPos and
	 * aNameRows let verifydeleteRowData limit the deletion to the rows that exist.
	 */
	public int deleteRowShow( int xPos , int yPos, String[] Param, String aNameRows, int aRowPos){
		whatdo=_DELETE_ROWS_;
		NameRows = aNameRows;
		RowPos=aRowPos;

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		c.weightx=1;
		c.weighty=1;
		c.gridx=0;
		c.gridy=0;
		c.gridheight=1;
		c.gridwidth=1;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx=0;
		c.gridy=0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Index 1 holds the count field read by verifydeleteRowData; index 2 holds the flag.
		PanelEdit.add(new JLabel("Кол-во рядов:"),c,0);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editRowsCount = new JTextField(3);
		editRowsCount.setColumns(4);
		editRowsCount.setText(Param[1]);
		PanelEdit.add(editRowsCount,c,1);

	  	JCheckBox checkCalc = new JCheckBox("Перерасчет номеров рядов",Param[2].equals("1"));
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=2;
   	 	PanelEdit.add(checkCalc,c,2);

   	 	JButton bt = new JButton ("Выполнить");
   	 	bt.addActionListener(lst);
   	 	c.gridwidth=1;
   	 	c.gridx=0;
   	 	c.gridy=2;
		c.fill = GridBagConstraints.NONE;
   	 	PanelEdit.add(bt,c);

 		bt = new JButton ("Отмена");
  	 	bt.addActionListener(lst);
   	 	c.gridx=1;
   	 	PanelEdit.add(bt,c);

		if (ShowModal(bt,xPos,yPos)==btExecute) {
			Param[1]=editRowsCount.getText();
			if (checkCalc.isSelected())
				Param[2]="1";
			else
				Param[2]="0";
		 };
		 return modalresult;
 	}

	/**
	 * Turns the combo selection back into the one-letter code that propertyPlaceShow matched when
	 * preselecting, so the index order must stay in step with the Values array and that switch. No
	 * selection (index -1) yields null.
	 */
	private String getStatus(JComboBox listStatus) {
			switch (listStatus.getSelectedIndex()) {
			  case 0:return "К";
			  case 1:return "С";
			  case 2:return "О";
			  case 3:return "Д";
			  case 4:return "Р";
			  case 5:return "Л";
			  case 6:return "Т";
				default : return null;
	}
	}

	/**
	 * Param slots: [0] row number (read-only, never written back), [1] place number, [2] length,
	 * [3] status letter, [4] litera, [5] presence flag, [6] sale flag with inverted meaning. With
	 * agroup true, the row and place number fields are left out, so each later field sits four
	 * positions lower in PanelEdit, as verifypropertyPlaceData expects.
	 */
	public int propertyPlaceShow( int xPos , int yPos,String[] Param,int aLinePos,int aRowPos, boolean agroup){
		whatdo=_PROPERTY_PLACE_;
		RowPos = aRowPos;
		ColPos=aLinePos;
		group=agroup;
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		c.weightx=1;
		c.weighty=1;
		c.gridx=0;
		c.gridy=0;
		c.gridheight=1;
		c.gridwidth=1;
		JTextField editColNum = null;
		String[] Values;
		// index tracks the next insertion position, so the optional first four components do not
		// break the sequence.
		int index = 0;
		if (!group) {

		c.fill = GridBagConstraints.HORIZONTAL;
		PanelEdit.add(new JLabel("Номер ряда:"),c,index);
		index++;
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editRowNum = new JTextField(3);
		editRowNum.setColumns(4);
		editRowNum.setEditable(false);
		editRowNum.setText(Param[0]);
		PanelEdit.add(editRowNum,c,index);
		index++;
		c.gridy++;
		c.gridx=0;
		c.fill = GridBagConstraints.HORIZONTAL;
		PanelEdit.add(new JLabel("Номер места:"),c,index);
		index++;
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		editColNum = new JTextField(3);
		editColNum.setColumns(4);
		editColNum.setText(Param[1]);
		PanelEdit.add(editColNum,c,index);
		index++;
		}
		c.gridy++;
		c.gridx=0;
		c.fill = GridBagConstraints.HORIZONTAL;
		if (group)
			PanelEdit.add(new JLabel("Длина мест:"),c,index);
		else
			PanelEdit.add(new JLabel("Длина места:"),c,index);
		index++;
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editLen = new JTextField(3);
		editLen.setColumns(4);
		editLen.setText(Param[2]);
		PanelEdit.add(editLen,c,index);
		index++;
		c.gridy++;
		c.gridx=0;
		c.fill = GridBagConstraints.HORIZONTAL;

		if (group)
			PanelEdit.add(new JLabel("Статус мест:"),c,index);
		else
			PanelEdit.add(new JLabel("Статус места:"),c,index);
		index++;
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		Values = new String[] {"Кресло","Стул","Откидное","Диван","Ремонт","Лестница","Стена"};

		JComboBox listStatus = new JComboBox(Values);
		// Param[3] must be non-empty; a first letter not listed leaves the combo on its default
		// first entry.
		switch (Param[3].charAt(0)){
		 	case 'К':listStatus.setSelectedIndex(0);break;
		 	case 'С':listStatus.setSelectedIndex(1);break;
		 	case 'О':listStatus.setSelectedIndex(2);break;
		 	case 'Д':listStatus.setSelectedIndex(3);break;
		 	case 'Р':listStatus.setSelectedIndex(4);break;
		 	case 'Л':listStatus.setSelectedIndex(5);break;
		 	case 'Т':listStatus.setSelectedIndex(6);break;
		 };

		PanelEdit.add(listStatus,c,index);
		index++;
		c.gridy++;
		c.gridx=0;
		c.fill = GridBagConstraints.HORIZONTAL;
		if (group)
			PanelEdit.add(new JLabel("Литера мест:"),c,index);
		else
			PanelEdit.add(new JLabel("Литера места:"),c,index);
		index++;
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editLitera = new JTextField(1);
		editLitera.setColumns(2);
		editLitera.setText(Param[4]);
		PanelEdit.add(editLitera,c,index);
		index++;
		c.gridy++;
		c.gridx=0;
		c.gridwidth=2;
	  	JCheckBox checkVisible;
		if (group)
			checkVisible = new JCheckBox("Присутствие мест",Param[5].equals("1"));
		else
			checkVisible = new JCheckBox("Присутствие места",Param[5].equals("1"));
		c.fill = GridBagConstraints.HORIZONTAL;
		PanelEdit.add(checkVisible,c,index);
		index++;
		c.gridy++;
	  	// Checked when Param[6] is '0' and written back inverted below. It is added without an
	  	// index, so it lands at position 11 without group and 7 with group.
	  	JCheckBox checknotInSale = new JCheckBox("В продаже",Param[6].equals("0"));
		PanelEdit.add(checknotInSale,c,index);
		c.gridy++;
   	 	c.gridx=0;
   	 	c.gridwidth=1;
   	 	JButton bt = new JButton ("Выполнить");
   	 	bt.addActionListener(lst);
		c.fill = GridBagConstraints.NONE;
   	 	PanelEdit.add(bt,c);
 		bt = new JButton ("Отмена");
  	 	bt.addActionListener(lst);
   	 	c.gridx=1;
   	 	PanelEdit.add(bt,c);
		if (ShowModal(bt,xPos,yPos)==btExecute) {
			// The status is resolved first because it decides whether the place number and litera
			// are kept.
			Param[3]=getStatus(listStatus);
			// The place number is taken only for a single place whose status passes
			// TInterval.isStatusPlace; otherwise, in group mode, or when left empty, it is stored
			// as '0'.
			if (!group) {
				if (TInterval.isStatusPlace(Param[3]))
					Param[1]=editColNum.getText();
				else
					Param[1]="0";
				if (Param[1].length()==0)
					Param[1]="0";
			}
			else
				Param[1]="0";
			Param[2]=editLen.getText();
			// Litera is likewise kept only for such statuses and cleared to an empty string
			// otherwise.
			if (TInterval.isStatusPlace(Param[3]))
				Param[4]=editLitera.getText();
			else
				Param[4]="";
			if (checkVisible.isSelected())
				Param[5]="1";
			else
				Param[5]="0";
			if (checknotInSale.isSelected())
				Param[6]="0";
			else
				Param[6]="1";


		 };
		 return modalresult;
 	}

	/**
	 * Param[0] is the row number and Param[1] the recalculation flag. existsPlace is inverted into
	 * canEmpty, so an empty row number is accepted only when existsPlace is false. aRowPos marks
	 * the row being renumbered so the duplicate check skips it.
	 */
	public int numberRowShow	( int xPos , int yPos, String[] Param,int aRowPos, String aNameRows, boolean existsPlace){
		whatdo=_NUMBER_ROW_;
		NameRows = aNameRows;
		RowPos = aRowPos;
		canEmpty = !existsPlace;
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		c.weightx=1;
		c.weighty=1;
		c.gridx=0;
		c.gridy=0;
		c.gridheight=1;
		c.gridwidth=1;

		c.fill = GridBagConstraints.HORIZONTAL;
		// Index 1 is the row number field and index 2 the recalculation box, both read by
		// verifynumberRowData.
		PanelEdit.add(new JLabel("Номер ряда:"),c,0);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editRowNum = new JTextField(3);
		editRowNum.setColumns(4);
		editRowNum.setText(Param[0]);
		PanelEdit.add(editRowNum,c,1);
		c.gridy++;
		c.gridx=0;
		c.gridwidth=2;
	    JCheckBox checkRecalc = new JCheckBox("Перерасчет номеров рядов",Param[1].equals("1"));
		c.fill = GridBagConstraints.HORIZONTAL;
   	 	PanelEdit.add(checkRecalc,c,2);
		c.gridy++;
   	 	c.gridwidth=1;
   	 	c.gridx=0;
   	 	JButton bt = new JButton ("Выполнить");
   	 	bt.addActionListener(lst);
		c.fill = GridBagConstraints.NONE;
   	 	PanelEdit.add(bt,c);
 		bt = new JButton ("Отмена");
  	 	bt.addActionListener(lst);
   	 	c.gridx=1;
   	 	PanelEdit.add(bt,c);
		if (ShowModal(bt,xPos,yPos)==btExecute) {
			Param[0]=editRowNum.getText();
            if (checkRecalc.isSelected())
				Param[1]="1";
			else
				Param[1]="0";
		 };
		 return modalresult;
 	}

	/**
	 * Param[0] is shown read-only and not written back; Param[1] (starting place number) and
	 * Param[2] (count) are returned. aColPos and aLinesCount limit how many places can be
	 * renumbered.
	 */
	public int recalc_numplaceShow( int xPos , int yPos, String[] Param ,int aColPos, int aLinesCount){
		whatdo=_RECALC_NUMPLACE_;
		ColPos = aColPos;
		LinesCount = aLinesCount;

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		c.weightx=1;
		c.weighty=1;
		c.gridx=0;
		c.gridy=0;
		c.gridheight=1;
		c.gridwidth=1;

		c.fill = GridBagConstraints.HORIZONTAL;
		// Positions 1, 3 and 5 hold the row, place and count fields; verifyrecalc_numPlaceData
		// reads 3 and 5.
		PanelEdit.add(new JLabel("Номер ряда:"),c,0);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editRowNum = new JTextField(3);
		editRowNum.setColumns(4);
		editRowNum.setText(Param[0]);
		editRowNum.setEditable(false);
		PanelEdit.add(editRowNum,c,1);
		c.gridy++;
		c.gridx=0;
		c.fill = GridBagConstraints.HORIZONTAL;
		PanelEdit.add(new JLabel("Номер места в ряду:"),c,2);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editPlaceNum = new JTextField(3);
		editPlaceNum.setColumns(4);
		editPlaceNum.setText(Param[1]);
		PanelEdit.add(editPlaceNum,c,3);
		c.gridy++;
		c.gridx=0;
		c.fill = GridBagConstraints.HORIZONTAL;
		PanelEdit.add(new JLabel("Кол-во мест для номерации:"),c,4);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editPlaceCount = new JTextField(3);
		editPlaceCount.setColumns(4);
		editPlaceCount.setText(Param[2]);
		PanelEdit.add(editPlaceCount,c,5);
		c.gridy++;
		c.gridx=0;
   	 	JButton bt = new JButton ("Выполнить");
   	 	bt.addActionListener(lst);
		c.fill = GridBagConstraints.NONE;
   	 	PanelEdit.add(bt,c);
 		bt = new JButton ("Отмена");
  	 	bt.addActionListener(lst);
   	 	c.gridx=1;
   	 	PanelEdit.add(bt,c);
		if (ShowModal(bt,xPos,yPos)==btExecute) {
			Param[1]=editPlaceNum.getText();
			Param[2]=editPlaceCount.getText();
		 };
		 return modalresult;
 	}

	/**
	 * Param[1] chooses the direction: '1' preselects the first radio button, and anything else,
	 * including null, the second. Param[2] is the shift amount. The ButtonGroup keeps one button
	 * selected, so writing back needs only the first button's state.
	 */
	public int moverowShow(int xPos , int yPos, String[] Param,int ARowPos,int aLinesCount){
		whatdo = _MOVE_ROW_;
		RowPos=ARowPos;
		LinesCount = aLinesCount;
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		c.weightx=1;
		c.weighty=1;
		c.gridx=0;
		c.gridy=0;
		c.gridheight=1;
		c.gridwidth=1;

		c.fill = GridBagConstraints.HORIZONTAL;
		PanelEdit.add(new JLabel("Номер ряда:"),c,0);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editRowNum = new JTextField(3);
		editRowNum.setColumns(4);
		editRowNum.setText(Param[0]);
		editRowNum.setEditable(false);
		PanelEdit.add(editRowNum,c,1);
		c.gridy++;
		c.gridx=0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth=2;
		ButtonGroup BG = new ButtonGroup();
		JRadioButton JRB = new JRadioButton("Сдвиг вправо","1".equals(Param[1]));
		BG.add(JRB);
		PanelEdit.add(JRB,c,2);
		c.gridy++;
		JRadioButton JLB = new JRadioButton("Сдвиг влево",!"1".equals(Param[1]));
		BG.add(JLB);
		PanelEdit.add(JLB,c,3);
		// The count field ends up at index 5, the position verifymoveRowData reads.
		c.gridy++;
		c.gridwidth=1;
		PanelEdit.add(new JLabel("Кол-во позиций:"),c,4);
		c.gridx=1;
		c.fill = GridBagConstraints.NONE;
		JTextField editPosCount = new JTextField(3);
		editPosCount.setColumns(4);
		editPosCount.setText(Param[2]);
		PanelEdit.add(editPosCount,c,5);
		c.gridy++;
		c.gridx=0;
   	 	JButton bt = new JButton ("Выполнить");
   	 	bt.addActionListener(lst);
		c.fill = GridBagConstraints.NONE;
   	 	PanelEdit.add(bt,c);
 		bt = new JButton ("Отмена");
  	 	bt.addActionListener(lst);
   	 	c.gridx=1;
   	 	PanelEdit.add(bt,c);
		if (ShowModal(bt,xPos,yPos)==btExecute) {
			if (JRB.isSelected())
				Param[1]="1";
			else
				Param[1]="0";
			Param[2]=editPosCount.getText();

		 };
		 return modalresult;
	}

	// The verify* methods read fields back by their insertion index in PanelEdit.
	private boolean verifyaddRowData() throws Exception{

		// Validation runs only when the row number field is non-empty; an empty one passes with
		// nothing else checked. Each numeric field is limited to three characters and must be
		// positive, so '-12' passes the length test, parses, and then fails the <= 0 check.
		String Str = ((JTextField) PanelEdit.getComponent(1)).getText();
		Integer Num;

		if (Str.length()>0) {
			if (Str.length()>3)
				throw new Exception("Неправильно задан номер ряда");
			try {
				Num = new Integer(Str);
			}
			catch (NumberFormatException e) {
				throw new Exception("Неправильно задан номер ряда");
			}
			if (Num.intValue()<=0)
				throw new Exception("Неправильно задан номер ряда");
			Str = ((JTextField) PanelEdit.getComponent(3)).getText();
			if (Str.length()==0)
				throw new Exception("Не задано кол-во рядов");
			if (Str.length()>3)
				throw new Exception("Неправильно задано кол-во рядов");
			Integer RowsCount;
			try
			{
				RowsCount = new Integer(Str);
			}
			catch (NumberFormatException e)
			{
				throw new Exception("Неправильно задано кол-во рядов");
			}
			if (RowsCount.intValue()<=0)
				throw new Exception("Неправильно задано кол-во рядов");
			// Example: row number 990 with 10 rows gives 1000 and is rejected; 989 with 10 passes.
			if (Num.intValue() + RowsCount.intValue() > 999)
				throw new Exception("Номера рядов превышают допустимое значение");
  	    	// With renumbering on, each existing row number plus the added count must also stay
  	    	// within 999. Chunks that trim to '=' or '-' are skipped, and a trailing partial chunk
  	    	// is dropped by the integer division. Any other chunk is parsed, and a parse failure
  	    	// reaches the listener as the error shown.
  	    	if (((JCheckBox) PanelEdit.getComponent(8)).isSelected()) {
  	   	    	for (int i=0 ; i<NameRows.length()/TInterval.NAMEROWLEN ; i++) {
					Str=NameRows.substring(i*TInterval.NAMEROWLEN,(i+1)*TInterval.NAMEROWLEN);
	  				Str = Str.trim();
					if ("=".equals(Str)|| "-".equals(Str))
	  					;
	  				else {
				    	int Value = (new Integer(Str)).intValue();
			   			if (Value+RowsCount.intValue()>999)
		    				throw new Exception("Номера рядов превышают допустимое значение");
		 			}
				}
		    }
		    // The places-per-row field is optional. Once it is given, the first place number
		    // becomes required and First + Count must not exceed 999: 1 + 999 is rejected, 1 + 998
		    // passes.
		    Str = ((JTextField) PanelEdit.getComponent(5)).getText();
			if (Str.length()>0) {
				if (Str.length()>3)
					throw new Exception("Неправильно задано кол-во мест в ряду");
			 	Integer Count;
				try {
					Count = new Integer(Str);
				}
				catch (NumberFormatException e) {
					throw new Exception("Неправильно задано кол-во мест в ряду");
				}
				Str = ((JTextField) PanelEdit.getComponent(7 )).getText();
				if (Str.length()==0 || Str.length()>3)
					throw new Exception("Неправильно задан номер первого места в ряду");
				Integer First;
				try {
					First = new Integer(Str);
				}
				catch (NumberFormatException e) {
					throw new Exception ("Неправильно задан номер первого места в ряду");
				}
				if (First.intValue()<=0)
					throw new Exception ("Неправильно задан номер первого места в ряду");
				if (First.intValue()+Count.intValue()>999)
					throw new Exception("Кол-во мест в ряду превышает допустимое значение");
			}
		}
		return true;
  	}

 	/**
 	 * Count must be a positive integer of up to three characters, and the last deleted row, RowPos
 	 * + Count - 1, must not pass the number of rows in NameRows. With 10 rows and RowPos 8, Count
 	 * 3 passes (10) and Count 4 fails (11).
 	 */
 	private boolean verifydeleteRowData() throws Exception  {
		String Str = ((JTextField) PanelEdit.getComponent(1)).getText();
		if (Str.length()==0)
		 	throw new Exception("Не задано кол-во рядов");
		if (Str.length()>3)
			throw new Exception("Неправильно задано кол-во рядов");
		Integer Count;
	 	try {
			Count = new Integer(Str);
		}
		catch (NumberFormatException e) {
			throw new Exception("Неправильно задано кол-во рядов");
		}
		if (Count.intValue()<=0)
			throw new Exception("Неправильно задано кол-во рядов");
		if (RowPos +Count.intValue()-1 > NameRows.length()/TInterval.NAMEROWLEN)
			throw new Exception("Кол-во рядов на удаление превышает кол-во рядов в макете");
		return true;
	}

	/**
	 * Checks only that the count field holds a positive integer of at most three characters; no
	 * limit from the layout is applied.
	 */
	private boolean verifyaddLineData() throws Exception  {
		String Str = ((JTextField) PanelEdit.getComponent(1)).getText();
		if (Str.length()==0)
		 	throw new Exception("Не задано кол-во линий");
		if (Str.length()>3)
			throw new Exception("Неправильно задано кол-во линий");
		Integer Count;
	 	try {
			Count = new Integer(Str);
		}
		catch (NumberFormatException e) {
			throw new Exception("Неправильно задано кол-во линий");
		}
		if (Count.intValue()<=0)
			throw new Exception("Неправильно задано кол-во линий");
		return true;
	}


	private boolean verifydeleteLineData() throws Exception  {
		String Str = ((JTextField) PanelEdit.getComponent(1)).getText();
		if (Str.length()==0)
		 	throw new Exception("Не задано кол-во линий");
		if (Str.length()>3)
			throw new Exception("Неправильно задано кол-во линий");
		Integer Count;
	 	try {
			Count = new Integer(Str);
		}
		catch (NumberFormatException e) {
			throw new Exception("Неправильно задано кол-во линий");
		}
		if (Count.intValue()<=0)
			throw new Exception("Неправильно задано кол-во линий");
		if (ColPos +Count.intValue()-1 > LinesCount)
			throw new Exception("Кол-во линий на удаление превышает кол-во линий в макете");
		return true;
	}

	/**
	 * Component positions depend on group: the combo is at 3 or 7, the length field at 1 or 5, and
	 * the litera field at 5 or 9, matching the order propertyPlaceShow used.
	 */
	private boolean verifypropertyPlaceData() throws Exception {
		String Str;
		String Status;
		Integer numPlace;
		if (group)
			Status=getStatus((JComboBox) PanelEdit.getComponent(3));
		else
			Status=getStatus((JComboBox) PanelEdit.getComponent(7));
		// For a single place, an empty place number is an error only when the status passes
		// TInterval.isStatusPlace and the presence check box at index 10 is selected. A non-empty
		// value must be a positive integer of up to three characters.
		if (!group) {
		 	Str = ((JTextField) PanelEdit.getComponent(3)).getText();
		 	if (Str.length()==0 && TInterval.isStatusPlace(Status))
		 		if ( ((JCheckBox) PanelEdit.getComponent(10)).isSelected())
					throw new Exception("Не задан нормер места");
			if (Str.length()>3)
				throw new Exception("Неправильно задан номер места");
			if (Str.length()>0) {
				try{
			  		numPlace= new Integer(Str);
		  		}
				catch (NumberFormatException e){
					throw new Exception("Неправильно задан номер места");
	   			};
				if (numPlace.intValue()<=0)
					throw new Exception("Неправильно задан номер места");
				}
		}
		if (group)
		 	Str = ((JTextField) PanelEdit.getComponent(1)).getText();
		else
		 	Str = ((JTextField) PanelEdit.getComponent(5)).getText();
		// The length needs one or two characters that parse as an integer.
		if (Str.length()==0)
			throw new Exception("Не задана длина места");
		if (Str.length()>2)
			throw new Exception("Неправильно задана длина места");
		try{
			numPlace = new Integer(Str);
		}
		catch (NumberFormatException e) {
			throw new Exception ("Неправильно задана длина места");
		}
		if (group)
		 	Str = ((JTextField) PanelEdit.getComponent(5)).getText();
		else
		 	Str = ((JTextField) PanelEdit.getComponent(9)).getText();
		// Litera may be empty or a single character.
		if (Str.length()>1)
			throw new Exception("Неправильно задана литера места");
		return true;
	}

 	/**
 	 * An empty row number passes only when canEmpty is set; any non-empty value must be a positive
 	 * integer of up to three characters.
 	 */
 	private boolean verifynumberRowData() throws Exception  {
		String Str = ((JTextField) PanelEdit.getComponent(1)).getText();
		if (Str.length()==0 && canEmpty)
		 ;
		else
		 if (Str.length()==0)
		 	throw new Exception("Не задан номер ряда");
		if (Str.length()>3)
			throw new Exception("Неправильно задан номер ряда");
		Integer Num;
	 	if (Str.length()>0) {
	 		try {
				Num = new Integer(Str);
			}
		  	catch (NumberFormatException e) {
			 	throw new Exception("Неправильно задан номер ряда");
		  	}
			if (Num.intValue()<=0)
				throw new Exception("Неправильно задан номер ряда");
			// Duplicates are checked only when renumbering is off, and chunk RowPos - 1, the row
			// being edited, is skipped. With row numbers 1, 2, 3 and RowPos 2, entering 3 is
			// rejected while 2 is accepted.
			if (!((JCheckBox) PanelEdit.getComponent(2)).isSelected())
  	   			for (int i=0 ; i<NameRows.length()/TInterval.NAMEROWLEN ; i++) {
					Str=NameRows.substring(i*TInterval.NAMEROWLEN,(i+1)*TInterval.NAMEROWLEN);
	  				Str = Str.trim();
	 				if ("=".equals(Str)|| "-".equals(Str))
	  					;
	  				else
	  					if (RowPos-1 != i) {
				    		Integer Value = (new Integer(Str)).intValue();
			   				if (Num.intValue() == Value.intValue()) {
		    					throw new Exception("Заданный номер ряда уже существует");
			   				}
		 				}
				}

		}

		return true;
  	}


	/**
	 * Reads the place number at index 3 and the count at index 5; the read-only row field at index
	 * 1 is not checked. Both values must be positive integers of up to three characters.
	 */
	private boolean verifyrecalc_numPlaceData() throws Exception {
		String Str = ((JTextField) PanelEdit.getComponent(3)).getText();
		if (Str.length()==0)
		 	throw new Exception("Не задан номер места");
		if (Str.length()>3)
			throw new Exception("Неправильно задан номер места");
		Integer numPlace;
		try{
			numPlace = new Integer(Str);
		}
		catch (NumberFormatException e) {
			throw new Exception ("Неправильно задан номер места");
		}
		if (numPlace.intValue() <=0)
			throw new Exception ("Неправильно задан номер места");
		Str = ((JTextField) PanelEdit.getComponent(5)).getText();
		if (Str.length()==0)
		 	throw new Exception("Не задано кол-во мест для номерации");
		if (Str.length()>3)
			throw new Exception("Неправильно задано кол-во мест для номерации");
			Integer CountPlace;
			try {
				CountPlace = new Integer(Str);
			}
			catch (NumberFormatException e) {
				throw new Exception("Неправильно задано кол-во мест в ряду");
			}
		if (CountPlace.intValue() <= 0)
			throw new Exception ("Неправильно задано кол-во мест в ряду");
		// The renumbered run must end within the line count: ColPos 3 and LinesCount 10 allow up
		// to 8 places (3 - 1 + 8 = 10), while 9 fails.
		if (ColPos-1+CountPlace.intValue() > LinesCount)
			throw new Exception("Кол-во мест в ряду не должно превышать заданного значения");
		return true;
	}
	/**
	 * The shift must be a positive integer of up to three characters, and LinesCount plus the
	 * shift must stay within 999: with 990 lines, 9 passes and 10 fails. The chosen direction does
	 * not enter the check.
	 */
	private boolean verifymoveRowData() throws Exception {
		String Str = ((JTextField) PanelEdit.getComponent(5)).getText();
		if (Str.length()==0)
		 	throw new Exception("Не задано кол-во позиций для сдвига");
		if (Str.length()>3)
			throw new Exception("Неправильно задано кол-во позиций для сдвига");
		Integer CountPos;
			try {
				CountPos = new Integer(Str);
			}
			catch (NumberFormatException e) {
				throw new Exception("Неправильно задано кол-во позиций для сдвига");
			}
		if (CountPos.intValue() <= 0)
			throw new Exception ("Неправильно задано кол-во позиций для сдвига");
		if (CountPos.intValue() + LinesCount > 999)
			throw new Exception ("Кол-во позиций для сдвига превышает попустимое значение");
		return true;
	}


	/**
	 * Shared by both buttons. Execute is recognised by its text, the default action command; any
	 * other button only disposes the dialog, leaving modalresult at btCancel.
	 */
	private ActionListener lst = new ActionListener() {
   	 	public void actionPerformed( ActionEvent e){
   	 		if (e.getActionCommand().equals("Выполнить")) {
 				try {
					switch (whatdo) {
						case _ADD_ROWS_: 			verifyaddRowData();break;
						case _DELETE_ROWS_:   		verifydeleteRowData();break;
						case _ADD_LINES_: 			verifyaddLineData();break;
						case _DELETE_LINES_:   		verifydeleteLineData();break;
						case _PROPERTY_PLACE_:		verifypropertyPlaceData();break;
						case _NUMBER_ROW_:			verifynumberRowData();break;
						case _RECALC_NUMPLACE_:  	verifyrecalc_numPlaceData();break;
						case _MOVE_ROW_: 			verifymoveRowData();break;
					};
				}
				catch (Exception E)	{
	  				// A failed check shows its message and returns before dispose, so the dialog
	  				// stays open with the typed input for correction and ShowModal keeps waiting.
	  				JOptionPane.showMessageDialog (PanelEdit,E.getMessage() ,
				       	"Ошибка ввода данных",JOptionPane.ERROR_MESSAGE,null);
	  				return;
				}
				// Reached only when the selected validator returned normally, or when whatdo has
				// no matching case.
				modalresult = btExecute;
			}
			// Disposing ends the modal show() call in ShowModal, which then returns modalresult to
			// the Show method.
			DialogEdit.dispose();
  	 	};
  	};


}
