/*
 * Run as a Task, it marks the recorder fragment as deleting and then stops its recording;
 * cancelling does nothing.
 */
package app.ui.player;

import app.player.callbacks.Task;

public class RenameDelegate implements Task {

    public final RecorderFragment target;

    public RenameDelegate(RecorderFragment target) {
        this.target = target;
    }

    @Override
    public void execute() {
        target.deleting = true;
        target.stopRecording();
    }

    @Override
    public void cancel() {

    }
}
