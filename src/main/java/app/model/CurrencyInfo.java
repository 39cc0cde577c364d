/*
 * Holds a currency's code, name and display symbol exactly as they are passed to the constructor.
 */
package app.model;

public class CurrencyInfo {
    public String code;
    public String currencyName;
    public String symbol;

    public CurrencyInfo(String code, String currencyName, String symbol) {
        this.code = code;
        this.currencyName = currencyName;
        this.symbol = symbol;
    }
}
