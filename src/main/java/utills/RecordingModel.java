package utills;

/**
 * A saved recording: its database id, name, file path and the drawable shown as its thumb.
 */
public class RecordingModel {
    private int id;
    private String recName;
    private String path;
    private int thumb;

    public RecordingModel(int id, String recName, String path, int thumb) {
        this.id = id;
        this.recName = recName;
        this.path = path;
        this.thumb = thumb;
    }

    public int getId() {
        return id;
    }

    public String getRecName() {
        return recName;
    }

    public String getPath() {
        return path;
    }

    public int getThumb() {
        return thumb;
    }
}
