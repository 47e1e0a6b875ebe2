/*
 * Pins down the lenient getters of PMKitJSONParser, and two of PMKitJSONBaseParser, on one JSON
 * object that holds each kind of value.
 */
package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import nl.dordator.pmkit.api.PMKitJSONBaseParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PMKitJSONParserTest {

    @Test
    public void typedGettersAcceptTheirTypeAndNumericStrings() throws Exception {
        JSONObject o = new JSONObject("{\"s\":\"x\",\"empty\":\"\",\"i\":7,\"is\":\"8\",\"l\":12345678901,"
                + "\"d\":52.1,\"ds\":\"4.5\",\"whole\":52,\"b\":\"TRUE\",\"date\":1000,\"o\":{},\"a\":[]}");
        assertEquals("x", PMKitJSONParser.getString("s", o));
        // An empty string reads as null, and a number is not returned as a string.
        assertNull(PMKitJSONParser.getString("empty", o));
        assertNull(PMKitJSONParser.getString("i", o));
        assertEquals(7, PMKitJSONParser.getInteger("i", o));
        // A numeric string is parsed into an int.
        assertEquals(8, PMKitJSONParser.getInteger("is", o));
        // A non-numeric value gives -1 instead of throwing.
        assertEquals(-1, PMKitJSONParser.getInteger("s", o));
        // A value beyond int range survives as a long.
        assertEquals(12345678901L, PMKitJSONParser.getLong("l", o));
        assertEquals(7L, PMKitJSONParser.getLong("i", o));
        assertEquals(52.1, PMKitJSONParser.getDouble("d", o), 0);
        assertEquals(4.5, PMKitJSONParser.getDouble("ds", o), 0);
        // A whole number is accepted as a double, in both parsers.
        assertEquals(52, PMKitJSONParser.getDouble("whole", o), 0);
        assertEquals(52, PMKitJSONBaseParser.getDouble("whole", o), 0);
        assertEquals(7L, PMKitJSONBaseParser.getLong("i", o));
        // Boolean strings match regardless of case.
        assertTrue(PMKitJSONParser.getBoolean("b", o));
        // A missing key gives the supplied default.
        assertFalse(PMKitJSONParser.getBoolean("missing", o, false));
        // Dates are read as seconds: 1000 becomes 1000000 milliseconds.
        assertEquals(1000000L, PMKitJSONParser.getDate("date", o).getTime());
        assertNull(PMKitJSONParser.getDate("missing", o));
        assertTrue(PMKitJSONParser.getJSONObject("o", o) != null);
        // An array under the key is not taken as an object, so null comes back.
        assertNull(PMKitJSONParser.getJSONObject("a", o));
        assertTrue(PMKitJSONParser.getJSONArray("a", o) != null);
        assertNull(PMKitJSONParser.getObject("missing", o));
    }
}
