/*
 * Holds string settings read from one path, kept as one instance per path in a static map. The
 * factories create an instance on first request, loading a .properties file or an XML file of
 * name/value elements, then store the user home under user.home. Loading tries the file system
 * first, then the classpath through the given class's loader, and ends with empty properties if
 * both fail. set changes only the in-memory copy.
 */
package com.eldanex.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertyManager {
    private Properties properties;
    private String path;
    private Class resourceClass;

    private PropertyManager(String path, Class resourceClass, boolean isXML) {
        this.path = path;
        this.resourceClass = resourceClass;
        if (isXML)
            loadFromXML();
        else
            load();
    }

    /**
     * Leaves resourceClass null, so a missing file makes the classpath attempt throw inside load,
     * which then settles on empty properties.
     */
    private PropertyManager(String path) {
        this.path = path;
        load();
    }
    /**
     * Keyed by path alone, so getInstance and getInstanceFromXML with the same path return
     * whichever instance was made first.
     */
    private static Map<String, PropertyManager> instances = new HashMap<String, PropertyManager>();

    private static PropertyManager getDefaultInstance(String path) {
        PropertyManager manager = instances.get(path);
        if (manager == null) {
            manager = new PropertyManager(path);
            manager.initUserHome();
            instances.put(path, manager);
        }
        return manager;
    }
    /**
     * Synchronized on the class; resourceClass is used only when the path is first seen.
     */
    public static synchronized PropertyManager getInstance(String path, Class resourceClass) {
        PropertyManager manager = instances.get(path);
        if (manager == null) {
            manager = new PropertyManager(path, resourceClass, false);
            manager.initUserHome();
            instances.put(path, manager);
        }

        return manager;
    }

    public static synchronized PropertyManager getInstanceFromXML(String path, Class resourceClass) {
        PropertyManager manager = instances.get(path);
        if (manager == null) {
            manager = new PropertyManager(path, resourceClass, true);
            manager.initUserHome();
            instances.put(path, manager);
        }

        return manager;
    }

    /**
     * Runs after loading, so it overrides any user.home from the file; an empty system value is
     * replaced by the canonical working directory, and a slash is appended, so /opt/app becomes
     * /opt/app/.
     */
    private void initUserHome() {
        String userHomeDir = System.getProperty("user.home");
        if (userHomeDir.length() <= 0) {
            File userDir = new File(".");
            try {
                userHomeDir = userDir.getCanonicalPath();
            } catch (IOException ignored) {
            }
        }
        set("user.home", userHomeDir + "/");
    }

    public String getUserHome() {
        return get("user.home");
    }

    public String getUserHomeRoot() {
        return FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();
    }

    /**
     * Joins the values with no separator.
     */
    public static String getUniqueHostID() {
        return System.getProperty("user.name") + System.getProperty("os.name") + System.getProperty("os.version") + System.getProperty("os.arch") + System.getProperty("java.version");
    }

    /**
     * The same Properties object is kept for the classpath attempt, so entries parsed before a
     * file error remain alongside the resource's.
     */
    private void loadFromXML() {
        File f = new File(this.path);
        try {
            this.properties = new Properties();
            InputStream is = new FileInputStream(f);
            parseXML(is);
            is.close();
        } catch (Exception e0) {
            try {
                InputStream is = this.resourceClass.getClassLoader().getResourceAsStream(this.path);
                parseXML(is);
                is.close();
            } catch (Exception e) {
                this.properties = new Properties();
            }
        }
    }

    /**
     * Reads name/value attributes of the root's child elements into the properties. A file that
     * can't be parsed throws, so loadFromXML tries the classpath.
     */
    private void parseXML(InputStream is) throws Exception {
        Document document = XMLUtil.loadXMLDocument(is);
        Element root = document.getDocumentElement();
        NodeList properties = root.getChildNodes();
        for (int i = 0; i < properties.getLength(); i++) {
            Node property = null;
            // Text and comment nodes are skipped; getAttribute returns an empty string for a
            // missing attribute, so such an element stores an empty name or value.
            if ((property = properties.item(i)).getNodeType() == Node.ELEMENT_NODE) {
                Element propertyElement = (Element) property;
                String name = propertyElement.getAttribute("name");
                String value = propertyElement.getAttribute("value");
                this.properties.put(name, value);
            }
        }
    }

    private void load() {
        InputStream is2 = null;
        File f = new File(this.path);
        try {
            this.properties = new Properties();
            is2 = new FileInputStream(f);
            // If reading fails partway, entries already loaded stay and the classpath copy is
            // loaded on top.
            this.properties.load(is2);
            is2.close();
        } catch (Exception e0) {
            try {
                if (is2 != null)
                    is2.close();
                is2 = this.resourceClass.getClassLoader().getResourceAsStream(this.path);
                this.properties.load(is2);
                is2.close();
            } catch (Exception e) {
                this.properties = new Properties();
            }
        }
    }

    public String get(String name) {
        return this.properties.getProperty(name);
    }

    public void set(String name, String value) {
        // Properties refuses null values, so a null removes the key instead.
        if (value == null) {
            this.properties.remove(name);
            return;
        }
        this.properties.setProperty(name, value);
    }

    /**
     * Returns the live key view of the properties, so later set calls show through it.
     */
    public Set getKeys() {
        return this.properties.keySet();
    }

    public Collection getValues() {
        return this.properties.values();
    }

    public void printAll() {
        System.out.println("Printing props for:" + this.path + ":" + this.properties);
    }

    /**
     * Sets a value only in memory, then shows that the second lookup returns the same cached
     * instance.
     */
    public static void main(String[] args) {
        getDefaultInstance("common.properties").set("proxy.password", "Value");
        System.out.println("Props:" + getDefaultInstance("common.properties").properties);
    }
}
