package com.esri.gw.tools.wfs.sql;

/**
 * One comparison of a where clause parsed by SqlParser: variable, operator and
 * literal.
 */
public class BooleanExpression {

    private final String operator;
    private final String variable;
    private final String literal;

    public BooleanExpression(String operator, String variable, String literal) {
        this.operator = operator;
        this.variable = variable;
        this.literal = literal;
    }

    public String getOperator() {
        return operator;
    }

    public String getVariable() {
        return variable;
    }

    public String getLiteral() {
        return literal;
    }
}
