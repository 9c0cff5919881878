/*
 * Contract through which a view receives its presenter of type T.
 */
package com.pririlix.mobike;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
