/*
 * Special permissions, each with its own settings page and check.
 */
package app.soul.permission.core.bean;

/**
 * 需要跳转系统设置页授予的特殊权限
 */
public enum SpecialPermission {
    SYSTEM_ALERT,
    WRITE_SETTINGS,
    UNKNOWN_APP_SOURCES
}
