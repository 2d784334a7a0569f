package waltsmvp;

import mvp.BaseView;

/** Presenter of the wallet page. */
public interface WaltsPresenter extends BaseView {
}
