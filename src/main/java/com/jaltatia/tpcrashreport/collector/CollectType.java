/*
 * Kinds of crash data that a collector can gather and a filter can allow.
 */
package com.jaltatia.tpcrashreport.collector;

public enum CollectType {
    STACK_TRACE,
    LOGCAT,
    SYSTEM_MEMINFO,
    APP_MEMINFO,
    VIRTUAL_MEMINFO,
    LIMITS,
    FILE_DISCRIPTION
}
