/*
 * Sorts recording segments in ascending order of position.
 */
package callrecording;

import java.util.Comparator;

import me.core.app.im.call.recording.RecordingModel;

public class RecordingPositionComparator implements Comparator<RecordingModel> {

    @Override
    public int compare(RecordingModel model1, RecordingModel model2) {
        return compareByPosition(model1, model2);
    }

    public int compareByPosition(RecordingModel model1, RecordingModel model2) {
        // Uses comparisons instead of subtraction, so the sign is right for any pair of values;
        // equal positions give 0.
        return model1.getPosition() > model2.getPosition()?1:(model1.getPosition() < model2.getPosition()?-1:0);
    }
}
