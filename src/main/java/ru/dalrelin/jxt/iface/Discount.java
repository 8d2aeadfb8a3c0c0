package ru.dalrelin.jxt.iface;

import java.awt.Color;

import ru.dalrelin.jxt.iface.data.JXTstruct;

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
        this.ida = Integer.valueOf(((Long)Fare.getValue(StructDiscount, Fare.DISCOUNT_PROPERTY, (short)1)).intValue());
        this.Name = (String)Fare.getValue(StructDiscount, Fare.NAME_PROPERTY, (short)0);
        this.FColor = InterfaceUtils.getColor((String)Fare.getValue(StructDiscount, Fare.COLOR_PROPERTY, (short)0));
        this.rate = ((Number)Fare.getValue(StructDiscount, Fare.RATE_PROPERTY, (short)2)).floatValue();
    }
}
