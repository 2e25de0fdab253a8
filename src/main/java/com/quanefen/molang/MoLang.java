/*
 * Entry point that makes a parser for a piece of MoLang source.
 */
package com.quanefen.molang;

import com.quanefen.molang.parser.MoLangParser;

public class MoLang {

    public static MoLangParser createParser(String source) {
        return new MoLangParser(source);
    }
}
