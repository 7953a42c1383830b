/*
 * Plain holder of three string properties with a getter and a setter each.
 */
package telnovan.es.util;

/**
** A name, its value and a description: the base of the configuration parameters.
** BeanUtil maps the properties to the Name, Value and Description attributes of a
** Parameter element.
**/
public class NameValuePair
{
    /**
     * Each field starts as "" rather than null, so a getter returns null only after a setter was
     * given null.
     */
    protected String name        = "";
    protected String value       = "";
    protected String description = "";

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
