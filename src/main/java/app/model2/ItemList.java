/*
 * Plain holders: ItemList pairs an untyped list with a count that its setters never sync to the
 * list size, and IntPair holds two ints.
 */
package app.model2;

import java.util.List;

public class ItemList {
    public List items;
    public int count;
    public List getItems() {
        return items;
    }
    public int getCount() {
        return count;
    }
    public void setItems(List items) {
        this.items = items;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public static class IntPair{
        public int first;
        public int second;
        public int getFirst() {
            return first;
        }

        public int getSecond() {
            return second;
        }

        public void setFirst(int first) {
            this.first = first;
        }

        public void setSecond(int second) {
            this.second = second;
        }
    }
}
