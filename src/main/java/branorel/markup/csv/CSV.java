package branorel.markup.csv;

import telnovan.es.util.StringUtil;

import branorel.markup.DefaultMarkup;
import branorel.markup.Markup;

public class CSV extends DefaultMarkup{
  
  private static CSV defaultCsv = new CSV();

  static{
    defaultCsv = new CSV();
  }
  
  // Quotes content holding the column divider, quote or newline, doubling embedded quotes.
  public String encodeElementContent(String content){
    // Example: a,b becomes "a,b", and say "x" becomes "say ""x""", because quotes are doubled
    // before wrapping. Null content throws from indexOf.
    if((content.indexOf(getColumnDivider()) != -1) || 
       (content.indexOf('"') != -1)){
      if(content.indexOf('"') != -1){
        content = StringUtil.replace("\"", "\"\"", content);
      }
      return "\""+content+"\"";
    }else if(content.indexOf('\n') != -1){
      return "\""+content+"\"";
    }else{
      return content;
    }
  }
  
  public String encodeAttributeContent(String content){
    return content;
  }
  public boolean implementsElementStyleCascade(){return true;}
  
  public String getURLValue(String url){
    return url;
  }
  
  /**
   * Returns the instance assigned in the static block; every caller shares it.
   */
  public static Markup getDefault(){
    return defaultCsv;
  }

  public String getColumnDivider(){
    return ",";
  }
}
