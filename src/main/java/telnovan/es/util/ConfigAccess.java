package telnovan.es.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
** Accesses webapp configuration data from the Tomcat server.xml file.
** Maintains a data structure containing objects of type ConfigParameter.
** If a provider or user changes a ConfigParameter value,
** it will be updated in server.xml when write() is called.
**
** @see ConfigParameter
**/
public class ConfigAccess
{
    public static final String TOMCAT_CONFIG_FILE = "conf/server.xml";
    public static final String PARAMETER          = "Parameter";
    public static final String NAME               = "Name";
    public static final String ROOT               = "Server";
    public static final String CHARTWORKSSERVER    = "BranoRelServer";

    protected String     configFile  = null;
    protected Hashtable  parameters  = null;
    protected Document   document    = null;
    

    /**
     * Created on first use. The installDir passed on that first call wins; later calls return the
     * same instance whatever they pass.
     */
    protected static ConfigAccess singleton = null;

    /**
    ** Returns a string containing the current date,
    ** to be used as a backup extension.
    **/
    public static String getBackupExtension()
    {
        // The file becomes, for example, "server.xml.YYYY-MM-DD", so there is one backup per day
        // and a later write on the same day replaces it.
        SimpleDateFormat df = new SimpleDateFormat(".yyyy-MM-dd");
        return df.format(new Date());
    }

    /**
    ** Returns an instance for accessing configuration
    ** parameters for the default server.xml location.
    **/
    public static ConfigAccess getInstance()
    {
        return getInstance(null);
    }

    /**
    ** If an instance has not yet been created, creates one,
    ** using the supplied default configFile.
    ** If installDir is not null, prepends installDir to configFile.
    **/
    public static ConfigAccess getInstance(String installDir)
    {
        if (null == singleton)
        {
            singleton = new ConfigAccess(installDir);
        }

        return singleton;
    }

    /**
    ** Creates an ConfigAccess object for the supplied configFile.
    **/
    protected ConfigAccess(String installDir)
    {
        setConfigFile(installDir);

        parameters = new Hashtable();

        load();
    }

    /**
    ** Sets the configuration file to be read.
    **/
    public void setConfigFile(String installDir)
    {
        // "tomcat" becomes "tomcat/conf/server.xml". With null, the path is relative to the
        // process working directory.
        if(installDir!=null && !installDir.endsWith("/"))installDir +="/";
        configFile = installDir==null? TOMCAT_CONFIG_FILE :
                        installDir+TOMCAT_CONFIG_FILE;
    }

    /**
    ** Returns the configuration file this adapter is accessing.
    **/
    public String getConfigFile()
    {
        return configFile;
    }

    /**
    ** Re-reads the server.xml file.
    **/
    public void reLoad()
    {
        // The table is replaced rather than cleared, so anyone holding the old getParameters()
        // table keeps the old contents. If the parse fails, the previously loaded document is
        // populated again.
        parameters = new Hashtable();
        load();
    }

    /**
    ** Returns a new Property list containing the enabled parameter values.
    **/
    public Properties getProperties()
    {
        Properties props = getProperties(null);
        return props;
    }

    /**
    ** Adds the enabled parameter values to the supplied properties,
    ** replacing any existing values.
    **/
    public Properties getProperties(Properties properties)
    {
        return getProperties(properties, true);
    }

    /**
    ** Returns a Property list containing parameter values.
    ** If force is true, any existing values in the supplied properties
    ** are replaced by values from the configuration file; otherwise, any
    ** existing values override xml values.
    **/
    public Properties getProperties(Properties properties, boolean force)
    {
        if(properties == null)
        {
            // A new list is empty, so forcing overwrites nothing.
            force = true;
            properties = new Properties();
        }

        Enumeration configParamEnum = parameters.elements();

        while (configParamEnum.hasMoreElements())
        {
            NameValuePair param = (NameValuePair)configParamEnum.nextElement();
            String disabled = (param instanceof ConfigParameter? ((ConfigParameter)param).getDisabled() : null);

            // A parameter counts as disabled only when its disabled value is "true", in any case.
            // Parameters that are not ConfigParameter instances always count as enabled.
            if(null != param && !"true".equalsIgnoreCase(disabled)
              && (force || properties.get(param.getName()) == null) )
                properties.put(param.getName(), param.getValue());
        }

        return properties;
    }

    /**
    ** Returns Hashtable of facade parameters read from server.xml.
    **/
    public Hashtable getParameters()
    {
        return parameters;
    }

