/*
 * Presenter contract in a view–presenter pairing, with a single start() method.
 */
package mvp;

public interface BasePresenter {
    void start();
}
