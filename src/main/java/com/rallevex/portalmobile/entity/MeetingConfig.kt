package com.rallevex.portalmobile.entity

/**
 * Every value is a string, including the "0"/"1" flags and the numeric limits, so parse before
 * comparing or calculating.
 */
class MeetingConfig {
    var a_p_video_compress: String? = "1" //视频是否需要压缩 0不压缩 1是否压缩
    var a_p_max_video_time: String? = "600" //最大视频时长
    var a_p_photo_compress: String? = "1" //图片是否需要压缩 0不压缩 1是否压缩
    var a_p_max_file_size: String? = "100" //单个附件大小限制
    var a_p_video_compress_fail_upload: String? = "1" //视频压缩失败后是否允许原图上传 0不允许上传 1允许上传
    var a_p_photo_compress_fail_upload: String? = "1" //图片压缩失败后是否允许原图上传 0不允许上传 1允许上传
    var a_p_check_disk_size: String? = "1024" //选择发送文件时屏幕内存检测,达到值 提示并不充许选择
}
