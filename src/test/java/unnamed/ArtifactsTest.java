/*
 * JUnit checks of the artifact table, driven both through menu key presses and by direct calls on
 * Game.skillTable: linking to slots, learning, upgrading, buying, stat bonuses and saving. Each
 * test first calls Started.newGame, which stops the game loop and starts a new game; after that
 * the test presses keys or calls table methods itself. The asserts also read shared static fields,
 * StringUtil.artifactLevels and StringUtil.spent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ArtifactsTest {
    @Test
    public void linkLearnAndUpgradeThroughTheMenu() {
        Game game = Started.newGame();
        Character first = Started.member(game, 0);
        // Read before linking, so the later assert can show the link adds exactly the level-0
        // strength value.
        int strengthMax = Game.skillTable.getStat(first, 2, 3);
        // Into the list on 寒星剑, popup, 装备, confirm.
        Started.press(game, new int[]{Started.FIRE, Started.FIRE, Started.FIRE, Started.FIRE});
        // As the asserts in this class show, slotOwners[k] holds the artifact linked to slot k +
        // 1, or -1 when the slot is free.
        assertEquals(0, Game.skillTable.slotOwners[0]);
        assertEquals(strengthMax + Game.skillTable.strengthValues[0][0], Game.skillTable.getStat(first, 2, 3));
        // The linked artifact's first option reads 卸下 and unlinks at once.
        Started.press(game, new int[]{Started.FIRE, Started.FIRE});
        assertEquals(-1, Game.skillTable.slotOwners[0]);
        // 学习: skill 0 joins the member's rows, cultivation spent.
        Started.press(game, new int[]{Started.FIRE, Started.DOWN, Started.FIRE, Started.FIRE});
        assertEquals("\u5f53\u524d\u4eba\u7269\u4e60\u5f97\u4ed9\u672f\u6210\u529f", game.gameState.script.dialog.text);
        assertEquals(1, Game.skillTable.slotCounts[0]);
        // The next upgrade takes this from 700 to 500, so an upgrade costs 200 cultivation. The
        // loop below pays the same 200.
        assertEquals(700, game.gameState.cultivation);
        // 升级 with 超级 (key item 52) always succeeds.
        Started.press(game, new int[]{Started.FIRE, Started.DOWN, Started.DOWN, Started.FIRE, Started.FIRE});
        assertEquals("\u5f53\u524d\u6cd5\u5b9d\u5347\u7ea7\u6210\u529f", game.gameState.script.dialog.text);
        assertEquals(1, StringUtil.artifactLevels[0]);
        assertEquals(500, game.gameState.cultivation);
        // The upgrade item is used up along with the cultivation.
        assertEquals(0, ItemUtil.findItem(52).count);
    }

    @Test
    public void linkAndUnlinkKeepOwnersAndPairsInverse() {
        Started.newGame();
        SkillTable table = Game.skillTable;
        // Trace: link(0, 1) puts 0 at index 0, and link(0, 2) moves it to index 1, freeing index
        // 0.
        table.link(0, 1);
        table.link(0, 2);
        assertEquals(-1, table.slotOwners[0]);
        assertEquals(0, table.slotOwners[1]);
        // Artifact 1 takes slot 2 from artifact 0, so moving 0 to slot 1 leaves slot 2 alone.
        table.link(1, 2);
        table.link(0, 1);
        assertEquals(0, table.slotOwners[0]);
        assertEquals(1, table.slotOwners[1]);
        // Unlinking artifact 1 first means link(1, 3) leaves index 1 free and sets index 2.
        table.unlink(1, 2);
        table.link(1, 3);
        assertEquals(-1, table.slotOwners[1]);
        assertEquals(1, table.slotOwners[2]);
    }

    @Test
    public void checkUpgradeGivesEachOfItsResults() {
        Game game = Started.newGame();
        SkillTable table = Game.skillTable;
        // These checks run before anything is paid. The asserted codes are 0 here, 3 at the last
        // level, 2 without item 51 in mode 1, and 1 with too little cultivation.
        assertEquals(0, table.checkUpgrade(3, 0));
        StringUtil.artifactLevels[2] = (byte) (table.levelCounts[2] - 1);
        assertEquals(3, table.checkUpgrade(2, 0));
        ItemUtil.findItem(51).count = 0;
        assertEquals(2, table.checkUpgrade(0, 1));
        game.gameState.cultivation = 100;
        assertEquals(1, table.checkUpgrade(0, 0));
        // The refused check kept item 52 at its count.
        assertEquals(1, ItemUtil.findItem(52).count);
        // The normal upgrade rolls against the cap; both ends come up, each paid for.
        boolean failed = false;
        boolean succeeded = false;
        // Two hundred tries make it very likely that both a failure and a success come up.
        for (int i = 0; i < 200; i++) {
            // Level, item and cultivation are reset each round, so every try starts from the same
            // state.
            StringUtil.artifactLevels[0] = 0;
            ItemUtil.findItem(51).count = 1;
            game.gameState.cultivation = 200;
            int result = table.checkUpgrade(0, 1);
            assertEquals(0, ItemUtil.findItem(51).count);
            assertEquals(0, game.gameState.cultivation);
            // Code 4 must keep level 0 and code 5 must raise it to 1. Both codes still take the
            // item and the 200 cultivation, as asserted above.
            failed |= result == 4 && StringUtil.artifactLevels[0] == 0;
            succeeded |= result == 5 && StringUtil.artifactLevels[0] == 1;
        }
        assertTrue(failed && succeeded);
    }

    @Test
    public void buyItemLearnsASkillOrATechniqueOnce() {
        Game game = Started.newGame();
        SkillTable table = Game.skillTable;
        Character first = Started.member(game, 0);
        int attack = first.getAttribute(6, 0);
        assertEquals(2, table.buyItem(0, first));
        assertEquals(0, table.slotIndices[0][0]);
        assertEquals(attack + table.attackBonuses[0][0], first.getAttribute(6, 0));
        // Buying the same skill a second time returns 0 and changes nothing.
        assertEquals(0, table.buyItem(0, first));
        // Slot 4 shares the flags of slot 1.
        Character fourth = new Character();
        fourth.roleId = 4;
        assertEquals(0, table.buyItem(0, fourth));
        assertEquals(2, table.buyItem(2, first));
        // Item 2 sets the member's technique value instead of a skill row.
        assertEquals(table.extraValues[2], first.techniques[2]);
        assertEquals(1, table.buyItem(1, first));
        assertEquals(200, game.gameState.cultivation);
    }

    @Test
    public void getStatAddsTheOwnersBonusCappedAndSharedBySlotsFourToSix() {
        Game game = Started.newGame();
        SkillTable table = Game.skillTable;
        Character first = Started.member(game, 0);
        table.link(0, 1);
        // The base maxima in a new game are 120 strength and 60 spirit. The linked artifact adds
        // its level-0 values.
        assertEquals(table.strengthValues[0][0] + 120, table.getStat(first, 2, 3));
        assertEquals(table.spiritValues[0][0] + 60, table.getStat(first, 4, 3));
        assertEquals(table.attackValues[0][0], table.getStat(first, 6, 3));
        assertEquals(table.defenseValues[0][0], table.getStat(first, 7, 3));
        first.modifyAttribute(2, 3, 9990, false);
        // 120 + 9990 plus the bonus passes 9999, and getStat returns the cap.
        assertEquals(9999, table.getStat(first, 2, 3));
        Character fourth = new Character();
        fourth.roleId = 4;
        // Role 4 gets artifact 0's attack although the artifact is linked to slot 1, as the test
        // name says slots 4 to 6 share it.
        assertEquals(table.attackValues[0][0], table.getStat(fourth, 6, 3));
        fourth.roleId = 7;
        fourth.modifyAttribute(6, 3, 5, false);
        // Role 7 gets only its own 5, with no artifact bonus.
        assertEquals(5, table.getStat(fourth, 6, 3));
    }

    @Test
    public void saveThenLoadRestoresTheTable() throws Exception {
        Game game = Started.newGame();
        SkillTable table = Game.skillTable;
        table.link(2, 3);
        table.buyItem(0, Started.member(game, 0));
        StringUtil.artifactLevels[1] = 2;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        table.save(new DataOutputStream(bytes));
        table.reset();
        // The bytes saved before reset are read back, so every assert below can only pass through
        // load.
        table.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, table.slotOwners[2]);
        assertEquals(1, table.slotCounts[0]);
        assertEquals(0, table.extraFlags[0][0]);
        assertEquals(2, StringUtil.artifactLevels[1]);
        // The load also sets the shared artifact count.
        assertEquals(3, StringUtil.spent);
    }
}
