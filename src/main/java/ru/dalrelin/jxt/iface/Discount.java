package ru.dalrelin.jxt.iface;

import java.awt.Color;

import ru.dalrelin.jxt.iface.data.JXTstruct;
import ru.dalrelin.jxt.iface.data.JXTvalue;

/**
 * Скидка тарифа: элемент массива discount внутри тарифа.
 * Поля: discount (идентификатор), name, color, rate (цена места со скидкой, заменяет цену тарифа).
 */
class Discount {
    public Integer ida;
    public String Name;
    public Color FColor;
    public float rate;

    public Discount(JXTstruct StructDiscount) {
        this.ida = Integer.valueOf(((Long)Fare.getValue(StructDiscount, Fare.DISCOUNT_PROPERTY, JXTvalue.INTEGER)).intValue());
        this.Name = (String)Fare.getValue(StructDiscount, Fare.NAME_PROPERTY, JXTvalue.STRING);
        this.FColor = InterfaceUtils.getColor((String)Fare.getValue(StructDiscount, Fare.COLOR_PROPERTY, JXTvalue.STRING));
        this.rate = ((Number)Fare.getValue(StructDiscount, Fare.RATE_PROPERTY, JXTvalue.DOUBLE)).floatValue();
    }
}
