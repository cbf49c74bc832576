// Stand-in for the analytics SDK (jdma), which no registry serves: an exposure event.
package com.weltetia.jdma.minterface;

import java.util.HashMap;

public class ExposureInterfaceParam extends BaseEvent {
    public String eventId;
    public String eventParam;
    public String page_name;
    public String page_param;
    public String page_id;
    public String sku;
    public String orderId;
    public String shopId;
    public String jsonParam;
    public HashMap<String, String> map;
}
