package com.velvafen.config.scope

import n.a.b1
import n.a.n0
import n.a.o0

fun NormalScope(): n0 {
    return o0.a(b1.c())
}
