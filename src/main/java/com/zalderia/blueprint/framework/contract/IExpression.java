package com.zalderia.blueprint.framework.contract;

import com.zalderia.blueprint.IPageContext;

/**
 * 该类是一个表达式对象。其中每个具体的表达式都必须要提供对表达式求值的方法 evaluate(IPageContext)。
 */
public interface IExpression {

    /**
     * 根据表达式，返回表达式的结果
     *
     * @param context 页面执行的上下文
     */
    Object evaluate(IPageContext context);

    /**
     * 给表达式赋值，不支持赋值时返回false
     */
    boolean setValue(ISchema pageSchema, Object object);
}
