package com.elronor.crossworks.x509.extensions;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;

/**
 * Defines a 'DEA Schedules' extension for X.509 certificates.
 * The schedules are encoded as a BIT STRING.
 * @see com.elronor.crossworks.asn1.ASN#BIT_STRING
 * @see V3Extensions
 * @see V3Extension
 */

public class DeaSchedules
  extends V3Extension {

  boolean schedules[];

  public DeaSchedules() {
  }
 
  /**
   * Builds a DeaSchedules using the passed boolean array.
   * A boolean array may be obtained from a BIT_STRING using
   * the method 'toBooleanArray()'.
   * @param booleanArray The boolean array to use.
   * @see com.elronor.crossworks.asn1.BIT_STRING#toBooleanArray
   */
  public DeaSchedules(
    boolean booleanArray[]) {

    setSchedules(booleanArray);
  }

  /**
   * Builds a DeaSchedules class using an integer value to
   * indicate the Schedules. The integer will be wrapped in a 
   * BIT_STRING and then used to populate the schedules array.
   * @param value The value to be used.
   */
  public DeaSchedules(
    int value) {

    byte bytes[] = {(byte)value};
    setSchedules(new BIT_STRING(bytes).toBooleanArray());
  }

  /**
   * Decodes the extension. Expects <code>asn1Object</code> to be a BIT_STRING.
   * @param asn1Object The BIT_STRING holding the boolean array.
   * @exception CodingException Thrown if unable to decode the Schedules.
   * @see V3Extension#decode(ASN1Object)
   */
  public void decode(
    ASN1Object asn1Object)
    throws CodingException {

    schedules = ((BIT_STRING)asn1Object).toBooleanArray();
  }

  /**
   * Returns the extension's object identifier.
   * @return The extension's object identifier.
   */
  public ObjectID getObjectID() {
    return ObjectID.id_dea_Schedules;
  }

  /**
   * Returns the boolean array representing the Schedules
   * @return The boolean array representing the Schedules
   */
  public boolean[] getSchedules() {
    return schedules;
  }

  /**
   * Sets the boolean array representing the Schedules.
   * @param booleanArray The boolean array representing the Schedules.
   */
  public void setSchedules(
    boolean booleanArray[]) {

    schedules = booleanArray;
  }

  /**
   * Returns a BIT_STRING for this extension.
   * The BIT_STRING data is generated from the current settings
   * of the schedules array.
   * @return The BIT_STRING generated from the data contained
   * in this extension.
   */
  public ASN1Object toASN1Object()
    throws CodingException {

    return new BIT_STRING(schedules);
  }

  /**
   * Returns a string representation of this class.
   * @return A string representation of this class.
   */
  public String toString() {
    return new BIT_STRING(schedules).toString();
  }
}
