package cardform;

import mvp.BaseView;

/** The card form page. */
public interface CardView {
    /**
     * The presenter registers itself here from its constructor.
     */
    void setPresenter(BaseView presenter);
}
