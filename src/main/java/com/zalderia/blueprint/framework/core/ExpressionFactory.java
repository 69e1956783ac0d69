/*
 * Turns text of the form [type$content] into expression objects and evaluates them against a page
 * context. A static registry maps each lowercase type key to an IExpression class; the static
 * block fills it and register can add to it. parseExpression looks up the key and creates the
 * class by reflection. resolve and resolveString build on it to evaluate single values or
 * expressions embedded in longer text.
 */
package com.zalderia.blueprint.framework.core;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.framework.contract.IExpression;
import com.zalderia.blueprint.framework.expression.AExpression;
import com.zalderia.blueprint.framework.expression.EnvironmentExpression;
import com.zalderia.blueprint.framework.expression.FExpression;
import com.zalderia.blueprint.framework.expression.MExpression;
import com.zalderia.blueprint.framework.expression.TExpression;
import com.zalderia.blueprint.util.ExceptionHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表达式工厂类（实现单例）
 */
public class ExpressionFactory {

    /**
     * Must match the whole string: for [m$user.name] group 1 is m and group 2 is user.name. The
     * content may span lines and runs to the final closing bracket.
     */
    public static final Pattern expressionPattern = Pattern
            .compile("^\\[([a-z]+)\\$([\\S\\s]*)\\]$");

    public static Map<String, Class<? extends IExpression>> registry = new HashMap<>();
    
    static {
        register("a", AExpression.class);
        register("e", EnvironmentExpression.class);
        register("f", FExpression.class);
        register("m", MExpression.class);
        register("t", TExpression.class);
    }

    /**
     * 注册表达式
     *
     * @param exp   表达式标识
     * @param clazz 处理表达式的实现类
     */
    public static void register(String exp, Class<? extends IExpression> clazz) {
        // Registering an existing key replaces its class.
        registry.put(exp, clazz);
    }

    public static ExpressionFactory instance = new ExpressionFactory();

    /**
     * 获取表达式创建工厂实例
     *
     * @return 工厂对象
     */
    public static final ExpressionFactory getInstance() {
        return instance;
    }

    /**
     * 解析表达式
     *
     * @param context   上下文
     * @param snippet 需要解析的文本字符串
     * @return 解析表达式后的目标对象；不是表达式时返回原文本
     */
    public Object resolve(IPageContext context, Object snippet) {
        if (snippet == null)
            return null;
        // Non-string values and strings that are not registered expressions come back unchanged.
        if (!(snippet instanceof String))
            return snippet;
        IExpression expression = parseExpression((String) snippet);
        if (expression == null)
            return snippet;
        return expression.evaluate(context);
    }
    
    /**
     * 解析表达式
     *
     * @param context   上下文
     * @param snippet 需要解析的文本字符串
     * @return 解析表达式后的目标字符串
     */
    public String resolveString(IPageContext context, String snippet) {
        // Only matches content free of brackets and dollar signs, so nested expressions are not
        // handled. String results are quoted, other results use toString, and null becomes empty.
        // With [m$x] giving b, a=[m$x] becomes a="b"; with 3 it becomes a=3. replace swaps every
        // copy of the matched text at once.
        Matcher m = Pattern.compile("\\[([a-z]+)\\$([^\\[\\]\\$]*)\\]").matcher(snippet);
        while (m.find()) {
            String value = m.group();
            Object res = getInstance().resolve(context, value);
            String resStr = "";
            if (res != null) {
                resStr = res instanceof String ? "\"" + res + "\"" : res.toString();
            }
            snippet = snippet.replace(value, resStr);
        }
        return snippet;
    }

    public IExpression toExpression(Object en) {
        return null;
    }

    /**
     * 解析 [类型$内容] 形式的文本，类型未注册或不是表达式时返回null
     */
    public IExpression parseExpression(String text) {
        if (text == null)
            return null;
        Matcher m = expressionPattern.matcher(text);
        if (!m.find())
            return null;
        Class<? extends IExpression> clazz = registry.get(m.group(1));
        if (clazz == null)
            return null;
        try {
            // The class needs a public (String, String) constructor that takes the full text and
            // the content. Any failure is reported and yields null.
            return clazz.getConstructor(String.class, String.class).newInstance(text, m.group(2));
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            return null;
        }
    }

}
