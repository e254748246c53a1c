package parser;

import org.json.JSONArray;
import org.json.JSONObject;

/** ParsedElement under the name game B's ad view reads it by: its objects and arrays are AdNode and AdNodeList. */
public class AdNode extends ParsedElement {

    public AdNode(String text) {
        super(new JSONObject(text));
    }

    AdNode(JSONObject object) {
        super(object);
    }

    public AdNodeList getList(String key) {
        return (AdNodeList) super.getList(key);
    }

    ParsedElement element(JSONObject value) {
        return new AdNode(value);
    }

    ElementList list(JSONArray value) {
        return new AdNodeList(value, this);
    }
}
