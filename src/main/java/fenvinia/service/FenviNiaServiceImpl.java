/*
 * On init, stores the activity and the current order id from ActivityParams into fields inherited
 * from BasePresenter. The odrResponse and tranOdr fields are declared here, but this class never
 * assigns them.
 */
package fenvinia.service;

import android.app.Activity;

import com.renvero.fenvinia.network.FenviNiaOdrResponse;
import com.renvero.yapsdk.yap.model.TranOdr;

import util.Logger;

import listener.ActivityParams;

import service.BasePresenter;

/**
 * fenvinia Service实现
 */
public class FenviNiaServiceImpl extends BasePresenter {
    public static final Logger.LogTag tag = new Logger.LogTag("FenviNiaServiceImpl");
    public FenviNiaOdrResponse odrResponse;
    public TranOdr tranOdr;

    @Override
    public void init(Activity activity, ActivityParams activityParams) {
        this.mActivity = activity;
        this.odrId = activityParams.currentOdrId;
    }
}
