/*
 * Turns parameters into reversible URL-safe tokens and back, splits URLs and query strings into
 * maps of key to value sets, reduces URLs to a domain, path or referrer summary, and sorts
 * user-agent strings into bot, OS and browser families. Tokens are XOR-enciphered by SecUtil with
 * one shared key, then Base64-encoded and URL-encoded; decryptParams undoes these steps in reverse
 * order, and both fall back to plain Base64. getOSFromUA runs the bot check before any OS test.
 * Most methods catch their own exceptions and return a default, the input unchanged, or whatever
 * they had built before the failure.
 */
package com.eldanex.common.util;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Web utilities for URLs, query parameters and user agents
 *
 */
public class WebUtil {

	/**
	 * Encrypt the text 
	 * @param param
	 * @return
	 */
	public static String encryptParams(String param) {
		String encryptedParam=null;
		try {
			Base64 b64 = new Base64();
			// XOR output is raw bytes, so Base64 makes it text and URL encoding then protects the
			// Base64 characters '+', '/' and '='; decryptParams must use this same key.
			byte[] xorCipher=new SecUtil().enCryptXOR(param, "PLACEHOLDER_XOR_KEY");
			encryptedParam=new String(b64.encode(xorCipher));
			encryptedParam=URLEncoder.encode(encryptedParam,"UTF-8");
		} catch (Exception e) {
			// just encode the param
			encryptedParam=new String(new Base64().encode(param.getBytes()));
		}
		return encryptedParam;
	}
	
	/**
	 * decypt the encrypted parameter
	 * @param encryptedParam
	 * @param decode
	 * @return
	 */
	public static String decryptParams(String encryptedParam,boolean decode) {
		String decryptedParam=null;
		try {
			Base64 b64 = new Base64();
			SecUtil secUtil=new SecUtil();
			// Pass true for the exact string encryptParams returned; pass false when URL decoding
			// has already been applied, because decoding twice would turn a '+' into a space.
			if (decode){
				String urlDecoded=URLDecoder.decode(encryptedParam, "UTF-8");
				decryptedParam = secUtil.deCryptXOR(b64.decode(urlDecoded.toCharArray()), "PLACEHOLDER_XOR_KEY");
			}else{
				decryptedParam = secUtil.deCryptXOR(b64.decode(encryptedParam.toCharArray()), "PLACEHOLDER_XOR_KEY");
			}
		} catch (Exception e) {
			// Mirrors the fallback in encryptParams by treating the input as plain Base64.
			decryptedParam=new Base64().decodeToStr(encryptedParam);
		}
		return decryptedParam;
	}

	/**
	 * This method finds the HTTP request parameter names and values contained in
	 * the specified URL.
	 * 
	 * @param url
	 *            The URL to be parsed for HTTP request parameters.
	 * @return The HTTP request parameters contained in the specified URL.
	 */
	public static Map<String, Collection<String>> extractURLParameters(String url) {
		Map<String, Collection<String>> params = new HashMap<String, Collection<String>>();
		try {
			// Only the text between the first and second '?' is read as the query, and a URL with
			// no '?' gives an empty map; for example "a?x=1&x=2&y" gives x to {1, 2} and y to
			// {""}.
			String[] urlParts = url.split("\\?");
			if (urlParts.length > 1) {
				String query = urlParts[1];
				for (String param : query.split("&")) {
					// A limit of 2 keeps later '=' signs in the value, so "k=a=b" gives key k and
					// value "a=b".
					String[] pair = param.split("=", 2);
					String key = URLDecoder.decode(pair[0], "UTF-8");
					String value = "";
					if (pair.length > 1) {
						value = URLDecoder.decode(pair[1], "UTF-8");
					}
					Collection<String> values = params.get(key);
					if (values == null) {
						// A set per key drops duplicate values and does not keep their order.
						values = new HashSet<String>();
						params.put(key, values);
					}
					values.add(value);
				}
			}

		} catch (Exception e) {
		} catch (Throwable e) {
		}

		// If decoding fails partway, the map holds only the pairs read before the failing one.
		return params;
	}
	
	/**
	 * Extract Query Terms 
	 * @param query
	 * @return
	 */
	public static Map<String,Collection<String>> extractQueryParameters(String query){
		
		Map<String, Collection<String>> params = new HashMap<String, Collection<String>>();
		try {
			// For an empty query the added '&' makes split return no pieces, so the map stays
			// empty instead of holding an empty key; a null query throws here, and the empty map
			// is returned.
			if (!query.contains("&")){
				query+="&";
			}
			for (String param : query.split("&")) {				
				String[] pair = param.split("=", 2);
				String key = URLDecoder.decode(pair[0], "UTF-8");
				String value = "";
				if (pair.length > 1) {
					value = URLDecoder.decode(pair[1], "UTF-8");
				}
				Collection<String> values = params.get(key);
				if (values == null) {
					values = new HashSet<String>();
					params.put(key, values);
				}
				values.add(value);				
			}
		} catch (Exception e) {
			
		}
		
		return params;
	}
	
