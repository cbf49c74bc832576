/*
 * Holds a mutable File reference that a callee can fill in.
 */
package com.velvafen.camera.analyzer

import java.io.File

class OutputFileTaker(var file: File? = null)
