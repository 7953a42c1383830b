package telnovan.es.main;

import telnovan.es.db.AclAccessRecord;
import telnovan.es.db.RuntimeDatabase;
import telnovan.es.db.ServerDatabase;
import telnovan.es.db.UserRecord;
import telnovan.es.event.EventScheduler;
import telnovan.es.plugin.JdbcPlugIn;
import telnovan.es.plugin.NDSPlugIn;
import telnovan.es.server.AgentContext;
import telnovan.es.server.Collector;
import telnovan.es.util.ConfigAccess;
import telnovan.es.util.Debug;
import telnovan.es.util.License;
import telnovan.es.util.ProjectUtil;
import telnovan.es.util.PropertiesLoader;
import telnovan.es.util.SignalHandler;
import telnovan.es.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import branorel.graphics.NFLicense2;
import branorel.graphics.NFTextLayoutBoundsCache;
import branorel.server.api.NSToolKit;
import branorel.server.configuration.RuntimeProperties;
import branorel.util.NFBase64;
import branorel.util.NFContext;
import branorel.util.NFDebug;
import branorel.util.NFFile;
import branorel.util.NFKeyFilter;
import branorel.util.NFParse;
import branorel.util.NFToken;
import branorel.util.NFUtil;

/**
   Server initialization code.
*/
public class Main {

   static private final String blankValue = "";

   static private final String emptyValue = "";

   // relative path of the main configuration file
   static private final String mainConfigPath =
       AclAccessRecord.decodeString("") +
       NFFile.localFileSep + 
       AclAccessRecord.decodeString("");

   // relative path of the NDS configuration file
   static private final String ndsConfigPath =         
       AclAccessRecord.decodeString("") +
       NFFile.localFileSep + 
       AclAccessRecord.decodeString("");

   // preload a class and set the user agent type
   static {
      preloadClass(AclAccessRecord.decodeString(""));
      NFContext.setUserAgentType(3);
   }

   // -----------------------------------variables

   // true if startup has already completed

   static private boolean started = false;

   // configuration data

   public static Properties m_mainConfigFile	= null;
   public static Properties m_ndsConfigFile	= null;
   public static AgentContext  m_agentContext	= null;

   // working directory, set by Main.mainImpl()

   private static String workingDir = null;

   // -----------------------------------methods

   // preloading is not required
   private static void preloadClass(String classname) {
      try {
         Class.forName(classname);
      } catch (Exception e) {}
   }

   // preloading is not required
   private static void preloadClassList() {
      try {
         FileInputStream fis = new FileInputStream(AclAccessRecord.decodeString(""));
         BufferedInputStream bis = new BufferedInputStream(fis);
         DataInputStream dis = new DataInputStream(bis);
         String line = null;
         while((line = dis.readLine()) != null) {
            line = line.trim();
            if(line.equals(AclAccessRecord.decodeString("")))
               continue;
            logDebug(AclAccessRecord.decodeString("") + line);
            preloadClass(line);
         }
         dis.close();
      }
      catch(Exception e) {
         logDebug(AclAccessRecord.decodeString(""));
      }
   }

   // called on a fatal exception
   private static void panic(String error) {
      Debug.panic(error);
   }

   // appends a timestamped error entry to a log file below the working directory
   private static void writeErrorLog(String error, String workingDir) {
      try{
         String fileName = new String();

         // determine the log file
         RandomAccessFile File1;
         fileName = workingDir + File.separator + 
                    AclAccessRecord.decodeString("") +
                    File.separator + AclAccessRecord.decodeString("");

         String date1;
         Date date  = new Date();
         date.setTime(System.currentTimeMillis());
         date1 = date.toString();
         date1 = date1 +
                 AclAccessRecord.decodeString("") + error.toString();

         // open the log file
         File1 = new RandomAccessFile(fileName, AclAccessRecord.decodeString(""));

         // seek to the end
         File1.seek(File1.length());

         // append the log entry
         File1.writeBytes(date1 + (char) 13 + (char) 10);
         File1.close();
      }
      catch(IOException e) {}
   }

   // writes debug information through NFDebug
   private static void logDebug(String msg) {
      NFDebug.print(4L, AclAccessRecord.decodeString("") + msg);
   }

