// Stand-in for the Go Group of the native half: a group chat's definition and members.
package go.bindings;

import com.fasterxml.jackson.annotation.JsonIgnore;
import java.util.ArrayList;
import java.util.List;

/**
 * Imitates a group record kept as JSON; deserialize rejects data without an ID.
 */
public class Group {
    public byte[] ID;
    public byte[] Name;
    public byte[] InitMessage;
    public long CreatedMS;
    public long CreatedNano;
    public List<Member> Members = new ArrayList<>();

    public static final class Member {
        public byte[] ID;
        public byte[] DhKey;
    }

    @JsonIgnore
    public byte[] getMembership() {
        return Bindings.json(Members);
    }

    public byte[] serialize() {
        return Bindings.json(this);
    }

    static Group deserialize(byte[] serialized) throws Exception {
        Group g = Bindings.JSON.readValue(serialized, Group.class);
        if (g.ID == null) {
            throw new Exception("not a group");
        }
        return g;
    }
}
