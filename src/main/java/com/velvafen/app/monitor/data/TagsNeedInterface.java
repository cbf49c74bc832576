/*
 * Supplies the tag key-values sent with each log upload; the config builder requires non-empty
 * "name" and "app" entries.
 */
package com.velvafen.app.monitor.data;

import java.util.Map;

/**
 * tags
 */
public interface TagsNeedInterface {


    Map<String,String> createNeedTags();


}
