/*
 * A shared HTTP client built on HttpURLConnection that sends GET and form-encoded POST requests
 * and returns the response body as a string. It holds a fixed set of default request headers and a
 * pool of browser User-Agent strings. The instance request methods each open a connection, set the
 * User-Agent, then the shared headers, then any caller headers, and read the body with
 * FileUtil.readStreamIntoString. executePost reports a failure in its returned string, while both
 * executeGet methods throw an Exception describing it. The static factories return a configured
 * but unsent connection for the caller to drive.
 */
package com.eldanex.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HttpConnStd {
	/**
	 * Shared default request headers, filled once by the constructor and applied by every instance
	 * request method after the User-Agent, so custom headers applied later can replace them.
	 */
	private final Map<String,String> headers = new HashMap<String,String>();

    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static HttpConnStd instance = null;
    
    /**
     * Pool of User-Agent strings; each executeGet call picks one entry, while executePost and the
     * static factories send defaultUserAgent instead.
     */
    private List<String> userAgents = new LinkedList<String>();
    private static String defaultUserAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0; Trident/4.0; chromeframe; SLCC1; .NET CLR 2.0.50727; Media Center PC 5.0; MDDC; .NET CLR 3.5.30729; .NET CLR 1.1.4322; .NET CLR 3.0.30729; .NET4.0C)";
	/**
	 * Private, so an instance is only obtained through getInstance.
	 */
	private HttpConnStd() {
		headers.put("Accept", "text/javascript, text/html, application/xml;q=0.9, application/xhtml+xml, image/png, image/webp, image/jpeg, image/gif, image/x-xbitmap, */*;q=0.1");
		headers.put("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		headers.put("Accept-Language", "en-US,en;q=0.9");
		
		userAgents.add("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0; Trident/4.0; chromeframe; SLCC1; .NET CLR 2.0.50727; Media Center PC 5.0; MDDC; .NET CLR 3.5.30729; .NET CLR 1.1.4322; .NET CLR 3.0.30729; .NET4.0C)");
		userAgents.add("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0; Trident/4.0; chromeframe; SLCC1; .NET CLR 2.0.50727; Media Center PC 5.0; MDDC; .NET CLR 3.5.30729; .NET CLR 1.1.4322; .NET CLR 3.0.30729; .NET4.0C)");
		
		userAgents.add("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.124 Safari/534.30");
		userAgents.add("Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:5.0.1) Gecko/20100101 Firefox/5.0.1");
		userAgents.add("Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_6_8; en-us) AppleWebKit/533.21.1 (KHTML, like Gecko) Version/5.0.5 Safari/533.21.1");
		userAgents.add("Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.0; Trident/5.0)");
		
		userAgents.add("Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_3_3 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.2 Mobile/8J2 Safari/6533.18.5");
		userAgents.add("Mozilla/5.0 (Linux; U; Android 2.3.3; en-us; GT-I9100 Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		userAgents.add("Mozilla/5.0 (Windows NT 5.1; rv:9.0.1) Gecko/20100101 Firefox/9.0.1");
		
		userAgents.add("Opera/9.80 (iPhone; Opera Mini/6.0.0.12542/25.351; U; en) Presto/2.5.25 Version/10.54");
		userAgents.add("Opera/9.80 (J2ME/MIDP; Opera Mini/6.0.24093/24.746; U; en) Presto/2.5.25 Version/10.54");
		
		userAgents.add("Opera/9.80 (Windows NT 6.0; U; en-GB) Presto/2.9.168 Version/11.50");
		userAgents.add("Opera/9.80 (Windows NT 5.1; U; en) Presto/2.10.229 Version/11.60");
	}
	
	public static HttpConnStd getInstance() {
		if(instance==null)
			instance = new HttpConnStd();
		
		return instance;
	}
	
	/**
	 * Sends params as a form-encoded POST body and returns the response text. A failure comes back
	 * as a string rather than an exception: the server's error body if one can be read, otherwise
	 * a diagnostic line.
	 */
	public String executePost(String subUrl, final Map<String,String> customHeaders, Map<String,String> params, int timeout, String httpProxyHost, int httpProxyPort) throws Exception {
		HttpURLConnection conn = null;
		try {
			URL url = null;
			// Without a proxy host, subUrl is the full address. With one, the proxy host and port
			// become the URL's host and port and the whole of subUrl becomes its file part, using
			// https when subUrl starts with "https" and http for anything else.
			if(httpProxyHost==null) {
				url = new URL(subUrl);
				conn = (HttpURLConnection) url.openConnection();
			} else {
				if(subUrl.startsWith("https")) {
					url = new URL("https", httpProxyHost,httpProxyPort, subUrl);
				} else {
					url = new URL("http", httpProxyHost,httpProxyPort, subUrl);
				}
				conn = (HttpURLConnection)url.openConnection();
			}
			// The connect and read timeouts share one millisecond value; for URLConnection, zero
			// means no timeout.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
	
			// This is a static setting, so it changes redirect handling for every
			// HttpURLConnection in the JVM, not only this one.
			HttpURLConnection.setFollowRedirects(true);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			// Output has to be enabled before getOutputStream can be called to write the body.
			conn.setDoOutput(true);
			
			
			//sets a general request property specified by a key-value pair
			conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded"); 
			
			//sets the method for the URL request
			conn.setRequestMethod( "POST" ); 
			
			//sets the value of the receiver's User-Agent request field
			conn.setRequestProperty("User-Agent", defaultUserAgent);
			// setRequestProperty replaces an earlier value for the same key, so the order matters:
			// User-Agent first, then shared headers, then customHeaders, letting callers override
			// any of them, Content-Type included.
			for(String keyi : headers.keySet()) {
				conn.setRequestProperty(keyi, headers.get(keyi));
			}
			if(customHeaders!=null && !customHeaders.isEmpty()) {
				for(String keyi : customHeaders.keySet()) {
					conn.setRequestProperty(keyi, customHeaders.get(keyi));
				}
			}
			// Keys are written as given and values are URL-encoded as UTF-8, with "&" only between
			// pairs. For params {a="1 2", b="x"} the body is "a=1+2&b=x", in the map's iteration
			// order. Empty params give an empty body, and a null value or null params throws here
			// and lands in the catch.
			StringBuilder body = new StringBuilder();
			int index = 0;
			for(String keyi : params.keySet()) {
				body.append(keyi);
				body.append("=");
				body.append(URLEncoder.encode(params.get(keyi),"UTF-8"));
				
				if(index<params.size()-1)
					body.append("&");
				
				index++;
			}
			String postData = body.toString();
			
			// The length is taken from the same getBytes() call that produces the bytes written
			// below, so the header matches the body.
			conn.setRequestProperty( "Content-Length", Integer.toString(postData.getBytes().length));
			//send post data through the output stream
			OutputStream os = conn.getOutputStream();
			os.write(postData.getBytes());
			os.close();
			
			// getInputStream succeeds only for a non-error status; an error status throws and
			// moves control to the catch.
			return FileUtil.readStreamIntoString(conn.getInputStream());
		}catch(Exception e) {
			e.printStackTrace();
			try {
				// When the server answered with an error status, its body is on the error stream,
				// so that text is returned in place of a normal response.
				return FileUtil.readStreamIntoString(conn.getErrorStream());
			}catch(Exception ex) {
				ex.printStackTrace();
				// no connection, or no response to read the code from: code 0 and the failure's message
				int code = 0;
				String mesg = e.getMessage();
				try {
					code = conn.getResponseCode();
					mesg = conn.getResponseMessage();
				}catch(Exception ce) {}
				// The diagnostic line starts with "EXPN.Url:", followed by subUrl, the status code
				// and the message, which sets it apart from a response body.
				return "EXPN.Url:"+subUrl+", code:"+code+", resmesg:"+mesg;
			}
		}finally {
			// The return value is already computed when this runs, so the body is fully read
			// before the connection is released.
			if(conn!=null)
				conn.disconnect();
		}
		
	}
	/**
	 * GET that can go through a proxy. It builds the URL as executePost does, sends a randomly
	 * chosen User-Agent plus the shared and custom headers, and returns the body. An IOException
	 * is rethrown as an Exception whose message holds the URL, status, proxy, cause and error
	 * body.
	 */
	public String executeGet(String httpProxyHost, int httpProxyPort, final Map<String,String> customHeaders, String subUrl, int timeout) throws Exception {
		HttpURLConnection conn = null;
		try {
			if(httpProxyHost==null) {
				conn = (HttpURLConnection) new URL( subUrl ).openConnection();
			} else {
				if(subUrl.startsWith("https")) {
					conn = (HttpURLConnection) new URL("https", httpProxyHost,httpProxyPort, subUrl).openConnection();
				} else {
					conn = (HttpURLConnection) new URL("http", httpProxyHost,httpProxyPort, subUrl).openConnection();
				}
			}
			//sets a specified timeout value, in milliseconds, to be used when opening a communications link to the resource referenced by this URLConnection
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("GET");
			// The index comes from NumberUtil.getRandomNumber over 0 to size-1, so separate calls
			// can present different browsers.
			conn.setRequestProperty("User-Agent", userAgents.get(NumberUtil.getRandomNumber(0, userAgents.size()-1)));
			for(String keyi : headers.keySet()) {
				conn.setRequestProperty(keyi, headers.get(keyi));
			}
			
			if(customHeaders!=null && !customHeaders.isEmpty()) {
				for(String keyi : customHeaders.keySet()) {
					conn.setRequestProperty(keyi, customHeaders.get(keyi));
				}
			}
			InputStream in = conn.getInputStream();
			
			String res = FileUtil.readStreamIntoString(in);
			in.close();
			return res; 
		}catch(IOException e) {
			// These defaults stay in the message when no status or error body can be read, for
			// example when the connection never opened.
			int httpcode = 0;
			String errorBody = "Error";
			try {
				httpcode = conn.getResponseCode();
				conn.getResponseMessage();
				InputStream inerror = conn.getErrorStream();
				errorBody = FileUtil.readStreamIntoString(inerror);
				inerror.close();
			}catch(Exception iie) {}
			
			// With no proxy this part reads "proxy:null:" followed by the given port.
			throw new Exception("Url:"+subUrl+", httpcode:"+httpcode+", proxy:"+httpProxyHost+":"+httpProxyPort+", expn:"+e.getMessage()+", err:"+errorBody);
		}finally {
			if(conn!=null)
				conn.disconnect();
		}
	}
    /**
     * GET without a proxy or custom headers. Unlike the proxy variant, it catches every Exception,
     * not only IOException, and its message holds the status code and message but not the error
     * body.
     */
    public String executeGet(String strURL, int timeout) throws Exception {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)new URL( strURL ).openConnection();
            connection.setConnectTimeout( timeout );
            connection.setReadTimeout( timeout );
            connection.setRequestMethod( "GET" );
            
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            
            HttpURLConnection.setFollowRedirects(true);

            connection.setRequestProperty( "User-Agent", userAgents.get(NumberUtil.getRandomNumber(0,userAgents.size()-1)) );
            
            for(String keyi:headers.keySet()) {
                connection.setRequestProperty(keyi, headers.get(keyi)); 
            }
            
            InputStream in = connection.getInputStream();
            String outStr = FileUtil.readStreamIntoString(in);
            in.close();
            
            return outStr;
        }catch( Exception ex) {
        	int errcode = 0;
        	String errmesg="";
        	try {
        		errcode = connection.getResponseCode();
        		errmesg = connection.getResponseMessage();
        		InputStream inerror = connection.getErrorStream();
        		
        		//drain the error stream before closing it
        		FileUtil.readStreamIntoString(inerror);
        		inerror.close();
        	}catch(Exception ioie) {}
            throw new Exception("Url:"+strURL+", errcode:"+errcode+", errmesg:"+errmesg+", expm:"+ex.getMessage());
        }finally {
        	if(connection!=null)
        		connection.disconnect();
        }
    }
    /**
     * The factories return an unconnected connection; the caller writes any body, reads the
     * response and disconnects. Only defaultUserAgent and extraHeaders are applied, not the shared
     * headers.
     */
    public static HttpURLConnection createHttpGETConnection(String url, int timeout, Map<String,String> extraHeaders) throws Exception {
    	return HttpConnStd.createHttpConnection(url, "GET", timeout, extraHeaders);
    }
    /**
     * The form content type and output flag are set so the caller can write a URL-encoded body
     * through getOutputStream.
     */
    public static HttpURLConnection createHttpPOSTConnection(String url, int timeout, Map<String,String> extraHeaders) throws Exception {
    	HttpURLConnection conn = HttpConnStd.createHttpConnection(url, "POST", timeout, extraHeaders);
    	conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded"); 
    	conn.setDoOutput(true);
    	return conn;
    }
    /**
     * extraHeaders must not be null, since its key set is iterated unconditionally. openConnection
     * does not contact the server yet, so this method does no network I/O.
     */
    public static HttpURLConnection createHttpConnection(String url, String method, int timeout, Map<String,String> extraHeaders) throws Exception {
    	HttpURLConnection conn = (HttpURLConnection)new URL( url ).openConnection();
    	conn.setConnectTimeout( timeout );
    	conn.setReadTimeout( timeout );
    	conn.setUseCaches(false);
    	conn.setDoInput(true);
    	conn.setRequestMethod(method);
    	
        //sets the value of the receiver's User-Agent request field
    	conn.setRequestProperty("User-Agent", defaultUserAgent);
        //only non-empty header values are applied
        for(String keyi:extraHeaders.keySet()) {
        	if(extraHeaders.get(keyi)!=null && !extraHeaders.get(keyi).isEmpty())
        		conn.setRequestProperty(keyi, extraHeaders.get(keyi)); 
        }
        return conn;
    }
}
