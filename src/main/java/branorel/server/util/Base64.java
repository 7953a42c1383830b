package branorel.server.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringBufferInputStream;

/**
 * Utility class for Base64 encoding and decoding.
 */
public class Base64
{
	/**
	 * Encoding reads in chunks of this size. Up to two leftover bytes are carried to the front of
	 * the buffer between reads.
	 */
	private final static int	BUFFER_SIZE					= 1024;

	/**
	 * The base 64 alphabet.
	 */
	private static byte[]	ALPHABET	=
	{
		(byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F',
		(byte)'G', (byte)'H', (byte)'I', (byte)'J', (byte)'K', (byte)'L',
		(byte)'M', (byte)'N', (byte)'O', (byte)'P', (byte)'Q', (byte)'R',
		(byte)'S', (byte)'T', (byte)'U', (byte)'V', (byte)'W', (byte)'X',
		(byte)'Y', (byte)'Z', (byte)'a', (byte)'b', (byte)'c', (byte)'d',
		(byte)'e', (byte)'f', (byte)'g', (byte)'h', (byte)'i', (byte)'j',
		(byte)'k', (byte)'l', (byte)'m', (byte)'n', (byte)'o', (byte)'p',
		(byte)'q', (byte)'r', (byte)'s', (byte)'t', (byte)'u', (byte)'v',
		(byte)'w', (byte)'x', (byte)'y', (byte)'z', (byte)'0', (byte)'1',
		(byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7',
		(byte)'8', (byte)'9', (byte)'+', (byte)'/', (byte)'='
	};

	// First sextet: the high 6 bits of byte 0 (0xFC -> 1111 1100), shifted
	// so they are the low order bits.
	private static final int firstSextet(byte[] bytes, int offset)
	{
		// Masking before the shift drops the byte's sign extension. Example: "Man" (0x4D 0x61
		// 0x6E) gives sextets 19, 22, 5, 46, i.e. "TWFu".
		return (bytes[offset] & 0xfc) >> 2;
	}


	// Second sextet (2 bits from 0-pos, 4 bits from 1-pos)
	private static final int secondSextet(byte[] bytes, int offset)
	{
		return ((bytes[offset] & 0x03) << 4) |
				((bytes[offset + 1] & 0xf0) >>> 4);
	}


	// Third sextet (4 bits from 1-pos, 2 bits from 2-pos)
	private static final int thirdSextet(byte[] bytes, int offset)
	{
		return ((bytes[offset + 1] & 0x0f) << 2) |
				((bytes[offset + 2] & 0xc0) >>> 6);
	}


	// Fourth sextet (6 bits from 2-pos)
	private static final int fourthSextet(byte[] bytes, int offset)
	{
		return bytes[offset + 2] & 0x3f;
	}


	/**
	 * Encodes a string of text.
	 */
	public static String encode(String text) throws IOException
	{
		// StringBufferInputStream keeps only the low eight bits of each char, so characters above
		// U+00FF do not round-trip.
		StringBufferInputStream inStream	= new StringBufferInputStream(text);
		ByteArrayOutputStream outStream	= new ByteArrayOutputStream();
		encode(inStream, outStream);
		return outStream.toString();
	}


	/**
	 * Encodes a byte array.
	 */
	public static byte[] encode(byte[] bytes) throws IOException
	{
		ByteArrayInputStream inStream	= new ByteArrayInputStream(bytes);
		ByteArrayOutputStream outStream	= new ByteArrayOutputStream();
		encode(inStream, outStream);
		return outStream.toByteArray();
	}


	/**
	 * Encodes an input stream in base64 representation.
	 */
	public static void encode(InputStream inStream, OutputStream outStream)
		throws IOException
	{
		byte inBuf[]	= new byte[BUFFER_SIZE];

		int inSize		= -1;
		int toRead		= 0;

		int lineLength	= 0;

		// New data goes after the carried-over bytes. The loop ends when read returns -1.
		while ((inSize = inStream.read(inBuf, toRead, BUFFER_SIZE - toRead)) > 0)
		{
			inSize += toRead;
			toRead = 0;	

			if (inSize < 3)
			{
				// There are not enough bytes yet, so just go on reading.
				toRead = inSize;
				continue;
			}

			// Only whole three-byte groups are encoded now. Example: 1024 bytes give 1023, leaving
			// one byte for the next read.
			int minSize = ((inSize / 3) * 3);
			int i = 0;

			while (i < minSize)
			{
				// Encode the three bytes

				int sextetNumber1 = firstSextet(inBuf, i);
				int sextetNumber2 = secondSextet(inBuf, i);
				int sextetNumber3 = thirdSextet(inBuf, i);
				int sextetNumber4 = fourthSextet(inBuf, i);

				// the line length counter restarts after 73 to 76 chars;
				// no line break is written
				switch (lineLength)
				{
					case 73:
						outStream.write(ALPHABET[sextetNumber1]);
						outStream.write(ALPHABET[sextetNumber2]);
						outStream.write(ALPHABET[sextetNumber3]);
						outStream.write(ALPHABET[sextetNumber4]);
						lineLength = 1;
						break;

					case 74:
						outStream.write(ALPHABET[sextetNumber1]);
						outStream.write(ALPHABET[sextetNumber2]);
						outStream.write(ALPHABET[sextetNumber3]);
						outStream.write(ALPHABET[sextetNumber4]);
						lineLength = 2;
						break;

					case 75:
						outStream.write(ALPHABET[sextetNumber1]);
						outStream.write(ALPHABET[sextetNumber2]);
						outStream.write(ALPHABET[sextetNumber3]);
						outStream.write(ALPHABET[sextetNumber4]);
						lineLength = 3;
						break;

					case 76:
						outStream.write(ALPHABET[sextetNumber1]);
						outStream.write(ALPHABET[sextetNumber2]);
						outStream.write(ALPHABET[sextetNumber3]);
						outStream.write(ALPHABET[sextetNumber4]);
						lineLength = 4;
						break;

					default:
						outStream.write(ALPHABET[sextetNumber1]);
						outStream.write(ALPHABET[sextetNumber2]);
						outStream.write(ALPHABET[sextetNumber3]);
						outStream.write(ALPHABET[sextetNumber4]);
						lineLength += 4;
				}

				i += 3;
			}

			// Leftover bytes move to the front and the rest are zeroed, so the padding case below
			// reads zero bits past the real data.
			for (int j = 0; j < 3; j++)
			{
				// Save what we couldn't encode

				inBuf[j] = j < (inSize - i) ? inBuf[i + j] : 0;
			}

			toRead = inSize - i;
		}

		// One leftover byte gives two characters and "=="; two give three and "=". Example: "M"
		// gives "TQ==". Empty input writes nothing.
		switch (toRead)
		{
			case 1:
				outStream.write(ALPHABET[firstSextet(inBuf, 0)]);
				outStream.write(ALPHABET[secondSextet(inBuf, 0)]);
				outStream.write((byte)'=');
				outStream.write((byte)'=');
				break;

			case 2:
				outStream.write(ALPHABET[firstSextet(inBuf, 0)]);
				outStream.write(ALPHABET[secondSextet(inBuf, 0)]);
				outStream.write(ALPHABET[thirdSextet(inBuf, 0)]);
				outStream.write((byte)'=');
				break;

			default :
				break;
		}

		outStream.flush();
	}


	// Sextets 0 and 1 make the first byte
	private static final int firstDecodedByte(byte[] sextets, int offset)
	{
		// All 6 bits of sextet 0 become the high 6 bits, the 0x30 bits of
		// sextet 1 become the low 2 bits.
		return ((sextets[offset] & 0x3f) << 2) |
				((sextets[offset + 1] & 0x30) >>> 4);
	}


	// Sextets 1 and 2 make the second byte
	private static final int secondDecodedByte(byte[] sextets, int offset)
	{
		// The low 4 bits (0x0F) of sextet 1 become the high 4 bits, the
		// 0x3C bits of sextet 2 become the low 4 bits.
		return ((sextets[offset + 1] & 0x0f) << 4) |
				((sextets[offset + 2] & 0x3c) >>> 2);
	}


	// Sextets 2 and 3 make the third byte
	private static final int thirdDecodedByte(byte[] sextets, int offset)
	{
		// The low 2 bits (0x03) of sextet 2 become the high 2 bits, all
		// 6 bits (0x3F) of sextet 3 become the low 6 bits.
		return ((sextets[offset + 2] & 0x03) << 6) |
				(sextets[offset + 3] & 0x3f);
	}


	// Maps a base64 character to its sextet value; '=' gives 65, any other
	// character -1
	private static final int decodeSextet(int sextetFromBase64)
	{
		if (sextetFromBase64 >= 'A' && sextetFromBase64 <= 'Z')
		{
			return sextetFromBase64 - 'A';
		}

		if (sextetFromBase64 >= 'a' && sextetFromBase64 <= 'z')
		{
			return sextetFromBase64 - 'a' + 26;
		}

		if (sextetFromBase64 >= '0' && sextetFromBase64 <= '9')
		{
			return sextetFromBase64 - '0' + 52;
		}

		switch (sextetFromBase64)
		{
			case (int)'+':
				return 62;

			case (int)'/':
				return 63;

			// 65 lies outside 0..63, which lets decode tell padding apart from data.
			case (int)'=':
				return 65;

			default:
				return -1;
		}
	}


	/**
	 * Decodes a string of base64 characters.
	 */
	public static String decode(String text) throws IOException
	{
		StringBufferInputStream inStream	= new StringBufferInputStream(text);
		ByteArrayOutputStream outStream	= new ByteArrayOutputStream();
		decode(inStream, outStream);
		return outStream.toString();
	}


	/**
	 * Decodes a byte array in base64 representation.
	 */
	public static byte[] decode(byte[] bytes) throws IOException
	{
		ByteArrayInputStream inStream	= new ByteArrayInputStream(bytes);
		ByteArrayOutputStream outStream	= new ByteArrayOutputStream();
		decode(inStream, outStream);
		return outStream.toByteArray();
	}


	/**
	 * Decodes an input stream in base64 representation.
	 *
	 * @param outStream
	 *   The stream to collect the decoded bytes.
	 */
	public static void decode(InputStream inStream, OutputStream outStream)
		throws IOException
	{
		int charCount				= 0;
		byte[] tempBuf				= new byte[BUFFER_SIZE];
		byte[] in					= new byte[4];
		int inPtr					= 0;

		int read					= -1;

		int decodedByte;

		readLoop:
		while ((read = inStream.read(tempBuf)) > 0) 
		{
			int ptr = 0;

			while (ptr < read)
			{
				// A group of four sextets may span reads; charCount and inPtr carry over to the
				// next read.
				while (charCount < 4)
				{
					// the group is incomplete; continue with the next read
					if (ptr >= read)
						continue readLoop;

					// Characters outside the alphabet, such as line breaks, are skipped and do not
					// count toward the group. Bytes are sign-extended, so non-ASCII bytes also
					// give -1.
					if ((decodedByte = decodeSextet(tempBuf[ptr++])) >= 0)
						in[inPtr++] = (byte)decodedByte;
					else
						continue;

					charCount++;
				}

				// Padding in the third slot means one data byte; padding in the fourth means two.
				// Decoding stops at the first padded group and ignores any input after it.
				if (in[2] == (byte)65)
				{
					// This is the end. Use the first byte and end
					outStream.write(firstDecodedByte(in, 0));
					outStream.flush();
					return;
				}
				else
				{
					if (in[3] == (byte)65)
					{
						// Just two bytes to use
						outStream.write(firstDecodedByte(in, 0));
						outStream.write(secondDecodedByte(in, 0));
						outStream.flush();
						return;
					}
					else
					{
						// Go normally, three bytes for all 4 sextets
						outStream.write(firstDecodedByte(in, 0));
						outStream.write(secondDecodedByte(in, 0));
						outStream.write(thirdDecodedByte(in, 0));
						inPtr = 0;
						charCount = 0;
					}
				}
			}
		}

		// A trailing group of one to three sextets is an error. Example: "TWF" throws.
		if (charCount != 0)
			throw new IOException("Base64: Invalid length.");

		outStream.flush();
	}


	/**
	 * Command-line use: Base64 encode|decode text. A wrong argument count exits with -1; an
	 * unknown mode only prints usage.
	 */
	public static void main(String[] args)
	{
		if (args.length != 2)
		{
			System.out.println("usage: Base64 [encode|decode] what");
			System.exit(-1);
		}

		if (args[0].equalsIgnoreCase("encode"))
		{
			try 
			{
				System.out.println(Base64.encode(args[1]));
			}
			catch (IOException e)
			{
				System.out.println("Base64: Could not encode " + args[1]);
			}
		}
		else if (args[0].equalsIgnoreCase("decode"))
		{
			try 
			{
				System.out.println(Base64.decode(args[1]));
			}
			catch (IOException e)
			{
				System.out.println("Base64: Could not decode " + args[1]);
			}
		}
		else
		{
			System.out.println("usage: Base64 [encode|decode] what");
		}
	}
}
