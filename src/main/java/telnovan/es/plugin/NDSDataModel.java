/*
 * Presents a two-dimensional object array as a data model whose rows each hold `dimensions`
 * values. Rows are either the inner arrays, or, with orderByRow, consecutive runs packed into
 * data[0]. elementAt reads one cell. If a template method was found, it turns the cell into a
 * clone of the template filled by that method. String results then pass through unquoting and
 * escaping, each controlled by a flag that is read on every call.
 */
package telnovan.es.plugin;

import java.lang.reflect.Method;

import branorel.pro.common.NFBaseClass;
import branorel.pro.common.NFCDLGenerator;
import branorel.pro.datamodel.NFDataModelAdapter;

public class NDSDataModel extends NFDataModelAdapter
{
    /**
     * In orderByRow mode only data[0] is read.
     */
    public Object[][] data = null;
    /**
     * Number of values per row: the width of data[0], capped by a positive requested count.
     */
    public int dimensions = 1;
    /**
     * When true, row r occupies data[0] indices r*dimensions through r*dimensions+dimensions-1.
     */
    public boolean orderByRow = false;

    public NFCDLGenerator template = null;
    public String[] methods = null;

    //used to create objects
    Method templateMethod = null;

    protected boolean unquoteStrings = false;
    protected boolean conditionalEscapeStrings = false;

    public NDSDataModel(Object[][] data)
    {
        super(data);
        if (data == null) return;

        this.data = data;
        // Null data returns early, leaving the field null and dimensions at 1.
        dimensions = data[0].length;
    }

    public NDSDataModel(Object[][] data, boolean orderByRow, int dimensions)
    {
        super(data);

        this.data = data;

        try
        {
            this.orderByRow = orderByRow;
            this.dimensions = data[0].length;

            // Example: data[0] has 5 entries; a request of 3 gives 3, while a request of 0 or less
            // keeps 5.
            if (dimensions > 0)
            {
                if (this.dimensions > dimensions) this.dimensions = dimensions;
            }
        }
        catch (Exception ex)
        {
        }
    }

    public NDSDataModel(Object[][] data, boolean orderByRow, NFCDLGenerator template,
                        String templateMethodName, int dimensions)
    {
        super(data);

        this.data = data;
        this.template = template;
        this.methods = methods;

        try
        {
            this.orderByRow = orderByRow;
            this.dimensions = data[0].length;

            if (dimensions > 0)
            {
                if (this.dimensions > dimensions) this.dimensions = dimensions;
            }

            // getMethods includes inherited public methods; the loop keeps the first match by
            // name, so overload choice follows the reflection order.
            Method[] methods = template.getClass().getMethods();

            for (int i = 0; templateMethod == null && i < methods.length; i++)
            {
                Method method = methods[i];

                if (method.getName().equals(templateMethodName))
                {
                    templateMethod = method;
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public int getNRows()
    {
        // Example: data[0] holds 12 values and dimensions is 3, giving 4 rows; integer division
        // drops any leftover values.
        if (orderByRow) return data[0].length / dimensions;
        else return data.length;
    }

    @Override
    public int getDataDimensions()
    {
        return dimensions;
    }

    @Override
    public Object elementAt(int index)
    {
        return elementAt(index, 0);
    }

    @Override
    public Object elementAt(int index, int which)
    {
        final Object value;

        // Example: with dimensions 3, row 2 column 1 reads data[0][7].
        if (orderByRow) value = data[0][index * dimensions + which];
        else value = data[index][which];

        Object object = null;
        
        // Every value, strings included, goes through makeObject; the string handling below
        // applies only if the result is a String.
        if (templateMethod != null)
        {
            object = makeObject(value);
        }
        else
        {
            object = value;
        }

        if (object != null && object instanceof String)
        {
            // Unquoting runs before escaping, so the removed outer quotes are never escaped.
            object = escapeString(unquote((String) object));
        }
        
        return object;
    }

    public Object makeObject(Object value)
    {
        try
        {
            // Each call clones the template, so every cell gets its own object; any failure yields
            // null for that cell after printing the stack trace.
            final Object object = ((NFBaseClass) (Object) template).clone();
            final Object[] args = {value};

            templateMethod.invoke(object, args);
            return object;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    public void setConditionalEscapeStrings(boolean conditionalEscapeStrings)
    {
        this.conditionalEscapeStrings = conditionalEscapeStrings;
    }

    public boolean getConditionalEscapeStrings()
    {
        return conditionalEscapeStrings;
    }

    public void setUnquoteStrings(boolean unquoteStrings)
    {
        this.unquoteStrings = unquoteStrings;
    }

    public boolean getUnquoteStrings()
    {
        return unquoteStrings;
    }

    protected String unquote(String data)
    {
        // Example: "abc" in quotes becomes abc.
        if (unquoteStrings && isQuoted(data))
        {
            // Unquote the string.
            data = data.substring(1, data.length() - 1);
        }
        return data;
    }

    protected static boolean isQuoted(String str)
    {
        if (str == null) return false;
        // A lone quote character is not quoted, since both ends must be separate '"' characters.
        return str.length() >= 2 &&
            str.charAt(0) == str.charAt(str.length() - 1) &&
            str.charAt(0) == '"';
    }

    protected String escapeString(String str)
    {
        if (str == null) return null;
        // With the flag off, strings are returned unchanged.
        if (!conditionalEscapeStrings) return str;

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < str.length(); i++) 
        {
            char ch = str.charAt(i);
            // Only the preceding character is checked, so a quote or brace that already follows a
            // backslash gets no second one.
            boolean alreadyEscaped = i > 0 && str.charAt(i-1) == '\\';

            switch (ch) 
            {
            // Control characters become two-character escapes, for example CR becomes backslash r.
            case '\r':
                result.append("\\r");
                break;

            case '\n':
                result.append("\\n");
                break;

            case '\t':
                result.append("\\t");
                break;

            case '\'':
            case '\"':
            case '{':
            case '}':
                // No break here: control falls into default, so the character itself is appended
                // after the optional backslash; {a} becomes \{a\}.
                if (!alreadyEscaped) result.append("\\");
            default:
                result.append(ch);
                break;
            }
        }           

        return result.toString();        
    }

}
