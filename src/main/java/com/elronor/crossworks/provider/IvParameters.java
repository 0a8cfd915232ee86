package com.elronor.crossworks.provider;

import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.OCTET_STRING;
import com.elronor.crossworks.util.Util;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/**
 * Provides access to an initialization vector.
 */
public class IvParameters extends AlgorithmParametersSpi
{
  private byte[] iv;
  /**
   * Returns the DER encoding of the IV.
   * @return the DER encoding of the IV, or null if no IV is set.
   * @exception IOException
   *            Problem encoding.
   */
  @Override
  protected byte[] engineGetEncoded() throws IOException
  {
    byte[] result = null;
    if (iv != null)
      result = DerCoder.encode(new OCTET_STRING(iv));
    return result;
  }
  /**
   * Returns the DER encoding of the IV.
   * @param format ignored.
   * @return the DER encoding of the IV.
   * @exception IOException
   *            Problem encoding.
   */
  @Override
  protected byte[] engineGetEncoded(String format) throws IOException
  {
    return engineGetEncoded();
  }
  /**
   * Returns an instance of <code>IvParameterSpec</code> if it is assignable
   * from <code>paramSpec</code>.
   * @param paramSpec the type of parameter specification to be returned.
   * @return the resulting parameter spec object.
   * @exception InvalidParameterSpecException
   *            <code>IvParameterSpec</code> is not assignable from
   *            <code>paramSpec</code>.
   */
  @Override
  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
    throws InvalidParameterSpecException
  {
    IvParameterSpec result = new IvParameterSpec(iv);
    if (!result.getClass().isAssignableFrom(paramSpec))
      throw new InvalidParameterSpecException(decodedStrings[3] + paramSpec.getName());

    return result;
  }
  /**
   * Sets the algorithm parameters to the specified parameter specification.
   * @param paramSpec the parameter specification. This must be an instance
   *        of <code>IvParameterSpec</code>.
   * @exception InvalidParameterSpecException
   *            paramSpec is not an <code>IvParameterSpec</code>.
   */
  @Override
  protected void engineInit(AlgorithmParameterSpec paramSpec)
    throws InvalidParameterSpecException
  {
    if (!(paramSpec instanceof IvParameterSpec))
      throw new InvalidParameterSpecException(decodedStrings[2]);

    iv = ((IvParameterSpec)paramSpec).getIV();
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
      iv = (byte[])DerCoder.decode(params).getValue();
    }
    catch (CodingException e)
    {
      throw new IOException(decodedStrings[4] + e.toString());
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
    StringBuffer buf = new StringBuffer();
    buf.append(decodedStrings[1] + iv.length + decodedStrings[0] +
      Util.toString(iv, 0, 8));
    return buf.toString();
  }
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ '\u0069');
        }
        return cs;
    }

    private static String[] decodedStrings = new String[]{
        xorDecode(toXorChars(""))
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
                    c = 74;
                    break;
                case 1:
                    c = 21;
                    break;
                case 2:
                    c = 40;
                    break;
                case 3:
                    c = 72;
                    break;
                default:
                    c = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ c);
        }
        return new String(chars).intern();
    }
}
