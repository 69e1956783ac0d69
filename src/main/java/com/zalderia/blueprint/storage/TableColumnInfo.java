package com.zalderia.blueprint.storage;

/**
 * 表列信息
 */
public class TableColumnInfo {
}
