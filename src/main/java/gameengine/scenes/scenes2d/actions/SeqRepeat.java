package gameengine.scenes.scenes2d.actions;

import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.CompositeAction;

import java.util.List;

/**
 * Runs child actions one at a time in list order and repeats the whole list.
 */
public class SeqRepeat extends CompositeAction {
    protected Actor target;

    protected int curIndex;
    protected int times;
    protected int finishedTimes;
    protected float delay;
    protected float taken;

    static final ActionResetingPool<SeqRepeat> pool = new ActionResetingPool<SeqRepeat>(
            4, 100) {
        @Override
        protected SeqRepeat newObject() {
            return new SeqRepeat();
        }
    };

    /**
     * Runs the given actions in sequence, resetting them and starting over until they have run the given number of
     * times.
     *
     * @param times times to repeat, -1 for infinite repeat
     * @param delay optional delay before the first run
     * @param actions
     *            array of actions to run
     */
    public static SeqRepeat $(int times, float delay, Action... actions) {
        SeqRepeat action = pool.obtain();

        for (int i = 0; i < actions.length; ++i) {
            // Children are stored as given, so callers keep references to the same instances.
            action.actions.add(actions[i]);
        }

        action.times = times;
        action.delay = delay;
        action.taken = 0;

        return action;
    }

    /**
     * Runs the given list of actions in sequence, resetting them and starting over until they have run the given
     * number of times.
     *
     * @param times times to repeat, -1 for infinite repeat
     * @param delay optional delay before the first run
     * @param actionList
     *            list of actions to run
     */
    public static SeqRepeat $(int times, float delay, List<Action> actionList) {
        SeqRepeat action = pool.obtain();

        for (int i = 0; i < actionList.size(); ++i) {
            action.actions.add(actionList.get(i));
        }

        action.times = times;
        action.delay = delay;
        action.taken = 0;

        return action;
    }

    /**
     *
     * Resets the action for reuse.
     */
    @Override
    public void reset() {
        super.reset();
        finishedTimes = 0;
        taken = 0;
        // The listener is cleared so a pooled instance does not notify a previous owner.
        listener = null;
    }

    public void setTarget(Actor actor) {
        // Every child gets the target now, not when its turn comes.
        for (int i = 0; i < actions.size(); ++i) {
            Action action = actions.get(i);
            action.setTarget(actor);
        }
        target = actor;
        taken = 0f;
    }

    public void act(float delta) {
        taken += delta;
        // An empty list never advances. With times 0, isDone is already true before anything runs.
        if (taken < delay || actions.isEmpty()) {
            return;
        }

        // Only the current child acts per call. The next child starts on the following call.
        Action action = actions.get(curIndex);
        action.act(delta);

        if (action.isDone() && curIndex >= actions.size() - 1) {
            // End of loop

            curIndex = 0;
            ++finishedTimes;

            // A times value of -1 never completes. Once the count is reached the children are left
            // unreset.
            if (finishedTimes >= times && -1 != times) {
                // Reached given times
                callActionCompletedListener();
            } else {
                // Start over
                for (int i = 0; i < actions.size(); ++i) {
                    // Children are reset for the next pass. The initial delay is not applied
                    // again, because taken keeps growing.
                    actions.get(i).reset();
                }
            }

        } else if (action.isDone()) {
            // Proceed to next action
            ++curIndex;
        }

    }

    public boolean isDone() {
        return -1 != times && finishedTimes >= times;
    }

    public void finish() {
        pool.free(this);
        super.finish();
    }

    public Action copy () {
        // The copy shares the same child instances as this action.
        return $(times, delay, actions);
    }

    public Actor getTarget() {
        return target;
    }
}
