package service;

import android.app.Activity;

import listener.ActivityParams;
import listener.TranListener;

/**
 * A pay service bound to the activity that pays and to the listener of its order.
 */
public class BasePresenter {
    public Activity mActivity;
    public String odrId;
    public TranListener mTranImplListener;

    /**
     * params must not be null; replaces any earlier binding.
     */
    public void init(Activity activity, ActivityParams params) {
        mActivity = activity;
        odrId = params.currentOdrId;
        mTranImplListener = params.tranImplListener;
    }

    /**
     * Drops the activity and listener so a finished pay page isn't kept alive.
     */
    public void release() {
        mActivity = null;
        odrId = null;
        mTranImplListener = null;
    }
}
