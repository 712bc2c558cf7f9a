// Stand-in for the Easemob chat SDK (com.easemob.*): the listener the chat manager calls.
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
