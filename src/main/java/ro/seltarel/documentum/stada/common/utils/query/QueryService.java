package ro.seltarel.documentum.stada.common.utils.query;

import java.util.regex.Matcher;

public class QueryService {

  public static String getStringFromArray(Object[] pageValuesArray) 
  {
    // Null or empty input yields null, not an empty string. {"a","b"} yields "a,b" with no
    // trailing comma.
    if (pageValuesArray != null && pageValuesArray.length>0) {
        StringBuffer pageValues =  new StringBuffer();
        for (int i=0;i<pageValuesArray.length;i++)
        {
          if (i != pageValuesArray.length-1) {
                pageValues.append(pageValuesArray[i]);
                pageValues.append(",");
            } else {
                pageValues.append(pageValuesArray[i]);    
            }
        }
        return pageValues.toString();
    }
    return null;  
  }
    
  public static String getInClauseObjectsFromArray(Object[] pageValuesArray) 
  {
    if (pageValuesArray != null && pageValuesArray.length>0) {
        StringBuffer result = new StringBuffer();
        // Quotes are doubled inside each value and only the separators become ',', so a comma
        // inside a value stays in it. Example: {"a","b'c"} gives a','b''c, and the caller adds
        // the outer quotes.
        for (int i=0;i<pageValuesArray.length;i++)
        {
          if (i > 0)
              result.append("','");
          result.append(String.valueOf(pageValuesArray[i]).replace("'", "''"));
        }
        return result.toString();
    }
    return null;  
  }    
    
	public static String toDql (String query, Object[] arguments) {
		String dql = query;
    
		for (int i=0;i<arguments.length;i++) {
			// the digit look-ahead keeps %1 from matching the start of %10
			String regexp = "%"+String.valueOf(i+1)+"(?![0-9])";
			String value = arguments[i].toString().replace("'", "''");
			// quoteReplacement makes $ and \ inside a value literal text in the result.
			dql=dql.replaceAll(regexp, Matcher.quoteReplacement(value));
		}
    
		return dql;
	}

}
