/*
 * Base for named plug-ins held in a static registry keyed "classname:name". Each constructor
 * registers its instance. getPlugIn returns the registered one or builds one by reflection, and
 * that instance registers itself. Subclasses supply getData and getContentType; fireUpdated
 * notifies registered observers.
 */
package telnovan.es.plugin;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import branorel.util.NFDate;

public abstract class NDSPlugIn
{
    /**
     * Guarded by synchronizing on the table; a later plug-in with the same class and name replaces
     * the earlier entry.
     */
    protected static Hashtable plugins = new Hashtable();

    protected String name;
    protected Vector observers = new Vector();

    private static final boolean loggingEnabled = false;

    public NDSPlugIn(String name)
    {
        this.name = name;

        synchronized (plugins)
        {
            // The key uses the runtime class, so lookups must name the concrete subclass.
            plugins.put(getClass().getName() + ":" + name, this);
        }
    }

    public static NDSPlugIn getPlugIn(String classname, String id)
    {
        NDSPlugIn plugIn = null;

        synchronized (plugins)
        {
            plugIn = (NDSPlugIn)plugins.get(classname + ":" + id);
        }

        if (plugIn == null)
        {
            plugIn = createPlugIn(classname, id);
        }

        return plugIn;
    }

    public static NDSPlugIn createPlugIn(String classname, String id)
    {
        try
        {
            Class c = Class.forName(classname);
            // The class needs a constructor declared with one String parameter; a null id throws
            // here and ends in null.
            Object object = c.getDeclaredConstructor(new Class[] {id.getClass()}).newInstance(new Object[] {id});

            if (object instanceof NDSPlugIn)
            {
                return (NDSPlugIn)object;
            }
        }
        catch (InvocationTargetException itex)
        {
            //exceptions thrown by the plug-in's constructor are ignored
        }
        catch (Exception ex)
        {
        }

        // Reached on any failure: class not found, no such constructor, constructor threw, or the
        // object is not an NDSPlugIn.
        return null;
    }

    public boolean hasNewData(NFDate since)
    {
        return false;
    }

    public abstract byte[] getData( URL source, Hashtable data, Hashtable serverRep );

    public abstract String getContentType( URL source, Hashtable data, Hashtable serverRep );

    public void addListingEntry( URL source, Hashtable data,
                                 PrintStream stream, String offset ) { }

    public void addObserver( NDSPlugInObserver observer )
    {
        synchronized ( observers )
        {
            // Observers equal to one already present are ignored.
            if ( ! observers.contains( observer ) )
            {
                observers.addElement( observer );
            }
        }
    }

    public void removeObserver( NDSPlugInObserver observer )
    {
        synchronized ( observers ) { observers.removeElement( observer ); }
    }

    protected void fireUpdated()
    {
        synchronized ( observers )
        {
            Enumeration list = observers.elements();
            // Callbacks run in insertion order while the observers lock is held.
            while ( list.hasMoreElements() )
            {
                ( (NDSPlugInObserver) list.nextElement() ).plugInUpdated();
            }
        }
    }
}
