/*
 * A single-method Java interface, usable as a lambda, that supplies the start time as a long.
 */
package com.velvafen.liblog.business.upload;

/**
 * 定时上传日志的起始时间
 */
public interface ScheduleLogStartTime {
    long getLogStartTime();
}
