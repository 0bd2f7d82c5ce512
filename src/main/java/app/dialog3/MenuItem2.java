package app.dialog3;

/**
 * A menu row: id is its kind (item, title, note, cancel), which PopupMenuAdapter and DialogFactory
 * read, and type its icon resource, 0 for none.
 */
public class MenuItem2 {
    public int id;

    public int getType() {
        return type;
    }

    public int type;
    public String text;

    /**
     * type defaults to 0.
     */
    public MenuItem2(int id, String text) {
        this(id, text, 0);
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    public MenuItem2(int id, String text, int type) {
        this.id = id;
        this.text = text;
        this.type = type;
    }

}
