package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The running game: its party, tasks and save data, and the screen of the current stage. Stage 4
 * is the field, which this program stands in for with FieldScreen; any other stage is the menu.
 */
public final class Game extends GameHost {
    public static SkillTable skillTable;
    public Party gameState;
    public TaskTable items;
    public SaveData saveData = new SaveData();
    /** Menu states 14 to 17 delegate to this screen; nothing in this program enters them. */
    public BaseScreen subScreen;
    private MIDlet midlet;

    public Game(MIDlet midlet) {
        this.midlet = midlet;
        // skillTable is static and kept when a Game is built again; only its host is rebound to
        // the new game.
        if (skillTable == null) {
            skillTable = new SkillTable();
        }
        skillTable.host = this;
        // The volume and sound switch that the settings page wrote are read back at the start.
        try {
            RecordStore store = RecordStore.openRecordStore("settings", false);
            byte[] settings = store.getRecord(1);
            store.closeRecordStore();
            // Byte 0 is the volume and byte 1 goes to applySettings.
            StringUtil.volume = settings[0];
            StringUtil.applySettings(false, this, settings[1]);
        } catch (Exception e) {
        }
        newGame();
    }

    /**
     * Sets up the party, bag, money, cultivation and held artifacts from /data/newgame.txt, plays
     * music track 0 and opens the menu.
     */
    public final void newGame() {
        // Order matters: ItemUtil.load must run before the "item" lines add to the bag, and
        // skillTable.reset before the "artifact" lines.
        gameState = new Party();
        gameState.owner = this;
        gameState.script = new ScriptState(new ExpressionEvaluator(this));
        items = new TaskTable();
        ItemUtil.load();
        StringUtil.msgFlags = new byte[32];
        skillTable.reset();
        Vector lines = StringUtil.readLines("/data/newgame.txt");
        for (int i = 0; i < lines.size(); i++) {
            String[] fields = StringUtil.split((String) lines.elementAt(i), '|');
            if (fields[0].equals("money")) {
                gameState.money = StringUtil.parseInt(fields[1]);
            } else if (fields[0].equals("cultivation")) {
                gameState.cultivation = StringUtil.parseInt(fields[1]);
            } else if (fields[0].equals("artifact")) {
                skillTable.setStage(StringUtil.parseInt(fields[1]), 1);
            } else if (fields[0].equals("item")) {
                // A positive count adds to the bag; the id must be in items.txt, since findItem
                // gives null for any other.
                ItemUtil.removeItem(StringUtil.parseInt(fields[1]), StringUtil.parseInt(fields[2]));
            } else if (fields[0].equals("member")) {
                Character member = new Character();
                member.roleId = StringUtil.parseInt(fields[1]);
                member.name = fields[2];
                member.animName = fields[3];
                member.job = StringUtil.parseInt(fields[4]);
                member.specialForm = fields[5].equals("1");
                // Own values go to layer 0 and the maxima of strength and spirit to layer 3.
                short[] own = StringUtil.parseShorts(fields[6]);
                short[] added = StringUtil.parseShorts(fields[7]);
                for (int stat = 0; stat < 10; stat++) {
                    member.modifyAttribute(stat, 0, own[stat], false);
                    member.modifyAttribute(stat, 3, added[stat], false);
                }
                short[] techniques = StringUtil.parseShorts(fields[8]);
                // At most eight techniques fit; fewer leave the rest 0, which ends the list.
                System.arraycopy(techniques, 0, member.techniques, 0, techniques.length);
                gameState.members.addElement(member);
            }
        }
        // A loop count of -1 repeats the track indefinitely.
        player.play(0, -1);
        setStage(0);
    }

    /**
     * Leaves the current screen and opens the one of that stage.
     */
    public final void setStage(int stage) {
        // screen is null only on the first call; the old screen is released before the new one is
        // built.
        if (screen != null) {
            screen.release();
        }
        // Any stage other than 4, stage 0 included, gives the menu.
        screen = stage == 4 ? (BaseScreen) new FieldScreen() : new MainMenuScreen();
        screen.game = this;
        screen.init();
    }

    public final void exitGame() {
        // The loop is stopped before the MIDlet is destroyed, so no frame runs on a destroyed
        // game.
        stop();
        player.stop();
        midlet.notifyDestroyed();
    }
}
