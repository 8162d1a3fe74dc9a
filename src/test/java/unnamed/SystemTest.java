/*
 * Drives a freshly started game through key presses and direct state edits to check three things:
 * saving and loading restore party, inventory, equipment, skill-table and flag state, and the
 * volume page can be cancelled or kept. Each test starts from its own new game. The save test then
 * resets that game in place and reads slot 3 back. The volume test also checks what is stored in
 * the settings record store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SystemTest {
    @Test
    public void saveThenChangeThenLoadThroughTheMenu() {
        Game game = Started.newGame();
        Character first = Started.member(game, 0);
        // The system tab is left of the first; 存储进度.
        Started.press(game, new int[]{Started.LEFT, Started.FIRE, Started.FIRE});
        // Saving happens before any change, so every edit below, including the 500 money and 300
        // cultivation taken away, must be undone by loading.
        assertEquals("\u5b58\u6863\u6210\u529f", game.gameState.script.dialog.text);
        game.gameState.money -= 500;
        game.gameState.cultivation -= 300;
        ItemUtil.removeItem(1, -1);
        first.equip(ItemUtil.findItem(11), true);
        Game.skillTable.link(0, 1);
        StringUtil.artifactLevels[0] = 2;
        first.techniques[0] = 202;
        // 读取进度 runs trigger 2, then loads.
        Started.press(game, new int[]{Started.DOWN, Started.FIRE});
        assertEquals("\u8bfb\u53d6\u8fdb\u5ea6", game.gameState.script.dialog.text);
        // Money edited down to 1500 comes back as 2000, and item 11 returns to the bag with
        // equipment slot 0 empty again.
        assertEquals(2000, game.gameState.money);
        assertEquals(1000, game.gameState.cultivation);
        assertEquals(3, ItemUtil.findItem(1).count);
        assertEquals(1, ItemUtil.findItem(11).count);
        assertEquals(0, first.equipment[0]);
        assertEquals(0, first.getAttribute(6, 3));
        // The skill link made after saving is gone, and slot 0 reads -1 again.
        assertEquals(-1, Game.skillTable.slotOwners[0]);
        assertEquals(0, StringUtil.artifactLevels[0]);
        assertEquals(201, first.techniques[0]);
    }

    @Test
    public void whatSaveGameWritesComesBackWhole() {
        Game game = Started.newGame();
        Party party = game.gameState;
        Character second = Started.member(game, 1);
        second.equip(ItemUtil.findItem(17), true);
        second.modifyAttribute(1, 0, 55, false);
        second.techniques[1] = 203;
        second.specialForm = false;
        Game.skillTable.buyItem(1, second);
        ItemUtil.events[5] = true;
        StringUtil.msgFlags[4] = 1;
        party.memory[7] = 42;
        party.chrValues[3] = "\u53e4\u7389\u4f69";
        party.achievementPoints = 120;
        game.items.progress[2] = 7;
        game.items.doneFlags[2] = 1;
        assertTrue(party.saveGame(3, new byte[]{9, 8, 7}));
        // The reset holds the game's monitor, so it does not interleave with other code
        // synchronized on the same game.
        synchronized (game) {
            game.newGame();
        }
        // The party and the member are fetched again because the reset may put new objects in
        // their place.
        party = game.gameState;
        second = Started.member(game, 1);
        party.loadGame(3);
        assertEquals(17, second.equipment[4]);
        // The equipped item stays out of the bag, so its saved count of 0 comes back while slot 4
        // holds it.
        assertEquals(0, ItemUtil.findItem(17).count);
        assertEquals(6, second.getAttribute(9, 3));
        assertEquals(355, second.getAttribute(1, 0));
        assertEquals(203, second.techniques[1]);
        assertFalse(second.specialForm);
        assertEquals(0, Game.skillTable.extraFlags[1][1]);
        assertEquals(1, Game.skillTable.slotCounts[1]);
        // A fresh game loads with 1000 cultivation in the first test, so 600 means the skill
        // bought for the second member cost 400 and that spend was saved.
        assertEquals(600, party.cultivation);
        assertTrue(ItemUtil.isEventSet(5));
        assertEquals(1, StringUtil.msgFlags[4]);
        assertEquals(42, party.memory[7]);
        assertEquals("\u53e4\u7389\u4f69", party.chrValues[3]);
        assertEquals(120, party.achievementPoints);
        assertEquals(7, game.items.progress[2]);
        assertEquals(1, game.items.doneFlags[2]);
        assertArrayEquals(new byte[]{9, 8, 7}, game.saveData.payload);
    }

    @Test
    public void theVolumePageCancelsAndConfirms() throws Exception {
        Game game = Started.newGame();
        game.player.setMuted(false);
        // 设置, then down to 0: muted.
        Started.press(game, new int[]{Started.LEFT, Started.FIRE, Started.DOWN, Started.DOWN, Started.FIRE});
        // Nine presses take the volume from 9 to 0, which also mutes the player.
        for (int i = 0; i < 9; i++) {
            Started.press(game, new int[]{Started.LEFT});
        }
        assertEquals(0, StringUtil.volume);
        assertTrue(game.player.isMuted());
        // F2 puts the old volume back and unmutes.
        Started.press(game, new int[]{Started.SOFT2});
        assertEquals(9, StringUtil.volume);
        assertFalse(game.player.isMuted());
        game.player.setMuted(true);
        // Again, down three and kept: written to "settings", and the start reads it back.
        Started.press(game, new int[]{Started.FIRE, Started.LEFT, Started.LEFT, Started.LEFT, Started.FIRE});
        assertEquals(6, StringUtil.volume);
        assertFalse(game.player.isMuted());
        RecordStore store = RecordStore.openRecordStore("settings", false);
        assertArrayEquals(new byte[]{6, 1}, store.getRecord(1));
        store.closeRecordStore();
        // The volume is spoiled first, so only reading the store can bring 6 back.
        StringUtil.volume = 2;
        new Game(null);
        // The shared table is pointed back at the game under test after the extra one is built.
        Game.skillTable.host = game;
        assertEquals(6, StringUtil.volume);
    }
}
