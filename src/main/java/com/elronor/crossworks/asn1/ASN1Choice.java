/*
 * Holds one selected alternative of an ASN.1 CHOICE as an ASN1ChoiceValue. The ASN1ChoiceMap
 * supplied by each subclass translates between that value and an ASN1Object: decode() runs the
 * map's decode on incoming objects, and toASN1Object() runs its encode on the current choice.
 * Every constructor and public setter stores through the protected setChoice(ASN1ChoiceValue).
 */
package com.elronor.crossworks.asn1;

/**
 * Base class for ASN.1 CHOICE types.
 */
public abstract class ASN1Choice
        implements ASN1Type {
    /**
     * This initialiser runs before any subclass field initialiser or constructor body, so
     * getDefaultChoiceMap cannot rely on the subclass's own fields.
     */
    protected ASN1ChoiceMap choiceMap = getDefaultChoiceMap();

    protected ASN1ChoiceValue choice;

    protected ASN1Choice() {
    }

    public ASN1Choice(ASN1Object anyObj)
            throws CodingException {
        this();
        decode(anyObj);
    }

    protected ASN1Choice(ASN1Type choice) {
        this();
        setChoice(choice);
    }

    protected ASN1Choice(int contextSpecific, Object choice) {
        this();
        setChoice(new ASN1ChoiceValue(contextSpecific, choice));
    }

    public void decode(ASN1Object anyObj) throws CodingException {
        setChoice(choiceMap.decode(anyObj));
    }

    public boolean equals(Object thatObj) {
        if (thatObj == null) {
            return false;
        }
        if (this == thatObj) {
            return true;
        }
        if (!this.getClass().equals(thatObj.getClass())) {
            return false;
        }
        // Equal only for the same runtime class and equal choice values, so a subclass instance
        // never equals a parent-class instance.
        return (this.choice.equals(((ASN1Choice) thatObj).choice));
    }

    public Object getChoice() {
        return ((choice == null) ? null : choice.getValue());
    }

    public int getTag() {
        // Returns -1 while no alternative is set.
        return (choice == null ? -1 : choice.getTag());
    }

    protected abstract ASN1ChoiceMap getDefaultChoiceMap();

    public void setChoice(ASN1Type choice) {
        setChoice(new ASN1ChoiceValue(choice));
    }

    public void setChoice(ASN1Object choice) {
        setChoice(new ASN1ChoiceValue(choice));
    }

    public void setChoice(int index, ASN1Type choice) {
        setChoice(new ASN1ChoiceValue(index, choice));
    }

    public void setChoice(int index, ASN1Object choice) {
        setChoice(new ASN1ChoiceValue(index, choice));
    }

    public void setDefaultChoice(ASN1Type defaultChoice) {
        // Index -1 is passed through to ASN1ChoiceValue to mark the default alternative.
        setChoice(new ASN1ChoiceValue(-1,
                defaultChoice));
    }

    public void setDefaultChoice(ASN1Object defaultChoice) {
        setChoice(new ASN1ChoiceValue(-1,
                defaultChoice));
    }

    /**
     * Every other setter and constructor funnels here, so overriding this method sees each
     * assignment.
     */
    protected void setChoice(ASN1ChoiceValue value) {
        choice = value;
    }

    public ASN1Object toASN1Object() throws CodingException {
        return (choiceMap.encode(choice));
    }
}
