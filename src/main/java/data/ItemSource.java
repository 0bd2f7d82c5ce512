/*
 * Declares one method that returns the items as a raw, untyped List.
 */
package data;

import java.util.List;

public interface ItemSource {
    List getItems();
}
