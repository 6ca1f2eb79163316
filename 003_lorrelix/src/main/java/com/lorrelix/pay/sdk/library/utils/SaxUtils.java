/*
 * Typed key-value store kept as an XML file: each read parses the whole file with SAX into a
 * SaxEditor, whose map keys are "type:name" strings such as "int:count". A caller writes by taking
 * an editor from getEditor, changing it with put or remove, then calling apply, which rewrites the
 * file from the map. Reads and writes share no in-memory state; the file at xmlFilePath is their
 * only link.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.text.TextUtils;

import com.fentenix.network2.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxUtils {
    private String xmlFilePath;

    SaxUtils(String path) {
        this.xmlFilePath = path;
    }

    /**
     * Parses the file on every call; a missing key, or a key stored under another type, yields
     * String.valueOf(defValue).
     */
    private String get(String key, SaxType type, Object defValue) {
        SaxEditor editor = getEditor();
        return editor.getValue(key, type, defValue);
    }

    boolean getBoolean(String key, boolean def) {
        // Boolean.valueOf is true only for "true" in any case, so any other stored text reads as
        // false.
        return Boolean.valueOf(get(key, SaxType.BOOLEAN, def));
    }

    long getLong(String key, long def) {
        // A stored value that is not a valid long makes Long.valueOf throw NumberFormatException;
        // the same holds for the other numeric getters.
        return Long.valueOf(get(key, SaxType.LONG, def));
    }

    float getFloat(String key, float def) {
        return Float.valueOf(get(key, SaxType.FLOAT, def));
    }

    String getString(String key, String def) {
        return get(key, SaxType.STRING, def);
    }

    double getDouble(String key, double def) {
        return Double.valueOf(get(key, SaxType.DOUBLE, def));
    }

    int getInt(String key, int def) {
        return Integer.valueOf(get(key, SaxType.INT, def));
    }

    /**
     * Always returns an editor. If the file is missing, the editor constructor creates it empty;
     * parsing an empty or malformed file fails, is logged, and leaves keys empty or holding only
     * the entries read before the failure.
     */
    synchronized SaxEditor getEditor() {
        SaxEditor editor = new SaxEditor();
        FileInputStream in = null;
        try {
            SAXParserFactory sax = SAXParserFactory.newInstance();
            SAXParser p = sax.newSAXParser();
            in = new FileInputStream(xmlFilePath);
            p.parse(in, editor);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            IoUtils.closeQuietly(in);
        }
        return editor;
    }


    /**
     * Acts both as the SAX handler that fills keys and as the editor that changes and writes them;
     * attrTag, attrName, attrValue and valueBuilder hold the element being parsed between
     * callbacks.
     */
    public class SaxEditor extends DefaultHandler {
        private String attrValue;
        private String attrTag;
        private String attrName;
        private Map<String,String> keys = new HashMap<>();

        private StringBuilder valueBuilder;

        /**
         * Runs before getEditor opens the file, so a missing file already exists, empty, when
         * FileInputStream opens it.
         */
        SaxEditor() {
            File file = new File(xmlFilePath);
            if (!file.exists()) {
                try {
                    boolean flag = file.createNewFile();
                    Logger.debug("create:" + xmlFilePath + ", success:" + flag);
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }

        /**
         * For key "count" and type INT the lookup key is "int:count".
         */
        String getValue(String key, SaxType type, Object defValue) {
            if (keys == null) {
                return String.valueOf(defValue);
            }
            String realKey = type.name().toLowerCase() + ":" + key;
            if (keys.containsKey(realKey)) {
                return keys.get(realKey);
            } else {
                return String.valueOf(defValue);
            }
        }

        private void putValue(String key, SaxType type, Object value) {
            // String.valueOf stores a null value as the text "null".
            keys.put(type.name().toLowerCase() + ":" + key, String.valueOf(value));
        }

        void putInt(String key, int value) {
            putValue(key, SaxType.INT, value);
        }

        void putBoolean(String key, boolean value) {
            putValue(key, SaxType.BOOLEAN, value ? "true" : "false");
        }

        void putString(String key, String value) {
            putValue(key, SaxType.STRING, value);
        }

        void putFloat(String key, float value) {
            putValue(key, SaxType.FLOAT, value);
        }

        void putLong(String key, long value) {
            putValue(key, SaxType.LONG, value);
        }

        void putDouble(String key, double value) {
            putValue(key, SaxType.DOUBLE, value);
        }

        public void remove(String key, SaxType type) {
            if (type == null) {
                return;
            }
            String r = type.name().toLowerCase() + ":" + key;
            keys.remove(r);
        }

        public synchronized void apply() {
            try {
                // FileWriter truncates the file, so the whole map is written each time and entries
                // removed from keys disappear from disk.
                FileWriter writer = new FileWriter(xmlFilePath);
                writer.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n");
                writer.write("<map>\n");
                writer.flush();
                for (String key : keys.keySet()) {
                    // A name that itself contains ':' splits into more than two parts and is
                    // skipped, so such keys are never written.
                    String[] separator = key.split(":");
                    if(separator.length!=2){
                        continue;
                    }
                    String attrTag = separator[0];
                    String attrName = separator[1];
                    StringBuilder builder = new StringBuilder("<" + attrTag + " name=\"" + attrName + "\" ");
                    switch (attrTag) {
                        case "string":
                            builder.append(">");
                            String str = keys.get(key);
                            builder.append(transference(str,false));
                            builder.append("</");
                            builder.append(attrTag);
                            builder.append(">\n");
                            break;
                        case "int":
                        case "float":
                        case "boolean":
                        case "double":
                        case "long":
                            // For putInt("count", 5) this writes <int name="count"  value="5"/>,
                            // with two spaces because the opening part already ends in one.
                            builder.append(" value=\"");
                            builder.append(keys.get(key));
                            builder.append("\"/>\n");
                            break;
                    }
                    writer.write(builder.toString());
                    writer.flush();
                }
                writer.write("</map>\n");
                writer.flush();
                writer.close();
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        /**
         * translate false escapes text for writing and true unescapes it on reading; null or empty
         * input comes back unchanged.
         */
        private String transference(String str,boolean translate){
            if(TextUtils.isEmpty(str)){
                return str;
            }
            if(!translate) {
                return str.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("&", "&amp;").replaceAll("'","&apos;").replaceAll("\"","&quot;");
            }else {
                return str.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&apos;","'").replaceAll("&quot;","\"");
            }
        }

        @Override
        public void startDocument() throws SAXException {
            // Each parse starts from a new map, so entries from an earlier document on this
            // handler are dropped.
            keys = new HashMap<>();
            super.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // name is null when the element lacks it; the map case clears it so the root never
            // becomes an entry.
            this.attrName = attributes.getValue("name");
            this.attrTag = qName;
            switch (qName) {
                case "string":
                    // Text of a string element may arrive in several characters calls, so it is
                    // collected here and read in endElement.
                    this.valueBuilder = new StringBuilder();
                    break;
                case "map":
                    this.attrName = "";
                    this.valueBuilder = new StringBuilder();
                    break;
                case "int":
                    this.attrValue = attributes.getValue("value");
                    break;
                case "double":
                    this.attrValue = attributes.getValue("value");
                    break;
                case "boolean":
                    this.attrValue = attributes.getValue("value");
                    break;
                case "float":
                    this.attrValue = attributes.getValue("value");
                    break;
                case "long":
                    this.attrValue = attributes.getValue("value");
                    break;
                default:
                    // Unknown tags get an empty value, so endElement stores nothing for them.
                    this.attrValue = "";
                    break;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if("string".equals(qName)){
                // An element with no text yields an empty value and is dropped by the check below,
                // so a string saved as "" reads back as the default after apply.
                this.attrValue = transference(valueBuilder.toString(),true);
            }
            // Entries without a name or with an empty value are skipped; a later element with the
            // same name and type replaces an earlier one.
            if (!TextUtils.isEmpty(attrName) && !TextUtils.isEmpty(attrValue)) {
                keys.put(attrTag + ":" + attrName, attrValue);
            }
            // Reset after each element, so an end tag reached without a new start, such as the
            // closing map, finds no name and stores nothing.
            attrName = "";
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {

            // the parser hands over a slice of its buffer: length chars beginning at start
            if (!TextUtils.isEmpty(attrTag) && attrTag.equals("string") && valueBuilder != null) {
                if (ch!=null && start >= 0 && length > 0 && ch.length >= start + length) {
                    for (int i = start; i < start + length; i++) {
                        valueBuilder.append(ch[i]);
                    }
                }
            }
            super.characters(ch, start, length);
        }
    }

    /**
     * Its lowercased names are the XML tags and the key prefixes; MAP is not written by any put
     * method.
     */
    public enum SaxType {
        INT, STRING, FLOAT, BOOLEAN, DOUBLE, LONG, MAP
    }
}
