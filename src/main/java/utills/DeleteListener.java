package utills;

/**
 * Told by RecordingAdapter after a recording has been deleted.
 */
public interface DeleteListener {
    void dataChanged();
}
