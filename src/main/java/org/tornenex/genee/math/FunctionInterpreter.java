package org.tornenex.genee.math;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Evaluates a function of x written as a JavaScript expression, e.g. "bottom + (top - bottom) /
 * (1 + Math.pow(10, (logEC50 - x) * hill))". Every other name in the expression is a variable
 * whose value is set with setValue before evaluating.
 */
public class FunctionInterpreter {

    /**
     * A name not preceded by a word character or a dot, so member names ("Math.pow") and exponents
     * ("1e5") are not taken as variables.
     */
    private static final Pattern NAME = Pattern.compile("(?<![\\w$.])[A-Za-z_$][\\w$]*");

    private String function;
    private ScriptEngine engine;
    private Set<String> variableNames = new LinkedHashSet<String>();

    public FunctionInterpreter(String function) {
        this.function = function;
        engine = new ScriptEngineManager().getEngineByName("JavaScript");
        if (engine == null) {
            throw new IllegalStateException("No JavaScript engine available.");
        }
        Matcher m = NAME.matcher(function);
        while (m.find()) {
            String name = m.group();
            if (!name.equals("x") && !name.equals("Math")) {
                variableNames.add(name);
            }
        }
    }

    /**
     * The names the function uses besides x, in order of first use.
     */
    public Collection<String> getVariableNames() {
        return variableNames;
    }

    public void setValue(String name, Object value) {
        engine.put(name, value);
    }

    /**
     * Throws IllegalArgumentException when the function can't be evaluated or gives no number.
     */
    public float evaluate(float x) {
        engine.put("x", x);
        Object result;
        try {
            result = engine.eval(function);
        } catch (ScriptException e) {
            throw new IllegalArgumentException("Unable to evaluate " + function + ": " + e.getMessage(), e);
        }
        if (!(result instanceof Number)) {
            throw new IllegalArgumentException(function + " did not give a number for x = " + x + ".");
        }
        return ((Number) result).floatValue();
    }
}
