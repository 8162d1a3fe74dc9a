package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The game's state: the party of at most three members, money, cultivation and the script memory,
 * with the commands that scripts and screens give and the saved game.
 */
public final class Party {
    /**
     * loadGame reads as many members as this holds at that time, so the party must have the same
     * size at save and at load.
     */
    public Vector members = new Vector();
    public int money;
    public int cultivation;
    public int prestige;
    public int achievementPoints;
    public int result;
    public int[] memory = new int[32];
    /**
     * Must stay non-null, since writeUTF throws on null.
     */
    public String[] chrValues = new String[]{"", "", "", "", "", "", "", ""};
    /** True while a queued command waits for the next frame. */
    public boolean busy;
    public String[] queuedCommand;
    public ScriptState script;
    public GameHost owner;

    /**
     * Runs "info, text, frames, kind", "stage, n, p" or "trigger, n"; a queued command runs on the
     * next frame instead.
     */
    public final void runCommand(String[] command, boolean queued) {
        // Only one command waits; a second queued command before the next frame replaces the
        // first.
        if (queued) {
            queuedCommand = command;
            busy = true;
        } else if (command[0].equals("info")) {
            script.dialog.text = command[1];
            // Counted down once a frame; for example, 30 frames show for about 2 seconds. Text
            // from a script line holds no spaces because the line is split on them.
            script.dialog.pending = StringUtil.parseInt(command[2]);
        } else if (command[0].equals("stage")) {
            ((Game) owner).setStage(StringUtil.parseInt(command[1]));
        } else if (command[0].equals("trigger")) {
            // A trigger's script may in turn run another trigger.
            script.runTrigger(StringUtil.parseInt(command[1]), this);
        }
    }

