/*
 * Builds a fixed list of ten sample journeys and hands it to the view it was given. The
 * constructor registers this presenter with that view, and start() runs the load.
 */
package com.pririlix.mobike.usercenter.journey;

import com.pririlix.mobike.bean.Journey;

import java.util.ArrayList;
import java.util.List;

public class JourneysPresenter implements JourneysContract.Presenter {
    private final JourneysContract.View mJourneysView ;

    public JourneysPresenter(JourneysContract.View journeysView) {
        mJourneysView = journeysView;
        mJourneysView.setPresenter(this);
    }

    @Override
    public void start() {
        loadJourneys();
    }

    @Override
    public void loadJourneys() {
        // For index i the sample has bike number i+100 as text, cost i+1, time i+1000 and ID i, so
        // the first entry is bike "100", cost 1, time 1000, ID "0".
        List<Journey> journeys = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Journey j = new Journey();
            j.setBikeNo(""+(i+100));
            j.setCost(i+1);
            j.setTime(i+1000);
            j.setId(String.valueOf(i));
            journeys.add(j);
        }

        mJourneysView.showLoading(true);
        boolean loadSuccess = true;
        if (loadSuccess) {
            mJourneysView.showJourneys(journeys);
            mJourneysView.showLoading(false);
        } else {
            mJourneysView.showLoadingJourneysError();
        }

    }

    @Override
    public void openJourneyDetails(Journey journey) {
        // Only the journey's ID is passed on to the view.
        mJourneysView.showJourneyDetailsUi(journey.getId());
    }
}
