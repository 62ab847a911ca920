package com.jaltatia.ipc.common;

/** 调试日志 */
public interface Debuggable
{
	/** 设置是否输出调试日志 */
	void setDebug(boolean debug);
}