	/**
	 * extracts clean domain name from given URL<br>
	 * removes all www., http://, https://
	 * @param url
	 * @return website name
	 */
	public static String extractDomainName(String url){
		String domain=null;
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e1) {
		}
		domain=url.replaceAll("http://www\\.|https://www\\.|http://|https://|www\\.","").trim();
		// remove end port and /
		if (domain.contains(":"))
			domain=domain.substring(0,domain.indexOf(":"));
		
		try{
		// A value made only of slashes splits into an empty array, and the catch then keeps the
		// unsplit value.
		domain=domain.split("/")[0];
		}catch(Exception e){
		}
		// try to find actual domain name
		String shortDomainName=RegEx.extractSingle(domain, RegEx.DOMAINNAMESHORT_PATTERN,0);
		// A non-empty match of the short-domain pattern replaces the host; otherwise the host
		// worked out above is returned.
		if (shortDomainName!=null && !shortDomainName.isEmpty()){
			// use short domain name
			domain=shortDomainName;
		}
		
		return domain;
	}
	
	/**
	 * extract path from URL
	 * @param url
	 * @return
	 */
	public static String extractPath(String url){
		String path=null;
		try{
		path=url.replaceAll("http://|https://","").trim();
		path=path.substring(path.indexOf("/"),path.length());
		return path;
		}catch(Exception e){
			try {
				URI uri=new URI(url);
				return uri.getPath();
			} catch (Exception e1) {
			}
		}
		return url;
	}
	
	/**
     * extract path from URL without the query parameters
     * @param url
     * @return
     */
    public static String extractPathWithoutParams(String url){
        String path=null;
        try{
        path=url.replaceAll("http://|https://","").trim();
        // get rid of params
        int lastLoc=path.length();
        if (path.contains("?")){
            lastLoc=path.indexOf("?");
        }
        // If a '?' comes before the first '/', the start index passes lastLoc and substring
        // throws, so the URI path is used instead.
        path=path.substring(path.indexOf("/"),lastLoc);
        return path;
        }catch(Exception e){
            try {
                URI uri=new URI(url);
                return uri.getPath();
            } catch (Exception e1) {
            }
        }
        return url;
    }
	
	/**
	 * extracted search terms
	 */
	private static final Pattern queryPattern = Pattern.compile("(?:^|&)q=(.*?)(&|$)");
	
	/**
	 * Extract referral terms with HOST for search engines
	 * @param referer
	 * @return
	 */
	public static String extractReferer(String referer){
		try {
			// Null and empty values are returned as they are.
			if (referer == null || referer.isEmpty()) {
				return referer;
			}
			URL referrer = new URL(referer);
			String terms="";
			String path="";
			// For these search-engine hosts the path is dropped and only the q= term is kept.
			if (referer.contains("google.") || referer.contains("bing.") || referer.contains("blekko.") || referer.contains("duckduckgo.")) {			
				// get search terms
				terms=RegEx.extractSingle(referrer.getQuery(), queryPattern,1);
			}else if (referer.contains("yahoo")){
				// yahoo referrers keep only protocol and host
			}else{
				// Other referrers keep their path and add a term only when "q=" appears somewhere
				// in the string.
				if (referer.contains("q=")){	
					terms=RegEx.extractSingle(referrer.getQuery(), queryPattern,1);
				}
				path=referrer.getPath();
			}
			if (terms!=null){
				// Only "%20" and '+' become spaces; other percent escapes stay as they are.
				terms=terms.replaceAll("%20", " ").replaceAll("\\+", " ");
			}
			referer=referrer.getProtocol()+"://"+referrer.getHost()+path
					+(terms==null||terms.isEmpty()?"":("|"+terms));
		} catch (Exception e1) {
		} catch (Throwable e1) {
		}
		// A malformed URL leaves the input unchanged.
		return referer;
	}
	
	/**
	 * Bot pattern
	 */
	private static final Pattern botPattern=RegEx.createPattern("alexa|bot|crawl(er|ing)|facebookexternalhit|feedburner|google web preview|nagios|postrank|pingdom|slurp|spider|yahoo!|yandex");
	
	/**
	 * check for bot UA
	 * @param ua
	 * @return
	 */
	public static boolean isBOTUA(String ua){
		boolean isBOT=false;
		try {
			// Any exception from the pattern check leaves the answer false.
			isBOT=RegEx.containsPattern(ua, botPattern);
		} catch (Exception e) {
		}
		return isBOT;
	}
	
	public static String getOSBrowserFromUA(String ua){
		String cleanUpPattern="^([^/[:space:]]*)(/([^[:space:]]*))?([[:space:]]*\\[[a-zA-Z][a-zA-Z]\\])?[[:space:]]*(\\\\((([^()]|(\\\\([^()]*\\\\)))*)\\\\))?[[:space:]]*";
		Pattern p=RegEx.createPattern(cleanUpPattern);
		String str="Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; MDDCJS; rv:11.0) like Gecko";

		String os=RegEx.extractSingle(str, p, 3);
		
		System.out.println("match:"+os);
		
		return "";
		
	}
	
	/**
	 * Get the OS family
	 * @param ua
	 * @return
	 */
	public static String getOSFromUA(String ua) {
		String osfamily = "Other";
		String cleanUA = ua.toLowerCase();

		// A match for the bot pattern wins over every OS test below.
		if (isBOTUA(cleanUA)){
			osfamily = "Bot";
		}else{
			// Order matters: "windows phone" is tested before "windows", and inside the "mac"
			// branch iPhone and iPad are split off from Mac when their string also contains "mac".
			if (cleanUA.indexOf("windows phone") >= 0) {
				osfamily = "Windows Phone";
			} else if (cleanUA.indexOf("windows") >= 0) {
				osfamily = "Windows";
			} else if (cleanUA.indexOf("mac") >= 0) {
				if (cleanUA.indexOf("iphone") >= 0) {
					osfamily = "iPhone";
				} else if (cleanUA.indexOf("ipad") >= 0) {
					osfamily = "iPad";
				} else {
					osfamily = "Mac";
				}
			} else if (cleanUA.indexOf("x11") >= 0 || cleanUA.indexOf("Linux") >= 0) {
				osfamily = "Unix";
			} else if (cleanUA.indexOf("android") >= 0) {
				osfamily = "Android";
			} else if (cleanUA.indexOf("iphone") >= 0) {
				osfamily = "iPhone";
			} else if (cleanUA.indexOf("ipad") >= 0) {
				osfamily = "iPad";
			} else if (cleanUA.indexOf("blackberry") >= 0 && cleanUA.indexOf("webkit") >= 0) {
				osfamily = "Blackberry";
			}
		}
		
		return osfamily;
	}

	/**
	 * get browser family
	 * @param ua
	 * @return
	 */
	public static String getBrowserFromUA(String ua) {

		String browserfamily = "Other";
		String cleanUa = ua.toLowerCase();

		// Tests run in order and the first match wins, so a string that contains both "chrome" and
		// "safari", or both "chrome" and "opr", is reported as Chrome.
		if (cleanUa.contains("chrome")) {
			browserfamily = "Chrome";
		} else if (cleanUa.contains("firefox")) {
			browserfamily = "Firefox";
		} else if (cleanUa.contains("msie") || cleanUa.contains("trident")) {
			browserfamily = "IE";
		} else if (cleanUa.contains("safari")) {
			browserfamily = "Safari";
		} else if (cleanUa.contains("opr") || cleanUa.contains("opera")) {
			browserfamily = "Opera";
		}

		return browserfamily;

	}
	
	/**
	 * Builds the key=value&... form body with values URL-encoded in UTF-8 and keys left as they
	 * are, in the map's key order, and returns its length in chars; this equals the byte count
	 * only while the keys are ASCII.
	 */
	public static int calculatePostContentLength(Map<String,String> params){
        StringBuilder postData = new StringBuilder();       
        for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            String value;
			try {
				value = URLEncoder.encode(params.get(key), "UTF-8");
		        postData.append(key).append("=").append(value);
			} catch (Exception e) {
				// dont encode
		        postData.append(key).append("=").append(params.get(key));
			}           
            // '&' goes only between pairs, so there is none after the last pair.
            if (it.hasNext())
                postData.append("&");
        }
        System.out.println("postcontent:"+postData.toString());
        return postData.length();
	}
	
	public static void main(String[] args) throws Exception {
		String str="https://www.facebook.com/examplepage?ref=br_rs";
		URL url=new URL(str);
		System.out.println(url.getProtocol()+"://"+url.getHost()+"/"+url.getPath());
	}
}
