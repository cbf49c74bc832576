/*
 * Holds an enabled flag and a tag, plus a source accessor.
 */
package app.state;

import vendor.events.bus.Source;

public class PendingState {

    public boolean enabled;
    public String tag;

    public Source getSource(){
        throw null;
    }

}