   // called by createAgentContext to load the configuration properties
   // and substitute $(PARAM) items in keys and values
   private static boolean loadConfigProperties(Properties properties,
                                               Hashtable table,
                                               String workingDir,
                                               Properties optConfigFileProps,
                                               boolean bOverrideConfigFileProps) {
      Properties p;
      ConfigAccess ca;

      ca = ConfigAccess.getInstance(workingDir);
      p = ca.getProperties(optConfigFileProps, bOverrideConfigFileProps);
      for(Map.Entry me : p.entrySet()) {
         String key = (String)me.getKey();
         String value = (String)me.getValue();
         try {
            StringReader sr1 = new StringReader(key);
            StringReader sr2 = new StringReader(value);
            properties.put(NFKeyFilter.filterReader(sr1, table).toString(),
                           NFKeyFilter.filterReader(sr2, table).toString());
         }
         catch(IOException e) {
            writeErrorLog(AclAccessRecord.decodeString("") +
                          ca.getConfigFile(), workingDir);
            return false;
         }
      }
      return true;
   }

   // called by loadNdsConfig to load a properties file and substitute $(PARAM) items
   private static boolean loadPropertiesFile(Properties properties,
                                             String fileName,
                                             Hashtable table,
                                             String workingDir) {
      BufferedReader br = null;
      try {
         InputStreamReader  isr = new InputStreamReader(new FileInputStream(fileName),
                                                        StringUtil.getEncoding());
         br = new BufferedReader(isr);

         PropertiesLoader.load(properties,
                               new StringReader(NFKeyFilter.filterReader(br,table).
                               toString()));
      }
      catch(IOException e) {
         writeErrorLog(AclAccessRecord.decodeString("") + fileName,
                       workingDir);
         try {
           if (null != br)
             br.close();
         }
         catch(IOException e1) {
         }

         return false;
      }
      try {
        if (null != br)
          br.close();
      }
      catch(IOException e1) {
      }

      return true;
   }

   // called by mainImpl to start up the server database
   private static void initDatabase(Properties props,
                                    String workingDir) {

      String userDbFile = emptyValue;
      String groupDbFile = emptyValue;
      String aclDbFile = emptyValue;
      String eventDbFile = emptyValue;
      String authPolicyClass = null;
      String authDomain = null;

      try {
         userDbFile  = props.getProperty(AclAccessRecord.decodeString(""), AclAccessRecord.decodeString(""));
         groupDbFile = props.getProperty(AclAccessRecord.decodeString(""), AclAccessRecord.decodeString(""));
         aclDbFile   = props.getProperty(AclAccessRecord.decodeString(""), AclAccessRecord.decodeString(""));
         eventDbFile = props.getProperty(AclAccessRecord.decodeString(""), AclAccessRecord.decodeString(""));

         authPolicyClass = props.getProperty(AclAccessRecord.decodeString(""), null);
         authDomain = props.getProperty(AclAccessRecord.decodeString(""), null);

         new ServerDatabase(userDbFile, groupDbFile, aclDbFile, eventDbFile);
         ServerDatabase.load();
         if (authPolicyClass != null && authDomain != null)
            ServerDatabase.setNativeAuthPolicy(authPolicyClass, authDomain);

         resetSchedulerPassword();
      } catch (Exception e) {
         String err = AclAccessRecord.decodeString("") +
                      e.getMessage();
         writeErrorLog(err, workingDir);
         throw new RuntimeException(err);
      }
   }

   // called by initDatabase to reset scheduler password
   private static void resetSchedulerPassword() throws Exception {
      RuntimeDatabase userDatabase = 
             ServerDatabase.getUserDatabase();
      UserRecord userRecord = null;
      userRecord = (UserRecord)userDatabase.select(ServerDatabase.getSchedulerUserName());
      Random r = new SecureRandom();
      userRecord.m_password =
         NFBase64.encode(String.valueOf(userDatabase.hashCode()) +
                         String.valueOf(r.nextInt()) +
                         String.valueOf(userRecord.hashCode()));
      userDatabase.update(userRecord);
   }

   // called by mainImpl to set the maximum NFTextLayoutBoundsCache size
   private static void initTextLayoutCache() {
      String size = m_mainConfigFile.getProperty
                               (AclAccessRecord.decodeString(""),
                                AclAccessRecord.decodeString("")).trim();
      int s = 0;
      try {
        s = Integer.parseInt(size);
      }
      catch (NumberFormatException nfe) {
        // ignore this exception
      }
      NFTextLayoutBoundsCache.setMaxSize(s);
   }

