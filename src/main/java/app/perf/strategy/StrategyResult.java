/*
 * Holds the result of one strategy request. needReport treats it as a hit only when ret equals
 * "1", and toString prints rt, ret, param and label but leaves out items.
 */
package app.perf.strategy;

import java.util.List;

import lib.monitor.perf.core.impl.model.StrategyItem;

public class StrategyResult {

    /**
     * 命中标识，返回1表明命中
     */
    public String ret;
    public List<StrategyItem> getItems(){
        return items;
    }
    public void setItems(List<StrategyItem> items) {
        this.items = items;
    }

    public String rt;

    public String param;

    public String label;

    public List<StrategyItem> items;


    @Override
    public String toString() {
        return "rt = " + rt + " ,ret = " + ret + " ,param=" + param
            + " ,label=" + label;
    }
}
