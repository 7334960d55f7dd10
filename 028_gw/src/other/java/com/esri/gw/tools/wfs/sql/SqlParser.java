/*
 * Recognizes filter expressions from an ANTLR 3 token stream through two separate families of
 * rules. The first family starts at stat and builds nested lists. or_expression collects the
 * results of and_expression, and each of those collects BooleanExpression objects, or, for a
 * parenthesized group, the list returned by a recursive call to expression. The second family
 * starts at where and builds a String. It wraps parameter names and literal values in fragments
 * taken from a decoded string table, and it handles one comparison or one AND/OR of two
 * comparisons. Every rule pushes a FOLLOW set before a sub-rule call and pops it afterwards. On a
 * RecognitionException, a rule reports the error, resynchronizes and returns whatever it had
 * built, often null.
 */
package com.esri.gw.tools.wfs.sql;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Extends the ANTLR Parser. Rules read tokens from the TokenStream given to the constructor and
 * keep the follow stack and error flags in a RecognizerSharedState, so each rule call moves the
 * shared stream position forward for the next one.
 */
public class SqlParser extends Parser {
	/**
	 * Display names indexed by token type. The static block fills it with 62 entries, one for each
	 * type from 0 to 61 in type order, all obtained through decodeString.
	 */
	public static final String[] tokenNames;
	/**
	 * Equals the stream's end-of-input marker. stat passes -1 directly to match, and where
	 * compares lookahead values against -1 to detect the end of input.
	 */
	public static final int EOF = -1;
	/**
	 * Token type codes shared with the lexer that produces the stream. The rules compare LA
	 * results against these numbers written as literals, for example 41 for OR_SYM and 51 for
	 * STRING, so changing a value here does not change what the rules accept.
	 */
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
	 * Each FOLLOW set is a bit mask in which bit n stands for token type n. It lists the types
	 * that may come right after the element named in the field, and bit 1 (value 2L) is the ANTLR
	 * end-of-rule marker. pushFollow puts a set on the stack that recover uses to decide which
	 * tokens to skip after an error.
	 */
	public static final BitSet FOLLOW_expression_in_stat1176;
	public static final BitSet FOLLOW_EOF_in_stat1178;
	public static final BitSet FOLLOW_or_expression_in_expression1224;
	public static final BitSet FOLLOW_and_expression_in_or_expression1272;
	public static final BitSet FOLLOW_OR_SYM_in_or_expression1301;
	public static final BitSet FOLLOW_and_expression_in_or_expression1305;
	public static final BitSet FOLLOW_boolean_expression_in_and_expression1345;
	public static final BitSet FOLLOW_AND_SYM_in_and_expression1370;
	public static final BitSet FOLLOW_boolean_expression_in_and_expression1374;
	public static final BitSet FOLLOW_variable_in_boolean_expression1409;
	public static final BitSet FOLLOW_EQ_SYM_in_boolean_expression1411;
	public static final BitSet FOLLOW_literal_value_in_boolean_expression1417;
	public static final BitSet FOLLOW_variable_in_boolean_expression1427;
	public static final BitSet FOLLOW_NOEQ_SYM_in_boolean_expression1429;
	public static final BitSet FOLLOW_literal_value_in_boolean_expression1433;
	public static final BitSet FOLLOW_variable_in_boolean_expression1443;
	public static final BitSet FOLLOW_LT_SYM_in_boolean_expression1445;
	public static final BitSet FOLLOW_literal_value_in_boolean_expression1451;
	public static final BitSet FOLLOW_variable_in_boolean_expression1461;
	public static final BitSet FOLLOW_LTEQ_SYM_in_boolean_expression1463;
	public static final BitSet FOLLOW_literal_value_in_boolean_expression1467;
	public static final BitSet FOLLOW_variable_in_boolean_expression1477;
	public static final BitSet FOLLOW_GT_SYM_in_boolean_expression1479;
	public static final BitSet FOLLOW_literal_value_in_boolean_expression1485;
	public static final BitSet FOLLOW_variable_in_boolean_expression1495;
	public static final BitSet FOLLOW_GTEQ_SYM_in_boolean_expression1497;
	public static final BitSet FOLLOW_literal_value_in_boolean_expression1501;
	public static final BitSet FOLLOW_variable_in_boolean_expression1511;
	public static final BitSet FOLLOW_LIKE_SYM_in_boolean_expression1513;
	public static final BitSet FOLLOW_literal_value_in_boolean_expression1517;
	public static final BitSet FOLLOW_expression_list_in_boolean_expression1527;
	public static final BitSet FOLLOW_LPAREN_in_expression_list1569;
	public static final BitSet FOLLOW_expression_in_expression_list1573;
	public static final BitSet FOLLOW_RPAREN_in_expression_list1575;
	public static final BitSet FOLLOW_STRING_in_variable1606;
	public static final BitSet FOLLOW_QUOTED_STRING_in_literal_value1655;
	public static final BitSet FOLLOW_set_in_literal_value1698;
	public static final BitSet FOLLOW_set_in_literal_value1709;
	public static final BitSet FOLLOW_HEX_DIGIT_in_literal_value1725;
	public static final BitSet FOLLOW_TRUE_SYM_in_literal_value1770;
	public static final BitSet FOLLOW_FALSE_SYM_in_literal_value1819;
	public static final BitSet FOLLOW_NULL_SYM_in_literal_value1867;
	/**
	 * The FOLLOW sets for the where family mirror those rules. After an operator they list only
	 * INTEGER_NUM and QUOTED_STRING, because literal accepts just those two types.
	 */
	public static final BitSet FOLLOW_INTEGER_NUM_in_where1935;
	public static final BitSet FOLLOW_EQ_SYM_in_where1937;
	public static final BitSet FOLLOW_INTEGER_NUM_in_where1941;
	public static final BitSet FOLLOW_quoteEqual_in_where1953;
	public static final BitSet FOLLOW_and_in_where1983;
	public static final BitSet FOLLOW_or_in_where2020;
	public static final BitSet FOLLOW_quoteEqual_in_and2069;
	public static final BitSet FOLLOW_AND_SYM_in_and2071;
	public static final BitSet FOLLOW_quoteEqual_in_and2075;
	public static final BitSet FOLLOW_quoteEqual_in_or2097;
	public static final BitSet FOLLOW_OR_SYM_in_or2099;
	public static final BitSet FOLLOW_quoteEqual_in_or2103;
	public static final BitSet FOLLOW_equal_in_quoteEqual2126;
	public static final BitSet FOLLOW_LPAREN_in_quoteEqual2157;
	public static final BitSet FOLLOW_equal_in_quoteEqual2161;
	public static final BitSet FOLLOW_RPAREN_in_quoteEqual2163;
	public static final BitSet FOLLOW_parameter_in_equal2195;
	public static final BitSet FOLLOW_EQ_SYM_in_equal2197;
	public static final BitSet FOLLOW_literal_in_equal2203;
	public static final BitSet FOLLOW_parameter_in_equal2218;
	public static final BitSet FOLLOW_NOEQ_SYM_in_equal2220;
	public static final BitSet FOLLOW_literal_in_equal2224;
	public static final BitSet FOLLOW_parameter_in_equal2239;
	public static final BitSet FOLLOW_LT_SYM_in_equal2241;
	public static final BitSet FOLLOW_literal_in_equal2247;
	public static final BitSet FOLLOW_parameter_in_equal2262;
	public static final BitSet FOLLOW_LTEQ_SYM_in_equal2264;
	public static final BitSet FOLLOW_literal_in_equal2268;
	public static final BitSet FOLLOW_parameter_in_equal2283;
	public static final BitSet FOLLOW_GT_SYM_in_equal2285;
	public static final BitSet FOLLOW_literal_in_equal2291;
	public static final BitSet FOLLOW_parameter_in_equal2306;
	public static final BitSet FOLLOW_GTEQ_SYM_in_equal2308;
	public static final BitSet FOLLOW_literal_in_equal2312;
	public static final BitSet FOLLOW_parameter_in_equal2327;
	public static final BitSet FOLLOW_LIKE_SYM_in_equal2329;
	public static final BitSet FOLLOW_literal_in_equal2333;
	public static final BitSet FOLLOW_STRING_in_parameter2361;
	public static final BitSet FOLLOW_INTEGER_NUM_in_literal2404;
	public static final BitSet FOLLOW_QUOTED_STRING_in_literal2431;
	/**
	 * Raw table entries unpacked by the static block, 97 of them. Each one is addressed by the
	 * index that decodeString computes from its id argument.
	 */
	private static final String[] encodedStrings;
	/**
	 * Per-index cache for decodeString. An entry stays null until first requested and then holds
	 * the interned decoded text, so every later request returns the same instance.
	 */
	private static final String[] decodedStrings;