    /**
    ** Reads the Tomcat server.xml file.
    **/
    protected void load()
    {
        try
        {
            DOMParser parser = new DOMParser();
            // Validation is off and the external DTD is not loaded, so the file parses without
            // fetching its DTD. Parse errors are printed, not thrown.
            parser.setFeature( "http://xml.org/sax/features/validation", false );
            parser.setFeature( "http://apache.org/xml/features/validation/schema", false );
            parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            parser.parse( configFile );
            document = parser.getDocument();
        }
        catch (org.xml.sax.SAXException saxe)
        {
            saxe.printStackTrace();
        }
        catch (java.io.IOException ioe)
        {
            ioe.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (document!=null) populate();
    }

    /**
    ** Stores any name/value pairs for custom config parameters
    ** to the specified server.xml file. When that fails, the backup is put back in its place.
    ** @return whether the file was written
    **/
    public boolean write()
    {
        File orig_file = new File(getConfigFile());
        File backup_file = new File(getConfigFile()+getBackupExtension());

        try {
            // Any backup from the same day is removed first so the rename can take its place. The
            // rename result is not checked; the original path is written either way.
            backup_file.delete();
            orig_file.renameTo(backup_file);
        } catch (java.lang.SecurityException se) {
            se.printStackTrace();
        } catch (java.lang.NullPointerException ne) {
            ne.printStackTrace();
        }

        FileWriter fw = null;
        boolean written = false;

        try {
            fw = new FileWriter(orig_file);

            OutputFormat format = new OutputFormat(document);

            format.setIndenting(true);

            XMLSerializer serializer = new XMLSerializer(fw,format)
            {
                protected void printEscaped( int c )
                    throws IOException
                {
                    // CR, LF and tab are written as character references, so tab becomes "&#x9;".
                    // A parser would otherwise normalize them to spaces inside attribute values.
                    if ( c == 13 || c == 10 || c == 9 )
                    {
                        _printer.printText( "&#x" );
                        _printer.printText(Integer.toHexString( c ) );
                        _printer.printText( ';' );
                        return;
                    }
                    else super.printEscaped( c );
                }
            };

            // store must run before serialize so the document reflects the current parameters.
            store();
            
            serializer.serialize(document);
            written = true;

        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (fw != null) {
                try { fw.close(); } catch (IOException ce) { ce.printStackTrace(); written = false; }
            }
            if (!written && backup_file.exists()) {
                orig_file.delete();
                backup_file.renameTo(orig_file);
            }
        }
        return written;
    }

    /**
    ** Reads the parameter elements of the internal Document instance
    ** into the facade parameter Hashtable.
    **/
    protected void populate()
    {
        NodeList server = document.getDocumentElement().
                          getElementsByTagName(CHARTWORKSSERVER);

        Element param;
        // Only the first BranoRelServer element is used. If none exists, one is added to the
        // in-memory document and reaches disk only on write.
        if(server.getLength() < 1)
        {
            param = document.createElement(CHARTWORKSSERVER);
            document.getDocumentElement().appendChild(param);
        }
        else
        {
            param = (Element) server.item(0);
        }

        NodeList parameters = param.getChildNodes();

        for(int i = 0; i < parameters.getLength(); i++)
        {
            // Every element child is read as a parameter, not only Parameter elements. A later
            // name replaces an earlier one.
            if(parameters.item(i).getNodeType() == param.ELEMENT_NODE)
            {
                param = (Element) parameters.item(i);
                NameValuePair param_pair = null;
                boolean has_value = param.hasAttribute("Value");
                // An element with a Location attribute becomes a TomcatConfigParameter. If it has
                // no Value attribute, Value is excluded from the copy and worked out from the
                // document instead.
                if (!param.hasAttribute("Location")) param_pair = new ConfigParameter();
                else  param_pair = new TomcatConfigParameter(has_value);
                BeanUtil.elementToBean(param, param_pair, (param_pair instanceof TomcatConfigParameter && !has_value? "Value":null) );
                if (param_pair instanceof TomcatConfigParameter && !has_value)((TomcatConfigParameter)param_pair).determineValue(document.getDocumentElement());
                this.parameters.put(param_pair.getName(), param_pair);
            }
        }
    }

    /**
    ** Stores the parameters in an internal Document instance.
    **/
    protected void store()
    {
        NodeList server = document.getDocumentElement().
                          getElementsByTagName(CHARTWORKSSERVER);

        Element serverElement;
        if(server.getLength() < 1)
        {
            serverElement = document.createElement(CHARTWORKSSERVER);
            document.getDocumentElement().appendChild(serverElement);
        }
        else
        {
            serverElement = (Element) server.item(0);
        }

        /* Retrieve parameters */
        NodeList params = serverElement.getElementsByTagName(PARAMETER);

        /* Enumerate configParameters; insert new or update existing */
        Enumeration config_param_enum = parameters.keys();

        Element param_element;
        String key;
        NameValuePair param_pair;

        while (config_param_enum.hasMoreElements() )
        {
            key = (String)config_param_enum.nextElement();
            param_pair = (NameValuePair)parameters.get(key);
            if (null==param_pair)
            {
                param_pair = new ConfigParameter();
                param_pair.setName(key);
            }

            param_element = null;

            // An existing element is matched by an exact, case-sensitive Name. Elements not in the
            // table are left in place.
            for (int i = 0; i < params.getLength(); i++)
            {
                if (key.equals(((Element)params.item(i)).getAttribute(NAME)))
                {
                    param_element = (Element)params.item(i);
                    break;
                }
            }

            if (null==param_element)
            {
                param_element = document.createElement(PARAMETER);
                serverElement.appendChild(param_element);
            }
           
            // For a Tomcat parameter with no value of its own, no Value attribute is written;
            // storeValue writes it into the document instead.
            BeanUtil.beanToElement(param_pair, param_element, (param_pair instanceof TomcatConfigParameter &&
                                   !((TomcatConfigParameter)param_pair).hasValue()?"Value":null) );
            if (param_pair instanceof TomcatConfigParameter)((TomcatConfigParameter)param_pair).storeValue(document.getDocumentElement(),document);
        }
    }

    /**
    ** Lower-cases the first character of the name if it is upper-case
    ** and followed by a lower-case character.
    */
    public static String toInitLower(String name)
    {
        // "Name" becomes "name", while "URL", "A" and "" are unchanged.
        if(null != name && name.length() > 1 && Character.isUpperCase(name.charAt(0)) && Character.isLowerCase(name.charAt(1)) )
        {
            StringBuffer sb = new StringBuffer(name);
            sb.replace(0,1,sb.substring(0,1).toLowerCase());
            return sb.toString();
        }
        return name;
    }

}
