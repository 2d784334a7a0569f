package nbmvp;

import mvp.BaseView;

/** The net-banking page. */
public interface NBView {
    /**
     * Takes a BaseView, so any presenter type can be passed.
     */
    void setPresenter(BaseView presenter);
}
