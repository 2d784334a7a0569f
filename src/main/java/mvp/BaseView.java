package mvp;

/** Root of every screen presenter: a presenter lets go of its activity in detach(). */
public interface BaseView {
    /**
     * Called when the screen goes; afterwards the presenter must not use the activity.
     */
    void detach();
}
