// Stand-in for the analytics SDK (jdma), which no registry serves: a page view event.
package com.weltetia.jdma.minterface;

import java.util.HashMap;

public class PvInterfaceParam extends BaseEvent {
    public String page_name;
    public String lastPage;
    public String lastPage_param;
    public String loadTime;
    public String uct;
    public String page_param;
    public String page_id;
    public String sku_tag;
    public String click_url;
    public String shp;
    public String sku;
    public String ord;
    public String ref_event_id;
    public String ref_event_param;
    public HashMap<String, String> map;
}