    /**
     * Writes the party, its members, the bag, the flags, the tasks, the skill table and the payload
     * to the RecordStore "save" + slot; false when the store fails.
     */
    public final boolean saveGame(int slot, byte[] payload) {
        // loadGame reads fields in exactly this order, so the two methods must change together.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(money);
            out.writeInt(cultivation);
            out.writeInt(prestige);
            out.writeInt(achievementPoints);
            out.writeInt(result);
            int i;
            for (i = 0; i < memory.length; i++) {
                out.writeInt(memory[i]);
            }
            for (i = 0; i < chrValues.length; i++) {
                out.writeUTF(chrValues[i]);
            }
            // Each member takes 1 + 160 + 10 + 16 = 187 bytes.
            for (i = 0; i < members.size(); i++) {
                Character member = (Character) members.elementAt(i);
                out.writeBoolean(member.specialForm);
                for (int stat = 0; stat < 10; stat++) {
                    for (int layer = 0; layer < 4; layer++) {
                        out.writeInt(member.stats[stat][layer]);
                    }
                }
                for (int j = 0; j < 5; j++) {
                    out.writeShort(member.equipment[j]);
                }
                for (int j = 0; j < member.techniques.length; j++) {
                    out.writeShort(member.techniques[j]);
                }
            }
            for (i = 0; i < ItemUtil.items.size(); i++) {
                // Stored as a short, so counts must stay within -32768 to 32767 to read back
                // unchanged.
                out.writeShort(((InventoryItem) ItemUtil.items.elementAt(i)).count);
            }
            for (i = 0; i < ItemUtil.events.length; i++) {
                out.writeBoolean(ItemUtil.events[i]);
            }
            // All of msgFlags is written, 32 bytes after newGame.
            out.write(StringUtil.msgFlags);
            TaskTable tasks = ((Game) owner).items;
            // Each task writes its int progress, then one byte of its flag.
            for (i = 0; i < tasks.progress.length; i++) {
                out.writeInt(tasks.progress[i]);
                out.writeByte(tasks.doneFlags[i]);
            }
            // Must write exactly what SkillTable.load reads.
            Game.skillTable.save(out);
            // The length comes first so loadGame can size the array.
            out.writeInt(payload.length);
            out.write(payload);
            // Slot n is stored under the name "save" followed by n, for example "save2".
            StringUtil.writeRecord(new StringBuffer().append("save").append(slot).toString(), bytes.toByteArray());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads back what saveGame wrote to that slot, the payload into saveData; a slot never written
     * leaves the game as it is.
     */
    public final void loadGame(int slot) {
        // A slot never written throws before any field changes; a read that fails later leaves the
        // fields before it already replaced.
        try {
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("save").append(slot).toString(), false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // getRecord returns its own copy of the bytes, so the store can be closed before
            // parsing.
            store.closeRecordStore();
            money = in.readInt();
            cultivation = in.readInt();
            prestige = in.readInt();
            achievementPoints = in.readInt();
            result = in.readInt();
            int i;
            for (i = 0; i < memory.length; i++) {
                memory[i] = in.readInt();
            }
            for (i = 0; i < chrValues.length; i++) {
                chrValues[i] = in.readUTF();
            }
            // Loops over the current members, with no count read from the save.
            for (i = 0; i < members.size(); i++) {
                Character member = (Character) members.elementAt(i);
                member.specialForm = in.readBoolean();
                for (int stat = 0; stat < 10; stat++) {
                    for (int layer = 0; layer < 4; layer++) {
                        member.stats[stat][layer] = in.readInt();
                    }
                }
                for (int j = 0; j < 5; j++) {
                    member.equipment[j] = in.readShort();
                }
                for (int j = 0; j < member.techniques.length; j++) {
                    member.techniques[j] = in.readShort();
                }
            }
            for (i = 0; i < ItemUtil.items.size(); i++) {
                ((InventoryItem) ItemUtil.items.elementAt(i)).count = in.readShort();
            }
            for (i = 0; i < ItemUtil.events.length; i++) {
                ItemUtil.events[i] = in.readBoolean();
            }
            // Reads exactly msgFlags.length bytes.
            in.readFully(StringUtil.msgFlags);
            TaskTable tasks = ((Game) owner).items;
            for (i = 0; i < tasks.progress.length; i++) {
                tasks.progress[i] = in.readInt();
                tasks.doneFlags[i] = in.readByte();
            }
            Game.skillTable.load(in);
            ((Game) owner).saveData.payload = new byte[in.readInt()];
            in.readFully(((Game) owner).saveData.payload);
        } catch (Exception e) {
        }
    }

    /**
     * The level of the member whose roleId is n, 0 when no member has it.
     */
    public final int getLevel(int n) {
        for (int i = 0; i < members.size(); i++) {
            if (((Character) members.elementAt(i)).roleId == n) {
                // The level is stat 0, layer 0.
                return ((Character) members.elementAt(i)).getAttribute(0, 0);
            }
        }
        return 0;
    }

    /**
     * Sums the attribute triples of bag item id by code; null when the bag holds none.
     */
    public final ItemStats getItemStats(int id) {
        // Also gives null for an unknown id.
        if (!ItemUtil.hasItem(id, 1)) {
            return null;
        }
        short[] attributes = ItemUtil.findItem(id).attributes;
        ItemStats stats = new ItemStats();
        for (int i = 2; i < attributes.length - 5; i += 3) {
            // Codes match Character's stats: 2 strength max to hp, 4 spirit max to mp; other codes
            // are ignored.
            switch (attributes[i]) {
                case 2:
                    stats.hp += attributes[i + 1];
                    break;
                case 4:
                    stats.mp += attributes[i + 1];
                    break;
                case 6:
                    stats.attack += attributes[i + 1];
                    break;
                case 7:
                    stats.defense += attributes[i + 1];
                    break;
                case 8:
                    stats.speed += attributes[i + 1];
                    break;
                case 9:
                    stats.luck += attributes[i + 1];
                    break;
            }
        }
        return stats;
    }

    /**
     * The member with that roleId learns technique itemId, in the first free place of its list.
     */
    public final void applyBonus(int roleId, int itemId) {
        for (int i = 0; i < members.size(); i++) {
            Character member = (Character) members.elementAt(i);
            if (member.roleId == roleId) {
                // No check for a technique already known; when all eight places are full, the
                // member learns nothing.
                for (int j = 0; j < member.techniques.length; j++) {
                    if (member.techniques[j] == 0) {
                        member.techniques[j] = (short) itemId;
                        return;
                    }
                }
            }
        }
    }
}
