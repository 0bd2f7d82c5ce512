/*
 * View contract that receives its presenter, whose type is the parameter T.
 */
package mvp;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
