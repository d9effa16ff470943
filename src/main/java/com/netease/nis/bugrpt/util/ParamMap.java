package com.netease.nis.bugrpt.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户自定义参数
 */
public class ParamMap extends ConcurrentHashMap<String, String> {
}
