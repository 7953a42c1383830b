package branorel.server.ejb;

import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.jar.JarOutputStream;

import branorel.server.util.JarUtils;
import branorel.util.NFDebug;

/**
 * This program creates a configured BranoRelServer.ear file that the user can deploy
 * to the server.
 **/

public class NCSEarConfigurator
{
    
    /**
     * This token must appear verbatim in the ejb-jar.xml of the unconfigured ejb jar;
     * configureEjbJar replaces every occurrence with the working directory given on the command
     * line.
     */
    public static final String WORKING_DIR_TOKEN = "INSERT_WORKING_DIR_NAME_HERE";
    public static final String APP_SERVER_BASE_URL_TOKEN = "INSERT_APP_SERVER_BASE_URL_HERE";
    
    private static final String META_INF_DIR = "META-INF";
    private static final String EJB_JAR_XML = "ejb-jar.xml";
    private static void log (String message) { NFDebug.print (4L, message); }
    
    /**
     * This method configures the ejb jar's ejb-jar.xml file and creates a properly configured branorel.ear
     * ready to deploy to the app server
     * @param srcDir: fully-qualified directory where unconfigured ear and jar reside 
     * ("f:\ChartWorksV2\chartworks_src\lib\")
     * @param destDir: where to write final ear
     * @param ejbUnconfiguredJar - name of unconfigured ejb jar, from which various entries may be extracted
     * (e.g., ncs-ejb-UNCONFIGURED.jar)
     * @param ejbJar - name of properly configured ejb jar (e.g., ncs-ejb.jar)
     * @param earUnconfiguredName - name of unconfigured ear (e.g., BranoRelServer-UNCONFIGURED.ear)
     * @param earName - name of properly configured ear (e.g., BranoRelServer.ear)
     * @param workingDir - name of BranoRelServer working dir
     * @param baseUrl - app server's base url
     **/
    public static void configureEar (String srcDir, String destDir, String workingDir, String ejbUnconfiguredJar, 
    			String ejbJar, String earUnconfiguredName, String earName, String baseUrl, String[] additionalJars) throws IOException
    						
