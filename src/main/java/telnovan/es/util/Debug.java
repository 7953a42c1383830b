package telnovan.es.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
** Provides static methods corresponding to those provided by NFDebug;
** enables logging of debug output to a file.
**
** @see branorel.util.NFDebug
**/
public class Debug
{
 
    /**
    ** Full path to working directory on the server.
    **/
    public static String m_workingDir = null;
    
    /**
    ** Path to the log file, relative to the working directory.
    **/
    public static String m_fileDebugPath = "logs/branorel_log.txt";
    
    /**
    * A PrintWriter used for writing out debug information to a file on the server.
    * If this is null, this means that the debugging info is NOT being logged to the file.
    * If this is non-null, debugging info is being logged to the file.
    */
    private static PrintWriter fileWriter = null;


    /**
    * Set the installation directory.
    */
    public static synchronized void setWorkingDir(String workingDir)
    {
        m_workingDir = workingDir;
    }

    /**
    * Turn on file debug. This means to start logging debug info to a file.
    * This method also turns on server-side debugging for BranoRel by passing the option 
    * parameter to the NFDebug.set() method. 
    *  
    * @param option
    *        BranoRel debug options, as accepted by NFDebug.set().
    */
    public static synchronized void enableFileDebug(String option)
    {
        // An already open log is reused. The option is applied only when the log is open.
        if(!openFileDebug())return;
        
        if (option != null)
            branorel.util.NFDebug.set(option);
    }

    /**
    * Turn off file debug.
    */
    public static synchronized void disableFileDebug()
    {
        if(!closeFileDebug())return;
    }

    /**
    * Reset the TelnoVan server-side debugging messages file.
    */
    public static synchronized void resetFileDebug()
    {
        // Reopening without append truncates the log, which is what makes this a reset.
        closeFileDebug();
        openFileDebug();
    }

    /**
    * Panic method to print a debug message.
    */
    public static synchronized void panic(String message)
    {
        // Panic always forces option "ALL" and opens the log before printing.
        enableFileDebug("ALL");
        branorel.util.NFDebug.print(message);
    }

    /**
    * This returns whether the file debugging is activated (ie. you can write
    * out debugging messages) or not.
    * @return true if you can write out debugging information to a file; false otherwise.
    */
    public static synchronized boolean isFileDebugOn()
    {
        return (null!=fileWriter);
    }

    /**
    * Open log file for writing and turn on TelnoVan server-side debugging messages.
    */
    private static synchronized boolean openFileDebug()
    {
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        
        if(fileWriter == null)
        {
            try{
                // With no working directory, the relative path resolves against the process
                // working directory. The file is opened without append, so every open truncates
                // it.
                osw = new OutputStreamWriter( new FileOutputStream( (m_workingDir==null? m_fileDebugPath: m_workingDir+File.separator+m_fileDebugPath)),
                                              StringUtil.getEncoding());
                bw  = new BufferedWriter(osw);
                // Autoflush writes each println through to the file.
                fileWriter = new PrintWriter(bw,true);
                branorel.util.NFDebug.printStream = null;
                // NFDebug output is routed through the shared writer, with printStream cleared.
                branorel.util.NFDebug.printWriter=fileWriter; 
            }
            catch(Exception e)
            {
                try{if(fileWriter != null) fileWriter.close();}catch(Exception ee){}
                try{if(bw       != null) bw.close();}catch(Exception ee){}
                try{if(osw      != null) osw.close();}catch(Exception ee){}
                fileWriter = null;
                return false;
            }
        }
        return true;
    }
    
    /**
    * Close log file for writing and turn off TelnoVan server-side debugging messages.
    */
    private static synchronized boolean closeFileDebug()
    {
        if(fileWriter == null)return false;
        // NFDebug is detached before the close so it never holds a closed writer.
        branorel.util.NFDebug.printStream = null;
        branorel.util.NFDebug.printWriter = null;
        
        /* Close the log file */
        try{fileWriter.close();}catch(Exception e){}
        fileWriter = null;
        return true;
    }
}
