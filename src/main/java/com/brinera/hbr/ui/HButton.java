/*
 * A JButton whose addListener and removeListener keep ActionListeners in listenerList.
 * notifyListeners delivers an event to each of them, but skips an event that is the same object as
 * the last one delivered.
 */
package com.brinera.hbr.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.JButton;

public class HButton extends JButton {

    // To prevent double-dispatches from events
    private static ActionEvent lastEvent = null;

    public HButton(String str) {
        super(str);
    }

    public void addListener(ActionListener listener) {
        this.listenerList.add(ActionListener.class, listener);
    }

    public void removeListener(ActionListener listener) {
        this.listenerList.remove(ActionListener.class, listener);
    }

    protected void notifyListeners(ActionEvent ev) {

        // lastEvent is static, so the check matches the last event delivered by any HButton. It
        // compares by identity, so an equal but distinct event is still delivered.
        if (lastEvent != null && lastEvent == ev) {
            return;
        }
        lastEvent = ev;
        EventListener[] listeners = this.listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++) {
            ((ActionListener) listeners[i]).actionPerformed(ev);
        }
    }
}
