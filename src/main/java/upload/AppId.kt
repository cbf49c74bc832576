package upload

/**
 * 文件上传 app_id：
 *
 * 前缀	平台
 * a-	Android
 * i-	iOS
 *
 * 中缀	业务类型
 * shop-	商家小店
 * bd-	BD工具
 * portal-	门户
 */
enum class AppId(val value: String) {

    /**
     * Each value joins a platform prefix and a business infix, like "a-shop".
     */
    A_DADA("a-dada"),
    A_SHOP("a-shop"), //商家小店
    A_PORTAL("a-portal"),
    A_BD("a-bdtool"), //BD工具

    I_DADA("i-dada"),
    I_SHOP("i-shop"), //商家小店
    I_PORTAL("i-portal"),
    I_BD("i-bd"), //BD工具
}
