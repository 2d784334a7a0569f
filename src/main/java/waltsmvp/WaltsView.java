package waltsmvp;

import mvp.BaseView;

/** The wallet page. */
public interface WaltsView {
    /**
     * The presenter's constructor calls this with the presenter itself.
     */
    void setPresenter(BaseView presenter);
}
