package lib.monitor.perf.core.impl.model;

/**
 * 规则中的一项（服务端 getRule 返回的 items）
 */
public class StrategyItem {
    public String typeId;
    public String chId;
    public String ret;
    public String param;
}
