/*
 * Shared by the tests: setUp copies the shipped working directory and builds the server's static
 * state on the copy, start then runs the web application on top of it, and open, body, reply,
 * project and find are helpers over that state. setUp and start are synchronized and keep their
 * result in static fields, so all test classes in one JVM share one working directory and one
 * server, and projects one class writes stay there for the next. start calls setUp and open calls
 * start, so a test may begin with any of them.
 */
package telnovan.es;

import telnovan.es.db.ServerDatabase;
import telnovan.es.main.Main;
import telnovan.es.server.AgentContext;
import telnovan.es.server.Collector;
import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.ConfigAccess;
import telnovan.es.util.Debug;
import telnovan.es.util.ServerReply;
import telnovan.es.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

import branorel.util.NFDebug;

/**
 * Test harness of the server jobs. Main.mainImpl stops at its first blank hidden key, so this
 * sets up what it would behind that point, once per JVM, on a copy of the shipped working
 * directory; tests then go through ServerReplyUtil, or over HTTP through the web application
 * (front servlet, /getresource, JSP tags) started in Jetty on a free localhost port.
 */
public class ServerFixture
{
    /** The working directory shipped with the web application. */
    public static final File SHIPPED = new File("src/main/webapp/WEB-INF/ncs");

    /** conf/server.xml parameters holding paths, taken against the working directory. */
    private static final String[] PATHS =
        {"RootDir", "ImageCacheRootDir", "HtmlDir", "ResourceFile", "MimeTypeFile", "FopConfigFile"};

    /**
     * Set only once setUp has finished, so a failure partway leaves it null and the next call
     * starts over in a new temporary folder.
     */
    private static File workingDir = null;
    /**
     * Null until start succeeds.
     */
    private static String baseURL = null;

