package app.push

/**
 * 推送消息类型（PushMessage.messageType）：需要提示音的订单消息。
 */
object PushMessageType {
    /** 新订单 */
    fun newOrderType(): Int = 1

    /** 订单长时间未处理 */
    fun longTimeOrderType(): Int = 2

    /** 订单超时 */
    fun overTimeOrderType(): Int = 3
}
