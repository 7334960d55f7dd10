/*
 * Parses an ANTLR 3 token stream through two separate entry rules. stat() checks that the whole
 * input is one expression ending at EOF and returns a nested structure: or_expression yields a
 * list of and_expression results, and each of those is a list of BooleanExpression objects or of
 * nested lists from parenthesized groups. where() accepts a narrower form of at most two
 * comparisons joined by AND_SYM or OR_SYM, and it returns a String built by joining parameter and
 * literal text with constant pieces from sqlFragments. Every rule method catches its own
 * RecognitionException, reports it and recovers, so a failed rule returns null or a partial result
 * instead of throwing that exception. Both string tables are filled during class initialization,
 * before any constructor or rule can run.
 */
package com.esri.gw.tools.wfs.sql;

import java.util.ArrayList;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Declares no instance fields of its own. All parsing state lives in the inherited input stream
 * and RecognizerSharedState, so a second entry-rule call on the same instance continues from
 * wherever the first one left the stream.
 */
public class SqlParser extends Parser {

    /**
     * Reports no delegate grammars and returns a fresh empty array on every call.
     */
    public Parser[] getDelegates() {
        return new Parser[0];
    }
    /**
     * Indexed by token type, so its 62 entries cover types 0 through 61, the largest constant
     * declared below. EOF, at -1, has no slot.
     */
    public static final String[] tokenNames = decodeAll(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", ""});
    /**
     * These are the token types the stream's tokens must carry. Every LA() test, every match()
     * call and every follow set in this class compares against these values, so changing one means
     * changing the token source to match.
     */
    public static final int EOF = -1;
    public static final int AND_SYM = 4;
    public static final int A_ = 5;
    public static final int B_ = 6;
    public static final int COMMA = 7;
    public static final int C_ = 8;
    public static final int DIGIT = 9;
    public static final int DIV = 10;
    public static final int DOT = 11;
    public static final int D_ = 12;
    public static final int EQ_SYM = 13;
    public static final int E_ = 14;
    public static final int FALSE_SYM = 15;
    public static final int F_ = 16;
    public static final int GTEQ_SYM = 17;
    public static final int GT_SYM = 18;
    public static final int G_ = 19;
    public static final int HEX_DIGIT = 20;
    public static final int HEX_DIGIT_FRAGMENT = 21;
    public static final int H_ = 22;
    public static final int INTEGER_NUM = 23;
    public static final int I_ = 24;
    public static final int J_ = 25;
    public static final int K_ = 26;
    public static final int LIKE_SYM = 27;
    public static final int LPAREN = 28;
    public static final int LTEQ_SYM = 29;
    public static final int LT_SYM = 30;
    public static final int L_ = 31;
    public static final int MINUS = 32;
    public static final int MULT = 33;
    public static final int M_ = 34;
    public static final int NEWLINE = 35;
    public static final int NOEQ_SYM = 36;
    public static final int NOT = 37;
    public static final int NOT_SYM = 38;
    public static final int NULL_SYM = 39;
    public static final int N_ = 40;
    public static final int OR_SYM = 41;
    public static final int O_ = 42;
    public static final int PLUS = 43;
    public static final int P_ = 44;
    public static final int QUOTE = 45;
    public static final int QUOTED_STRING = 46;
    public static final int Q_ = 47;
    public static final int REAL_NUMBER = 48;
    public static final int RPAREN = 49;
    public static final int R_ = 50;
    public static final int STRING = 51;
    public static final int S_ = 52;
    public static final int TRUE_SYM = 53;
    public static final int T_ = 54;
    public static final int U_ = 55;
    public static final int V_ = 56;
    public static final int WHITESPACE = 57;
    public static final int W_ = 58;
    public static final int X_ = 59;
    public static final int Y_ = 60;
    public static final int Z_ = 61;

    /**
     * Starts with a fresh RecognizerSharedState, so the error count, the follow stack and the
     * recovery flag all begin empty.
     */
    public SqlParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }

