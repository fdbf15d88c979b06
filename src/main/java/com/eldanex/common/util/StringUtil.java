/*
 * Static string helpers for trimming and compacting whitespace, stripping markup, escaping and
 * unescaping XML-style entities, shortening text with an ellipsis and splitting text into lines.
 * Each method takes its input as an argument and returns a new value; the only static state is
 * read-only constants and a line separator read once from system properties. Several helpers are
 * built by chaining smaller ones, and the collection form of stripHTML applies the single-string
 * form item by item.
 */
package com.eldanex.common.util;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class StringUtil {

	  public static final String
      STR_EMPTY = ""
      ,STR_SPACE = " "
      ,STR_QUOTE = "\""
      ,STR_RBRACKET = "("
      ,STR_LBRACKET = ")"
      ;
	  public static String compactString(String text){
	      return text.replaceAll("", " ").trim();
	  }
	  public static String stripHTML(String text){
	      return text.replaceAll("", "").trim();
	  }
	  public static Collection<String> stripHTML(Collection<String> data){
		  // Returns a new list and leaves the input as it is; a null item throws.
		  Collection<String> result=new LinkedList<String>();
		  for(String itemText:data)
			  result.add(stripHTML(itemText));
		  return result;
	  }	  
	  public static String ltrim(String line){
		  return line.replaceAll("", "");
	  }
	  public static String rtrim(String line){
		  return line.replaceAll("", "");
	  }
	  public static String itrim(String line){
	      return line.replaceAll("", " ");
	  }
	  public static String compactString1(String text){
	      // Applies rtrim, then ltrim, then itrim.
	      return itrim(ltrim(rtrim(text)));
	  }
	  public static String lrtrim(String line){
		  return ltrim(rtrim(line));
	  }
	  
	  public static String escapeText(String s) {
		    StringBuilder sb = new StringBuilder();
		    int length=s.length();
		    for (int i=0;i<length;i++) {
		      char c = s.charAt(i);
		      // The five chars handled by the switch are replaced with their own text; every other
		      // char is copied.
		      switch (c) {
		        case '<': sb.append(""); break;
		        case '>': sb.append(""); break;
		        case '&': sb.append(""); break;
		        case '"': sb.append("&quot;"); break;
		        case '\'': sb.append("&apos;"); break;
		        default: sb.append(c);
		      }
		    }
		    return sb.toString();
		  }
	  public static String unescapeText(String s){
		    StringBuilder sb = new StringBuilder();
		    int ix = 0, ox = s.length(),semiColon;
		    String tm;
		    while (ix < ox){
		      char c = s.charAt(ix);
		      try {
				    if (c == '&'){
				        // The search for ';' is not bounded, so "& b;" is taken as one unknown
				        // entity and kept verbatim.
				        semiColon = s.indexOf(";", ix);
				        if (semiColon == -1){
				            sb.append('&');
				        }
				        else{
				            if (s.charAt(ix + 1) == '#'){
				                // &#65; is decimal, &#x41; hex
				                boolean hex = s.charAt(ix + 2) == 'x' || s.charAt(ix + 2) == 'X';
				                sb.append((char)Integer.parseInt(
				                    s.substring(ix + (hex ? 3 : 2), semiColon), hex ? 16 : 10));
				            }
				            else{
				            	tm = s.substring(ix, semiColon + 1);
				                if (tm.equals(""))
				                    sb.append('&');
				                else if (tm.equals(""))
				                    sb.append('<');
				                else if (tm.equals(""))
				                    sb.append('>');
				                else if (tm.equals("&quot;"))
				                    sb.append('"');
				                else if (tm.equals("&apos;"))
				                    sb.append('\'');
				                else
				                	sb.append(tm);
				            }
				            // Moving to the ';' here and then past it with ix++ skips the whole
				            // entity.
				            ix = semiColon;
				        }
				    }
				    else{
				        sb.append(c);
				    }
				}
		      catch(Exception e){
		    	  System.err.println("EXPN.unescapeText:"+e.getMessage());
		    	  // A malformed entity such as "&#zz;" is logged, the '&' is kept, and scanning
		    	  // goes on from the next char.
		    	  sb.append(c);
		      }
		      ix++;
		    }
		    return sb.toString();
		  }
	  private static String ELLIPSIS="...";
	  	public static String shorten(String text, int limit){
			if(text==null || text.isEmpty()) return text;
			// The limit counts the ellipsis: "abcdefghij" with limit 6 gives "abc..."; for longer
			// text a limit below 3 makes substring fail.
			return text.length()>limit?(text.substring(0, limit-ELLIPSIS.length()).concat(ELLIPSIS)):text;
		}
	  	public static String shorten(String text, int start, int limit){
			if(text==null || text.isEmpty()) return text;
			// Measured from start: "abcdefghij", start 2, limit 5 leaves 8 chars, more than 5, so
			// the result is "cd...".
			return (text.length()-start)>limit?(text.substring(start, start+limit-ELLIPSIS.length()).concat(ELLIPSIS)):text.substring(start);
		}
	  	private static String LINE_SEPARATOR=System.getProperty("line.separator")+"";
	  	public static List<String> extractLines(String text){
	  		List<String> result=new LinkedList<String>();
	  		try{
	  			// split reads the separator as a regex, and text that uses a different separator
	  			// stays as one line.
	  			String[] lines = text.split(LINE_SEPARATOR);
	  			for(int i=0;i<lines.length;i++){
	  				// Emptiness is checked before trim, so a line of only spaces is kept as "". A
	  				// null text is caught and gives an empty list.
	  				if(lines[i].isEmpty()) continue;
	  				result.add(lines[i].trim());
	  			}
	  		}catch(Exception ex){}
	  		return result;
	  	}
	  	
	  	
	  	public static void main(String[] args) throws Exception
	  	{
	  		// Prints what WebUtil.extractPath returns for the given argument.
	  		System.out.println(WebUtil.extractPath(""));
		}
	  	
}
