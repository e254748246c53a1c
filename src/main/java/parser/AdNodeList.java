package parser;

import org.json.JSONArray;

/** ElementList under the name game B's ad view reads it by. */
public class AdNodeList extends ElementList {

    AdNodeList(JSONArray array, ParsedElement owner) {
        super(array, owner);
    }
}
