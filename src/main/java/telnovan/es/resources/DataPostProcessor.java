package telnovan.es.resources;

import java.util.Hashtable;
import java.util.StringTokenizer;

import branorel.server.api.NDSPostProcessorInterface;
import branorel.util.NFDebug;

public class DataPostProcessor {

    ///////////////
    // Functions //
    ///////////////

    /**
     * Passes the given data and parameters through the list of postprocessing
     * classes named in the "processModules" parameter.
     *
     * @param data the data to pass through NDSPostProcessorInterface classes
     *     named in the parameters.
     * @param p the Request parameter list to pass through the
     *     NDSPostProcessorInterface classes.
     *
     * @return the transformed data in the arrangement that is specified by the 
     *    NDSPostProcessorInterface classes.
     * @see NDSPostProcessorInterface
     */
    public Object[][] postProcess(Object[][] data, Hashtable p) {
        Object[][] retVal = data;

        // get the post process option
        String optiontext = (String) p.get("processModules");
        
        // If no process modules are defined then no need to process the data.
        if(optiontext == null)
        {
            return (data);            
        }        
       
        // get a list of post processed modules
        //
        // if any have been passed then loop thru the list
        // and call process nds on each plugin
        StringTokenizer st;
        Hashtable pluginCount = new Hashtable();

        try {
            st = new StringTokenizer(optiontext, ",");
            
            int arrayMax = 1;
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                int index = token.indexOf(".");
                if (index < 1) { // add in predefined package
                    token = "telnovan.es.resources." + token;
                }

                Integer m = (Integer)pluginCount.get(token);

                if(m == null)
                {
                    m = new Integer(1);
                }
                else
                {
                    m = new Integer(m.intValue() + 1);                    
                }

                pluginCount.put(token, m);
                NDSPostProcessorInterface pplugin = null;
                // Only a post processor is initialized and made; any other class is refused.
                Class plugN = Class.forName(token, false, getClass().getClassLoader()).asSubclass(NDSPostProcessorInterface.class);
                pplugin = (NDSPostProcessorInterface) plugN.newInstance();

                retVal = pplugin.processNDS(retVal, p, m);
            }
        }
        catch(Exception e) {
            e.printStackTrace();

            logError("Post processing failed, please see error log for details");

            return data;
        }

        return retVal;
    }

    private void logError(String str) {
        NFDebug.print(1048576L, "DataPostProcessor: " + str);
    }
}
