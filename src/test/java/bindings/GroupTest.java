/*
 * Exercises group chat between the two E2E identities returned by partners. The first test has one
 * side make a group and waits for the request callback to hand over the Group. It then checks the
 * group's ID, name, first message, membership and creation times, joins it on the other side,
 * sends a message and waits for the member's processor to hear it. Last, it asks for the request
 * again. The second test checks lookups of a made group and that each failure surfaces as a thrown
 * exception.
 */
package bindings;

import static bindings.Clients.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupTest {
    @TempDir
    Path dir;

    @Test
    void groupIsMadeJoinedAndMessaged() throws Exception {
        E2e[] p = partners(dir);
        // The request callbacks fill this list while await polls its size, so a thread-safe list
        // is used.
        List<Group> requests = new CopyOnWriteArrayList<>();
        Heard heard = new Heard();
        GroupChat maker = Bindings.newGroupChat(p[0].getID(), requests::add, new Heard());
        GroupChat member = new GroupChat(p[1].getID(), requests::add, heard);
        byte[] members = JSON.writeValueAsBytes(List.of(p[1].getReceptionID()));
        JsonNode report = JSON.readTree(maker.makeGroup(members, "welcome".getBytes(), "friends".getBytes()));
        await(() -> requests.size() == 1);
        Group g = requests.get(0);
        assertArrayEquals(report.get("Id").binaryValue(), g.getID());
        assertEquals("friends welcome", new String(g.getName()) + " " + new String(g.getInitMessage()));
        assertEquals(2, JSON.readTree(g.getMembership()).size());
        // The creation time in ms must be the nanosecond time cut to whole milliseconds, e.g.
        // 1_700_123_456 ns gives 1700 ms.
        assertEquals(g.getCreatedMS(), g.getCreatedNano() / 1_000_000);
        member.joinGroup(g.serialize());
        assertEquals(1, member.numGroups());
        JsonNode sent = JSON.readTree(maker.send(g.getID(), "hi all".getBytes(), "group"));
        await(() -> heard.got.size() == 1);
        JsonNode m = JSON.readTree(heard.got.get(0));
        assertEquals("hi all", new String(m.get("Payload").binaryValue()));
        // The send report names the key MessageID and the received message names it MessageId;
        // both must hold the same bytes.
        assertArrayEquals(sent.get("MessageID").binaryValue(), m.get("MessageId").binaryValue());
        assertArrayEquals(p[0].getReceptionID(), m.get("SenderId").binaryValue());
        maker.resendRequest(g.getID());
        // Both chats add to the same list, so the resent request raises its size from 1 to 2.
        await(() -> requests.size() == 2);
    }

    @Test
    void groupErrorsAreExceptions() throws Exception {
        E2e[] p = partners(dir);
        // carol is logged in on a client of her own, made after the partners; a group naming her
        // must be refused.
        E2e carol = login(client(dir.resolve("c")), null);
        GroupChat chat = Bindings.newGroupChat(p[0].getID(), g -> {}, new Heard());
        byte[] group = JSON.readTree(chat.makeGroup(JSON.writeValueAsBytes(List.of(p[1].getReceptionID())), new byte[0], new byte[0])).get("Id").binaryValue();
        assertArrayEquals(group, chat.getGroup(group).getID());
        assertArrayEquals(group, JSON.readTree(chat.getGroups()).get(0).binaryValue());
        chat.leaveGroup(group);
        // Once the group is left, looking it up must fail.
        assertThrows(Exception.class, () -> chat.getGroup(group));
        assertThrows(Exception.class, () -> chat.makeGroup(JSON.writeValueAsBytes(List.of(carol.getReceptionID())), new byte[0], new byte[0]));
        // A truncated JSON object is not a serialized group and must throw.
        assertThrows(Exception.class, () -> Bindings.deserializeGroup("{".getBytes()));
    }
}
