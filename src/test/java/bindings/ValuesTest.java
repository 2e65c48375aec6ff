/*
 * Checks that the E2ESendReport and Progress value classes keep fields set through setters,
 * compare and hash by content, print in a braced field form and marshal to JSON under the Go field
 * names.
 */
package bindings;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

class ValuesTest {
    @Test
    void valueObjectsKeepTheirFieldsOnTheGoSide() throws Exception {
        byte[] id = {1, 2, 3};
        E2ESendReport a = new E2ESendReport();
        E2ESendReport b = new E2ESendReport();
        for (E2ESendReport r : new E2ESendReport[] {a, b}) {
            r.setRoundURL("u/rounds/7");
            // Each report gets its own copy of the ID, so equality has to come from the content
            // and not from a shared array.
            r.setMessageID(id.clone());
            r.setTimestamp(42);
        }
        assertEquals("u/rounds/7", a.getRoundURL());
        assertArrayEquals(id, a.getMessageID());
        assertEquals(42, a.getTimestamp());
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertTrue(a.toString().startsWith("E2ESendReport{RoundURL:u/rounds/7,"), a.toString());
        // Changing just the timestamp must break equality.
        b.setTimestamp(43);
        assertNotEquals(a, b);

        JsonNode json = new ObjectMapper().readTree(a.marshal());
        assertEquals("u/rounds/7", json.get("RoundURL").asText());
        assertArrayEquals(id, json.get("MessageID").binaryValue());
        assertEquals(42, json.get("Timestamp").asLong());

        Progress p = new Progress();
        p.setCompleted(true);
        p.setTotal(5);
        p.setErr(new Exception("lost"));
        // Transmitted was never set and prints 0; every field, the last included, is followed by a
        // comma.
        assertEquals("Progress{Completed:true,Transmitted:0,Total:5,Err:java.lang.Exception: lost,}", p.toString());
    }
}
