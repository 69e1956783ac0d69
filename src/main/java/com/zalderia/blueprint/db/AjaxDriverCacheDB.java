package com.zalderia.blueprint.db;

/**
 * AjaxDriver缓存数据库
 */
public class AjaxDriverCacheDB {

}
