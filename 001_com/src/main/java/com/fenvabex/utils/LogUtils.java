/*
 * Static logging facade over android.util.Log. Each level method passes a code to one private Log
 * method, with the JSON or XML formatting flag OR'ed into the high bits. Log splits the code into
 * a priority (low nibble) and a format (high nibble). It drops the message when logging is
 * switched off or the priority is below the filter, then prefixes the caller's "File(line)" and
 * pretty-prints JSON, XML or arrays. CONFIG holds the shared tag, switch and filter, which the
 * static block sets at class load.
 */
package com.fenvabex.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {

    private static final Config CONFIG = new Config();

    static {
        CONFIG.setLogTag("lb_game");
        CONFIG.setLogSwitch(true);
        // With the filter at D (3), V messages (2) are dropped and everything from D upward is
        // printed.
        CONFIG.setLogFilter(LogUtils.D);
    }

    public static Config getCONFIG() {
        return CONFIG;
    }

    /**
     * These values match the android.util.Log priorities VERBOSE through ASSERT and are passed
     * straight to Log.println.
     */
    public static final int V = 2;
    public static final int D = 3;
    public static final int I = 4;
    public static final int W = 5;
    public static final int E = 6;
    public static final int A = 7;

    /**
     * The format flags sit above the low nibble, so json() sends 0x20|3 = 0x23 and xml() sends
     * 0x33.
     */
    private static final int JSON   = 0x20;
    private static final int XML    = 0x30;

    /**
     * LOW (0x0f) and HIGH (240, that is 0xf0) split a combined code; for example, 0x33 splits into
     * priority 3 and format 0x30.
     */
    private static final int LOW    = 0x0f;

    private static final int HIGH        = 240;
    private static final int FILE         = 0x10;

    private static final String HEAD_SEPARATOR  = "| ";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    /**
     * The setters return this so calls can be chained, and LogUtils reads the fields directly.
     */
    public static class Config {

        private int logFilter;
        private String logTag;
        private boolean logSwitch;

        public Config setLogFilter(int logFilter) {
            this.logFilter = logFilter;
            return this;
        }

        public Config setLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }
    }

    public static void V(Object content) {
        Log(V, CONFIG.logTag, content);
    }

    public static void VTag(String tag, Object content) {
        Log(V, tag, content);
    }

    public static void D(Object content) {
        Log(D, CONFIG.logTag, content);
    }

    public static void DTag(String tag, Object content) {
        Log(D, tag, content);
    }
    
    public static void I(Object content) {
        Log(I, CONFIG.logTag, content);
    }

    public static void ITag(String tag, Object content) {
        Log(I, tag, content);
    }
    
    public static void W(Object content) {
        Log(W, CONFIG.logTag, content);
    }

    public static void WTag(String tag, Object content) {
        Log(W, tag, content);
    }

    public static void E(Object content) {
        Log(E, CONFIG.logTag, content);
    }

    public static void ETag(String tag, Object content) {
        Log(E, tag, content);
    }
    
    public static void A(Object content) {
        Log(A, CONFIG.logTag, content);
    }

    public static void ATag(String tag, Object content) {
        Log(A, tag, content);
    }

    public static void json(String content) {
        Log(JSON | D, CONFIG.logTag, content);
    }

    public static void jsonTag(String tag, Object content) {
        Log(JSON | D, tag, content);
    }

    public static void xml(String content) {
        Log(XML | D, CONFIG.logTag, content);
    }

    public static void xmlTag(String tag, Object content) {
        Log(XML | D, tag, content);
    }

    private static void Log(int type, String tag, Object content) {
        int type_low = type & LOW, type_high = type & HIGH;
        if (!CONFIG.logSwitch) {
            return;
        }
        // Codes are compared by priority alone, so json and xml output passes whenever D passes.
        if (type_low < CONFIG.logFilter) {
            return;
        }
        printLog(type_low, tag, getHeader() + HEAD_SEPARATOR +
                parseContent(type_high, content));
    }

    private static void printLog(int type, String tag, String msg) {
        android.util.Log.println(type, tag, msg);
    }

    private static String getHeader() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length >= 5) {
            StackTraceElement stackObj = stackTrace[5];
            String fileName = stackObj.getFileName();
            int lineNum = stackObj.getLineNumber();
            if (!TextUtils.isEmpty(fileName)) {
                int pos = fileName.indexOf(".");
                if (pos != -1) {
                    fileName = fileName.substring(0, pos);
                }
                return fileName + "(" + lineNum + ")";
            }
        }
        return "";
    }

    /**
     * Null content returns null, which the concatenation in Log prints as "null". Only an exact
     * JSON or XML format value selects pretty-printing; if parsing fails, the raw string is kept.
     */
    private static String parseContent(int content_type, Object content) {
        if (content == null) {
            return null;
        }
        if (content_type == JSON) {
            String msg = content.toString();
            try {
                // Only text starting with "{" or "[" is reformatted, with an indent of 4; any
                // other text passes through unchanged.
                if (msg.startsWith("{")) {
                    msg = new JSONObject(msg).toString(4);
                } else if (msg.startsWith("[")) {
                    msg = new JSONArray(msg).toString(4);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return msg;
            
        } else if (content_type == XML) {

            String msg = content.toString();
            try {
                
                Source xmlInput = new StreamSource(new StringReader(msg));
                StreamResult xmlOutput = new StreamResult(new StringWriter());
                TransformerFactory factory = TransformerFactory.newInstance();
                // Do not resolve external DTDs or stylesheets
                try {
                    // Factories that do not support these attributes throw
                    // IllegalArgumentException, which is ignored so formatting still proceeds.
                    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
                } catch (IllegalArgumentException ignored) {
                }
                Transformer transformer = factory.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(
                        "{http://xml.apache.org/xslt}indent-amount", "4");
                transformer.transform(xmlInput, xmlOutput);
                // After the identity transform, a line break is inserted after the first ">",
                // which separates the XML declaration from the body.
                msg = xmlOutput.getWriter().toString()
                        .replaceFirst(">", ">" + LINE_SEPARATOR);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            return msg;
        }
        
        try {
            // An array of an unlisted kind makes array2String throw; the catch then falls back to
            // content.toString().
            if (content.getClass().isArray()) {
            	return array2String(content);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return content.toString();
    }

    /**
     * Array to String
     * 
     * @param object
     * @return String
     */
    private static String array2String(Object object) {
        // Object[] goes through deepToString so nested arrays are expanded; each primitive array
        // type needs its own branch because none of them is an Object[].
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        } else if (object instanceof boolean[]) {
            return Arrays.toString((boolean[]) object);
        } else if (object instanceof byte[]) {
            return Arrays.toString((byte[]) object);
        } else if (object instanceof char[]) {
            return Arrays.toString((char[]) object);
        } else if (object instanceof double[]) {
            return Arrays.toString((double[]) object);
        } else if (object instanceof float[]) {
            return Arrays.toString((float[]) object);
        } else if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        } else if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        } else if (object instanceof short[]) {
            return Arrays.toString((short[]) object);
        }
        throw new IllegalArgumentException("Array has incompatible type: "
                + object.getClass());
    }
}
