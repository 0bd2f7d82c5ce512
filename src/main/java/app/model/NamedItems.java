/*
 * Pairs a label with an untyped, public list of items.
 */
package app.model;

import java.util.List;

public class NamedItems {
    public String label;
    public List items;

    public NamedItems(String label, List items) {
        this.label = label;
        this.items = items;
    }
}
