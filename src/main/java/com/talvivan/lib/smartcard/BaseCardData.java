/*
 * Holds the identity, name, number, alias and card type that card records share, all in
 * serializable fields.
 */
package com.talvivan.lib.smartcard;

import java.io.Serializable;

/**
 * What both card records share; Java-serialized into the card cache.
 */
public class BaseCardData implements Serializable {

    /**
     * Java serializes an enum constant by its name, so renaming a constant breaks records already
     * cached.
     */
    public enum CardType { cartaoCidadao, dnie }

    protected String identity;
    protected String name;
    protected String number;
    protected String alias;
    protected CardType cardType;

    public String getName() {
        return name;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
