/*
 * Contract for views that display a model object and give it back.
 */
package by.soldalio.quadmaps.views;

public interface AdjustableModelView<T> {

    void setModel(T model);

    T getModel();

}
