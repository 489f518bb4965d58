/* Stand-in for the Aliyun player SDK (not served): the one info code its callers read. */
package com.aliyun.player.bean;

public enum InfoCode { CurrentPosition }
