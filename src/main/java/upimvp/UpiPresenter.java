package upimvp;

import mvp.BaseView;

/** Presenter of the UPI app page. */
public interface UpiPresenter extends BaseView {
}
