package unnamed;

import java.util.Vector;

/**
 * Runs trigger scripts, /script/<n>.txt with one command a line: "if <condition>" goes to the
 * evaluator and ends the trigger when false, "mem[n]=..." and "chr[n]=..." are assignments, and any
 * other line is a command split on spaces. Holds the info dialog that the "info" command fills.
 */
public final class ScriptState {
    public InfoDialog dialog = new InfoDialog();
    public ExpressionEvaluator evaluator;

    public ScriptState(ExpressionEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    /**
     * Runs trigger id, which sets event id.
     */
    public final void runTrigger(int id, Party party) {
        // The event is set before the script runs, even when a condition ends it early.
        ItemUtil.events[id] = true;
        // The script file is read again on every run.
        Vector lines = StringUtil.readLines(new StringBuffer().append("/script/").append(id).append(".txt").toString());
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.startsWith("if ")) {
                // A false condition ends the whole trigger, not only the next line.
                if (!evaluator.evaluate(line.substring(3))) {
                    return;
                }
            } else if (line.startsWith("mem[") || line.startsWith("chr[")) {
                evaluator.assign(line);
            } else {
                // Runs at once, not queued, so a "stage" command swaps the screen while the script
                // is still running.
                party.runCommand(StringUtil.split(line, ' '), false);
            }
        }
    }
}
