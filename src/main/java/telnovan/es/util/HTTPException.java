package telnovan.es.util;

/**
** An exception thrown while handling HTTP requests that may be initiated
** by remote entities.
**/
public class HTTPException extends Exception
{
  /**
  ** Constructs a HTTPException with the specified detail message.
  **/
  public HTTPException(String s)
  {
    // Carries only a message, with no status code or cause.
    super(s);
  }
}
