package branorel.util;

import branorel.server.util.Base64;

/**
 * Base64 encoding and decoding under the name the server code uses. The work is done by
 * {@link branorel.server.util.Base64}: encode/decode of a String or a byte[], each declaring
 * IOException.
 */
public class NFBase64 extends Base64
{
}
