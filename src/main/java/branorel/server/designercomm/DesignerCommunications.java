/*
 * Reads the ODBC data sources listed under a registry key on the local machine. GET and POST both
 * go through writeODBCList, which joins the entries with commas and writes them to the response;
 * getODBCList returns the same entries as a Vector. Each call opens the key again, and no state is
 * kept between calls.
 */
package branorel.server.designercomm;

import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignerCommunications extends HttpServlet {
	
	public void init() throws ServletException{}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		writeODBCList(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException{
		doGet(request, response);
	}
		
	public static boolean writeODBCList(HttpServletRequest request, HttpServletResponse response){
		String odbcDatasourceString = "";
		RegistryKey key = Registry.openSubkey(Registry.HKEY_LOCAL_MACHINE, "SOFTWARE\\ODBC\\ODBC.INI\\ODBC Data Sources",
															 1);
		// If the key cannot be opened, nothing is written to the response, and doGet ignores the
		// false result.
		if(key == null) return false;
		try{
			Enumeration odbcDatasources = key.valueElements();
			int count = 0;
			while(odbcDatasources.hasMoreElements()){
				String odbcDatasource = (String)odbcDatasources.nextElement();
				// Only entries after the first get a leading comma, so A, B and C give "A,B,C";
				// with no entries the body is empty.
				if(count == 0) odbcDatasourceString = odbcDatasource;
				else odbcDatasourceString = odbcDatasourceString.concat(","+odbcDatasource);		
				count ++;
			}
			response.setContentType("text/html");
			OutputStream out = response.getOutputStream();
			out.write(odbcDatasourceString.getBytes());
			return true;
		}		
		catch(Exception e){ return false; }
	}
	
	public static Vector getODBCList(){
		Vector datasources = new Vector();
		RegistryKey key = Registry.openSubkey(Registry.HKEY_LOCAL_MACHINE, "SOFTWARE\\ODBC\\ODBC.INI\\ODBC Data Sources",
															 1);
		// A missing key gives an empty Vector rather than null.
		if(key == null) return datasources;
		try{
			Enumeration odbcDatasources = key.valueElements();			
			while(odbcDatasources.hasMoreElements())
				datasources.addElement((String)odbcDatasources.nextElement());
		}
		catch(Exception e){ e.printStackTrace();}
		return datasources;
	}
}
