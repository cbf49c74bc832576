// Stand-in for the analytics SDK (jdma), which no registry serves: a click event.
package com.weltetia.jdma.minterface;

import java.util.HashMap;

public class ClickInterfaceParam extends BaseEvent {
    public String event_id;
    public String event_param;
    public String event_func;
    public String next_page_name;
    public String page_name;
    public String page_param;
    public String page_id;
    public String sku_tag;
    public String sku;
    public String ord;
    public String shop;
    public String jsonParam;
    public HashMap<String, String> map;
}
