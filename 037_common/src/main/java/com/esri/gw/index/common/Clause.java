/*
 * Enumerates the three clause kinds a query term can carry, each paired with a display name and a
 * prefix symbol. Two static lookup maps resolve either form back to its constant, and they are
 * filled once when the enum class is initialized.
 */
package com.esri.gw.index.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Clause")
public enum Clause
{
    MUST("Must", "+"),
    SHOULD("Should", ""),
    MUST_NOT("MustNot", "-");
    private static final Map<String, Clause> NAME_STRING_TO_ENUM = new HashMap();
    private static final Map<String, Clause> SYMBOL_STRING_TO_ENUM = new HashMap();
    private static final long serialVersionUID = 1L;
    private String name;
    private String symbol;

    /**
     * Runs after every constant has been built and after both maps exist, so each constant is
     * registered by name and by symbol. Filling the maps from the constructor would find them
     * still null.
     */
    static 
    {
        for (Clause retCode : values())
        {
            NAME_STRING_TO_ENUM.put(retCode.getName(), retCode);
            SYMBOL_STRING_TO_ENUM.put(retCode.getSymbol(), retCode);
        }
    }
    
    Clause(String name, String symbol)
    {
        this.name = name;
        this.symbol = symbol;
    }

    String getName()
    {
        return this.name;
    }
    
    @Override
    public String toString()
    {
        return this.name;
    }

    public String getSymbol()
    {
        return this.symbol;
    }

    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    /**
     * Case-sensitive lookup by display name: "MustNot" gives MUST_NOT, while "mustnot" or an
     * unknown string gives null.
     */
    public static Clause fromString(String retCodeStr)
    {
        return NAME_STRING_TO_ENUM.get(retCodeStr);
    }
    
    /**
     * For example "+" gives MUST and "-" gives MUST_NOT; a symbol no constant holds gives null.
     */
    public static Clause fromSymbol(String symbol)
    {
        return SYMBOL_STRING_TO_ENUM.get(symbol);
    }
}
