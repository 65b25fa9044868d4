package cn.norrovia.events;

/**
 * One dispatch of an event: the data handed to each listener, and whether one consumed it.
 */
public class EventData {

    /**
     * One object is shared by all listeners of a dispatch, so a change to data is seen by the
     * listeners after it.
     */
    public Object data;

    private boolean consumed = false;

    public EventData(Object data) {
        this.data = data;
    }

    /**
     * Stops the listeners after this one from seeing the event.
     */
    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public interface EventListener {
        void onEvent(EventData eventData);
    }
}
