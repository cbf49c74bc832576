// Stand-in for the analytics SDK (jdma), which no registry serves: the fields every event carries.
package com.weltetia.jdma.minterface;

public class BaseEvent {
    public String pin;
    public String lat;
    public String lon;
    public String ctm;
    public String scene;
}
