/*
 * Fills parallel per-task arrays by line position from a pipe-separated text resource, and groups
 * each task's position under its category. The constructor reads every line once, splits it on
 * '|', stores fields 1 to 6 at the line's index and appends that index to one of five Vectors
 * chosen by field 0. It then turns each Vector into an int row of categoryEntries.
 */
package unnamed;

import java.util.Vector;

/**
 * The tasks of the tasks tab, read from /data/tasks.txt, each line
 * "category|name|description|reward|progress|goal|done"; categoryEntries lists the task indices of
 * each of the five categories.
 */
public final class TaskTable {
    /**
     * Rows keep file order: categories 2, 0, 2 on the first three lines give row 0 = {1} and row 2
     * = {0, 2}.
     */
    public int[][] categoryEntries = new int[5][];
    public String[] names;
    public String[] descriptions;
    public String[] rewards;
    public int[] progress;
    public int[] goals;
    public byte[] doneFlags;

    public TaskTable() {
        // Blank and '#' lines are already dropped, so a task's index counts only the kept lines. A
        // missing resource gives an empty Vector, leaving every array and row empty.
        Vector lines = StringUtil.readLines("/data/tasks.txt");
        int count = lines.size();
        names = new String[count];
        descriptions = new String[count];
        rewards = new String[count];
        progress = new int[count];
        goals = new int[count];
        doneFlags = new byte[count];
        Vector[] categories = new Vector[5];
        int i;
        for (i = 0; i < 5; i++) {
            categories[i] = new Vector();
        }
        for (i = 0; i < count; i++) {
            // A line with fewer than seven fields throws here. A category outside 0 to 4 throws on
            // the next line.
            String[] fields = StringUtil.split((String) lines.elementAt(i), '|');
            categories[StringUtil.parseInt(fields[0])].addElement(new Integer(i));
            names[i] = fields[1];
            descriptions[i] = fields[2];
            rewards[i] = fields[3];
            // The numeric fields go through StringUtil.parseInt, so a field written "mem[n]" takes
            // script memory n's value when the table is built.
            progress[i] = StringUtil.parseInt(fields[4]);
            goals[i] = StringUtil.parseInt(fields[5]);
            doneFlags[i] = (byte) StringUtil.parseInt(fields[6]);
        }
        for (i = 0; i < 5; i++) {
            categoryEntries[i] = new int[categories[i].size()];
            for (int j = 0; j < categoryEntries[i].length; j++) {
                categoryEntries[i][j] = ((Integer) categories[i].elementAt(j)).intValue();
            }
        }
    }
}