	/**
	 * Returns an empty array because this parser delegates no rules to other parsers.
	 */
	public Parser[] getDelegates() {
		return new Parser[0];
	}

	/**
	 * Creates a fresh RecognizerSharedState, so the follow stack, error counters and recovery flag
	 * of this parser start empty and are not shared.
	 */
	public SqlParser(TokenStream input) {
		this(input, new RecognizerSharedState());
	}

	/**
	 * Passing an existing state lets several recognizers share one follow stack, one backtracking
	 * level and one set of error flags.
	 */
	public SqlParser(TokenStream input, RecognizerSharedState state) {
		super(input, state);
	}

	/**
	 * The base recognizer uses these names when it builds error messages for mismatched tokens.
	 */
	public String[] getTokenNames() {
		return SqlParser.tokenNames;
	}

	/**
	 * Returns a decoded table entry instead of a literal name.
	 */
	public String getGrammarFileName() {
		return decodeString(20148, -20394);
	}

	/**
	 * The empty body means nothing is printed. The base class's reportError still counts the
	 * syntax error and enters error-recovery mode, so callers learn of a failure only from a null
	 * or partial result or from the syntax error count.
	 */
	public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
	}

	/**
	 * Top rule of the list family. It parses one expression and then requires end of input, so
	 * leftover tokens cause a mismatch at EOF. Example: the tokens STRING EQ_SYM INTEGER_NUM EOF
	 * return [[A]], where A is one BooleanExpression.
	 */
	public final Object stat() throws Exception, RecognitionException {
		Object result = null;
		try {
			// The FOLLOW set pushed here is empty (0L). Each pushFollow must be paired with the
			// _fsp decrement after the call, or the stack that recover reads goes out of step.
			pushFollow(FOLLOW_expression_in_stat1176);
			Object expressionResult = expression();
			this.state._fsp--;
			// Matches EOF (-1). result is assigned only after this match, so if the match throws,
			// the catch reports and recovers and the method returns null even though the
			// expression itself parsed.
			match(this.input, -1, FOLLOW_EOF_in_stat1178);
			result = expressionResult;
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return result;
	}

	/**
	 * A pass-through that returns the list from or_expression unchanged. expression_list calls it
	 * recursively for parenthesized groups, so a group is parsed with the full OR/AND precedence.
	 */
	public final Object expression() throws Exception, RecognitionException {
		Object result = null;
		try {
			pushFollow(FOLLOW_or_expression_in_expression1224);
			result = or_expression();
			this.state._fsp--;
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return result;
	}

	/**
	 * Builds the OR level as an ArrayList with one element per alternative, in input order, and
	 * each element is the list that an and_expression returned. For a = 1 AND b = 2 OR c = 3 the
	 * result is [[A, B], [C]], with A, B and C being BooleanExpressions. A lone comparison still
	 * comes back wrapped twice, as [[A]].
	 */
	public final Object or_expression() throws Exception, RecognitionException {
		List<Object> list = null;
		try {
			pushFollow(FOLLOW_and_expression_in_or_expression1272);
			Object first = and_expression();
			this.state._fsp--;
			// Errors inside the first operand are caught by and_expression itself. The null or
			// partial list it then returns is still added here as the first element.
			list = new ArrayList<>();
			list.add(first);
			// Keeps looping while the next token is OR_SYM (41). Any other token, such as EOF or
			// RPAREN, ends the loop and is left for the caller to match.
			while (true) {
				int i = 2;
				int j = this.input.LA(1);
				if (j == 41) {
					i = 1;
				}
				switch (i) {
				case 1:
					match(this.input, 41, FOLLOW_OR_SYM_in_or_expression1301);
					pushFollow(FOLLOW_and_expression_in_or_expression1305);
					Object next = and_expression();
					this.state._fsp--;
					list.add(next);
					break;
				default:
					return list;
				}
			}
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		// Reached only after a caught RecognitionException, since the normal exit is the return
		// inside the loop. list then holds whatever operands were parsed before the error.
		return list;
	}

	/**
	 * Has the same shape as or_expression one level down. It collects boolean_expression results
	 * separated by AND_SYM (4), which makes AND bind tighter than OR, and the loop stops at the
	 * first token that is not AND_SYM.
	 */
	public final Object and_expression() throws Exception, RecognitionException {
		List<Object> list = null;
		try {
			pushFollow(FOLLOW_boolean_expression_in_and_expression1345);
			Object first = boolean_expression();
			this.state._fsp--;
			list = new ArrayList<>();
			list.add(first);
			while (true) {
				int i = 2;
				int j = this.input.LA(1);
				if (j == 4) {
					i = 1;
				}
				switch (i) {
				case 1:
					match(this.input, 4, FOLLOW_AND_SYM_in_and_expression1370);
					pushFollow(FOLLOW_boolean_expression_in_and_expression1374);
					Object next = boolean_expression();
					this.state._fsp--;
					list.add(next);
					break;
				default:
					return list;
				}
			}
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return list;
	}

	/**
	 * Picks a comparison from two tokens of lookahead, either STRING followed by one of seven
	 * operators, or LPAREN for a nested group. k starts at 8, but every path that does not begin
	 * with LPAREN either reassigns k or throws, so the value 8 is reached only through LPAREN.
	 */
	public final Object boolean_expression() throws Exception, RecognitionException {
		Object result = null;
		try {
			Object listResult;
			String str1;
			String str2;
			int k = 8;
			int m = this.input.LA(1);
			switch (m) {
			case 51:
				// The second token picks the operator: STRING followed by LTEQ_SYM (29), for
				// example, gives k = 4. A STRING followed by any other type throws
				// NoViableAltException for decision 3, state 1, and the catch below reports it and
				// recovers.
				int n = this.input.LA(2);
				switch (n) {
				case 27:
					k = 7;
					break;
				case 29:
					k = 4;
					break;
				case 30:
					k = 3;
					break;
				case 13:
					k = 1;
					break;
				case 36:
					k = 2;
					break;
				case 18:
					k = 5;
					break;
				case 17:
					k = 6;
					break;
				default:
					throw new NoViableAltException("", 3, 1, this.input);
				}
				break;
			case 28:
				k = 8;
				break;
			default:
				// Any other first token fails here with decision 3, state 0. This includes
				// QUOTED_STRING or INTEGER_NUM, because a comparison must start with the variable.
				throw new NoViableAltException("", 3, 0, this.input);
			}
			// Each comparison case follows the same steps: the variable text, the operator matched
			// by its type, the literal_value text, and then a BooleanExpression built from an
			// operator-specific decoded entry plus those two texts. The case numbers are not in
			// operator order, so the k values chosen above must stay matched to these cases.
			switch (k) {
			case 7:
				pushFollow(FOLLOW_variable_in_boolean_expression1511);
				str1 = variable();
				this.state._fsp--;
				match(this.input, 27, FOLLOW_LIKE_SYM_in_boolean_expression1513);
				pushFollow(FOLLOW_literal_value_in_boolean_expression1517);
				str2 = literal_value();
				this.state._fsp--;
				result = new BooleanExpression(decodeString(20116, -21673), str1, str2);
				break;
			case 6:
				pushFollow(FOLLOW_variable_in_boolean_expression1495);
				str1 = variable();
				this.state._fsp--;
				match(this.input, 17, FOLLOW_GTEQ_SYM_in_boolean_expression1497);
				pushFollow(FOLLOW_literal_value_in_boolean_expression1501);
				str2 = literal_value();
				this.state._fsp--;
				result = new BooleanExpression(decodeString(20109, -381), str1, str2);
				break;
			case 5:
				pushFollow(FOLLOW_variable_in_boolean_expression1477);
				str1 = variable();
				this.state._fsp--;
				match(this.input, 18, FOLLOW_GT_SYM_in_boolean_expression1479);
				pushFollow(FOLLOW_literal_value_in_boolean_expression1485);
				str2 = literal_value();
				this.state._fsp--;
				result = new BooleanExpression(decodeString(20223, 11301), str1, str2);
				break;
			case 4:
				pushFollow(FOLLOW_variable_in_boolean_expression1461);
				str1 = variable();
				this.state._fsp--;
				match(this.input, 29, FOLLOW_LTEQ_SYM_in_boolean_expression1463);
				pushFollow(FOLLOW_literal_value_in_boolean_expression1467);
				str2 = literal_value();
				this.state._fsp--;
				result = new BooleanExpression(decodeString(20125, -32653), str1, str2);
				break;
			case 3:
				pushFollow(FOLLOW_variable_in_boolean_expression1443);
				str1 = variable();
				this.state._fsp--;
				match(this.input, 30, FOLLOW_LT_SYM_in_boolean_expression1445);
				pushFollow(FOLLOW_literal_value_in_boolean_expression1451);
				str2 = literal_value();
				this.state._fsp--;
				result = new BooleanExpression(decodeString(20100, 9493), str1, str2);
				break;
			case 2:
				pushFollow(FOLLOW_variable_in_boolean_expression1427);
				str1 = variable();
				this.state._fsp--;
				match(this.input, 36, FOLLOW_NOEQ_SYM_in_boolean_expression1429);
				pushFollow(FOLLOW_literal_value_in_boolean_expression1433);
				str2 = literal_value();
				this.state._fsp--;
				result = new BooleanExpression(decodeString(20198, -3898), str1, str2);
				break;
			case 1:
				pushFollow(FOLLOW_variable_in_boolean_expression1409);
				str1 = variable();
				this.state._fsp--;
				match(this.input, 13, FOLLOW_EQ_SYM_in_boolean_expression1411);
				pushFollow(FOLLOW_literal_value_in_boolean_expression1417);
				str2 = literal_value();
				this.state._fsp--;
				result = new BooleanExpression(decodeString(20194, 1708), str1, str2);
				break;
			// A parenthesized group adds the inner expression's nested list as a single element.
			// For example, (a = 1 OR b = 2) AND c = 3 yields [[[[A], [B]], C]].
			case 8:
				pushFollow(FOLLOW_expression_list_in_boolean_expression1527);
				listResult = expression_list();
				this.state._fsp--;
				result = listResult;
			}
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return result;
	}

	/**
	 * Matches LPAREN (28), then the recursive expression, then RPAREN (49). The inner result is
	 * stored only after the closing parenthesis is matched, so if matching RPAREN throws, the
	 * method returns null after recovery.
	 */
	public final Object expression_list() throws Exception, RecognitionException {
		Object result = null;
		try {
			match(this.input, 28, FOLLOW_LPAREN_in_expression_list1569);
			pushFollow(FOLLOW_expression_in_expression_list1573);
			Object inner = expression();
			this.state._fsp--;
			match(this.input, 49, FOLLOW_RPAREN_in_expression_list1575);
			result = inner;
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return result;
	}

	/**
	 * Matches one STRING (51) token and returns its text unchanged. If the match throws, the
	 * method returns null after recovery.
	 */
	public final String variable() throws RecognitionException {
		String str = null;
		try {
			Token token = (Token) match(this.input, 51, FOLLOW_STRING_in_variable1606);
			str = token != null ? token.getText() : null;
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return str;
	}

	/**
	 * Chooses among six kinds of literal from one token: QUOTED_STRING, a number with an optional
	 * sign, HEX_DIGIT, TRUE_SYM, FALSE_SYM and NULL_SYM. The three keyword literals return decoded
	 * table entries rather than token text. i starts at 6, but it is always overwritten or the
	 * method throws before i is read.
	 */
	public final String literal_value() throws RecognitionException {
		String str = null;
		try {
			int i = 6;
			int j = this.input.LA(1);
			switch (j) {
			case 20:
				i = 3;
				break;
			case 39:
				i = 6;
				break;
			case 15:
				i = 5;
				break;
			case 53:
				i = 4;
				break;
			// MINUS, PLUS, INTEGER_NUM and REAL_NUMBER all lead to the number case, which deals
			// with the optional sign itself.
			case 32:
			case 43:
			case 23:
			case 48:
				i = 2;
				break;
			case 46:
				i = 1;
				break;
			default:
				throw new NoViableAltException("", 5, 0, this.input);
			}
			switch (i) {
			case 6:
				match(this.input, 39, FOLLOW_NULL_SYM_in_literal_value1867);
				str = decodeString(20111, 11832);
				break;
			case 5:
				match(this.input, 15, FOLLOW_FALSE_SYM_in_literal_value1819);
				str = decodeString(20222, -25744);
				break;
			case 4:
				match(this.input, 53, FOLLOW_TRUE_SYM_in_literal_value1770);
				str = decodeString(20209, 8616);
				break;
			case 3:
				Token hexToken = (Token) match(this.input, 20, FOLLOW_HEX_DIGIT_in_literal_value1725);
				str = hexToken != null ? hexToken.getText() : null;
				break;
			case 2:
				// A sign is taken only when the current token is MINUS (32) or PLUS (43).
				// Otherwise k stays 2 and no token is consumed for the sign.
				int k = 2;
				int m = this.input.LA(1);
				if ((m == 32) || (m == 43)) {
					k = 1;
				}
				Token signToken = null;
				switch (k) {
				case 1:
					signToken = this.input.LT(1);
					// Checks the type again and then consumes the token directly, clearing
					// errorRecovery. These are the same two effects a successful match has,
					// because this set of types is not matched through match.
					if ((this.input.LA(1) == 32) || (this.input.LA(1) == 43)) {
						this.input.consume();
						this.state.errorRecovery = false;
					} else {
						throw new MismatchedSetException(null, this.input);
					}
					break;
				}
				// After the optional sign, the current token must be INTEGER_NUM (23) or
				// REAL_NUMBER (48). Anything else, such as a second sign, throws
				// MismatchedSetException.
				Token numberToken = this.input.LT(1);
				if ((this.input.LA(1) == 23) || (this.input.LA(1) == 48)) {
					this.input.consume();
					this.state.errorRecovery = false;
				} else {
					throw new MismatchedSetException(null, this.input);
				}
				str = "";
				String signText = signToken != null ? signToken.getText() : null;
				String signPrefix;
				if (signText != null && signText.equalsIgnoreCase("")) {
					signPrefix = "";
				} else {
					signPrefix = "";
				}
				str = str + signPrefix;
				// Appends the number token's own text, for example 3.5 for a REAL_NUMBER, after
				// the prefix chosen above.
				str = str + (numberToken != null ? numberToken.getText() : null);
				break;
			case 1:
				// Removes the first and last characters of the token text, which takes off its
				// quote marks, so a token 'abc' yields abc. The token text must be at least two
				// characters long, because substring throws on shorter text.
				Token quotedToken = (Token) match(this.input, 46, FOLLOW_QUOTED_STRING_in_literal_value1655);
				str = (quotedToken != null ? quotedToken.getText() : null).substring(1,
						(quotedToken != null ? quotedToken.getText() : null).length() - 1);
			}
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return str;
	}

	/**
	 * Entry point of the string-building family. Before consuming anything it picks one of four
	 * forms: INTEGER_NUM = INTEGER_NUM, a single comparison, two comparisons joined by AND, or two
	 * joined by OR. Each comparison may be wrapped in one pair of parentheses. Only the lookahead
	 * for alternative 2 tests for EOF, and where never matches EOF itself, so tokens after the
	 * chosen form stay in the stream.
	 */
	public final String where() throws RecognitionException {
		String str = null;
		try {
			// Chooses the alternative from up to six tokens of lookahead.
			int alt = 4;
			switch (this.input.LA(1)) {
			// A leading INTEGER_NUM selects alternative 1 without more lookahead. The matches
			// below then require EQ_SYM followed by a second INTEGER_NUM.
			case 23:
				alt = 1;
				break;
			// For the form STRING operator literal, LA(2) must be one of the seven comparison
			// types and LA(3) must be INTEGER_NUM or QUOTED_STRING. LA(4) then decides the
			// alternative: EOF gives 2, AND_SYM gives 3 and OR_SYM gives 4. For example, STRING
			// EQ_SYM QUOTED_STRING AND_SYM sets alt to 3.
			case 51:
				switch (this.input.LA(2)) {
				case 13:
					switch (this.input.LA(3)) {
					case 23:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 12, this.input);
						}
						break;
					case 46:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 13, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 4, this.input);
					}
					break;
				case 17:
					switch (this.input.LA(3)) {
					case 23:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 22, this.input);
						}
						break;
					case 46:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 23, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 9, this.input);
					}
					break;
				case 18:
					switch (this.input.LA(3)) {
					case 23:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 20, this.input);
						}
						break;
					case 46:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 21, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 8, this.input);
					}
					break;
				case 27:
					switch (this.input.LA(3)) {
					case 23:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 24, this.input);
						}
						break;
					case 46:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 25, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 10, this.input);
					}
					break;
				case 29:
					switch (this.input.LA(3)) {
					case 23:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 18, this.input);
						}
						break;
					case 46:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 19, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 7, this.input);
					}
					break;
				case 30:
					switch (this.input.LA(3)) {
					case 23:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 16, this.input);
						}
						break;
					case 46:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 17, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 6, this.input);
					}
					break;
				case 36:
					switch (this.input.LA(3)) {
					case 23:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 14, this.input);
						}
						break;
					case 46:
						switch (this.input.LA(4)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 15, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 5, this.input);
					}
					break;
				default:
					throw new NoViableAltException("", 6, 2, this.input);
				}
				break;
			// A parenthesized first comparison shifts every position by two: LA(2) is STRING,
			// LA(3) the operator, LA(4) the literal and LA(5) RPAREN. LA(6) then holds the EOF,
			// AND_SYM or OR_SYM that chooses the alternative, and every failure at LA(6) in this
			// branch reports state 50.
			case 28:
				if (this.input.LA(2) != 51) {
					throw new NoViableAltException("", 6, 3, this.input);
				}
				switch (this.input.LA(3)) {
				case 13:
					switch (this.input.LA(4)) {
					case 23:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 36, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					case 46:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 37, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 26, this.input);
					}
					break;
				case 17:
					switch (this.input.LA(4)) {
					case 23:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 46, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					case 46:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 47, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 31, this.input);
					}
					break;
				case 18:
					switch (this.input.LA(4)) {
					case 23:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 44, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					case 46:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 45, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 30, this.input);
					}
					break;
				case 27:
					switch (this.input.LA(4)) {
					case 23:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 48, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					case 46:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 49, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 32, this.input);
					}
					break;
				case 29:
					switch (this.input.LA(4)) {
					case 23:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 42, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					case 46:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 43, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 29, this.input);
					}
					break;
				case 30:
					switch (this.input.LA(4)) {
					case 23:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 40, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					case 46:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 41, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 28, this.input);
					}
					break;
				case 36:
					switch (this.input.LA(4)) {
					case 23:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 38, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					case 46:
						if (this.input.LA(5) != 49) {
							throw new NoViableAltException("", 6, 39, this.input);
						}
						switch (this.input.LA(6)) {
						case -1:
							alt = 2;
							break;
						case 4:
							alt = 3;
							break;
						case 41:
							alt = 4;
							break;
						default:
							throw new NoViableAltException("", 6, 50, this.input);
						}
						break;
					default:
						throw new NoViableAltException("", 6, 27, this.input);
					}
					break;
				default:
					throw new NoViableAltException("", 6, 11, this.input);
				}
				break;
			default:
				throw new NoViableAltException("", 6, 0, this.input);
			}
			// Alternative 1 consumes its three tokens but builds no text from them. Alternatives 2
			// to 4 return the string produced by the rule they call.
			switch (alt) {
			case 1:
				match(this.input, 23, FOLLOW_INTEGER_NUM_in_where1935);
				match(this.input, 13, FOLLOW_EQ_SYM_in_where1937);
				match(this.input, 23, FOLLOW_INTEGER_NUM_in_where1941);
				str = "";
				break;
			case 2:
				pushFollow(FOLLOW_quoteEqual_in_where1953);
				String str1 = quoteEqual();
				this.state._fsp--;
				str = str1;
				break;
			case 3:
				pushFollow(FOLLOW_and_in_where1983);
				String str2 = and();
				this.state._fsp--;
				str = str2;
				break;
			case 4:
				pushFollow(FOLLOW_or_in_where2020);
				String str3 = or();
				this.state._fsp--;
				str = str3;
				break;
			}
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return str;
	}

	/**
	 * Parses exactly two comparisons joined by one AND_SYM. It returns a decoded opening fragment,
	 * the first comparison's string, the second comparison's string and a decoded closing
	 * fragment, joined with nothing between the two operand strings. A third operand is not
	 * consumed here.
	 */
	public final String and() throws RecognitionException {
		String str = null;
		try {
			pushFollow(FOLLOW_quoteEqual_in_and2069);
			String str1 = quoteEqual();
			this.state._fsp--;
			match(this.input, 4, FOLLOW_AND_SYM_in_and2071);
			pushFollow(FOLLOW_quoteEqual_in_and2075);
			String str2 = quoteEqual();
			this.state._fsp--;
			str = decodeString(20124, -10501) + str1 + str2 + decodeString(20097, 7794);
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return str;
	}

	/**
	 * The OR_SYM counterpart of and. It is built the same way but from its own pair of decoded
	 * fragments.
	 */
	public final String or() throws RecognitionException {
		String str = null;
		try {
			pushFollow(FOLLOW_quoteEqual_in_or2097);
			String str1 = quoteEqual();
			this.state._fsp--;
			match(this.input, 41, FOLLOW_OR_SYM_in_or2099);
			pushFollow(FOLLOW_quoteEqual_in_or2103);
			String str2 = quoteEqual();
			this.state._fsp--;
			str = decodeString(20157, 21703) + str1 + str2 + decodeString(20118, -20058);
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return str;
	}

	/**
	 * Parses one comparison, either bare or inside one pair of parentheses, and returns the result
	 * of equal either way, so the parentheses add no text. Only one level of parentheses is
	 * accepted, because the inside is parsed by equal and not by quoteEqual.
	 */
	public final String quoteEqual() throws RecognitionException {
		String str = null;

		try {
			// LPAREN (28) selects the parenthesized form and STRING (51) the bare form. Any other
			// token fails with decision 7 before anything is consumed.
			int j = this.input.LA(1);
			int k;
			switch (j) {
			case 28:
				k = 2;
				break;
			case 51:
				k = 1;
				break;
			default:
				throw new NoViableAltException("", 7, 0, this.input);
			}
			switch (k) {
			case 2:
				match(this.input, 28, FOLLOW_LPAREN_in_quoteEqual2157);
				pushFollow(FOLLOW_equal_in_quoteEqual2161);
				String str2 = equal();
				this.state._fsp--;
				// If matching RPAREN throws after equal has succeeded, str stays null and the
				// comparison text is lost.
				match(this.input, 49, FOLLOW_RPAREN_in_quoteEqual2163);
				str = str2;
				break;
			case 1:
				pushFollow(FOLLOW_equal_in_quoteEqual2126);
				String str1 = equal();
				this.state._fsp--;
				str = str1;
				break;
			}
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return str;
	}

	/**
	 * Works like the comparisons in boolean_expression but returns text: the wrapped name from
	 * parameter followed by the wrapped value from literal, enclosed in a pair of decoded
	 * fragments chosen per operator. The first token must be STRING and the second one of the
	 * seven operators. The operator token adds no text of its own; it only selects which fragments
	 * are used.
	 */
	public final String equal() throws RecognitionException {
		String str = null;

		try {
			int i = 7;
			int j = this.input.LA(1);
			switch (j) {
			case 51:
				// The operator is read from LA(2) while the STRING is still unconsumed. Any type
				// other than the seven comparison operators throws for decision 8, state 1, so i's
				// initial 7 is never used as is.
				int k = this.input.LA(2);
				switch (k) {
				case 18:
					i = 5;
					break;
				case 17:
					i = 6;
					break;
				case 36:
					i = 2;
					break;
				case 29:
					i = 4;
					break;
				case 30:
					i = 3;
					break;
				case 13:
					i = 1;
					break;
				case 27:
					i = 7;
					break;
				default:
					throw new NoViableAltException("", 8, 1, this.input);
				}
				String str1;
				String str2;
				switch (i) {
				case 7:
					pushFollow(FOLLOW_parameter_in_equal2327);
					str1 = parameter();
					this.state._fsp--;
					match(this.input, 27, FOLLOW_LIKE_SYM_in_equal2329);
					pushFollow(FOLLOW_literal_in_equal2333);
					str2 = literal();
					this.state._fsp--;
					str = decodeString(20142, -18968) + str1 + str2 + decodeString(20218, -3753);
					break;
				case 6:
					pushFollow(FOLLOW_parameter_in_equal2306);
					str1 = parameter();
					this.state._fsp--;
					match(this.input, 17, FOLLOW_GTEQ_SYM_in_equal2308);
					pushFollow(FOLLOW_literal_in_equal2312);
					str2 = literal();
					this.state._fsp--;
					str = decodeString(20151, 21404) + str1 + str2 + decodeString(20134, -31067);
					break;
				case 5:
					pushFollow(FOLLOW_parameter_in_equal2283);
					str1 = parameter();
					this.state._fsp--;
					match(this.input, 18, FOLLOW_GT_SYM_in_equal2285);
					pushFollow(FOLLOW_literal_in_equal2291);
					str2 = literal();
					this.state._fsp--;
					str = decodeString(20152, -25711) + str1 + str2 + decodeString(20204, -9385);
					break;
				case 4:
					pushFollow(FOLLOW_parameter_in_equal2262);
					str1 = parameter();
					this.state._fsp--;
					match(this.input, 29, FOLLOW_LTEQ_SYM_in_equal2264);
					pushFollow(FOLLOW_literal_in_equal2268);
					str2 = literal();
					this.state._fsp--;
					str = decodeString(20205, -7270) + str1 + str2 + decodeString(20217, 8070);
					break;
				case 3:
					pushFollow(FOLLOW_parameter_in_equal2239);
					str1 = parameter();
					this.state._fsp--;
					match(this.input, 30, FOLLOW_LT_SYM_in_equal2241);
					pushFollow(FOLLOW_literal_in_equal2247);
					str2 = literal();
					this.state._fsp--;
					str = decodeString(20211, 24030) + str1 + str2 + decodeString(20195, 22031);
					break;
				case 2:
					pushFollow(FOLLOW_parameter_in_equal2218);
					str1 = parameter();
					this.state._fsp--;
					match(this.input, 36, FOLLOW_NOEQ_SYM_in_equal2220);
					pushFollow(FOLLOW_literal_in_equal2224);
					str2 = literal();
					this.state._fsp--;
					str = decodeString(20155, -17871) + str1 + str2 + decodeString(20196, -6235);
					break;
				case 1:
					pushFollow(FOLLOW_parameter_in_equal2195);
					str1 = parameter();
					this.state._fsp--;
					match(this.input, 13, FOLLOW_EQ_SYM_in_equal2197);
					pushFollow(FOLLOW_literal_in_equal2203);
					str2 = literal();
					this.state._fsp--;
					str = decodeString(20127, 3543) + str1 + str2 + decodeString(20219, 11483);
				}
				break;

			default:
				throw new NoViableAltException("", 8, 0, this.input);
			}
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return str;
	}

	/**
	 * Matches one STRING (51) token and places its text between two decoded fragments. If the
	 * match throws, the method returns null after recovery.
	 */
	public final String parameter() throws RecognitionException {
		String str = null;
		try {
			Token token = (Token) match(this.input, 51, FOLLOW_STRING_in_parameter2361);
			String text = token != null ? token.getText() : null;
			str = decodeString(20193, 4828) + text + decodeString(20098, -32707);
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return str;
	}

	/**
	 * Accepts only INTEGER_NUM (23) or QUOTED_STRING (46), which is narrower than literal_value,
	 * so signed numbers, reals, booleans and NULL_SYM fail with decision 9. Quoted text loses its
	 * first and last characters before wrapping, as in literal_value, while a number keeps its
	 * token text.
	 */
	public final String literal() throws RecognitionException {
		String str = null;
		try {
			int j = this.input.LA(1);
			int k;
			switch (j) {
			case 23:
				k = 1;
				break;
			case 46:
				k = 2;
				break;
			default:
				throw new NoViableAltException("", 9, 0, this.input);
			}
			Token numberToken;
			Token quotedToken;
			switch (k) {
			case 2:
				quotedToken = (Token) match(this.input, 46, FOLLOW_QUOTED_STRING_in_literal2431);
				String str1 = (quotedToken != null ? quotedToken.getText() : null).substring(1,
						(quotedToken != null ? quotedToken.getText() : null).length() - 1);
				str = decodeString(20201, -16951) + str1 + decodeString(20153, 7856);
				break;
			case 1:
				numberToken = (Token) match(this.input, 23, FOLLOW_INTEGER_NUM_in_literal2404);
				String text = numberToken != null ? numberToken.getText() : null;
				str = decodeString(20216, -10334) + text + decodeString(20200, 3627);
			}
		} catch (RecognitionException re) {
			reportError(re);
			recover(this.input, re);
		}
		return str;
	}

	// Decodes one entry of the packed string table and caches the result.
	private static String decodeString(int id, int seed) {
		// XORing the id with 0x4eae gives the table index. For example, id 20142 equals 0x4eae and
		// maps to index 0, and id 20128 (0x4ea0) maps to 0x0e, which is index 14.
		int i = (0x4eae ^ id) & 0xFFFF;
		// An entry is decoded only on its first request, and later calls skip straight to
		// returning the cached string.
		if (decodedStrings[i] == null) {
			char[] chars = encodedStrings[i].toCharArray();
			int k;
			// The first character of the encoded entry, masked to 8 bits, selects a base value k
			// from this fixed table. chars[0] is itself transformed again by the loop below.
			switch (chars[0] & 0xFF) {
			case 0:
				k = 126;
				break;
			case 1:
				k = 56;
				break;
			case 2:
				k = 80;
				break;
			case 3:
				k = 195;
				break;
			case 4:
				k = 185;
				break;
			case 5:
				k = 174;
				break;
			case 6:
				k = 136;
				break;
			case 7:
				k = 141;
				break;
			case 8:
				k = 223;
				break;
			case 9:
				k = 188;
				break;
			case 10:
				k = 161;
				break;
			case 11:
				k = 105;
				break;
			case 12:
				k = 193;
				break;
			case 13:
				k = 39;
				break;
			case 14:
				k = 189;
				break;
			case 15:
				k = 73;
				break;
			case 16:
				k = 179;
				break;
			case 17:
				k = 123;
				break;
			case 18:
				k = 173;
				break;
			case 19:
				k = 242;
				break;
			case 20:
				k = 201;
				break;
			case 21:
				k = 150;
				break;
			case 22:
				k = 138;
				break;
			case 23:
				k = 148;
				break;
			case 24:
				k = 83;
				break;
			case 25:
				k = 64;
				break;
			case 26:
				k = 163;
				break;
			case 27:
				k = 38;
				break;
			case 28:
				k = 88;
				break;
			case 29:
				k = 164;
				break;
			case 30:
				k = 177;
				break;
			case 31:
				k = 96;
				break;
			case 32:
				k = 42;
				break;
			case 33:
				k = 63;
				break;
			case 34:
				k = 20;
				break;
			case 35:
				k = 95;
				break;
			case 36:
				k = 15;
				break;
			case 37:
				k = 2;
				break;
			case 38:
				k = 111;
				break;
			case 39:
				k = 103;
				break;
			case 40:
				k = 7;
				break;
			case 41:
				k = 101;
				break;
			case 42:
				k = 99;
				break;
			case 43:
				k = 62;
				break;
			case 44:
				k = 151;
				break;
			case 45:
				k = 72;
				break;
			case 46:
				k = 74;
				break;
			case 47:
				k = 219;
				break;
			case 48:
				k = 132;
				break;
			case 49:
				k = 170;
				break;
			case 50:
				k = 252;
				break;
			case 51:
				k = 191;
				break;
			case 52:
				k = 160;
				break;
			case 53:
				k = 19;
				break;
			case 54:
				k = 16;
				break;
			case 55:
				k = 26;
				break;
			case 56:
				k = 121;
				break;
			case 57:
				k = 226;
				break;
			case 58:
				k = 153;
				break;
			case 59:
				k = 221;
				break;
			case 60:
				k = 239;
				break;
			case 61:
				k = 243;
				break;
			case 62:
				k = 48;
				break;
			case 63:
				k = 199;
				break;
			case 64:
				k = 171;
				break;
			case 65:
				k = 207;
				break;
			case 66:
				k = 231;
				break;
			case 67:
				k = 124;
				break;
			case 68:
				k = 241;
				break;
			case 69:
				k = 181;
				break;
			case 70:
				k = 229;
				break;
			case 71:
				k = 28;
				break;
			case 72:
				k = 3;
				break;
			case 73:
				k = 246;
				break;
			case 74:
				k = 187;
				break;
			case 75:
				k = 168;
				break;
			case 76:
				k = 112;
				break;
			case 77:
				k = 12;
				break;
			case 78:
				k = 129;
				break;
			case 79:
				k = 44;
				break;
			case 80:
				k = 253;
				break;
			case 81:
				k = 208;
				break;
			case 82:
				k = 169;
				break;
			case 83:
				k = 149;
				break;
			case 84:
				k = 24;
				break;
			case 85:
				k = 144;
				break;
			case 86:
				k = 69;
				break;
			case 87:
				k = 209;
				break;
			case 88:
				k = 37;
				break;
			case 89:
				k = 118;
				break;
			case 90:
				k = 212;
				break;
			case 91:
				k = 222;
				break;
			case 92:
				k = 79;
				break;
			case 93:
				k = 85;
				break;
			case 94:
				k = 91;
				break;
			case 95:
				k = 137;
				break;
			case 96:
				k = 5;
				break;
			case 97:
				k = 43;
				break;
			case 98:
				k = 166;
				break;
			case 99:
				k = 146;
				break;
			case 100:
				k = 18;
				break;
			case 101:
				k = 176;
				break;
			case 102:
				k = 194;
				break;
			case 103:
				k = 65;
				break;
			case 104:
				k = 131;
				break;
			case 105:
				k = 100;
				break;
			case 106:
				k = 89;
				break;
			case 107:
				k = 114;
				break;
			case 108:
				k = 210;
				break;
			case 109:
				k = 120;
				break;
			case 110:
				k = 119;
				break;
			case 111:
				k = 93;
				break;
			case 112:
				k = 40;
				break;
			case 113:
				k = 211;
				break;
			case 114:
				k = 50;
				break;
			case 115:
				k = 157;
				break;
			case 116:
				k = 145;
				break;
			case 117:
				k = 225;
				break;
			case 118:
				k = 107;
				break;
			case 119:
				k = 23;
				break;
			case 120:
				k = 51;
				break;
			case 121:
				k = 46;
				break;
			case 122:
				k = 36;
				break;
			case 123:
				k = 233;
				break;
			case 124:
				k = 27;
				break;
			case 125:
				k = 33;
				break;
			case 126:
				k = 254;
				break;
			case 127:
				k = 147;
				break;
			case 128:
				k = 9;
				break;
			case 129:
				k = 182;
				break;
			case 130:
				k = 143;
				break;
			case 131:
				k = 202;
				break;
			case 132:
				k = 109;
				break;
			case 133:
				k = 234;
				break;
			case 134:
				k = 125;
				break;
			case 135:
				k = 17;
				break;
			case 136:
				k = 204;
				break;
			case 137:
				k = 215;
				break;
			case 138:
				k = 58;
				break;
			case 139:
				k = 86;
				break;
			case 140:
				k = 0;
				break;
			case 141:
				k = 156;
				break;
			case 142:
				k = 41;
				break;
			case 143:
				k = 108;
				break;
			case 144:
				k = 214;
				break;
			case 145:
				k = 178;
				break;
			case 146:
				k = 158;
				break;
			case 147:
				k = 134;
				break;
			case 148:
				k = 183;
				break;
			case 149:
				k = 4;
				break;
			case 150:
				k = 92;
				break;
			case 151:
				k = 255;
				break;
			case 152:
				k = 57;
				break;
			case 153:
				k = 128;
				break;
			case 154:
				k = 21;
				break;
			case 155:
				k = 77;
				break;
			case 156:
				k = 186;
				break;
			case 157:
				k = 142;
				break;
			case 158:
				k = 224;
				break;
			case 159:
				k = 122;
				break;
			case 160:
				k = 238;
				break;
			case 161:
				k = 68;
				break;
			case 162:
				k = 115;
				break;
			case 163:
				k = 90;
				break;
			case 164:
				k = 66;
				break;
			case 165:
				k = 245;
				break;
			case 166:
				k = 34;
				break;
			case 167:
				k = 31;
				break;
			case 168:
				k = 110;
				break;
			case 169:
				k = 53;
				break;
			case 170:
				k = 205;
				break;
			case 171:
				k = 71;
				break;
			case 172:
				k = 97;
				break;
			case 173:
				k = 244;
				break;
			case 174:
				k = 84;
				break;
			case 175:
				k = 1;
				break;
			case 176:
				k = 155;
				break;
			case 177:
				k = 104;
				break;
			case 178:
				k = 22;
				break;
			case 179:
				k = 198;
				break;
			case 180:
				k = 251;
				break;
			case 181:
				k = 11;
				break;
			case 182:
				k = 116;
				break;
			case 183:
				k = 154;
				break;
			case 184:
				k = 8;
				break;
			case 185:
				k = 197;
				break;
			case 186:
				k = 192;
				break;
			case 187:
				k = 167;
				break;
			case 188:
				k = 213;
				break;
			case 189:
				k = 10;
				break;
			case 190:
				k = 76;
				break;
			case 191:
				k = 162;
				break;
			case 192:
				k = 227;
				break;
			case 193:
				k = 247;
				break;
			case 194:
				k = 45;
				break;
			case 195:
				k = 218;
				break;
			case 196:
				k = 206;
				break;
			case 197:
				k = 106;
				break;
			case 198:
				k = 67;
				break;
			case 199:
				k = 81;
				break;
			case 200:
				k = 127;
				break;
			case 201:
				k = 14;
				break;
			case 202:
				k = 60;
				break;
			case 203:
				k = 87;
				break;
			case 204:
				k = 172;
				break;
			case 205:
				k = 47;
				break;
			case 206:
				k = 117;
				break;
			case 207:
				k = 228;
				break;
			case 208:
				k = 61;
				break;
			case 209:
				k = 235;
				break;
			case 210:
				k = 240;
				break;
			case 211:
				k = 236;
				break;
			case 212:
				k = 135;
				break;
			case 213:
				k = 35;
				break;
			case 214:
				k = 237;
				break;
			case 215:
				k = 130;
				break;
			case 216:
				k = 133;
				break;
			case 217:
				k = 165;
				break;
			case 218:
				k = 94;
				break;
			case 219:
				k = 184;
				break;
			case 220:
				k = 139;
				break;
			case 221:
				k = 82;
				break;
			case 222:
				k = 30;
				break;
			case 223:
				k = 200;
				break;
			case 224:
				k = 54;
				break;
			case 225:
				k = 52;
				break;
			case 226:
				k = 49;
				break;
			case 227:
				k = 232;
				break;
			case 228:
				k = 203;
				break;
			case 229:
				k = 248;
				break;
			case 230:
				k = 175;
				break;
			case 231:
				k = 250;
				break;
			case 232:
				k = 55;
				break;
			case 233:
				k = 196;
				break;
			case 234:
				k = 59;
				break;
			case 235:
				k = 113;
				break;
			case 236:
				k = 70;
				break;
			case 237:
				k = 249;
				break;
			case 238:
				k = 152;
				break;
			case 239:
				k = 102;
				break;
			case 240:
				k = 75;
				break;
			case 241:
				k = 29;
				break;
			case 242:
				k = 140;
				break;
			case 243:
				k = 25;
				break;
			case 244:
				k = 216;
				break;
			case 245:
				k = 6;
				break;
			case 246:
				k = 217;
				break;
			case 247:
				k = 78;
				break;
			case 248:
				k = 159;
				break;
			case 249:
				k = 190;
				break;
			case 250:
				k = 180;
				break;
			case 251:
				k = 13;
				break;
			case 252:
				k = 230;
				break;
			case 253:
				k = 32;
				break;
			case 254:
				k = 98;
				break;
			default:
				k = 220;
			}
			int m = k;
			// n and i1 are the starting keys for even and odd positions. They are the seed's low
			// byte and its second byte, each minus k and wrapped into the range 0 to 255. For
			// example, a low byte of 16 with k = 32 gives -16, and adding 256 makes it 240.
			int n = (seed & 0xFF) - m;
			if (n < 0) {
				n += 256;
			}
			int i1 = ((seed & 0xFFFF) >>> 8) - m;
			if (i1 < 0) {
				i1 += 256;
			}
			// Even and odd positions use separate running keys. After each character, its key is
			// rotated right by three bits within 8 bits and XORed with the character just decoded,
			// so each character depends on all earlier ones in its half. For example, the rotation
			// turns 0x01 into 0x20.
			for (int i2 = 0; i2 < chars.length; i2++) {
				if (i2 % 2 == 0) {
					chars[i2] = ((char) (chars[i2] ^ n));
					n = ((n >>> 3 | n << 5) ^ chars[i2]) & 0xFF;
				} else {
					chars[i2] = ((char) (chars[i2] ^ i1));
					i1 = ((i1 >>> 3 | i1 << 5) ^ chars[i2]) & 0xFF;
				}
			}
			// Interning makes equal decoded strings share one instance across the class.
			decodedStrings[i] = new String(chars).intern();
		}
		return decodedStrings[i];
	}

	static {
		// Unpacks the string table: two length-prefixed parts, each XORed with its own key.
		String[] strings = new String[97];
		// count is the next free slot in strings. Each chunk fills one slot in order, so the index
		// of an entry in decodeString is its position across both parts.
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first chunk has a fixed length, 72 for part one and 4 for part two. The length of
		// each later chunk is read from the single character just after the previous chunk.
		int chunkLength = 72;
		int offset = -1;
		int key = 34;
		boolean lastPart = false;
		while (true) {
			// offset starts at -1 and is advanced here to skip the length character, so the first
			// chunk starts at 0 and each later chunk starts just past its length character.
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every 7 positions of the chunk and is combined with the part's
				// key, so positions 0 and 7 both use key ^ 27. With key 34, that gives 34 ^ 27 =
				// 57.
				switch (index % 7) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 97;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 114;
					break;
				default:
					mask = 59;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			offset += chunkLength;
			// If data remains in this part, the next chunk length is read and the loop continues.
			// Otherwise the loop either ends or switches to part two.
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			// Part two restarts at offset -1 with chunk length 4 and key 101. Setting lastPart
			// makes the end of this part finish the loop.
			data = "";
			dataLength = data.length();
			chunkLength = 4;
			offset = -1;
			key = 101;
			lastPart = true;
		}
		// Both arrays must be assigned before tokenNames is built, because decodeString reads
		// encodedStrings and writes decodedStrings. decodedStrings has the same 97 slots as the
		// encoded table.
		encodedStrings = strings;
		decodedStrings = new String[97];
		// Each entry is decoded on demand here, so these 62 indices are cached from class load
		// onward.
		tokenNames = new String[] { decodeString(20128, -27602), decodeString(20146, -14820),
				decodeString(20210, -25524), decodeString(20147, -2975), decodeString(20145, -20329),
				decodeString(20150, -17656), decodeString(20103, 19923), decodeString(20131, 12013),
				decodeString(20106, -27070), decodeString(20136, 25864), decodeString(20120, 13609),
				decodeString(20110, 2824), decodeString(20154, 19631), decodeString(20105, 12636),
				decodeString(20117, -21553), decodeString(20149, -7759), decodeString(20104, 1088),
				decodeString(20143, -24421), decodeString(20107, 9586), decodeString(20132, -16215),
				decodeString(20202, -16306), decodeString(20141, 12143), decodeString(20112, -7062),
				decodeString(20197, 2972), decodeString(20108, -7310), decodeString(20174, -4773),
				decodeString(20126, -28215), decodeString(20203, -4278), decodeString(20159, 5978),
				decodeString(20133, -118), decodeString(20096, 1802), decodeString(20206, 23738),
				decodeString(20114, -17735), decodeString(20207, -1272), decodeString(20215, 26603),
				decodeString(20102, -13668), decodeString(20212, 359), decodeString(20140, 28407),
				decodeString(20144, 18157), decodeString(20130, 14139), decodeString(20129, 8975),
				decodeString(20138, -13671), decodeString(20221, 28030), decodeString(20214, -4398),
				decodeString(20158, -26427), decodeString(20192, -26764), decodeString(20137, 7185),
				decodeString(20101, -19206), decodeString(20139, 26681), decodeString(20123, 11191),
				decodeString(20121, -9198), decodeString(20122, 8553), decodeString(20220, 28978),
				decodeString(20113, -11807), decodeString(20208, -32590), decodeString(20199, 27788),
				decodeString(20135, -1452), decodeString(20213, 26728), decodeString(20115, 19166),
				decodeString(20099, 18241), decodeString(20156, -26313), decodeString(20119, -5878) };

		// 2L is bit 1 only, the end-of-rule marker, meaning the element ends its rule. The 0L set
		// for expression inside stat is empty.
		FOLLOW_expression_in_stat1176 = new BitSet(new long[] { 0L });
		FOLLOW_EOF_in_stat1178 = new BitSet(new long[] { 2L });
		FOLLOW_or_expression_in_expression1224 = new BitSet(new long[] { 2L });
		// 2199023255554L is 2^41 + 2, which is OR_SYM plus end of rule, so after an and_expression
		// either another OR follows or the rule finishes.
		FOLLOW_and_expression_in_or_expression1272 = new BitSet(new long[] { 2199023255554L });
		// 2251800082120704L is 2^51 + 2^28, which is STRING or LPAREN, the only two tokens that
		// can start boolean_expression.
		FOLLOW_OR_SYM_in_or_expression1301 = new BitSet(new long[] { 2251800082120704L });
		FOLLOW_and_expression_in_or_expression1305 = new BitSet(new long[] { 2199023255554L });
		// 18L is 16 + 2, which is AND_SYM (type 4) or end of rule.
		FOLLOW_boolean_expression_in_and_expression1345 = new BitSet(new long[] { 18L });
		FOLLOW_AND_SYM_in_and_expression1370 = new BitSet(new long[] { 2251800082120704L });
		FOLLOW_boolean_expression_in_and_expression1374 = new BitSet(new long[] { 18L });
		// Each set that follows a variable holds the bit of its own operator. Here 8192 is 2^13,
		// EQ_SYM, and the NOEQ_SYM entry below is 2^36.
		FOLLOW_variable_in_boolean_expression1409 = new BitSet(new long[] { 8192L });
		// 9368393128902656L is the sum of 2^15, 2^20, 2^23, 2^32, 2^39, 2^43, 2^46, 2^48 and 2^53.
		// These are FALSE_SYM, HEX_DIGIT, INTEGER_NUM, MINUS, NULL_SYM, PLUS, QUOTED_STRING,
		// REAL_NUMBER and TRUE_SYM, which are all the tokens that can start literal_value.
		FOLLOW_EQ_SYM_in_boolean_expression1411 = new BitSet(new long[] { 9368393128902656L });
		FOLLOW_literal_value_in_boolean_expression1417 = new BitSet(new long[] { 2L });
		FOLLOW_variable_in_boolean_expression1427 = new BitSet(new long[] { 68719476736L });
		FOLLOW_NOEQ_SYM_in_boolean_expression1429 = new BitSet(new long[] { 9368393128902656L });
		FOLLOW_literal_value_in_boolean_expression1433 = new BitSet(new long[] { 2L });
		FOLLOW_variable_in_boolean_expression1443 = new BitSet(new long[] { 1073741824L });
		FOLLOW_LT_SYM_in_boolean_expression1445 = new BitSet(new long[] { 9368393128902656L });
		FOLLOW_literal_value_in_boolean_expression1451 = new BitSet(new long[] { 2L });
		FOLLOW_variable_in_boolean_expression1461 = new BitSet(new long[] { 536870912L });
		FOLLOW_LTEQ_SYM_in_boolean_expression1463 = new BitSet(new long[] { 9368393128902656L });
		FOLLOW_literal_value_in_boolean_expression1467 = new BitSet(new long[] { 2L });
		FOLLOW_variable_in_boolean_expression1477 = new BitSet(new long[] { 262144L });
		FOLLOW_GT_SYM_in_boolean_expression1479 = new BitSet(new long[] { 9368393128902656L });
		FOLLOW_literal_value_in_boolean_expression1485 = new BitSet(new long[] { 2L });
		FOLLOW_variable_in_boolean_expression1495 = new BitSet(new long[] { 131072L });
		FOLLOW_GTEQ_SYM_in_boolean_expression1497 = new BitSet(new long[] { 9368393128902656L });
		FOLLOW_literal_value_in_boolean_expression1501 = new BitSet(new long[] { 2L });
		FOLLOW_variable_in_boolean_expression1511 = new BitSet(new long[] { 134217728L });
		FOLLOW_LIKE_SYM_in_boolean_expression1513 = new BitSet(new long[] { 9368393128902656L });
		FOLLOW_literal_value_in_boolean_expression1517 = new BitSet(new long[] { 2L });
		FOLLOW_expression_list_in_boolean_expression1527 = new BitSet(new long[] { 2L });
		FOLLOW_LPAREN_in_expression_list1569 = new BitSet(new long[] { 2251800082120704L });
		// 562949953421312L is 2^49, so only RPAREN may follow the inner expression.
		FOLLOW_expression_in_expression_list1573 = new BitSet(new long[] { 562949953421312L });
		FOLLOW_RPAREN_in_expression_list1575 = new BitSet(new long[] { 2L });
		FOLLOW_STRING_in_variable1606 = new BitSet(new long[] { 2L });
		FOLLOW_QUOTED_STRING_in_literal_value1655 = new BitSet(new long[] { 2L });
		// 281474985099264L is 2^48 + 2^23, meaning REAL_NUMBER or INTEGER_NUM after a sign.
		// literal_value never pushes these two set fields, because it consumes the sign and the
		// number directly.
		FOLLOW_set_in_literal_value1698 = new BitSet(new long[] { 281474985099264L });
		FOLLOW_set_in_literal_value1709 = new BitSet(new long[] { 2L });
		FOLLOW_HEX_DIGIT_in_literal_value1725 = new BitSet(new long[] { 2L });
		FOLLOW_TRUE_SYM_in_literal_value1770 = new BitSet(new long[] { 2L });
		FOLLOW_FALSE_SYM_in_literal_value1819 = new BitSet(new long[] { 2L });
		FOLLOW_NULL_SYM_in_literal_value1867 = new BitSet(new long[] { 2L });
		// After the first INTEGER_NUM only EQ_SYM (2^13) may follow. After EQ_SYM, 8388608 (2^23)
		// allows only INTEGER_NUM.
		FOLLOW_INTEGER_NUM_in_where1935 = new BitSet(new long[] { 8192L });
		FOLLOW_EQ_SYM_in_where1937 = new BitSet(new long[] { 8388608L });
		FOLLOW_INTEGER_NUM_in_where1941 = new BitSet(new long[] { 2L });
		FOLLOW_quoteEqual_in_where1953 = new BitSet(new long[] { 2L });
		FOLLOW_and_in_where1983 = new BitSet(new long[] { 2L });
		FOLLOW_or_in_where2020 = new BitSet(new long[] { 2L });
		// 16L is AND_SYM alone, without end of rule, because and needs a second operand after the
		// first. The or rule's 2199023255552L is likewise 2^41 alone.
		FOLLOW_quoteEqual_in_and2069 = new BitSet(new long[] { 16L });
		FOLLOW_AND_SYM_in_and2071 = new BitSet(new long[] { 2251800082120704L });
		FOLLOW_quoteEqual_in_and2075 = new BitSet(new long[] { 2L });
		FOLLOW_quoteEqual_in_or2097 = new BitSet(new long[] { 2199023255552L });
		FOLLOW_OR_SYM_in_or2099 = new BitSet(new long[] { 2251800082120704L });
		FOLLOW_quoteEqual_in_or2103 = new BitSet(new long[] { 2L });
		FOLLOW_equal_in_quoteEqual2126 = new BitSet(new long[] { 2L });
		// After LPAREN in quoteEqual only STRING (2^51) may follow, since the inside of the
		// parentheses is parsed by equal.
		FOLLOW_LPAREN_in_quoteEqual2157 = new BitSet(new long[] { 2251799813685248L });
		FOLLOW_equal_in_quoteEqual2161 = new BitSet(new long[] { 562949953421312L });
		FOLLOW_RPAREN_in_quoteEqual2163 = new BitSet(new long[] { 2L });
		FOLLOW_parameter_in_equal2195 = new BitSet(new long[] { 8192L });
		// 70368752566272L is 2^46 + 2^23, the QUOTED_STRING or INTEGER_NUM that literal accepts
		// after each operator.
		FOLLOW_EQ_SYM_in_equal2197 = new BitSet(new long[] { 70368752566272L });
		FOLLOW_literal_in_equal2203 = new BitSet(new long[] { 2L });
		FOLLOW_parameter_in_equal2218 = new BitSet(new long[] { 68719476736L });
		FOLLOW_NOEQ_SYM_in_equal2220 = new BitSet(new long[] { 70368752566272L });
		FOLLOW_literal_in_equal2224 = new BitSet(new long[] { 2L });
		FOLLOW_parameter_in_equal2239 = new BitSet(new long[] { 1073741824L });
		FOLLOW_LT_SYM_in_equal2241 = new BitSet(new long[] { 70368752566272L });
		FOLLOW_literal_in_equal2247 = new BitSet(new long[] { 2L });
		FOLLOW_parameter_in_equal2262 = new BitSet(new long[] { 536870912L });
		FOLLOW_LTEQ_SYM_in_equal2264 = new BitSet(new long[] { 70368752566272L });
		FOLLOW_literal_in_equal2268 = new BitSet(new long[] { 2L });
		FOLLOW_parameter_in_equal2283 = new BitSet(new long[] { 262144L });
		FOLLOW_GT_SYM_in_equal2285 = new BitSet(new long[] { 70368752566272L });
		FOLLOW_literal_in_equal2291 = new BitSet(new long[] { 2L });
		FOLLOW_parameter_in_equal2306 = new BitSet(new long[] { 131072L });
		FOLLOW_GTEQ_SYM_in_equal2308 = new BitSet(new long[] { 70368752566272L });
		FOLLOW_literal_in_equal2312 = new BitSet(new long[] { 2L });
		FOLLOW_parameter_in_equal2327 = new BitSet(new long[] { 134217728L });
		FOLLOW_LIKE_SYM_in_equal2329 = new BitSet(new long[] { 70368752566272L });
		FOLLOW_literal_in_equal2333 = new BitSet(new long[] { 2L });
		FOLLOW_STRING_in_parameter2361 = new BitSet(new long[] { 2L });
		FOLLOW_INTEGER_NUM_in_literal2404 = new BitSet(new long[] { 2L });
		FOLLOW_QUOTED_STRING_in_literal2431 = new BitSet(new long[] { 2L });
	}
}
