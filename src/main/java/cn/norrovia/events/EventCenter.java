/*
 * Keeps one listener list per event name, sorted by priority, in a single process-wide instance.
 * Adding a listener and taking a snapshot both hold the instance lock, but listeners run outside
 * it. So a listener may add listeners or dispatch again, and listeners added during a dispatch
 * only see later dispatches.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named events between the game and the SDK. Listeners run by priority, lower first, and the
 * first one that consumes the event stops the rest.
 */
public class EventCenter {

    private static final EventCenter instance = new EventCenter();

    private final Map<String, List<Entry>> listeners = new HashMap<>();

    private static class Entry {
        final int priority;
        final EventData.EventListener listener;

        Entry(int priority, EventData.EventListener listener) {
            this.priority = priority;
            this.listener = listener;
        }
    }

    public static EventCenter getInstance() {
        return instance;
    }

    public synchronized void addEventListener(String name, int priority, EventData.EventListener listener) {
        List<Entry> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        // Skips every entry whose priority is less than or equal to the new one, so equal
        // priorities keep insertion order. Adding 0, then -1, then 0 gives -1, the first 0, the
        // second 0.
        int index = 0;
        while (index < list.size() && list.get(index).priority <= priority) {
            index++;
        }
        list.add(index, new Entry(priority, listener));
    }

    /**
     * @return whether a listener consumed the event
     */
    public boolean dispatchEvent(String name, Object data) {
        List<Entry> list;
        synchronized (this) {
            // Copies the list under the lock so concurrent additions cannot disturb the loop. An
            // unknown name gives an empty copy, and the dispatch returns false.
            list = listeners.containsKey(name) ? new ArrayList<>(listeners.get(name)) : new ArrayList<Entry>();
        }
        // One EventData is shared by every listener, so any listener's consume() is seen by the
        // check below.
        EventData eventData = new EventData(data);
        for (Entry entry : list) {
            entry.listener.onEvent(eventData);
            if (eventData.isConsumed()) {
                return true;
            }
        }
        return false;
    }
}
