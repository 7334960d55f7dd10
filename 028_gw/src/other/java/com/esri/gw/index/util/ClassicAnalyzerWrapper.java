/*
 * A Lucene analyzer that splits text with ClassicTokenizer, applies ClassicFilter, lowercases, and
 * then stems with a Snowball stemmer. The stemmer's name is computed once in the static
 * initializer. The constructor stores a version and an analyzer, but createComponents uses
 * neither.
 */
package com.esri.gw.index.util;

import com.esri.gw.tools.kml.node.Node;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.classic.ClassicFilter;
import org.apache.lucene.analysis.classic.ClassicTokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.snowball.SnowballFilter;
import org.apache.lucene.util.Version;

public class ClassicAnalyzerWrapper extends Analyzer {

    private Version luceneVersion;
    /**
     * Package-visible and never consulted when building token streams.
     */
    Analyzer analyzer;
    private static final String stemmerName;

    static {
        // the stemmer name is stored XOR-encoded
        char[] chars = "".toCharArray();
        // The key for each character is 54 XORed with one of seven constants picked by index mod
        // 7, so the key pattern repeats every seven characters.
        int seed = 54;
        for (int i = 0; i < chars.length; i++) {
            int key = seed;
            switch (i % 7) {
                case 0 -> key ^= 43;
                case 1 -> key ^= 95;
                case 2 -> key ^= 69;
                case 3 -> key ^= 36;
                case 4 -> key ^= 32;
                case 5 -> key ^= 53;
                default -> key ^= 126;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        stemmerName = new String(chars).intern();
    }

    public ClassicAnalyzerWrapper(Version version, Analyzer enhancedAnalyzer) {
        this.luceneVersion = version;
        this.analyzer = enhancedAnalyzer;
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) 
    {
    	// ClassicFilter depends on the token types ClassicTokenizer assigns, so it must come
    	// straight after it. Lowercasing comes before stemming because Snowball stemmers expect
    	// lowercase input.
    	Tokenizer source = new ClassicTokenizer();
    	RunningSystem.getNodes();
        TokenStream filter = new ClassicFilter(source);
        filter = new LowerCaseFilter(filter);
        // SnowballFilter looks up the stemmer class by this name, and an unknown name throws
        // IllegalArgumentException.
        filter = new SnowballFilter(filter, stemmerName);
        
        // Passing both the source and the last filter lets Lucene reuse the chain and feed the
        // tokenizer new readers.
        TokenStreamComponents t = new TokenStreamComponents(source, filter);
        
        // When Node's marker is null, RunningSystem's nodes are replaced by a one-element array
        // holding null.
        if (Node.getMarker() == null) {
            RunningSystem.setNodes(new Node[1]);
        }
        
        return t;
    }

    public Version getLuceneVersion() {
        return luceneVersion;
    }

    public void setLuceneVersion(Version luceneVersion) {
        this.luceneVersion = luceneVersion;
    }
}
