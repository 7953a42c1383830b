package telnovan.es.util;

import java.io.Serializable;

/**
 * This bundles up a serialized request written to a client via transport
 * methods that require some association with a MIME type.  e.g., Anything being
 * written via HTTP.
 *
 * Assumed to have "single use". Not cloneable. Not thread safe.
 *
 */

public class ServerReply implements Serializable
{
		private byte[] content          = null;
		private Object contentObject    = null;
		/**
		 * Every constructor replaces this by passing its mimeType through setMimeType.
		 */
		private String mimeType         = "Unknown";
		private String encoding	     	= null;
		
		/**
		 * Constructor
		 */
		
		public ServerReply(byte[] content, String mimeType)
		{
			this(content, null, mimeType);
		}
		
		
		/**
		 * Constructor
		 */
		
		public ServerReply(byte[] content, Object contentObject, String mimeType)
		{
			setContent(content);
			setContentObject(contentObject);
			setMimeType(mimeType);
		}
		
		/**
		 * Returns the encoding to be used based on the passed in ContentType.
		 */
		
		public static String getEncoding(String contentType)
		{
			if (contentType == null)
				return(null);
			
			int index=contentType.indexOf(";");
			
			if (index==-1)
				return(null);
			
			// The charset search starts at the first ';', so only the parameters after the media
			// type are examined.
			int index2=contentType.indexOf("charset=",index);
			
			if (index2==-1)
				return(null);
			
			// Everything after "charset=" is kept, with quotes turned into spaces and trimmed:
			// text/html; charset="UTF-8" gives UTF-8, and the 8 skips the length of "charset=".
			return(contentType.substring(index2+8).replace('"',' ').trim());
		}
		
	
		/**
		 * Returns the content.
		 */
		
		public byte[] getContent()
		{
			return(content);
		}
		
		
		/**
		 * Returns the content Object.
		 */
		
		public Object getContentObject()
		{
			return(contentObject);
		}	
		
		/**
		 * Returns the mime type.
		 */
		
		public String getMimeType()
		{
			return(mimeType);
		}
		
		/**
		 * Sets the content.
		 */
		
		public void setContent(byte[] content)
		{
			this.content=content;
		}
		
		/**
		 * Sets the content Object.
		 */
		
		public void setContentObject(Object contentObject)
		{
			this.contentObject=contentObject;
		}
	
		/**
		 * Sets the mime type.
		 */
		
		public void setMimeType(String mimeType)
		{
			this.mimeType=mimeType;
			// Every mime type change overwrites the encoding, so call setEncoding afterwards to
			// override it.
			setEncoding(getEncoding(mimeType));
		}
	
		/**
		 * Sets the encoding.
		 */
		
		public void setEncoding(String encoding)
		{
			this.encoding=encoding;
		}		
		/**
		 * Gets the encoding.
		 */
		
		public String getEncoding()
		{
			return(encoding);
		}		
} // ServerReply
