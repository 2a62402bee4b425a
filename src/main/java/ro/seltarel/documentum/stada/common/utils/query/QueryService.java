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
        String result = getStringFromArray(pageValuesArray);
        // Quotes must be doubled before commas become ',' or the separators' own quotes would be
        // doubled as well. Example: {"a","b'c"} gives a','b''c, and the caller adds the outer
        // quotes.
        result=result.replace("'", "''");
        result=result.replaceAll(",", "','");
        return result;
    }
    return null;  
  }    
    
	public static String toDql (String pageValues, Object[] pageArguments) {
		String params = null;
		params = pageValues;
    
		for (int i=0;i<pageArguments.length;i++) {
			String regexp = "%"+String.valueOf(i+1);
			String value = pageArguments[i].toString().replace("'", "''");
			// quoteReplacement makes $ and \ inside a value literal text in the result.
			params=params.replaceAll(regexp, Matcher.quoteReplacement(value));
		}
    
		return params;
	}

}
