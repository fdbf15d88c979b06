/*
 * Models one item as a key-sorted map of named properties, with name, type and timestamps set by
 * the constructors, plus helpers to read, convert and serialize them. equals and hashCode rely on
 * an id derived from the concatenated property values, computed on first use and then cached. Two
 * key sets mark properties as hidden, which toXML skips, or read-only; setProperty and
 * modifyProperty do not consult them. Dates are held as Date objects, written as milliseconds in
 * the string and XML forms, and read back from milliseconds by getPropertyAsDate.
 */
package com.eldanex.common.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.UUID;

/** The JavaBean implementation for a single platform item
 *  Each item has a name and type, kept with its other properties in a sorted map.
 */
public class ItemBean implements Serializable {
	static final long serialVersionUID = 1L;
	/**
	 * A TreeMap, so keys iterate in sorted order in computeId, toString and both XML writers; a
	 * null key makes put throw.
	 */
	private Map<String, Object> properties = new TreeMap();
	public final Collection<String> readProperties = new HashSet();
	public final Collection<String> hiddenProperties = new HashSet();
	/**
	 * Once set, this is kept even if properties change later, so a bean's hash stays stable while
	 * it sits in a hash-based collection.
	 */
	private String cachedId;

    /**
     * Property keys are the constants' toString(), which for an enum equals name(), e.g.
     * "LASTMODIFIED".
     */
    public static enum PROPS {NAME,TYPE,UID,URI,CREATED,LASTMODIFIED,OWNER,
    	LASTMODIFIEDBY,MIMETYPE,MEDIATYPE,CONTENT,CONTENTITEM,
    	CONTENTITEMCONTAINER,RESOURCES,LINKS,LINK,LINKNAME,SIZE,DESCRIPTION,PATH,
    	INTERNALSTREAM,BASETYPE,CHILDCOUNT,CHILDFOLDERCOUNT,CHILDITEMCOUNT,
    	ISCHECKEDOUT,VERSION,HASPOLICYSET,PARENTPATH,REFERENCE,LASTSYNC,LICENSE,ENCRYPTION_MODE,
    	META_DATA};

    /**
     * The numeric type is stored as its decimal string, so type 3 becomes "3".
     */
    public ItemBean(final String itemName, final int itemType) {
        this(itemName, Integer.toString(itemType) );
    }
    /**
     * CREATED and LASTMODIFIED share one Date instance.
     */
    public ItemBean(final String itemName, final String itemType) {
    	properties.put(PROPS.NAME.toString(), itemName);
    	properties.put(PROPS.TYPE.toString(), itemType);
    	Date date = new Date();
    	properties.put(PROPS.LASTMODIFIED.toString(), date);
    	properties.put(PROPS.CREATED.toString(), date);
    }
    /**
     * setURI fills URI, MIMETYPE and MEDIATYPE, or throws URISyntaxException for a path FileUtil
     * cannot convert. CREATED then takes the file's last-modified time; File.lastModified gives 0
     * for a missing file, which yields the epoch. If building a File from the URI throws, the
     * current time is used.
     */
    public ItemBean(final String itemName, final String itemType, String filePath) throws Exception {
    	properties.put(PROPS.NAME.toString(), itemName);
    	properties.put(PROPS.TYPE.toString(), itemType);

		URI srcUri = this.setURI(filePath);
    	Date date = new Date();
    	try {
    		properties.put(PROPS.CREATED.toString(), new Date(new File (srcUri).lastModified()));
    	}catch(Exception ex) {
    		properties.put(PROPS.CREATED.toString(), date);
    	}
    	properties.put(PROPS.LASTMODIFIED.toString(), date);
    }
    /**
     * Copies the given entries as they are; unlike the other constructors, it adds no name, type
     * or dates.
     */
    public ItemBean(Map map) {
    	properties.putAll(map); 
    }
    // id derived from all property values, random when there are none
    private String computeId(){
    	// Values, not keys, are appended in key order, with a null value appended as "null". The
    	// name-based UUID of {NAME="a", TYPE="1"} comes from "a1", so beans with different keys
    	// but the same run of values get the same id.
    	if(cachedId==null) {
    		StringBuilder itemhash = new StringBuilder();
    		for(String keyi : properties.keySet()) {
    			try {
    				itemhash.append(properties.get(keyi));
    			}catch(Exception ex) {}
    		}
    		if(itemhash.length()==0) {
    			cachedId = UUID.randomUUID().toString();
    		}else {
    			cachedId = UUID.nameUUIDFromBytes(itemhash.toString().getBytes()).toString();
    		}
    	}
    	return cachedId;
    }
    /**
     * Returns the parsed URI and stores its string form.
     */
    public URI setURI(String srcPath) throws Exception {
    	URI srcUri = null;
    	if((srcUri = FileUtil.createURIFromString(srcPath))!=null) {
    		properties.put(PROPS.URI.toString(), srcUri.toString());
    		properties.put(PROPS.MIMETYPE.toString(), ContentTypes.getMimeType(srcPath));
    		properties.put(PROPS.MEDIATYPE.toString(), ContentTypes.getMediaType(srcPath).toString());
    	}else {
    		throw new URISyntaxException(srcPath, "URL is invaid");
    	}
    	return srcUri;
    }
    public ItemBean() {}

