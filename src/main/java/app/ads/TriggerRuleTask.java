/*
 * Per-second task started by TriggerRule.arm that keeps its rule disarmed until limit ticks pass,
 * then rearms it and cancels the rule's timer.
 */
package app.ads;

import java.util.TimerTask;

public class TriggerRuleTask extends TimerTask
{

    /** Limit ticks **/
    private long limit;
    /** Rule **/
    private TriggerRule rule;
    /** Inner counter **/
    private long ticks;
    /** Parent **/
    private final TriggerRule parent;

    /**
     * @param parent Parent
     * @param limit Ticks until enable trigger again
     */
    public TriggerRuleTask(TriggerRule parent, long limit, TriggerRule rule) {
        this.parent = parent;
        this.limit = 0;
        this.ticks = 0;
        this.limit = limit;
        this.rule = rule;
    }

    private TriggerRuleTask(TriggerRule parent) {
        this.parent = parent;
        limit = 0;
        ticks = 0;
    }

    public void run() {
        try {
            ticks++;
            // For a rule "x:5", ticks 1 to 4 keep it disarmed; tick 5, about four seconds after
            // arm, rearms it.
            if (ticks == limit) {
                //reset stuff
                cancel();
                rule.timer.cancel();
                TriggerRule.setArmed(rule, true);
                ticks = 0;
            } else {
                TriggerRule.setArmed(rule, false);
            }
        } catch (Exception e) {
            // Any failure rearms the rule rather than leaving it unmatched.
            TriggerRule.setArmed(rule, true);
            rule.timer = null;
            ticks = 0;

        }

    }
}
