/*
 * Contract for presenters, with start() as their single entry point.
 */
package com.pririlix.mobike;

public interface BasePresenter {
    void start();
}
