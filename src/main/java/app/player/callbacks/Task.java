/*
 * A unit of work with a run action and a cancel action.
 */
package app.player.callbacks;

public interface Task {

    void execute();

    void cancel();

}
