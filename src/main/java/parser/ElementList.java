package parser;

import org.json.JSONArray;

/** An array of the ad server's JSON body; its elements are read as ParsedElement.get reads values. */
public class ElementList {

    private final JSONArray array;
    private final ParsedElement owner;

    ElementList(JSONArray array, ParsedElement owner) {
        this.array = array;
        this.owner = owner;
    }

    public int size() {
        return array.length();
    }

    public Object get(int index) {
        return owner.wrap(array.opt(index));
    }
}
