// Stand-in for the Go GroupChat of the native half: one identity's groups, their requests and
// messages, carried between members over the stand-in network.
package go.bindings;

import bindings.GroupChatProcessor;
import bindings.GroupRequest;
import go.Seq;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupChat {
    E2e e2e;
    GroupRequest requestCB;
    GroupChatProcessor processor;
    final Map<String, Group> groups = new ConcurrentHashMap<>();

    public byte[] makeGroup(byte[] membership, byte[] message, byte[] name) throws Exception {
        List<byte[]> ids = Bindings.list(membership, byte[].class);
        Group g = new Group();
        g.ID = Bindings.generateSecret(32);
        g.Name = name;
        g.InitMessage = message;
        g.CreatedNano = System.currentTimeMillis() * 1_000_000 + System.nanoTime() % 1_000_000;
        g.CreatedMS = g.CreatedNano / 1_000_000;
        g.Members.add(member(e2e.contact()));
        for (byte[] id : ids) {
            Bindings.Contact partner = e2e.partners.get(Bindings.b64(id));
            if (partner == null) {
                throw new Exception(Bindings.b64(id) + " is not a partner");
            }
            g.Members.add(member(partner));
        }
        groups.put(Bindings.b64(g.ID), g);
        return requests(g);
    }

    private static Group.Member member(Bindings.Contact c) {
        Group.Member m = new Group.Member();
        m.ID = c.ID;
        m.DhKey = c.DhPubKey;
        return m;
    }

    /** Sends the group's request to every other member. */
    private byte[] requests(Group g) throws Exception {
        byte[] serialized = g.serialize();
        List<Long> rounds = new ArrayList<>();
        for (Group.Member m : others(g)) {
            Group copy = Group.deserialize(serialized);
            rounds.add(E2e.post(m.ID, "groupRequest", serialized, (r, round) -> {
                if (r.groupChat != null) {
                    r.cmix.callback("GroupRequest", () ->
                        r.groupChat.requestCB.callback((bindings.Group) Seq.wrap(copy, bindings.Group.class)));
                }
            }));
        }
        GroupReport report = new GroupReport();
        report.Id = g.ID;
        report.RoundURL = rounds.isEmpty() ? "" : Bindings.roundURL(rounds.get(0));
        report.Status = 1;
        report.RoundsList = rounds;
        return report.marshal();
    }

    private List<Group.Member> others(Group g) {
        return g.Members.stream().filter(m -> !Bindings.b64(m.ID).equals(Bindings.b64(e2e.identity.ID))).toList();
    }

    public void joinGroup(byte[] group) throws Exception {
        Group g = Group.deserialize(group);
        groups.put(Bindings.b64(g.ID), g);
    }

    public byte[] getGroups() {
        return Bindings.json(groups.values().stream().map(g -> g.ID).toList());
    }

    public Group getGroup(byte[] groupID) throws Exception {
        return Bindings.get(groups, groupID, "not in group");
    }

    public long numGroups() {
        return groups.size();
    }

    public void leaveGroup(byte[] groupID) throws Exception {
        groups.remove(Bindings.b64(getGroup(groupID).ID));
    }

    public byte[] resendRequest(byte[] groupID) throws Exception {
        return requests(getGroup(groupID));
    }

    public byte[] send(byte[] groupID, byte[] message, String tag) throws Exception {
        Group g = getGroup(groupID);
        GroupChatMessage m = new GroupChatMessage();
        m.GroupId = g.ID;
        m.SenderId = e2e.identity.ID;
        m.MessageId = Bindings.generateSecret(32);
        m.Payload = message;
        m.Timestamp = System.currentTimeMillis() * 1_000_000;
        byte[] decrypted = Bindings.json(m);
        List<Long> rounds = new ArrayList<>();
        for (Group.Member member : others(g)) {
            // Each member is sent the message bytes exactly as given, whereas the Go group chat
            // encrypts group messages before sending them.
            rounds.add(E2e.post(member.ID, tag, message, (r, round) -> {
                GroupChat chat = r.groupChat;
                if (chat != null && chat.groups.containsKey(Bindings.b64(g.ID))) {
                    r.cmix.callback(chat.processor.string(), () ->
                        chat.processor.process(decrypted, message, r.identity.ID, r.ephemeralId(), round, null));
                }
            }));
        }
        GroupSendReport report = new GroupSendReport();
        report.RoundURL = rounds.isEmpty() ? "" : Bindings.roundURL(rounds.get(0));
        report.Timestamp = m.Timestamp;
        report.MessageID = m.MessageId;
        report.RoundsList = rounds;
        return report.marshal();
    }
}
