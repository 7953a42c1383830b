package telnovan.es.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
** Beans related utility methods.
**/
public class BeanUtil
{

    /**
    ** Updates all of the JavaBean properties of the supplied object
    ** with values corresponding to the supplied Properties parameter values.
    **/
    public static void propsToBean(Properties props, Object bean)
    {
        // Any failure, including a null bean or props, is swallowed. A failure on one property
        // skips only that property.
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
            PropertyDescriptor descriptors[] = beanInfo.getPropertyDescriptors();

            for (int i = 0; i < descriptors.length; ++i)
            {
                Method setter = descriptors[i].getWriteMethod();

                if (setter == null) continue;

                Class param_types[] = setter.getParameterTypes();

                // Only one-argument setters that accept a String are filled.
                if (param_types == null || param_types.length != 1   ||
                    param_types[0] == null  ||
                    !param_types[0].isAssignableFrom(String.class))
                {
                    continue;
                }

                try {
                    Object[] args = new Object[1];
                    // The key is the setter name minus "set" and keeps its capital, so setColor
                    // reads "Color". A missing key passes null, so the setter is still called and
                    // the property becomes null.
                    args[0] =
                      props.getProperty(removePrefix(setter.getName(), "set"));
                    setter.invoke(bean, args);
                } catch (Throwable t) {
                }
                
            }
        } catch (Exception e) {
        }
    }
    
    /**
    ** Updates the supplied Properties parameter values with the 
    ** values of all of the JavaBean properties of the supplied object.
    **/
    public static void beanToProps(Object bean, Properties props)
    {
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
            PropertyDescriptor descriptors[] = beanInfo.getPropertyDescriptors();

            for (int i = 0; i < descriptors.length; ++i)
            {
                Method getter = descriptors[i].getReadMethod();

                if (getter == null) continue;

                Class param_types[] = getter.getParameterTypes();
                Class return_type = getter.getReturnType();

                // Only no-argument getters whose return type is String or a subtype are copied.
                // Boolean "is" getters are never included.
                if (param_types == null || param_types.length != 0  ||
                    return_type == null ||
                    !String.class.isAssignableFrom(return_type))
                {
                    continue;
                }

                try {
                    String val = (String) getter.invoke(bean, (Object[])null);           
                    // The key is the getter name minus "get". A null result makes setProperty
                    // throw, which is swallowed, so that property is left out.
                    props.setProperty(removePrefix(getter.getName(), "get"),val);
                } catch (Throwable t) {
                }
                
            }
        } catch (Exception e) {
        }
    }      

    
    /**
    ** Updates all of the JavaBean properties of the supplied object
    ** with values corresponding to the supplied properties in the
    ** Element parameter.
    **/
    public static void elementToBean(Element element, Object bean, String exclude)
    {
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
            PropertyDescriptor descriptors[] = beanInfo.getPropertyDescriptors();

            for (int i = 0; i < descriptors.length; ++i)
            {
                Method setter = descriptors[i].getWriteMethod();

                if (setter == null) continue;

                // The attribute name is the setter name minus "set", so setValue maps to "Value".
                // exclude is compared against that form.
                String name = removePrefix(setter.getName(), "set");
                if(name.equals(exclude)) continue;
                
                Class param_types[] = setter.getParameterTypes();

                // Properties with no matching attribute keep their current value.
                if (param_types == null || param_types.length != 1   ||
                    param_types[0] == null  ||
                    !element.hasAttribute(name))
                {
                    continue;
                }

                try {
                    Object[] args = new Object[1];
                    // Any parameter type that accepts a String, such as Object, is given the raw
                    // attribute text.
                    if (param_types[0].isAssignableFrom(String.class))
                    {
                        args[0] = element.getAttribute(name);
                    }
                    else if (!param_types[0].isInterface())
                     {
                        continue;
                     }
                    else // an interface param; try to use className as object
                     {
                        // For an interface-typed parameter, the attribute is taken as a class name
                        // and instantiated with its no-argument constructor. Any failure, or an
                        // instance that does not implement the interface, skips the property.
                        Object obj = null;
                        try{
                            obj = Class.forName(
                                element.getAttribute(name)).newInstance();
                        }
                        catch (Throwable t){
                        }
                        if(obj==null ||(!param_types[0].isInstance(obj)))
                        {
                            continue;
                        }
                        args[0] = obj;
                    }
                    setter.invoke(bean, args);
                } catch (Throwable t) {
                }
                
            }
        } catch (Exception e) {
        }
    }    
    
    /**
    ** Updates all of the attributes of the supplied Element object
    ** with values corresponding to the JavaBean properties of the bean parameter.
    **/
    public static void beanToElement(Object bean, Element element, String exclude)
    {
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
            PropertyDescriptor descriptors[] = beanInfo.getPropertyDescriptors();

            for (int i = 0; i < descriptors.length; ++i)
            {
                Method getter = descriptors[i].getReadMethod();

                if (getter == null) continue;

                // The attribute name mirrors elementToBean, so a bean can round-trip through one
                // element.
                String name = removePrefix(getter.getName(), "get");
                if(name.equals(exclude)) continue;
                
                Class param_types[] = getter.getParameterTypes();
                Class return_type = getter.getReturnType();

                if (param_types == null || param_types.length != 0  ||
                    return_type == null ||
                    !String.class.isAssignableFrom(return_type))
                {
                    continue;
                }

                try{
                    element.setAttribute(name,(String) getter.invoke(bean, (Object[])null));
                }catch (Throwable t) {
                }
                
            }
        } catch (Exception e) {
        }
    }

    /**
    ** If string starts with the supplied prefix, then returns
    ** string with prefix removed.
    **/
    public static String removePrefix(String string, String prefix)
    {
	if (null==string || null==prefix) return string;

	int prefix_pos = string.indexOf(prefix);

	// The prefix is removed only at position 0. "setName" becomes "Name", while "resetX" is
	// unchanged.
	if (0 == prefix_pos)
	{
	    return string.substring(prefix.length(),string.length());
	}

	return string;
    }

    /**
    ** DOM helper method to return the specified attribute node.
    **/
    public static Node getAttribute(Node node, String aName)
    {
        NamedNodeMap anAttMap = node.getAttributes();
        if (anAttMap == null) return null;

        return anAttMap.getNamedItem(aName);
    }

    /**
    ** DOM helper method to return the specified child node.
    **/
    public static Node getChildNode(Node node, String name)
    {
        return getChildNode(node, name, 0);
    }

    /**
    ** DOM helper method to return the specified child node.
    ** The 'index' identifies which of several same-named
    ** elements - e.g., use 1 for the 2nd element.
    **/
    public static Node getChildNode(Node node, String name, int index)
    {
        NodeList child_list = node.getChildNodes();

        // index counts only children with this name, from zero. An index past the last match, or a
        // negative one, yields null.
        for(int i = 0; i < child_list.getLength(); i++)
        {
            Node child = child_list.item(i);
            if(child != null && name.equals(child.getNodeName()))
            {
                if(index == 0) return child;
                else
                index--;
            }
        }
        return null;
    }

    /**
    ** DOM helper method to return the specified node by its UNIX
    ** style path name. To index an element with the same name at the
    ** same hierarchical level, e.g., "element[0]".
    **/
    public static Node getNodeForPath (Node node, String path)
    {
        return getNodeForPath(node,path,false,null);

    }

    /**
      * DOM helper method to return the specified node by its UNIX
      * style path name. If the named node does not exist, creates it.
      * @param node          document root
      * @param path          unix style path to target element    
      * @param create_flag   indicates that the target element should be created if needed
      * @param factory       a Document allowing element creation when needed
      * @return the specified Node if found, or a newly created Node, or null
      */
    public static Node getNodeForPath (Node node, String path,
                                       boolean create_flag, Document factory)
    {
        // Empty and blank segments are skipped, so a leading "/" is harmless and the path is
        // always relative to node. A path with no segments returns node itself.
        StringTokenizer st = new StringTokenizer(path,"/");
        Node last_parent = null;
        String name="";
        int index =0;
        while (node!=null && st.hasMoreTokens())
        {
            // When a lookup fails, the walk stops and last_parent holds the node whose child was
            // missing.
            last_parent = node;
            name = st.nextToken();
            if(name.trim().length()<1)continue;

            if(name.startsWith("@"))
            {
                node = getAttribute(node, name.substring(1));
            }
            else
            {

                index =0;
                if(name.indexOf("[") != -1 && name.indexOf("]") != -1)
                {
                    try{
                        // "item[2]" looks up the third "item" child. An unparsable index falls
                        // back to 0, and the bracket part is always stripped from the name.
                        index = Integer.parseInt(name.substring(name.indexOf("[")+1,name.indexOf("]")));
                    }catch (Exception e){
                    }
                    name = name.substring(0,name.indexOf("["));
                }

                node = getChildNode(node, name,index);
            }
        }

        try{
            // Only the one segment that was not found is created, under last_parent. Any later
            // segments in the path are not created.
            if (node==null && create_flag)
            {
                if(name.startsWith("@"))
                {
                    Node created = factory.createAttribute(name.substring(1));
                    last_parent.getAttributes().setNamedItem(created);
                    node = created;
                }
                else
                {
                    Node created = factory.createElement(name);
                    last_parent.appendChild(created);
                    node = created;
                }
            }           
        }
        catch (Exception e)
        {
            // if invalid name, silently return 
            System.out.println("Unable to create XML element"+name + ". (Error: "+e.getMessage() + ")");
        }
        return node;
    }
}