   // called by mainImpl to load the runtime properties
   // (file location specified in the main configuration)
   private static void loadRuntimeProperties() {
      RuntimeProperties.load(m_mainConfigFile.getProperty
                                 (AclAccessRecord.decodeString(""),
                                  AclAccessRecord.decodeString("")));
   }

   // called by mainImpl, to load the plug-in configuration file
   private static boolean loadNdsConfig(String fileName,
                                        Hashtable table,
                                        String workingDir) {
      Properties cfg = new Properties();
      boolean loaded = loadPropertiesFile(cfg, fileName, table, workingDir);
      if (loaded == false) {
         writeErrorLog(AclAccessRecord.decodeString("") + fileName,
                       workingDir);
         m_ndsConfigFile = null;
      }
      else
         m_ndsConfigFile = cfg;

      return loaded;
   }

   // called by mainImpl to create an AgentContext from the 
   // main configuration file (null is returned on failure)
   private static AgentContext createAgentContext(URL url, String configFile,
                                                  Hashtable table, String workingDir,
                                                  Properties optConfigFileProps,
                                                  boolean bOverrideConfigFileProps) {
      AgentContext agentContext = null;
      Properties cp = new Properties(System.getProperties());

      if (loadConfigProperties(cp, table, 
                          workingDir, optConfigFileProps, 
                          bOverrideConfigFileProps) == false)
      {
         writeErrorLog(AclAccessRecord.decodeString("") +
                        configFile, workingDir);
         return null;
      }

      // unless disabled, resolve the host name and register it with NFLicense2 -----

      if (!Boolean.valueOf(cp.getProperty(AclAccessRecord.decodeString(""), AclAccessRecord.decodeString(""))).booleanValue()) {
         String host = cp.getProperty(AclAccessRecord.decodeString(""), null);
         if ((host == null || host.equals(AclAccessRecord.decodeString("")) || host.equals(AclAccessRecord.decodeString(""))) &&
              !url.getHost().equals(AclAccessRecord.decodeString("")) &&
              !url.getHost().equals(AclAccessRecord.decodeString("")))
            host = url.getHost();
         boolean ssl = url.getProtocol().equalsIgnoreCase(AclAccessRecord.decodeString(""));
         try {
            if (host == null || host.equals(AclAccessRecord.decodeString("")) ||
                host.equals(AclAccessRecord.decodeString("")))
               host = InetAddress.getLocalHost().getHostName();
            url = new URL(url.getProtocol(), host, 
                          url.getPort() == -1 ? (ssl ? 443 : 80) : url.getPort(),
                          url.getFile().length() > 0 ? url.getFile() : AclAccessRecord.decodeString(""));
         }
         catch (Exception e) {
            String error = AclAccessRecord.decodeString("");
            writeErrorLog(error, workingDir);
            throw new RuntimeException(error);
         }
         NFLicense2.register(host);
      }

      String sUrl = url.toExternalForm();
      if (sUrl.endsWith(AclAccessRecord.decodeString("")))
         sUrl = sUrl.substring(0, sUrl.length()-1);
      cp.setProperty(AclAccessRecord.decodeString(""), sUrl);
      try {
         String s = cp.getProperty(AclAccessRecord.decodeString(""), 
                                   System.getProperty(AclAccessRecord.decodeString(""),
                                                      AclAccessRecord.decodeString("")));
         StringUtil.setEncoding(s);

      } catch (Exception e) {
         String err = AclAccessRecord.decodeString("");
         writeErrorLog(err, workingDir);
         throw new RuntimeException(err);
      }

      m_mainConfigFile = cp;
      agentContext = new AgentContext(cp);

      return agentContext;
   }

   // called by initEmbeddedServer to resolve the working directory path
   private static String canonicalPath(String workingDir) {
      if (workingDir == null)
         return AclAccessRecord.decodeString("");
      String pathName = null;
      File dir = new File(workingDir);
      try {
         pathName = dir.getCanonicalPath();
      } catch (Exception e) {}

      if (pathName == null)
         pathName = workingDir;

      return pathName;
   }

   // -----------------------------------public methods

   /**
      Shortcut for initEmbeddedServer(url, workingDir, null).

      @param url the URL used to access the embedded server.
      This URL is used to compute relative paths
      for NDS (ND Services) URL's used in server events.

      @param workingDir the working directory for the server.
      If running in an applet or servlet where the current working
      directory is not known then it should typically be stored in a 
      servlet or applet parameter.
   */
   public static void initEmbeddedServer(URL url, String workingDir) {
      initEmbeddedServer(url, workingDir, null);
   }

