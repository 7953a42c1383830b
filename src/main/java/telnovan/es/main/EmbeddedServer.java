package telnovan.es.main;

import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.ServerReply;

import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

/**
   This class provides a simple API for initializing the embedded
   server and running requests against it.
 */
public class EmbeddedServer {

   // true if init() has been called at least once
   private static boolean initialized = false;

   /**
      Shortcut for init(url, workingDir, null).

      @param url the URL used to access the embedded server.
      This URL is used to compute relative paths
      for NDS (ND Services) URL's used in server events.

      @param workingDir the working directory for the server.
      If running in an applet or servlet where the current working
      directory is not known then it should typically be stored in a 
      servlet or applet parameter.
   */
   public static synchronized void init(URL url, String workingDir) {
      init(url, workingDir, null);
   }

   /**
      Shortcut for init(url, workingDir, table, null, true).

      @param url the URL used to access the embedded server.
      This URL is used to compute relative paths
      for NDS (ND Services) URL's used in server events.

      @param workingDir the working directory for the server.
      If running in an applet or servlet where the current working
      directory is not known then it should typically be stored in a 
      servlet or applet parameter.

     @param table an optional Hashtable for adding $(PARAM) style substitutions 
     into configuration files. For example, an entry is added with key="MYPARAM" 
     and value="myvalue" then any entries in the configuration file of the form 
     "$(MYPARAM)" will be replaced with "myvalue" (without quotes). 
     This macro parameter replacement can be used in both the
     main configuration file and NDS configuration file.
     An entry based on the working directory is added to the table.
    */
   public static synchronized void init(URL url, String workingDir, 
                                        Hashtable table) {
      init(url, workingDir, table, null, true);
   }

   /**
      Initialize the server from a local file based configuration
      and pre-initialize various server subsystem state
      including the database, event scheduler, etc.
      Calls after the first one have no effect.

      @param url the URL used to access the embedded server.
      This URL is used to compute relative paths for NDS (ND Services) 
      URL's used in server events.

      @param workingDir the working directory for the server.
      If running in an applet or servlet where the current working
      directory is not known then it should typically be stored in a
      servlet or applet parameter.
      
      @param table an optional Hashtable for adding $(PARAM) style substitutions 
      into configuration files. For example, an entry is added with key="MYPARAM" 
      and value="myvalue" then any entries in the configuration file of the form 
      "$(MYPARAM)" will be replaced with "myvalue" (without quotes). 
      This macro parameter replacement can be used in both the
      main configuration file and NDS configuration file.

      @param properties optional properties containing configuration settings
      for the main configuration file. These are merged with the properties
      read from the configuration file, and $(PARAM) substitution is applied
      to the result.
     
      @param bOverrideConfigFileProps If true the value of the properties
      parameter (which may be null) overrides colliding properties
      from the file.
   */
   public static synchronized void init(URL url,
                                        String workingDir,
                                        Hashtable table,
                                        Properties properties,
                                        boolean bOverrideConfigFileProps) {
      if (initialized)
         return;
      Main.initEmbeddedServer(url, workingDir, table, properties, bOverrideConfigFileProps);
      initialized = true;
   }

   /**
      Run a server request against the embedded server and return
      the resulting ServerReply object. The init() method must first
      be called before calling this method.

      @param strRequest A request String of serialized name-value pairs
      to send to the server.

      @return A ServerReply object.

      @exception Exception an unexpected exception occurred. 
    */
   public static ServerReply getServerReply(String strRequest) throws Exception {

      if (!initialized)
         throw new Exception("Embedded server must first be initialized by " +
                             "calling EmbeddedServer.init(String)");

      return ServerReplyUtil.getServerReply(strRequest);
   }


}
