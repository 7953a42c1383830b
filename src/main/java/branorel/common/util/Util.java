/*
 * Static helpers with no shared state. replaceVar is the base for formatForHtml, which escapes
 * markup characters through successive replacements. The colour helpers convert between
 * java.awt.Color and comma-separated channel text, and readBytesFully drains a stream into memory.
 */
package branorel.common.util;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * String, stream and color helpers shared by the server and its web components.
 * branorel.server.util.Util hands these calls on.
 */
public class Util
{
	/**
	 * Replaces every occurrence of varName in str with replace.
	 * @param caseSensitive false to match varName regardless of case
	 * @return str with the occurrences replaced; null if str is null
	 */
	public static String replaceVar(String str, String varName, String replace, boolean caseSensitive)
	{
		// An empty varName would match at every index without advancing start, so the text is
		// returned unchanged instead.
		if(str == null || varName == null || varName.length() == 0)
			return str;
		if(replace == null)
			replace = "";
		// In case-insensitive mode, indices found in the lowercased copy are used to cut the
		// original str, so untouched text keeps its case: replaceVar("A-b-A", "a", "x", false)
		// gives "x-b-x".
		String searched = caseSensitive ? str : str.toLowerCase();
		String name = caseSensitive ? varName : varName.toLowerCase();
		StringBuffer buf = new StringBuffer(str.length());
		int start = 0;
		int index;
		while((index = searched.indexOf(name, start)) != -1)
		{
			buf.append(str, start, index).append(replace);
			// The search resumes after the match, so matches never overlap and inserted text is
			// never searched again: replacing "a" with "aa" in "aa" gives "aaaa".
			start = index + name.length();
		}
		buf.append(str.substring(start));
		return buf.toString();
	}

	/**
	 * Reads the stream to its end and closes it.
	 * @return the bytes read; a read error ends the reading with the bytes read so far
	 */
	public static byte[] readBytesFully(InputStream input)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try
		{
			int count;
			// read returns -1 only at end of stream. A short read of fewer than 4096 bytes is
			// written using exactly its count.
			while((count = input.read(buffer)) != -1)
				out.write(buffer, 0, count);
		}
		catch(IOException e)
		{
		}
		finally
		{
			// Closing in finally means the caller's stream is always closed, even after a read
			// error; a failure to close is ignored.
			try { input.close(); } catch(IOException e) { }
		}
		return out.toByteArray();
	}

	/**
	 * Replaces &amp;, &lt;, &gt; and &quot; with their entities, so the text can stand in
	 * HTML text or in a quoted attribute.
	 * @param whitespace true to write newlines and tabs as numeric character references too
	 * @return the formatted text; null if str is null
	 */
	public static String formatForHtml(String str, boolean whitespace)
	{
		if(str == null)
			return null;
		// '&' first, so the entities added afterwards are not escaped again
		str = replaceVar(str, "&", "&amp;", true);
		str = replaceVar(str, "<", "&lt;", true);
		str = replaceVar(str, ">", "&gt;", true);
		str = replaceVar(str, "\"", "&quot;", true);
		if(whitespace)
		{
			// With whitespace set, "a\tb" becomes "a&#9;b". Such a character survives inside an
			// attribute value, which would otherwise turn it into a space.
			str = replaceVar(str, "\n", "&#10;", true);
			str = replaceVar(str, "\t", "&#9;", true);
		}
		return str;
	}

	/**
	 * URL-encodes the text (application/x-www-form-urlencoded, UTF-8).
	 */
	public static String urlEncode(String url)
	{
		if(url == null)
			return null;
		try
		{
			// URLEncoder writes a space as "+", so "a b&c" becomes "a+b%26c". UTF-8 is a charset
			// every Java runtime must support, so the unencoded fallback below is not reached in
			// practice.
			return URLEncoder.encode(url, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return url;
		}
	}

	/**
	 * @return the color as "RRR,GGG,BBB", or "null" for a null color
	 */
	public static String getColor(Color color)
	{
		if(color == null)
			return "null";
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}

	/**
	 * Returns the color of an "RRR,GGG,BBB" value. When rgbvalue is missing or not of that
	 * form, name is looked up among the named colors of java.awt.Color (e.g. "red").
	 * @return the color, or null if neither gives one
	 */
	public static Color getColor(String name, String rgbvalue)
	{
		if(rgbvalue != null)
		{
			String[] parts = rgbvalue.split(",");
			// Exactly three parts are required. "255,0,0" parses, but the four-part text of
			// getColorRGBA falls through to the name lookup.
			if(parts.length == 3)
			{
				try
				{
					// NumberFormatException from parseInt and the Color constructor's exception
					// for a channel outside 0..255 are both IllegalArgumentExceptions. So
					// "300,0,0" falls back to name.
					return new Color(Integer.parseInt(parts[0].trim()),
									 Integer.parseInt(parts[1].trim()),
									 Integer.parseInt(parts[2].trim()));
				}
				catch(IllegalArgumentException e)
				{
				}
			}
		}
		if(name != null)
		{
			try
			{
				// Reflection finds the public fields of Color, so both "red" and "RED" resolve.
				// Only a field of type Color is returned, and an unknown name throws inside the
				// try and ends in null.
				Field field = Color.class.getField(name.trim());
				if(field.getType() == Color.class)
					return (Color)field.get(null);
			}
			catch(Exception e)
			{
			}
		}
		return null;
	}

	/**
	 * @return the color as "RRR,GGG,BBB,A.AA" where A.AA is the alpha from 0.00 (transparent)
	 * to 1.00 (opaque), or "null" for a null color
	 */
	public static String getColorRGBA(Color color)
	{
		if(color == null)
			return "null";
		// Locale.US fixes the decimal point. An alpha of 128 gives 128 / 255.0 = 0.502, written
		// "0.50", so opaque-less red becomes "255,0,0,0.50".
		return getColor(color) + "," + String.format(java.util.Locale.US, "%.2f", color.getAlpha() / 255.0);
	}
}
