/*
 * Pairs a wallet Presenter, which loads the deposit, starts recharge and opens deal details, with
 * a View that shows loading, errors and details.
 */
package com.pririlix.mobike.usercenter.wallet;

import com.pririlix.mobike.BasePresenter;
import com.pririlix.mobike.BaseView;

/**
 * 钱包契约接口
 */
public interface WalletContract {

    interface Presenter extends BasePresenter {

        void getPledge(); //获取用户押金

        void recharge(); //充值

        void openDealDetails(); //打开交易明细
    }

    interface View extends BaseView<Presenter> {

        void showLoading(boolean flag); //是否显示加载视图

        void showLoadingError(); //加载出错

        void showDetail();
    }
}
