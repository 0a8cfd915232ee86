package com.elronor.crossworks.provider;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Provides parameters for the DSA Signature algorithm.
 */
public class DSAParameters extends AlgorithmParametersSpi implements DSAParams
{
  private BigInteger generator;
  private BigInteger prime;
  private BigInteger subprime;

  /**
   * Returns the base generator (g) component.
   * @return the base generator (g) component.
   */
  public BigInteger getG()
  {
    return generator;
  }

  /**
   * Sets the base generator (g) component.
   * @param value the base generator (g) component.
   */
  public void setG(BigInteger value)
  {
    generator = value;
  }
  /**
   * Returns the prime (p) component.
   * @return the prime (p) component.
   */
  public BigInteger getP()
  {
    return prime;
  }

  /**
   * Sets the prime (p) component.
   * @param value the prime (p) component.
   */
  public void setP(BigInteger value)
  {
    prime = value;
  }
  /**
   * Returns the subprime (q) component.
   * @return the subprime (q) component.
   */
  public BigInteger getQ()
  {
    return subprime;
  }

  /**
   * Sets the subprime (q) component.
   * @param value the subprime (q) component.
   */
  public void setQ(BigInteger value)
  {
    subprime = value;
  }
  /**
   * Encodes the parameters.
   * @return SEQUENCE { 3 INTEGERs }.
   */
  public ASN1Object toASN1Object()
  {
    SEQUENCE content = new SEQUENCE();
    content.addComponent(new INTEGER(getP()));
    content.addComponent(new INTEGER(getQ()));
    content.addComponent(new INTEGER(getG()));
    return content;
  }
  /**
   * Decodes the parameters.
   * @param content SEQUENCE {3 INTEGERS}.
   * @exception     CodingException <code>content</code> is not a SEQUENCE
   *                of at least three components.
   */
  public void decode(ASN1Object content) throws CodingException
  {
    if (!content.isA(ASN.SEQUENCE))
      throw new CodingException();
    if (content.countComponents() < 3)
      throw new CodingException();

    setP((BigInteger)content.getComponentAt(0).getValue());
    setQ((BigInteger)content.getComponentAt(1).getValue());
    setG((BigInteger)content.getComponentAt(2).getValue());
  }
  /**
   * Returns an encoding of these parameters.
   * @return an encoding of these parameters.
   * @exception IOException
   *            Problem encoding the parameters.
   */
  @Override
  protected byte[] engineGetEncoded() throws IOException
  {
    return DerCoder.encode(toASN1Object());
  }
  /**
   * Returns an encoding of these parameters.
   * @param format ignored.
   * @return an encoding of these parameters.
   * @exception IOException
   *            Problem encoding the parameters.
   */
  @Override
  protected byte[] engineGetEncoded(String format) throws IOException
  {
    return engineGetEncoded();
  }
  /**
   * Returns an instance of <code>DSAParameterSpec</code> if it is assignable
   * from <code>paramSpec</code>.
   * @param paramSpec the type of parameter specification to be returned.
   * @return the resulting parameter spec object.
   * @exception InvalidParameterSpecException
   *            <code>DSAParameterSpec</code> is not assignable from
   *            <code>paramSpec</code>.
   */
  @Override
  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
    throws InvalidParameterSpecException
  {
    DSAParameterSpec result = new DSAParameterSpec(getP(), getQ(), getG());
    if (!result.getClass().isAssignableFrom(paramSpec))
      throw new InvalidParameterSpecException(decodedStrings[2] + paramSpec.getName());

    return result;
  }
  /**
   * Sets the algorithm parameters to the specified parameter specification.
   * @param paramSpec the parameter specification. This must be an instance
   *        of <code>DSAParameterSpec</code>.
   * @exception InvalidParameterSpecException
   *            paramSpec is not a <code>DSAParameterSpec</code>.
   */
  @Override
  protected void engineInit(AlgorithmParameterSpec paramSpec)
    throws InvalidParameterSpecException
  {
    if (paramSpec instanceof DSAParameterSpec)
    {
      DSAParameterSpec spec = (DSAParameterSpec)paramSpec;
      setG(spec.getG());
      setP(spec.getP());
      setQ(spec.getQ());
    }
    else
    {
      throw new InvalidParameterSpecException(decodedStrings[1]);
    }
  }
  /**
   * Initializes these parameters with <code>params</code>.
   * @param params the encoded parameters.
   * @exception IOException
   *            Problems decoding the parameters.
   */
  @Override
  protected void engineInit(byte[] params) throws IOException
  {
    try
    {
      decode(DerCoder.decode(params));
    }
    catch (CodingException e)
    {
      throw new IOException(decodedStrings[0] + e.toString());
    }
  }
  /**
   * Initializes these parameters with <code>params</code>.
   * @param params the encoded parameters.
   * @param format ignored.
   * @exception IOException
   *            Problems decoding the parameters.
   */
  @Override
  protected void engineInit(byte[] params, String format)
    throws IOException
  {
    engineInit(params);
  }
  /**
   * Returns a formatted string representation of these parameters.
   * @return a formatted string representation of these parameters.
   */
  @Override
  protected String engineToString()
  {
    StringBuffer result = new StringBuffer();
    result.append("\n");
    result.append(decodedStrings[4]).append(
      getG().toString(16)).append("\n");

    result.append(decodedStrings[3]).append(
      getP().toString(16)).append("\n");
    result.append(decodedStrings[5]).append(
      getQ().toString(16)).append("\n");
    return result.toString();
  }
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ '\u006d');
        }
        return cs;
    }

    private static String[] decodedStrings = new String[]{
        xorDecode(toXorChars(""))
        ,xorDecode(toXorChars(""))
        ,xorDecode(toXorChars(""))
        ,xorDecode(toXorChars(""))
        ,xorDecode(toXorChars(""))
        ,xorDecode(toXorChars(""))
    };

    private static String xorDecode(char[] chars) {
        char c;
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c = 111;
                    break;
                case 1:
                    c = 86;
                    break;
                case 2:
                    c = 70;
                    break;
                case 3:
                    c = 111;
                    break;
                default:
                    c = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ c);
        }
        return new String(chars).intern();
    }
}