   /**
      Shortcut for initEmbeddedServer(url, workingDir, table, null).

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
   public static void initEmbeddedServer(URL url, String workingDir, 
                                         Hashtable table) {
      initEmbeddedServer(url, workingDir, table, null);
   }

   /**
      Shortcut for initEmbeddedServer(url, workingDir, table, configProps, true).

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

      @param properties optional properties containing configuration settings
      for the main configuration file. These override colliding properties
      read from the configuration file.
    */
   public static void initEmbeddedServer(URL url, String workingDir, 
                                         Hashtable table, 
                                         Properties properties) {
      initEmbeddedServer(url, workingDir, table, properties, true);
   }

   /**
      Initialize the server from a local file based configuration
      and pre-initialize various server subsystem state
      including the database, event scheduler, etc.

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
   public static void initEmbeddedServer(URL url, String workingDir,
                                         Hashtable table, 
                                         Properties properties,
                                         boolean bOverrideConfigFileProps) {

      if (table == null)
         table = new Hashtable();

      workingDir = canonicalPath(workingDir);
      table.put(AclAccessRecord.decodeString(""),
                StringUtil.replace(AclAccessRecord.decodeString(""),
                AclAccessRecord.decodeString(""), workingDir));
      mainImpl(url, workingDir, table, properties, bOverrideConfigFileProps);
   }

   public static synchronized void mainImpl(URL url, 
                                            String workingDir, 
                                            Hashtable table) {
      mainImpl(url, workingDir, table, null, true);
   }

   public static synchronized void mainImpl(URL url, 
                                            String workingDir, 
                                            Hashtable table,
                                            Properties optConfigFileProps,
                                            boolean bOverrideConfigFileProps) {
      if (started) return; // start only once

      Main.workingDir = workingDir;
      String propFileName = mainConfigPath;
      String ndsPropFileName = ndsConfigPath;

      System.setProperty(AclAccessRecord.decodeString(""), workingDir);
      Debug.setWorkingDir(workingDir);

      if (workingDir != null) {
         propFileName = workingDir + File.separator + mainConfigPath;
         ndsPropFileName = workingDir + File.separator + ndsConfigPath;
      }

      // set signal handler ----------------

      if (File.separatorChar == '\\') 
         try {new SignalHandler().set();}catch(Throwable t) {}

      // load preload class list if any

      preloadClassList();

      // load the main configuration -----------------

      m_agentContext = createAgentContext(url, propFileName, table, 
                                          workingDir, optConfigFileProps, bOverrideConfigFileProps);

      if (m_agentContext == null) {
         String err = AclAccessRecord.decodeString("") +
                      propFileName;
         writeErrorLog(err, workingDir);
         throw new RuntimeException(err);
      }
      if (loadNdsConfig(ndsPropFileName, table, workingDir) == false) {
         String err = AclAccessRecord.decodeString("") + ndsPropFileName;
         writeErrorLog(err, workingDir);
         throw new RuntimeException(err);
      }

      NFDebug.setDateFormat(m_agentContext.
                            getProperty(AclAccessRecord.decodeString(""), AclAccessRecord.decodeString("")));

      NFParse.setParseDefaultDateFormat(Boolean.valueOf(m_agentContext.
                            getProperty(AclAccessRecord.decodeString(""), AclAccessRecord.decodeString(""))).booleanValue());

      NFUtil.setUseFastFloor(Boolean.valueOf(m_agentContext.
                            getProperty(AclAccessRecord.decodeString(""), AclAccessRecord.decodeString(""))).booleanValue());

      // a configured directory must exist

      String checkDirName = m_agentContext.getProperty(AclAccessRecord.decodeString(""));
      if(checkDirName != null) {
         File checkDir = new File(checkDirName);
         if(!checkDir.isDirectory()) {
            String err = AclAccessRecord.decodeString("") + checkDirName +
                         AclAccessRecord.decodeString("") +
                         checkDir.isDirectory() +
                         AclAccessRecord.decodeString("") + checkDir.canWrite() +
                         AclAccessRecord.decodeString("") + checkDir.canRead();
            writeErrorLog(err, workingDir);
            throw new RuntimeException(err);
         }
      }

      // set the maximum number of rows retrieved from the database

      String maxRows = m_agentContext.getProperty(AclAccessRecord.decodeString(""));
      if (maxRows != null) {
         try{
            JdbcPlugIn.setMaximumRows(Integer.parseInt(maxRows));
         } catch (NumberFormatException nfe) {
            // ignore invalid values
         }
      }

      // override the default projects value

      String projects = m_mainConfigFile.getProperty(AclAccessRecord.decodeString(""));
      if(projects != null) {
         ProjectUtil.PROJECTS = projects;
         NSToolKit.PROJECTS = projects;
      }

      // optionally turn off internationalization support

      if (m_mainConfigFile.getProperty(AclAccessRecord.decodeString(""),
                                       AclAccessRecord.decodeString("")).trim()
                                                       .equalsIgnoreCase(AclAccessRecord.decodeString("")))
         NFToken.setSupportInternationalization(false);

      loadRuntimeProperties();
      initTextLayoutCache();

      // create the collector ----------------------

      new Collector();

      NFDebug.printStream = null;

      String logFileName = m_mainConfigFile.getProperty(AclAccessRecord.
                                                        decodeString(""));
      if(logFileName != null) {
         Debug.enableFileDebug(logFileName);
      }

      String name = m_mainConfigFile.getProperty(AclAccessRecord.decodeString(""));
      if(name != null) {
         License.setHeaderName(name);
      }
      name = m_mainConfigFile.getProperty(AclAccessRecord.decodeString(""));
      if(name != null) {
         License.setPassphrase(name);
      }
      name = m_mainConfigFile.getProperty(AclAccessRecord.decodeString(""));
      if(name != null) {
         License.setKeyBytes(name);
      }

      String licenseKey = m_mainConfigFile.getProperty
                               (AclAccessRecord.decodeString(""));

      byte[] bytes = null;

      if (licenseKey != null) {
         try {
            bytes = NFBase64.decode(licenseKey.getBytes(AclAccessRecord.
                                                      decodeString("")));
         }
         catch (Exception e) {
           // ignore this exception
           bytes = null;
         }
      }
      License.check(bytes, new File(workingDir),
                    Boolean.valueOf(
                    m_mainConfigFile.getProperty(AclAccessRecord.decodeString(""), 
                                                 AclAccessRecord.decodeString(""))).
                    booleanValue());

      // set a default based on the license version if none is configured

      if (m_mainConfigFile.getProperty(AclAccessRecord.
                                  decodeString("")) == null) {
         m_mainConfigFile.setProperty(AclAccessRecord.
                                  decodeString(""),
                                  AclAccessRecord.
                                  decodeString("") + 
                                  License.getVersion(null));
      }

      initDatabase(m_mainConfigFile, workingDir);

      // turn on scheduler if enabled

      if(Boolean.valueOf(String.valueOf(m_mainConfigFile.getProperty(AclAccessRecord.decodeString(""), 
                                  AclAccessRecord.decodeString("")))).booleanValue()) {
         Thread t = new EventScheduler(m_agentContext);
         t.setDaemon(true);
         t.start();
      }

      startNDSPlugIns(m_ndsConfigFile);

      // indicate startup is complete ----------------------

      started = true;
   }

   /**
      This method is exposed as an optional public utility method 
      for initializing the NDS (ND Services) plug-in's.
      Note that if this method is called more than once then the
      NDS plug-ins will be started more than once.

      @param props Properties which contain the configurations of each 
      NDS plug-in to start, where each property key is a registration name
      for the plug-in that is being started and each value is a 
      plug-in type name.

      @see #mainImpl 
   */
   public static void startNDSPlugIns(Properties props) {
      if(props == null || props.size() == 0) {
         logDebug(AclAccessRecord.decodeString(""));
         return;
      }
      Enumeration keys = props.propertyNames();
      while(keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         if(key != null) {
            String v = (String)props.get(key);
            if(v != null) {
               if((NDSPlugIn.createPlugIn(v, key)) == null)
                  logDebug(AclAccessRecord.decodeString("") + 
                           key + AclAccessRecord.decodeString("") + 
                           v);
               else
                  logDebug(AclAccessRecord.decodeString("") + 
                           key + AclAccessRecord.decodeString("") + 
                           v);
            }
         }
      }
   }

   /**
      Return the working directory specified when the
      server was started.

      @return the working directory specified when the
      server was started.
   */
   public static String getWorkingDirectory() {
      return workingDir;
   }
}
