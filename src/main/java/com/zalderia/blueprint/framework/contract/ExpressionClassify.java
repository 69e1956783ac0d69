/*
 * Lists the categories an expression can be tagged with through classify.
 */
package com.zalderia.blueprint.framework.contract;

/**
 * 表达式分类
 */
public enum ExpressionClassify {
    OpenValue, Context, Property, Resource, Visual, DataModel,
    InvokeStack, Situation, Attachment, RelativeUrl;
}
