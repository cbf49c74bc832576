package com.velvafen.liblog

import com.velvafen.liblog.base.utils.MD5Util
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogSignTest {
    @Test fun signsLogBodiesWithLowerCaseMd5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5("abc"))
    }
}
