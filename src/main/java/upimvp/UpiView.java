package upimvp;

import mvp.BaseView;

/** The UPI app page. */
public interface UpiView {
    /**
     * The presenter's constructor calls this with the presenter itself.
     */
    void setPresenter(BaseView presenter);
}
