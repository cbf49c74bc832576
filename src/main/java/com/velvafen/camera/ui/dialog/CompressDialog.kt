/*
 * Shows a modal progress dialog whose message text the caller can change while work runs.
 */
package com.velvafen.camera.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.velvafen.camera.R
import com.velvafen.camera.databinding.CmCompressDialogBinding

/**
 * 压缩/加载进度弹窗，不可取消
 */
class CompressDialog(context: Context) : Dialog(context, R.style.cm_compress_dialog) {

    /**
     * Inflated with the dialog's layoutInflater at construction, so setMsgTxt works even before
     * the dialog is first shown.
     */
    private val binding: CmCompressDialogBinding = CmCompressDialogBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun setMsgTxt(msg: String) {
        binding.cmCompressTxt.text = msg
    }
}
