package telnovan.es.util;

/**
** Name, value, and description, used as a service provider
** configuration parameter.
**/
public class ConfigParameter extends NameValuePair
{

    
    /**
     * The empty default means enabled. ConfigAccess treats only "true", in any case, as disabled.
     */
    protected String disabled = "";
    

    /**
    ** Default constructor.
    */
    public ConfigParameter()
    {
    }

    /**
    ** Returns 'true' if this ConfigParameter is disabled
    **/
    public String getDisabled()
    {
        return disabled;
    }

    /**
    ** Disables/Enables this ConfigParameter to be taken into account
    **/
    public void setDisabled(String disabled)
    {
        this.disabled = disabled;
    }

    /**
    ** Returns a String representation for this ConfigParameter instance.
    */
    public String toString()
    {
        // name, value and description come from NameValuePair.
        StringBuffer sb = new StringBuffer();
        sb.append("[ConfigParameter ");
        sb.append("[NAME=");
        sb.append(this.name);
        sb.append("] [VALUE=");
        sb.append(this.value);
        sb.append("] [DESCRIPTION=");
        sb.append(this.description);
        sb.append("] [DISABLED=");
        sb.append(this.disabled);
        sb.append("] ]");

        return sb.toString();
    }

}
