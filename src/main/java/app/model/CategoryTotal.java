/*
 * Holds a category's name, summed total and expense count; the id, colour and icon arguments are
 * not stored.
 */
package app.model;

public class CategoryTotal {
    public String categoryName;
    public double total;
    public int count;

    public CategoryTotal(int categoryId, int categoryColor, String categoryName, String categoryIcon, double total, int count) {
        this.categoryName = categoryName;
        this.total = total;
        this.count = count;
    }
}