    /**
     * Takes an existing state object, which lets several recognizers share one error count and one
     * follow stack.
     */
    public SqlParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }

    @Override
    public String[] getTokenNames() {
        return SqlParser.tokenNames;
    }

    /**
     * Returns entry 15 of the decoded fragment table rather than a literal.
     */
    @Override
    public String getGrammarFileName() {
        return SqlParser.sqlFragments[15];
    }

    /**
     * Left empty on purpose. reportError in the ANTLR 3 runtime still counts the error and sets
     * the recovery flag, but nothing is printed. Callers must therefore check
     * getNumberOfSyntaxErrors() or the returned value to find out whether parsing failed.
     */
    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
    }

    /**
     * Entry rule for the structured form: parses one expression and then requires EOF. Sub-rule
     * errors are caught inside the sub-rules themselves, so the only failure that aborts this
     * method is the EOF match. If that match throws, result has not yet been set, and the method
     * returns null even though the expression itself parsed.
     */
    public final Object stat() throws Exception, RecognitionException {
        Object result = null;
        Object expression1 = null;
        try {
            // pushFollow records which tokens may follow this call, so recovery inside
            // expression() knows where to stop skipping; the _fsp decrement after the call pops
            // that entry. Every sub-rule call in this class is bracketed the same way, and
            // dropping either half would leave the follow stack out of step for every later
            // recovery.
            pushFollow(FOLLOW_expression_in_stat1176);
            expression1 = expression();
            this.state._fsp--;
            match(this.input, EOF, FOLLOW_EOF_in_stat1178);
            result = expression1;
        } catch (RecognitionException re) {
            // reportError counts the error. recover then consumes tokens until it reaches one in
            // the set built from the follow stack, which leaves the stream positioned for the
            // caller.
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    /**
     * A pass-through layer that returns or_expression's list unchanged. expression_list recurses
     * through here for parenthesized groups.
     */
    public final Object expression() throws Exception, RecognitionException {
        Object result = null;
        Object exp = null;
        try {
            pushFollow(FOLLOW_or_expression_in_expression1224);
            exp = or_expression();
            this.state._fsp--;
            result = exp;
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    /**
     * Collects one and_expression result, then one more after each OR_SYM. For input shaped like x
     * EQ 1 AND y EQ 2 OR z EQ 3, the result is [[BE(x), BE(y)], [BE(z)]]: one entry per OR
     * operand, each entry an AND list.
     */
    public final Object or_expression() throws Exception, RecognitionException {
        ArrayList result = null;
        Object first = null;
        Object subsequent = null;
        try {
            pushFollow(FOLLOW_and_expression_in_or_expression1272);
            first = and_expression();
            this.state._fsp--;
            // Sub-rule errors are caught inside the sub-rule, so a failed operand shows up in this
            // list as a null or partial element instead of stopping the loop.
            result = new ArrayList();
            result.add(first);
            block2:
            while (true) {
                // One token of lookahead decides whether another operand follows. OR_SYM continues
                // the loop; any other token, including EOF or RPAREN, ends it without being
                // consumed.
                int alt2 = 2;
                int LA2_0 = this.input.LA(1);
                if (LA2_0 == OR_SYM) {
                    alt2 = 1;
                }
                switch (alt2) {
                    case 1:
                        // match re-checks OR_SYM even though lookahead has already seen it, then
                        // consumes it so the next operand starts at the following token.
                        match(this.input, OR_SYM, FOLLOW_OR_SYM_in_or_expression1301);
                        pushFollow(FOLLOW_and_expression_in_or_expression1305);
                        subsequent = and_expression();
                        this.state._fsp--;
                        result.add(subsequent);
                        break;
                    default:
                        break block2;
                }
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    /**
     * Uses the same loop shape as or_expression, one level down. AND_SYM binds tighter because
     * each OR operand is a whole AND list. A single comparison still comes back wrapped in a
     * one-element list.
     */
    public final Object and_expression() throws Exception, RecognitionException {
        ArrayList result = null;
        Object first = null;
        Object subsequent = null;
        try {
            pushFollow(FOLLOW_boolean_expression_in_and_expression1345);
            first = boolean_expression();
            this.state._fsp--;
            result = new ArrayList();
            result.add(first);
            block3:
            while (true) {
                int alt3 = 2;
                int LA3_0 = this.input.LA(1);
                if (LA3_0 == AND_SYM) {
                    alt3 = 1;
                }
                switch (alt3) {
                    case 1:
                        match(this.input, AND_SYM, FOLLOW_AND_SYM_in_and_expression1370);
                        pushFollow(FOLLOW_boolean_expression_in_and_expression1374);
                        subsequent = boolean_expression();
                        this.state._fsp--;
                        result.add(subsequent);
                        break;
                    default:
                        break block3;
                }
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    /**
     * Chooses among seven comparison forms and a parenthesized group by looking at most two tokens
     * ahead. A STRING followed by a comparison operator picks that comparison, and LPAREN picks
     * the group. Any other first token, or a STRING followed by a non-operator, throws
     * NoViableAltException inside the try, so the method reports it, recovers and returns null.
     */
    public final Object boolean_expression() throws Exception, RecognitionException {
        Object result = null;
        String var_name = null;
        String literal = null;
        Object exp_list = null;
        try {
            int alt4 = 8;
            int LA4_0 = this.input.LA(1);
            if (LA4_0 == STRING) {
                switch (this.input.LA(2)) {
                    case EQ_SYM:
                        alt4 = 1;
                        break;
                    case NOEQ_SYM:
                        alt4 = 2;
                        break;
                    case LT_SYM:
                        alt4 = 3;
                        break;
                    case LTEQ_SYM:
                        alt4 = 4;
                        break;
                    case GT_SYM:
                        alt4 = 5;
                        break;
                    case GTEQ_SYM:
                        alt4 = 6;
                        break;
                    case LIKE_SYM:
                        alt4 = 7;
                        break;
                    default:
                        // The second and third constructor arguments are the decision and state
                        // numbers that ANTLR carries into error reports. They do not affect which
                        // input is accepted.
                        NoViableAltException nvae =
                                new NoViableAltException("", 3, 1, this.input);
                        throw nvae;
                }
            } else {
                if (LA4_0 == LPAREN) {
                    alt4 = 8;
                } else {
                    NoViableAltException nvae =
                            new NoViableAltException("", 3, 0, this.input);
                    throw nvae;
                }
            }
            switch (alt4) {
                // Each comparison case matches again the operator token already seen in lookahead.
                // It then passes a fixed operator fragment, the variable name and the literal text
                // to BooleanExpression; the fragment indices for the seven cases are 13, 9, 8, 10,
                // 11, 12 and 14. A null literal from a failed literal_value is passed through
                // unchanged.
                case 1:
                    pushFollow(FOLLOW_variable_in_boolean_expression1409);
                    var_name = variable();
                    this.state._fsp--;
                    match(this.input, EQ_SYM, FOLLOW_EQ_SYM_in_boolean_expression1411);
                    pushFollow(FOLLOW_literal_value_in_boolean_expression1417);
                    literal = literal_value();
                    this.state._fsp--;
                    result = new BooleanExpression(SqlParser.sqlFragments[13], var_name, literal);
                    break;
                case 2:
                    pushFollow(FOLLOW_variable_in_boolean_expression1427);
                    var_name = variable();
                    this.state._fsp--;
                    match(this.input, NOEQ_SYM, FOLLOW_NOEQ_SYM_in_boolean_expression1429);
                    pushFollow(FOLLOW_literal_value_in_boolean_expression1433);
                    literal = literal_value();
                    this.state._fsp--;
                    result = new BooleanExpression(SqlParser.sqlFragments[9], var_name, literal);
                    break;
                case 3:
                    pushFollow(FOLLOW_variable_in_boolean_expression1443);
                    var_name = variable();
                    this.state._fsp--;
                    match(this.input, LT_SYM, FOLLOW_LT_SYM_in_boolean_expression1445);
                    pushFollow(FOLLOW_literal_value_in_boolean_expression1451);
                    literal = literal_value();
                    this.state._fsp--;
                    result = new BooleanExpression(SqlParser.sqlFragments[8], var_name, literal);
                    break;
                case 4:
                    pushFollow(FOLLOW_variable_in_boolean_expression1461);
                    var_name = variable();
                    this.state._fsp--;
                    match(this.input, LTEQ_SYM, FOLLOW_LTEQ_SYM_in_boolean_expression1463);
                    pushFollow(FOLLOW_literal_value_in_boolean_expression1467);
                    literal = literal_value();
                    this.state._fsp--;
                    result = new BooleanExpression(SqlParser.sqlFragments[10], var_name, literal);
                    break;
                case 5:
                    pushFollow(FOLLOW_variable_in_boolean_expression1477);
                    var_name = variable();
                    this.state._fsp--;
                    match(this.input, GT_SYM, FOLLOW_GT_SYM_in_boolean_expression1479);
                    pushFollow(FOLLOW_literal_value_in_boolean_expression1485);
                    literal = literal_value();
                    this.state._fsp--;
                    result = new BooleanExpression(SqlParser.sqlFragments[11], var_name, literal);
                    break;
                case 6:
                    pushFollow(FOLLOW_variable_in_boolean_expression1495);
                    var_name = variable();
                    this.state._fsp--;
                    match(this.input, GTEQ_SYM, FOLLOW_GTEQ_SYM_in_boolean_expression1497);
                    pushFollow(FOLLOW_literal_value_in_boolean_expression1501);
                    literal = literal_value();
                    this.state._fsp--;
                    result = new BooleanExpression(SqlParser.sqlFragments[12], var_name, literal);
                    break;
                case 7:
                    pushFollow(FOLLOW_variable_in_boolean_expression1511);
                    var_name = variable();
                    this.state._fsp--;
                    match(this.input, LIKE_SYM, FOLLOW_LIKE_SYM_in_boolean_expression1513);
                    pushFollow(FOLLOW_literal_value_in_boolean_expression1517);
                    literal = literal_value();
                    this.state._fsp--;
                    result = new BooleanExpression(SqlParser.sqlFragments[14], var_name, literal);
                    break;
                // The group's value is the inner or_expression list itself. Parentheses therefore
                // add one level of list nesting inside the enclosing AND list, for example
                // [[BE(x), [[BE(y)], [BE(z)]]]].
                case 8:
                    pushFollow(FOLLOW_expression_list_in_boolean_expression1527);
                    exp_list = expression_list();
                    this.state._fsp--;
                    result = exp_list;
                    break;
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    /**
     * Requires LPAREN, an expression and RPAREN, in that order. result is set only after RPAREN
     * matches, so a missing closing parenthesis that makes match throw returns null even though
     * the inner expression parsed.
     */
    public final Object expression_list() throws Exception, RecognitionException {
        Object result = null;
        Object exp = null;
        try {
            match(this.input, LPAREN, FOLLOW_LPAREN_in_expression_list1569);
            pushFollow(FOLLOW_expression_in_expression_list1573);
            exp = expression();
            this.state._fsp--;
            match(this.input, RPAREN, FOLLOW_RPAREN_in_expression_list1575);
            result = exp;
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    /**
     * Returns the STRING token's text. If match throws, name stays null and the caller receives
     * null as the variable name.
     */
    public final String variable() throws RecognitionException {
        String name = null;
        Token tk = null;
        try {
            tk = (Token) match(this.input, STRING, FOLLOW_STRING_in_variable1606);
            name = tk != null ? tk.getText() : null;
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return name;
    }

    /**
     * One token of lookahead picks the literal kind: QUOTED_STRING, a signed or unsigned number,
     * HEX_DIGIT, or one of the TRUE_SYM, FALSE_SYM and NULL_SYM tokens. The last three do not
     * return their token text but fixed fragments 34, 32 and 33, so the result does not depend on
     * the token's text.
     */
    public final String literal_value() throws RecognitionException {
        String value = null;
        Token Q_STR = null;
        Token num = null;
        Token num2 = null;
        Token num3 = null;
        try {
            int alt5 = 6;
            switch (this.input.LA(1)) {
                case QUOTED_STRING:
                    alt5 = 1;
                    break;
                case REAL_NUMBER:
                // MINUS and PLUS are grouped with the number tokens because a sign may start a
                // number. The sign is consumed separately in the number branch below.
                case MINUS:
                case INTEGER_NUM:
                case PLUS:
                    alt5 = 2;
                    break;
                case HEX_DIGIT:
                    alt5 = 3;
                    break;
                case TRUE_SYM:
                    alt5 = 4;
                    break;
                case FALSE_SYM:
                    alt5 = 5;
                    break;
                case NULL_SYM:
                    alt5 = 6;
                    break;
                // Any other token, such as a STRING where a literal is expected, throws here, and
                // the method returns null after recovery.
                default:
                    NoViableAltException nvae =
                            new NoViableAltException("", 5, 0, this.input);
                    throw nvae;
            }
            switch (alt5) {
                case 1:
                    Q_STR = (Token) match(this.input, QUOTED_STRING, FOLLOW_QUOTED_STRING_in_literal_value1655);
                    // Keeps the token text without its first and last characters. For example,
                    // text of length 7 yields the five characters at indices 1 to 5. This relies
                    // on the text having at least two characters; a shorter one makes substring
                    // throw an exception that this catch does not handle.
                    value = (Q_STR != null ? Q_STR.getText() : null).substring(1, (Q_STR != null ? Q_STR.getText() : null).length() - 1);
                    break;
                case 2:
                    // The sign is optional and is consumed only when the current token is MINUS or
                    // PLUS. Matching is done by hand with consume() rather than match(), so
                    // errorRecovery is cleared by hand too; that is what allows errors to be
                    // reported again once a token has been accepted.
                    int alt7 = 2;
                    int LA7_0 = this.input.LA(1);
                    if (LA7_0 == MINUS || LA7_0 == PLUS) {
                        alt7 = 1;
                    }
                    switch (alt7) {
                        case 1:
                            num3 = this.input.LT(1);
                            if (this.input.LA(1) == MINUS || this.input.LA(1) == PLUS) {
                                this.input.consume();
                                this.state.errorRecovery = false;
                            } else {
                                MismatchedSetException mse = new MismatchedSetException(null, this.input);
                                throw mse;
                            }
                            break;
                    }
                    // The number itself must be INTEGER_NUM or REAL_NUMBER. Anything else, for
                    // example a HEX_DIGIT after a sign, throws MismatchedSetException.
                    num2 = this.input.LT(1);
                    if (this.input.LA(1) != INTEGER_NUM && this.input.LA(1) != REAL_NUMBER) {
                        MismatchedSetException mse = new MismatchedSetException(null, this.input);
                        throw mse;
                    }
                    this.input.consume();
                    this.state.errorRecovery = false;
                    value = "";
                    String signText = num3 != null ? num3.getText() : null;
                    String sign;
                    if (signText != null && signText.equalsIgnoreCase("")) {
                        sign = "";
                    } else {
                        sign = "";
                    }
                    value = value + sign;
                    value = value + (num2 != null ? num2.getText() : null);
                    break;
                case 3:
                    // HEX_DIGIT text is returned exactly as the token carries it, with no numeric
                    // conversion.
                    num = (Token) match(this.input, HEX_DIGIT, FOLLOW_HEX_DIGIT_in_literal_value1725);
                    value = num != null ? num.getText() : null;
                    break;
                case 4:
                    match(this.input, TRUE_SYM, FOLLOW_TRUE_SYM_in_literal_value1770);
                    value = SqlParser.sqlFragments[34];
                    break;
                case 5:
                    match(this.input, FALSE_SYM, FOLLOW_FALSE_SYM_in_literal_value1819);
                    value = SqlParser.sqlFragments[32];
                    break;
                case 6:
                    match(this.input, NULL_SYM, FOLLOW_NULL_SYM_in_literal_value1867);
                    value = SqlParser.sqlFragments[33];
                    break;
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return value;
    }

    /**
     * Second entry rule; it produces a String instead of objects. The AND and OR forms both start
     * with a complete comparison, so the choice can only be made after seeing the token that
     * follows that comparison. When the comparison is parenthesized, that token comes after the
     * closing RPAREN, which is why lookahead reaches up to six tokens.
     */
    public final String where() throws RecognitionException {
        String result = null;
        Token lhs = null;
        Token rhs = null;
        String parmEqualResult = null;
        String andResult = null;
        String orResult = null;
        try {
            // Decides between a constant comparison, a single comparison, an AND pair and an OR pair.
            int alt8 = 4;
            int LA8_0 = this.input.LA(1);
            // A leading INTEGER_NUM selects the constant form INTEGER_NUM EQ_SYM INTEGER_NUM. Only
            // this first token is checked during prediction; match() checks the other two.
            if (LA8_0 == INTEGER_NUM) {
                alt8 = 1;
            } else {
                if (LA8_0 == STRING) {
                    // Only the seven comparison operators are accepted after the column name.
                    // opIndex, from 0 to 6, also spreads out the state numbers used in error
                    // reports.
                    int opIndex = comparisonIndex(this.input.LA(2));
                    if (opIndex < 0) {
                        NoViableAltException nvae =
                                new NoViableAltException("", 6, 2, this.input);
                        throw nvae;
                    }
                    int LA8_3 = this.input.LA(3);
                    if (LA8_3 == INTEGER_NUM) {
                        // Worked example: STRING LT_SYM QUOTED_STRING AND_SYM gives opIndex 2. The
                        // error state would be 13 + 2 * 2 = 17 if the fourth token were
                        // unexpected. Because that token is AND_SYM, combinatorAlt returns 3 and
                        // and() parses the input from its start.
                        alt8 = combinatorAlt(this.input.LA(4), 12 + 2 * opIndex);
                    } else {
                        if (LA8_3 == QUOTED_STRING) {
                            alt8 = combinatorAlt(this.input.LA(4), 13 + 2 * opIndex);
                        } else {
                            NoViableAltException nvae =
                                    new NoViableAltException("", 6, 4 + opIndex, this.input);
                            throw nvae;
                        }
                    }
                } else {
                    // For a parenthesized first comparison, LPAREN, STRING, operator, literal and
                    // RPAREN must all be present before the sixth token picks the alternative. For
                    // example, LPAREN STRING GT_SYM INTEGER_NUM RPAREN OR_SYM gives opIndex 4 and
                    // literalState 36 + 8 = 44, and combinatorAlt then returns 4, so or() runs.
                    if (LA8_0 == LPAREN) {
                        if (this.input.LA(2) != STRING) {
                            NoViableAltException nvae =
                                    new NoViableAltException("", 6, 3, this.input);
                            throw nvae;
                        }
                        int opIndex = comparisonIndex(this.input.LA(3));
                        if (opIndex < 0) {
                            NoViableAltException nvae =
                                    new NoViableAltException("", 6, 11, this.input);
                            throw nvae;
                        }
                        int LA8_4 = this.input.LA(4);
                        int literalState;
                        if (LA8_4 == INTEGER_NUM) {
                            literalState = 36 + 2 * opIndex;
                        } else {
                            if (LA8_4 == QUOTED_STRING) {
                                literalState = 37 + 2 * opIndex;
                            } else {
                                NoViableAltException nvae =
                                        new NoViableAltException("", 6, 26 + opIndex, this.input);
                                throw nvae;
                            }
                        }
                        if (this.input.LA(5) != RPAREN) {
                            NoViableAltException nvae =
                                    new NoViableAltException("", 6, literalState, this.input);
                            throw nvae;
                        }
                        // Unlike the unparenthesized path, every operator and literal kind on this
                        // path shares error state 50 for the token after RPAREN.
                        alt8 = combinatorAlt(this.input.LA(6), 50);
                    } else {
                        NoViableAltException nvae =
                                new NoViableAltException("", 6, 0, this.input);
                        throw nvae;
                    }
                }
            }
            // Prediction validated only the first comparison. The second comparison of an AND or
            // OR is checked by the sub-rules, and the EOF that selected alternative 2 is looked at
            // but not consumed.
            switch (alt8) {
                case 1:
                    lhs = (Token) match(this.input, INTEGER_NUM, FOLLOW_INTEGER_NUM_in_where1935);
                    match(this.input, EQ_SYM, FOLLOW_EQ_SYM_in_where1937);
                    rhs = (Token) match(this.input, INTEGER_NUM, FOLLOW_INTEGER_NUM_in_where1941);
                    result = "";
                    break;
                case 2:
                    pushFollow(FOLLOW_quoteEqual_in_where1953);
                    parmEqualResult = quoteEqual();
                    this.state._fsp--;
                    result = parmEqualResult;
                    break;
                case 3:
                    pushFollow(FOLLOW_and_in_where1983);
                    andResult = and();
                    this.state._fsp--;
                    result = andResult;
                    break;
                case 4:
                    pushFollow(FOLLOW_or_in_where2020);
                    orResult = or();
                    this.state._fsp--;
                    result = orResult;
                    break;
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    // Position of a comparison operator in the order EQ, NOEQ, LT, LTEQ, GT, GTEQ, LIKE; -1 for any other token.
    private static int comparisonIndex(int tokenType) {
        // where() turns this index into error state numbers; LIKE_SYM at 6, for example, gives 12
        // + 12 = 24 or 13 + 12 = 25. Reordering the cases would change only those numbers, not
        // which input is accepted.
        switch (tokenType) {
            case EQ_SYM:
                return 0;
            case NOEQ_SYM:
                return 1;
            case LT_SYM:
                return 2;
            case LTEQ_SYM:
                return 3;
            case GT_SYM:
                return 4;
            case GTEQ_SYM:
                return 5;
            case LIKE_SYM:
                return 6;
            default:
                return -1;
        }
    }

    // Picks the where() alternative from the token that follows the first comparison.
    private int combinatorAlt(int tokenType, int decisionState) throws NoViableAltException {
        // EOF means the single comparison is the whole clause. Any other token throws with the
        // state number passed in by the caller, and where() catches it in its own handler.
        switch (tokenType) {
            case EOF:
                return 2;
            case AND_SYM:
                return 3;
            case OR_SYM:
                return 4;
            default:
                NoViableAltException nvae =
                        new NoViableAltException("", 6, decisionState, this.input);
                throw nvae;
        }
    }

    /**
     * Accepts exactly two comparisons joined by AND_SYM and joins fragment 31, both comparison
     * strings and fragment 30. If quoteEqual fails, it returns null, and Java string concatenation
     * then inserts the text null into the result. Any tokens after the second comparison stay in
     * the stream for the caller.
     */
    public final String and() throws RecognitionException {
        String result = null;
        String lhs = null;
        String rhs = null;
        try {
            pushFollow(FOLLOW_quoteEqual_in_and2069);
            lhs = quoteEqual();
            this.state._fsp--;
            match(this.input, AND_SYM, FOLLOW_AND_SYM_in_and2071);
            pushFollow(FOLLOW_quoteEqual_in_and2075);
            rhs = quoteEqual();
            this.state._fsp--;
            result = (SqlParser.sqlFragments[31] + lhs + rhs + SqlParser.sqlFragments[30]);
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    /**
     * Has the same shape as and(), with OR_SYM between the operands and fragments 2 and 3 around
     * them. A third operand is not consumed here either.
     */
    public final String or() throws RecognitionException {
        String result = null;
        String lhs = null;
        String rhs = null;
        try {
            pushFollow(FOLLOW_quoteEqual_in_or2097);
            lhs = quoteEqual();
            this.state._fsp--;
            match(this.input, OR_SYM, FOLLOW_OR_SYM_in_or2099);
            pushFollow(FOLLOW_quoteEqual_in_or2103);
            rhs = quoteEqual();
            this.state._fsp--;
            result = (SqlParser.sqlFragments[2] + lhs + rhs + SqlParser.sqlFragments[3]);
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    /**
     * A bare STRING goes straight to equal(). An LPAREN must be followed by exactly one comparison
     * and an RPAREN, so only one level of parentheses around a single comparison is accepted. The
     * parenthesized form returns the same string as the bare form, because the parentheses add no
     * fragments.
     */
    public final String quoteEqual() throws RecognitionException {
        String result = null;
        String equalResult = null;
        String orResult = null;
        try {
            int alt9 = 2;
            int LA9_0 = this.input.LA(1);
            if (LA9_0 == STRING) {
                alt9 = 1;
            } else {
                if (LA9_0 == LPAREN) {
                    alt9 = 2;
                } else {
                    NoViableAltException nvae =
                            new NoViableAltException("", 7, 0, this.input);
                    throw nvae;
                }
            }
            switch (alt9) {
                case 1:
                    pushFollow(FOLLOW_equal_in_quoteEqual2126);
                    equalResult = equal();
                    this.state._fsp--;
                    result = equalResult;
                    break;
                case 2:
                    match(this.input, LPAREN, FOLLOW_LPAREN_in_quoteEqual2157);
                    pushFollow(FOLLOW_equal_in_quoteEqual2161);
                    orResult = equal();
                    this.state._fsp--;
                    // RPAREN is matched after equal() returns. If match throws here, result stays
                    // null even though equal() has already consumed its tokens.
                    match(this.input, RPAREN, FOLLOW_RPAREN_in_quoteEqual2163);
                    result = orResult;
                    break;
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    /**
     * Uses the same two-token prediction as boolean_expression, but each case returns at once with
     * its own pair of fragments around the parameter and literal strings. result therefore stays
     * null and is returned only after an error has been caught.
     */
    public final String equal() throws RecognitionException {
        String result = null;
        String lhs_param = null;
        String rhs_literal = null;
        try {

            int alt10 = 7;

            int LA10_0 = this.input.LA(1);
            if (LA10_0 == STRING) {
                int LA10_1 = this.input.LA(2);
                switch (LA10_1) {
                    case EQ_SYM:
                        alt10 = 1;
                        break;
                    case NOEQ_SYM:
                        alt10 = 2;
                        break;
                    case LT_SYM:
                        alt10 = 3;
                        break;
                    case LTEQ_SYM:
                        alt10 = 4;
                        break;
                    case GT_SYM:
                        alt10 = 5;
                        break;
                    case GTEQ_SYM:
                        alt10 = 6;
                        break;
                    case LIKE_SYM:
                        alt10 = 7;
                        break;
                    default:
                        NoViableAltException nvae =
                                new NoViableAltException("", 8, 1, this.input);
                        throw nvae;
                }
            } else {
                NoViableAltException nvae =
                        new NoViableAltException("", 8, 0, this.input);
                throw nvae;
            }
            switch (alt10) {
                // The prefix and suffix fragment indices for each operator are: EQ 16 and 25, NOEQ
                // 27 and 26, LT 21 and 24, LTEQ 19 and 28, GT 22 and 18, GTEQ 29 and 23, LIKE 17
                // and 20. Changing one entry in the table changes every comparison that uses it.
                case 1:
                    pushFollow(FOLLOW_parameter_in_equal2195);
                    lhs_param = parameter();
                    this.state._fsp--;
                    match(this.input, EQ_SYM, FOLLOW_EQ_SYM_in_equal2197);
                    pushFollow(FOLLOW_literal_in_equal2203);
                    // literal() is used here, not literal_value(), so equal() accepts fewer
                    // right-hand forms than boolean_expression does.
                    rhs_literal = literal();
                    this.state._fsp--;
                    return (SqlParser.sqlFragments[16] + lhs_param + rhs_literal + SqlParser.sqlFragments[25]);
                case 2:
                    pushFollow(FOLLOW_parameter_in_equal2218);
                    lhs_param = parameter();
                    this.state._fsp--;
                    match(this.input, NOEQ_SYM, FOLLOW_NOEQ_SYM_in_equal2220);
                    pushFollow(FOLLOW_literal_in_equal2224);
                    rhs_literal = literal();
                    this.state._fsp--;
                    return (SqlParser.sqlFragments[27] + lhs_param + rhs_literal + SqlParser.sqlFragments[26]);
                case 3:
                    pushFollow(FOLLOW_parameter_in_equal2239);
                    lhs_param = parameter();
                    this.state._fsp--;
                    match(this.input, LT_SYM, FOLLOW_LT_SYM_in_equal2241);
                    pushFollow(FOLLOW_literal_in_equal2247);
                    rhs_literal = literal();
                    this.state._fsp--;
                    return (SqlParser.sqlFragments[21] + lhs_param + rhs_literal + SqlParser.sqlFragments[24]);
                case 4:
                    pushFollow(FOLLOW_parameter_in_equal2262);
                    lhs_param = parameter();
                    this.state._fsp--;
                    match(this.input, LTEQ_SYM, FOLLOW_LTEQ_SYM_in_equal2264);
                    pushFollow(FOLLOW_literal_in_equal2268);
                    rhs_literal = literal();
                    this.state._fsp--;
                    return (SqlParser.sqlFragments[19] + lhs_param + rhs_literal + SqlParser.sqlFragments[28]);
                case 5:
                    pushFollow(FOLLOW_parameter_in_equal2283);
                    lhs_param = parameter();
                    this.state._fsp--;
                    match(this.input, GT_SYM, FOLLOW_GT_SYM_in_equal2285);
                    pushFollow(FOLLOW_literal_in_equal2291);
                    rhs_literal = literal();
                    this.state._fsp--;
                    return (SqlParser.sqlFragments[22] + lhs_param + rhs_literal + SqlParser.sqlFragments[18]);
                case 6:
                    pushFollow(FOLLOW_parameter_in_equal2306);
                    lhs_param = parameter();
                    this.state._fsp--;
                    match(this.input, GTEQ_SYM, FOLLOW_GTEQ_SYM_in_equal2308);
                    pushFollow(FOLLOW_literal_in_equal2312);
                    rhs_literal = literal();
                    this.state._fsp--;
                    return (SqlParser.sqlFragments[29] + lhs_param + rhs_literal + SqlParser.sqlFragments[23]);
                case 7:
                    pushFollow(FOLLOW_parameter_in_equal2327);
                    lhs_param = parameter();
                    this.state._fsp--;
                    match(this.input, LIKE_SYM, FOLLOW_LIKE_SYM_in_equal2329);
                    pushFollow(FOLLOW_literal_in_equal2333);
                    rhs_literal = literal();
                    this.state._fsp--;
                    return (SqlParser.sqlFragments[17] + lhs_param + rhs_literal + SqlParser.sqlFragments[20]);
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    /**
     * Wraps the STRING token's text between fragments 0 and 1. If match throws, result stays null,
     * and equal() then joins that null into its output as text.
     */
    public final String parameter() throws RecognitionException {
        String result = null;
        Token strTok = null;
        try {
            strTok = (Token) match(this.input, STRING, FOLLOW_STRING_in_parameter2361);
            result = SqlParser.sqlFragments[0] + (strTok != null ? strTok.getText() : null) + SqlParser.sqlFragments[1];
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }

    /**
     * Narrower than literal_value: only INTEGER_NUM and QUOTED_STRING are accepted. Signs,
     * REAL_NUMBER, HEX_DIGIT and the TRUE_SYM, FALSE_SYM and NULL_SYM tokens throw
     * NoViableAltException and make the method return null.
     */
    public final String literal() throws RecognitionException {
        String result = null;
        Token intTok = null;
        Token strTok = null;
        try {
            int alt11 = 2;
            int LA11_0 = this.input.LA(1);
            if (LA11_0 == INTEGER_NUM) {
                alt11 = 1;
            } else {
                if (LA11_0 == QUOTED_STRING) {
                    alt11 = 2;
                } else {
                    NoViableAltException nvae =
                            new NoViableAltException("", 9, 0, this.input);
                    throw nvae;
                }
            }
            switch (alt11) {
                case 1:
                    intTok = (Token) match(this.input, INTEGER_NUM, FOLLOW_INTEGER_NUM_in_literal2404);
                    // The integer text is kept exactly as the token carries it, between fragments
                    // 7 and 6.
                    result = SqlParser.sqlFragments[7] + (intTok != null ? intTok.getText() : null) + SqlParser.sqlFragments[6];
                    break;
                case 2:
                    strTok = (Token) match(this.input, QUOTED_STRING, FOLLOW_QUOTED_STRING_in_literal2431);
                    // The quoted text loses its first and last characters, as in literal_value,
                    // and is then wrapped in fragments 5 and 4. Text shorter than two characters
                    // makes substring throw.
                    result = SqlParser.sqlFragments[5] + (strTok != null ? strTok.getText() : null).substring(1, (strTok != null ? strTok.getText() : null).length() - 1) + SqlParser.sqlFragments[4];
                    break;
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(this.input, re);
        }
        return result;
    }
    /**
     * Follow sets, each passed to one pushFollow or match call in the rules above. In an ANTLR 3
     * BitSet, bit n of the long array marks token type n. recover() combines the sets on the
     * follow stack to decide where to stop skipping, so a wrong set changes error recovery only,
     * not which valid input parses.
     */
    public static final BitSet FOLLOW_expression_in_stat1176 = new BitSet(new long[]{
                0L});
    public static final BitSet FOLLOW_EOF_in_stat1178 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_or_expression_in_expression1224 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_and_expression_in_or_expression1272 = new BitSet(new long[]{
                2199023255554L});
    public static final BitSet FOLLOW_OR_SYM_in_or_expression1301 = new BitSet(new long[]{
                2251800082120704L});
    public static final BitSet FOLLOW_and_expression_in_or_expression1305 = new BitSet(new long[]{
                2199023255554L});
    public static final BitSet FOLLOW_boolean_expression_in_and_expression1345 = new BitSet(new long[]{
                18L});
    public static final BitSet FOLLOW_AND_SYM_in_and_expression1370 = new BitSet(new long[]{
                2251800082120704L});
    public static final BitSet FOLLOW_boolean_expression_in_and_expression1374 = new BitSet(new long[]{
                18L});
    /**
     * Each operator case in boolean_expression has its own three sets. Across all seven cases, the
     * sets after the operator share one value, and so do the sets after the literal.
     */
    public static final BitSet FOLLOW_variable_in_boolean_expression1409 = new BitSet(new long[]{
                8192L});
    public static final BitSet FOLLOW_EQ_SYM_in_boolean_expression1411 = new BitSet(new long[]{
                9368393128902656L});
    public static final BitSet FOLLOW_literal_value_in_boolean_expression1417 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_variable_in_boolean_expression1427 = new BitSet(new long[]{
                68719476736L});
    public static final BitSet FOLLOW_NOEQ_SYM_in_boolean_expression1429 = new BitSet(new long[]{
                9368393128902656L});
    public static final BitSet FOLLOW_literal_value_in_boolean_expression1433 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_variable_in_boolean_expression1443 = new BitSet(new long[]{
                1073741824L});
    public static final BitSet FOLLOW_LT_SYM_in_boolean_expression1445 = new BitSet(new long[]{
                9368393128902656L});
    public static final BitSet FOLLOW_literal_value_in_boolean_expression1451 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_variable_in_boolean_expression1461 = new BitSet(new long[]{
                536870912L});
    public static final BitSet FOLLOW_LTEQ_SYM_in_boolean_expression1463 = new BitSet(new long[]{
                9368393128902656L});
    public static final BitSet FOLLOW_literal_value_in_boolean_expression1467 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_variable_in_boolean_expression1477 = new BitSet(new long[]{
                262144L});
    public static final BitSet FOLLOW_GT_SYM_in_boolean_expression1479 = new BitSet(new long[]{
                9368393128902656L});
    public static final BitSet FOLLOW_literal_value_in_boolean_expression1485 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_variable_in_boolean_expression1495 = new BitSet(new long[]{
                131072L});
    public static final BitSet FOLLOW_GTEQ_SYM_in_boolean_expression1497 = new BitSet(new long[]{
                9368393128902656L});
    public static final BitSet FOLLOW_literal_value_in_boolean_expression1501 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_variable_in_boolean_expression1511 = new BitSet(new long[]{
                134217728L});
    public static final BitSet FOLLOW_LIKE_SYM_in_boolean_expression1513 = new BitSet(new long[]{
                9368393128902656L});
    public static final BitSet FOLLOW_literal_value_in_boolean_expression1517 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_expression_list_in_boolean_expression1527 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_LPAREN_in_expression_list1569 = new BitSet(new long[]{
                2251800082120704L});
    public static final BitSet FOLLOW_expression_in_expression_list1573 = new BitSet(new long[]{
                562949953421312L});
    public static final BitSet FOLLOW_RPAREN_in_expression_list1575 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_STRING_in_variable1606 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_QUOTED_STRING_in_literal_value1655 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_set_in_literal_value1698 = new BitSet(new long[]{
                281474985099264L});
    public static final BitSet FOLLOW_set_in_literal_value1709 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_HEX_DIGIT_in_literal_value1725 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_TRUE_SYM_in_literal_value1770 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_FALSE_SYM_in_literal_value1819 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_NULL_SYM_in_literal_value1867 = new BitSet(new long[]{
                2L});
    /**
     * The sets for where() and its helper rules start here. The sets after each operator in
     * equal() share one value, which differs from the one boolean_expression uses at the same
     * point.
     */
    public static final BitSet FOLLOW_INTEGER_NUM_in_where1935 = new BitSet(new long[]{
                8192L});
    public static final BitSet FOLLOW_EQ_SYM_in_where1937 = new BitSet(new long[]{
                8388608L});
    public static final BitSet FOLLOW_INTEGER_NUM_in_where1941 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_quoteEqual_in_where1953 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_and_in_where1983 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_or_in_where2020 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_quoteEqual_in_and2069 = new BitSet(new long[]{
                16L});
    public static final BitSet FOLLOW_AND_SYM_in_and2071 = new BitSet(new long[]{
                2251800082120704L});
    public static final BitSet FOLLOW_quoteEqual_in_and2075 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_quoteEqual_in_or2097 = new BitSet(new long[]{
                2199023255552L});
    public static final BitSet FOLLOW_OR_SYM_in_or2099 = new BitSet(new long[]{
                2251800082120704L});
    public static final BitSet FOLLOW_quoteEqual_in_or2103 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_equal_in_quoteEqual2126 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_LPAREN_in_quoteEqual2157 = new BitSet(new long[]{
                2251799813685248L});
    public static final BitSet FOLLOW_equal_in_quoteEqual2161 = new BitSet(new long[]{
                562949953421312L});
    public static final BitSet FOLLOW_RPAREN_in_quoteEqual2163 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_parameter_in_equal2195 = new BitSet(new long[]{
                8192L});
    public static final BitSet FOLLOW_EQ_SYM_in_equal2197 = new BitSet(new long[]{
                70368752566272L});
    public static final BitSet FOLLOW_literal_in_equal2203 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_parameter_in_equal2218 = new BitSet(new long[]{
                68719476736L});
    public static final BitSet FOLLOW_NOEQ_SYM_in_equal2220 = new BitSet(new long[]{
                70368752566272L});
    public static final BitSet FOLLOW_literal_in_equal2224 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_parameter_in_equal2239 = new BitSet(new long[]{
                1073741824L});
    public static final BitSet FOLLOW_LT_SYM_in_equal2241 = new BitSet(new long[]{
                70368752566272L});
    public static final BitSet FOLLOW_literal_in_equal2247 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_parameter_in_equal2262 = new BitSet(new long[]{
                536870912L});
    public static final BitSet FOLLOW_LTEQ_SYM_in_equal2264 = new BitSet(new long[]{
                70368752566272L});
    public static final BitSet FOLLOW_literal_in_equal2268 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_parameter_in_equal2283 = new BitSet(new long[]{
                262144L});
    public static final BitSet FOLLOW_GT_SYM_in_equal2285 = new BitSet(new long[]{
                70368752566272L});
    public static final BitSet FOLLOW_literal_in_equal2291 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_parameter_in_equal2306 = new BitSet(new long[]{
                131072L});
    public static final BitSet FOLLOW_GTEQ_SYM_in_equal2308 = new BitSet(new long[]{
                70368752566272L});
    public static final BitSet FOLLOW_literal_in_equal2312 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_parameter_in_equal2327 = new BitSet(new long[]{
                134217728L});
    public static final BitSet FOLLOW_LIKE_SYM_in_equal2329 = new BitSet(new long[]{
                70368752566272L});
    public static final BitSet FOLLOW_literal_in_equal2333 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_STRING_in_parameter2361 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_INTEGER_NUM_in_literal2404 = new BitSet(new long[]{
                2L});
    public static final BitSet FOLLOW_QUOTED_STRING_in_literal2431 = new BitSet(new long[]{
                2L});
    /**
     * Holds 35 text pieces, indices 0 to 34, which the rules and the keyword literals insert into
     * their results. Each use refers to an index by number, so inserting or removing an entry
     * shifts every later use. Static initializers run in textual order, so this table is filled
     * before any constructor can run.
     */
    private static final String[] sqlFragments = decodeAll(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", ""});

    // Decodes every entry of the array in place and returns it.
    private static String[] decodeAll(String[] encoded) {
        // Writes each result back into the same array, so the array passed in is the one returned
        // and no copy is made.
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = decode(encoded[i]);
        }
        return encoded;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles through five values by position. Index 7, for example, uses 7 % 5 =
            // 2 and so the third mask. Because XOR is its own inverse, applying decode twice gives
            // back the original text.
            switch (i % 5) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 105;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // intern() returns the canonical String instance, so equal decoded strings share one
        // object.
        return new String(chars).intern();
    }
}
