// Stand-in of the chart engine: the password key (a one-way hash) stored for each user.
package branorel.graphics;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class NFParseStream {

  protected static final int ITERATIONS = 20000;

  /**
   * The key stored for a user's password: PBKDF2 (HMAC-SHA256) of the
   * password, salted with the user name, in hexadecimal.
   */
  public static String genKeyString (String user, String password) {
    try {
      PBEKeySpec spec = new PBEKeySpec (password.toCharArray (),
        ("NFParseStream:" + user).getBytes (StandardCharsets.UTF_8), ITERATIONS, 256);
      byte[] hash = SecretKeyFactory.getInstance ("PBKDF2WithHmacSHA256").generateSecret (spec).getEncoded ();
      StringBuffer buf = new StringBuffer ();
      for (int i = 0; i < hash.length; i++) {
        buf.append (Character.forDigit ((hash[i] >> 4) & 0xf, 16));
        buf.append (Character.forDigit (hash[i] & 0xf, 16));
      }
      return buf.toString ();
    }
    catch (GeneralSecurityException e) {
      throw new RuntimeException (e);
    }
  }
}
