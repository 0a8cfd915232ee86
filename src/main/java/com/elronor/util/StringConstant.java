package com.elronor.util;

import java.io.Serializable;

/**
 *  String constants.
 * 
 */
public class StringConstant extends com.elronor.util.Constant
        implements
            Serializable {
    static final long serialVersionUID = 6470437890716694369L;

    /**
     *  Protected constructor for subclasses.
     * @param value
     *            the value of constant to create.
     */
    protected StringConstant(String value) {
        super(value);
    }

    /**
     *  Returns the value of the constant.
     * @return the value of the constant.
     */
    public String getValue() {
        return (String) getBasicValue();
    }

    /**
     *  Tests for equality with the java.lang.String type instead of object.
     * @param str
     *            the string to test for equality.
     */
    public boolean equals(String str) {
        return getValue().equals(str);
    }

}/* end class StringConstant */