    public Map<String, Object> getProperties() {
    	return this.properties;
    }

    /**
     * Null values are left out, and each Date becomes its millisecond count. For CREATED and
     * LASTMODIFIED, a non-Date value is parsed as milliseconds and rendered through Date.toString,
     * so "0" becomes the epoch in the default time zone. Text that is not numeric is kept as it
     * is.
     */
    public Map<String, String> getPropertiesAsString() {
    	Map<String,String> attributesStr = new HashMap();

    	Object attribValue=null;
    	for(Iterator<String> it = this.properties.keySet().iterator();it.hasNext();) {
    		String propKey=it.next();
    		if((attribValue = 
    			this.properties.get(propKey))!=null) {
    	    		if(attribValue instanceof Date) {
        	    		//dates become milliseconds
        	    		attribValue = ((Date) attribValue).getTime();
        	    	} else if(
        	    		propKey.equalsIgnoreCase(PROPS.LASTMODIFIED.name()) || 
        	    		propKey.equalsIgnoreCase(PROPS.CREATED.name())) {
        	    		//convert milliseconds into a date
        	    		try{
        	    			long sdateMills = Long.parseLong(attribValue.toString());
        	    			attribValue = new Date(sdateMills);
        	    		}catch(Exception ex) {
        	    		
        	    		}
        	    		
        	    	}
    	    		//add the string form to the result map
        	    	attributesStr.put(
        	    		propKey,attribValue.toString());
        	}
    	}

    	return attributesStr;
    }

    /**
     * Unlike modifyProperty, this leaves LASTMODIFIED untouched. An exception such as a null key
     * is printed instead of being thrown.
     */
    public void setProperty(String propKey, Object value) {
    	try {
    		this.properties.put(propKey, value);
    	}catch(Exception ex) {
    		System.out.println("EXPN.ItemBean.setProperty.key:"+propKey+", val:"+value+", err:"+ex.getMessage());
    	}
    }
    /**
     * Also stamps LASTMODIFIED with the current time.
     */
    public void modifyProperty(String propKey, Object value) throws Exception {
    	this.properties.put(propKey, value);
    	this.properties.put(PROPS.LASTMODIFIED.toString(), new Date());
    }
    public Object getProperty(String propKey) {
    	return this.properties.get(propKey);
    }
    public void removeProperty(String propKey) {
    	this.properties.remove(propKey);
    }
    public boolean hasProperty(String propKey) {
    	return this.properties.containsKey(propKey);	
    }
    /**
     * NAME must hold a String, or the cast throws ClassCastException.
     */
    public String getName(){
        return (String)this.properties.get(PROPS.NAME.toString());
    }

