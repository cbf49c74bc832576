package com.fenrelin.fcsdk.bean;

import java.io.Serializable;

/**
 * Device information block of a business info (its "ShieldInfo").
 */
public class FsBaseDeviceInfo implements Serializable {
}
