/*
 * Bundles an optional JDMA configuration with assemble and page-view collection callbacks; each of
 * the three fields starts null.
 */
package com.velvafen.liblog.config

import com.velvafen.liblog.jd.JDLogAssembleInterface
import com.velvafen.liblog.jd.PVCollectInterface
import com.weltetia.jdma.JDMAConfig

class JDLogConfig {
    var jdmaConfig: JDMAConfig? = null
    var jdLogAssembleInterface: JDLogAssembleInterface? = null
    var pvCollectInterface: PVCollectInterface? = null
}