    public String getType() {
    	if(this.properties.containsKey(PROPS.TYPE.toString()))
    		return this.properties.get(PROPS.TYPE.toString()).toString();
    	return "UNKNOWN";
    }
    public String getPath(){
    	if(this.properties.containsKey(PROPS.PATH.toString()))
    		return this.properties.get(PROPS.PATH.toString()).toString();
    	return "";
    }
    public String getDescription() {
    	if(this.properties.containsKey(PROPS.DESCRIPTION.toString()))
    		return this.properties.get(PROPS.DESCRIPTION.toString()).toString();
    	return "";
    }

    /**
     * Returns null when URI is missing or does not parse.
     */
    public URI getURI(){
    	try {
    		return new URI(this.properties.get(PROPS.URI.toString()).toString());
    	}catch(Exception ex) {
    		return null;
    	}
    }
    /**
     * Replaces any earlier UID with a new random one; the cached id used by equals is not
     * recomputed.
     */
    public String createUID() {
    	this.properties.put(PROPS.UID.toString(), UUID.randomUUID().toString());
    	return this.getProperty(PROPS.UID.toString()).toString();
    }
    public String getUID() {
    	return (String)this.properties.get(PROPS.UID.toString());
    }
    public int hashCode() {
    	return computeId().hashCode();
    }
    /**
     * Two beans are equal exactly when their derived ids match. Two beans with no properties get
     * random ids and so are never equal.
     */
    public boolean equals(final Object o) {
    	if(o==null)
    		return false;
        if(o instanceof ItemBean) {
        	return this.computeId().equals(((ItemBean) o).computeId());
        }
        return false;
    }
    /**
     * Produces "[KEY:value]" for each property in key order.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();       
        if(properties!=null) {
            for(String keyi : this.properties.keySet()) {
            	try {
            		sb.append("[".concat(keyi));
            		sb.append(":");
            		sb.append(this.properties.get(keyi));
            		sb.append("]");
            	}catch(Exception ex){
            		sb.append("[EXPN.for key:");
            		sb.append(keyi);
            		sb.append("]");
            	}
            }
        }
        else
        	sb.append("properties map is null!!");
        return sb.toString();
    }
    /**
     * Shallow copy: the values are shared, but the hidden set, read-only set and cached id are not
     * copied, so the clone computes its own id from the copied values.
     */
    public ItemBean clone() {
    	ItemBean clone = new ItemBean();
    	clone.getProperties().putAll(this.properties);
    	return clone;
    }
	/**
	 * Uses PATH, or "" when it is absent, and "" has no slash, so the static version throws.
	 */
	public String getParentPath() {
		return getParentPath(this.getPath());
	}
	public void setHiddenProperties(Collection<String> hiddenKeys) {
    	hiddenProperties.addAll(hiddenKeys);
    }
	public void setReadOnlyProps(Collection<String> readOnlyKeys) {
    	readProperties.addAll(readOnlyKeys);
    }
	public Collection<String> getHiddenProperties(){
    	return hiddenProperties;
    }
	public Collection<String> getReadOnlyProperties(){
    	return readProperties;
    }
	public boolean isPropertyHidden(String key) {
    	return hiddenProperties.contains(key);
    }
	public boolean isPropertyReadOnly(String key) {
    	return readProperties.contains(key);
    }
	/**
	 * Takes a snapshot of the current keys; keys added later are not read-only.
	 */
	public void setAllPropertiesReadOnly() {
    	for(String keyi:properties.keySet()) {
    		readProperties.add(keyi);
    	}
    }
	public void removeReadOnlyProperty(String key) {
    	readProperties.remove(key);
    }
	/**
	 * Dates are written as milliseconds; hidden properties are skipped.
	 * @param parentNodeName
	 * @return
	 */
	public String toXML(String parentNodeName) {
		// Null values are skipped, each key becomes an unescaped element name, and values are
		// wrapped in CDATA. A bean holding only {NAME="a"} under "item" gives
		// <item><NAME><![CDATA[a]]></NAME></item>.
		StringBuilder xmlstr = new StringBuilder();
		xmlstr.append("<").append(parentNodeName).append(">");
		for(Entry<String,Object> keyi : this.properties.entrySet()) {
			if(hiddenProperties.contains(keyi.getKey()))
				continue;
			Object keyiValue = null;
			if((keyiValue = keyi.getValue())!=null) {
				if(keyiValue instanceof Date) {
					keyiValue = ((Date) keyiValue).getTime();
				}
				xmlstr.append("<").append(keyi.getKey()).
				append("><![CDATA[").append(escapeCData(keyiValue)).append("]]></").append(keyi.getKey()).append(">");
			}
		}
		xmlstr.append("</").append(parentNodeName).append(">");
		return xmlstr.toString();
	}
	// splits any "]]>" so the value cannot end its CDATA section early
	private static String escapeCData(Object value) {
		// For example, "x]]>y" becomes "x]]]]><![CDATA[>y", which reads back as the original text.
		return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
	}
	public static String getParentPath(String path) {
		// Cuts at the last slash: "/a/b/c" gives "/a/b" and "/a" gives "". A path with no slash
		// throws StringIndexOutOfBoundsException.
		return path.substring(0,path.lastIndexOf("/"));
	}
	/**
	 * If the item has a property named root, its value becomes the element name; otherwise root
	 * itself is used. excludes must be non-null, and the hidden set plays no part here.
	 */
	public static String itemBeanToXML(ItemBean item, String root, Collection<String> excludes) {
		StringBuilder xmlBuilder = new StringBuilder();
		Map<String,Object> properties = item.getProperties();
		if(item.getProperty(root)!=null)
			root = item.getProperty(root).toString();

		xmlBuilder.append("<").append(root).append(">");
		for(String keyiField : properties.keySet()) {
			if(excludes.contains(keyiField))
				continue;
			Object valueField = properties.get(keyiField);
			if(valueField!=null) {
				if(valueField instanceof Date) {
					valueField = ((Date) valueField).getTime();
				}

				xmlBuilder.append("<").append(keyiField).
				    append("><![CDATA[").append(escapeCData(valueField)).append("]]></").
				    append(keyiField).append(">");
			}
		}
		xmlBuilder.append("</").append(root).append(">");
		return xmlBuilder.toString();
	}
	/**
	 * Adds each bean's own properties map rather than a copy, so edits made through the returned
	 * list change the beans.
	 */
	public static List<Map> collectionBeansToListMap(Collection<ItemBean> beans) {
		List<Map> listMap = new ArrayList(beans.size());
		for(ItemBean beani : beans) {
			try {
				listMap.add(beani.properties);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return listMap;
	}
	/**
	 * A bean whose conversion throws is left out of the result.
	 */
	public static List<Map<String,String>> beansToStringMaps(List<ItemBean> beans) {
		List<Map<String,String>> beansList = new LinkedList();
		for(ItemBean itemi:beans) {
			try {
				beansList.add(itemi.getPropertiesAsString());
			}catch(Exception ex) {}
		}
		return beansList;
	}
	/**
	 * Returns null for a missing or empty value and returns a stored Date as it is. Anything else
	 * is parsed as milliseconds, and text that is not numeric throws NumberFormatException to the
	 * caller.
	 */
	public Date getPropertyAsDate(String propKey) {
		Date convertedDate = null;
		if(this.properties.get(propKey)!=null && this.properties.get(propKey).toString().length()>0) {
			if(this.properties.get(propKey) instanceof Date) {
				convertedDate = (Date) this.properties.get(propKey);
			}else {
				convertedDate = new Date(Long.parseLong(this.properties.get(propKey).toString()));
			}
		}
		
		return convertedDate;
	}
	public static void main(String[] args) throws Exception {
		String path = "/a/b/c";
		String parentPath = getParentPath(path);
		// "/a/b/c" has parent "/a/b", whose last segment "b" is printed.
		parentPath = parentPath.substring(parentPath.lastIndexOf("/")+1, parentPath.length());
		
		System.out.println("Parent path of:"+parentPath);
	}
}
