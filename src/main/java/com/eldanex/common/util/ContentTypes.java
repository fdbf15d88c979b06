/*
 * Classifies file names by media type and maps extensions to MIME types, using two classpath
 * resources read once when the class loads. The media patterns come from
 * config/mediatypes.properties. The MIME table is built by inverting config/mime.types, where each
 * MIME type lists its extensions. getMediaType tests the name against the patterns in a fixed
 * order, while getMediaTypeFromMimeType works from a MIME string instead.
 */
package com.eldanex.common.util;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * utility to determine media and mime types of files
 */
public class ContentTypes {
  private static PropertyManager propertyManager = PropertyManager.getInstance("config/mediatypes.properties", ContentTypes.class);
  /**
   * COMMENTS makes whitespace in the property values insignificant and lets # start a comment
   * inside a pattern.
   */
  private static Pattern imagePattern = Pattern.compile(propertyManager.get("image"), Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.DOTALL | Pattern.UNICODE_CASE);
  private static Pattern videoPattern = Pattern.compile(propertyManager.get("video"), Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.DOTALL | Pattern.UNICODE_CASE);
  private static Pattern documentPattern = Pattern.compile(propertyManager.get("document"), Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.DOTALL | Pattern.UNICODE_CASE);
  private static Pattern documentZipPattern = Pattern.compile(propertyManager.get("document.zip"), Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.DOTALL | Pattern.UNICODE_CASE);
  private static Pattern audioPattern = Pattern.compile(propertyManager.get("audio"), Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.DOTALL | Pattern.UNICODE_CASE);
  private static Properties mimeTypes = new Properties();

  static {
    // This call must stay after the mimeTypes field, because static initialisers run in textual
    // order; placed earlier, the loaded entries would be replaced by an empty table.
    loadMimeTypes();
  }

  public enum ITEM_TYPE {

    ROOT, COLLECTION, LIBRARY, SHELF, CONTENT, FOLDER, HYPERLINK, MESSAGE, UNKNOWN
  }


  public enum MEDIA_TYPE {

    AUDIO, VIDEO, DOCUMENTS, DOCUMENTZIP, IMAGE, EMAIL, UNKNOWN
  }

  public static String getFileExtension(String fname) {
    int p = fname.lastIndexOf(".");

    try {
      // Without a dot, p is -1 and the whole name comes back: "README" gives "README", and
      // "a.tar.gz" gives "gz".
      return fname.substring(p + 1, fname.length());
    } catch (Exception e) {
      return "";
    }
  }

  public static String getFileNameMinusExtension(String fname) {
    int p = fname.lastIndexOf(".");

    try {
      // Without a dot, substring(0, -1) throws and the name comes back unchanged; "a.tar.gz" gives
      // "a.tar".
      return fname.substring(0, p);
    } catch (Exception e) {
      return fname;
    }
  }

  public static String getMimeType(String fname) {
    int p = fname.lastIndexOf(".");
    String extension = fname.substring(p + 1, fname.length());
    String mimeType = mimeTypes.getProperty(extension.toLowerCase());

    if (mimeType == null) {
      return "unknown";
    }

    return mimeType;
  }

  public static MEDIA_TYPE getMediaTypeFromMimeType(String mimeType) {
    // The checks are substring tests in this order, so "text/html" is DOCUMENTS; this method never
    // yields DOCUMENTZIP or EMAIL.
    if (mimeType.contains("application") || mimeType.contains("text")) {
      return MEDIA_TYPE.DOCUMENTS;
    }

    if (mimeType.contains("video")) {
      return MEDIA_TYPE.VIDEO;
    }

    if (mimeType.contains("audio")) {
      return MEDIA_TYPE.AUDIO;
    }

    if (mimeType.contains("image")) {
      return MEDIA_TYPE.IMAGE;
    }

    return MEDIA_TYPE.UNKNOWN;
  }

  public static MEDIA_TYPE getMediaType(String fname) {
    String fNameLower = fname.toLowerCase();
    Matcher matcher = imagePattern.matcher(fNameLower);

    // The first match wins, so a name matching both the image and document patterns is IMAGE.
    if (matcher.find()) {
      return MEDIA_TYPE.IMAGE;
    }

    matcher = documentPattern.matcher(fNameLower);

    if (matcher.find()) {
      return MEDIA_TYPE.DOCUMENTS;
    }

    matcher = documentZipPattern.matcher(fNameLower);

    if (matcher.find()) {
      return MEDIA_TYPE.DOCUMENTZIP;
    }


    matcher = audioPattern.matcher(fNameLower);

    if (matcher.find()) {
      return MEDIA_TYPE.AUDIO;
    }

    matcher = videoPattern.matcher(fNameLower);

    if (matcher.find()) {
      return MEDIA_TYPE.VIDEO;
    }

    return MEDIA_TYPE.UNKNOWN;
  }

  private static void loadMimeTypes() {
    try {
      Properties props = new Properties();

      try (java.io.InputStream in = ContentTypes.class.getResourceAsStream("/config/mime.types")) {
        // A missing resource gives a null stream and load throws. The outer catch then leaves the
        // table empty, so getMimeType returns "unknown" for every name.
        props.load(in);
      }

      Object[] types = props.keySet().toArray();

      for (Object type : types) {
        try {
          for (String e : props.getProperty(type.toString()).split(" ")) {
            // Each extension maps to its MIME type; an extension listed under several types keeps
            // whichever type the key-set iteration reaches last.
            mimeTypes.put(e, type);
          }
        } catch (Exception e) {
        }
      }
    } catch (Exception e) {
      return;
    }
  }

  public static void main(String args[]) {
    loadMimeTypes();
  }
}
