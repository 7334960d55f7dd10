package com.esri.gw.util.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class JSONWriterTest {

    @Test
    void writesNestedObjectsAndArraysThatParseBack() {
        StringWriter out = new StringWriter();
        new JSONWriter(out).object()
                .key("name").value("a \"b\"")
                .key("coords").array().value(1.5).value(2L).array().value(true).endArray().endArray()
                .key("style").object().key("color").value(JSONObject.NULL).endObject()
                .endObject();

        assertEquals("{\"name\":\"a \\\"b\\\"\",\"coords\":[1.5,2,[true]],\"style\":{\"color\":null}}", out.toString());
        JSONObject back = new JSONObject(out.toString());
        assertEquals(2, back.getJSONArray("coords").getInt(1));
        assertEquals("a \"b\"", back.getString("name"));
    }

    @Test
    void misplacedCallsAreRefused() {
        assertThrows(JSONException.class, () -> new JSONWriter(new StringWriter()).object().value("no key"));
        assertThrows(JSONException.class, () -> new JSONWriter(new StringWriter()).array().key("k"));
        assertThrows(JSONException.class, () -> new JSONWriter(new StringWriter()).object().endArray());
    }
}
