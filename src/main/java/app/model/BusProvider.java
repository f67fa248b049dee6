/*
 * Lazily returns one shared EventBus, the library default, created on first call.
 */
package app.model;

import org.greenrobot.eventbus.EventBus;

public class BusProvider {

    private static EventBus bus;
    public static EventBus getBus() {
        if (bus == null)
            bus = EventBus.getDefault();
        return bus;
    }

}
