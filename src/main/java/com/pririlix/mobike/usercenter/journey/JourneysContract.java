/*
 * Pairs a journey-list view with its presenter: the presenter loads journeys and opens one, and
 * the view shows the list, a loading flag, a load error, or a journey's details by ID.
 */
package com.pririlix.mobike.usercenter.journey;

import com.pririlix.mobike.BasePresenter;
import com.pririlix.mobike.BaseView;
import com.pririlix.mobike.bean.Journey;

import java.util.List;

public interface JourneysContract {

    interface View extends BaseView<Presenter> {
        void showJourneys(List<Journey> journeys);
        void showLoading(boolean bool);
        void showLoadingJourneysError();
        void showJourneyDetailsUi(String id);
    }

    interface Presenter extends BasePresenter {
        void loadJourneys();

        void openJourneyDetails(Journey journey);
    }
}
