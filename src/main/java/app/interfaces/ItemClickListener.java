package app.interfaces;

/**
 * A tap routed through ApiClient.handleClick: the list position and what was tapped.
 */
public interface ItemClickListener {
    /**
     * position is the tapped item's place in its list.
     */
    void onClick(int position, String action);
}
