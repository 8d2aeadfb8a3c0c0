/*
 * Turns a popup command into an action code and runs it on the sector. Three fixed command strings
 * map to codes 3001, 3000 and 5000. A command equal to a discount's Name selects that discount and
 * uses code 4000. The sector then replays the action over its stored mouse positions and, if
 * changed, notifies its parent.
 */
package ru.dalrelin.jxt.iface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Listens for sale popup menu commands and performs the matching action on the sector
 *
 */
class SaleActionListener implements ActionListener  {
    private JXTsector FSector;
    private Vector FDiscount;

    public SaleActionListener(JXTsector sector, Vector discounts) {
        super();
        FSector=sector;
        FDiscount = discounts;
    }
    public void actionPerformed(ActionEvent e) {
        int whatdo=0;
        if (e.getActionCommand().equals("УМЕНЬШИТЬ СХЕМУ"))
            whatdo=3001;
        if (e.getActionCommand().equals("УВЕЛИЧИТЬ СХЕМУ"))
            whatdo=3000;
        if (e.getActionCommand().equals("Удалить скидки"))
            whatdo=5000;
        // Discounts are checked last, so a matching name overrides a fixed command, and the first
        // matching discount wins. An unmatched command leaves code 0.
        if (FDiscount!=null && FDiscount.size()>0){
            for (int i=0; i<FDiscount.size(); i++){
                if (e.getActionCommand().equals(((Discount)FDiscount.get(i)).Name)){
                    whatdo = 4000;
                    FSector.selectedDiscount = ((Discount)FDiscount.get(i)).ida;
                    break;
                }
            }
        }

        if (FSector.DiscountPlace!=null) FSector.DiscountPlace.clear();
        FSector.doPlaces(whatdo, FSector.getPosMouseDown(), FSector.getPosMouseUp());

        //notify the parent that the sector has changed
        if (FSector.changed) FSector.parent.send(null, "changed", FSector.id, null, null);
        return;

    }

}
