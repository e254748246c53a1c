package parser;

import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object of the ad server's JSON body, read with org.json. Numbers come back as Integer,
 * objects as ParsedElement, arrays as ElementList and every other value as its String.
 */
public class ParsedElement {

    private final JSONObject object;

    public ParsedElement(String text) {
        this(new JSONObject(text));
    }

    ParsedElement(JSONObject object) {
        this.object = object;
    }

    public Enumeration keys() {
        return new Vector(object.keySet()).elements();
    }

    public Object get(String key) {
        return wrap(object.opt(key));
    }

    public ElementList getList(String key) {
        return (ElementList) wrap(object.getJSONArray(key));
    }

    Object wrap(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Number) {
            return new Integer(((Number) value).intValue());
        }
        if (value instanceof JSONObject) {
            return element((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return list((JSONArray) value);
        }
        return value.toString();
    }

    ParsedElement element(JSONObject value) {
        return new ParsedElement(value);
    }

    ElementList list(JSONArray value) {
        return new ElementList(value, this);
    }
}
