/*
 * Sends HTTP GET and form-encoded POST requests through HttpURLConnection and returns response
 * bodies as strings, read with FileUtil. A lazily created shared instance holds the default Accept
 * headers and a list of User-Agent strings. executePost always sends defaultUserAgent, while both
 * executeGet methods pick one from the list at random. Each instance method opens, configures,
 * sends, reads and disconnects its connection in one call, and reports a failure either as a
 * returned string (POST) or as a thrown Exception carrying the URL and HTTP status. The static
 * create methods instead return a configured connection that is not yet connected, for the caller
 * to drive.
 */
package com.eldanex.common.nw.http;

import com.eldanex.common.util.FileUtil;
import com.eldanex.common.util.NumberUtil;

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
	 * The single shared instance, created on the first getInstance call.
	 */
	private static HttpConnStd instance = null;
	
	/**
	 * Added to every request made by the instance methods; caller headers are set afterwards, so
	 * they replace entries with the same name. The static create methods do not use these.
	 */
	private Map<String, String> defaultHeaders = new HashMap<String, String>();
	
	/**
	 * User-Agent pool for the two executeGet methods; the constructor fills it with 13 entries,
	 * one of them defaultUserAgent.
	 */
	private List<String> userAgents = new LinkedList<String>();
	
	/**
	 * User-Agent for executePost and for every connection built by the static create methods.
	 */
	private static String defaultUserAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0; Trident/4.0; chromeframe; SLCC1; .NET CLR 2.0.50727; Media Center PC 5.0; MDDC; .NET CLR 3.5.30729; .NET CLR 1.1.4322; .NET CLR 3.0.30729; .NET4.0C)";

	/**
	 * Private, so instances come only from getInstance.
	 */
	private HttpConnStd() {
		defaultHeaders.put("Accept", "text/javascript, text/html, application/xml;q=0.9, application/xhtml+xml, image/png, image/webp, image/jpeg, image/gif, image/x-xbitmap, */*;q=0.1");
		defaultHeaders.put("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		defaultHeaders.put("Accept-Language", "en-US,en;q=0.9");
		
		userAgents.add("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0; Trident/4.0; chromeframe; SLCC1; .NET CLR 2.0.50727; Media Center PC 5.0; MDDC; .NET CLR 3.5.30729; .NET CLR 1.1.4322; .NET CLR 3.0.30729; .NET4.0C)");
		userAgents.add(defaultUserAgent);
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
	
	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static HttpConnStd getInstance() {
		
		if( instance == null)
			instance = new HttpConnStd();
		
		return instance;
		
	}
	
	/**
	 * 
	 * <p><b>executePost</b> sends a form-encoded POST request, optionally through
	 * a proxy, and returns the response body. On failure the error body is
	 * returned instead, or a description of the failure if that cannot be read.</p>
	 *
	 *@param urlStr URL to post to
	 *@param headers additional request headers, may be null
	 *@param postdata form fields to send
	 *@param timeout connect and read timeout in milliseconds
	 *@param proxyhost proxy host, or null for a direct connection
	 *@param proxyport proxy port
	 *@return response body
	 *
	 */
	public String executePost(String urlStr, Map<String, String> headers, 
			Map<String, String> postdata, int timeout, String proxyhost, 
			int proxyport) throws Exception {
	
		// Declared outside the try block so that the catch and finally blocks can read the status
		// and error stream and disconnect.
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		
		try {
			// With a proxy, the URL takes the proxy host and port as its address and the whole
			// target URL as its file part; the scheme depends on whether urlStr starts with
			// "https".
			if( proxyhost == null)
				conn = (HttpURLConnection) new URL(urlStr).openConnection();
			else if( urlStr.startsWith("https"))
				conn = (HttpURLConnection) new URL("https", proxyhost,
						proxyport, urlStr).openConnection();
			else
				conn = (HttpURLConnection) new URL("http", proxyhost,
						proxyport, urlStr).openConnection();
			
			// The same value in milliseconds limits both connecting and each read; in
			// HttpURLConnection zero means no limit.
			conn.setConnectTimeout(timeout);

			conn.setReadTimeout(timeout);
			
			// setFollowRedirects is static, so this turns on redirect following for every
			// HttpURLConnection in the JVM, not only this one.
			HttpURLConnection.setFollowRedirects(true);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			// Output must be enabled before getOutputStream can be used to write the body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("POST");
			// Set before the header maps are applied, so a User-Agent passed in headers replaces
			// it.
			conn.setRequestProperty("User-Agent", defaultUserAgent);
	
			for(String key:defaultHeaders.keySet())
				conn.setRequestProperty(key, defaultHeaders.get(key));
			
			// Caller headers are applied last, so they can also replace the defaults and the
			// Content-Type set above.
			if( headers != null && !headers.isEmpty() )
				for( String key : headers.keySet())
					conn.setRequestProperty(key,headers.get(key));
			
			OutputStream outputStream = null;
			
			StringBuilder sb = new StringBuilder();
			
			int index = 0;
			
			// Builds key=value pairs in the map's iteration order, URL-encoding only the values as
			// UTF-8 and leaving keys as given; {q: "a b", n: "1"} gives q=a+b&n=1, or the same
			// pairs in the other order.
			for( String key : postdata.keySet()) {
				
				sb.append(key).append("=").
							append(URLEncoder.encode(postdata.get(key), "UTF-8"));
				
				// Adds "&" after every pair except the last: with three entries, indexes 0 and 1
				// get one and index 2 does not.
				if(index < postdata.size() -1 )
					sb.append("&");
				
				index++;
				
			}
			
			String dataString = sb.toString();
			// The length is counted with the same getBytes() call used for the write, so the
			// header matches the bytes actually sent.
			conn.setRequestProperty("Content-Length", Integer.toString(dataString.getBytes().length));
			
			// Getting the output stream connects and sends the body; the stream is closed before
			// the response is read.
			outputStream = conn.getOutputStream ();
			outputStream.write(dataString.getBytes());
			outputStream.close();
			// HttpURLConnection throws an IOException here for 4xx and 5xx statuses, which moves
			// control to the catch block.
			inputStream = conn.getInputStream();
			return FileUtil.readStreamIntoString(inputStream);
	
		} catch (Exception e) {
			
			// The error body comes back like a normal response, so the return value alone does not
			// show that the request failed.
			e.printStackTrace();
			try {
				// If the error stream cannot be read, the nested handler returns a summary string
				// instead.
				return FileUtil.readStreamIntoString(conn.getErrorStream());
			} catch (Exception e1) {
				e1.printStackTrace();
				// With no connection or no response the code stays 0 and the message is the
				// failure's own.
				int responseCode = 0;
				String responseMesg = e.getMessage();
				try {
					// Either call can throw when no response exists, and then the defaults above
					// are kept.
					responseCode = conn.getResponseCode();
					responseMesg = conn.getResponseMessage();
				} catch (Exception e2) {
				}
				// Gives text such as "EXPN.Url:<urlStr>, code:500, resmesg:Internal Server Error".
				return new StringBuilder("EXPN.Url:").append(urlStr).append(", code:").
				append(responseCode).append(", resmesg:").
				append(responseMesg).toString();
			}
		} finally {
			// Runs after the return value has been computed, so the body is fully read before the
			// connection is released.
			if( conn != null)
				conn.disconnect();
		}
	}
	
	/**
	 * Sends a GET request, optionally through a proxy, with a randomly chosen
	 * User-Agent and returns the response body.
	 *
	 * @throws Exception describing the URL, HTTP code, proxy and error body on failure
	 **/
	 
    public String executeGet (String proxyhost,int proxyport, Map<String, String> headers, String urlStr, int timeout) throws Exception{

		
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		
		try {
			
			// Builds the proxy URL the same way executePost does.
			if( proxyhost == null)
				conn = (HttpURLConnection) new URL(urlStr).openConnection();
			else if( urlStr.startsWith("https"))
				conn = (HttpURLConnection) new URL("https", proxyhost,
						proxyport, urlStr).openConnection();
			else
				conn = (HttpURLConnection) new URL("http", proxyhost,
						proxyport, urlStr).openConnection();
			
			conn.setConnectTimeout(timeout);

			conn.setReadTimeout(timeout);
		
			conn.setRequestMethod("GET");
			// NumberUtil picks the index using bounds 0 and size-1, which are 0 and 12 for the 13
			// agents; a User-Agent in headers still replaces the choice.
			conn.setRequestProperty("User-Agent", userAgents.get(NumberUtil.getRandomNumber(0, userAgents.size()-1)));

			for(String key:defaultHeaders.keySet())
				conn.setRequestProperty(key, defaultHeaders.get(key));
			if( headers != null && !headers.isEmpty())
				for( String key : headers.keySet())
					conn.setRequestProperty(key,headers.get(key));

			// Error statuses throw an IOException here, which leads to the catch block.
			inputStream = conn.getInputStream();
			String responseString = FileUtil.readStreamIntoString(inputStream);
			inputStream.close();
			return responseString;
		} catch (IOException e) {
			
			
			// Stays "Error" when no error body can be read.
			String responseMesg = "Error";
			
			int responseCode = 0;
			
			// Failures while reading the status or the error body are ignored, so the thrown
			// message is still built from the defaults.
			try {
				// If the URL could not be built, conn is null and this throws inside the try; the
				// code then stays 0.
				responseCode = conn.getResponseCode();
				conn.getResponseMessage();
				inputStream = conn.getErrorStream();
				responseMesg = FileUtil.readStreamIntoString(inputStream);
				inputStream.close();
			} catch (Exception e1) {
			}
			// Only IOException is wrapped here, and any other exception passes through unchanged;
			// e.g. "Url:<urlStr>, httpcode:404, proxy:null:0, expn:<message>, err:<error body>".
			throw new Exception(new StringBuilder("Url:").append(urlStr).
						append(", httpcode:").append(responseCode).append(", proxy:").append(proxyhost).
						append(":").append(proxyport).append(", expn:").
						append(e.getMessage()).append(", err:").append(responseMesg).toString());
		} finally {
			// Runs on both success and failure.
			if( conn != null)
				conn.disconnect();
		}

    }
    
	
	/**
	 * Sends a GET request with a randomly chosen User-Agent and returns the
	 * response body. The connection is always disconnected afterwards.
	 *
	 * @throws Exception describing the URL, HTTP code and message on failure
	 **/
	 
    public String executeGet (String urlStr, int timeout) throws Exception{

		InputStream inputStream = null;
		HttpURLConnection con = null;
		try {
			
			// Connects directly with no proxy, and caller headers cannot be passed in.
			con = (HttpURLConnection) new URL(urlStr).openConnection();
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.setDoOutput(false);
			con.setUseCaches(false);
			// Static setting, as in executePost.
			HttpURLConnection.setFollowRedirects(true);
			
			// Random User-Agent, chosen with the same index bounds as the proxy variant.
			con.setRequestProperty("User-Agent", userAgents.get(NumberUtil.getRandomNumber(0, userAgents.size()-1)));
			
			for(String key:defaultHeaders.keySet())
				con.setRequestProperty(key, defaultHeaders.get(key));
			
			inputStream = con.getInputStream();
			String responseString = FileUtil.readStreamIntoString(inputStream);
			inputStream.close();
			return responseString;
		} catch (Exception e) {
			
			// Unlike the proxy variant, this catch handles every Exception, not only IOException.
			int responseCode = 0;
			String responseMesg = "";
			
			// Any failure here leaves code 0 and an empty message; if con is null, the resulting
			// exception is caught the same way.
			try {
				responseCode = con.getResponseCode();
				responseMesg = con.getResponseMessage();
				inputStream = con.getErrorStream();
				FileUtil.readStreamIntoString(inputStream);
				inputStream.close();
			} catch (Exception e1) {
			}
			
			
			// Gives text such as "Url:<urlStr>, errcode:404, errmesg:Not Found, expm:<message>".
			throw new Exception(new StringBuilder("Url:").append(urlStr).append(", errcode:").
								append(responseCode).append(", errmesg:").append(responseMesg).
								append(", expm:").append(e.getMessage()).toString());
		} finally {
			if( con != null)
				con.disconnect();
		}

    }
    
  
	/**
	 * The caller reads the response from the returned connection and disconnects it when done.
	 */
	public static HttpURLConnection createHttpGETConnection (String pathUrl,
                    int timeoutInMilliseconds, Map<String, String> reqProps) throws Exception{
	
	    return createHttpConnection(pathUrl, "GET", timeoutInMilliseconds, reqProps);
	
	}
	
	/**
	 * Content-Type is set after reqProps, so it replaces any Content-Type the caller passed;
	 * enabling output lets the caller write the body through getOutputStream.
	 */
	public static HttpURLConnection createHttpPOSTConnection (String pathUrl,
	 int timeoutInMilliseconds, Map<String, String> reqProps) throws Exception{
	
	    HttpURLConnection conn = createHttpConnection(pathUrl, "POST", timeoutInMilliseconds, reqProps);
	    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    conn.setDoOutput(true);
	    return conn;
	
	}
	
	/**
	 * Configures the connection without connecting it. Being static, it uses neither
	 * defaultHeaders nor the User-Agent pool. reqProps must not be null, because iterating its
	 * keySet would throw, and a non-empty User-Agent in it replaces the default.
	 */
	public static HttpURLConnection createHttpConnection (String pathUrl,
	 String reqmeth, int timeout, Map<String, String> reqProps) throws Exception {
		
		HttpURLConnection conn = (HttpURLConnection) new URL(pathUrl).openConnection();
		
		conn.setConnectTimeout(timeout);
		
		conn.setReadTimeout(timeout);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setRequestMethod(reqmeth);
		conn.setRequestProperty("User-Agent", defaultUserAgent);
		
		// only non-empty request properties are applied
		for( String key: reqProps.keySet())
		    if( reqProps.get(key) != null && !reqProps.get(key).isEmpty()) {
		    conn.setRequestProperty(key, reqProps.get(key));
		}
		
		return conn;
	
	}
    
}
