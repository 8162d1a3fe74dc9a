/*
 * Opens the task tab of a fresh game and paints it to text to check which task names, descriptions
 * and rewards show as rows scroll and categories change.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TasksTest {
    @Test
    public void categoriesAndRowsShowTheirTasks() {
        Game game = Started.newGame();
        TaskTable tasks = game.items;
        // Four moves right reach the tab that the fire press opens.
        Started.press(game, new int[]{Started.RIGHT, Started.RIGHT, Started.RIGHT, Started.RIGHT, Started.FIRE});
        String page = Started.paint(game);
        // Matching a name together with its newline tells a row apart from other text that may
        // contain the same words.
        assertTrue(page.contains(tasks.names[0] + "\n"));
        assertTrue(page.contains(tasks.descriptions[0]));
        assertTrue(page.contains(tasks.rewards[0]));
        // Five rows fit; the sixth scrolls the first out.
        Started.press(game, new int[]{Started.DOWN, Started.DOWN, Started.DOWN, Started.DOWN, Started.DOWN});
        page = Started.paint(game);
        assertFalse(page.contains(tasks.names[0] + "\n"));
        assertTrue(page.contains(tasks.names[5] + "\n"));
        assertTrue(page.contains(tasks.descriptions[5]));
        // Left from the first category wraps to the fifth, at its first row.
        Started.press(game, new int[]{Started.LEFT});
        page = Started.paint(game);
        int task = tasks.categoryEntries[4][0];
        assertTrue(page.contains(tasks.names[task] + "\n"));
        assertTrue(page.contains(tasks.rewards[task]));
        assertFalse(page.contains(tasks.names[5] + "\n"));
        // Two presses right wrap from the fifth category through the first to the second, which is
        // shown from its first entry.
        Started.press(game, new int[]{Started.RIGHT, Started.RIGHT});
        assertTrue(Started.paint(game).contains(tasks.names[tasks.categoryEntries[1][0]] + "\n"));
    }
}
