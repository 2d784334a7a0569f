package nbmvp;

import mvp.BaseView;

/** Presenter of the net-banking page. */
public interface NBPresenter extends BaseView {
}
