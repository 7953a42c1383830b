package telnovan.es.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Copies the contents of the old JSP work directory to the
 * new one when the work directory setting changes.
 */
public class JSPWorkDirSupport implements PropertyChangeListener
{
	
    /** Copies the old work directory to the new one when a
     * TomcatConfigParameter changes its value.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
	// Ignore events that do not come from a TomcatConfigParameter.
		
	if (!(event.getSource() instanceof TomcatConfigParameter))
        {
            return;
        }
	
	TomcatConfigParameter parameter =
            (TomcatConfigParameter)event.getSource();
	
	// check if we just need to copy the directory.  Both 
	// directories should be filtered just to be on the 
	// safe side.
	
	String oldDir = parameter.filter((String)event.getOldValue());
	String newDir = parameter.filter((String)event.getNewValue());
	
	// With no previous directory there is nothing to copy.
	if (oldDir == null || oldDir.trim().length() == 0)
        {
            return;
        }
	
	File oldDirFile = new File(oldDir);
	File newDirFile = new File(newDir);
	
	// File.equals compares abstract paths, not canonical ones, so two spellings of the same
	// directory still lead to a copy.
	if (oldDirFile.equals(newDirFile))
        {
            return;
        }
	
	if (!oldDirFile.exists() || !oldDirFile.canRead() || !oldDirFile.isDirectory())
	{
	    // Unchecked because propertyChange cannot declare IOException; the failure propagates to
	    // whoever fired the event.
	    throw new RuntimeException("Could not read from current work directory");
	}
	
	try
	{
	    copy(oldDirFile, newDirFile);
	}
	catch (IOException e)
	{
	    // Only the message is kept; the original exception is not attached as the cause.
	    throw new RuntimeException(e.getMessage());
	}
    }

    /** Copies a file, or a directory with all its contents
     * recursively, to the given destination.  Existing files
     * in the destination are overwritten.
     */
    public void copy(File src, File dest)
        throws IOException
    {
        if (src.isDirectory())
        {
            if (dest.exists())
            {
                if (!dest.isDirectory())
                {
                    throw new IOException("Could not create directory " + 
                                          dest.getAbsolutePath() + 
                                          " because a file already exists" + 
                                          " with that name.");
                }
            }
            else
            {
                // mkdirs also creates any missing parent directories.
                if (!dest.mkdirs())
                {
                    throw new IOException("Could not create directory " + 
                                          dest.getAbsolutePath());
                }
            }

            // copy the entire directory contents recursively
            File[] files = src.listFiles();

            // listFiles returns null on an I/O error; that case is treated as an empty directory.
            for (int i = 0; files != null && i < files.length; i++)
            {
                copy(files[i], new File(dest,
                                        files[i].getName()));
            }

            return;
        }

    try
    {
        copyFile(src, dest);
    }
    catch (IOException e)
    {
        // The original exception is replaced by one that names both paths.
        throw new IOException("Could not copy " +
                              src.getAbsolutePath() + " to " +
                              dest.getAbsolutePath());
        }
    }


    /** Copies a single file. */
    public void copyFile(File src, File dest)
        throws IOException
    {
        BufferedInputStream is =
            new BufferedInputStream(new FileInputStream(src));

	BufferedOutputStream os =
            new BufferedOutputStream(new FileOutputStream(dest));

	byte[] buf = new byte[1024];
	int count = 0;
	int pos = 0;
	
	while ((count = is.read(buf)) != -1)
	{
	    // Each chunk is written with the count actually read, so a short final read is not padded.
	    os.write(buf, pos, count);
	}
	
	is.close();
	os.close();
    }
}
