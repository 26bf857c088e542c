package com.brinera.hbr.cache.event;

import com.brinera.hbr.common.HBRLogger;

import java.util.Vector;

/**
 * Hands cache change events read from other servers to the registered listeners.
 */
public class CacheChangeEventNotifier
{
    private static final String CLASS_NAME = CacheChangeEventNotifier.class.getName();
    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

    private Vector listeners = new Vector();

    public CacheChangeEventNotifier()
    {
    }

    public void addCacheChangeEventListener(CacheChangeEventListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.addElement(listener);
    }

    /**
     * Each listener gets every event in order. A listener that throws is logged and the others
     * still get the event.
     */
    public void fireChangeEvents(CacheChangeEvent[] events)
    {
        if (events == null)
            return;
        Object[] current = listeners.toArray();
        for (int i = 0; i < events.length; i++)
        {
            for (int j = 0; j < current.length; j++)
            {
                try
                {
                    ((CacheChangeEventListener)current[j]).changeEventOccured(events[i]);
                } catch (RuntimeException e)
                {
                    logger.logStackTrace(e);
                }
            }
        }
    }
}