    {
    	log ("\n-------------- Creating ear " + earName + "...");
    	
    	// extract ejb jar from unconfigured ear
    	extractJarEntry (srcDir, destDir, earUnconfiguredName, ejbJar, ejbUnconfiguredJar);
    	
    	// properly configure the ejb-jar.xml file to point to correct dir and then
    	// update unconfigured ejb jar
    	configureEjbJar (srcDir, destDir, ejbUnconfiguredJar, ejbJar, workingDir, baseUrl);
    	
    	// create the final ear by updating unconfigured ear with properly configured ejb jar
    	buildEar (srcDir, destDir, earUnconfiguredName, earName, ejbJar, additionalJars);
    	
    	log ("\n-------------- Ear successfully created: " + destDir + File.separator + earName);
    }
    
    
    /**
     * Extracts a given file from the specified jar and writes it out to the specified
     * destination file
     * 
     * @param srcDir - directory to look in for jar file
     * @param destDir - directory to write out jar file
     * @param srcJarName - name of jar to extract file from
     * @param entryName - name of entry that we'd like to extract
     * @param destName - name of file to which entry should be written
     */
    private static void extractJarEntry (String srcDir, String destDir, String srcJarName, String entryName, String destName) throws IOException
    {
    	String destPath = makePath (destDir, destName);
    	String srcJarPath = makePath (srcDir, srcJarName);
    	
    	log ("----------- Extracting " + entryName + " from " + srcJarName);

    	JarUtils.extractFileFromJar (entryName, srcJarPath, destPath);
	}
    
    
    /**
     * Configures a specified Ejb jar by updating its ejb-jar.xml file 
     * @param srcJarName - name of jar to configure
     * @param workingDir - path to the BranoRelServer working directory
     */
    private static void configureEjbJar (String srcDir, String destDir, String srcJarName, String destJarName, 
    			String workingDir, String baseUrl) throws IOException 
    {
        // extract ejb-jar.xml file as a string from unconfigured jar
        String srcJarPath = makePath (destDir, srcJarName);
        // The source jar is read from destDir, not srcDir, because the first step of configureEar
        // wrote the extracted ejb jar into destDir under the unconfigured name.
        String destJarPath = makePath (destDir, destJarName);
        // makePath always joins with "/", so this is "META-INF/ejb-jar.xml", the form jar entry
        // names take on every platform.
        String xmlPath = makePath (META_INF_DIR, EJB_JAR_XML);
                
        log ("----------- Extracting " + xmlPath + " from " + srcJarPath);
        
        String xmlContent = JarUtils.extractFileFromJar (xmlPath, srcJarPath);
		
		log ("----------- Configuring " + EJB_JAR_XML);
        
        // substitute the working dir relative path variable with the working dir
        // passed in by the user who built the ear 
        String workingDirSlashes = StringUtil.replace ( "\\", "/", workingDir);
        // The working dir token is replaced first and the base URL token second, in that result.
        // Backslashes in both values become forward slashes, so C:\ncs\work is written as
        // C:/ncs/work.
        String configuredXml = 
            StringUtil.replace (APP_SERVER_BASE_URL_TOKEN, StringUtil.replace ("\\", "/", baseUrl),
                StringUtil.replace (WORKING_DIR_TOKEN, workingDirSlashes, xmlContent) );

        // write the new ejb-jar out to disk
        log ("----------- Creating " + destJarName);
        
        // Every entry except the descriptor is copied, so the rewritten descriptor added below is
        // the only entry under that name. The stream stays open for that add.
        JarOutputStream jos = JarUtils.copyJarExceptFile (srcJarPath, destJarPath, xmlPath, false);

        // finally write out the updated jar
    	log ("----------- Updating " + destJarName + " with updated " + EJB_JAR_XML);
    	    	
        // getBytes() encodes with the platform default charset. The final true matches the ear
        // step below, where true closes the stream.
        JarUtils.addFileToJar (destJarPath, xmlPath, configuredXml.getBytes(), jos, true);
    }
    
    
    /**
     * Return the contents of a file.
     */
    public final static byte[] getRawBytes(File imgFile)
    {
        // Any exception is printed and reported as null, the same result as a missing file.
        try
        {
            if (!imgFile.exists())
                return null;
            FileInputStream in = new FileInputStream(imgFile);
            byte imageBytes[] = new byte[(int)imgFile.length()];
            in.read(imageBytes);
            in.close();
            return imageBytes;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds the final ear by adding a configured ejb jar into unconfigured ear
     * @param srcEarName - name of unconfigured ear
     * @param earName - name of final ear
     * @param destDir - location to write out final ear
     * @param ejbJar - ejb jar to update ear with
     */
    private static void buildEar(String srcDir, String destDir, String srcEarName, String earName, 
                                 String ejbJar, String[] additionalJars) throws IOException
    {
        String srcEarPath = makePath (srcDir, srcEarName);
        String destEarPath = makePath (destDir, earName);
        String ejbJarPath = makePath (destDir, ejbJar);
        
        log ("----------- Creating " + earName);
        
        // create initial ear by copying unconfigured ear without the ejb jar
        JarOutputStream jos = JarUtils.copyJarExceptFile (srcEarPath, destEarPath, ejbJar, false);

        // add any additional jars
        if (additionalJars != null)
        {
            // The lib directory is a sibling of the resource root. If that root resolves to
            // /opt/app/classes, libPath is /opt/app/common/lib.
            File resFile = ServerReplyUtil.getResource("/").getFile();
            String libPath = resFile.getParent() + File.separator + "common" + 
                File.separator + "lib";
        
            // Each additional jar goes into the ear root under its bare name. The stream is closed
            // only by the final ejb jar add.
            for (int i=0; i<additionalJars.length; i++)
            {
                String jarName = additionalJars[i];
                File jarFile = new File (libPath, jarName);
                
                log ("----------- Updating " + earName + " with additional jar " + jarName);
            
                // getRawBytes returns null when the file does not exist or cannot be read.
                byte[] jarBytes = getRawBytes(jarFile);
                JarUtils.addFileToJar (destEarPath, jarName, jarBytes, jos, false);
            }
        }
        log ("----------- Updating " + earName + " with updated " + ejbJar);
        
        // add ejb jar to ear and close out the jar output stream
        JarUtils.addFileToJar (destEarPath, ejbJar, ejbJarPath, jos, true);
    }
    
    
    /**
     * Uses "/" on every platform; File.separator appears only in log and console messages.
     */
    public static String makePath (String dir, String fileName)
    {
        return dir + "/" + fileName;
    }
    
    
    /**
     * Entry point; prints a short description of usage when too few arguments are given.
     */
    public static void main (String[] args)
    {
        // The first four arguments are required and positional. Any further arguments are
        // additional jar names.
        if (args.length < 4)
        {
            System.out.println ("Usage: j2ee.NCSEarConfigurator <src-dir> <dest-dir> <ncs-working-dir> <base-url>");
            System.out.println ("   <src-dir>                   Fully-qualified directory where BranoRelServer-UNCONFIGURED.ear resides");
            System.out.println ("   <dest-dir>                  Directory to write final ear");
            System.out.println ("   <ncs-working-dir>           BranoRelServer working directory");
            System.out.println ("   <base-url>                  The Application Server's base URL");
            System.out.println ("   <additional-jar-name-1>     Name of the first additional jar (optional)");
            System.out.println ("   <additional-jar-name-2>     Name of the second additional jar (optional)");
            System.out.println ("   <additional-jar-name-...>   Names of additional jars (optional)");
            System.exit(1);
        }
        
        String srcDir = args[0];
        String destDir = args[1];
        String workingDir = args[2];
        String baseUrl = args[3];
        String[] additionalJars = null;
        
        if (args.length > 4)
        {
            // Copies args[4] onward. With 6 arguments the array holds 2 names; with exactly 4 it
            // stays null and no extra jars are added.
            additionalJars = new String[(args.length-4)];
            for (int i=4; i<args.length; i++)
                additionalJars[i-4] = args[i];
        }
        
        // These names must match the entries inside the unconfigured ear and the file in src-dir.
        String ejbUnconfiguredJar = "ncs-ejb-UNCONFIGURED.jar";
        String ejbJar = "ncs-ejb.jar";
        String earUnconfiguredName = "BranoRelServer-UNCONFIGURED.ear";
        String earName = "BranoRelServer.ear";
        
        try {
    	  	// An IOException is reported on stderr and main exits with status 1. The final-ear
    	  	// line below is printed only on success.
    	  	configureEar(srcDir, destDir, workingDir, ejbUnconfiguredJar, ejbJar, earUnconfiguredName,
                         earName, baseUrl, additionalJars);
        } catch (IOException e) {
    	    System.err.println ("IOException trying to configure EAR: " + e.getMessage());
    	    System.exit(1);
        }
        
        // tell user where the final ear is
        System.out.println ("\n-------------- FinalEar is " + destDir + File.separator + earName);
        
    }

}