    /**
     * Copies the shipped working directory to a temporary folder and sets up the server state on
     * it: the main configuration and agent context, the collector, the server database on the
     * shipped database files and the plug-ins; the encoding (the JVM's) is set again on each call,
     * since it is JVM-wide state a test may change. Returns the copy.
     */
    public static synchronized File setUp() throws Exception
    {
        // Runs before the early return, so every call restores the JVM default even after a test
        // changed it.
        StringUtil.setEncoding(Charset.defaultCharset().name());
        if (workingDir != null)
            return workingDir;

        File dir = Files.createTempDirectory("ncs").toFile();
        // Files.walk gives a folder before its contents, so each directory exists before files are
        // copied into it; try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(SHIPPED.toPath()))
        {
            for (Path from : (Iterable<Path>)files::iterator)
            {
                // The path relative to SHIPPED is resolved under the copy, e.g.
                // SHIPPED/conf/server.xml becomes <copy>/conf/server.xml.
                Path to = dir.toPath().resolve(SHIPPED.toPath().relativize(from).toString());
                if (Files.isDirectory(from))
                    Files.createDirectories(to);
                else
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Debug.setWorkingDir(dir.getPath());

        // The configuration is read from the copy, after setConfigFile points the instance there.
        ConfigAccess access = ConfigAccess.getInstance(dir.getPath());
        access.setConfigFile(dir.getPath());
        access.reLoad();
        // System properties sit underneath as defaults, so getProperty falls back to a system
        // property of the same name when the configuration has none.
        Properties config = new Properties(System.getProperties());
        config.putAll(access.getProperties());
        for (String key : PATHS)
        {
            String value = config.getProperty(key);
            // A relative path becomes one under the copy, e.g. a value of root turns into
            // <copy>/root; absolute paths and missing keys are left alone.
            if (value != null && !new File(value).isAbsolute())
                config.setProperty(key, new File(dir, value).getPath());
        }
        // Main's fields are static, so every later request in the JVM uses this configuration.
        Main.m_mainConfigFile = config;
        Main.m_agentContext = new AgentContext(config);

        // The instance is not kept; only what its constructor sets up is used.
        new Collector();
        NFDebug.printStream = null;

        File etc = new File(dir, "etc");
        // The constructor gets the four database files in etc of the copy; load then reads them.
        new ServerDatabase(new File(etc, "user.db").getPath(), new File(etc, "group.db").getPath(),
                           new File(etc, "acl.db").getPath(), new File(etc, "event.db").getPath());
        ServerDatabase.load();

        Properties plugins = new Properties();
        plugins.setProperty("histogram", "telnovan.es.stats.Histogram");
        // Only the histogram plug-in is started.
        Main.startNDSPlugIns(plugins);

        workingDir = dir;
        return dir;
    }

    /**
     * Starts the web application (src/main/webapp, with its web.xml, tag library and JSP) in Jetty
     * on a free localhost port, once per JVM, after setUp. The servlets' ncsbaseurl and
     * ncsworkingdir are dropped, since the embedded start stops at Main's first blank hidden key.
     * URLPrefix is pointed at the port. Returns the base URL, e.g. http://localhost:41234.
     */
    public static synchronized String start() throws Exception
    {
        setUp();
        if (baseURL != null)
            return baseURL;

        Server server = new Server(new InetSocketAddress("localhost", 0));
        // Serves src/main/webapp in place at the root context, so web.xml, tags and JSPs are those
        // of the source tree.
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Classes load from the test's own class path first, so the web application sees the same
        // static Main state that setUp filled in.
        webapp.setParentLoaderPriority(true);
        // JSP pages need the Jasper initializer registered and a starter that runs it when the
        // context starts.
        webapp.setAttribute("org.eclipse.jetty.containerInitializers",
            Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
        server.setHandler(webapp);
        server.start();
        for (ServletHolder holder : webapp.getServletHandler().getServlets())
        {
            holder.getInitParameters().remove("ncsbaseurl");
            holder.getInitParameters().remove("ncsworkingdir");
        }

        // The connector reports the port the system picked for port 0.
        baseURL = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
        // Set on the shared agent context so that URLs the server builds point at this port.
        Main.m_agentContext.setProperty("URLPrefix", baseURL);
        return baseURL;
    }

    /**
     * Opens a connection to the started web application for the path (with any query), sending
     * basic credentials "user:password" unless null.
     */
    public static HttpURLConnection open(String method, String path, String credentials) throws Exception
    {
        // Calls start first, so the first open also brings up the fixture and the server.
        HttpURLConnection connection = (HttpURLConnection)new URL(start() + path).openConnection();
        connection.setRequestMethod(method);
        // The credentials are encoded as UTF-8, then Base64.
        if (credentials != null)
            connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
        return connection;
    }

    /** The body of the answer (the error body from status 400 on; empty if none) as UTF-8 text. */
    public static String body(HttpURLConnection connection) throws Exception
    {
        // getInputStream throws from status 400 on, so those read the error stream, which may be
        // null; try-with-resources accepts a null resource.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream())
        {
            return in == null ? "" : new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The reply to an internal request for the path, with the parameters given as name, value, ... */
    public static ServerReply reply(String path, String... params) throws Exception
    {
        Hashtable table = new Hashtable();
        // Parameters come in name and value pairs; an odd count throws on the missing value.
        for (int i = 0; i < params.length; i += 2)
            table.put(params[i], params[i + 1]);
        return ServerReplyUtil.getServerReply(path, table);
    }

    /**
     * Makes the folder root/projects/name in the working directory copy and writes into it the
     * files given as name, text, ... (UTF-8, folders made as needed). Returns the folder.
     */
    public static File project(String name, String... files) throws Exception
    {
        // Calls setUp, so a project can be written before anything else starts; files of the same
        // name are overwritten.
        File dir = new File(setUp(), "root/projects/" + name);
        dir.mkdirs();
        for (int i = 0; i < files.length; i += 2)
        {
            File file = new File(dir, files[i]);
            // Parent folders are made for each file, so a name such as sub/file.txt works.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), files[i + 1].getBytes("UTF-8"));
        }
        return dir;
    }

    /** The first group of the regular expression's first match in the text; fails if none. */
    public static String find(String regex, String text)
    {
        Matcher m = Pattern.compile(regex).matcher(text);
        // The failure message shows the pattern and the text; the pattern needs a capturing group,
        // since group 1 is returned.
        org.junit.Assert.assertTrue(regex + " in " + text, m.find());
        return m.group(1);
    }
}
