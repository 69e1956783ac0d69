/*
 * Turns a JSON condition tree into a parenthesised SQL WHERE fragment and a matching list of
 * argument strings. Each node holds "l" (a column name or a nested node), "o" (an operator checked
 * against a fixed set) and "r" (a literal, an array, a nested node or null). build walks the tree
 * depth-first and appends to one shared StringBuilder and one shared argument list, so the "?"
 * marks and the args stay in the same order. Only the outermost call's returned SqlWhere is used.
 */
package com.zalderia.blueprint.storage;

import com.zalderia.blueprint.framework.core.ExpressionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqlWhere {

    /**
     * Returned for a null condition: empty sql text with null args.
     */
    public static final SqlWhere EMPTY = new SqlWhere("", null);

    /**
     * Matches a whole wrapped value such as "[col$user.name]", capturing the lower-case tag and
     * the non-space text after the dollar sign.
     */
    public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("^\\[([a-z]+)\\$(\\S+)\\]$");

    /**
     * Lower-case operators with single spaces; build normalises the caller's operator the same way
     * before looking it up.
     */
    private static final Set<String> OPERATORS = new HashSet<String>(Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=",
            "like", "not like", "glob", "not glob", "in", "not in",
            "is", "is not", "and", "or"));

    public final String sql;
    public final String[] args;

    public static SqlWhere parse(JSONObject json) throws JSONException {
        if (json == null) {
            return EMPTY;
        } else {
            return build(new StringBuilder(), new ArrayList<String>(), json);
        }
    }

    /**
     * Returns group 2 of the pattern, e.g. "[v$age]" gives "age"; a string that does not match as
     * a whole comes back unchanged.
     */
    public static String unwrapValue(String variable) {
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(variable);
        if (matcher.find()) {
            String value = matcher.group(2);

            return value;
        }

        return variable;
    }

    /**
     * Example: {"l":"age","o":">=","r":18} appends ("age" >= ?) and adds "18";
     * {"l":{"l":"a","o":"=","r":"x"},"o":"and","r":{"l":"b","o":"==","r":null}} gives (("a" = ?)
     * and ("b" is null)) with args ["x"].
     */
    public static SqlWhere build(StringBuilder buf, List<String> argList, JSONObject json)
            throws JSONException {
        if (json == null) {
            return EMPTY;
        }

        Object l = json.opt("l");
        buf.append("(");

        if (l instanceof String) {
            ExpressionFactory.getInstance().toExpression(l);
            buf.append(quoteIdentifier(unwrapValue((String) l)));
        } else if (l instanceof JSONObject) {
            build(buf, argList, (JSONObject) l);
        }

        // getString throws JSONException when "o" is absent; the lookup ignores case and extra
        // spaces, so " NOT  LIKE " passes as "not like".
        String o = json.getString("o");
        if (!OPERATORS.contains(o.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT))) {
            throw new JSONException("Unsupported operator: " + o);
        }
        Object r = json.opt("r");
        buf.append(" ");
        // A missing or JSON null right side turns exactly "==" into "is null" and "!=" into "is
        // not null", closing this node early with no argument.
        if (r == null || r == JSONObject.NULL) {
            if (o.equals("==")) {
                buf.append("is null)");
                return create(buf.toString(), argList.toArray(new String[argList.size()]));
            } else if (o.equals("!=")) {
                buf.append("is not null)");
                return create(buf.toString(), argList.toArray(new String[argList.size()]));
            }
        }

        // The operator is written as the caller supplied it, not in its normalised form.
        buf.append(o).append(" ");

        boolean isLike =
                "like".equalsIgnoreCase(o.trim()) || "not like".equalsIgnoreCase(o.trim());
        // LIKE needs text, so a number or boolean is stringified and then wrapped, e.g. 5 is bound
        // as "%5%".
        if (isLike && ((r instanceof Number) || (r instanceof Boolean))) {
            r = r.toString();
        }

        if (r instanceof String) {
            String value = unwrapValue((String) r);
            argList.add(isLike ? "%" + value + "%" : value);
            buf.append("?");
        } else if (r instanceof Number) {
            argList.add(r.toString());
            buf.append("?");
        } else if (r instanceof Boolean) {
            argList.add(((Boolean) r).booleanValue() ? "1" : "0");
            buf.append("?");
        } else if (r instanceof JSONObject) {
            build(buf, argList, (JSONObject) r);
        } else if (r instanceof JSONArray) {
            JSONArray array = (JSONArray) r;
            // 支持使用空数组进行where的in查询。 如果传入的是空数组，则要求传入参数null
            if (array.length() == 0) {
                argList.add(null);
                buf.append("(?)");
            }
            else {
                buf.append("(");
                // Each element is bound as its toString() text, e.g. [1,2,3] gives (?, ?, ?) with
                // args "1", "2", "3".
                for (int i = 0; i < array.length(); i++) {
                    Object e = array.opt(i);
                    String value = e == null ? null : e.toString();
                    argList.add(value);
                    buf.append(i < array.length() - 1 ? "?, " : "?)");
                }
            }
        }

        buf.append(")");
        return create(buf.toString(), argList.toArray(new String[argList.size()]));
    }

    public static SqlWhere create(String sql, String[] args) {
        return new SqlWhere(sql, args);
    }

    private static String quoteIdentifier(String name) {
        // Limit -1 keeps empty parts, so "a." becomes "a"."" instead of losing the trailing
        // segment.
        String[] parts = name.split("\\.", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            // Each part is trimmed, inner double quotes are doubled and the part is quoted, e.g.
            // user.na"me becomes "user"."na""me".
            sb.append('"').append(parts[i].trim().replace("\"", "\"\"")).append('"');
        }
        return sb.toString();
    }

    public SqlWhere() {
        this(null, null);
    }

    public SqlWhere(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }
}
