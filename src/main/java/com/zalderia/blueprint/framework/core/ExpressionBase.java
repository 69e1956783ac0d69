/*
 * Base class for expressions that keeps the raw text and the extracted target, and makes them
 * parcelable by their text alone. Subclasses override getValue, which evaluate forwards to. By
 * default getValue yields null and setValue refuses assignment. Writing a parcel stores only text.
 * Reading one sends that text back through ExpressionFactory.parseExpression, so the restored
 * object is rebuilt by whatever class is registered for its type prefix.
 */
package com.zalderia.blueprint.framework.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.framework.contract.ExpressionClassify;
import com.zalderia.blueprint.framework.contract.IExpression;
import com.zalderia.blueprint.framework.contract.ISchema;

import java.util.regex.Pattern;

/**
 * 通用表达式实现抽象类
 */
public abstract class ExpressionBase implements IExpression, Parcelable {

    /**
     * 本表达式的原始字符串
     */
    public String text;
    /**
     * 本表达式的目标值
     */
    public String expression;
    /**
     * 此表达式的分类标识
     */
    public ExpressionClassify classify;

    public ExpressionBase(String text, String expression) {
        this.text = text;
        this.expression = expression;
    }

    public static class MemberHolder{
        /**
         * Matches bracketed text of the form [x$y|z] and captures the three parts non-greedily, so
         * [a$b|c] gives a, b and c.
         */
        public static Pattern pattern = Pattern.compile("\\[(.+?)\\$(.+?)\\|(.+?)\\]");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExpressionBase that = (ExpressionBase) o;


        // Equality and hashCode both use text, expression and classify, so they stay consistent
        // with each other; classify may be null.
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (expression != null ? !expression.equals(that.expression) : that.expression != null) return false;
        return classify == that.classify;

    }

    @Override
    public int hashCode() {
        int result;
        result = (text != null ? text.hashCode() : 0);
        result = 31 * result + (expression != null ? expression.hashCode() : 0);
        result = 31 * result + (classify != null ? classify.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only text is written, so createFromParcel must read exactly this one string.
        dest.writeString(this.text);
    }

    @Override
    public Object evaluate(IPageContext context) {
        return getValue(context);
    }

    public Object getValue(IPageContext context) {
        return null;
    }

    @Override
    public boolean setValue(ISchema pageSchema, Object object) {
        return false;
    }

    public static final Creator<ExpressionBase> CREATOR = new Creator<ExpressionBase>() {
        @Override
        public ExpressionBase createFromParcel(Parcel source) {
            String text = source.readString();
            // Returns null if the text no longer parses as a registered expression.
            return (ExpressionBase) ExpressionFactory.getInstance().parseExpression(text);
        }

        @Override
        public ExpressionBase[] newArray(int size) {
            return new ExpressionBase[size];
        }
    };

}
